/*
 * Hosts one settings screen, chosen by an int extra. onCreate reads the number and registers a
 * receiver for the finish-wait-spinner action. It then shows a wait spinner, titles the action bar
 * and swaps the matching preference fragment into the window's content area. The spinner stays up
 * until that action arrives, when the receiver dismisses it. onDestroy unregisters the receiver,
 * and the Up arrow finishes the activity.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class Activity_Settings_Base extends AppCompatActivity {
	
	private Context mContext = null;
	private int mSettingFragmentNo;

	private ProgressFragment mWaitProgressDialog = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		ActionBar actionBar;
		
		super.onCreate(savedInstanceState);
		
		mContext = this;
		// A missing extra yields 0, which matches no case in the switch below, so no fragment is
		// placed.
		mSettingFragmentNo = getIntent().getIntExtra("PARAM_SETTINGSFRAGMENT_NO", 0);

		IntentFilter filterFinishWaitSpinner = new IntentFilter();
		filterFinishWaitSpinner.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
		// Registered here and unregistered in onDestroy, so the pair is balanced over the
		// activity's life. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		ContextCompat.registerReceiver(this, SettingsBaseEventReceiver, filterFinishWaitSpinner, ContextCompat.RECEIVER_NOT_EXPORTED);

		// Kept in a field so the receiver dismisses the same dialog that is shown below.
		mWaitProgressDialog = VoiceTimeSignalLib.MakeWaitSpinnerDialog(mContext);
		
		actionBar = getSupportActionBar();

		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		VoiceTimeSignalLib.ShowSpinnerDialog(this, mWaitProgressDialog);
		
		// Screen numbers map as 1 voice engine, 2 voice time signal, 4 screen-on, 5 media button,
		// 6 device shake, 8 alarm options and 9 others. Any other value, such as 3 or 7, attaches
		// nothing.
		switch(mSettingFragmentNo) {
			case  1:
				if(actionBar != null) {
					actionBar.setTitle(R.string.ActivityName_Settings_VoiceEngine);
				}
		        // Replacing android.R.id.content places the fragment without a layout file. commit
		        // is asynchronous, so the fragment is built after onCreate returns.
		        getSupportFragmentManager().beginTransaction()
		                .replace(android.R.id.content, new PrefFragment_Settings_VoiceEngine())
		                .commit();
				break;

			case  2:
				if(actionBar != null) {
					actionBar.setTitle(R.string.ActivityName_Settings_VoiceTimeSignal);
				}
		        getSupportFragmentManager().beginTransaction()
		                .replace(android.R.id.content, new PrefFragment_Settings_VoiceTimeSignal())
		                .commit();
				break;

			case  4:
				if(actionBar != null) {
					actionBar.setTitle(R.string.ActivityName_Settings_SpeakTimeAtScreenOn);
				}
		        getSupportFragmentManager().beginTransaction()
		                .replace(android.R.id.content, new PrefFragment_Settings_SpeakTimeScreenOn())
		                .commit();
				break;
			case  5:
				if(actionBar != null) {
					actionBar.setTitle(R.string.ActivityName_Settings_SpeakTimeByMediaButton);
				}
		        getSupportFragmentManager().beginTransaction()
		                .replace(android.R.id.content, new PrefFragment_Settings_SpeakTimeMediaButton())
		                .commit();
				break;
			case  6:
				if(actionBar != null) {
					actionBar.setTitle(R.string.ActivityName_Settings_SpeakTimeByDeviceShake);
				}
		        getSupportFragmentManager().beginTransaction()
		                .replace(android.R.id.content, new PrefFragment_Settings_SpeakTimeDeviceShake())
		                .commit();
				break;
			case  8:
				if(actionBar != null) {
					actionBar.setTitle(R.string.ActivityName_Settings_AlarmOptions);
				}
		        getSupportFragmentManager().beginTransaction()
		                .replace(android.R.id.content, new PrefFragment_Settings_AlarmOptions())
		                .commit();
				break;
			case  9:
				if(actionBar != null) {
					actionBar.setTitle(R.string.ActivityName_Settings_Others);
				}
		        getSupportFragmentManager().beginTransaction()
		                .replace(android.R.id.content, new PrefFragment_Settings_Others())
		                .commit();
				break;
		}
	}

	@Override
	public void onDestroy() {

		unregisterReceiver(SettingsBaseEventReceiver);

		super.onDestroy();
	}

	/**
	 * Initialised with the instance, so it already exists when onCreate registers it.
	 */
	private BroadcastReceiver SettingsBaseEventReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String strEventName;

			strEventName = intent.getAction();

			if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER".equals(strEventName)) {
				VoiceTimeSignalLib.DismissSpinnerDialog(mWaitProgressDialog);
			}
		}
	};

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up simply finishes, which returns to whatever screen started this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
