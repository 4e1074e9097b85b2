/*
 * Sets up the screen for speaking the time when the display turns on. Stored values from the
 * "VoiceTimeSignal_Pref" shared preferences are loaded into the preference widgets. Each widget's
 * change listener writes the new value back and broadcasts a setting-changed intent that names the
 * key. onCreate inflates the preference XML and captures the activity context, and onCreateView
 * then uses that context to build the controls before the base view exists. The notice-method
 * choice also decides whether the tail-word list is enabled, both at setup and after each change.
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

public class PrefFragment_Settings_SpeakTimeScreenOn extends PreferenceFragmentCompat {
	/**
	 * Set from getActivity() in onCreate, and used later by onCreateView and the wait-spinner
	 * broadcast, so it is null until onCreate has run.
	 */
	private Context mContext = null; 

	private Handler mHandler = null;

	/**
	 * Read from "Pref_VoiceEngine" in CreatePreferenceProc; the value 1 makes the tail list show
	 * the TTS entry labels, both at setup and inside its change listener.
	 */
	private int mVoiceEngine = 0; //音声エンジン

	private ListPreference mlp_SpeakTimeTail = null; //末尾の言葉

	/**
	 * Left empty because the preferences are added from the XML resource in onCreate instead.
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	}

	@Override
	public void onDisplayPreferenceDialog(Preference preference)
	{
		// Only the volume seek-bar preference is routed to the custom dialog helper.
		String[] preference_keys = { "pref_SpeakTimeAtScreenOn_SetVolume" };
		String preference_key = preference.getKey();

		boolean isPreferenceDialog = CustomDialogLib.DisplaySeekBarDialogFragment(this, preference, preference_key, preference_keys);

		// When the helper returns true the default dialog is skipped; any other preference falls
		// through to the base class.
		if(isPreferenceDialog) return;

		super.onDisplayPreferenceDialog(preference);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.pref_speaktimescreenon);
		
		mContext = getActivity();
		mHandler = new Handler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		// Runs before super.onCreateView, using the context captured in onCreate, so every widget
		// is filled and has its listener before the view is built.
		CreatePreferenceProc(mContext);

		SendFinishWaitSpinnerIntent(); //ProgressBar表示終了を通知
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void SendFinishWaitSpinnerIntent()
	{
		Intent intent = new Intent();

		// Tells whichever receiver shows the progress spinner that the settings screen is ready.
		intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
		mContext.sendBroadcast(intent);
	}

	private void CreatePreferenceProc(final Context fcontext)
	{
		//既存の設定値の読み込み
		SharedPreferences pref = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

		int streammax = VoiceTimeSignalLib.getStreamMaxVolume(fcontext, AudioManager.STREAM_MUSIC);
		// The maximum is raised to at least 1, so the default volume below is never 0 even when
		// the stream maximum cannot be read.
		if(streammax < 1)
		{
			streammax = 1;
		}

		// Defaults when nothing is stored: notice method 0 and tail 1; both must match entries in
		// the value arrays or the summaries stay empty.
		int noticemethod = pref.getInt("Pref_SpeakTime_NoticeMethod", 0);
		int speaktailing = pref.getInt("Pref_SpeakTime_Tail", 1);
		boolean volumecontrol = pref.getBoolean("Pref_SpeakTime_VolumeControl", false);
		int setvolume = pref.getInt("Pref_SpeakTime_SetVolume", streammax);
		// A stored volume above the current stream maximum is lowered to it, e.g. stored 20 with
		// maximum 15 gives 15.
		if(streammax > 0 && setvolume > streammax) setvolume = streammax;
		boolean showclock = pref.getBoolean("Pref_SpeakTime_ShowClock", false); //時刻表示

		mVoiceEngine = pref.getInt("Pref_VoiceEngine", 0);

		//-----------------------------------
		// 通知モード
		//-----------------------------------

		ListPreference lp = (ListPreference) findPreference("pref_SpeakTimeAtScreenOn_NoticeMethod");
		String[] entries = fcontext.getResources().getStringArray(R.array.pref_List_SpeakTimeNoticeMethod_Entries);
		String[] values = fcontext.getResources().getStringArray(R.array.pref_List_SpeakTimeNoticeMethod_Values);

		String summary = "";

		int typeValue;

		// The value strings are parsed and compared with the stored int; if none matches, the
		// summary stays empty and the list keeps its own value.
		for(int i = 0; i < values.length; i++)
		{
			typeValue = Integer.parseInt(values[i]);

			if(typeValue == noticemethod)
			{
				summary = entries[i];

				lp.setDefaultValue(values[i]);
				lp.setValue(values[i]);
				lp.setPersistent(true);

				break;
			}
		}
		lp.setSummary(summary);

		lp.setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					// ListPreference passes the chosen entry value as a String, so it is parsed
					// back to the int form stored in shared preferences.
					int typeValue = Integer.parseInt((String)newValue);

					SharedPreferences pref = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

					String summary = "";

					String[] entries = fcontext.getResources().getStringArray(R.array.pref_List_SpeakTimeNoticeMethod_Entries);
					String[] values = fcontext.getResources().getStringArray(R.array.pref_List_SpeakTimeNoticeMethod_Values);

					boolean found = false;

					for(int i = 0; i < values.length; i++)
					{
						if(Integer.parseInt(values[i]) == typeValue)
						{
							summary = entries[i];

							preference.setPersistent(true);

							found = true;

							break;
						}
					}
					//該当する値が無い場合は既定値に戻す
					if(!found) typeValue = 0;

					// When no value matched, typeValue has been reset to 0 but the summary remains
					// empty.
					preference.setSummary(summary);

					SharedPreferences.Editor editor = pref.edit();

					editor.putInt("Pref_SpeakTime_NoticeMethod", typeValue);
					// commit() writes synchronously, so the stored value is in place before the
					// broadcast below goes out.
					editor.commit();

					// Re-applies the enabling rule for the tail list, because it depends on the
					// notice method just chosen.
					ChangeSpeakTimeAtScreenOnControls(fcontext, typeValue);

					SendSettingChangeEvent(fcontext, "Pref_SpeakTime_NoticeMethod");
					
					return true;
				}
			}
		);

		//-----------------------------------
		// 末尾の言葉
		//-----------------------------------

		summary = "";

		mlp_SpeakTimeTail = (ListPreference) findPreference("pref_SpeakTimeAtScreenOn_Tail");

		// Only the label array depends on the engine; both label arrays share one value array and
		// are indexed in parallel with it, so they must have the same length.
		if(mVoiceEngine == 1)
		{
			entries = fcontext.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_TTS_Entries);
		}
		else
		{
			entries = fcontext.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Entries);
		}

		values = fcontext.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Values);

		mlp_SpeakTimeTail.setEntries(entries);
		mlp_SpeakTimeTail.setEntryValues(values);

		for(int i = 0; i < values.length; i++)
		{
			typeValue = Integer.parseInt(values[i]);

			if(typeValue == speaktailing)
			{
				summary = entries[i];

				mlp_SpeakTimeTail.setDefaultValue(values[i]);
				mlp_SpeakTimeTail.setValue(values[i]);
				mlp_SpeakTimeTail.setPersistent(true);

				break;
			}
		}
		mlp_SpeakTimeTail.setSummary(summary);

		mlp_SpeakTimeTail.setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					int typeValue = Integer.parseInt((String)newValue);

					SharedPreferences pref = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

					String summary = "";

					String[] entries = null;

					// Uses the engine read when the screen was built, not a fresh read from
					// storage.
					if(mVoiceEngine == 1)
					{
						entries = fcontext.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_TTS_Entries);
					}
					else
					{
						entries = fcontext.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Entries);
					}

					String[] values = fcontext.getResources().getStringArray(R.array.pref_List_SpeakTimeTail_Values);

					boolean found = false;

					for(int i = 0; i < values.length; i++)
					{
						if(Integer.parseInt(values[i]) == typeValue)
						{
							summary = entries[i];

							preference.setPersistent(true);

							found = true;

							break;
						}
					}
					//該当する値が無い場合は既定値に戻す
					if(!found) typeValue = 1;

					// On an unknown value the stored tail falls back to 1 while the summary is
					// left empty.
					preference.setSummary(summary);

					SharedPreferences.Editor editor = pref.edit();

					editor.putInt("Pref_SpeakTime_Tail", typeValue);
					editor.commit();

					SendSettingChangeEvent(fcontext, "Pref_SpeakTime_Tail");

					return true;
				}
			}
		);

		//-----------------------------------
		// 音量設定
		//-----------------------------------

		CheckBoxPreference cb = (CheckBoxPreference) findPreference("pref_SpeakTimeAtScreenOn_VolumeControl");

		cb.setChecked(volumecontrol);

		cb.setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					SharedPreferences pref = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

					// CheckBoxPreference delivers its new state as a Boolean.
					boolean volumecontrol = (Boolean) newValue;

					SharedPreferences.Editor editor = pref.edit();

					editor.putBoolean("Pref_SpeakTime_VolumeControl", volumecontrol);
					editor.commit();

					SendSettingChangeEvent(fcontext, "Pref_SpeakTime_VolumeControl");

					return true;
				}
			}
		);

		//-----------------------------------
		// 音量レベル
		//-----------------------------------

		SeekBarDialogPreference sbdp = (SeekBarDialogPreference) findPreference("pref_SpeakTimeAtScreenOn_SetVolume");

		// The maximum is read again here without the earlier clamp, so a value of zero or below
		// disables the slider instead of setting its range.
		streammax = VoiceTimeSignalLib.getStreamMaxVolume(fcontext, AudioManager.STREAM_MUSIC);
		if(streammax <= 0)
		{
			sbdp.setEnabled(false);
		}
		else
		{
			sbdp.setMax(streammax);
		}
		// The summary and the slider's starting point both use the clamped stored volume.
		sbdp.setSummary(Integer.toString(setvolume));
		sbdp.setPersistent(true);
		sbdp.setDefault(setvolume);

		sbdp.setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					SharedPreferences pref = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

					// The seek-bar preference delivers an Integer, which is stored as given and
					// shown as the summary.
					int volume = (Integer) newValue;

					preference.setSummary(Integer.toString(volume));

					SharedPreferences.Editor editor = pref.edit();

					editor.putInt("Pref_SpeakTime_SetVolume", volume);
					editor.commit();

					SendSettingChangeEvent(fcontext, "Pref_SpeakTime_SetVolume");

					return true;
				}
			}
		);

		//-----------------------------------
		// 時刻表示
		//-----------------------------------

		cb = (CheckBoxPreference) findPreference("pref_SpeakTimeAtScreenOn_ShowClock");

		cb.setChecked(showclock);

		cb.setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					SharedPreferences pref = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

					boolean showclock = (Boolean) newValue;

					SharedPreferences.Editor editor = pref.edit();

					editor.putBoolean("Pref_SpeakTime_ShowClock", showclock);
					editor.commit();

					SendSettingChangeEvent(fcontext, "Pref_SpeakTime_ShowClock");

					return true;
				}
			}
		);

		// Applied last, after all listeners are attached, so the tail list's enabled state matches
		// the stored notice method when the screen opens.
		ChangeSpeakTimeAtScreenOnControls(fcontext, noticemethod);
	}
	
	/**
	 * The tail list is disabled only when the notice method is 1; any other value, including the
	 * default 0, enables it.
	 */
	private void ChangeSpeakTimeAtScreenOnControls(final Context fcontext, int noticemethod)
	{
		//Preferenceを取得
		ListPreference pref = (ListPreference) findPreference("pref_SpeakTimeAtScreenOn_Tail");
		
		//Preferenceを有効/無効にする
		pref.setEnabled(noticemethod != 1 ? true : false);
	}
		
	/**
	 * Each listener calls this after its commit; the extra carries the shared-preference key that
	 * changed, so a receiver can reload just that setting.
	 */
	private void SendSettingChangeEvent(Context context, String keyname)
	{
		Intent intent = new Intent();

		intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED");
		intent.putExtra("PARAM_SETTING_NAME", keyname);
		context.sendBroadcast(intent);
	}
}
