/*
 * Runs the launch-time permission sequence and then hands off to the main screen. On API levels
 * below 23 it goes straight to StartMainActivity. Otherwise CheckSelfPermissions requests the
 * missing storage-write and phone-state permissions under code 1000, and
 * onRequestPermissionsResult maps each result back through mRequestCodeList. Once both are
 * granted, the overlay check runs, and the overlay settings screen is opened through the result
 * launcher when needed. StartMainActivity may first show a battery-optimization dialog; after
 * that, splashHandler starts VoiceTimeSignal following a 50 ms post and finishes this activity.
 * Each denial path shows a non-cancelable dialog whose OK button finishes the activity.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class Activity_Splash extends AppCompatActivity {

	
	/**
	 * Set to this activity in onCreate and used as the dialog and permission-check context,
	 * including from callbacks that run later.
	 */
	private Context mContext = null;

	// 使用許諾：
	private boolean mbGrantPermission_Storage = false;
	/**
	 * Like the storage flag, this is set either by the self-check or by the permission result, and
	 * read when deciding whether to move on to the overlay step.
	 */
	private boolean mbGrantPermission_Phone = false;
	/**
	 * Holds the last value returned by VoiceTimeSignalLib.checkOverlayPermission; it is refreshed
	 * before every decision that depends on it.
	 */
	private boolean mbGrantPermission_SysOverlay = false;

	private boolean mbRequested_SysOverlay = false;
	
	/**
	 * Request codes (1002 storage, 1003 phone) in the same order as the permissions passed to
	 * requestPermissions, so index i here names the permission behind grantResults[i].
	 */
	private ArrayList<Integer> mRequestCodeList = new ArrayList<Integer>();
	
	//	オーバーレイ表示許可の設定画面から戻ったときの結果を受け取るコールバック：
	ActivityResultLauncher<Intent> LauncherPermissionRequestOverlayWindowActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		// The launcher is registered in a field initializer, which the AndroidX result API
		// requires to happen before the activity is started; this callback runs when the overlay
		// settings screen returns.
		@Override
		public void onActivityResult(ActivityResult result) {
			mbRequested_SysOverlay = true;
			
			//	ユーザが付与したオーバーレイ表示パーミッションをチェック：
			mbGrantPermission_SysOverlay = VoiceTimeSignalLib.checkOverlayPermission(mContext);

			// The permission is re-read here rather than taken from the result code, because the
			// settings screen reports nothing about what the user chose.
			if(mbGrantPermission_SysOverlay == true)
			{
				// Both flags are normally already true here, since the overlay step is only
				// reached after both runtime permissions were granted; otherwise the dialog below
				// ends the activity.
				if(mbGrantPermission_Storage == true && mbGrantPermission_Phone == true)
				{
					//	ユーザがパーミッションを許諾してくれたのでアプリケーションを開始：
					StartMainActivity();
				} else {
					// The dialog cannot be cancelled, so its OK button, which finishes the
					// activity, is the only way out.
					String	strMessage = getString(R.string.msg_DoesnotHave_Permissions);
				      //ダイアログの生成
				      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				      //タイトルの設定
				      builder.setTitle(getString(R.string.txt_PermissionAlertDialog_Title));
				      //メッセージの設定
				      builder.setMessage( strMessage );
				      //アイコンの設定
				      builder.setIcon( android.R.drawable.ic_dialog_alert );
				      //キャンセル可能の設定
				      builder.setCancelable(false);
				      //Positiveボタンの設定
				      builder.setPositiveButton( getString(R.string.txt_Ok), new DialogInterface.OnClickListener(){
				         public void onClick(DialogInterface dialog, int which ){
				        	 //	終了：
				        	 Activity_Splash.this.finish();
				         }
				       });
				      //ダイアログの作成と表示
				      builder.create().show();
				}
			} else {
				//	Android 8.0 ではアプリの再起動を案内、それ以外は許可が必要な旨を表示：
				String	strMessage = (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
						? getString(R.string.msg_PermissionExplain_RestartApp)
						: getString(R.string.msg_PermissionExplain_SysOverlay) + "\n" + getString(R.string.msg_DoesnotHave_Permissions);
			      //ダイアログの生成
			      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			      //タイトルの設定
			      builder.setTitle(getString(R.string.txt_PermissionAlertDialog_Title));
			      //メッセージの設定
			      builder.setMessage( strMessage );
			      //アイコンの設定
			      builder.setIcon( android.R.drawable.ic_dialog_alert );
			      //キャンセル可能の設定
			      builder.setCancelable(false);
			      //Positiveボタンの設定
			      builder.setPositiveButton( getString(R.string.txt_Ok), new DialogInterface.OnClickListener(){
			         // Finishing here ends the app's launch, because the main activity has not
			         // been started yet.
			         public void onClick(DialogInterface dialog, int which ){
			        	 //	終了：
			        	 Activity_Splash.this.finish();
			         }
			       });
			      //ダイアログの作成と表示
			      builder.create().show();

			}
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The framework requires window features to be requested before setContentView installs
		// the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_splash);

		// Stored before any permission work so that the launcher callback and the dialogs have a
		// context.
		mContext = this;
		
		// Runtime permissions exist only from API 23 (M); older systems grant them at install, so
		// the request step is skipped.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			//	パーミッションの付与を要求するまでもなく、強制 OK：
			StartMainActivity();
			
		} else {
			/*** Android 6 以降はパーミッションを要求する (Android 5 以前ではアプリインストール時にパーミッションを個別許諾) ***/
			
			//	必須パーミッションチェックと、未承諾の場合にはこれを要求 (ユーザからの承諾を得る)：
			CheckSelfPermissions(mContext);

		}

	}

	
	/**
	 * 必要なパーミッションをユーザが許諾しているかを個別にチェックし、
	 * 未許諾のものがあればユーザに許可を求める：
	 * android.permission.WRITE_EXTERNAL_STORAGE
	 * android.permission.READ_PHONE_STATE
	 * すべて許諾済みの場合はオーバーレイ表示許可をチェックする
	 * 
	 * @param context
	 */
	private void CheckSelfPermissions(Context context) {
		
		//	起動シーケンス：
		ArrayList<String> listPermissions = new ArrayList<>();
		// Both lists are rebuilt on every call so that the request codes line up only with the
		// permissions requested this time.
		listPermissions.clear();
		mRequestCodeList.clear();
		
		//	パーミッションチェック順に番号を割振り (その順に動的アプリケーションパーミッション付与が確認される順番と同じ)：
		//	1000 	パーミッションリクエスタ
		//	1002	WRITE_EXTERNAL_STORAGE チェック
		//  1003	READ_PHONE_STATE チェック

		//	アプリ実行中にパーミッションの付与を変更したい場合：[設定] => [アプリ] にて、コントロール可能


		//	WRITE_EXTERNAL_STORAGE:
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED )
		{
			// An already granted permission is left out of the request, so its flag stays true and
			// is not overwritten by onRequestPermissionsResult.
			mbGrantPermission_Storage = true;
		} 
		else {
			//	Storage Write 許可を求める：
			if (ActivityCompat
					.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				//	以前にパーミッションを拒否されている場合:
				listPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// The rationale branch and the plain branch both queue the same request; no
				// explanation is shown before asking.
				mRequestCodeList.add(new Integer(1002));
				
			} 
			else {
				// No explanation needed; request the permission
				//	パーミッションをここでユーザに対して要求：
				listPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// Same entry as the rationale branch, keeping the list and code order identical in
				// both cases.
				mRequestCodeList.add(new Integer(1002));
			}
		}

		//	READ_PHONE_STATE:
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			// Phone-state is checked after storage, so when both are missing the codes are ordered
			// 1002 then 1003.
			mbGrantPermission_Phone = true;
		} else {
			// 電話状態の読み取り許可を求める：
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
				//	以前にパーミッションを拒否されている場合:
				listPermissions.add(Manifest.permission.READ_PHONE_STATE);
				// Queued in the same way as storage; the rationale result does not change what is
				// requested.
				mRequestCodeList.add(new Integer(1003));
			} 
			else {
				// No explanation needed; request the permission
				//	パーミッションをここでユーザに対して要求：
				listPermissions.add(Manifest.permission.READ_PHONE_STATE);
				// Identical to the rationale branch above.
				mRequestCodeList.add(new Integer(1003));
 
			}
		}


		// An empty list means both permissions were already granted, so the flow moves straight on
		// to the overlay check.
		if(!listPermissions.isEmpty()) {
			// ユーザにパーミッション付与を求める：
			requestRuntimePermissions(context, listPermissions, 1000);
		} else {
			//	android.permission.SYSTEM_ALERT_WINDOW:
			//	アプリケーション他の割込表示を許諾するパーミッションを明示的に要求しなければならない：
			mbGrantPermission_SysOverlay = VoiceTimeSignalLib.checkOverlayPermission(context);
			// Without overlay permission, the explanatory dialog is shown and the settings screen
			// is launched from its OK button.
			if(false == mbGrantPermission_SysOverlay){
				requestOverlayPermission();
			}
			else {
				// All three permissions are present, so the flow continues to the
				// battery-optimization step and the main screen.
				StartMainActivity();
			}
		}
	}

	/**
	 * 指定したパーミッションの付与をユーザに要求する
	 */
	private void requestRuntimePermissions(Context context, ArrayList<String> listPermissions, int PermissionCode) {
		// The array keeps the list order, and grantResults comes back in that order, which is what
		// the index mapping in onRequestPermissionsResult relies on.
		ActivityCompat.requestPermissions(this, listPermissions.toArray(new String[listPermissions.size()]),
				PermissionCode);
	}

	/**
	 * ほかのアプリへの割込表示許可を与える案内を表示する関数：
	 * ユーザが OK を押すと、オーバーレイ表示の許可設定画面を表示する
	 */
	private void requestOverlayPermission() {
		//	なぜパーミッションが必要かを説明した上でユーザがOKを押したあとに実行する：
		String strMsg = getString(R.string.msg_AppRestarting_Needed);

		//AlertDialogビルダーを生成：
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		//	タイトルを設定
		builder.setTitle(getString(R.string.txt_PermissionAlertDialog_Title));
		//
		builder.setMessage(strMsg);
		//
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		//	ユーザがダイアログ外をタッチしても終了させない：
		builder.setCancelable(false);
		// The dialog is non-cancelable, so pressing OK is the only way forward to the settings
		// screen.
		builder.setPositiveButton(getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
			// The settings intent carries this package's URI so that the screen opens for this
			// app, and it goes through the launcher so that the callback above runs on return.
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_MANAGE_OVERLAY_PERMISSIONを発行してパーミッション変更を要求
				Intent intent= Intent.createChooser(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
								Uri.parse("package:" + getPackageName())), "");
				//	オーバーレイ表示を許可するOSアクティビティをポップアップ表示させる：
				LauncherPermissionRequestOverlayWindowActivity.launch(intent);
			}
		});
		// 表示
		builder.create().show();

		return;
	}

	/**
	 * ユーザの選択に対するイベントをOSから受け取る 許諾許可-不許可が決定。
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Collects one explanation line for each denied permission; the generic message is
		// appended last.
		ArrayList<String> listDescription = new ArrayList<>();
		listDescription.clear();

		// If request is cancelled, the result arrays are empty.
		if (grantResults.length > 0) {

			// Only code 1000 is handled. An empty grantResults, which the framework delivers when
			// a request is interrupted, skips all of this handling.
			switch (requestCode) {
			case 1000: {
				// Walks grantResults together with mRequestCodeList. For example, if storage was
				// already granted, the list holds only 1003, so grantResults[0] is the phone
				// result.
				int i = 0;
				for (int grantResult : grantResults) {

					// Stops if more results arrive than request codes were recorded, so get(i)
					// cannot go past the end.
					if(i >= mRequestCodeList.size()) break;
					
					switch (mRequestCodeList.get(i)) {
					case 1002:
						if (grantResult == PackageManager.PERMISSION_GRANTED) {
							mbGrantPermission_Storage = true;
						} else {
							mbGrantPermission_Storage = false;
							// Write Permission が付与されていない場合
							listDescription.add(getString(R.string.msg_PermissionExplain_Storage));
						}
						break;
					case 1003:
						if (grantResult == PackageManager.PERMISSION_GRANTED) {
							mbGrantPermission_Phone = true;
						} else {
							mbGrantPermission_Phone = false;
							listDescription.add(getString(R.string.msg_PermissionExplain_Phone));
						}
						break;
					}
					
					i++;
				}

				// A flag left true by CheckSelfPermissions counts as granted here even though that
				// permission was not part of this request.
				if (mbGrantPermission_Storage == true && mbGrantPermission_Phone == true) {
					//	ユーザがパーミッションを許可していた場合、割り込み表示の許可を確認：
					mbGrantPermission_SysOverlay = VoiceTimeSignalLib.checkOverlayPermission(mContext);
					if (false == mbGrantPermission_SysOverlay) {
						requestOverlayPermission();
					} else {
						//	必須パーミッションチェックをユーザが承認してくれた場合、次の処理を開始：
						StartMainActivity();
					}
				} else {
					//	パーミッションが付与されていない場合：
					listDescription.add(getString(R.string.msg_DoesnotHave_Permissions));

					// Each entry ends with a newline; with phone denied the message is the phone
					// explanation followed by the generic message.
					String strMessage = "";
					for (int k = 0; k < listDescription.size(); k++) {
						strMessage += listDescription.get(k) + "\n";
					}
					
				      //ダイアログの生成
				      AlertDialog.Builder builder = new AlertDialog.Builder(this);
				      //タイトルの設定
				      builder.setTitle(getString(R.string.txt_PermissionAlertDialog_Title));
				      //メッセージの設定
				      builder.setMessage( strMessage );
				      //アイコンの設定
				      builder.setIcon( android.R.drawable.ic_dialog_alert );
				      //キャンセル可能の設定
				      builder.setCancelable(false);
				      //Positiveボタンの設定
				      builder.setPositiveButton( getString(R.string.txt_Ok), new DialogInterface.OnClickListener(){
				         public void onClick(DialogInterface dialog, int which ){
				        	 //	終了：
				        	 Activity_Splash.this.finish();
				         }
				       });
				      //ダイアログの作成と表示
				      builder.create().show();

				}

			}
				// No other request codes are issued by this class.
				break;
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Decides whether the main screen starts now or only after the battery-optimization dialog is
	 * confirmed.
	 */
	private void StartMainActivity() {
		boolean bShowRequestIgnoreDozeModeDialog = false;
		
		// The battery-optimization check is only attempted from API 23 (M).
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//	Doze Mode の対応
			bShowRequestIgnoreDozeModeDialog = RequestIgnoreBatteryOptimization(mContext);
		}
		// When the dialog was shown, its OK button posts splashHandler instead, so the main screen
		// is not started twice.
		if(!bShowRequestIgnoreDozeModeDialog) {
			// The Handler is created on the main thread and uses its looper; the 50 ms post lets
			// the current callback finish before the switch.
			new Handler().postDelayed(new splashHandler(), 50);
		}
	}
	
	
	/**
	 * アプリが Doze Mode (バッテリー最適化) の対象外になっていない場合、
	 * ユーザに対象外とするよう案内するダイアログを表示する
	 * @return	true : ダイアログを表示した false : ダイアログを出力しなかった (以前オプション設定で [今後表示しない] にして、未だに設定が外されていないとき
	 */
	private boolean RequestIgnoreBatteryOptimization(Context context)
	{
		boolean bShowDialog = false;
		// The same preferences file and key are written by the dialog's OK button, which ties the
		// two methods together.
		SharedPreferences  objPref = getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

		//	[今後表示しない] と指定されている場合
		if(objPref.getBoolean("Pref_androidM_NotShowIgnoreDozeMode", false ) == true)
			return false;

		try
		{
			// isIgnoringBatteryOptimizations is looked up by reflection and called on the
			// PowerManager system service.
			Method isIgnoreBatteryOptimizations = Class.forName("android.os.PowerManager").getDeclaredMethod("isIgnoringBatteryOptimizations", String.class);
			String strPackageName = getPackageName();
			PowerManager	objPm = (PowerManager)getSystemService(POWER_SERVICE);
			// invoke returns a boxed Boolean, which is turned into a primitive through its string
			// form.
			boolean bRes = Boolean.valueOf(isIgnoreBatteryOptimizations.invoke(objPm, strPackageName).toString());
			if(!bRes)
			{
				ShowIgnoreDozeModeAppDialog(context, strPackageName);
				// True tells StartMainActivity that the dialog's OK button now owns the step to
				// the main screen.
				bShowDialog = true;
			}

		} catch (ClassNotFoundException e) {
		    // Every failure leaves bShowDialog false, so the caller goes straight on to the main
		    // screen.
		    e.printStackTrace();
		    
        } catch (SecurityException e) {
			e.printStackTrace();

 		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			
		} catch(Exception e) {
			e.printStackTrace();
		}

		// False both when the app is already exempt and when the check failed.
		return bShowDialog;
	}

    /**
     * Doze Mode の対象外とするよう依頼するダイアログを表示
     * @param context
     */
	private void ShowIgnoreDozeModeAppDialog(Context context, String strPkgName)
	{
        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        
        if(li != null) {
        	//	レイアウトインフレ―タからインフレートした View
            final View layout = li.inflate(R.layout.layout_ignoredozemodeappdialog, (ViewGroup)findViewById(R.id.ignoredozemodeappdialog));
            
            //	ダイアログインスタンスを構築：
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle( R.string.txt_Title_NotShowIgnoreDozeMode );
            builder.setView( layout );

            // The dialog is non-cancelable, so OK is the only way forward and it always continues
            // to the main screen.
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.txt_Ok, new DialogInterface.OnClickListener(){
                    public void onClick( DialogInterface dialog, int which ){
                        //  CheckBox 情報の読みこみ
                        CheckBox chkNotShowNextTime = (CheckBox) layout.findViewById(R.id.checkbox);
                        // The checkbox state is saved as is, so unchecking it turns the reminder
                        // back on at the next launch.
                        boolean bNotShowNextTime = chkNotShowNextTime.isChecked();
                        
                        //	設定へ反映しておく：
                        SharedPreferences  objPref = getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor   editor = objPref.edit();
                        
                        // 値を保存
                        editor.putBoolean("Pref_androidM_NotShowIgnoreDozeMode", bNotShowNextTime);
                        // commit writes synchronously, so the choice is stored before the main
                        // screen starts.
                        editor.commit();

                        //	処理を続行：
            			new Handler().postDelayed(new splashHandler(), 50);
                    }
                }
            );

            //ダイアログの作成と表示
            builder.create().show();
        }
        
        return;
	}
	
	/**
	 * 少しウェイトをおいてからメインアクティビティを開始する 
	 */

	class splashHandler implements Runnable {
		/**
		 * The splash is finished right after the start call so that it does not stay on the back
		 * stack.
		 */
		public void run() {
			Intent intent = new Intent(getApplication(), VoiceTimeSignal.class);
			startActivity(intent);
			Activity_Splash.this.finish();
		}
	}

}
