/*
 * Shows one toggle that stores the voice time-signal on/off flag in the "VoiceTimeSignal_Pref"
 * preferences and broadcasts each change, plus a label that opens an explanation dialog and an
 * icon that opens the settings activity behind a wait spinner. A receiver is registered in
 * onCreate and removed in onDestroy. It keeps the toggle in step with broadcasts about preference
 * changes, dismisses the spinner, and answers the load-settings handshake. During that handshake,
 * mbSendInfoToService, guarded by a lock object, stops the toggle's listener from broadcasting the
 * forced change. onCreateView runs after onCreate, so the receiver can fire while the toggle field
 * is still null, which is why every branch checks it.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class Fragment_Main_VoiceTimeSignal extends Fragment {
    /**
     * The hosting activity, captured in onCreate and used for preferences, broadcasts and
     * unregistering; it must be the same object the receiver was registered with.
     */
    private Context mContext = null;
    private View mMainView = null;
    private ToggleButton mTg_VoiceTimeSignal = null;
    /**
     * True except while the receiver forces the toggle off before a settings load, when the
     * listener must skip its change broadcast.
     */
    private boolean mbSendInfoToService = true;
    /**
     * Shared by the toggle listener and the receiver so the flag is read and written under one
     * monitor.
     */
    private Object mSendInfoToServiceLockObject = new Object();

    /**
     * Created once per onCreate, shown before the settings activity starts and dismissed when
     * EVENT_FINISH_WAITSPINNER arrives.
     */
    private ProgressFragment mWaitProgressDialog = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED_BYTIMER");
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_STATUS_CHANGED_BYEVENT");
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_NOTIFY_ALLSTOP_FORLOADSETTINGS");
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_UPDATE_TOGGLE_BUTTONS");

        // Not exported, so only broadcasts from this app reach the receiver; it is registered
        // before any view exists.
        ContextCompat.registerReceiver(mContext, VoiceTimeSignalEventReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        mWaitProgressDialog = VoiceTimeSignalLib.MakeWaitSpinnerDialog(mContext);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, using the same context object.
        mContext.unregisterReceiver(VoiceTimeSignalEventReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_fragment_main_voicetimesignal, container, false);

        mMainView = v;

        SharedPreferences sharedPref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

        // Defaults to true, so with nothing stored the toggle starts on.
        boolean bPrefOn = sharedPref.getBoolean("Pref_VoiceTimeSignal", true);
        mTg_VoiceTimeSignal = (ToggleButton)v.findViewById(R.id.tg_VoiceTimeSignal);
        // The state is set before the listener is attached, so this initial setChecked neither
        // rewrites the preference nor broadcasts.
        if (bPrefOn == true) {
            mTg_VoiceTimeSignal.setChecked(true);
        } else {
            mTg_VoiceTimeSignal.setChecked(false);
        }
        mTg_VoiceTimeSignal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("Pref_VoiceTimeSignal", isChecked);
                // commit writes synchronously, so the new value is stored before the change
                // broadcast below and any receiver reading the preference sees it.
                editor.commit();

                boolean bSending = true;
                // 設定のロード中はServiceに設定変更を通知しないこととする。
                synchronized(mSendInfoToServiceLockObject) {
                    // Snapshot the flag under the lock, then broadcast outside it.
                    bSending = mbSendInfoToService;
                }
                if (bSending == true) {
                    // The listener also runs when the receiver calls setChecked and the state
                    // actually changes, so those updates rewrite the preference and broadcast
                    // EVENT_SETTING_CHANGED too, unless the flag is off.
                    SendSettingChangeEvent(mContext, "Pref_VoiceTimeSignal");
                }
            }
        });

        TextView tv_VoiceTimeSignal = (TextView) v.findViewById(R.id.tv_VoiceTimeSignal);
        tv_VoiceTimeSignal.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                DisplayExplain(mContext, R.string.txt_Title_VoiceTimeSignal,
                        R.string.txt_Title_VoiceTimeSignal_Desc);
            }
        });

        ImageButton iv_VoiceTimeSignal = (ImageButton) v.findViewById(R.id.tv_VoiceTimeSignal_ImageIcon);
        iv_VoiceTimeSignal.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // The spinner stays up until an EVENT_FINISH_WAITSPINNER broadcast reaches the
                // receiver.
                VoiceTimeSignalLib.ShowSpinnerDialog((AppCompatActivity)getActivity(), mWaitProgressDialog);
                Intent intent = new Intent(mContext, Activity_Settings_Base.class);
                intent.putExtra("PARAM_SETTINGSFRAGMENT_NO", 2);
                startActivity(intent);
            }
        });

        // Broadcasts the finish event each time the view is built, so a spinner left showing from
        // the settings launch is dismissed.
        SendFinishWaitSpinnerIntent();

        return v;
    }


    // ブロードキャストされてきた設定変更メッセージを受け取るレシーバー
    private BroadcastReceiver VoiceTimeSignalEventReceiver = new BroadcastReceiver() {
        // Dispatches on the exact action string; intents with any other action are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED_BYTIMER".equals(intentAction)) {
                // タイマーによる設定値更新チェック
                SharedPreferences sp = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                // The extra names the setting only; the new value itself is read from the
                // preferences.
                String strSettingName = intent.getStringExtra("PARAM_SETTING_NAME");

                // equalsIgnoreCase returns false for a null extra, so an intent without
                // PARAM_SETTING_NAME changes nothing.
                if ("Pref_VoiceTimeSignal".equalsIgnoreCase(strSettingName) == true) {
                    boolean newVoiceTimeSignal = sp.getBoolean("Pref_VoiceTimeSignal", true);
                    if (mTg_VoiceTimeSignal != null) {
                        // If this flips the toggle, its listener runs and re-sends the change
                        // broadcast.
                        mTg_VoiceTimeSignal.setChecked(newVoiceTimeSignal);
                    }
                }
            } else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_STATUS_CHANGED_BYEVENT".equals(intentAction)) {
                // イベントによる設定値更新チェック
                SharedPreferences sp = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                String strSettingName = intent.getStringExtra("PARAM_SETTING_NAME");

                if ("Pref_VoiceTimeSignal".equalsIgnoreCase(strSettingName) == true) {
                    boolean newVoiceTimeSignal = sp.getBoolean("Pref_VoiceTimeSignal", true);
                    if (mTg_VoiceTimeSignal != null) {
                        mTg_VoiceTimeSignal.setChecked(newVoiceTimeSignal);
                    }
                }
            } else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER".equals(intentAction)) {
                VoiceTimeSignalLib.DismissSpinnerDialog(mWaitProgressDialog);
            } else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_NOTIFY_ALLSTOP_FORLOADSETTINGS".equals(intentAction)) {
                // 一度すべてをOFFにして設定ファイルを読み込む時には、
                // OFFにしたときの状態変化をServiceに送らないようにする
                synchronized(mSendInfoToServiceLockObject) {
                    // Order matters: clear the flag, force the toggle off, restore the flag, then
                    // announce readiness. The listener runs synchronously inside setChecked, so it
                    // sees the cleared flag.
                    mbSendInfoToService = false;
                }
                if (mTg_VoiceTimeSignal != null) {
                    // The listener still stores false in the preference; only its broadcast is
                    // skipped.
                    mTg_VoiceTimeSignal.setChecked(false);
                }
                synchronized(mSendInfoToServiceLockObject) {
                    mbSendInfoToService = true;
                }
                // 設定ファイルを読み込んで良いと通知する。
                Intent BroadcastIntent = new Intent();
                BroadcastIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_READY_TO_LOAD_APPSETTINGFILE");
                // Sent only after the toggle is off and the flag restored, so the settings file
                // loads against a known off state.
                context.sendBroadcast(BroadcastIntent);
            } else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_UPDATE_TOGGLE_BUTTONS".equals(intentAction)) {
                // トグルボタンの表示更新
                SharedPreferences sp = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                // Unlike the two change events, this refresh applies without checking any setting
                // name.
                boolean newVoiceTimeSignal = sp.getBoolean("Pref_VoiceTimeSignal", true);
                if (mTg_VoiceTimeSignal != null) {
                    mTg_VoiceTimeSignal.setChecked(newVoiceTimeSignal);
                }
            }
        }
    };

    /**
     * title and desc are string resource ids. The dialog is inflated from layout_explaindialog and
     * only shows text.
     */
    private void DisplayExplain(Context context, int title, int desc ) {
        // Inflate the layout.
        LayoutInflater inflater = (LayoutInflater) this.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_explaindialog,
                (ViewGroup) mMainView.findViewById(R.id.explaindialog));

        // Fill the Dialog by specific strings.
        TextView title_textview = (TextView) layout.findViewById(R.id.txt_title);
        title_textview.setText(title);

        TextView text_textview = (TextView) layout.findViewById(R.id.txt_explain);
        text_textview.setText(desc);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setView(layout);
        // The OK button just closes the dialog.
        builder.setPositiveButton(R.string.txt_Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // 何もしない
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Carries only the setting's name; receivers read the value from the shared preferences, which
     * the caller has already committed.
     */
    private void SendSettingChangeEvent(Context context, String strSettingName) {
        Intent intent = new Intent();
        // broadcastするACTION名の設定
        intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED");
        intent.putExtra("PARAM_SETTING_NAME", strSettingName);
        context.sendBroadcast(intent);
    }
    private void SendFinishWaitSpinnerIntent() {
        Intent SendIntent = new Intent();
        SendIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
        mContext.sendBroadcast(SendIntent);
    }
}
