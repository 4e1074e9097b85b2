/*
 * Alarm page: two buttons open the alarm list and the alarm settings screen, and the label opens a
 * short help dialog. Before either screen starts, a wait spinner is shown, and a receiver
 * registered in onCreate for EVENT_FINISH_WAITSPINNER closes it. onCreateView sends that same
 * broadcast at its end, so a spinner still open is closed once this view is built. onCreate must
 * run first because it creates the spinner and registers the receiver.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class Fragment_Main_Alarm extends Fragment {

    private Context mContext = null;
    private View mMainView = null;
    private ImageButton mBtn_AlarmSettings= null;
    private ProgressFragment mWaitProgressDialog = null;

    private BroadcastReceiver VoiceTimeSignalEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Comparing the constant to the action means a null action simply fails to match.
            if ((Events.EVENT_HEADER + "EVENT_FINISH_WAITSPINNER").equals(action)) {
                // 「しばらくお待ちください」ダイアログを閉じる
                VoiceTimeSignalLib.DismissSpinnerDialog(mWaitProgressDialog);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Events.EVENT_HEADER + "EVENT_FINISH_WAITSPINNER");
        // RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach the receiver, such as the
        // one sent at the end of onCreateView.
        ContextCompat.registerReceiver(mContext, VoiceTimeSignalEventReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // 「しばらくお待ちください」ダイアログ作成
        mWaitProgressDialog = VoiceTimeSignalLib.MakeWaitSpinnerDialog(mContext);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same context used in onCreate; an unregistered receiver would make
        // this call throw.
        mContext.unregisterReceiver(VoiceTimeSignalEventReceiver);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_main_alarm, container, false);
        mMainView = view;

        mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

        // アラーム設定ボタン
        mBtn_AlarmSettings = (ImageButton)view.findViewById(R.id.btn_AlarmSettings);
        mBtn_AlarmSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The spinner covers the wait until the started screen appears and stays open
                // until a finish event arrives.
                VoiceTimeSignalLib.ShowSpinnerDialog((AppCompatActivity) getActivity(), mWaitProgressDialog);
                // アラーム設定呼び出し
                Intent intent = new Intent(mContext, Activity_AlarmList.class);
                startActivity(intent);

            }
        });

        // アラーム
        TextView tv_AlarmSettings = (TextView)view.findViewById(R.id.tv_AlarmSettings);
        tv_AlarmSettings.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View view) {
                DisplayExplain(mContext, R.string.txt_Title_AlarmSettings, R.string.txt_Title_AlarmSettings_Desc);
            }
        });
        // アラームアイコン
        ImageButton tv_AlarmSettings_ImageIcon = (ImageButton) view.findViewById(R.id.tv_AlarmSettings_ImageIcon);
        tv_AlarmSettings_ImageIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                VoiceTimeSignalLib.ShowSpinnerDialog((AppCompatActivity) getActivity(), mWaitProgressDialog);
                // アラーム設定表示
                Intent intent = new Intent(mContext, Activity_Settings_Base.class);
                // Passes 8 under the PARAM_SETTINGSFRAGMENT_NO extra to the started
                // Activity_Settings_Base.
                intent.putExtra("PARAM_SETTINGSFRAGMENT_NO", 8);
                startActivity(intent);

            }
        });

        // Sent after the view is built, so any wait spinner still showing is dismissed through the
        // receiver.
        SendFinishWaitSpinnerIntent();

        return view;
    }

    // 簡易ヘルプダイアログ表示
    private void DisplayExplain(Context context, int nTitleRsrcID,int nExplainRsrcID) {
        //レイアウトを指定する
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_explaindialog,
                (ViewGroup) mMainView.findViewById(R.id.explaindialog));

        //タイトルセット
        TextView TxT_Title = (TextView) layout.findViewById(R.id.txt_title);
        // Title and text are string resource ids, so any pair of strings can be shown in the same
        // layout.
        TxT_Title.setText(nTitleRsrcID);

        //説明セット
        TextView Txt_Explain = (TextView) layout.findViewById(R.id.txt_explain);
        Txt_Explain.setText(nExplainRsrcID);

        //ダイアログ作成
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setView(layout);

        //OKボタン
        ad.setPositiveButton(R.string.txt_Ok, new DialogInterface.OnClickListener() {
            //OKボタン押下処理
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The OK listener does nothing because pressing a dialog button already dismisses the
        // dialog.
        AlertDialog alertDialog = ad.create();
        alertDialog.show();
    }

    // 「しばらくお待ちください」ダイアログを閉じるのを依頼
    private void SendFinishWaitSpinnerIntent() {
        // A broadcast carrying only the action; the receiver registered in onCreate catches it and
        // closes the spinner.
        Intent i = new Intent();
        i.setAction(Events.EVENT_HEADER + "EVENT_FINISH_WAITSPINNER");
        mContext.sendBroadcast(i);
    }
}
