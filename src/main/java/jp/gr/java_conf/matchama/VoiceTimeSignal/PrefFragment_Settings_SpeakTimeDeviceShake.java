/*
 * Builds the settings screen for speaking the time when the device is shaken, copying values kept
 * in the VoiceTimeSignal_Pref SharedPreferences file onto the on-screen widgets.
 * CreatePreferenceProc runs from onCreateView. It reads every stored value, clamps volume and
 * shake level into range, sets each widget's value and summary, and attaches change listeners.
 * Each listener writes its value back with commit, then broadcasts EVENT_SETTING_CHANGED naming
 * the changed key. ChangeSpeakTimeDSControls enables or disables the announcement-tail list from
 * the notice method, both at setup and on every notice-method change.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class PrefFragment_Settings_SpeakTimeDeviceShake extends PreferenceFragmentCompat {

	
	/**
	 * Lets CustomDialogLib show the dialog first and passes it the two seek-bar keys; when it
	 * returns false, any other preference, such as the list preferences, gets the default dialog.
	 */
	@Override
	public void onDisplayPreferenceDialog(Preference preference) {
		String[] RelatedKeys = { "pref_SpeakTimeByDeviceShake_SetVolume",
							     "pref_SpeakTimeByDeviceShake_ShakeLevel" };
		
		if (CustomDialogLib.DisplaySeekBarDialogFragment(PrefFragment_Settings_SpeakTimeDeviceShake.this, preference, preference.getKey(), RelatedKeys)) 
		{
		    // SeekBarDialogPreferenceは自前で表示処理するのでここで終了
		    return;
		}
		
		super.onDisplayPreferenceDialog( preference );
	}

	private Context mContext = null;
	private Handler mHandler = null;
	/**
	 * Read from Pref_VoiceEngine during setup; a value of 1 selects the TTS wording for the tail
	 * list, both at setup and in its listener.
	 */
	private int mVoiceEngine = 0;
	private ListPreference mlp_SpeakTimeDsTail = null;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        // Loaded here, which is why onCreatePreferences is empty; it must precede the
        // findPreference calls in CreatePreferenceProc.
        addPreferencesFromResource(R.xml.pref_speaktimedeviceshake);
        mContext = getActivity();
        mHandler = new Handler();
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	CreatePreferenceProc(mContext);
    	// Announces that this screen's view is being built, so a registered receiver, such as the
    	// one in the main settings fragment, can close its spinner.
    	SendFinishWaitSpinnerIntent();
    	return super.onCreateView(inflater, container, savedInstanceState);
    }

	
	@Override
	public void onDestroy()
	{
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
		// Values come from this named SharedPreferences file, not from the preference framework's
		// default store, so the widgets are set by hand and every listener writes back here.
		SharedPreferences bsPref = context.getSharedPreferences ("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
    	int streamMax = VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_MUSIC);
    	// A floor of 1 keeps the default volume below at least 1 even when the stream reports no
    	// volume steps; for example, a reported 0 gives a default of 1.
    	if ( streamMax < 1 )
    		streamMax = 1;
    	// 通知方法
    	int SpeakTimeDs_NoticeMethod = bsPref.getInt("Pref_SpeakTime_Ds_NoticeMethod", 0);
    	// 時刻アナウンス末尾
		int SpeakTimeDs_Tail     = bsPref.getInt("Pref_SpeakTime_Ds_Tail", 1);
		// ボリューム制御
		boolean SpeakTimeDs_VolumeControl = bsPref.getBoolean("Pref_SpeakTime_Ds_VolumeControl", false);
		// 時間アナウンスボリューム
		int SpeakTimeDs_SetVolume = bsPref.getInt("Pref_SpeakTime_Ds_SetVolume", streamMax );
		// Caps a stored volume at the stream maximum; for example, a stored 15 with a maximum of
		// 10 becomes 10.
		if ( streamMax > 0 && SpeakTimeDs_SetVolume > streamMax )
			SpeakTimeDs_SetVolume = streamMax;
		// 時刻表示
		boolean SpeakTimeDs_ShowClock = bsPref.getBoolean("Pref_SpeakTime_Ds_ShowClock", false);
		// 振動検出レベル
		int SpeakTimeDs_ShakeLevel = bsPref.getInt("Pref_SpeakTime_Ds_ShakeLevel", 11 );
		// Holds the level in the seek bar's 1 to 20 range; a stored 0 becomes 1 and a stored 25
		// becomes 20.
		if ( SpeakTimeDs_ShakeLevel < 1 ) SpeakTimeDs_ShakeLevel = 1;
		else if ( SpeakTimeDs_ShakeLevel > 20 ) SpeakTimeDs_ShakeLevel = 20;
		
        //
        // ★音声エンジン
		//
        mVoiceEngine = bsPref.getInt("Pref_VoiceEngine", 0);

        // 通知方法
		ListPreference lp_SpeakTimeDsNoticeMethod = (ListPreference)findPreference("pref_SpeakTimeByDeviceShake_NoticeMethod");
    	String[] SpeakTimeDsNoticeMethodEntries = context.getResources().getStringArray(R.array.pref_List_SpeakTimeNoticeMethod_Entries);
    	String[] SpeakTimeDsNoticeMethodValues  = context.getResources().getStringArray(R.array.pref_List_SpeakTimeNoticeMethod_Values);

		String SpeakTimeDsNoticeMethod = "";
		// Maps the stored number to its label by parsing each value string, so the values array
		// must hold integer strings; if none matches, the summary stays empty and the list value
		// is not set.
		for( int i = 0; i < SpeakTimeDsNoticeMethodValues.length; i++ ) {
			if ( Integer.parseInt( SpeakTimeDsNoticeMethodValues[i] ) == SpeakTimeDs_NoticeMethod ) {
				SpeakTimeDsNoticeMethod = SpeakTimeDsNoticeMethodEntries[i];
				lp_SpeakTimeDsNoticeMethod.setDefaultValue( SpeakTimeDsNoticeMethodValues[i] );
				lp_SpeakTimeDsNoticeMethod.setValue( SpeakTimeDsNoticeMethodValues[i] );
				lp_SpeakTimeDsNoticeMethod.setPersistent(true);
				break;
			}
		}

		lp_SpeakTimeDsNoticeMethod.setSummary( SpeakTimeDsNoticeMethod );
		
		lp_SpeakTimeDsNoticeMethod.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange( Preference pref, Object newValue ) {

				// newValue is the chosen entry's value string, so it must parse as an integer.
				int SpeakTimeDsNoticeMethod = Integer.parseInt( (String)newValue );
		        SharedPreferences bsPref = context.getSharedPreferences ("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
				String[] SpeakTimeDsNoticeMethodEntries = context.getResources().getStringArray(R.array.pref_List_SpeakTimeNoticeMethod_Entries);
				String[] SpeakTimeDsNoticeMethodValues  = context.getResources().getStringArray(R.array.pref_List_SpeakTimeNoticeMethod_Values);

				String SpeakTimeDsNoticeMethod_text = "";
				int i;
				for( i = 0; i < SpeakTimeDsNoticeMethodValues.length; i++ ) {
					if ( Integer.parseInt( SpeakTimeDsNoticeMethodValues[i] ) == SpeakTimeDsNoticeMethod ) {
						SpeakTimeDsNoticeMethod_text = SpeakTimeDsNoticeMethodEntries[i];
						pref.setPersistent(true);
						break;
					}
				}
				// 該当なしの場合は既定値に戻す
				if ( i >= SpeakTimeDsNoticeMethodValues.length )
					SpeakTimeDsNoticeMethod = 0;
				// When no entry matched, the stored value falls back to 0 and the summary gets the
				// empty text.
				pref.setSummary( SpeakTimeDsNoticeMethod_text );
        		bsPref.edit().putInt("Pref_SpeakTime_Ds_NoticeMethod", SpeakTimeDsNoticeMethod).commit();
        		// Re-evaluates the tail list's enabled state with the value just stored.
        		ChangeSpeakTimeDSControls(context, SpeakTimeDsNoticeMethod);
        		SendSettingChangeEvent(context, "Pref_SpeakTime_Ds_NoticeMethod" );
        		// Returning true lets the framework accept the change as well.
        		return true;
			}
		});
		
		// 時刻アナウンス末尾
		mlp_SpeakTimeDsTail = (ListPreference)findPreference("pref_SpeakTimeByDeviceShake_Tail");

		String[] SpeakTimeDsTailEntries;
		// Labels differ by voice engine, but the values array is shared, so a stored tail number
		// means the same thing under either engine.
		if( mVoiceEngine == 1 ) {
			SpeakTimeDsTailEntries = context.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_TTS_Entries);
		} else {
			SpeakTimeDsTailEntries = context.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Entries);
		}
    	String[] SpeakTimeDsTailValues  = context.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Values);

    	mlp_SpeakTimeDsTail.setEntries( SpeakTimeDsTailEntries );
    	mlp_SpeakTimeDsTail.setEntryValues( SpeakTimeDsTailValues );

		String SpeakTimeDsTail = "";
		for( int i = 0; i < SpeakTimeDsTailValues.length; i++ ) {
			if ( Integer.parseInt( SpeakTimeDsTailValues[i] ) == SpeakTimeDs_Tail ) {
				SpeakTimeDsTail = SpeakTimeDsTailEntries[i];
				mlp_SpeakTimeDsTail.setDefaultValue( SpeakTimeDsTailValues[i] );
				mlp_SpeakTimeDsTail.setValue( SpeakTimeDsTailValues[i] );
				mlp_SpeakTimeDsTail.setPersistent(true);
				break;
			}
		}

		mlp_SpeakTimeDsTail.setSummary( SpeakTimeDsTail );
		
		mlp_SpeakTimeDsTail.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange( Preference pref, Object newValue ) {

				int SpeakTimeDsTail = Integer.parseInt( (String)newValue );
		        SharedPreferences bsPref = context.getSharedPreferences ("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
				String[] SpeakTimeDsTailEntries;
				// Uses mVoiceEngine as read at setup, so these labels match the ones set on the
				// list.
				if( mVoiceEngine == 1 ) {
					SpeakTimeDsTailEntries = context.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_TTS_Entries);
				} else {
					SpeakTimeDsTailEntries = context.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Entries);
				}
				String[] SpeakTimeDsTailValues  = context.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Values);

				String SpeakTimeDsTail_text = "";
				int i;
				for( i = 0; i < SpeakTimeDsTailValues.length; i++ ) {
					if ( Integer.parseInt( SpeakTimeDsTailValues[i] ) == SpeakTimeDsTail ) {
						SpeakTimeDsTail_text = SpeakTimeDsTailEntries[i];
						pref.setPersistent(true);
						break;
					}
				}
				// 該当なしの場合は既定値に戻す
				if ( i >= SpeakTimeDsTailValues.length )
					SpeakTimeDsTail = 1;
				pref.setSummary( SpeakTimeDsTail_text );
        		// Unmatched input is stored as 1, the same default used when
        		// Pref_SpeakTime_Ds_Tail is read.
        		bsPref.edit().putInt("Pref_SpeakTime_Ds_Tail", SpeakTimeDsTail).commit();
        		SendSettingChangeEvent(context, "Pref_SpeakTime_Ds_Tail" );
        		return true;
			}
		});
		
		// ボリューム制御
		CheckBoxPreference cbp_SpeakTimeDsVolumeControl = (CheckBoxPreference)findPreference("pref_SpeakTimeByDeviceShake_VolumeControl");
		
		// Set from the stored flag, not from the checkbox's own persisted state.
		cbp_SpeakTimeDsVolumeControl.setChecked( SpeakTimeDs_VolumeControl );

		cbp_SpeakTimeDsVolumeControl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange( Preference pref, Object newValue ) {
		        SharedPreferences bsPref = context.getSharedPreferences ("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        		bsPref.edit().putBoolean("Pref_SpeakTime_Ds_VolumeControl", (Boolean)newValue).commit();
        		SendSettingChangeEvent(context, "Pref_SpeakTime_Ds_VolumeControl" );
				return true;
			}
		});

		// 時刻アナウンス音量
		SeekBarDialogPreference sbSetVolume = (SeekBarDialogPreference)findPreference("pref_SpeakTimeByDeviceShake_SetVolume");
		// With no volume steps the seek bar is disabled and its maximum is left unset, but its
		// summary and default still show the stored value, which is at least 1.
		int streamMaxCurrent = VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_MUSIC);
		if ( streamMaxCurrent <= 0 ) {
			sbSetVolume.setEnabled(false);
		} else {
			sbSetVolume.setMax( streamMaxCurrent );
		}
		
		sbSetVolume.setSummary( Integer.toString(SpeakTimeDs_SetVolume) );
		sbSetVolume.setPersistent(true);
		// Gives the seek bar the clamped stored value as its starting position.
		sbSetVolume.setDefault( SpeakTimeDs_SetVolume );
		sbSetVolume.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange( Preference pref, Object newValue ) {
				// Unboxes an Integer from the seek-bar dialog; a value of any other type would
				// throw ClassCastException.
				int setVolume = (int)newValue;
				pref.setSummary( Integer.toString(setVolume) );
		        SharedPreferences bsPref = context.getSharedPreferences ("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        		bsPref.edit().putInt("Pref_SpeakTime_Ds_SetVolume", setVolume).commit();
        		SendSettingChangeEvent(context, "Pref_SpeakTime_Ds_SetVolume" );
				return true;
			}
		});
		
		// 時刻表示
		CheckBoxPreference cbp_SpeakTimeDsShowClock = (CheckBoxPreference)findPreference("pref_SpeakTimeByDeviceShake_ShowClock");
		
		cbp_SpeakTimeDsShowClock.setChecked( SpeakTimeDs_ShowClock );

		cbp_SpeakTimeDsShowClock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange( Preference pref, Object newValue ) {
		        SharedPreferences bsPref = context.getSharedPreferences ("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        		bsPref.edit().putBoolean("Pref_SpeakTime_Ds_ShowClock", (Boolean)newValue).commit();
        		SendSettingChangeEvent(context, "Pref_SpeakTime_Ds_ShowClock" );
				return true;
			}
		});
		
		// 振動検出レベル
		SeekBarDialogPreference sbShakeLevel = (SeekBarDialogPreference)findPreference("pref_SpeakTimeByDeviceShake_ShakeLevel");
		// This range matches the 1 to 20 clamp used when reading, and the listener clamps again
		// before saving.
		sbShakeLevel.setMin( 1 );
		sbShakeLevel.setMax( 20 );
		
		sbShakeLevel.setSummary( Integer.toString(SpeakTimeDs_ShakeLevel) );
		sbShakeLevel.setPersistent(true);
		sbShakeLevel.setDefault( SpeakTimeDs_ShakeLevel );
		sbShakeLevel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange( Preference pref, Object newValue ) {
				int ShakeLevel = (int)newValue;
				if ( ShakeLevel < 1 ) ShakeLevel = 1;
				else if ( ShakeLevel > 20 ) ShakeLevel = 20;
				pref.setSummary( Integer.toString(ShakeLevel) );
		        SharedPreferences bsPref = context.getSharedPreferences ("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        		bsPref.edit().putInt("Pref_SpeakTime_Ds_ShakeLevel", ShakeLevel).commit();
        		SendSettingChangeEvent(context, "Pref_SpeakTime_Ds_ShakeLevel" );
				return true;
			}
		});
		
		// Runs last, once the tail list has been set up, to set its enabled state from the stored
		// notice method.
		ChangeSpeakTimeDSControls(context, SpeakTimeDs_NoticeMethod);
		
    }
    
    /**
     * Notice method 1 disables the tail list; any other value enables it.
     */
    private void ChangeSpeakTimeDSControls(Context context, int NoticeMethod)
    {
		ListPreference lp_SpeakTimeDsTail = (ListPreference)findPreference("pref_SpeakTimeByDeviceShake_Tail");
    	if ( NoticeMethod == 1 )
    		lp_SpeakTimeDsTail.setEnabled(false);
    	else
    		lp_SpeakTimeDsTail.setEnabled(true);
    }
    
    /**
     * The extra carries the SharedPreferences key that changed, so receivers can tell which
     * setting it was.
     */
    private void SendSettingChangeEvent(Context context, String ChangedSetting )
	{
		Intent eventIntent = new Intent();
		eventIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED");
		eventIntent.putExtra("PARAM_SETTING_NAME", ChangedSetting);
		context.sendBroadcast(eventIntent); 
	}

	/**
	 * Empty because preferences are added in onCreate.
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

	}
}
