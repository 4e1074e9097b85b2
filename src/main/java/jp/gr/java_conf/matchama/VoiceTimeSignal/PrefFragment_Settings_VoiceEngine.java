/*
 * Builds and runs the voice-engine settings screen. onCreate loads a preference XML and registers
 * a non-exported receiver for the engine-reload reply. onCreateView then reads the stored values
 * from the "VoiceTimeSignal_Pref" shared preferences into fields and wires up the engine list and
 * the reload button. The parameter category is rebuilt by removing five keyed items and adding
 * either rate, pitch and test (engine value 1) or interval, zero-reading and test (any other
 * value). Each change listener commits the chosen value to that preferences file and then
 * broadcasts EVENT_SETTING_CHANGED with the key name. A stored availability flag enables or
 * disables the engine controls, both when the screen is built and when the reload reply arrives.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

public class PrefFragment_Settings_VoiceEngine extends PreferenceFragmentCompat
{
    /**
     * Activity captured in onCreate and used for lookups, broadcasts and unregistering the
     * receiver, so it must be set before onCreateView runs and must still be the same object in
     * onDestroy.
     */
    private Context mContext     = null;
    private Handler mHandler     = null;
    /**
     * Selected engine value as stored under "Pref_VoiceEngine". The value 1 selects the rate/pitch
     * layout of the parameter category, and any other value selects the interval/zero-reading
     * layout.
     */
    private int     mVoiceEngine = 0;
    /**
     * Cached stored values, filled in CreatePreferenceProc and shown by the Show*Summary methods
     * when the parameter items are built. The initial values here match the getInt defaults used
     * there (10, 10, 0, 0) for keys that were never written.
     */
    private int     mVoiceRate = 10;
    private int     mVoicePitch = 10;
    private int     mVoiceInterval = 0;
    private int     mZeroPronunciation = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it is live for the fragment's whole
     * lifetime. It reacts to the reply that follows a reload request and refreshes the engine list
     * from the stored availability flag.
     */
    private BroadcastReceiver SettingsEventReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            // Any other action is ignored. Calling equals on the literal means an intent with a
            // null action simply fails the test instead of throwing.
            if("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_OSTTSENGINE_RELOADRETURN".equals(intent.getAction()))
            {
                TTSReloadCompleteProcess(context);
            }
        }
    };

    /**
     * Sends the rate and pitch seek-bar items to the custom dialog helper. When the helper returns
     * true the dialog is handled there and the framework dialog must not also open. Every other
     * item, such as the engine list, falls through to the superclass.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference)
    {
        final String[] seekBarKeys = { "pref_Settings_OtherSettings_VoiceRate",
                                             "pref_Settings_OtherSettings_VoicePitch"};

        if(CustomDialogLib.DisplaySeekBarDialogFragment(this, preference, preference.getKey(), seekBarKeys) == true)
        {
            return;
        }
        super.onDisplayPreferenceDialog(preference);
    }

    /**
     * Loads the static XML and registers the receiver here, not in onCreateView, so registration
     * pairs exactly once with the unregister in onDestroy. RECEIVER_NOT_EXPORTED keeps broadcasts
     * from other apps from reaching it.
     */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.pref_voiceengine);

        mContext = getActivity();
        mHandler = new Handler();

        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_OSTTSENGINE_RELOADRETURN");
        ContextCompat.registerReceiver(mContext, SettingsEventReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Builds all dynamic items before the superclass creates the list view, then reports that the
     * wait spinner can stop. Running this again on a later view creation is tolerated because the
     * parameter rebuild removes its five keys before adding items back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        CreatePreferenceProc(mContext);
        SendFinishWaitSpinnerIntent();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Must unregister on the same context that registered the receiver in onCreate, before the
     * superclass tears the fragment down.
     */
    @Override
    public void onDestroy()
    {
        mContext.unregisterReceiver(SettingsEventReceiver);
        super.onDestroy();
    }

    /**
     * Sends an intent that has only an action and no extras. It is called after
     * CreatePreferenceProc, so it follows the full item build.
     */
    private void SendFinishWaitSpinnerIntent()
    {
        Intent SendIntent = new Intent();
        SendIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
        mContext.sendBroadcast(SendIntent);
    }

    /** 項目の設定 */
    private void CreatePreferenceProc(final Context context)
    {
        // The availability flag defaults to false. Until something has stored true, the engine is
        // therefore forced back to 0 below and the engine controls are disabled.
        SharedPreferences pref = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        mVoiceEngine = pref.getInt("Pref_VoiceEngine", 0);
        boolean available = pref.getBoolean("Pref_Temp_TTSEngine_Available", false);

        // システムの音声エンジンが見つからない場合、デフォルトに設定しなおす
        if(available != true)
        {
            mVoiceEngine = 0;
            // commit writes before it returns, so the reset value is already stored when the
            // setting-change broadcast is sent on the next line.
            pref.edit().putInt("Pref_VoiceEngine", mVoiceEngine).commit();
            SendSettingChangeEvent(context, "Pref_VoiceEngine");
        }
        // These are read after the possible engine reset and are needed before the rebuild below,
        // because the summaries of the dynamic items are taken from these fields.
        mVoiceRate = pref.getInt("Pref_VoiceRate", 10);
        mVoicePitch = pref.getInt("Pref_VoicePitch", 10);
        mVoiceInterval = pref.getInt("Pref_VoiceInterval", 0);
        mZeroPronunciation = pref.getInt("Pref_ZeroPronunciation", 0);



        // 音声エンジン設定
        ListPreference listpref = (ListPreference) findPreference("pref_VoiceEngine");
        // Entries and values are parallel arrays matched by index, and each value is parsed as an
        // int, so a non-numeric value would throw NumberFormatException. For instance, if index 1
        // of the values parses to mVoiceEngine, entry 1 becomes the summary and value 1 is
        // selected.
        String[] lEntries = context.getResources().getStringArray(R.array.pref_List_VoiceEngine_Entries);
        String[] lValues = context.getResources().getStringArray(R.array.pref_List_VoiceEngine_Values);
        String summary = "";
        for (int j = 0; j < lValues.length; j++)
        {
            if(Integer.parseInt(lValues[j]) == mVoiceEngine)
            {
                summary = lEntries[j];
                listpref.setDefaultValue(lValues[j]);
                listpref.setValue(lValues[j]);
                listpref.setPersistent(true);
                break;
            }
        }
        // If no value matches mVoiceEngine, the summary stays empty and the selected value is left
        // unchanged.
        listpref.setSummary(summary);
        listpref.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    /** 音声エンジンが変更された場合 */
                    @Override
                    public boolean onPreferenceChange(Preference pref, Object newValue) {
                        String summary = "";
                        // Entry values reach this listener as Strings, so the value is cast and
                        // parsed before it is compared with the parsed array values.
                        int newNumVoice = Integer.parseInt((String)newValue);
                        SharedPreferences sharedPref = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                        String[] lEntries = context.getResources().getStringArray(R.array.pref_List_VoiceEngine_Entries);
                        String[] lValues = context.getResources().getStringArray(R.array.pref_List_VoiceEngine_Values);
                        boolean found = false;
                        for (int j = 0; j < lValues.length; j++)
                        {
                            if(Integer.parseInt(lValues[j]) == newNumVoice)
                            {
                                summary = lEntries[j];
                                pref.setPersistent(true);
                                found = true;
                                break;
                            }
                        }
                        // 一覧にない値は 0 として扱う
                        if(!found)
                        {
                            newNumVoice = 0;
                        }
                        // The field must be updated before
                        // ChangeVoiceEngineSettingsPreferenceDisplay runs, because that method
                        // branches on mVoiceEngine. With the old value it would rebuild the item
                        // set of the engine that was just replaced. A value that is not in the
                        // list is stored as 0 but keeps an empty summary.
                        mVoiceEngine = newNumVoice;
                        pref.setSummary(summary);
                        sharedPref.edit().putInt("Pref_VoiceEngine", mVoiceEngine).commit();

                        SendSettingChangeEvent(context, "Pref_VoiceEngine");

                        ChangeVoiceEngineSettingsPreferenceDisplay(context);
                        // Returning true also lets the ListPreference accept and keep the new
                        // selection itself.
                        return true;
                    }
                }
        );

        // The reload item only broadcasts a request. The answer comes back as the reload-return
        // action, and TTSReloadCompleteProcess handles it by reading the stored flag.
        PreferenceScreen screen = (PreferenceScreen) findPreference("pref_VoiceEngine_ReloadEngine");
        screen.setSummary(R.string.txt_Preference_ReloadEngine_Summary);
        screen.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent SendIntent = new Intent();
                        SendIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_OSTTSENGINE_RELOADENGINE");
                        mContext.sendBroadcast(SendIntent);
                        return true;
                    }
                }
        );



        // The parameter category has to be rebuilt before the availability flag is applied.
        // ChangeVoiceEnginControls looks up the rate and pitch items, and these exist only after
        // the rebuild and only when the engine value is 1.
        ChangeAllPreferenceDisplay(mContext);

        ChangeVoiceEnginControls(available);
    }

    /**
     * Takes the result of a reload from the stored availability flag, not from the reply intent.
     * When the flag is true it reselects the list entry that matches mVoiceEngine in memory; when
     * false it shows the not-available message. Unlike the build path, it does not reset the
     * stored engine to 0, and it leaves the enabled state of the rate and pitch seek bars
     * unchanged.
     */
    private void TTSReloadCompleteProcess(final Context context)
    {
        SharedPreferences pref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        boolean available = pref.getBoolean("Pref_Temp_TTSEngine_Available", false);

        ListPreference listpref = (ListPreference) findPreference("pref_VoiceEngine");
        // The lookup returns null if the list item is not on the screen; in that case the reply is
        // ignored.
        if(listpref != null)
        {
            if (available)
            {
                String summary = "";
                String[] lEntries = context.getResources().getStringArray(R.array.pref_List_VoiceEngine_Entries);
                String[] lValues = context.getResources().getStringArray(R.array.pref_List_VoiceEngine_Values);
                for (int j = 0; j < lValues.length; j++) {
                    if (Integer.parseInt(lValues[j]) == mVoiceEngine) {
                        summary = lEntries[j];
                        listpref.setDefaultValue(lValues[j]);
                        listpref.setValue(lValues[j]);
                        listpref.setPersistent(true);
                        break;
                    }
                }
                listpref.setSummary(summary);
            }
            else
            {
                listpref.setSummary(getString(R.string.msg_TTSVoiceEngine_NotAbvailable));
            }
            listpref.setEnabled(available);
        }
    }

    /**
     * Applies the availability flag to the engine list and to both seek bars together. The seek
     * bars are null-checked because they exist only when engine value 1 has built them. When the
     * flag is true, the list keeps the summary its caller already set.
     */
    private void ChangeVoiceEnginControls(boolean available)
    {
        ListPreference listpref = (ListPreference) findPreference("pref_VoiceEngine");
        if(listpref != null)
        {
            if (!available)
            {
                listpref.setSummary(getString(R.string.msg_TTSVoiceEngine_NotAbvailable));
            }
            listpref.setEnabled(available);
        }

        SeekBarDialogPreference pref = (SeekBarDialogPreference) findPreference("pref_Settings_OtherSettings_VoiceRate");
        if(pref != null)
        {
            pref.setEnabled(available);
        }

        pref = (SeekBarDialogPreference) findPreference("pref_Settings_OtherSettings_VoicePitch");
        if(pref != null)
        {
            pref.setEnabled(available);
        }
    }

    /**
     * Rebuilds the display-dependent parts of the screen. It is called once the engine list is
     * wired, so the parameter items match the loaded engine.
     */
    private void ChangeAllPreferenceDisplay(final Context context)
    {
        ChangeVoiceEngineSettingsPreferenceDisplay(context);
    }

    /**
     * Removes all five dynamic keys first so that either layout can replace the other without
     * duplicates; keys that are absent are skipped. The test item is re-created in both branches,
     * so it always comes after the other two. For example, switching from 0 to 1 removes interval,
     * zero-reading and test, then adds rate, pitch and test.
     */
    private void ChangeVoiceEngineSettingsPreferenceDisplay(final Context context)
    {
        DeletePrefFromCategory(context, "pref_Category_VoiceEngine_Param","pref_Settings_OtherSettings_VoiceInterval");
        DeletePrefFromCategory(context, "pref_Category_VoiceEngine_Param","pref_Settings_OtherSettings_VoiceRate");
        DeletePrefFromCategory(context, "pref_Category_VoiceEngine_Param","pref_Settings_OtherSettings_VoicePitch");
        DeletePrefFromCategory(context, "pref_Category_VoiceEngine_Param","pref_Settings_OtherSettings_VoiceText");
        DeletePrefFromCategory(context, "pref_Category_VoiceEngine_Param","pref_Settings_OtherSettings_ZeroPronuncication");
        if(mVoiceEngine == 1)
        {
            CreateVoiceRatePref(mContext);
            CreateVoicePitchPref(mContext);
            CreateVoiceTestPref(mContext);
        }
        else
        {
            CreateVoiceIntervalPref(mContext);
            CreateZeroPronunciationPref(mContext);
            CreateVoiceTestPref(mContext);
        }
    }

    /**
     * Returns true only when the category and the item both exist and the removal succeeds. A
     * missing category or key leaves the screen unchanged and returns false; the callers here
     * ignore the result.
     */
    private boolean DeletePrefFromCategory(final Context context, final String category, final String preference)
    {
        boolean result = false;

        PreferenceCategory       pref_category  = (PreferenceCategory) findPreference(category);
        if(pref_category != null)
        {
            Preference pref  = pref_category.findPreference(preference);
            if(pref != null)
            {
                result = pref_category.removePreference(pref);
            }
        }

        return(result);
    }

    /**
     * Adds the interval list, shows the cached interval as its summary, then attaches the
     * listener. If the category was missing, nothing was added and the lookup returns null, so no
     * listener is set.
     */
    private void CreateVoiceIntervalPref(final Context context)
    {
        CreateDynamicVoiceIntervalListPreference(context);

        ListPreference pref_voiceInterval = (ListPreference) findPreference("pref_Settings_OtherSettings_VoiceInterval");
        if(pref_voiceInterval == null)
        {
            return;
        }

        ShowVoiceIntervalSummary(mVoiceInterval);

        pref_voiceInterval.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    /** 読み上げ間隔が変更された場合 */
                    @Override
                    public boolean onPreferenceChange(Preference pref, Object newValue)
                    {
                        String  lIntervalList[];
                        String  lIntervalListValues[];
                        String  summary = "";
                        int Interval = Integer.parseInt((String)newValue);
                        SharedPreferences sharedPref = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                        lIntervalList = context.getResources().getStringArray(R.array.pref_List_VoiceInterval_Entries);
                        lIntervalListValues = context.getResources().getStringArray(R.array.pref_List_VoiceInterval_Values);
                        boolean found = false;
                        // Uses the same index-matching search as the engine list. An unmatched
                        // value is committed as 0, with a blank summary.
                        for(int i=0; i<lIntervalListValues.length; i++)
                        {
                            if(Integer.parseInt(lIntervalListValues[i]) == Interval)
                            {
                                summary = lIntervalList[i];
                                pref.setPersistent(true);
                                found = true;
                                break;
                            }
                        }
                        // 一覧にない値は 0 として扱う
                        if(!found)
                        {
                            Interval = 0;
                        }

                        pref.setSummary(summary);
                        // Commits before broadcasting, so the new interval is already stored when
                        // the change event goes out.
                        sharedPref.edit().putInt("Pref_VoiceInterval", Interval).commit();
                        SendSettingChangeEvent(context, "Pref_VoiceInterval");
                        return true;
                    }
                }

        );
    }

    /**
     * Creates the interval list in code from the resource arrays, with "0" as the default. Its key
     * must be the same string used by DeletePrefFromCategory and findPreference, or each rebuild
     * would add another copy.
     */
    private void CreateDynamicVoiceIntervalListPreference(final Context context)
    {
        String defaultInterval = Integer.toString(0);

        // 音声読み上げ間隔の設定を追加
        ListPreference pref_list = new ListPreference(context);
        pref_list.setKey("pref_Settings_OtherSettings_VoiceInterval");
        pref_list.setTitle(getString(R.string.txt_List_VoiceInterval));
        pref_list.setDialogTitle(getString(R.string.txt_List_VoiceIntervalDialogTitle));
        String[] entries = getResources().getStringArray(R.array.pref_List_VoiceInterval_Entries);
        String[] entryValues = getResources().getStringArray(R.array.pref_List_VoiceInterval_Values);
        pref_list.setEntries(entries);
        pref_list.setEntryValues(entryValues);
        pref_list.setDefaultValue(defaultInterval);
        PreferenceCategory category = (PreferenceCategory) findPreference("pref_Category_VoiceEngine_Param");
        if(category != null)
        {
            category.addPreference(pref_list);
        }
    }

    /**
     * Finds the entry label whose parsed value equals the argument and uses it as both summary and
     * default. For example, if the value at index 2 equals intervalMs, entries[2] is shown. With
     * no match, the summary is cleared to empty.
     */
    private void ShowVoiceIntervalSummary(int intervalMs)
    {
        final ListPreference pref_voiceInterval = (ListPreference) findPreference("pref_Settings_OtherSettings_VoiceInterval");
        if(pref_voiceInterval == null)
        {
            return;
        }

        String  summary = "";

        String[] entries = getResources().getStringArray(R.array.pref_List_VoiceInterval_Entries);
        String[] entryValues = getResources().getStringArray(R.array.pref_List_VoiceInterval_Values);
        for(int i=0; i<entryValues.length; i++)
        {
            if(Integer.parseInt(entryValues[i]) == intervalMs)
            {
                summary = entries[i];
                pref_voiceInterval.setDefaultValue(entryValues[i]);
                break;
            }
        }
        pref_voiceInterval.setSummary(summary);
    }

    /**
     * Same build order as the interval item: add the list, show the cached value, then attach the
     * listener, and do nothing if the lookup after adding fails.
     */
    private void CreateZeroPronunciationPref(final Context context)
    {
        CreateDynamicZeroPronunciationListPreference(context);

        ListPreference pref_zeroPronunciation = (ListPreference) findPreference("pref_Settings_OtherSettings_ZeroPronuncication");
        if(pref_zeroPronunciation == null)
        {
            return;
        }

        ShowZeroPronunciationSummary(mZeroPronunciation);

        pref_zeroPronunciation.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    /** 「０」読みが変更された場合 */
                    @Override
                    public boolean onPreferenceChange(Preference pref, Object newValue)
                    {
                        String  lZeroPronunciationList[];
                        String  lZeroPronunciationListValues[];
                        String  summary = "";
                        int zero = Integer.parseInt((String)newValue);
                        SharedPreferences sharedPref = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                        lZeroPronunciationList = context.getResources().getStringArray(R.array.pref_List_ZeroPronunciation_Entries);
                        lZeroPronunciationListValues = context.getResources().getStringArray(R.array.pref_List_ZeroPronunciation_Values);
                        boolean found = false;
                        for(int i=0; i<lZeroPronunciationListValues.length; i++)
                        {
                            if(Integer.parseInt(lZeroPronunciationListValues[i]) == zero)
                            {
                                summary = lZeroPronunciationList[i];
                                pref.setPersistent(true);
                                found = true;
                                break;
                            }
                        }
                        // 一覧にない値は 0 として扱う
                        if(!found)
                        {
                            zero = 0;
                        }

                        // This listener keeps the field in step with the committed value, so a
                        // later summary refresh in this fragment shows the new choice.
                        mZeroPronunciation = zero;

                        pref.setSummary(summary);
                        sharedPref.edit().putInt("Pref_ZeroPronunciation", mZeroPronunciation).commit();
                        SendSettingChangeEvent(context, "Pref_ZeroPronunciation");
                        return true;
                    }
                }

        );
    }

    /**
     * Creates the zero-reading list in code from the resource arrays, with "0" as the default. The
     * dialog title reuses the title string.
     */
    private void CreateDynamicZeroPronunciationListPreference(final Context context)
    {
        String zeroPron = Integer.toString(0);

        // 「０」の読み方の設定を追加
        ListPreference pref_list = new ListPreference(context);
        // This exact key string is also used by DeletePrefFromCategory, the lookup and the
        // listener setup; all uses must stay identical.
        pref_list.setKey("pref_Settings_OtherSettings_ZeroPronuncication");
        pref_list.setTitle(getString(R.string.txt_List_ZeroPronunciation));
        pref_list.setDialogTitle(getString(R.string.txt_List_ZeroPronunciation));
        String[] entries = getResources().getStringArray(R.array.pref_List_ZeroPronunciation_Entries);
        String[] entryValues = getResources().getStringArray(R.array.pref_List_ZeroPronunciation_Values);
        pref_list.setEntries(entries);
        pref_list.setEntryValues(entryValues);
        pref_list.setDefaultValue(zeroPron);
        PreferenceCategory category = (PreferenceCategory) findPreference("pref_Category_VoiceEngine_Param");
        if(category != null)
        {
            category.addPreference(pref_list);
        }
    }

    /**
     * Works like ShowVoiceIntervalSummary, applied to the zero-reading arrays. A value with no
     * match leaves an empty summary and does not change the default.
     */
    private void ShowZeroPronunciationSummary(int zero)
    {
        final ListPreference pref_zeroPronunciation = (ListPreference) findPreference("pref_Settings_OtherSettings_ZeroPronuncication");
        if(pref_zeroPronunciation == null)
        {
            return;
        }

        String  summary = "";

        String[] entries = getResources().getStringArray(R.array.pref_List_ZeroPronunciation_Entries);
        String[] entryValues = getResources().getStringArray(R.array.pref_List_ZeroPronunciation_Values);
        for(int i=0; i<entryValues.length; i++)
        {
            if(Integer.parseInt(entryValues[i]) == zero)
            {
                summary = entries[i];
                pref_zeroPronunciation.setDefaultValue(entryValues[i]);
                break;
            }
        }
        pref_zeroPronunciation.setSummary(summary);
    }

    /**
     * Adds the rate seek bar, shows the cached rate, then attaches a listener that commits each
     * new rate and broadcasts "Pref_VoiceRate". If the category was missing, the lookup returns
     * null and nothing more happens.
     */
    private void CreateVoiceRatePref(final Context context)
    {
        CreateDynamicVoiceRateSeekbarPreference(context);

        // 読み上げ 再生速度の設定
        SeekBarDialogPreference pref_voiceRate = (SeekBarDialogPreference) findPreference("pref_Settings_OtherSettings_VoiceRate");
        if(pref_voiceRate == null)
        {
            return;
        }

        ShowVoiceRateSummary(mVoiceRate);

        pref_voiceRate.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener()
                {
                    @Override
                    public boolean onPreferenceChange(Preference pref, Object newValue)
                    {
                        // Seek-bar values arrive as an Integer, not as a String like the list
                        // values, so they are cast directly. The summary is the bare number, for
                        // example 10 is shown as "10".
                        int VoiceRate = (Integer)newValue;
                        pref.setSummary(Integer.toString(VoiceRate));
                        pref.setPersistent(true);
                        ((SeekBarDialogPreference)pref).setDefault(VoiceRate);

                        mVoiceRate = VoiceRate;

                        SharedPreferences pref_access = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                        pref_access.edit().putInt("Pref_VoiceRate", mVoiceRate).commit();
                        SendSettingChangeEvent(context, "Pref_VoiceRate");
                        return true;
                    }
                }
        );
    }

    /**
     * Builds the seek bar from attributes parsed out of a layout resource, then sets its range to
     * 1 through 20. The stored default rate of 10 falls inside that range.
     */
    private void CreateDynamicVoiceRateSeekbarPreference(final Context context)
    {
        Resources r = context.getResources();
        XmlResourceParser parser = r.getLayout(R.layout.layout_preference_dialog_seekbar);
        AttributeSet atrs = Xml.asAttributeSet(parser);

        // 音声読み上げ速度の設定を追加
        SeekBarDialogPreference pref_seekbar = new SeekBarDialogPreference(context, atrs);
        pref_seekbar.setKey("pref_Settings_OtherSettings_VoiceRate");
        pref_seekbar.setTitle(getString(R.string.txt_SeekBar_VoiceRate));
        pref_seekbar.setDialogTitle(getString(R.string.txt_SeekBar_VoiceRate_DialogTitle));
        pref_seekbar.setDialogMessage(getString(R.string.txt_SeekBar_VoiceRate_DialogMessage));
        pref_seekbar.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        pref_seekbar.setMin(1);
        pref_seekbar.setMax(20);
        PreferenceCategory category = (PreferenceCategory) findPreference("pref_Category_VoiceEngine_Param");
        if(category != null)
        {
            category.addPreference(pref_seekbar);
        }
    }

    /**
     * Shows the number as the summary and passes it to setDefault. The listener does the same
     * after each change, so the summary and the seek-bar default stay equal.
     */
    private void ShowVoiceRateSummary(int voiceRate)
    {
        final SeekBarDialogPreference pref_voiceRate = (SeekBarDialogPreference) findPreference("pref_Settings_OtherSettings_VoiceRate");
        if(pref_voiceRate == null)
        {
            return;
        }

        pref_voiceRate.setSummary(Integer.toString(voiceRate));
        pref_voiceRate.setDefault(voiceRate);
    }

    /**
     * Same pattern as the rate item, applied to the pitch key, "Pref_VoicePitch" and mVoicePitch.
     */
    private void CreateVoicePitchPref(final Context context)
    {
        CreateDynamicVoicePitchSeekbarPreference(context);

        // 読み上げ ピッチの設定
        SeekBarDialogPreference pref_voicePitch = (SeekBarDialogPreference) findPreference("pref_Settings_OtherSettings_VoicePitch");
        if(pref_voicePitch == null)
        {
            return;
        }

        ShowVoicePitchSummary(mVoicePitch);

        pref_voicePitch.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener()
                {
                    @Override
                    public boolean onPreferenceChange(Preference pref, Object newValue)
                    {
                        int VoicePitch = (Integer)newValue;
                        pref.setSummary(Integer.toString(VoicePitch));
                        pref.setPersistent(true);
                        ((SeekBarDialogPreference)pref).setDefault(VoicePitch);

                        mVoicePitch = VoicePitch;

                        SharedPreferences pref_access = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                        pref_access.edit().putInt("Pref_VoicePitch", mVoicePitch).commit();
                        SendSettingChangeEvent(context, "Pref_VoicePitch");
                        return true;
                    }
                }
        );
    }

    /**
     * Same construction as the rate seek bar: a range of 1 through 20 with pitch titles. The
     * stored default of 10 falls inside that range.
     */
    private void CreateDynamicVoicePitchSeekbarPreference(final Context context)
    {
        Resources r = context.getResources();
        XmlResourceParser parser = r.getLayout(R.layout.layout_preference_dialog_seekbar);
        AttributeSet atrs = Xml.asAttributeSet(parser);

        // 音声読み上げ ピッチの設定を追加
        SeekBarDialogPreference pref_seekbar = new SeekBarDialogPreference(context, atrs);
        pref_seekbar.setKey("pref_Settings_OtherSettings_VoicePitch");
        pref_seekbar.setTitle(getString(R.string.txt_SeekBar_VoicePitch));
        pref_seekbar.setDialogTitle(getString(R.string.txt_SeekBar_VoicePitch_DialogTitle));
        pref_seekbar.setDialogMessage(getString(R.string.txt_SeekBar_VoicePitch_DialogMessage));
        pref_seekbar.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        pref_seekbar.setMin(1);
        pref_seekbar.setMax(20);
        PreferenceCategory category = (PreferenceCategory) findPreference("pref_Category_VoiceEngine_Param");
        if(category != null)
        {
            category.addPreference(pref_seekbar);
        }
    }

    /**
     * Mirrors ShowVoiceRateSummary for pitch, so the summary and setDefault both show the cached
     * or newly chosen pitch.
     */
    private void ShowVoicePitchSummary(int voicePitch)
    {
        final SeekBarDialogPreference pref_voicePitch = (SeekBarDialogPreference) findPreference("pref_Settings_OtherSettings_VoicePitch");
        if(pref_voicePitch == null)
        {
            return;
        }

        pref_voicePitch.setSummary(Integer.toString(voicePitch));
        pref_voicePitch.setDefault(voicePitch);
    }

    /**
     * Adds the test row and, if it was added, makes a click send the voice-test action. The intent
     * carries no extras.
     */
    private void CreateVoiceTestPref(final Context context)
    {
        CreateDynamicVoiceTestPreference(context);

        // 読み上げテストボタン
        PreferenceScreen pref_voicetest = (PreferenceScreen) findPreference("pref_Settings_OtherSettings_VoiceText");
        if(pref_voicetest == null)
        {
            return;
        }

        pref_voicetest.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent();
                        intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_OSTTSENGINE_VOICETEST");
                        mContext.sendBroadcast(intent);
                        return(true);
                    }
                }
        );
    }

    /**
     * createPreferenceScreen gives a clickable row that opens no dialog. Its key is one of the
     * five that each rebuild removes.
     */
    private void CreateDynamicVoiceTestPreference(final Context context)
    {
        // 読み上げテスト項目を追加
        PreferenceScreen pref_voicetest = this.getPreferenceManager().createPreferenceScreen(mContext);
        pref_voicetest.setKey("pref_Settings_OtherSettings_VoiceText");     // 独自キーを設定
        pref_voicetest.setTitle(getString(R.string.txt_Preference_VoiceTest));
        PreferenceCategory category = (PreferenceCategory) findPreference("pref_Category_VoiceEngine_Param");
        if(category != null)
        {
            category.addPreference(pref_voicetest);
        }
    }

    /**
     * Each committed change calls this with the SharedPreferences key it just wrote, for example
     * "Pref_VoiceRate". The intent has no target component, so it goes to every receiver
     * registered for the action.
     */
    private void SendSettingChangeEvent(final Context context, String settingName)
    {
        Intent SendIntent = new Intent();
        SendIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED");
        SendIntent.putExtra("PARAM_SETTING_NAME", settingName);
        context.sendBroadcast(SendIntent);
    }

    // 項目は onCreate で読み込む
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey)
    {
    }
}
