/*
 * Shows one schedule's detail screen, where the user can clear that schedule's settings. onCreate
 * reads the schedule number from PARAM_SCHEDULE_NO and builds a confirmation dialog once; the
 * clear button shows it, and Yes calls ClearTimerSettings. That call clears the stored preferences
 * for the number and then broadcasts EVENT_SCHEDULESETTING_CLEARED carrying it. onCreate also
 * broadcasts EVENT_FINISH_WAITSPINNER as its last step, and the action bar's home arrow finishes
 * the activity.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * [概要]：
 *	タイマ機能 スケジュール詳細設定画面：VoiceTimeSignal
 */

public class Activity_TimerScheduleSettings extends AppCompatActivity {

	private Context mContext = null;
	/**
	 * Zero-based schedule index, taken from the intent; it defaults to 0 when the extra is
	 * missing.
	 */
	private int		mScheduleNo = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.layout_schedulesettings );
		
		mContext = Activity_TimerScheduleSettings.this;

		Intent objIntent = getIntent();
		// The same number is later passed to the preference clear and to the cleared broadcast, so
		// both refer to the schedule named in the title.
		mScheduleNo = objIntent.getIntExtra("PARAM_SCHEDULE_NO", 0);
		
		//	確認ダイアログを構築 (一括クリアする場合)
        //  タイトル文字列
        String title = getResources().getString( R.string.txt_Alarm_Set_ClearDialog_Title );
        //  表示するメッセージ
        String message = getResources().getString( R.string.txt_Alarm_Set_ClearDialog_Message );

        String strYes = getResources().getString( R.string.txt_Yes );
        String strNo = getResources().getString( R.string.txt_No );

		// Built once here and reused by every press of the clear button.
		AlertDialog.Builder builder = new AlertDialog.Builder(Activity_TimerScheduleSettings.this);
        builder.setTitle(title);		//  タイトル設定
        builder.setMessage(message);	//  メッセージ設定
        builder.setIcon( android.R.drawable.ic_dialog_alert );	//	アイコン

        // Yes is the only path that clears; nothing is cleared until the user confirms.
        builder.setPositiveButton(strYes, new DialogInterface.OnClickListener() {
            @Override
           	public void onClick(DialogInterface dialog, int which) {
				//	全設定クリア：
            	ClearTimerSettings();
            }
        });            
        // No does nothing beyond the dialog's own dismissal.
        builder.setNegativeButton(strNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Back or an outside touch dismisses the dialog without clearing, just like No.
        builder.setCancelable(true);			//	キャンセル可能の設定
        mClearConfirmDialog = builder.create();
        
        TextView tv_title = (TextView) findViewById( R.id.tv_title );
        if(tv_title != null) {
        	// The title shows the index plus one, so schedule 0 appears as number 1.
        	tv_title.setText(getString(R.string.txt_schedule_Set_Title_ScheduleNo) + Integer.toString(mScheduleNo + 1) );
        }
         
       //	設定全クリア：
       (( Button ) findViewById(R.id.btn_clear)).setOnClickListener(
		    new View.OnClickListener() {
               // mClearConfirmDialog is assigned earlier in onCreate, before this listener can
               // fire.
               @Override
               public void onClick( View v ) {
          	    //	設定クリア確認ダイアログを表示：
            	mClearConfirmDialog.show();

               }
           }
		 );
		 
       //	ActionBar の左側に表示されるアイコンをクリックしたときの挙動：イベントは onOptionsItemSelected で捕捉
       ActionBar objActionBar = getSupportActionBar();
       if(objActionBar != null) {
       		// The home arrow press arrives as android.R.id.home in onOptionsItemSelected.
       		objActionBar.setDisplayHomeAsUpEnabled(true);
       }
       
       // Sent after the screen is fully set up.
       SendFinishWaitSpinnerIntent();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Assigned once in onCreate.
	 */
	private AlertDialog mClearConfirmDialog = null;

	//======================================================
	/**
	 * 待機スピナーの表示終了を通知
	 */
    private void SendFinishWaitSpinnerIntent() {
        Intent myIntent = new Intent();
        // Implicit broadcast identified only by its action string, with no extras.
        myIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
        sendBroadcast(myIntent);
		return;
	}

    //======================================================
	/**
	 * ActionBar の Home (上矢印アイコン) が押された場合は Activity を終了
	 */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

	   switch (item.getItemId()) {
		// Finishing returns to the previous screen and returns true so the event is not handled
		// further.
		case android.R.id.home:
		//	Activity 終了：
        	finish();
			return true;

		default:
			break;
	   }

		// Other items fall through to the default handling.
		return super.onOptionsItemSelected(item);
   }

	//========================================================================
    //  指定したスケジュール設定をクリアする
    //========================================================================
    /**
     * 指定したスケジュール設定をクリアする
     */
    void ClearTimerSettings(){
    	// Preferences are cleared before the broadcast, so receivers reading them afterward see
    	// the cleared state.
    	VoiceTimeSignalLib.ClearTimerSettingsPreference(mContext, mScheduleNo);
    	SendSettingClearEvent(mScheduleNo);
    	return;
    }
    
	//======================================================
	/**
	 * 指定したスケジュール設定がクリアされたことを通知
	 * @param intScheduleNo
	 */
    private void SendSettingClearEvent(int intScheduleNo){
        Intent objIntent = new Intent(  );
        objIntent.setAction( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SCHEDULESETTING_CLEARED" );
        // Receivers get the zero-based index, not the number shown in the title.
        objIntent.putExtra( "PARAM_SCHEDULE_NO", intScheduleNo );

        sendBroadcast(objIntent);

        return;
    }

}
