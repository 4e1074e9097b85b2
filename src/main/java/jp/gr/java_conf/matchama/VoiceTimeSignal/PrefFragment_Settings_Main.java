/*
 * Shows the top-level settings menu, sends each entry to Activity_Settings_Base, and covers the
 * wait with a spinner dialog. Clicking any of the seven entries shows the shared spinner, then
 * starts Activity_Settings_Base with its own PARAM_SETTINGSFRAGMENT_NO. A broadcast receiver
 * closes the spinner when the EVENT_FINISH_WAITSPINNER action arrives; it is registered in
 * onCreate and unregistered in onDestroy. That action is sent from onCreateView, both here and by
 * the device-shake settings fragment, so a screen can signal that its view is being built and any
 * spinner that is showing closes.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

public class PrefFragment_Settings_Main extends PreferenceFragmentCompat  {
	
	/**
	 * Set to the hosting activity in onCreate and used to register and unregister the receiver,
	 * send broadcasts and build intents, so register and unregister both use this same object.
	 */
	private Context mContext = null;
	private Handler mHandler = null;
	/**
	 * One spinner dialog, created once in onCreate; every click listener shows it and the receiver
	 * dismisses it.
	 */
	private ProgressFragment mWaitProgressDialog   = null;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        // Preferences are loaded from XML here, which is why onCreatePreferences stays empty; this
        // must run before CreatePreferenceProc looks up keys.
        addPreferencesFromResource(R.xml.pref_settings_main);
        mContext = getActivity();
        mHandler = new Handler();
        
        IntentFilter filterComplete	= new IntentFilter();
		filterComplete.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
		// Registered before the view exists, so the finish broadcast sent from onCreateView is
		// already caught; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		ContextCompat.registerReceiver(mContext, VoiceTimeSignalSettingsEventReceiver, filterComplete, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		mWaitProgressDialog = VoiceTimeSignalLib.MakeWaitSpinnerDialog(mContext);
    }
    
    /**
     * Left empty because the XML is added in onCreate instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// Listeners are attached each time the view is built, and they rely on mWaitProgressDialog
    	// having been created in onCreate.
    	CreatePreferenceProc(mContext);
    	// Tells the receiver to close any spinner that is showing, now that this view is being
    	// built.
    	SendFinishWaitSpinnerIntent();

    	return super.onCreateView(inflater, container, savedInstanceState);
    }
	
	@Override
	public void onDestroy()
	{
        // Pairs with the registration in onCreate on the same context; without it the receiver
        // would stay registered after the fragment is gone.
        mContext.unregisterReceiver (VoiceTimeSignalSettingsEventReceiver); 
		super.onDestroy();
	}
	
	private void SendFinishWaitSpinnerIntent()
	{
		Intent eventIntent = new Intent();
		eventIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
		mContext.sendBroadcast(eventIntent); 
	}

	
	/****************************
	 * 各種PreferenceCreate処理
	 ****************************/
    private void CreatePreferenceProc(final Context context)
    {
    	// findPreference returns null for a key absent from pref_settings_main, and the
    	// setOnPreferenceClickListener calls below would then throw, so these keys must match the
    	// XML.
    	PreferenceScreen ps_VoiceEngine		  = (PreferenceScreen) findPreference ("pref_Setting_VoiceEngine");
    	PreferenceScreen ps_VoiceTimeSignal   = (PreferenceScreen) findPreference ("pref_Setting_VoiceTimeSignal");
    	PreferenceScreen ps_SpeakTimeScreenOn = (PreferenceScreen) findPreference ("pref_Setting_SpeakTimeScreenOn");
    	PreferenceScreen ps_SpeakTimeBt		  = (PreferenceScreen) findPreference ("pref_Setting_SpeakTimeMediaButton");
    	PreferenceScreen ps_SpeakTimeDs		  = (PreferenceScreen) findPreference ("pref_Setting_SpeakTimeDeviceShake");
    	PreferenceScreen ps_Options		      = (PreferenceScreen) findPreference ("pref_Setting_AlarmOptions");
    	PreferenceScreen ps_Others			  = (PreferenceScreen) findPreference ("pref_Setting_Others");
    	
    	ps_VoiceEngine.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference){
				// Every listener follows the same steps: show the spinner, open
				// Activity_Settings_Base with a page number, and return true to mark the click
				// handled. The numbers used are 1, 2, 4, 5, 6, 8 and 9; 3 and 7 do not appear
				// here.
				VoiceTimeSignalLib.ShowSpinnerDialog((AppCompatActivity)getActivity(), mWaitProgressDialog);
		        Intent intent = new Intent(mContext, Activity_Settings_Base.class);
		        intent.putExtra("PARAM_SETTINGSFRAGMENT_NO", 1);
		        startActivity(intent);
				return true;
			}
		});

    	ps_VoiceTimeSignal.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference){
				VoiceTimeSignalLib.ShowSpinnerDialog((AppCompatActivity)getActivity(), mWaitProgressDialog);
		        Intent intent = new Intent(mContext, Activity_Settings_Base.class);
		        intent.putExtra("PARAM_SETTINGSFRAGMENT_NO", 2);
		        startActivity(intent);
				return true;
			}
		});

    	ps_SpeakTimeScreenOn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference){
				VoiceTimeSignalLib.ShowSpinnerDialog((AppCompatActivity)getActivity(), mWaitProgressDialog);
		        Intent intent = new Intent(mContext, Activity_Settings_Base.class);
		        intent.putExtra("PARAM_SETTINGSFRAGMENT_NO", 4);
		        startActivity(intent);
				return true;
			}
		});

    	ps_SpeakTimeBt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference){
				VoiceTimeSignalLib.ShowSpinnerDialog((AppCompatActivity)getActivity(), mWaitProgressDialog);
		        Intent intent = new Intent(mContext, Activity_Settings_Base.class);
		        intent.putExtra("PARAM_SETTINGSFRAGMENT_NO", 5);
		        startActivity(intent);
				return true;
			}
		});

    	ps_SpeakTimeDs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference){
				VoiceTimeSignalLib.ShowSpinnerDialog((AppCompatActivity)getActivity(), mWaitProgressDialog);
		        Intent intent = new Intent(mContext, Activity_Settings_Base.class);
		        intent.putExtra("PARAM_SETTINGSFRAGMENT_NO", 6);
		        startActivity(intent);
				return true;
			}
		});

    	ps_Options.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference){
				VoiceTimeSignalLib.ShowSpinnerDialog((AppCompatActivity)getActivity(), mWaitProgressDialog);
		        Intent intent = new Intent(mContext, Activity_Settings_Base.class);
		        intent.putExtra("PARAM_SETTINGSFRAGMENT_NO", 8);
		        startActivity(intent);
				return true;
			}
		});

    	ps_Others.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference){
				VoiceTimeSignalLib.ShowSpinnerDialog((AppCompatActivity)getActivity(), mWaitProgressDialog);
		        Intent intent = new Intent(mContext, Activity_Settings_Base.class);
		        intent.putExtra("PARAM_SETTINGSFRAGMENT_NO", 9);
		        startActivity(intent);
				return true;
			}
		});
    }
    
    private BroadcastReceiver VoiceTimeSignalSettingsEventReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			// The filter admits only this action, and it is the only one acted on.
			if ( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER".equals( action ) ) {
				VoiceTimeSignalLib.DismissSpinnerDialog(mWaitProgressDialog);
			}
		}
	};
	
}
