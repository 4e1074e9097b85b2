/*
 * Backs the settings screen: it shows the preference fragment and, from its menu, saves, loads or
 * deletes a text file of key=value lines taken from the "VoiceTimeSignal_Pref" preferences. From
 * Android Q on, each command goes through a system document picker and works on the returned Uri.
 * Below Q it works on files in a VoiceTimeSignal folder on external storage. Dialogs run on the
 * main thread, while writing, reading and deleting run on worker threads behind spinner dialogs
 * and report through a Handler that shows Toasts. A load asks VoiceTimeSignalService to prepare,
 * waits for a ready broadcast, clears and refills the preferences, then notifies the service.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps one copy of each spinner dialog, built in onCreate and reused for every run, plus fields
 * that worker threads and main-thread callbacks share. The three result launchers are registered
 * as field initializers, which run while the activity is constructed. That meets the AndroidX rule
 * that registerForActivityResult must be called before the activity is started.
 */
public class Activity_Settings_Main extends AppCompatActivity
{
    // ファイル名禁止文字
    private static final String[] mstrWrongFileCharList = { "<", ">", ":", "*", "?", "/", "\\", "|", "\"" };

    // Context
    private Context mContext = null;

    // Handler
    private Handler mHandler = null;

    // Toast
    private Toast mSettingsToast = null;
    /**
     * Toast length used by the Handler when it shows the next message. SettingsShowMessage sets it
     * just before posting, and the Handler reads it only when the message is handled, so the
     * length sits beside the queued message rather than inside it.
     */
    private int miSettingsToastLength = 0;

    // ダイアログ選択項目
    private int mSelectedItem = -1;

    // 設定ロード待ちフラグ
    private boolean mbReadyToLoad = false;
    /**
     * Guards mbReadyToLoad. The broadcast receiver sets the flag on the main thread, and the load
     * worker thread resets and polls it, each under this lock, so the worker sees the receiver's
     * write.
     */
    private Object mParameterLockObject = new Object();

    // プログレスダイアログ
    private ProgressFragment mWaitProgressDialog = null;
    /**
     * Spinner for the save thread. It is shown in WriteSettingsToFileMain and dismissed from the
     * worker once WriteSettingsToFileThread returns, including after an early return on an open
     * error.
     */
    private ProgressFragment mSavProgressDialog = null;
    /**
     * Spinner for the load thread. It stays up through the wait for the service, which can last
     * about thirty seconds, and through the file read.
     */
    private ProgressFragment mLodProgressDialog = null;
    /**
     * Spinner for the delete thread, shown and dismissed in DeleteSettingsInMediaMain around both
     * the Uri and the path delete.
     */
    private ProgressFragment mDelProgressDialog = null;

    // ◆◆イベントレシーバー◆◆
    private BroadcastReceiver VoiceTimeSignalSettingsEventReceiver = new BroadcastReceiver()
    {
        // Receives only the two actions added to the filter in onCreate; onReceive runs on the
        // main thread.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String strAction = intent.getAction();

            // Closes the wait spinner opened at the end of onCreate. SendFinishWaitSpinnerIntent
            // broadcasts this same action string, so the literal here, the filter entry and the
            // sender must stay identical.
            if( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER".equals( strAction ) )
            {
                VoiceTimeSignalLib.DismissSpinnerDialog( mWaitProgressDialog );
            }
            else if( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_READY_TO_LOAD_APPSETTINGFILE".equals( strAction ) )
            {
                // Tells the load thread in ReadSettingsFromFileMain that the service is ready. The
                // flag only goes from false to true here. The load thread resets it before each
                // request, so a true left over from an earlier load cannot end a new wait early.
                synchronized ( mParameterLockObject )
                {
                    mbReadyToLoad = true;
                }
            }
        }
    };

    // 保存先選択結果受信
    ActivityResultLauncher<Intent> LauncherSaveAppSettingActivity = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>()
    {
        // Result of the create-document picker launched by SaveSettingsToFileProc_OverQ. A
        // cancelled picker returns a code other than RESULT_OK, and nothing is written.
        @Override
        public void onActivityResult( ActivityResult result )
        {
            if( result.getResultCode() == RESULT_OK )
            {
                Intent resultData = result.getData();
                if( resultData != null )
                {
                    // The chosen document Uri is what the writer opens on Q and later. Its string
                    // form fills the filePath argument, which the Q branch of
                    // WriteSettingsToFileThread does not read.
                    Uri uri = resultData.getData();
                    String strUri = uri.toString();
                    WriteSettingsToFileMain( mContext, strUri, uri );
                }
            }
        }
    } );

    // ロードファイル選択結果受信
    ActivityResultLauncher<Intent> LauncherLoadAppSettingActivity = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>()
    {
        // Result of the open-document picker from SendRequestToLoadFile_OverQ. The document is not
        // read yet; it is only named in a confirmation dialog, and the load starts from that
        // dialog's OK.
        @Override
        public void onActivityResult( ActivityResult result )
        {
            if( result.getResultCode() == RESULT_OK )
            {
                Intent resultData = result.getData();
                if( resultData != null )
                {
                    Uri uri = resultData.getData();
                    String strUri = uri.toString();
                    // GetFileName supplies the display name for the confirmation text; when it
                    // returns null or empty, ConfirmLoadSettings shows a title without a file
                    // name.
                    String strFileName = GetFileName( uri );
                    ConfirmLoadSettings( mContext, strUri, strFileName, uri );
                }
            }
        }
    } );

    // 削除ファイル選択結果受信
    ActivityResultLauncher<Intent> LauncherDeleteAppSettingActivity = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>()
    {
        // Result of the open-document picker from SendRequestToDeleteFile_OverQ; as with loading,
        // nothing changes until the user confirms.
        @Override
        public void onActivityResult( ActivityResult result )
        {
            if( result.getResultCode() == RESULT_OK )
            {
                Intent resultData = result.getData();
                if( resultData != null )
                {
                    Uri uri = resultData.getData();
                    String strUri = uri.toString();
                    String strFileName = GetFileName( uri );
                    // This picker accepts any file type, so before removing the document the
                    // delete thread checks that its first line is a settings-file header.
                    ConfirmDeleteSettings( mContext, strUri, strFileName, uri );
                }
            }
        }
    } );

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Kept as the Context for dialogs, Toasts and preference access from anonymous listeners
        // and worker threads, all of which refer to this activity.
        mContext = this;

        // Created on the main thread during onCreate, so it is bound to the main looper.
        mHandler = new Handler();

        // イベント連携用レシーバー登録
        IntentFilter filterVoiceTimeSignalSettingsEventReceiver = new IntentFilter();
        filterVoiceTimeSignalSettingsEventReceiver.addAction( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER" );
        filterVoiceTimeSignalSettingsEventReceiver.addAction( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_READY_TO_LOAD_APPSETTINGFILE" );
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Registration here is
        // paired with unregisterReceiver in onDestroy, and the load thread relies on this receiver
        // to learn that the service is ready.
        ContextCompat.registerReceiver( this, VoiceTimeSignalSettingsEventReceiver, filterVoiceTimeSignalSettingsEventReceiver, ContextCompat.RECEIVER_NOT_EXPORTED );

        // スピナーダイアログ表示
        mWaitProgressDialog = VoiceTimeSignalLib.MakeWaitSpinnerDialog( mContext );
        // Each spinner is built once with its own title and a please-wait message. The Show and
        // Dismiss helpers reuse the same instance on every save, load or delete.
        mSavProgressDialog = VoiceTimeSignalLib.MakeSpinnerDialog( mContext, getString( R.string.msg_Option_Dialog_Progress_Title_Save ), getString( R.string.msg_PleaseWait ) );
        mLodProgressDialog = VoiceTimeSignalLib.MakeSpinnerDialog( mContext, getString( R.string.msg_Option_Dialog_Progress_Title_Load ), getString( R.string.msg_PleaseWait ) );
        mDelProgressDialog = VoiceTimeSignalLib.MakeSpinnerDialog( mContext, getString( R.string.msg_Option_Dialog_Progress_Title_Delete ), getString( R.string.msg_PleaseWait ) );

        ActionBar ab = getSupportActionBar();
        if( ab != null )
        {
            ab.setDisplayHomeAsUpEnabled( true );
        }

        // The wait spinner covers the screen while the preference fragment is set up and stays
        // until an EVENT_FINISH_WAITSPINNER broadcast arrives.
        VoiceTimeSignalLib.ShowSpinnerDialog( this, mWaitProgressDialog );

        // Puts a fresh settings fragment into the window's content view. commit is asynchronous,
        // so the fragment attaches after onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .replace( android.R.id.content, new PrefFragment_Settings_Main() )
                .commit();
    }

    @Override
    protected void onDestroy()
    {
        // イベント連携用レシーバー登録解除
        unregisterReceiver( VoiceTimeSignalSettingsEventReceiver );

        // The receiver is removed before the superclass teardown. unregisterReceiver throws for a
        // receiver that was never registered, so the registration in onCreate must stay
        // unconditional.
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // Adds the save, load and delete entries that onOptionsItemSelected handles.
        getMenuInflater().inflate( R.menu.menu_settings, menu );
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Only the home (up) button returns true at once and closes the screen. The three file
        // commands start their dialog flow and then fall through to the superclass result like any
        // other item.
        switch( item.getItemId() )
        {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_setting_save:
                // SaveSettings, LoadOrDeleteSettings and the helpers below choose their path by
                // Build.VERSION.SDK_INT, so the same menu item leads to a document picker on Q and
                // later and to direct file access before Q.
                SaveSettings( mContext );
                break;
            case R.id.menu_setting_load:
                // The menu id is passed on as the mode. Later code treats the delete id as delete
                // and, in LoadOrDeleteSettings_OverQ, every other id as load.
                LoadOrDeleteSettings( mContext, R.id.menu_setting_load );
                break;
            case R.id.menu_setting_delete:
                LoadOrDeleteSettings( mContext, R.id.menu_setting_delete );
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected( item );
    }

    // 設定ファイル保存
    private void SaveSettings( final Context context )
    {
        // This SDK check and the ones in the worker threads must agree. The Q path delivers a Uri
        // and the older path a file path, and each thread reads only the one its own check
        // selects.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
        {
            SaveSettings_OverQ( context );
        }
        else
        {
            SaveSettings_UnderQ( context );
        }
    }

    // 設定ファイル保存(Android Q以降)
    private void SaveSettings_OverQ( final Context context )
    {
        // On Q and later the picker takes the full document name, so the .vts extension is added
        // here; the older path adds it later when it builds the file path. Example: the base name
        // VoiceTimeSignal-yyyy-MM-dd becomes VoiceTimeSignal-yyyy-MM-dd.vts.
        final String strFileName = MakeDefaultFileName( context ) + ".vts";

        String strTitle = context.getString( R.string.txt_Option_Dialog_Save_Title );
        String strMessage = context.getString( R.string.txt_Option_Dialog_Save_Message_OverQ );
        String strOK = context.getString( R.string.txt_Ok );
        String strCancel = context.getString( R.string.txt_Cancel );

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( strTitle );
        builder.setMessage( strMessage );
        // OK opens the document picker. The name is only pre-filled there, and the user may change
        // it in the picker.
        builder.setPositiveButton( strOK, new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int which )
            {
                SaveSettingsToFileProc_OverQ( context, strFileName );
            }
        } );
        builder.setNegativeButton( strCancel, new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int which )
            {
                return;
            }
        } );
        // setCancelable(true) lets the back key or a tap outside close the dialog without saving,
        // which has the same effect as Cancel.
        builder.setCancelable( true );

        AlertDialog alert = builder.create();
        alert.show();
    }

    // 設定ファイル保存(Android Pが限界)
    private void SaveSettings_UnderQ( final Context context )
    {
        // 保存するファイル名入力ダイアログを生成
        final EditText editText = new EditText( context );
        // The suggested name has no extension, because SaveSettingsToFileProc_UnderQ appends .vts;
        // the user types only the base name.
        final String strFileName = MakeDefaultFileName( context );
        editText.setText( strFileName );
        // Limits the field to a single visible line and a plain text keyboard.
        editText.setMaxLines( 1 );
        editText.setInputType( EditorInfo.TYPE_CLASS_TEXT );

        String strTitle = context.getString( R.string.txt_Option_Dialog_Save_Title );
        String strMessage = context.getString( R.string.txt_Option_Dialog_Save_Message );
        String strOK = context.getString( R.string.txt_Ok );
        String strCancel = context.getString( R.string.txt_Cancel );

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setView( editText );
        builder.setTitle( strTitle );
        builder.setMessage( strMessage );
        builder.setPositiveButton( strOK, new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int which )
            {
                // The cast assumes the EditText holds its text as a SpannableStringBuilder. trim
                // removes leading and trailing spaces before the checks, so "  name  " is saved as
                // "name".
                SpannableStringBuilder ssb = (SpannableStringBuilder)editText.getText();
                final String strFileName = ssb.toString().trim();

                // A name that is empty after trimming is rejected with the blank-name message, and
                // no file is touched.
                if( !strFileName.equalsIgnoreCase( "" ) )
                {
                    boolean bWIllegalFileName = false;

                    int iWrongCharCount = mstrWrongFileCharList.length;
                    // Scans the nine forbidden characters of mstrWrongFileCharList and stops at
                    // the first one found, showing one message however many appear. Example:
                    // "a:b?c" hits ":" first and is rejected, while "settings-1" passes all nine
                    // checks.
                    for( int iWrongCharIndex=0; iWrongCharIndex<iWrongCharCount; iWrongCharIndex++ )
                    {
                        if( strFileName.indexOf( mstrWrongFileCharList[iWrongCharIndex] ) != -1 )
                        {
                            String strMessage = context.getString( R.string.msg_Option_Dialog_Save_Filename_Wrong );
                            SettingsShowMessage( strMessage, Toast.LENGTH_SHORT );
                            bWIllegalFileName = true;
                            break;
                        }
                    }

                    // Only a non-empty name free of all nine characters goes on to the storage
                    // checks and the write.
                    if( bWIllegalFileName != true )
                    {
                        SaveSettingsToFileProc_UnderQ( context, strFileName );
                    }
                }
                else
                {
                    String strMessage = context.getString( R.string.msg_Option_Dialog_Save_Filename_Blank );
                    SettingsShowMessage( strMessage, Toast.LENGTH_SHORT );
                }
            }
        } );
        builder.setNegativeButton( strCancel, new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int which )
            {
                return;
            }
        } );
        builder.setCancelable( true );

        final AlertDialog SaveDialog = builder.create();

        // focusChange時処理追加
        editText.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            // getWindow can return null, hence the check. SaveDialog is final so that this
            // listener, which is created before the dialog is shown, can capture it.
            public void onFocusChange( View v, boolean hasFocus )
            {
                if( hasFocus != false )
                {
                    Window win = SaveDialog.getWindow();
                    if( win != null )
                    {
                        // 「EditText」(EditText)にフォーカスが当たったら、ソフトウェアキーボード出現
                        win.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
                    }
                }
            }
        } );

        // show() runs after the focus listener is attached, so the first time the field gets focus
        // the keyboard request is already in place.
        SaveDialog.show();
    }

    // ファイル名デフォルト生成
    private String MakeDefaultFileName( Context context )
    {
        // Builds the base name from the current date. Locale.US keeps the digits ASCII whatever
        // the device locale. The result has the pattern "VoiceTimeSignal-yyyy-MM-dd", with month
        // and day padded to two digits.
        Date dt = new Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat( "-yyyy-MM-dd", Locale.US );

        return "VoiceTimeSignal" + sdf1.format( dt );
    }

    // ファイル保存実行(Android Q以降)
    private void SaveSettingsToFileProc_OverQ( Context context, String strFileName )
    {
        Intent saveIntent = new Intent( Intent.ACTION_CREATE_DOCUMENT );
        saveIntent.addCategory( Intent.CATEGORY_OPENABLE );
        saveIntent.setType( "*/*" );
        saveIntent.putExtra( Intent.EXTRA_TITLE, strFileName );

        // The chooser is started through the registered launcher rather than
        // startActivityForResult, so the result arrives in the callback set up at the field.
        Intent chooserIntent = Intent.createChooser( saveIntent, "" );
        LauncherSaveAppSettingActivity.launch( chooserIntent );
    }

    // ファイル保存実行(Android Pが限界)
    private void SaveSettingsToFileProc_UnderQ( final Context context, String strFileName )
    {
        // SDカードのVoiceTimeSignalフォルダーにファイルを出力
        if( Environment.getExternalStorageDirectory().exists() != true )
        {
            // Stops before any folder or file work when the external storage root is missing;
            // storage errors use the long Toast.
            String strMessage = context.getString( R.string.msg_Option_Dialog_Save_Sdcard_Notexist );
            SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
            return;
        }

        // Write permission on the storage root is checked before the folder is created or the
        // overwrite question is asked.
        if( Environment.getExternalStorageDirectory().canWrite() != true )
        {
            String strMessage = context.getString( R.string.msg_Option_Dialog_Save_Sdcard_Cannotwrite );
            SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
            return;
        }

        // ファイルフルパス
        final String fstrFilePath = Environment.getExternalStorageDirectory().getPath() + "/VoiceTimeSignal/" + strFileName + ".vts";

        // ファイル存在
        File file = new File( fstrFilePath );
        // The target is <storage root>/VoiceTimeSignal/<name>.vts. Its parent folder is created
        // when missing, and a failed creation ends the save with a message.
        boolean blnDirExists = false;
        File dirFile = new File( file.getParentFile().toString() );       // フォルダーの有無確認
        blnDirExists = dirFile.exists();
        if( !blnDirExists )
        {
            // mkdirs also creates any missing intermediate folders and returns false when the
            // folder could not be made.
            if( !dirFile.mkdirs() )
            {
                String strMessage = context.getString( R.string.msg_Option_Dialog_Save_CannotMakedir );
                SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
                return;
            }
        }

        // A file of the same name leads to a confirmation whose message appends the base name
        // without its extension. Both OK here and the branch for a new file call
        // WriteSettingsToFileMain with a null Uri, which the pre-Q writer path does not read.
        if( file.exists() )
        {
            // 上書きしますか
            String strTitle = context.getString( R.string.txt_Option_Dialog_Overwrite_Title );
            String strMessage = context.getString( R.string.txt_Option_Dialog_Overwrite_Message ) + strFileName;
            String strOK = context.getString( R.string.txt_Ok );
            String strCancel = context.getString( R.string.txt_Cancel );

            AlertDialog.Builder builder = new AlertDialog.Builder( context );
            builder.setTitle( strTitle );
            builder.setMessage( strMessage );
            builder.setPositiveButton( strOK, new DialogInterface.OnClickListener()
            {
                public void onClick( DialogInterface dialog, int which )
                {
                    WriteSettingsToFileMain( context, fstrFilePath, null );
                }
            } );
            builder.setNegativeButton( strCancel, new DialogInterface.OnClickListener()
            {
                public void onClick( DialogInterface dialog, int which )
                {
                    return;
                }
            } );
            builder.setCancelable( true );

            AlertDialog alert = builder.create();
            alert.show();
        }
        else
        {
            // No file with that name exists, so the write starts without asking.
            WriteSettingsToFileMain( context, fstrFilePath, null );
        }
    }

    // 設定情報ファイル書き出しMAIN
    private void WriteSettingsToFileMain( final Context context, final String filePath, final Uri uri )
    {
        // スピナーダイアログ表示
        VoiceTimeSignalLib.ShowSpinnerDialog( this, mSavProgressDialog );

        // ファイル書き出しスレッド起動
        new Thread
                (
                        new Runnable()
                        {
                            // Runs on a new thread so file I/O stays off the main thread. The
                            // spinner is shown before the thread starts and dismissed from this
                            // thread after WriteSettingsToFileThread returns, whether it finished
                            // or returned early on an error.
                            public void run()
                            {
                                // Gives this worker thread a Looper, so calls on it that need one,
                                // such as creating a Handler, do not throw. Looper.loop is not
                                // called here, so nothing on this thread processes messages.
                                Looper.prepare();

                                // ファイル書き込み
                                WriteSettingsToFileThread( context, filePath, uri );

                                // スピナーダイアログ消去
                                VoiceTimeSignalLib.DismissSpinnerDialog( mSavProgressDialog );
                            }
                        }
                ).start();
    }

    // 設定情報ファイル書き出し
    private void WriteSettingsToFileThread( Context context, String filePath, Uri uri )
    {
        // Works in three stages. It opens an output stream, from a ParcelFileDescriptor for the
        // Uri on Q and later or as a FileOutputStream on the path before Q. It wraps that stream
        // in a UTF-8 writer. It then appends commented header lines and one key=value line per
        // setting. Each open failure shows a message with the exception text and returns; the
        // caller dismisses the spinner.
        String strErrMsg = "";
        String strMessage = "";
        File file = null;
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        PrintWriter writer = null;
        ContentResolver resolver = null;
        ParcelFileDescriptor descriptor = null;

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
        {
            resolver = context.getContentResolver();

            try
            {
                // "w" opens the picked document for writing through the content resolver. The
                // document was made by the create-document picker, so this opens an existing
                // entry.
                descriptor = resolver.openFileDescriptor( uri, "w" );
            }
            catch( Exception e )
            {
                strErrMsg = e.getMessage();
                e.printStackTrace();
            }

            // A null descriptor means the open threw or the provider returned none. The message
            // carries the exception text, which stays empty in the second case.
            if( descriptor == null )
            {
                strMessage = context.getString( R.string.msg_Option_Dialog_Save_Fileoutputstream_Openerror ) + "\n" + strErrMsg;
                SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
                return;
            }

            try
            {
                // The stream writes through the descriptor's file descriptor; at the end of the Q
                // path the descriptor itself is closed as well.
                fos = new FileOutputStream( descriptor.getFileDescriptor() );
            }
            catch( Exception e )
            {
                strErrMsg = e.getMessage();
                e.printStackTrace();
            }
        }
        else
        {
            file = new File( filePath );

            try
            {
                // append=false truncates an existing file, so confirming an overwrite replaces the
                // whole content rather than adding to it.
                fos = new FileOutputStream( file, false );
            }
            catch( FileNotFoundException e )
            {
                strErrMsg = e.getMessage();
                e.printStackTrace();
            }

            if( fos == null )
            {
                strMessage = context.getString( R.string.msg_Option_Dialog_Save_Fileoutputstream_Openerror ) + "\n" + strErrMsg;
                SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
                return;
            }
        }

        try
        {
            // UTF-8 is named so the file's bytes do not depend on the device's default charset;
            // the pre-Q reader decodes with the same charset.
            osw = new OutputStreamWriter( fos, "UTF-8" );
        }
        catch( Exception e )
        {
            strErrMsg = e.getMessage();
            e.printStackTrace();
        }
        if( osw == null )
        {
            strMessage = context.getString( R.string.msg_Option_Dialog_Save_Outputstreamwriter_Openerror ) + "\n" + strErrMsg;
            SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
            try
            {
                fos.close();
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
            return;
        }

        try
        {
            // PrintWriter wraps the UTF-8 writer. Its append methods, unlike those of the writers
            // it wraps, do not throw IOException.
            writer = new PrintWriter( osw );
        }
        catch( Exception e )
        {
            strErrMsg = e.getMessage();
            e.printStackTrace();
        }

        if( writer == null )
        {
            strMessage = context.getString( R.string.msg_Option_Dialog_Save_Outputstreamwriter_Openerror ) + "\n" + strErrMsg;
            SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
            try
            {
                fos.close();
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
            return;
        }

        // The same preference file is cleared by ClearSettinsData and refilled by
        // AnalyzeSettingRecord. Renaming it in one place only would make save and load use
        // different stores.
        String strPref = "VoiceTimeSignal_Pref";
        SharedPreferences pref = context.getSharedPreferences( strPref, Context.MODE_PRIVATE );

        // システム情報
        String BOARD = Build.BOARD;
        // The Build fields describe the device that made the file. They go only into comment
        // lines, which the loader skips because they begin with "#".
        String BRAND = Build.BRAND;
        String DEVICE = Build.DEVICE;
        String DISPLAY = Build.DISPLAY;
        String MANUFACTURER = Build.MANUFACTURER;
        String MODEL = Build.MODEL;
        String PRODUCT = Build.PRODUCT;
        long TIME = Build.TIME;
        int SDKINT = Build.VERSION.SDK_INT;
        String RELEASE = Build.VERSION.RELEASE;

        String strTime = "";
        Calendar calni_temp = Calendar.getInstance();
        // Build.TIME is in milliseconds since the epoch; the Calendar turns it into local date and
        // time fields for the header line.
        calni_temp.setTimeInMillis( TIME );
        int year = calni_temp.get( Calendar.YEAR );
        int month = calni_temp.get( Calendar.MONTH ) + 1;    // 0から始まるんだよね
        int day = calni_temp.get( Calendar.DAY_OF_MONTH );
        int hour = calni_temp.get( Calendar.HOUR_OF_DAY );
        int minute = calni_temp.get( Calendar.MINUTE );
        int second = calni_temp.get( Calendar.SECOND );
        // Formats year/month/day hour:minute:second with a four-digit year and two-digit
        // zero-padded fields, so month 3 and minute 7 become "03" and "07". Locale.US keeps the
        // digits ASCII.
        strTime = String.format( Locale.US, "%04d/%02d/%02d %02d:%02d:%02d", year, month, day, hour, minute, second );

        // 現在
        String strRightNow = "";
        int nowYear = 0;
        int nowMonth = 0;
        int nowDay = 0;
        int nowHour = 0;
        int nowMinute = 0;
        int nowSecond = 0;

        Calendar calni_now = Calendar.getInstance();
        // The same format is applied to the moment of saving and written as the Date header line.
        calni_now.setTimeInMillis( System.currentTimeMillis() );
        nowYear = calni_now.get( Calendar.YEAR );
        nowMonth = calni_now.get( Calendar.MONTH ) + 1;
        nowDay = calni_now.get( Calendar.DAY_OF_MONTH );
        nowHour = calni_now.get( Calendar.HOUR_OF_DAY );
        nowMinute = calni_now.get( Calendar.MINUTE );
        nowSecond = calni_now.get( Calendar.SECOND );
        strRightNow = String.format( Locale.US, "%04d/%02d/%02d %02d:%02d:%02d", nowYear, nowMonth, nowDay, nowHour, nowMinute, nowSecond );

        // ヘッダ
        writer.append( "# " + context.getResources().getString( R.string.txt_Appsettingsfile_Title ) + "\n" );
        // Every header line starts with "# ", and AnalyzeSettingRecord returns early on lines
        // beginning with "#", so none of this block becomes a setting. The title line written just
        // above is the file's first line, the one the loader's first-line check examines.
        writer.append( "# " + context.getResources().getString( R.string.txt_Appsettingsfile_Note ) + "\n" );
        writer.append( "#------------------------------\n" );
        writer.append( "# App Information \n" );
        writer.append( "#------------------------------\n" );
        writer.append( "# PackageName=" + context.getPackageName() + "\n" );

        String strVersion = "";
        PackageManager pm = context.getPackageManager();
        try
        {
            // Reads versionName of this app's own package. On NameNotFoundException the Version
            // line is written with an empty value.
            PackageInfo pi = pm.getPackageInfo( context.getPackageName(), 0 );
            strVersion = pi.versionName;
        }
        catch( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
        }

        writer.append( "# Version=" + strVersion + "\n" );
        writer.append( "# Date=" + strRightNow + "\n" );
        writer.append( "#------------------------------\n" );
        writer.append( "# System Information \n" );
        writer.append( "#------------------------------\n" );
        writer.append( "# Build.BOARD=" + BOARD + "\n" );
        writer.append( "# Build.BRAND=" + BRAND + "\n" );
        writer.append( "# Build.DEVICE=" + DEVICE + "\n" );
        writer.append( "# Build.DISPLAY=" + DISPLAY + "\n" );
        writer.append( "# Build.MANUFACTURER=" + MANUFACTURER + "\n" );
        writer.append( "# Build.MODEL=" + MODEL + "\n" );
        writer.append( "# Build.PRODUCT=" + PRODUCT + "\n" );
        writer.append( "# Build.TIME=" + strTime + "\n" );
        writer.append( "# Build.VERSION.SDK_INT=" + Integer.toString( SDKINT ) + "\n" );
        writer.append( "# Build.VERSION.RELEASE=" + RELEASE + "\n" );
        writer.append( "#------------------------------\n" );
        writer.append( "# General Settings \n" );
        writer.append( "#------------------------------\n" );

        // product versioncode
        int iPref = -1;
        String strPrefValue = "";

        // Written only when the key exists (not -1). The loader has no branch for this key, so the
        // line has no effect on load.
        iPref = pref.getInt( "Pref_product_versioncode", -1 );
        if( iPref != -1 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_product_versioncode=" + strPrefValue + "\n" );
        }

        // System Properties
        int iSystemMaxVolume = VoiceTimeSignalLib.getStreamMaxVolume( mContext, AudioManager.STREAM_MUSIC );

        // Display
        String strDefaultOnColor = VoiceTimeSignalLib.GetDefaultOnColorString( context );

        // 既定値と異なる設定のみ書き出す
        iPref = pref.getInt( "Pref_Display_Page", 1 );
        // Example: a stored page of 1, or no stored page, writes nothing. A stored 2 writes
        // "Pref_Display_Page=2", which the loader keeps because it accepts 2 and 3.
        if( iPref != 1 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_Display_Page=" + strPrefValue + "\n" );
        }

        // Unlike most settings, this flag is written whatever its value, so every file records it
        // as true or false.
        boolean bPref = pref.getBoolean( "Pref_VoiceTimeSignal", true );
        writer.append( "Pref_VoiceTimeSignal=" + bPref + "\n" );

        bPref = pref.getBoolean( "Pref_SpeakTimeAtScreenOn", false );
        if( bPref != false )
        {
            writer.append( "Pref_SpeakTimeAtScreenOn=" + bPref + "\n" );
        }

        bPref = pref.getBoolean( "Pref_SpeakTimeByMediaButton", false );
        if( bPref != false )
        {
            writer.append( "Pref_SpeakTimeByMediaButton=" + bPref + "\n" );
        }

        bPref = pref.getBoolean( "Pref_SpeakTimeByDeviceShake", false );
        if( bPref != false )
        {
            writer.append( "Pref_SpeakTimeByDeviceShake=" + bPref + "\n" );
        }

        // Saved only when not 12. The loader keeps 24 and turns any other number into 12, so a
        // value of 13 would load as 12.
        iPref = pref.getInt( "Pref_TimeFormat", 12 );
        if( iPref != 12 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_TimeFormat=" + strPrefValue + "\n" );
        }

        // Saved only when not 12. The loader keeps 12 and maps every other number to 0, so a saved
        // 5 would load as 0.
        iPref = pref.getInt( "Pref_ZeroOrTwelve", 12 );
        if( iPref != 12 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_ZeroOrTwelve=" + strPrefValue + "\n" );
        }

        // Omitted at 5. On load the value is clamped to 1..30, so 0 becomes 1 and 45 becomes 30.
        iPref = pref.getInt( "Pref_ShowClock_Time", 5 );
        if( iPref != 5 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_ShowClock_Time=" + strPrefValue + "\n" );
        }

        // Omitted at 0. Loading clamps it to 0..99, so 150 loads as 99.
        iPref = pref.getInt( "Pref_ShowClock_Transparency", 0 );
        if( iPref != 0 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_ShowClock_Transparency=" + strPrefValue + "\n" );
        }

        // Omitted at 0. On load, a value that is not in pref_List_VoiceTimeSignalSound_Values is
        // dropped, leaving the key unset after the clear.
        iPref = pref.getInt( "Pref_TimeSignal_Sound", 0 );
        if( iPref != 0 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_TimeSignal_Sound=" + strPrefValue + "\n" );
        }

        // Omitted at 3. On load it is kept only if it is in the SpeakTimeTail values array, the
        // same list the loader uses for every Tail key.
        iPref = pref.getInt( "Pref_TimeSignal_Tail", 3 );
        if( iPref != 3 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_TimeSignal_Tail=" + strPrefValue + "\n" );
        }

        // Omitted at 1; validated against the sound-count values array on load.
        iPref = pref.getInt( "Pref_TimeSignal_SoundCount", 1 );
        if( iPref != 1 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_TimeSignal_SoundCount=" + strPrefValue + "\n" );
        }

        bPref = pref.getBoolean( "Pref_TimeSignal_SpeakHalfHour", false );
        if( bPref != false )
        {
            writer.append( "Pref_TimeSignal_SpeakHalfHour=" + bPref + "\n" );
        }

        bPref = pref.getBoolean( "Pref_TimeSignal_Specify30minsound", false );
        if( bPref != false )
        {
            writer.append( "Pref_TimeSignal_Specify30minsound=" + bPref + "\n" );
        }

        // Omitted at 1. When loaded it is checked against the same sound values array as
        // Pref_TimeSignal_Sound.
        iPref = pref.getInt( "Pref_TimeSignal_30minsound", 1 );
        if( iPref != 1 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_TimeSignal_30minsound=" + strPrefValue + "\n" );
        }

        bPref = pref.getBoolean( "Pref_TimeSignal_VolumeControl", false );
        if( bPref != false )
        {
            writer.append( "Pref_TimeSignal_VolumeControl=" + bPref + "\n" );
        }

        // The default is the device's maximum STREAM_MUSIC volume, read once above, so what counts
        // as the default differs between devices. Example: 15 saved on a device whose maximum is
        // 15 is omitted. A 15 saved elsewhere and loaded on a device whose maximum is 7 is clamped
        // to 7.
        iPref = pref.getInt( "Pref_TimeSignal_SetVolume", iSystemMaxVolume );
        if( iPref != iSystemMaxVolume )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_TimeSignal_SetVolume=" + strPrefValue + "\n" );
        }

        bPref = pref.getBoolean( "Pref_TimeSignal_StopByScreenOnOff", false );
        if( bPref != false )
        {
            writer.append( "Pref_TimeSignal_StopByScreenOnOff=" + bPref + "\n" );
        }

        bPref = pref.getBoolean( "Pref_TimeSignal_ShowNotification", false );
        if( bPref != false )
        {
            writer.append( "Pref_TimeSignal_ShowNotification=" + bPref + "\n" );
        }

        bPref = pref.getBoolean( "Pref_TimeSignal_30pronunciation", false );
        if( bPref != false )
        {
            writer.append( "Pref_TimeSignal_30pronunciation=" + bPref + "\n" );
        }

        bPref = pref.getBoolean( "Pref_TimeSignal_Pre3Sec", false );
        if( bPref != false )
        {
            writer.append( "Pref_TimeSignal_Pre3Sec=" + bPref + "\n" );
        }

        // Omitted when true, the default here, so only false is written, as
        // "Pref_TimeSignal_Led=false".
        bPref = pref.getBoolean( "Pref_TimeSignal_Led", true );
        if( bPref != true )
        {
            writer.append( "Pref_TimeSignal_Led=" + bPref + "\n" );
        }

        // Omitted at 2. On load it is kept only if found in pref_list_color_values, the list the
        // LED and alarm colour keys share.
        iPref = pref.getInt( "Pref_TimeSignal_LedColor", 2 );
        if( iPref != 2 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_TimeSignal_LedColor=" + strPrefValue + "\n" );
        }

        bPref = pref.getBoolean( "Pref_TimeSignal_Led30", true );
        if( bPref != true )
        {
            writer.append( "Pref_TimeSignal_Led30=" + bPref + "\n" );
        }

        // The default here is 6, unlike the main LED colour's 2. The loader checks both against
        // the same colour list.
        iPref = pref.getInt( "Pref_TimeSignal_LedColor30", 6 );
        if( iPref != 6 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_TimeSignal_LedColor30=" + strPrefValue + "\n" );
        }

        bPref = pref.getBoolean( "Pref_TimeSignal_ScrTurnOn", false );
        if( bPref != false )
        {
            writer.append( "Pref_TimeSignal_ScrTurnOn=" + bPref + "\n" );
        }

        bPref = pref.getBoolean( "Pref_TimeSignal_ScrTurnOn30", false );
        if( bPref != false )
        {
            writer.append( "Pref_TimeSignal_ScrTurnOn30=" + bPref + "\n" );
        }

        // Omitted at 1. The loader validates it against its own show-clock values array, separate
        // from the array for the 30-minute key below.
        iPref = pref.getInt( "Pref_TimeSignal_ShowClock", 1 );
        if( iPref != 1 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_TimeSignal_ShowClock=" + strPrefValue + "\n" );
        }

        iPref = pref.getInt( "Pref_TimeSignal_ShowClock30", 1 );
        if( iPref != 1 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_TimeSignal_ShowClock30=" + strPrefValue + "\n" );
        }

        // The four notice-method keys (PushButton, plain, Mb and Ds) each default to 0 here, and
        // the loader checks all four against one shared values array.
        iPref = pref.getInt( "Pref_SpeakTime_PushButton_NoticeMethod", 0 );
        if( iPref != 0 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_SpeakTime_PushButton_NoticeMethod=" + strPrefValue + "\n" );
        }

        iPref = pref.getInt( "Pref_SpeakTime_PushButton_Tail", 1 );
        if( iPref != 1 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_SpeakTime_PushButton_Tail=" + strPrefValue + "\n" );
        }

        iPref = pref.getInt( "Pref_SpeakTime_NoticeMethod", 0 );
        if( iPref != 0 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_SpeakTime_NoticeMethod=" + strPrefValue + "\n" );
        }

        iPref = pref.getInt( "Pref_SpeakTime_Tail", 1 );
        if( iPref != 1 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_SpeakTime_Tail=" + strPrefValue + "\n" );
        }

        bPref = pref.getBoolean( "Pref_SpeakTime_VolumeControl", false );
        if( bPref != false )
        {
            writer.append( "Pref_SpeakTime_VolumeControl=" + bPref + "\n" );
        }

        // Compared with the same device maximum as the other volume keys. The loader clamps it to
        // 0 through that maximum.
        iPref = pref.getInt( "Pref_SpeakTime_SetVolume", iSystemMaxVolume );
        if( iPref != iSystemMaxVolume )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_SpeakTime_SetVolume=" + strPrefValue + "\n" );
        }

        bPref = pref.getBoolean( "Pref_SpeakTime_ShowClock", false );
        if( bPref != false )
        {
            writer.append( "Pref_SpeakTime_ShowClock=" + bPref + "\n" );
        }

        // Omitted at 0; checked against pref_List_SpeakCodeInSilentMode_Values on load.
        iPref = pref.getInt( "Pref_SpeakCodeInSilentMode", 0 );
        if( iPref != 0 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_SpeakCodeInSilentMode=" + strPrefValue + "\n" );
        }

        bPref = pref.getBoolean( "Pref_Vib_On_VibMode", true );
        if( bPref != true )
        {
            writer.append( "Pref_Vib_On_VibMode=" + bPref + "\n" );
        }

        bPref = pref.getBoolean( "Pref_SpeakWhileUsingPhone", false );
        if( bPref != false )
        {
            writer.append( "Pref_SpeakWhileUsingPhone=" + bPref + "\n" );
        }

        bPref = pref.getBoolean( "Pref_SpeakChoudoVoice", true );
        if( bPref != true )
        {
            writer.append( "Pref_SpeakChoudoVoice=" + bPref + "\n" );
        }

        // Omitted at 0. The loader accepts only entries of pref_List_AlarmStreamType_Values.
        iPref = pref.getInt( "Pref_AlarmStreamType", 0 );
        if( iPref != 0 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_AlarmStreamType=" + strPrefValue + "\n" );
        }

        bPref = pref.getBoolean( "Pref_AlarmEvenSilentMode", true );
        if( bPref != true )
        {
            writer.append( "Pref_AlarmEvenSilentMode=" + bPref + "\n" );
        }

        bPref = pref.getBoolean( "Pref_SnoozeByBackkey", true );
        if( bPref != true )
        {
            writer.append( "Pref_SnoozeByBackkey=" + bPref + "\n" );
        }

        bPref = pref.getBoolean( "Pref_SnoozeByMenukey", true );
        if( bPref != true )
        {
            writer.append( "Pref_SnoozeByMenukey=" + bPref + "\n" );
        }

        bPref = pref.getBoolean( "Pref_SnoozeByVolumekey", true );
        if( bPref != true )
        {
            writer.append( "Pref_SnoozeByVolumekey=" + bPref + "\n" );
        }

        bPref = pref.getBoolean( "Pref_SnoozeByScreenFlash", false );
        if( bPref != false )
        {
            writer.append( "Pref_SnoozeByScreenFlash=" + bPref + "\n" );
        }

        // Omitted at 0; checked against the voice engine values list on load.
        iPref = pref.getInt( "Pref_VoiceEngine", 0 );
        if( iPref != 0 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_VoiceEngine=" + strPrefValue + "\n" );
        }

        // Rate and pitch both default to 10 here and are clamped to 1..20 on load, so 25 loads as
        // 20 and 0 loads as 1.
        iPref = pref.getInt( "Pref_VoiceRate", 10 );
        if( iPref != 10 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_VoiceRate=" + strPrefValue + "\n" );
        }

        iPref = pref.getInt( "Pref_VoicePitch", 10 );
        if( iPref != 10 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_VoicePitch=" + strPrefValue + "\n" );
        }

        // Interval, zero pronunciation and audio focus each default to 0 here, and the loader
        // validates each against its own values array.
        iPref = pref.getInt( "Pref_VoiceInterval", 0 );
        if( iPref != 0 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_VoiceInterval=" + strPrefValue + "\n" );
        }

        iPref = pref.getInt( "Pref_ZeroPronunciation", 0 );
        if( iPref != 0 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_ZeroPronunciation=" + strPrefValue + "\n" );
        }

        iPref = pref.getInt( "Pref_AudioFocus", 0 );
        if( iPref != 0 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_AudioFocus=" + strPrefValue + "\n" );
        }

        // The On colours default to the string from GetDefaultOnColorString and the Off colours to
        // a fixed literal. The comparison ignores case, so a stored value that differs from the
        // default only in letter case is not written.
        strPrefValue = pref.getString( "Pref_ColorCode_TimerScheduleList_On", strDefaultOnColor );
        if( strPrefValue.equalsIgnoreCase( strDefaultOnColor ) != true )
        {
            writer.append( "Pref_ColorCode_TimerScheduleList_On=" + strPrefValue + "\n" );
        }

        strPrefValue = pref.getString( "Pref_ColorCode_TimerScheduleList_Off", "#FF888888" );
        if( strPrefValue.equalsIgnoreCase( "#FF888888" ) != true )
        {
            writer.append( "Pref_ColorCode_TimerScheduleList_Off=" + strPrefValue + "\n" );
        }

        strPrefValue = pref.getString( "Pref_ColorCode_AlarmList_On", strDefaultOnColor );
        if( strPrefValue.equalsIgnoreCase( strDefaultOnColor ) != true )
        {
            writer.append( "Pref_ColorCode_AlarmList_On=" + strPrefValue + "\n" );
        }

        strPrefValue = pref.getString( "Pref_ColorCode_AlarmList_Off", "#FF888888" );
        if( strPrefValue.equalsIgnoreCase( "#FF888888" ) != true )
        {
            writer.append( "Pref_ColorCode_AlarmList_Off=" + strPrefValue + "\n" );
        }

        bPref = pref.getBoolean( "Pref_SpeakTimeAtAlarmStop", true );
        if( bPref != true )
        {
            writer.append( "Pref_SpeakTimeAtAlarmStop=" + bPref + "\n" );
        }

        iPref = pref.getInt( "Pref_SpeakTime_As_Tail", 1 );
        if( iPref != 1 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_SpeakTime_As_Tail=" + strPrefValue + "\n" );
        }

        bPref = pref.getBoolean( "Pref_SpeakTime_As_VolumeControl", false );
        if( bPref != false )
        {
            writer.append( "Pref_SpeakTime_As_VolumeControl=" + bPref + "\n" );
        }

        iPref = pref.getInt( "Pref_SpeakTime_As_SetVolume", iSystemMaxVolume );
        if( iPref != iSystemMaxVolume )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_SpeakTime_As_SetVolume=" + strPrefValue + "\n" );
        }

        iPref = pref.getInt( "Pref_SpeakTime_Mb_NoticeMethod", 0 );
        if( iPref != 0 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_SpeakTime_Mb_NoticeMethod=" + strPrefValue + "\n" );
        }

        iPref = pref.getInt( "Pref_SpeakTime_Mb_Tail", 1 );
        if( iPref != 1 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_SpeakTime_Mb_Tail=" + strPrefValue + "\n" );
        }

        bPref = pref.getBoolean( "Pref_SpeakTime_Mb_VolumeControl", false );
        if( bPref != false )
        {
            writer.append( "Pref_SpeakTime_Mb_VolumeControl=" + bPref + "\n" );
        }

        iPref = pref.getInt( "Pref_SpeakTime_Mb_SetVolume", iSystemMaxVolume );
        if( iPref != iSystemMaxVolume )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_SpeakTime_Mb_SetVolume=" + strPrefValue + "\n" );
        }

        bPref = pref.getBoolean( "Pref_SpeakTime_Mb_ShowClock", false );
        if( bPref != false )
        {
            writer.append( "Pref_SpeakTime_Mb_ShowClock=" + bPref + "\n" );
        }

        // Omitted at 106. The loader accepts only values in pref_List_SpeakTimeButtonCode_Values.
        iPref = pref.getInt( "Pref_SpeakTime_Mb_ButtonCode", 106 );
        if( iPref != 106 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_SpeakTime_Mb_ButtonCode=" + strPrefValue + "\n" );
        }

        // Omitted at 1. On load it is clamped to 0..Short.MAX_VALUE (32767), so 40000 loads as
        // 32767 and -5 as 0.
        iPref = pref.getInt( "Pref_SpeakTime_Mb_Priority", 1 );
        if( iPref != 1 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_SpeakTime_Mb_Priority=" + strPrefValue + "\n" );
        }

        bPref = pref.getBoolean( "Pref_SpeakTime_Mb_HeadsetPlug", false );
        if( bPref != false )
        {
            writer.append( "Pref_SpeakTime_Mb_HeadsetPlug=" + bPref + "\n" );
        }

        iPref = pref.getInt( "Pref_SpeakTime_Ds_NoticeMethod", 0 );
        if( iPref != 0 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_SpeakTime_Ds_NoticeMethod=" + strPrefValue + "\n" );
        }

        iPref = pref.getInt( "Pref_SpeakTime_Ds_Tail", 1 );
        if( iPref != 1 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_SpeakTime_Ds_Tail=" + strPrefValue + "\n" );
        }

        bPref = pref.getBoolean( "Pref_SpeakTime_Ds_VolumeControl", false );
        if( bPref != false )
        {
            writer.append( "Pref_SpeakTime_Ds_VolumeControl=" + bPref + "\n" );
        }

        iPref = pref.getInt( "Pref_SpeakTime_Ds_SetVolume", iSystemMaxVolume );
        if( iPref != iSystemMaxVolume )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_SpeakTime_Ds_SetVolume=" + strPrefValue + "\n" );
        }

        bPref = pref.getBoolean( "Pref_SpeakTime_Ds_ShowClock", false );
        if( bPref != false )
        {
            writer.append( "Pref_SpeakTime_Ds_ShowClock=" + bPref + "\n" );
        }

        // Omitted at 11; loading clamps it to 1..20.
        iPref = pref.getInt( "Pref_SpeakTime_Ds_ShakeLevel", 11 );
        if( iPref != 11 )
        {
            strPrefValue = Integer.toString( iPref );
            writer.append( "Pref_SpeakTime_Ds_ShakeLevel=" + strPrefValue + "\n" );
        }

        // Always written, taking the default from getDefaultLocaleCode when unset. The loader
        // stores the value as text without checking it.
        strPrefValue = pref.getString( "Pref_Alarm_holidaylocale", VoiceTimeSignalLib.getDefaultLocaleCode() );
        writer.append( "Pref_Alarm_holidaylocale=" + strPrefValue + "\n" );

        // Preference 値書き込み(アラーム情報)
        int i = 0;
        // Ten alarm slots, 0 through 9, each key being a base name plus the slot number, so slot
        // 3's hour is "Pref_Alarm_hour_3". The loader matches these keys by prefix and therefore
        // stores any suffix, including slot numbers this loop never writes.
        for( i = 0; i < 10; i++ )
        {
            String strIndex = Integer.toString( i );

            String strKey = "Pref_Alarm_onoff_" + strIndex;
            boolean bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Alarm_hour_" + strIndex;
            // Hour and minute are omitted at 0. The loader clamps hour to 0..23 and minute to
            // 0..59, so an hour of 25 loads as 23.
            int iValue = pref.getInt( strKey, 0 );
            if( iValue != 0 )
            {
                writer.append( strKey + "=" + Integer.toString( iValue ) + "\n" );
            }

            strKey = "Pref_Alarm_minute_" + strIndex;
            iValue = pref.getInt( strKey, 0 );
            if( iValue != 0 )
            {
                writer.append( strKey + "=" + Integer.toString( iValue ) + "\n" );
            }

            strKey = "Pref_Alarm_mon_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Alarm_tue_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Alarm_wed_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Alarm_thu_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Alarm_fri_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Alarm_sat_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Alarm_sun_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Alarm_holiday_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Alarm_exholiday_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Alarm_sound_" + strIndex;
            // -1 marks the key as absent, so any stored value, 0 included, is written. The loader
            // keeps it only if it is in the alarm sound values list.
            iValue = pref.getInt( strKey, -1 );
            if( iValue != -1 )
            {
                writer.append( strKey + "=" + Integer.toString( iValue ) + "\n" );
            }

            strKey = "Pref_Alarm_fadein_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Alarm_fadeinspeed_" + strIndex;
            // Omitted at 3; loading clamps it to 1..5.
            iValue = pref.getInt( strKey, 3 );
            if( iValue != 3 )
            {
                writer.append( strKey + "=" + Integer.toString( iValue ) + "\n" );
            }

            strKey = "Pref_Alarm_vibrate_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Alarm_volume_" + strIndex;
            // -1 marks the key as absent, so any stored value is written. The loader clamps it to
            // 0 through the device's maximum STREAM_MUSIC volume.
            iValue = pref.getInt( strKey, -1 );
            if( iValue != -1 )
            {
                writer.append( strKey + "=" + Integer.toString( iValue ) + "\n" );
            }

            strKey = "Pref_Alarm_ledlight_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Alarm_ledcolor_" + strIndex;
            // Omitted at 2; validated against the shared colour list on load.
            iValue = pref.getInt( strKey, 2 );
            if( iValue != 2 )
            {
                writer.append( strKey + "=" + Integer.toString( iValue ) + "\n" );
            }

            strKey = "Pref_Alarm_snooze_" + strIndex;
            // Snooze and the slider-bar flag default to true, so each is written only as false.
            bValue = pref.getBoolean( strKey, true );
            if( bValue != true )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Alarm_snoozetime_" + strIndex;
            // Omitted at 10; loading clamps it to 1..30.
            iValue = pref.getInt( strKey, 10 );
            if( iValue != 10 )
            {
                writer.append( strKey + "=" + Integer.toString( iValue ) + "\n" );
            }

            strKey = "Pref_Alarm_usesliderbartostop_" + strIndex;
            bValue = pref.getBoolean( strKey, true );
            if( bValue != true )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Alarm_intervalcode_" + strIndex;
            // Omitted at 2; loading clamps it to 0..4, so 7 loads as 4.
            iValue = pref.getInt( strKey, 2 );
            if( iValue != 2 )
            {
                writer.append( strKey + "=" + Integer.toString( iValue ) + "\n" );
            }

            strKey = "Pref_Alarm_enable_alarmname_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Alarm_alarmname_" + strIndex;
            // The default name comes per slot from GetDefaultAlarmName, so it can differ between
            // slots. An empty name or one equal to that default is skipped. Any other text is
            // written after "=" exactly as stored and restored without checks.
            String strDefaultAlarmName = VoiceTimeSignalLib.GetDefaultAlarmName( context, i );
            String strValue = pref.getString( strKey, strDefaultAlarmName );
            if( ( strValue.equals( "" ) == false ) && ( strValue.equals( strDefaultAlarmName ) == false ) )
            {
                writer.append( strKey + "=" + strValue + "\n" );
            }
        }

        // Preference 値書き込み(スケジュール情報)
        for( i = 0; i < 10; i++ )
        {
            // Schedules use the same ten-slot scheme, with every key ending in the slot number 0
            // through 9.
            String strIndex = Integer.toString( i );

            String strKey = "Pref_Schedule_onoff_" + strIndex;
            boolean bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Schedule_hour_" + strIndex;
            // Hour and minute are omitted at 0 and clamped on load to 0..23 and 0..59, as for
            // alarms.
            int iValue = pref.getInt( strKey, 0 );
            if( iValue != 0 )
            {
                writer.append( strKey + "=" + Integer.toString( iValue ) + "\n" );
            }

            strKey = "Pref_Schedule_minute_" + strIndex;
            iValue = pref.getInt( strKey, 0 );
            if( iValue != 0 )
            {
                writer.append( strKey + "=" + Integer.toString( iValue ) + "\n" );
            }

            strKey = "Pref_Schedule_mon_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Schedule_tue_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Schedule_wed_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Schedule_thu_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Schedule_fri_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Schedule_sat_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Schedule_sun_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Schedule_holiday_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Schedule_exholiday_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Schedule_type_" + strIndex;
            // Type and voice-timer sound use -1 as the absent marker, so any stored value is
            // written. Each is validated against its own values array on load.
            iValue = pref.getInt( strKey, -1 );
            if( iValue != -1 )
            {
                writer.append( strKey + "=" + Integer.toString( iValue ) + "\n" );
            }

            strKey = "Pref_Schedule_VoiceTimer_Sound_" + strIndex;
            iValue = pref.getInt( strKey, -1 );
            if( iValue != -1 )
            {
                writer.append( strKey + "=" + Integer.toString( iValue ) + "\n" );
            }

            strKey = "Pref_Schedule_VoiceTimer_Count_" + strIndex;
            // Omitted at 1; loading clamps it to 1..10, so 12 loads as 10.
            iValue = pref.getInt( strKey, 1 );
            if( iValue != 1 )
            {
                writer.append( strKey + "=" + Integer.toString( iValue ) + "\n" );
            }

            strKey = "Pref_Schedule_VoiceTimer_SetVol_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Schedule_VoiceTimer_Volume_" + strIndex;
            // Both schedule volume keys default to the device's maximum music volume and are
            // clamped to it on load.
            iValue = pref.getInt( strKey, iSystemMaxVolume );
            if( iValue != iSystemMaxVolume )
            {
                writer.append( strKey + "=" + Integer.toString( iValue ) + "\n" );
            }

            strKey = "Pref_Schedule_RingNotification_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Schedule_NotificationSound_" + strIndex;
            // Omitted at 32. The loader validates it against
            // pref_List_VoiceTimeSignalCombiSound_Values.
            iValue = pref.getInt( strKey, 32 );
            if( iValue != 32 )
            {
                writer.append( strKey + "=" + Integer.toString( iValue ) + "\n" );
            }

            strKey = "Pref_Schedule_SetNotificationVol_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            strKey = "Pref_Schedule_NotificationVolume_" + strIndex;
            iValue = pref.getInt( strKey, iSystemMaxVolume );
            if( iValue != iSystemMaxVolume )
            {
                writer.append( strKey + "=" + Integer.toString( iValue ) + "\n" );
            }

            strKey = "Pref_Schedule_Enable_Name_" + strIndex;
            bValue = pref.getBoolean( strKey, false );
            if( bValue != false )
            {
                writer.append( strKey + "=" + bValue + "\n" );
            }

            // AnalyzeSettingRecord matches the spelling "ScheuldeName" exactly with startsWith.
            // Changing it on one side only would drop schedule names on load.
            strKey = "Pref_Schedule_ScheuldeName_" + strIndex;
            String strDefaultSchedulename = VoiceTimeSignalLib.GetDefaultScheduleName( context, i );
            String strValue = pref.getString( strKey, strDefaultSchedulename );
            if( ( strValue.equals( "" ) == false ) && ( strValue.equals( strDefaultSchedulename ) == false ) )
            {
                writer.append( strKey + "=" + strValue + "\n" );
            }
        }

        // TAIL(終端)書き込み
        writer.append( "# " + context.getResources().getString( R.string.txt_Appsettingsfile_Endoffile ) + "\n" );

        // 書き込み実行
        writer.close();

        // writer.close flushes the buffered text and, as PrintWriter does, closes the writer and
        // stream it wraps, so the close calls below act on objects that are already closed. On Q
        // the ParcelFileDescriptor is closed as well.
        try
        {
            osw.close();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
        {
            try
            {
                descriptor.close();
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                fos.close();
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
        }
    }

    // 設定ファイルロード・削除
    private void LoadOrDeleteSettings( final Context context, final int fiMode )
    {
        // Same SDK split as saving. On Q and later the user confirms and then picks a document;
        // older versions list the .vts files in the storage folder.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
        {
            LoadOrDeleteSettings_OverQ( context, fiMode );
        }
        else
        {
            LoadOrDeleteSettings_UnderQ( context, fiMode );
        }
    }

    // 設定ファイルロード・削除(Android Q以降)
    private void LoadOrDeleteSettings_OverQ( final Context context, final int fiMode )
    {
        String strTitle = "";
        String strMessage = "";
        // The delete id selects the delete wording; every other id gets the load wording.
        if( fiMode == R.id.menu_setting_delete )
        {
            strTitle = context.getString( R.string.txt_Option_Dialog_Delete_Title_OverQ );
            strMessage = context.getString( R.string.txt_Option_Dialog_Delete_Message_OverQ );
        }
        else
        {
            strTitle = context.getString( R.string.txt_Option_Dialog_Load_Title_OverQ );
            strMessage = context.getString( R.string.txt_Option_Dialog_Load_Message_OverQ );
        }

        String strOK = context.getString( R.string.txt_Ok );
        String strCancel = context.getString( R.string.txt_Cancel );

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( strTitle );
        builder.setMessage( strMessage );
        builder.setPositiveButton( strOK, new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int which )
            {
                // fiMode is read again when OK is pressed, so one dialog builder serves both
                // commands.
                if( fiMode == R.id.menu_setting_delete )
                {
                    SendRequestToDeleteFile_OverQ( context );
                }
                else
                {
                    SendRequestToLoadFile_OverQ( context );
                }
            }
        } );
        builder.setNegativeButton( strCancel, new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int which )
            {
                return;
            }
        } );
        builder.setCancelable( true );

        AlertDialog alert = builder.create();
        alert.show();
    }

    // 設定ファイルロード・削除(Android Pが限界)
    private void LoadOrDeleteSettings_UnderQ( final Context context, final int fiMode )
    {
        String strMessage = "";
        // Load and delete both need the storage root to exist and be readable; delete also needs
        // write access, which is checked just below.
        if( Environment.getExternalStorageDirectory().exists() != true )
        {
            strMessage = context.getString( R.string.msg_Option_Dialog_Load_Sdcard_Notexist );
            SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
            return;
        }

        if( Environment.getExternalStorageDirectory().canRead() != true )
        {
            strMessage = context.getString( R.string.msg_Option_Dialog_Load_Sdcard_CannotRead );
            SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
            return;
        }

        if( fiMode == R.id.menu_setting_delete )
        {
            if( Environment.getExternalStorageDirectory().canWrite() != true )
            {
                strMessage = context.getString( R.string.msg_Option_Dialog_Save_Sdcard_Cannotwrite );
                SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
                return;
            }
        }

        // ファイルフルパス
        String strSDroot = Environment.getExternalStorageDirectory().getPath();
        // 設定ファイルフォルダー
        final String strFileFolder = strSDroot + "/VoiceTimeSignal/";
        // A missing VoiceTimeSignal folder ends the command with a message; unlike the save path,
        // this path does not create the folder.
        File fileCheck = new File( strFileFolder );
        if( fileCheck.exists() != true )
        {
            strMessage = context.getString( R.string.msg_Option_Dialog_Load_Folder_Notexit );
            SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
            return;
        }

        // Only names ending in ".vts" are listed, and the match is case-sensitive, so "a.VTS" is
        // left out.
        File[] files = fileCheck.listFiles( getFileExtensionFilter( ".vts" ) );

        // With no matching files the command ends with a message before any dialog appears.
        if( files.length < 1 )
        {
            strMessage = context.getString( R.string.msg_Option_Dialog_Load_Settingfile_Notexit );
            SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
            return;
        }

        List<String> strFiles = new ArrayList<>();
        strFiles.clear();

        int i = 0;
        // Each entry shows the name without its last extension, so "a.b.vts" becomes "a.b". A name
        // whose only dot is its first character is kept whole.
        for( i = 0; i < files.length; i++ )
        {
            File file = files[i];

            String filename = file.getName();
            int point = filename.lastIndexOf( "." );
            if( point > 0 )
            {
                filename = filename.substring( 0, point );
            }

            strFiles.add( filename );
        }

        // The final copies let the dialog listeners capture the list and the storage root.
        final List<String> fstrFiles = strFiles;
        final String fstrSDroot = strSDroot;

        // The dialog's array keeps the order of fstrFiles, so a tapped index points to the same
        // entry in both.
        final CharSequence[] stringItems = strFiles.toArray( new CharSequence[strFiles.size()] );

        // mSelectedItem is reset to 0 just below, matching the item the dialog shows as checked,
        // so OK without tapping picks the first file.
        String strTiltle = "";
        if( fiMode == R.id.menu_setting_delete )
        {
            strTiltle = context.getString( R.string.txt_Option_Dialog_Delete_Title );
        }
        else
        {
            strTiltle = context.getString( R.string.txt_Option_Dialog_Load_Title );
        }

        // ダイアログ選択項目初期化
        mSelectedItem = 0;

        // Dialog表示
        new AlertDialog.Builder( context )
            .setTitle( strTiltle )
            .setSingleChoiceItems( stringItems, mSelectedItem, new DialogInterface.OnClickListener()
            {
                // A tap only records the index, and nothing runs until OK. The bounds check
                // ignores indexes outside the list.
                @Override
                public void onClick( DialogInterface dialog, int item )
                {
                    // クリックしたアイテムを選択項目として保持
                    if( ( item >= 0 ) && ( item < fstrFiles.size() ) )
                    {
                        // クリック時のIdxをセット
                        mSelectedItem = item;
                    }
                }
            } )
            // OKボタン
            .setPositiveButton( R.string.txt_Ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int item )
                {
                    // Rebuilds the full path from the shown base name by adding the folder and
                    // .vts back, so "settings" becomes <root>/VoiceTimeSignal/settings.vts. The
                    // Uri argument is null on this path.
                    if( ( mSelectedItem >= 0 ) && ( mSelectedItem < fstrFiles.size() ) )
                    {
                        final String strFileName = fstrFiles.get( mSelectedItem );
                        final String fstrFilePath = fstrSDroot + "/VoiceTimeSignal/" + strFileName + ".vts";

                        // Both branches only ask for confirmation; the delete or load starts from
                        // that dialog's OK.
                        if( fiMode == R.id.menu_setting_delete )
                        {
                            ConfirmDeleteSettings( context, fstrFilePath, strFileName, null );
                        }
                        else if( fiMode == R.id.menu_setting_load )
                        {
                            ConfirmLoadSettings( context, fstrFilePath, strFileName, null );
                        }
                    }
                }
            } )
            .setNegativeButton( R.string.txt_Cancel, null )
            .show();
    }

    /**
     * Builds a filter that accepts any name ending with the given text and ignores the directory
     * argument. It is static and holds no activity state.
     */
    static FilenameFilter getFileExtensionFilter( final String extension )
    {
        return new FilenameFilter()
        {
            @Override
            public boolean accept( File file, String name )
            {
                if( name.endsWith( extension ) )
                {
                    return true;
                }

                return false;
            }
        };
    }

    // 設定ファイルロード要求送信
    private void SendRequestToLoadFile_OverQ( Context context )
    {
        // Opens the system picker for an existing openable document of any type. Nothing limits
        // the choice to .vts files, so the first-line check during the load is what rejects other
        // files.
        Intent loadIntent = new Intent( Intent.ACTION_OPEN_DOCUMENT );
        loadIntent.addCategory( Intent.CATEGORY_OPENABLE );
        loadIntent.setType( "*/*" );
        loadIntent.putExtra( Intent.EXTRA_TITLE, "*.vts" );

        Intent chooserIntent = Intent.createChooser( loadIntent, "" );
        LauncherLoadAppSettingActivity.launch( chooserIntent );
    }

    // ロード設定確認
    private void ConfirmLoadSettings( final Context context, final String filePath, String strFileName, final Uri uri )
    {
        String strTiltle = "";
        String strMessage = "";
        // A null or empty name, as when GetFileName finds none, selects a title without a file
        // name and an empty message.
        if( ( strFileName != null ) && ( strFileName.isEmpty() != true ) )
        {
            strTiltle = context.getString( R.string.txt_Option_Dialog_Loadfile_Title );
            strMessage = context.getString( R.string.txt_Option_Dialog_Loadfile_Message ) + strFileName;
        }
        else
        {
            strTiltle = context.getString( R.string.txt_Option_Dialog_Loadfile_Title_NoFileName );
            strMessage = "";
        }

        String strOK = context.getString( R.string.txt_Ok );
        String strCancel = context.getString( R.string.txt_Cancel );

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( strTiltle );
        builder.setMessage( strMessage );
        // OK starts the load thread; Cancel and dismissal leave the preferences untouched.
        builder.setPositiveButton( strOK, new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int which )
            {
                ReadSettingsFromFileMain( context, filePath, uri );
            }
        } );
        builder.setNegativeButton( strCancel, new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int which )
            {
                return;
            }
        } );
        builder.setCancelable( true );

        AlertDialog alert = builder.create();
        alert.show();
    }

    // ファイル読み込みMAIN
    private void ReadSettingsFromFileMain( final Context context, final String filePath, final Uri uri )
    {
        // スピナーダイアログ表示
        VoiceTimeSignalLib.ShowSpinnerDialog( this, mLodProgressDialog );

        // 設定読み込みスレッド起動
        new Thread
            (
                new Runnable()
                {
                    // Steps run in a fixed order: reset the ready flag, ask the service to
                    // prepare, wait, read the file, restore the version code, send the completion
                    // trigger, then close the spinner. Resetting the flag must come before the
                    // request, or a ready broadcast that arrives quickly could be erased.
                    public void run()
                    {
                        Looper.prepare();

                        // Every preference is wiped once the file passes the first-line check, so
                        // any key the file leaves out reads back as whatever default its reader
                        // passes. This pairs with WriteSettingsToFileThread, which omits values
                        // equal to their defaults. If the file fails to open or fails the
                        // first-line check, the preferences are left as they were, apart from the
                        // version code set again below.

                        // 「待ちフラグ」初期化
                        synchronized ( mParameterLockObject )
                        {
                            mbReadyToLoad = false;
                        }

                        // Serviceへ設定ロード準備要求送信
                        Intent ServiceMsgIntent = new Intent( context, VoiceTimeSignalService.class );
                        // Trigger value 90 is sent before the wait and 91 after the read; both go
                        // to VoiceTimeSignalService through startService.
                        ServiceMsgIntent.putExtra( "PARAM_SERVICE_TRIGGER", 90 );
                        context.startService( ServiceMsgIntent );

                        // 「待ちフラグ」が立つのを待つ(最大約30秒)
                        boolean bWaitWhile = true;
                        int iSleepCount = 0;
                        // Polls every 500 ms. iSleepCount rises after each sleep and the loop
                        // breaks once it exceeds 60, so the wait ends after at most 61 sleeps,
                        // about 30.5 seconds. When the flag is set, the wait ends at the next
                        // check, within 500 ms.
                        while( bWaitWhile != false )
                        {
                            try
                            {
                                // An interrupt only cuts one sleep short. The count still rises,
                                // so the time limit holds.
                                Thread.sleep( 500 );
                            }
                            catch( InterruptedException e )
                            {
                                e.printStackTrace();
                            }

                            iSleepCount++;
                            if( iSleepCount > 60 )
                            {
                                // タイムアウトしたら待たずに読み込みへ進む
                                break;
                            }

                            // The flag is read under the same lock the receiver uses to set it.
                            synchronized ( mParameterLockObject )
                            {
                                bWaitWhile = !mbReadyToLoad;
                            }
                        }

                        // ファイル読み込み
                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
                        {
                            // The Uri is filled only on the Q path and the file path only before
                            // Q, matching how the dialogs passed them in.
                            ReadSettingsFromFileThread_OverQ( context, uri );
                        }
                        else
                        {
                            ReadSettingsFromFileThread_UnderQ( context, filePath );
                        }

                        // ロード時の初期化
                        SharedPreferences pref = context.getSharedPreferences( "VoiceTimeSignal_Pref", Context.MODE_PRIVATE );
                        // ClearSettinsData removes Pref_product_versioncode when a file passes the
                        // check, and AnalyzeSettingRecord has no branch for it, so a value in the file is
                        // never used. It is set here to the running package's version code after
                        // every load attempt, whether it succeeded or not.
                        int iProductVersionCode = (int)VoiceTimeSignalLib.GetPackageVersionCode( mContext );
                        // commit writes synchronously, so the version code is stored before the
                        // service receives the completion trigger.
                        pref.edit().putInt( "Pref_product_versioncode", iProductVersionCode ).commit();

                        // Serviceへ設定ロード完了通知送信
                        Intent ServiceLastMsgIntent = new Intent( context, VoiceTimeSignalService.class );
                        ServiceLastMsgIntent.putExtra( "PARAM_SERVICE_TRIGGER", 91 );
                        // Sent after every read attempt that returns, including one that could not
                        // open the file or rejected its first line, so the service gets the end
                        // notice in those cases too.
                        context.startService( ServiceLastMsgIntent );

                        // スピナーダイアログ消去
                        VoiceTimeSignalLib.DismissSpinnerDialog( mLodProgressDialog );
                    }
                }
            ).start();
    }

    // 設定情報クリア
    private void ClearSettinsData( Context context )
    {
        // Removes every key from "VoiceTimeSignal_Pref" and commits synchronously, so the clear is
        // complete before the first record of the file is stored.
        String strPref = "VoiceTimeSignal_Pref";
        SharedPreferences pref = getSharedPreferences( strPref, MODE_PRIVATE );
        pref.edit().clear().commit();
    }

    // 設定情報ファイル読み込み(Android Q以降)
    private void ReadSettingsFromFileThread_OverQ( Context context, Uri uri )
    {
        // Reads the chosen document line by line. The first line must pass
        // CheckAppSettingFileFisrtLine, which triggers the clear, and every later line goes to
        // AnalyzeSettingRecord. A bad first line shows a message and stops reading before anything
        // changes. An empty document yields no lines, so nothing is cleared and no message
        // appears.
        String strErrMsg = "";
        String strResult = "";
        String strMessage = "";
        String strBuffRead = "";
        BufferedReader breader = null;
        InputStream istream = null;
        InputStreamReader isreader = null;

        try
        {
            istream = context.getContentResolver().openInputStream( uri );
        }
        catch( Exception e )
        {
            strErrMsg = e.getMessage();
            e.printStackTrace();
        }

        // Returns with the preferences left as they were.
        if( istream == null )
        {
            strMessage = context.getString( R.string.msg_Option_Dialog_Load_Fileinputstream_Openerror ) + "\n" + strErrMsg;
            SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
            return;
        }

        // 読み込みバッファ設定
        try
        {
            // No charset is given, so decoding uses the platform default; on Android that default
            // is UTF-8, the charset the writer uses.
            isreader = new InputStreamReader( istream );
        }
        catch( Exception e )
        {
            strErrMsg = e.getMessage();
            e.printStackTrace();
        }

        if( isreader == null )
        {
            strMessage = context.getString( R.string.msg_Option_Dialog_Load_Inputstreamreader_Openerror );
            SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
            return;
        }

        breader = new BufferedReader( isreader );

        try
        {
            while( ( strBuffRead = breader.readLine() ) != null )
            {
                // 最初の行を とりあえず設定ファイルかを調べる
                if( strResult.isEmpty() == true )
                {
                    // strResult holds the accepted first line. While it is empty, the current line
                    // is treated as the header; once it is set, the clear has run and every later
                    // line is a record.
                    if( CheckAppSettingFileFisrtLine( strBuffRead ) == true )
                    {
                        strResult = strBuffRead;
                        ClearSettinsData( context );
                    }
                    else
                    {
                        strMessage = context.getString( R.string.msg_Option_Dialog_Load_WrongFileFormat );
                        SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
                        break;
                    }
                }
                else
                {
                    try
                    {
                        // Each record is stored and committed as soon as it is parsed, so a later
                        // line with the same key overwrites an earlier one.
                        AnalyzeSettingRecord( context, strBuffRead );
                    }
                    catch( NumberFormatException e )
                    {
                        // A value that is not a number leaves its key unset.
                        e.printStackTrace();
                    }
                }
            }
        }
        catch( IOException e )
        {
            // A read error part-way leaves the preferences cleared and refilled only with the
            // records read so far. strErrMsg here still holds whatever the open step left, usually
            // empty.
            strMessage = context.getString( R.string.msg_Option_Dialog_Load_Filereaderror ) + "\n" + strErrMsg;
            SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
            e.printStackTrace();
        }

        try
        {
            // The outer reader is closed first, and closing it also closes the reader and stream
            // it wraps, so the next two calls act on closed objects.
            breader.close();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }

        try
        {
            isreader.close();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }

        try
        {
            istream.close();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
    }

    // 設定情報ファイル読み込み(Android Pが限界)
    private void ReadSettingsFromFileThread_UnderQ( Context context, String filePath )
    {
        // Same flow as the Q reader, but it opens the file by path with a FileInputStream and
        // decodes UTF-8, the charset the writer used.
        String strErrMsg = "";
        String strResult = "";
        String strMessage = "";
        String strBuffRead = "";
        File file = null;
        BufferedReader breader = null;
        InputStream istream = null;
        InputStreamReader isreader = null;

        // ファイル読み込み
        file = new File( filePath );

        try
        {
            istream = new FileInputStream( file );
        }
        catch( FileNotFoundException e )
        {
            strErrMsg = e.getMessage();
            e.printStackTrace();
        }

        if( istream == null )
        {
            strMessage = context.getString( R.string.msg_Option_Dialog_Load_Fileinputstream_Openerror ) + "\n" + strErrMsg;
            SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
            return;
        }

        // 読み込みバッファ設定
        try
        {
            isreader = new InputStreamReader( istream, "UTF-8" );
        }
        catch( Exception e )
        {
            strErrMsg = e.getMessage();
            e.printStackTrace();
        }

        if( isreader == null )
        {
            strMessage = context.getString( R.string.msg_Option_Dialog_Load_Inputstreamreader_Openerror ) + "\n" + strErrMsg;
            SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
            // On this path the input stream is closed before returning when the reader cannot be
            // built.
            try
            {
                istream.close();
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
            return;
        }

        breader = new BufferedReader( isreader );

        try
        {
            while( ( strBuffRead = breader.readLine() ) != null )
            {
                // 最初の行を とりあえず設定ファイルかを調べる
                if( strResult.isEmpty() == true )
                {
                    if( CheckAppSettingFileFisrtLine( strBuffRead ) == true )
                    {
                        strResult = strBuffRead;
                        ClearSettinsData( context );
                    }
                    else
                    {
                        strMessage = context.getString( R.string.msg_Option_Dialog_Load_WrongFileFormat );
                        SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
                        break;
                    }
                }
                else
                {
                    try
                    {
                        AnalyzeSettingRecord( context, strBuffRead );
                    }
                    catch( NumberFormatException e )
                    {
                        // A value that is not a number leaves its key unset.
                        e.printStackTrace();
                    }
                }
            }
        }
        catch( IOException e )
        {
            strMessage = context.getString( R.string.msg_Option_Dialog_Load_Filereaderror ) + "\n" + strErrMsg;
            SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
            e.printStackTrace();
        }

        try
        {
            breader.close();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }

        try
        {
            isreader.close();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }

        try
        {
            istream.close();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
    }

    // 設定ファイル最初の行チェック
    private boolean CheckAppSettingFileFisrtLine( String strBuffRead )
    {
        // Accepts a line that begins with either the Japanese or the English header text from
        // resources, whatever the current locale, so files that start with either header load
        // under any language setting. Matching is by prefix, so text after the header is allowed.
        boolean bResult = false;

        String strFirstLineEn = getString( R.string.txt_Appsettingsfile_FistLine_Us );
        String strFirstLineJa = getString( R.string.txt_Appsettingsfile_FistLine_Jp );

        if( strBuffRead.startsWith( strFirstLineJa ) == true )
        {
            bResult = true;
        }
        else if( strBuffRead.startsWith( strFirstLineEn ) == true )
        {
            bResult = true;
        }

        return bResult;
    }

    // 設定ファイルレコード解析
    private void AnalyzeSettingRecord( Context context, String strBuffRead )
    {
        // Only the whole line is trimmed, so spaces around "=" stay in the key or value.
        // "Pref_VoiceRate = 12" gives the key "Pref_VoiceRate ", which matches no branch, so the
        // line is dropped.
        strBuffRead = strBuffRead.trim();
        // 行が#で始まる場合、コメントと見做してスルー
        if( strBuffRead.startsWith( "#" ) == true )
        {
            return;
        }

        String strKey = "";
        String strValue = "";
        // Splits at the first "=", so a value may itself contain "=": "Pref_Alarm_alarmname_0=a=b"
        // gives the value "a=b". A line with no "=", or one starting with "=", leaves the key
        // empty and is ignored.
        int iWhere = strBuffRead.indexOf( "=" );
        if( iWhere > 0 )
        {
            strKey = strBuffRead.substring( 0, iWhere );
            strValue = strBuffRead.substring( iWhere + 1 );
        }
        if( strKey.equalsIgnoreCase( "" ) )
        {
            return;
        }

        String strPref = "VoiceTimeSignal_Pref";
        // The key is stored with the spelling found in the file. The exact-name keys below are
        // matched ignoring case, while the slot keys further down use startsWith, which is
        // case-sensitive.
        SharedPreferences pref = getSharedPreferences( strPref, MODE_PRIVATE );

        // The chain is tested in order and the first match wins. A key that matches no branch
        // falls through and is dropped without a message.
        if( strKey.equalsIgnoreCase( "Pref_Display_Page" ) )
        {
            // parseInt runs before any range check, so a non-numeric value throws out of this
            // method to the read loop.
            int iValue = Integer.parseInt( strValue );
            // Only 2 and 3 are kept; any other number, including 0 or 4, becomes 1.
            if( ( iValue == 2 ) || ( iValue == 3 ) )
            {
            }
            else
            {
                iValue = 1;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.equalsIgnoreCase( "Pref_VoiceTimeSignal" ) )
        {
            // For every boolean key only "true" in any letter case stores true. Every other value,
            // such as "yes" or "1", stores false rather than being ignored.
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTimeAtScreenOn" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTimeByMediaButton" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTimeByDeviceShake" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeFormat" ) )
        {
            int iValue = Integer.parseInt( strValue );
            // 24 is kept; every other number becomes 12.
            if( iValue == 24 )
            {
            }
            else
            {
                iValue = 12;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.equalsIgnoreCase( "Pref_ZeroOrTwelve" ) )
        {
            int iValue = Integer.parseInt( strValue );
            // 12 is kept; every other number becomes 0.
            if( iValue == 12 )
            {
            }
            else
            {
                iValue = 0;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.equalsIgnoreCase( "Pref_ShowClock_Time" ) )
        {
            int iValue = Integer.parseInt( strValue );
            // Clamped to 1..30, so 0 becomes 1 and 45 becomes 30.
            if( iValue >= 1 )
            {
            }
            else
            {
                iValue = 1;
            }
            if( iValue > 30 )
            {
                iValue = 30;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.equalsIgnoreCase( "Pref_ShowClock_Transparency" ) )
        {
            // Clamped to 0..99, so -5 becomes 0 and 150 becomes 99.
            int iValue = Integer.parseInt( strValue );
            if( iValue >= 0 )
            {
            }
            else
            {
                iValue = 0;
            }
            if( iValue > 99 )
            {
                iValue = 99;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_Sound" ) )
        {
            // List-checked keys are stored only when IsIntValueInList finds the value in the
            // array. Otherwise the line is ignored and the key stays unset after the clear,
            // instead of being clamped.
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_VoiceTimeSignalSound_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_Tail" ) )
        {
            // Tail の範囲チェック
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_SpeakTimeTail_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_SoundCount" ) )
        {
            // 回数の範囲チェック
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_SpeakTimeSoundCount_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_SpeakHalfHour" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_Specify30minsound" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_30minsound" ) )
        {
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_VoiceTimeSignalSound_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_VolumeControl" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_SetVolume" ) )
        {
            // The upper bound is this device's maximum music volume, read for each such line. A
            // file from a device with a higher maximum loads capped: 15 on a maximum of 7 stores
            // 7, and -3 stores 0.
            int iSystemMaxVolume = VoiceTimeSignalLib.getStreamMaxVolume( context, AudioManager.STREAM_MUSIC );

            int iValue = Integer.parseInt( strValue );
            if( iValue >= 0 )
            {
            }
            else
            {
                iValue = 0;
            }
            if( iValue > iSystemMaxVolume )
            {
                iValue = iSystemMaxVolume;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_StopByScreenOnOff" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_ShowNotification" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_30pronunciation" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_Pre3Sec" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_Led" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_LedColor" ) )
        {
            // Both LED colours and the per-slot alarm colours are checked against
            // pref_list_color_values.
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_list_color_values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_Led30" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_LedColor30" ) )
        {
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_list_color_values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_ScrTurnOn" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_ScrTurnOn30" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_ShowClock" ) )
        {
            // The hourly and the 30-minute show-clock keys each use their own values array.
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_list_timesignal_showclock_values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_TimeSignal_ShowClock30" ) )
        {
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_list_timesignal30_showclock_values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_PushButton_NoticeMethod" ) )
        {
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_SpeakTimeNoticeMethod_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_PushButton_Tail" ) )
        {
            // Tail の範囲チェック
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_SpeakTimeTail_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_NoticeMethod" ) )
        {
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_SpeakTimeNoticeMethod_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_Tail" ) )
        {
            // Tail の範囲チェック
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_SpeakTimeTail_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_VolumeControl" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_SetVolume" ) )
        {
            // Same clamp as the time-signal volume: 0 through the device's maximum music volume.
            int iSystemMaxVolume = VoiceTimeSignalLib.getStreamMaxVolume( context, AudioManager.STREAM_MUSIC );

            int iValue = Integer.parseInt( strValue );
            if( iValue >= 0 )
            {
            }
            else
            {
                iValue = 0;
            }
            if( iValue > iSystemMaxVolume )
            {
                iValue = iSystemMaxVolume;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_ShowClock" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakCodeInSilentMode" ) )
        {
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_SpeakCodeInSilentMode_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_Vib_On_VibMode" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakWhileUsingPhone" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakChoudoVoice" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_AlarmStreamType" ) )
        {
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_AlarmStreamType_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_AlarmEvenSilentMode" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SnoozeByBackkey" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SnoozeByMenukey" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SnoozeByVolumekey" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SnoozeByScreenFlash" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_VoiceEngine" ) )
        {
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_VoiceEngine_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_VoiceRate" ) )
        {
            // Clamped to 1..20, so 0 becomes 1 and 25 becomes 20; pitch below uses the same
            // bounds.
            int iValue = Integer.parseInt( strValue );
            if( iValue >= 1 )
            {
            }
            else
            {
                iValue = 1;
            }
            if( iValue > 20 )
            {
                iValue = 20;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.equalsIgnoreCase( "Pref_VoicePitch" ) )
        {
            int iValue = Integer.parseInt( strValue );
            if( iValue >= 1 )
            {
            }
            else
            {
                iValue = 1;
            }
            if( iValue > 20 )
            {
                iValue = 20;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.equalsIgnoreCase( "Pref_VoiceInterval" ) )
        {
            // 再生間隔の範囲チェック
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_VoiceInterval_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_ZeroPronunciation" ) )
        {
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_ZeroPronunciation_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_AudioFocus" ) )
        {
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_AudioFocus_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_ColorCode_TimerScheduleList_On" ) )
        {
            // Colour strings are stored only when IsStringValueInList finds them in
            // pref_List_DisplayColor_List_Values; otherwise the key stays unset.
            if( VoiceTimeSignalLib.IsStringValueInList( context, R.array.pref_List_DisplayColor_List_Values, strValue ) == true )
            {
                pref.edit().putString( strKey, strValue ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_ColorCode_TimerScheduleList_Off" ) )
        {
            if( VoiceTimeSignalLib.IsStringValueInList( context, R.array.pref_List_DisplayColor_List_Values, strValue ) == true )
            {
                pref.edit().putString( strKey, strValue ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_ColorCode_AlarmList_On" ) )
        {
            if( VoiceTimeSignalLib.IsStringValueInList( context, R.array.pref_List_DisplayColor_List_Values, strValue ) == true )
            {
                pref.edit().putString( strKey, strValue ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_ColorCode_AlarmList_Off" ) )
        {
            if( VoiceTimeSignalLib.IsStringValueInList( context, R.array.pref_List_DisplayColor_List_Values, strValue ) == true )
            {
                pref.edit().putString( strKey, strValue ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTimeAtAlarmStop" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_As_Tail" ) )
        {
            // Tail の範囲チェック
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_SpeakTimeTail_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_As_VolumeControl" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_As_SetVolume" ) )
        {
            int iSystemMaxVolume = VoiceTimeSignalLib.getStreamMaxVolume( context, AudioManager.STREAM_MUSIC );

            int iValue = Integer.parseInt( strValue );
            if( iValue >= 0 )
            {
            }
            else
            {
                iValue = 0;
            }
            if( iValue > iSystemMaxVolume )
            {
                iValue = iSystemMaxVolume;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_Mb_NoticeMethod" ) )
        {
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_SpeakTimeNoticeMethod_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_Mb_Tail" ) )
        {
            // Tail の範囲チェック
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_SpeakTimeTail_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_Mb_VolumeControl" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_Mb_SetVolume" ) )
        {
            int iSystemMaxVolume = VoiceTimeSignalLib.getStreamMaxVolume( context, AudioManager.STREAM_MUSIC );

            int iValue = Integer.parseInt( strValue );
            if( iValue >= 0 )
            {
            }
            else
            {
                iValue = 0;
            }
            if( iValue > iSystemMaxVolume )
            {
                iValue = iSystemMaxVolume;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_Mb_ShowClock" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_Mb_ButtonCode" ) )
        {
            // Stored only when the code is in pref_List_SpeakTimeButtonCode_Values.
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_SpeakTimeButtonCode_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_Mb_Priority" ) )
        {
            // Clamped to 0..Short.MAX_VALUE, which is 0..32767, so 40000 stores 32767.
            int iValue = Integer.parseInt( strValue );
            if( iValue >= 0 )
            {
            }
            else
            {
                iValue = 0;
            }
            if( iValue > Short.MAX_VALUE )
            {
                iValue = Short.MAX_VALUE;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_Mb_HeadsetPlug" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_Ds_NoticeMethod" ) )
        {
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_SpeakTimeNoticeMethod_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_Ds_Tail" ) )
        {
            // Tail の範囲チェック
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_SpeakTimeTail_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_Ds_VolumeControl" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_Ds_SetVolume" ) )
        {
            int iSystemMaxVolume = VoiceTimeSignalLib.getStreamMaxVolume( context, AudioManager.STREAM_MUSIC );

            int iValue = Integer.parseInt( strValue );
            if( iValue >= 0 )
            {
            }
            else
            {
                iValue = 0;
            }
            if( iValue > iSystemMaxVolume )
            {
                iValue = iSystemMaxVolume;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_Ds_ShowClock" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.equalsIgnoreCase( "Pref_SpeakTime_Ds_ShakeLevel" ) )
        {
            // Clamped to 1..20, so 0 becomes 1 and 30 becomes 20.
            int iValue = Integer.parseInt( strValue );
            if( iValue >= 1 )
            {
            }
            else
            {
                iValue = 1;
            }
            if( iValue > 20 )
            {
                iValue = 20;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.equalsIgnoreCase( "Pref_Alarm_holidaylocale" ) )
        {
            // Stored as given, with no check against a list of locale codes.
            pref.edit().putString( strKey, strValue ).commit();
        }
        else if( strKey.startsWith( "Pref_Alarm_onoff_" ) )
        {
            // From here on the keys carry a slot suffix and are matched with startsWith, so any
            // suffix is accepted; "Pref_Alarm_onoff_12" would be stored under that key.
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_hour_" ) )
        {
            // Clamped to 0..23, so 24 becomes 23 and -1 becomes 0.
            int iValue = Integer.parseInt( strValue );
            if( iValue >= 0 )
            {
            }
            else
            {
                iValue = 0;
            }
            if( iValue > 23 )
            {
                iValue = 23;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.startsWith( "Pref_Alarm_minute_" ) )
        {
            int iValue = Integer.parseInt( strValue );
            if( iValue >= 0 )
            {
            }
            else
            {
                iValue = 0;
            }
            if( iValue > 59 )
            {
                iValue = 59;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.startsWith( "Pref_Alarm_mon_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_tue_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_wed_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_thu_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_fri_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_sat_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_sun_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_holiday_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_exholiday_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_sound_" ) )
        {
            // アラーム音の範囲チェック
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_list_AlarmSound_Values, strValue ) == true )
            {
                // Stored only when the sound is in pref_list_AlarmSound_Values.
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_fadein_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_fadeinspeed_" ) )
        {
            // Clamped to 1..5, so 0 becomes 1 and 9 becomes 5.
            int iValue = Integer.parseInt( strValue );
            if( iValue >= 1 )
            {
            }
            else
            {
                iValue = 1;
            }
            if( iValue > 5 )
            {
                iValue = 5;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.startsWith( "Pref_Alarm_vibrate_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_volume_" ) )
        {
            // Clamped to 0 through the device's maximum music volume, like the other volume keys.
            int iSystemMaxVolume = VoiceTimeSignalLib.getStreamMaxVolume( context, AudioManager.STREAM_MUSIC );

            int iValue = Integer.parseInt( strValue );
            if( iValue >= 0 )
            {
            }
            else
            {
                iValue = 0;
            }
            if( iValue > iSystemMaxVolume )
            {
                iValue = iSystemMaxVolume;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.startsWith( "Pref_Alarm_ledlight_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_ledcolor_" ) )
        {
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_list_color_values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_snooze_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_snoozetime_" ) )
        {
            // Clamped to 1..30, so 0 becomes 1 and 45 becomes 30.
            int iValue = Integer.parseInt( strValue );
            if( iValue >= 1 )
            {
            }
            else
            {
                iValue = 1;
            }
            if( iValue > 30 )
            {
                iValue = 30;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.startsWith( "Pref_Alarm_usesliderbartostop_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_intervalcode_" ) )
        {
            // Clamped to 0..4, so -1 becomes 0 and 7 becomes 4.
            int iValue = Integer.parseInt( strValue );
            if( iValue >= 0 )
            {
            }
            else
            {
                iValue = 0;
            }
            if( iValue > 4 )
            {
                iValue = 4;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.startsWith( "Pref_Alarm_enable_alarmname_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Alarm_alarmname_" ) )
        {
            // Alarm names are stored as raw text, with no length or content check.
            pref.edit().putString( strKey, strValue ).commit();
        }
        else if( strKey.startsWith( "Pref_Schedule_onoff_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Schedule_hour_" ) )
        {
            // Clamped to 0..23, as for alarm hours.
            int iValue = Integer.parseInt( strValue );
            if( iValue >= 0 )
            {
            }
            else
            {
                iValue = 0;
            }
            if( iValue > 23 )
            {
                iValue = 23;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.startsWith( "Pref_Schedule_minute_" ) )
        {
            int iValue = Integer.parseInt( strValue );
            if( iValue >= 0 )
            {
            }
            else
            {
                iValue = 0;
            }
            if( iValue > 59 )
            {
                iValue = 59;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.startsWith( "Pref_Schedule_mon_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Schedule_tue_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Schedule_wed_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Schedule_thu_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Schedule_fri_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Schedule_sat_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Schedule_sun_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Schedule_holiday_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Schedule_exholiday_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Schedule_type_" ) )
        {
            // Stored only when the type is in pref_List_ScheduleType_Values.
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_ScheduleType_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Schedule_VoiceTimer_Sound_" ) )
        {
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_VoiceTimerSound_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Schedule_VoiceTimer_Count_" ) )
        {
            // Clamped to 1..10, so 0 becomes 1 and 12 becomes 10.
            int iValue = Integer.parseInt( strValue );
            if( iValue >= 1 )
            {
            }
            else
            {
                iValue = 1;
            }
            if( iValue > 10 )
            {
                iValue = 10;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.startsWith( "Pref_Schedule_VoiceTimer_SetVol_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Schedule_VoiceTimer_Volume_" ) )
        {
            int iSystemMaxVolume = VoiceTimeSignalLib.getStreamMaxVolume( context, AudioManager.STREAM_MUSIC );

            int iValue = Integer.parseInt( strValue );
            if( iValue >= 0 )
            {
            }
            else
            {
                iValue = 0;
            }
            if( iValue > iSystemMaxVolume )
            {
                iValue = iSystemMaxVolume;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.startsWith( "Pref_Schedule_RingNotification_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Schedule_NotificationSound_" ) )
        {
            // Stored only when the value is in pref_List_VoiceTimeSignalCombiSound_Values.
            if( VoiceTimeSignalLib.IsIntValueInList( context, R.array.pref_List_VoiceTimeSignalCombiSound_Values, strValue ) == true )
            {
                pref.edit().putInt( strKey, Integer.parseInt( strValue ) ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Schedule_SetNotificationVol_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Schedule_NotificationVolume_" ) )
        {
            int iSystemMaxVolume = VoiceTimeSignalLib.getStreamMaxVolume( context, AudioManager.STREAM_MUSIC );

            int iValue = Integer.parseInt( strValue );
            if( iValue >= 0 )
            {
            }
            else
            {
                iValue = 0;
            }
            if( iValue > iSystemMaxVolume )
            {
                iValue = iSystemMaxVolume;
            }

            pref.edit().putInt( strKey, iValue ).commit();
        }
        else if( strKey.startsWith( "Pref_Schedule_Enable_Name_" ) )
        {
            if( strValue.equalsIgnoreCase( "true" ) )
            {
                pref.edit().putBoolean( strKey, true ).commit();
            }
            else
            {
                pref.edit().putBoolean( strKey, false ).commit();
            }
        }
        else if( strKey.startsWith( "Pref_Schedule_ScheuldeName_" ) )
        {
            // Schedule names, like alarm names, are stored unchecked; the prefix must keep the
            // spelling the writer uses.
            pref.edit().putString( strKey, strValue ).commit();
        }
    }

    // 設定ファイル削除要求送信
    private void SendRequestToDeleteFile_OverQ( Context context )
    {
        // Uses ACTION_OPEN_DOCUMENT, the same picker as loading. The result goes to
        // LauncherDeleteAppSettingActivity, which asks for confirmation before anything is
        // deleted.
        Intent deleteIntent = new Intent( Intent.ACTION_OPEN_DOCUMENT );
        deleteIntent.addCategory( Intent.CATEGORY_OPENABLE );
        deleteIntent.setType( "*/*" );
        deleteIntent.putExtra( Intent.EXTRA_TITLE, "*.vts" );

        Intent chooserIntent = Intent.createChooser( deleteIntent, "" );
        LauncherDeleteAppSettingActivity.launch( chooserIntent );
    }

    // 削除設定確認
    private void ConfirmDeleteSettings( final Context context, final String filePath, String strFileName, final Uri uri )
    {
        String strTiltle = "";
        String strMessage = "";
        // A null or empty name selects a title without a file name and an empty message, as in
        // ConfirmLoadSettings.
        if( ( strFileName != null ) && ( strFileName.isEmpty() != true ) )
        {
            strTiltle = context.getString( R.string.txt_Option_Dialog_Deletefile_Title );
            strMessage = context.getString( R.string.txt_Option_Dialog_Deletefile_Message ) + strFileName;
        }
        else
        {
            strTiltle = context.getString( R.string.txt_Option_Dialog_Deletefile_Title_NoFileName );
            strMessage = "";
        }

        String strOK = context.getString( R.string.txt_Ok );
        String strCancel = context.getString( R.string.txt_Cancel );

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( strTiltle );
        builder.setMessage( strMessage );
        builder.setPositiveButton( strOK, new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int which )
            {
                // OK starts the delete thread with whichever of the path or the Uri this
                // platform's path filled in.
                DeleteSettingsInMediaMain( context, filePath, uri );
            }
        } );
        builder.setNegativeButton( strCancel, new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int which )
            {
                return;
            }
        } );
        builder.setCancelable( true );

        AlertDialog alert = builder.create();
        alert.show();
    }

    // メディア内ファイル削除実行MAIN
    private void DeleteSettingsInMediaMain( final Context context, final String filePath, final Uri uri )
    {
        // スピナーダイアログ表示
        VoiceTimeSignalLib.ShowSpinnerDialog( this, mDelProgressDialog );

        // 削除スレッド起動
        new Thread
            (
                new Runnable()
                {
                    // Deletes on a worker thread, then dismisses the spinner from that thread
                    // whatever the outcome.
                    public void run()
                    {
                        Looper.prepare();

                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
                        {
                            DeleteSettingsInMediaThread_OverQ( context, uri );
                        }
                        else
                        {
                            DeleteSettingsInMediaThread_UnderQ( context, filePath );
                        }

                        // スピナーダイアログ消去
                        VoiceTimeSignalLib.DismissSpinnerDialog( mDelProgressDialog );
                    }
                }
            ).start();
    }

    // ファイル削除実行(Android Q以降)
    private void DeleteSettingsInMediaThread_OverQ( Context context, Uri uri )
    {
        String strMessage = "";
        // A document whose first line fails the header check is kept, and a wrong-format message
        // is shown.
        if( CheckAppSettingFileForDelete_OverQ( context, uri ) != true )
        {
            strMessage = getString( R.string.msg_Option_Dialog_Delete_WrongFileFormat );
            SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
            return;
        }

        boolean bResult = false;
        try
        {
            // Any exception from deleteDocument counts as failure. A successful delete shows no
            // message.
            DocumentsContract.deleteDocument( getContentResolver(), uri );
            bResult = true;
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        if( bResult == true )
        {
        }
        else
        {
            strMessage = getString( R.string.msg_Option_Dialog_Deletefile_Failed );
            SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
        }
    }

    // 設定ファイルチェック(Android Q以降)
    private boolean CheckAppSettingFileForDelete_OverQ( Context context, Uri uri )
    {
        // Opens the document, reads only its first line, and closes all three objects. Returns
        // false when the stream or reader cannot be made, the document is empty, reading throws,
        // or the header check fails.
        String strBuffRead = "";
        boolean bResult = false;
        BufferedReader breader = null;
        InputStream istream = null;
        InputStreamReader isreader = null;

        // 入力ストリーム及びバッファ設定
        try
        {
            istream = context.getContentResolver().openInputStream( uri );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        if( istream == null )
        {
            return false;
        }

        // 読み込みバッファ設定
        try
        {
            isreader = new InputStreamReader( istream );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        if( isreader == null )
        {
            return false;
        }

        breader = new BufferedReader( isreader );

        // 読み込み実行
        try
        {
            // 先頭行のみリードして設定ファイルかを調べる
            strBuffRead = breader.readLine();
            // readLine returns null for an empty document, which counts as not a settings file.
            if( ( strBuffRead != null ) && ( CheckAppSettingFileFisrtLine( strBuffRead ) == true ) )
            {
                bResult = true;
            }
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }

        try
        {
            breader.close();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }

        try
        {
            isreader.close();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }

        try
        {
            istream.close();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }

        return bResult;
    }

    // ファイル削除実行(Android Pが限界)
    private void DeleteSettingsInMediaThread_UnderQ( Context context, String filePath )
    {
        boolean bDeleteResult = false;

        // Deletes by path without reading the file; this path is reached only with names taken
        // from the .vts listing. File.delete returns false instead of throwing, and only a failure
        // is reported.
        File file = new File( filePath );
        bDeleteResult = file.delete();
        if( bDeleteResult == true )
        {
        }
        else
        {
            String strMessage = getString( R.string.msg_Option_Dialog_Deletefile_Failed );
            SettingsShowMessage( strMessage, Toast.LENGTH_LONG );
        }
    }

    // ファイル名取得
    private String GetFileName( Uri uri )
    {
        // Prefers the provider's display name for content Uris. Otherwise, or when the query finds
        // none, it takes the text after the last "/" of the Uri path, so "/docs/settings.vts"
        // gives "settings.vts". A null Uri yields null.
        String result = null;

        if( uri != null )
        {
            if( uri.getScheme().equals( "content" ) )
            {
                Cursor cursor = getContentResolver().query( uri, null, null, null, null );
                if( cursor != null )
                {
                    try
                    {
                        if( cursor.moveToFirst() )
                        {
                            result = cursor.getString( cursor.getColumnIndex( OpenableColumns.DISPLAY_NAME ) );
                        }
                    }
                    finally
                    {
                        // The cursor is closed in finally, so an exception while reading the
                        // column still releases it.
                        cursor.close();
                    }
                }
            }

            if( result == null )
            {
                result = uri.getPath();
                int cut = result.lastIndexOf( '/' );
                // cut > 0 leaves a path whose only slash is its first character unchanged, so
                // "/name" stays "/name".
                if( cut > 0 && cut <= result.length() )
                {
                    result = result.substring( cut + 1 );
                }
            }
        }

        return result;
    }

    // メッセージ表示
    private void SettingsShowMessage( String strMessage, int iLength )
    {
        // Packs the text in a Bundle under "errormsg" and posts it to SettingsToastMsghandler, so
        // worker threads can report without touching views. The Toast length travels in a field,
        // not in the message.
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString( "errormsg", strMessage );
        msg.setData( data );
        miSettingsToastLength = iLength;
        SettingsToastMsghandler.sendMessage( msg );
    }

    // SpinnerDialogを閉じる
    private void SendFinishWaitSpinnerIntent()
    {
        // Broadcasts the action that the receiver registered in onCreate listens for, which
        // dismisses the wait spinner. The not-exported registration accepts it because it comes
        // from this app.
        Intent CloseSpinnerIntent = new Intent();
        CloseSpinnerIntent.setAction( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER" );
        sendBroadcast( CloseSpinnerIntent );
    }

    // Toast表示
    private final Handler SettingsToastMsghandler = new Handler( new Handler.Callback()
    {
        // Constructed as a field with a Handler constructor that binds to the current thread's
        // looper. Field initializers run while the activity is constructed on the main thread, so
        // every Toast is made there.
        @Override
        public boolean handleMessage( Message msg )
        {
            // A null message is consumed without action.
            if( msg != null )
            {
            }
            else
            {
                return true;
            }

            boolean bResult = false;

            // スクリーンオン以外はメッセージを出さない
            bResult = VoiceTimeSignalLib.IsScreenOn( mContext );
            // While the screen is off the message is dropped, not kept for later.
            if( bResult == true )
            {
            }
            else
            {
                return true;
            }

            if( mSettingsToast != null )
            {
                // Cancels the previous Toast so a new message replaces it rather than waiting
                // behind it.
                mSettingsToast.cancel();
            }

            Bundle bundle = msg.getData();
            if( bundle != null )
            {
            }
            else
            {
                return true;
            }

            // The text is read back from the "errormsg" key that SettingsShowMessage wrote.
            String strErrMsg = bundle.get( "errormsg" ).toString();

            // Toast生成
            mSettingsToast = Toast.makeText( mContext, strErrMsg, miSettingsToastLength );

            // Toastを表示する。
            mSettingsToast.show();

            // Returning true marks the message handled, so the Handler's own handleMessage is not
            // called.
            return true;
        }
    } );

}
