/*
 * Shows the settings screen for one alarm, whose zero-based index arrives as the PARAM_ALARM_NO
 * extra. onCreate builds a yes/no confirmation dialog up front, and confirming it clears that
 * alarm's stored preferences through VoiceTimeSignalLib and then broadcasts a settings-cleared
 * event carrying the index. The test button reads the alarm's sound from the shared preference
 * file and either warns that none is set or launches Activity_AlarmWakeUp in test mode. When setup
 * is done, the screen broadcasts a finish-wait-spinner event.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class Activity_AlarmSettings extends AppCompatActivity {
	private Context mContext=null;
	private int mAlarmNo=0;
	private AlertDialog mClearConfirmDialog=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_alarmsettings);
		
		mContext=this;
		
		Intent intent = getIntent();
		// Defaults to alarm 0 when the extra is absent, and every preference key and broadcast
		// below is built from this index.
		mAlarmNo=intent.getIntExtra("PARAM_ALARM_NO", 0);
		
		String title=getResources().getString(R.string.txt_Alarm_Set_ClearDialog_Title);
		String msg=getResources().getString(R.string.txt_Alarm_Set_ClearDialog_Message);
		String btnPos=getResources().getString(R.string.txt_Yes);
		String btnNeg=getResources().getString(R.string.txt_No);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setPositiveButton(btnPos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {               
            	ClearAlarmSettings();
            }
        });       
        alertDialogBuilder.setNegativeButton(btnNeg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {               
            }
        });        
        alertDialogBuilder.setCancelable(true);
        // Built once here and shown only by the clear button, so repeated taps reuse this one
        // dialog instance.
        mClearConfirmDialog=alertDialogBuilder.create();
        
        TextView tv = (TextView)findViewById(R.id.tv_title);
        if (tv!=null) {
	        String Title=getString(R.string.txt_Alaem_Set_Title_AlarmNo);
	        // The index is zero-based, so alarm 0 gets "1" appended to its title.
	        Title+=Integer.toString(mAlarmNo+1);
	        tv.setText(Title);
        }
        
        final Button btn = (Button)findViewById(R.id.btn_Alarm_Test);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {  
            	SharedPreferences Pref=getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        		// -1 is the default when no sound was stored, and keys carry the index as a
        		// suffix, e.g. "Pref_Alarm_sound_2" for alarm 2.
        		int AlarmSound=Pref.getInt("Pref_Alarm_sound_"+Integer.toString(mAlarmNo), -1);
        		
            	if (AlarmSound==-1) {
            		Toast.makeText(getApplicationContext(), R.string.msg_Alarm_Set_AlarmSoundNotSet, Toast.LENGTH_LONG).show();
            	} else {
	                Intent intent = new Intent(getApplicationContext(), Activity_AlarmWakeUp.class);
	                intent.putExtra("PARAM_ALARM_NO", mAlarmNo);
	                // PARAM_ALARM_TEST set to true marks this launch of the wake-up screen as a
	                // test run of the same alarm index.
	                intent.putExtra("PARAM_ALARM_TEST", true);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                startActivity(intent);      
            	}
            }
        });       
        
        final Button btnClear = (Button)findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { 
            	mClearConfirmDialog.show();
            }
        });       
        
		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		// Sent last in onCreate, after the screen is fully built, so a listener for this action
		// can stop its wait indicator.
		SendFinishWaitSpinnerIntent();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
		
	private void SendFinishWaitSpinnerIntent() {
		Intent intentFinish=new Intent();
		intentFinish.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
		mContext.sendBroadcast(intentFinish);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		// The Up arrow enabled in onCreate simply finishes this screen.
		case (android.R.id.home):
			finish();
			ret=true;
			break;
		default:
			ret=super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	/**
	 * Reached only from the confirmation dialog's positive button; it clears the preferences first
	 * and broadcasts the cleared event afterwards.
	 */
	void ClearAlarmSettings() {
		VoiceTimeSignalLib.ClearAlarmSettingsPreference(mContext, mAlarmNo);
		SendSettingClearEvent(mAlarmNo);
	}
	
	private void SendSettingClearEvent(int AlarmNo) {
		Intent intent=new Intent();
		// The action string and the PARAM_ALARM_NO extra name must match what the receivers of
		// this event expect.
		intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARMSETTING_CLEARED");
		intent.putExtra("PARAM_ALARM_NO", AlarmNo);
		sendBroadcast(intent);
	}
}
