/*
 * Shows the alarm-option settings screen and keeps its preference widgets in step with the
 * "VoiceTimeSignal_Pref" shared preferences. onCreate inflates the preference XML and captures the
 * context and a Handler; onCreateView then fills every widget from stored values, attaches change
 * listeners and broadcasts a finish-wait-spinner intent. Each listener commits its new value at
 * once, and the tail, volume-control and set-volume listeners also broadcast a setting-changed
 * intent naming the key. Switching the alarm stream type shows a dialog and then rescales all
 * saved volumes on a worker thread. That thread shares mAlarmStreamType and mSpeakTimeAsSetVolume
 * with the listeners and reaches the seek bar through Handler posts.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class PrefFragment_Settings_AlarmOptions extends PreferenceFragmentCompat
{
	/**
	 * Set from getActivity() in onCreate and stays null before then; the broadcasts, the
	 * stream-change dialog and ChangeAlarmVolumes all use it.
	 */
	private Context			mContext = null;
	/**
	 * Created in onCreate, so it is bound to that thread's Looper; runnables posted to it run
	 * there even when SetSpeakTimeAsSetVolumeSeekBar is called from the worker thread.
	 */
	private Handler			mHandler = null;

	/**
	 * 1 selects STREAM_ALARM and any other value STREAM_MUSIC, per the branches below; the
	 * stream-type listener compares against it to detect a real change.
	 */
	private int				mAlarmStreamType = 0;
	/**
	 * Read once when the screen is built; 1 selects the TTS wording for the tail list entries.
	 */
	private int				mVoiceEngine = 0;
	private ListPreference	mlp_SpeakTimeAsTail = null;
	/**
	 * Speak-time volume in steps of the current stream; written by the seek-bar listener and by
	 * ChangeAlarmVolumes after a stream switch.
	 */
	private int				mSpeakTimeAsSetVolume;


	/**
	 * Preferences are added in onCreate through addPreferencesFromResource, so this override adds
	 * nothing.
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		return;
	}
	@Override
	public void onDisplayPreferenceDialog(Preference preference)
	{
		// Keys routed to custom dialogs: the volume key opens a plain seek bar, the stop-time key
		// a stepped seek bar.
		String[]		SeekBardialog = {"pref_SpeakTimeAtAlarmStop_SetVolume"};
        String[]		StepSeekBardialog = {"pref_Alarm_Stop_Time"};

        String			key = preference.getKey();
		// A true result is taken as handled and ends the method; only keys neither helper accepts
		// reach the default dialog.
		if (CustomDialogLib.DisplaySeekBarDialogFragment(this, preference, key, SeekBardialog))
        {
            return;
        }
        if (CustomDialogLib.DisplayStepSeekBarDialogFragment(this, preference, key, StepSeekBardialog))
        {
        	return;
        }
		super.onDisplayPreferenceDialog(preference);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must follow super.onCreate and come before onCreateView, because CreatePreferenceProc
		// looks these items up with findPreference.
		addPreferencesFromResource(R.xml.pref_alarmoptions);

		mContext = getActivity();
        mHandler = new Handler();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    // Runs before super.onCreateView builds the list, and depends on mContext having been set
	    // in onCreate.
	    CreatePreferenceProc(mContext);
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
		//準備完了を通知
		Intent	intent = new Intent();
		intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
		mContext.sendBroadcast(intent);
	}
	private void CreatePreferenceProc(final Context fcontext)
	{
		SharedPreferences prefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

		//初期値取得
		int MaxVolume_MUSIC = VoiceTimeSignalLib.getStreamMaxVolume(fcontext, AudioManager.STREAM_MUSIC);
		// Floors the maximum at 1 so the default and the cap on the speak-time volume are never
		// below 1, even when the lookup returns 0 or less.
		if (MaxVolume_MUSIC < 1)
		{
			MaxVolume_MUSIC = 1;
		}
		mAlarmStreamType = prefs.getInt("Pref_AlarmStreamType", 0);
		boolean dpAlarmEvenSilentMode = prefs.getBoolean("Pref_AlarmEvenSilentMode", true);
		boolean dpSpeakTimeAtAlarmStop = prefs.getBoolean("Pref_SpeakTimeAtAlarmStop", true);
		int dpSpeakTimeAsTail = prefs.getInt("Pref_SpeakTime_As_Tail", 1);
		boolean dpSpeakTimeAsVolumeControl = prefs.getBoolean("Pref_SpeakTime_As_VolumeControl", false);
		if (mAlarmStreamType == 1)
		{
			int MaxVolume_ALARM = VoiceTimeSignalLib.getStreamMaxVolume(fcontext, AudioManager.STREAM_ALARM);
			if (MaxVolume_ALARM < 1)
			{
				MaxVolume_ALARM = 1;
			}
			// With no stored value the default is the stream maximum, and a larger stored value is
			// capped. Example: alarm maximum 7, stored 15, so the result is 7.
			mSpeakTimeAsSetVolume = prefs.getInt("Pref_SpeakTime_As_SetVolume", MaxVolume_ALARM);
			if (mSpeakTimeAsSetVolume > MaxVolume_ALARM)
			{
				mSpeakTimeAsSetVolume = MaxVolume_ALARM;
			}
		}
		else
		{
			mSpeakTimeAsSetVolume = prefs.getInt("Pref_SpeakTime_As_SetVolume", MaxVolume_MUSIC);
			if (mSpeakTimeAsSetVolume > MaxVolume_MUSIC)
			{
				mSpeakTimeAsSetVolume = MaxVolume_MUSIC;
			}
		}
		boolean dpSnoozeByBackKey = prefs.getBoolean("Pref_SnoozeByBackkey", true);
		boolean dpSnoozeByMenuKey = prefs.getBoolean("Pref_SnoozeByMenukey", true);
		boolean dpSnoozeByVolumeKey = prefs.getBoolean("Pref_SnoozeByVolumekey", true);
		boolean dpSnoozeByScreenFlash = prefs.getBoolean("Pref_SnoozeByScreenFlash", false);
		mVoiceEngine = prefs.getInt("Pref_VoiceEngine", 0);

		//Pref_AlarmStreamType
		ListPreference lp = (ListPreference)findPreference("pref_AlarmStreamType");
		// Stays empty when no entry value matches the stored type; the summary is then blank and
		// the list value is left as it was.
		String strText = "";
		String[] strListEntries = fcontext.getResources().getStringArray(R.array.pref_List_AlarmStreamType_Entries);
		String[] strListValuesStr = fcontext.getResources().getStringArray(R.array.pref_List_AlarmStreamType_Values);
		for (int loop = 0; loop < strListValuesStr.length; loop++)
		{
			// Integer.parseInt throws NumberFormatException if an entry in the values array is not
			// an integer.
			int intPref = Integer.parseInt(strListValuesStr[loop]);
			if(intPref == mAlarmStreamType)
	        {
        		strText = strListEntries[loop];
        		lp.setDefaultValue(strListValuesStr[loop]);
        		lp.setValue(strListValuesStr[loop]);
        		lp.setPersistent(true);
				break;
	        }
		}
		lp.setSummary(strText);
		lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
	        @Override
	        public boolean onPreferenceChange(Preference pref, Object selValue)
	        {
	        	String strText = "";
	        	// A ListPreference hands over the selected entry value as a String, so it is
	        	// parsed back to an int here.
	        	int streamType = Integer.parseInt((String)selValue);
	        	
				SharedPreferences prefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

				//値→名前の変換
				String[] strListEntries = fcontext.getResources().getStringArray(R.array.pref_List_AlarmStreamType_Entries);
				String[] strListValues = fcontext.getResources().getStringArray(R.array.pref_List_AlarmStreamType_Values);
				int loop;
				for (loop = 0; loop < strListValues.length; loop++)
				{
					int intPref = Integer.parseInt(strListValues[loop]);
					if(intPref == streamType)
			        {
		        		strText = strListEntries[loop];
		                pref.setPersistent(true);
						break;
			        }
				}
				//一致する値が無い場合は既定値
				if (loop >= strListValues.length)
				{
					streamType = 0;
				}
				pref.setSummary(strText);

				// Choosing the current type again writes nothing and skips the volume dialog.
				if(mAlarmStreamType == streamType)
	        	{
	        		return true;
	        	}
				mAlarmStreamType = streamType;
		    	// commit writes synchronously; the dialog that follows starts rescaling stored
		    	// volumes only after OK, passing the new type directly.
		    	prefs.edit().putInt("Pref_AlarmStreamType", mAlarmStreamType).commit();

		    	//音量注意のDialog表示→音量調整
		    	ShowChangeAlarmVolumeDialog(mContext, mAlarmStreamType);

		        // Returning true lets the ListPreference keep the chosen value.
		        return true;
	        }
		});

		CheckBoxPreference cbp = (CheckBoxPreference)findPreference("pref_AlarmEvenSilentMode");
		cbp.setChecked(dpAlarmEvenSilentMode);
		cbp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
	        @Override
	        public boolean onPreferenceChange(Preference pref, Object selValue)
	        {
				SharedPreferences prefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
				Boolean bCheck = (Boolean)selValue;
	        	prefs.edit().putBoolean("Pref_AlarmEvenSilentMode", bCheck).commit();

				return true;
	        }
		});

		cbp = (CheckBoxPreference)findPreference("pref_SpeakTimeAtAlarmStop");
		cbp.setChecked(dpSpeakTimeAtAlarmStop);
		cbp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
	        @Override
	        public boolean onPreferenceChange(Preference pref, Object selValue)
	        {
				SharedPreferences prefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
				Boolean bCheck = (Boolean)selValue;
	        	prefs.edit().putBoolean("Pref_SpeakTimeAtAlarmStop", bCheck).commit();

				return true;
	        }
		});
		
		//Pref_SpeakTimeAtAlarmStop_Tail
        mlp_SpeakTimeAsTail = (ListPreference)findPreference("pref_SpeakTimeAtAlarmStop_Tail");
        strText = "";
        String[] strListEntriesTail;
        // Labels depend on the voice engine, but both label sets share one values array, so stored
        // tail numbers mean the same under either engine.
        if (mVoiceEngine == 1)
        {
        	strListEntriesTail = fcontext.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_TTS_Entries);
        }
        else
        {
        	strListEntriesTail = fcontext.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Entries);
        }
        strListValuesStr = fcontext.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Values);
        // Entries are set in code so the visible labels match the engine chosen when the screen
        // opened.
        mlp_SpeakTimeAsTail.setEntries(strListEntriesTail);
        mlp_SpeakTimeAsTail.setEntryValues(strListValuesStr);
        for (int loop = 0; loop < strListValuesStr.length; loop++)
		{
			int intPref = Integer.parseInt(strListValuesStr[loop]);
			if(intPref == dpSpeakTimeAsTail)
	        {
        		strText = strListEntriesTail[loop];
        		mlp_SpeakTimeAsTail.setDefaultValue(strListValuesStr[loop]);
        		mlp_SpeakTimeAsTail.setValue(strListValuesStr[loop]);
        		mlp_SpeakTimeAsTail.setPersistent(true);
				break;
	        }
		}
        mlp_SpeakTimeAsTail.setSummary(strText);
        mlp_SpeakTimeAsTail.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
	        @Override
	        public boolean onPreferenceChange(Preference pref, Object selValue)
	        {
	        	String strText = "";
	        	int tail = Integer.parseInt((String)selValue);
				SharedPreferences prefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

		        String[] strListEntriesTail;
		        // Reads the engine from preferences rather than mVoiceEngine, so the summary uses
		        // the engine stored at the time of the change.
		        int VoiceEngine = prefs.getInt("Pref_VoiceEngine", 0);
		        if (VoiceEngine == 1)
		        {
		        	strListEntriesTail = fcontext.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_TTS_Entries);
		        }
		        else
		        {
		        	strListEntriesTail = fcontext.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Entries);
		        }
				//値→名前の変換
				String[] strListValues = fcontext.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Values);
				int loop;
				for (loop = 0; loop < strListValues.length; loop++)
				{
					int intPref = Integer.parseInt(strListValues[loop]);
					if(intPref == tail)
			        {
		        		strText = strListEntriesTail[loop];
		                pref.setPersistent(true);
						break;
			        }
				}
				//一致する値が無い場合は既定値
				if (loop >= strListValues.length)
				{
					// No matching value falls back to tail 1, the same default used when loading.
					tail = 1;
				}
				pref.setSummary(strText);

				// Saved before the broadcast, so a receiver reacting to the key can already read
				// the new value.
				prefs.edit().putInt("Pref_SpeakTime_As_Tail", tail).commit();

				//MainActivityに設定変更通知
				SendSettingChangeEvent(fcontext, "Pref_SpeakTime_As_Tail");
				return true;
	        }
		});
		
		cbp = (CheckBoxPreference)findPreference("pref_SpeakTimeAtAlarmStop_VolumeControl");
		cbp.setChecked(dpSpeakTimeAsVolumeControl);
		cbp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
	        @Override
	        public boolean onPreferenceChange(Preference pref, Object selValue)
	        {
				SharedPreferences prefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
				Boolean bCheck = (Boolean)selValue;
	        	prefs.edit().putBoolean("Pref_SpeakTime_As_VolumeControl", bCheck).commit();

	        	//MainActivityに通知
				SendSettingChangeEvent(fcontext, "Pref_SpeakTime_As_VolumeControl");
				return true;
	        }
		});

        //Pref_SpeakTimeAtAlarmStop_SetVolume
        SetSpeakTimeAsSetVolumeSeekBar(fcontext, mSpeakTimeAsSetVolume, mAlarmStreamType, true);

        //Pref_SnoozeAlarm_ByBackKey
        cbp = (CheckBoxPreference)findPreference("pref_SnoozeAlarm_ByBackKey");
        cbp.setChecked(dpSnoozeByBackKey);
        cbp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
	        @Override
	        public boolean onPreferenceChange(Preference pref, Object selValue)
	        {
				SharedPreferences prefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
				Boolean bCheck = (Boolean)selValue;
	        	prefs.edit().putBoolean("Pref_SnoozeByBackkey", bCheck).commit();
				return true;
	        }
		});

        //Pref_SnoozeAlarm_ByMenuKey
        cbp = (CheckBoxPreference)findPreference("pref_SnoozeAlarm_ByMenuKey");
        cbp.setChecked(dpSnoozeByMenuKey);
        cbp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
	        @Override
	        public boolean onPreferenceChange(Preference pref, Object selValue)
	        {
				SharedPreferences prefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
				Boolean bCheck = (Boolean)selValue;
	        	prefs.edit().putBoolean("Pref_SnoozeByMenukey", bCheck).commit();
				return true;
	        }
		});

        //Pref_SnoozeAlarm_ByVolumeKey
        cbp = (CheckBoxPreference)findPreference("pref_SnoozeAlarm_ByVolumeKey");
        cbp.setChecked(dpSnoozeByVolumeKey);
        cbp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
	        @Override
	        public boolean onPreferenceChange(Preference pref, Object selValue)
	        {
				SharedPreferences prefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
				Boolean bCheck = (Boolean)selValue;
	        	prefs.edit().putBoolean("Pref_SnoozeByVolumekey", bCheck).commit();
				return true;
	        }
		});

        //Pref_SnoozeAlarm_ByScreenFlash
        cbp = (CheckBoxPreference)findPreference("pref_SnoozeAlarm_ByScreenFlash");
        cbp.setChecked(dpSnoozeByScreenFlash);
        cbp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
	        @Override
	        public boolean onPreferenceChange(Preference pref, Object selValue)
	        {
				SharedPreferences prefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
				Boolean bCheck = (Boolean)selValue;
	        	prefs.edit().putBoolean("Pref_SnoozeByScreenFlash", bCheck).commit();
				return true;
	        }
		});
	}
	
	/**
	 * Sizes the seek bar to the chosen stream's maximum, or disables it when that maximum is 0 or
	 * less, then clamps the shown value into 0..MaxVolume. Example: maximum 15 with a value of 20
	 * shows 15, and a value of -3 shows 0. bSetListener is false on the worker-thread call, so the
	 * listener is attached only on the first call.
	 */
	private void SetSpeakTimeAsSetVolumeSeekBar(final Context fcontext, final int PrefValue_SpeakTimeAsSetVolume, int AlarmStreamType, boolean bSetListener)
	{
		SeekBarDialogPreference sb;
		final int MaxVolume;
		
		//Pref_SpeakTimeAtAlarmStop_SetVolume
		if (AlarmStreamType == 1)
		{
			MaxVolume = VoiceTimeSignalLib.getStreamMaxVolume(fcontext, AudioManager.STREAM_ALARM);	
		}
		else
		{
			MaxVolume = VoiceTimeSignalLib.getStreamMaxVolume(fcontext, AudioManager.STREAM_MUSIC);			
		}
		sb = (SeekBarDialogPreference)findPreference("pref_SpeakTimeAtAlarmStop_SetVolume");
		if (MaxVolume <= 0)
		{
			sb.setEnabled(false);
		}
		else
		{
			sb.setMax(MaxVolume);
		}
		int VolumeValue = PrefValue_SpeakTimeAsSetVolume;
		if (VolumeValue > MaxVolume)
		{
			VolumeValue = MaxVolume;
		}
		else if (VolumeValue < 0)
		{
			VolumeValue = 0;
		}
		String strText = Integer.toString(VolumeValue);
		// Summary, persistence and default go through mHandler because this method also runs on
		// the worker thread started by ChangeAlarmVolumesMain.
		SeekBarPreferenceSetSummaryhandler(sb, strText);
		SeekBarPreferenceSetPersistenthandler(sb, true);
		SeekBarPreferenceSetDefaulthandler(sb, VolumeValue);
		if (bSetListener == true)
		{
			sb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
	        {
				@Override
				public boolean onPreferenceChange(Preference pref, Object selValue)
				{
					String strText = "";

					// The seek-bar dialog delivers an Integer, stored as-is; clamping happens only
					// when the screen is rebuilt.
					mSpeakTimeAsSetVolume = ((Integer)selValue).intValue();
					//値をサマリーに表示
					strText = Integer.toString(mSpeakTimeAsSetVolume);
					pref.setSummary(strText);
					
					//Preferenceに保存
					SharedPreferences prefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
					prefs.edit().putInt("Pref_SpeakTime_As_SetVolume", mSpeakTimeAsSetVolume).commit();
					
					//MainActivityに設定変更通知
					SendSettingChangeEvent(fcontext, "Pref_SpeakTime_As_SetVolume");
					return true;
				}
	        });
		}		
	}
	
	/**
	 * Not cancelable and holding only an OK button, so the only way to close it is OK, which
	 * always starts rescaling.
	 */
	private void ShowChangeAlarmVolumeDialog(final Context fcontext, final int fiStream)
    {						
        String strtitle =  fcontext.getString(R.string.txt_AlarmVolumeChange_Title);
        String strMsg =  fcontext.getString(R.string.txt_AlarmVolumeChange_Message);
        String strOk = fcontext.getString(R.string.txt_Ok);
        AlertDialog.Builder adb = new AlertDialog.Builder(fcontext);
    	adb.setTitle(strtitle);
    	adb.setMessage(strMsg);
    	adb.setPositiveButton(strOk, new DialogInterface.OnClickListener()
    	{
			public void onClick(DialogInterface dialog, int which)
			{
				ChangeAlarmVolumesMain(fcontext, fiStream);
			}
		});

        adb.setCancelable(false);
        AlertDialog adlg = adb.create();
		adlg.show();
    }
	/**
	 * Shows a spinner, then a worker thread rescales the volumes, refreshes the seek bar and
	 * dismisses the spinner, all in that order.
	 */
	private void ChangeAlarmVolumesMain(final Context fcontext, final int fiStream)
	{
		//Progress表示
		final ProgressFragment					progressFragment;
		progressFragment = VoiceTimeSignalLib.MakeSpinnerDialog(fcontext, fcontext.getString(R.string.txt_AlarmVolumeChange_Progress_Title), fcontext.getString(R.string.msg_PleaseWait));
		VoiceTimeSignalLib.ShowSpinnerDialog((AppCompatActivity)this.getActivity(), progressFragment);
		
		final Thread thr = new Thread(new Runnable()
		{
       		@Override
            public void run()
            {
       			// Gives the worker thread a Looper so calls made on it that need one on the
       			// current thread can run; Looper.loop is not called.
       			Looper.prepare();
       			ChangeAlarmVolumes(fcontext, fiStream);
       			// Runs after ChangeAlarmVolumes so it picks up the rescaled mSpeakTimeAsSetVolume
       			// and the stream set by the listener; false avoids attaching a second listener.
       			SetSpeakTimeAsSetVolumeSeekBar(mContext, mSpeakTimeAsSetVolume, mAlarmStreamType, false);
       			VoiceTimeSignalLib.DismissSpinnerDialog(progressFragment);
            }
        });
		thr.start();
	}
	/**
	 * Rescales stored volumes from the other stream's range to fiStream's range. Example: music
	 * maximum 15, alarm maximum 7, switching to alarm (1) gives fRate 7/15 ≈ 0.467, so saved 10
	 * becomes round(4.67) = 5; switching back gives fRate ≈ 2.143, so saved 7 becomes 15.
	 */
	private void ChangeAlarmVolumes(Context fcontext, int fiStream)
	{
		int iTemp;
		String strKey;
		
		AudioManager audioManager = (AudioManager)fcontext.getSystemService(Context.AUDIO_SERVICE);
		// Without an AudioManager nothing is rescaled and mSpeakTimeAsSetVolume keeps its previous
		// value.
		if (audioManager == null)
		{
			return;
		}
		int MaxVolume_AtherStream;
		int MaxVolume_ThisStream;
		if (fiStream == 1)
		{
			MaxVolume_AtherStream = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			MaxVolume_ThisStream = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);	
		}
		else
		{
			MaxVolume_AtherStream = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);			
			MaxVolume_ThisStream = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		float fRate = (float)MaxVolume_ThisStream / MaxVolume_AtherStream;
		
		//アラーム音量
		SharedPreferences prefs = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
		// Covers slots 0 to 9; missing keys (-1) and zero volumes are skipped, so a silenced slot
		// stays silent.
		for(iTemp = 0; iTemp < 10; iTemp++)
        {
        	strKey = "Pref_Alarm_volume_" + Integer.toString(iTemp);
        	int iSaved = prefs.getInt(strKey, -1);
        	if (iSaved > 0)
        	{
        		int iVolume = Math.round(iSaved * fRate);
        		// A rounded result above the new maximum is stored as the maximum instead.
        		if (iVolume <= MaxVolume_ThisStream)
        		{
            		// A positive volume is never rounded down to silence. Example: saved 1 × 0.467
            		// rounds to 0 and is stored as 1.
            		if (iVolume <= 0)
            		{
            			iVolume = 1;
            		}
					prefs.edit().putInt(strKey, iVolume).commit();
        		}
				else
        		{
					prefs.edit().putInt(strKey, MaxVolume_ThisStream).commit();
        		}
        	}
        }
		//Text To Speech 音量
		iTemp = prefs.getInt("Pref_SpeakTime_As_SetVolume", MaxVolume_AtherStream);
		// At or above the old maximum, the value maps straight to the new maximum, avoiding
		// rounding drift. Otherwise it is scaled, e.g. 8 × 0.467 = 3.73, giving 4; unlike the
		// alarm slots, this value can round to 0.
		if (iTemp >= MaxVolume_AtherStream)
		{
			//引数が最大値→変換後の最大値は入らない→MaxVolume_ThisStreamになる
			mSpeakTimeAsSetVolume = MaxVolume_ThisStream;
		}
		else
		{
			mSpeakTimeAsSetVolume = Math.round(iTemp * fRate);			
		}
		// Persisted so the value matches what the seek-bar refresh on the worker thread will
		// display.
		prefs.edit().putInt("Pref_SpeakTime_As_SetVolume", mSpeakTimeAsSetVolume).commit();
	}
	
	private void	SendSettingChangeEvent(Context fcontext, String fstrSettingName)
	{
		//MainActivityに設定変更通知
		Intent intent = new Intent();
        // The extra carries the preference key that changed, so one action serves every setting.
        intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED");
        intent.putExtra("PARAM_SETTING_NAME", fstrSettingName);
		fcontext.sendBroadcast(intent);
	}
	
	/**
	 * The summary is applied later on mHandler's thread, not at the time of the call.
	 */
	private void	SeekBarPreferenceSetSummaryhandler(final SeekBarDialogPreference fsb, final String fstrText)
	{
		mHandler.post(new Runnable()
		{
            @Override
            public void run()
            {
            	fsb.setSummary(fstrText);
            }
		});
	}
	/**
	 * Deferred through mHandler in the same way, so it takes effect after the summary post queued
	 * before it.
	 */
	private void	SeekBarPreferenceSetPersistenthandler(final SeekBarDialogPreference fsb, final boolean fbFlag)
	{
		mHandler.post(new Runnable()
		{
            @Override
            public void run()
            {
            	fsb.setPersistent(fbFlag);
            }
		});
	}
	/**
	 * Queued after the summary and persistence posts, so the three updates run in call order.
	 */
	private void	SeekBarPreferenceSetDefaulthandler(final SeekBarDialogPreference fsb, final int fiDefValue)
	{
		mHandler.post(new Runnable()
		{
            @Override
            public void run()
            {
            	fsb.setDefault(fiDefValue);
            }
		});
	}
}
