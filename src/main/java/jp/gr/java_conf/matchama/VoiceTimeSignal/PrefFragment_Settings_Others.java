/*
 * Builds the "others" settings screen. Each widget is filled from the private
 * "VoiceTimeSignal_Pref" file, and each gets a change listener that writes the user's choice back
 * to that file. Most listeners then broadcast a setting-changed intent naming the changed file
 * key; the color and holiday-locale listeners only save. File keys start with "Pref_" and widget
 * keys with "pref_", so the two sets are paired by hand in CreatePreferenceProc. Some widgets gate
 * others: the time format enables the 0-or-12 list, and the silent-mode choice enables the
 * vibration checkbox. A holiday entry opens a dialog listing this year's and next year's holidays.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Preference fragment whose widget setup runs in CreatePreferenceProc from onCreateView, after
 * onCreate has added the hierarchy and stored the context.
 */
public class PrefFragment_Settings_Others extends PreferenceFragmentCompat {
    /**
     * Activity context taken in onCreate; onCreateView, SendFinishWaitSpinnerIntent and
     * ShowNationalHolidays all use it, so it is null until onCreate has run.
     */
    private Context mContext = null;
    /**
     * Left empty: the preference hierarchy is added in onCreate with addPreferencesFromResource
     * instead of from rootKey here.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * Routes dialog requests for custom preference types. Each CustomDialogLib helper gets this
     * fragment, the preference, its key and a key list. A true result means the helper has taken
     * the preference, so the method returns before the superclass builds its default dialog.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Keys of the two StepSeekBarDialogPreference items set up in CreatePreferenceProc; a new
        // seek-bar item needs its key added here or its request reaches the superclass.
        String[] customOBJ = new String[] { "pref_ShowClock_Time", "pref_ShowClock_Transparency" };
        // Keys of the four text-color list items, sent to the color-select dialog rather than the
        // plain list dialog the superclass would show for a ListPreference.
        String[] customColor = new String[] {
                "pref_DisplayColor_TimerScheduleList_On",
                "pref_DisplayColor_TimerScheduleList_Off",
                "pref_DisplayColor_AlarmList_On",
                "pref_DisplayColor_AlarmList_Off"
        };
        // The key alone decides the routing, so the keys in both arrays must match the keys in the
        // preference XML exactly.
        String key = preference.getKey();
        // Custom Dialogのチェック
        if (CustomDialogLib.DisplayStepSeekBarDialogFragment(this, preference, key, customOBJ)) return;
        // Checked only after the seek-bar helper declines; the two key lists share no key, so in
        // practice at most one helper can take a given preference.
        if (CustomDialogLib.DisplayColorSelectDialogFragment(this, preference, key, customColor)) return;

        // 他のPreferenceなら、親クラスに処理を任せる
        super.onDisplayPreferenceDialog(preference);
    }

    /**
     * Adds the hierarchy before any view exists; findPreference in CreatePreferenceProc finds
     * nothing until this XML is added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_others);
        // Captured after the hierarchy is added and before onCreateView, which passes it straight
        // to CreatePreferenceProc.
        mContext = getActivity();
    }

    /**
     * Fills every widget from the file, then tells the waiting screen to drop its spinner, then
     * lets the superclass build the list view. If the view is rebuilt this runs again;
     * setOnPreferenceChangeListener replaces any earlier listener, so listeners are not stacked.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CreatePreferenceProc(mContext);
        // Sent after setup has finished, so the spinner stays up while the file values are being
        // copied into the widgets.
        SendFinishWaitSpinnerIntent();              // WaitSpinner表示の解除を通知する
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Broadcasts the finish-wait-spinner action with no extras; the receiver that hides the
     * spinner must listen for this exact action string.
     */
    private void SendFinishWaitSpinnerIntent() {
        Intent pref_intent = new Intent();
        pref_intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
        mContext.sendBroadcast(pref_intent);
    }

    /**
     * Loads each stored value, matches or clamps it against the widget's allowed values, shows it
     * as the summary and attaches a listener that saves the next choice. findPreference results
     * are cast without null checks, so every key used below must exist in pref_others with the
     * matching preference type.
     */
    private void CreatePreferenceProc(Context fcontext) {
        // Every read and write on this screen uses this one file; each listener opens it again by
        // name rather than keeping this reference.
        SharedPreferences isPrefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

        // Preferenceの取得
        ListPreference pref_TimeFormat;
        // The two seek-bar items use the app's StepSeekBarDialogPreference, whose dialog is the
        // one routed in onDisplayPreferenceDialog.
        StepSeekBarDialogPreference pref_ShowClock_Time;
        StepSeekBarDialogPreference pref_ShowClock_Transparency;
        ListPreference pref_SpeakCodeInSilentMode;
        CheckBoxPreference pref_VibOnVibMode;
        CheckBoxPreference pref_SpeakWhileUsingPhone;
        ListPreference    pref_AudioFocus;
        ListPreference    pref_DisplayColor_TimerScheduleList_On;
        ListPreference    pref_DisplayColor_TimerScheduleList_Off;
        ListPreference    pref_DisplayColor_AlarmList_On;
        ListPreference    pref_DisplayColor_AlarmList_Off;
        ListPreference    pref_Option_HolidayLocale;
        PreferenceScreen  pref_Option_ShowHolidays;
        ListPreference pref_ZeroOrTwelve;
        // Shared index for the initial matching loops; each loop resets it to 0, and no value is
        // carried from one loop to the next.
        int select_seq;

        // Fetched once and used as the stored default for both On color keys, so an unset key
        // resolves to the same color as iDefaultOnColorCode below.
        String strDispcolor_default = VoiceTimeSignalLib.GetDefaultOnColorString(fcontext);

        // 設定値の読み込み
        int iPrefTimeFormat = isPrefs.getInt("Pref_TimeFormat", 12);
        // Defaults are 12 for both clock lists, 5 for the display time and 0 for transparency,
        // silent mode and audio focus. A default missing from its values array leaves that
        // widget's summary blank.
        int iZeroOrTwelve = isPrefs.getInt("Pref_ZeroOrTwelve", 12);
        int iPrefShowClock_Time = isPrefs.getInt("Pref_ShowClock_Time", 5);
        int iPrefShowClock_Transparency = isPrefs.getInt("Pref_ShowClock_Transparency", 0);
        int iPrefSpeakCodeInSilentMode = isPrefs.getInt("Pref_SpeakCodeInSilentMode", 0);
        boolean blPrefVib_On_VibMode = isPrefs.getBoolean("Pref_Vib_On_VibMode", true);
        boolean blPrefSpeakWhileUsingPhone = isPrefs.getBoolean("Pref_SpeakWhileUsingPhone", false);
        int iPrefAudioFocus = isPrefs.getInt("Pref_AudioFocus", 0);
        String strDisplayColor_TimerScheduleList_On = isPrefs.getString("Pref_ColorCode_TimerScheduleList_On", strDispcolor_default);
        String strDisplayColor_TimerScheduleList_Off = isPrefs.getString("Pref_ColorCode_TimerScheduleList_Off", "#FF888888");
        String strDisplayColor_AlarmList_On = isPrefs.getString("Pref_ColorCode_AlarmList_On", strDispcolor_default);
        String strDisplayColor_AlarmList_Off = isPrefs.getString("Pref_ColorCode_AlarmList_Off", "#FF888888");
        // An unset holiday locale falls back to the library's default locale code.
        String strLocale = isPrefs.getString("Pref_Alarm_holidaylocale", VoiceTimeSignalLib.getDefaultLocaleCode());

        // Converted to int codes so the color lists can be matched numerically, which ignores
        // letter case in the hex digits of stored strings.
        int iDefaultOnColorCode = VoiceTimeSignalLib.GetDefaultOnColorCode(fcontext);
        int iDispColor_TimerScheduleList_On = VoiceTimeSignalLib.ConvertColorStringToCode(strDisplayColor_TimerScheduleList_On, iDefaultOnColorCode);
        // Color.GRAY is 0xFF888888, the same digits as the "#FF888888"
        // default string above, so the stored default and this fallback give the same color.
        int iDispColor_TimerScheduleList_Off = VoiceTimeSignalLib.ConvertColorStringToCode(strDisplayColor_TimerScheduleList_Off, Color.GRAY);
        int iDispColor_AlarmList_On = VoiceTimeSignalLib.ConvertColorStringToCode(strDisplayColor_AlarmList_On, iDefaultOnColorCode);
        int iDispColor_AlarmList_Off = VoiceTimeSignalLib.ConvertColorStringToCode(strDisplayColor_AlarmList_Off, Color.GRAY);

        // 時刻表示のリスト選択
        pref_TimeFormat = (ListPreference)findPreference("pref_TimeFormat");
        // Entries and values are paired by index, so the two arrays must keep the same length and
        // order.
        String[] pref_timeformat_entry = fcontext.getResources().getStringArray(R.array.pref_List_TimeFormat_Entries);
        String[] pref_timeformat_value = fcontext.getResources().getStringArray(R.array.pref_List_TimeFormat_Values);
        String strPrefTimeFormat = "";
        // Looks for the stored int among the parsed values. On the first hit the widget's value
        // and default become that value string and the summary becomes its entry. With no hit the
        // widget keeps its own value and the summary is set to an empty string. Every value must
        // parse as an int or parseInt throws.
        for(select_seq = 0; select_seq < pref_timeformat_value.length; select_seq++) {
            int is = Integer.parseInt(pref_timeformat_value[select_seq]);
            if ( is == iPrefTimeFormat) {
                strPrefTimeFormat = pref_timeformat_entry[select_seq];
                pref_TimeFormat.setDefaultValue(pref_timeformat_value[select_seq]);
                pref_TimeFormat.setValue(pref_timeformat_value[select_seq]);
                pref_TimeFormat.setPersistent(true);
                break;
            }
        }
        // 選択項目を設定
        pref_TimeFormat.setSummary(strPrefTimeFormat);
        // リスト選択変更時に呼ばれるイベントの登録
        pref_TimeFormat.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
            // Receives the chosen value as a String, re-reads the arrays and updates the summary,
            // the file, the broadcast and the 0-or-12 list. Returning true lets the ListPreference
            // accept newValue as its own value.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int iSelectValue;

                // ListPreference values are strings, so the numeric form is parsed here; a
                // non-numeric value would throw.
                iSelectValue = Integer.parseInt((String)newValue);
                SharedPreferences isPrefs  = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                String[] pref_timeformat_entry = fcontext.getResources().getStringArray(R.array.pref_List_TimeFormat_Entries);
                String[] pref_timeformat_value = fcontext.getResources().getStringArray(R.array.pref_List_TimeFormat_Values);
                String strSelectTimeFormat = "";
                int i;
                for(i = 0; i < pref_timeformat_value.length; i++) {
                    if ( Integer.parseInt(pref_timeformat_value[i]) == iSelectValue) {
                        strSelectTimeFormat = pref_timeformat_entry[i];
                        preference.setPersistent(true);
                        break;
                    }
                }
                // The loop ran to the end without a match, so 12 is saved instead while the
                // summary stays empty; for example an unknown "7" is stored as 12.
                if (i >= pref_timeformat_value.length) {
                    iSelectValue = 12;
                }
                preference.setSummary(strSelectTimeFormat);
                // commit writes synchronously, so the file already holds the new value when the
                // broadcast below reaches its receivers.
                isPrefs.edit().putInt("Pref_TimeFormat", iSelectValue).commit();
                // Preference変更時にBroadCastを投げる
                SendSettingChangeEvent(fcontext, "Pref_TimeFormat");

                // Timeにより、状態を変変える。
                ListPreference pref_ZeroOrTwelve = (ListPreference)findPreference("pref_ZeroOrTwelve");
                // Only 12 enables the 0-or-12 list; any other saved value greys it out. The null
                // check skips this if the item is absent.
                if( pref_ZeroOrTwelve != null) {
                    if (iSelectValue == 12) {
                        pref_ZeroOrTwelve.setEnabled(true);
                    } else {
                        pref_ZeroOrTwelve.setEnabled(false);
                    }
                }

                return true;
            }
        });

        // 12時制の０か１２の選択リスト
        pref_ZeroOrTwelve = (ListPreference)findPreference("pref_ZeroOrTwelve");
        // Same pairing rule as the time-format arrays: entries and values are matched by index.
        String[] pref_zeroentry = fcontext.getResources().getStringArray(R.array.pref_List_ZeroOrTwelve_Entries);
        String[] pref_zerovalue = fcontext.getResources().getStringArray(R.array.pref_List_ZeroOrTwelve_Values);
        String strPrefZeroOrTwelve = "";
        // Same matching as for the time format: the stored int is compared with each parsed value,
        // and value, default and summary are set on the first hit.
        for(select_seq = 0; select_seq < pref_zerovalue.length; select_seq++) {
            int is = Integer.parseInt(pref_zerovalue[select_seq]);
            if ( is == iZeroOrTwelve) {
                strPrefZeroOrTwelve = pref_zeroentry[select_seq];
                pref_ZeroOrTwelve.setDefaultValue(pref_zerovalue[select_seq]);
                pref_ZeroOrTwelve.setValue(pref_zerovalue[select_seq]);
                pref_ZeroOrTwelve.setPersistent(true);
                break;
            }
        }
        // 選択項目を設定
        pref_ZeroOrTwelve.setSummary(strPrefZeroOrTwelve);
        // リスト選択変更時に呼ばれるイベントの登録
        pref_ZeroOrTwelve.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
            // Mirrors the time-format listener: an unmatched value is saved as 12 with an empty
            // summary and broadcast under Pref_ZeroOrTwelve. It changes no other widget.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int iSelectValue;

                iSelectValue = Integer.parseInt((String)newValue);
                SharedPreferences isPrefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                String[] pref_zeroentry = fcontext.getResources().getStringArray(R.array.pref_List_ZeroOrTwelve_Entries);
                String[] pref_zerovalue = fcontext.getResources().getStringArray(R.array.pref_List_ZeroOrTwelve_Values);
                String strSelect = "";
                int i;
                for(i=0; i< pref_zerovalue.length; i++) {
                    if ( Integer.parseInt(pref_zerovalue[i]) == iSelectValue) {
                        strSelect = pref_zeroentry[i];
                        preference.setPersistent(true);
                        break;
                    }
                }
                if (i >= pref_zerovalue.length) {
                    iSelectValue = 12;
                }
                preference.setSummary(strSelect);
                isPrefs.edit().putInt("Pref_ZeroOrTwelve", iSelectValue).commit();
                SendSettingChangeEvent(fcontext, "Pref_ZeroOrTwelve");

                return true;
            }
        });
        // 12時制のときのみ有効
        if (iPrefTimeFormat == 12) {
            // Initial enablement follows the stored time format by the same rule as the
            // time-format listener, so the screen opens in the state a change to that value would
            // produce.
            pref_ZeroOrTwelve.setEnabled(true);
        } else {
            pref_ZeroOrTwelve.setEnabled(false);
        }

        //時刻表示時間のセットアップ
        pref_ShowClock_Time  = (StepSeekBarDialogPreference)findPreference("pref_ShowClock_Time");
        // The seek bar spans 1 to 30 seconds. The stored value is clamped into that range before
        // it seeds the summary and the default, so a stored 45 shows as 30 and 0 shows as 1. The
        // file is not rewritten here.
        pref_ShowClock_Time.setMin(1);
        pref_ShowClock_Time.setMax(30);
        if (iPrefShowClock_Time < 1) iPrefShowClock_Time = 1;
        else if (iPrefShowClock_Time > 30) iPrefShowClock_Time = 30;
        // Summary is the number followed by the localized seconds unit string.
        pref_ShowClock_Time.setSummary(Integer.toString(iPrefShowClock_Time) + getString(R.string.txt_Unit_Second));
        pref_ShowClock_Time.setPersistent(true);
        pref_ShowClock_Time.setDefault(iPrefShowClock_Time);
        pref_ShowClock_Time.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            // newValue must arrive as an Integer from the seek-bar preference. It is clamped to
            // 1..30 again, so the saved value always lies in that range even if the dialog
            // delivered something outside it.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int newValue_seq = (Integer)newValue;
                // 境界の設定
                if (newValue_seq < 1) newValue_seq = 1;
                else if (newValue_seq > 30) newValue_seq = 30;

                preference.setSummary(Integer.toString(newValue_seq) + getString(R.string.txt_Unit_Second));
                SharedPreferences isPrefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                // 設定を保存
                isPrefs.edit().putInt("Pref_ShowClock_Time", newValue_seq).commit();
                // Preference変更時にBroadCastを投げる
                SendSettingChangeEvent(fcontext, "Pref_ShowClock_Time");
                return true;
            }
        });

        //表示の透明度のセットアップ
        pref_ShowClock_Transparency  = (StepSeekBarDialogPreference)findPreference("pref_ShowClock_Transparency");
        // Works like the display time but over 0 to 99 with a percent unit; for example a stored
        // 120 is shown as 99 and -5 as 0.
        pref_ShowClock_Transparency.setMin(0);
        pref_ShowClock_Transparency.setMax(99);
        if (iPrefShowClock_Transparency < 0) iPrefShowClock_Transparency = 0;
        else if (iPrefShowClock_Transparency > 99) iPrefShowClock_Transparency = 99;
        pref_ShowClock_Transparency.setSummary(Integer.toString(iPrefShowClock_Transparency) + getString(R.string.txt_Unit_Percent));
        pref_ShowClock_Transparency.setPersistent(true);
        pref_ShowClock_Transparency.setDefault(iPrefShowClock_Transparency);
        pref_ShowClock_Transparency.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            // Clamps to 0..99, then shows, saves and broadcasts under Pref_ShowClock_Transparency,
            // as the display-time listener does.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int newValue_seq = (Integer)newValue;
                // 境界の設定
                if (newValue_seq < 0) newValue_seq = 0;
                else if (newValue_seq > 99) newValue_seq = 99;

                preference.setSummary(Integer.toString(newValue_seq) + getString(R.string.txt_Unit_Percent));
                SharedPreferences isPrefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                // 設定を保存
                isPrefs.edit().putInt("Pref_ShowClock_Transparency", newValue_seq).commit();
                // Preference変更時にBroadCastを投げる
                SendSettingChangeEvent(fcontext, "Pref_ShowClock_Transparency");
                return true;
            }
        });

        // SilentMOde時の動作モード設定
        pref_SpeakCodeInSilentMode  = (ListPreference)findPreference("pref_SpeakCodeInSilentMode");
        // Summaries come from the _Desc array, paired by index with the values array.
        String[] pref_speakcodeinsilentmode_entry = fcontext.getResources().getStringArray(R.array.pref_List_SpeakCodeInSilentMode_Desc);
        String[] pref_speakcodeinsilentmode_value = fcontext.getResources().getStringArray(R.array.pref_List_SpeakCodeInSilentMode_Values);
        String strSilentModeOperation = "";
        for(select_seq = 0; select_seq < pref_speakcodeinsilentmode_value.length; select_seq++) {
            int is = Integer.parseInt(pref_speakcodeinsilentmode_value[select_seq]);
            if ( is == iPrefSpeakCodeInSilentMode) {
                strSilentModeOperation = pref_speakcodeinsilentmode_entry[select_seq];
                pref_SpeakCodeInSilentMode.setDefaultValue(pref_speakcodeinsilentmode_value[select_seq]);
                pref_SpeakCodeInSilentMode.setValue(pref_speakcodeinsilentmode_value[select_seq]);
                pref_SpeakCodeInSilentMode.setPersistent(true);
                break;
            }
        }
        // If the stored mode matched no value, this sets an empty summary.
        pref_SpeakCodeInSilentMode.setSummary(strSilentModeOperation);
        // リスト選択変更時に呼ばれるイベントの登録
        pref_SpeakCodeInSilentMode.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
            // Unmatched values are saved as 0. After saving and broadcasting, the vibration
            // checkbox is enabled or disabled for the new mode, so the two widgets agree without
            // reopening the screen.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int iSelectValue;

                iSelectValue = Integer.parseInt((String)newValue);
                SharedPreferences isPrefs  = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                String[] pref_speakcodeinsilentmode_entry = fcontext.getResources().getStringArray(R.array.pref_List_SpeakCodeInSilentMode_Desc);
                String[] pref_speakcodeinsilentmode_value = fcontext.getResources().getStringArray(R.array.pref_List_SpeakCodeInSilentMode_Values);

                String strSilentModeOperation = "";
                int seq;
                for(seq = 0; seq < pref_speakcodeinsilentmode_value.length; seq++) {
                    int is = Integer.parseInt(pref_speakcodeinsilentmode_value[seq]);
                    if ( is == iSelectValue) {
                        strSilentModeOperation = pref_speakcodeinsilentmode_entry[seq];
                        preference.setPersistent(true);
                        break;
                    }
                }
                if (seq >= pref_speakcodeinsilentmode_value.length) {
                    iSelectValue = 0;
                }
                preference.setSummary(strSilentModeOperation);
                isPrefs.edit().putInt("Pref_SpeakCodeInSilentMode", iSelectValue).commit();
                SendSettingChangeEvent(fcontext, "Pref_SpeakCodeInSilentMode");
                // Receives the value actually saved, so an unmatched choice enables the checkbox
                // as mode 0 does.
                ChangeViewControlBySpeakCodeInSilentMode(iSelectValue);
                return true;
            }
        });

        // VibActionのオンオフ
        pref_VibOnVibMode = (CheckBoxPreference)findPreference("pref_VibOnVibMode");
        // The file value, default true, overrides whatever checked state the widget restored by
        // itself.
        pref_VibOnVibMode.setChecked(blPrefVib_On_VibMode);
        // 選択変更時に呼ばれるイベントを登録
        pref_VibOnVibMode.setOnPreferenceChangeListener(new CheckBoxPreference.OnPreferenceChangeListener() {
            // newValue is the checkbox's new Boolean state; it is saved under Pref_Vib_On_VibMode
            // and then broadcast.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences isPrefs  = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                boolean blVib = (Boolean)newValue;

                isPrefs.edit().putBoolean("Pref_Vib_On_VibMode", blVib).commit();
                // Preference変更時にBroadCastを投げる
                SendSettingChangeEvent(fcontext, "Pref_Vib_On_VibMode");
                return true;
            }
        });

        // 通話中アナウンス
        pref_SpeakWhileUsingPhone = (CheckBoxPreference)findPreference("pref_SpeakWhileUsingPhone");
        // The phone-call announcement flag, default false, is copied into its checkbox the same
        // way as the vibration flag.
        pref_SpeakWhileUsingPhone.setChecked(blPrefSpeakWhileUsingPhone);
        // 選択変更時に呼ばれるイベントを登録
        pref_SpeakWhileUsingPhone.setOnPreferenceChangeListener(new CheckBoxPreference.OnPreferenceChangeListener() {
            // Casts newValue to Boolean, saves it under Pref_SpeakWhileUsingPhone and broadcasts
            // that key.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences isPrefs  = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                boolean blSpeak = (Boolean)newValue;

                isPrefs.edit().putBoolean("Pref_SpeakWhileUsingPhone", blSpeak).commit();
                // Preference変更時にBroadCastを投げる
                SendSettingChangeEvent(fcontext, "Pref_SpeakWhileUsingPhone");
                return true;
            }
        });

        // AudioFocus種別の設定
        pref_AudioFocus = (ListPreference)findPreference("pref_AudioFocus");
        // Audio-focus summaries also come from a _Desc array paired by index with the values.
        String[] pref_audiofocus_entry = fcontext.getResources().getStringArray(R.array.pref_List_AudioFocus_Desc);
        String[] pref_audiofocus_value = fcontext.getResources().getStringArray(R.array.pref_List_AudioFocus_Values);
        String strPrefAudioFocus = "";
        for(select_seq = 0; select_seq < pref_audiofocus_value.length; select_seq++) {
            int is = Integer.parseInt(pref_audiofocus_value[select_seq]);
            if ( is == iPrefAudioFocus) {
                strPrefAudioFocus = pref_audiofocus_entry[select_seq];
                pref_AudioFocus.setDefaultValue(pref_audiofocus_value[select_seq]);
                pref_AudioFocus.setValue(pref_audiofocus_value[select_seq]);
                pref_AudioFocus.setPersistent(true);
                break;
            }
        }
        pref_AudioFocus.setSummary(strPrefAudioFocus);
        // リスト選択変更時に呼ばれるイベントの登録
        pref_AudioFocus.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
            // Unmatched values fall back to 0, the same as the read default, with an empty
            // summary.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int iSelectValue;

                iSelectValue = Integer.parseInt((String)newValue);
                SharedPreferences isPrefs  = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                String[] pref_audiofocus_entry = fcontext.getResources().getStringArray(R.array.pref_List_AudioFocus_Desc);
                String[] pref_audiofocus_value = fcontext.getResources().getStringArray(R.array.pref_List_AudioFocus_Values);

                String strAudioFocus = "";
                int seq;
                for(seq = 0; seq < pref_audiofocus_value.length; seq++) {
                    int is = Integer.parseInt(pref_audiofocus_value[seq]);
                    if ( is == iSelectValue) {
                        strAudioFocus = pref_audiofocus_entry[seq];
                        preference.setPersistent(true);
                        break;
                    }
                }
                if (seq >= pref_audiofocus_value.length) {
                    iSelectValue = 0;
                }
                preference.setSummary(strAudioFocus);
                isPrefs.edit().putInt("Pref_AudioFocus", iSelectValue).commit();
                SendSettingChangeEvent(fcontext, "Pref_AudioFocus");
                return true;
            }
        });
        // AudioFocus種別の設定を有効化
        pref_AudioFocus.setEnabled(true);

        //---- Display ----
        pref_DisplayColor_TimerScheduleList_On = (ListPreference)findPreference("pref_DisplayColor_TimerScheduleList_On");
        // All four color widgets share these two arrays, which are read again before each of the
        // next three blocks.
        String[] pref_DispColor_list_entries = fcontext.getResources().getStringArray(R.array.pref_List_DisplayColor_List_Entries);
        String[] pref_DispColor_list_values = fcontext.getResources().getStringArray(R.array.pref_List_DisplayColor_List_Values);
        String strDisplayColor_On = "";
        // Compares by converted int codes, not strings: each list value is converted with the same
        // fallback as the stored On color, so a stored "#ff..." still selects an entry written
        // "#FF...". If the stored color is in no entry, the summary stays empty.
        for(select_seq = 0; select_seq < pref_DispColor_list_values.length; select_seq++) {
            int iColorCode = VoiceTimeSignalLib.ConvertColorStringToCode(pref_DispColor_list_values[select_seq], iDefaultOnColorCode);
            if ( iColorCode == iDispColor_TimerScheduleList_On) {
                strDisplayColor_On = pref_DispColor_list_entries[select_seq];
                pref_DisplayColor_TimerScheduleList_On.setDefaultValue(pref_DispColor_list_values[select_seq]);
                pref_DisplayColor_TimerScheduleList_On.setValue(pref_DispColor_list_values[select_seq]);
                pref_DisplayColor_TimerScheduleList_On.setPersistent(true);
                break;
            }
        }
        pref_DisplayColor_TimerScheduleList_On.setSummary(strDisplayColor_On);

        // TimerScheduleListのアラームON時文字色選択
        pref_DisplayColor_TimerScheduleList_On.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
            // Matches the chosen string against the list, ignoring case. Only a match updates the
            // summary and writes the string to Pref_ColorCode_TimerScheduleList_On. No
            // setting-change broadcast is sent, and true is returned either way.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newColorCode = newValue.toString();
                String strColorName = "";

                String[] pref_DispColor_list_entries = fcontext.getResources().getStringArray(R.array.pref_List_DisplayColor_List_Entries);
                String[] pref_DispColor_list_values = fcontext.getResources().getStringArray(R.array.pref_List_DisplayColor_List_Values);
                boolean blFound = false;
                for(int i = 0; i < pref_DispColor_list_values.length; i++) {
                    if ( newColorCode.equalsIgnoreCase(pref_DispColor_list_values[i]) ) {
                        strColorName = pref_DispColor_list_entries[i];
                        preference.setPersistent(true);
                        blFound = true;
                        break;
                    }
                }

                if (blFound == true) {
                    preference.setSummary(strColorName);
                    SharedPreferences isPrefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                    isPrefs.edit().putString("Pref_ColorCode_TimerScheduleList_On", newColorCode).commit();
                }
                return true;
            }
        });

        // Off colors use Color.GRAY as the fallback for both the stored string and each list
        // value, so both sides of the comparison use the same fallback.
        pref_DisplayColor_TimerScheduleList_Off = (ListPreference)findPreference("pref_DisplayColor_TimerScheduleList_Off");
        pref_DispColor_list_entries = fcontext.getResources().getStringArray(R.array.pref_List_DisplayColor_List_Entries);
        pref_DispColor_list_values = fcontext.getResources().getStringArray(R.array.pref_List_DisplayColor_List_Values);
        String strDisplayColor_Off = "";
        for(select_seq = 0; select_seq < pref_DispColor_list_values.length; select_seq++) {
            int iColorCode = VoiceTimeSignalLib.ConvertColorStringToCode(pref_DispColor_list_values[select_seq], Color.GRAY);
            if (iColorCode == iDispColor_TimerScheduleList_Off) {
                strDisplayColor_Off = pref_DispColor_list_entries[select_seq];
                pref_DisplayColor_TimerScheduleList_Off.setDefaultValue(pref_DispColor_list_values[select_seq]);
                pref_DisplayColor_TimerScheduleList_Off.setValue(pref_DispColor_list_values[select_seq]);
                pref_DisplayColor_TimerScheduleList_Off.setPersistent(true);
                break;
            }
        }
        pref_DisplayColor_TimerScheduleList_Off.setSummary(strDisplayColor_Off);

        // TimerScheduleListのアラームOFF時文字色選択
        pref_DisplayColor_TimerScheduleList_Off.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
            // Same as the On color listener, but it saves under
            // Pref_ColorCode_TimerScheduleList_Off.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newColorCode = newValue.toString();
                String strColorName = "";

                String[] pref_DispColor_list_entries = fcontext.getResources().getStringArray(R.array.pref_List_DisplayColor_List_Entries);
                String[] pref_DispColor_list_values = fcontext.getResources().getStringArray(R.array.pref_List_DisplayColor_List_Values);
                boolean blFound = false;
                for(int i = 0; i < pref_DispColor_list_values.length; i++) {
                    if ( newColorCode.equalsIgnoreCase(pref_DispColor_list_values[i]) ) {
                        strColorName = pref_DispColor_list_entries[i];
                        preference.setPersistent(true);
                        blFound = true;
                        break;
                    }
                }

                if (blFound == true) {
                    preference.setSummary(strColorName);
                    SharedPreferences isPrefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                    isPrefs.edit().putString("Pref_ColorCode_TimerScheduleList_Off", newColorCode).commit();
                }
                return true;
            }
        });

        // Alarm-list On color is matched like the schedule-list On color, with iDefaultOnColorCode
        // as the fallback.
        pref_DisplayColor_AlarmList_On = (ListPreference)findPreference("pref_DisplayColor_AlarmList_On");
        pref_DispColor_list_entries = fcontext.getResources().getStringArray(R.array.pref_List_DisplayColor_List_Entries);
        pref_DispColor_list_values = fcontext.getResources().getStringArray(R.array.pref_List_DisplayColor_List_Values);
        String strDisplayColor_Alarm_On = "";
        for(select_seq = 0; select_seq < pref_DispColor_list_values.length; select_seq++) {
            int iColorCode = VoiceTimeSignalLib.ConvertColorStringToCode(pref_DispColor_list_values[select_seq], iDefaultOnColorCode);
            if ( iColorCode == iDispColor_AlarmList_On) {
                strDisplayColor_Alarm_On = pref_DispColor_list_entries[select_seq];
                pref_DisplayColor_AlarmList_On.setDefaultValue(pref_DispColor_list_values[select_seq]);
                pref_DisplayColor_AlarmList_On.setValue(pref_DispColor_list_values[select_seq]);
                pref_DisplayColor_AlarmList_On.setPersistent(true);
                break;
            }
        }
        pref_DisplayColor_AlarmList_On.setSummary(strDisplayColor_Alarm_On);

        // AlarmListのアラームON時文字色選択
        pref_DisplayColor_AlarmList_On.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
            // Saves a matched string under Pref_ColorCode_AlarmList_On and leaves the file
            // untouched when nothing matches.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newColorCode = newValue.toString();
                String strColorName = "";

                String[] pref_DispColor_list_entries = fcontext.getResources().getStringArray(R.array.pref_List_DisplayColor_List_Entries);
                String[] pref_DispColor_list_values = fcontext.getResources().getStringArray(R.array.pref_List_DisplayColor_List_Values);
                boolean blFound = false;
                for(int i = 0; i < pref_DispColor_list_values.length; i++) {
                    if ( newColorCode.equalsIgnoreCase(pref_DispColor_list_values[i]) ) {
                        strColorName = pref_DispColor_list_entries[i];
                        preference.setPersistent(true);
                        blFound = true;
                        break;
                    }
                }

                if (blFound == true) {
                    preference.setSummary(strColorName);
                    SharedPreferences isPrefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                    isPrefs.edit().putString("Pref_ColorCode_AlarmList_On", newColorCode).commit();
                }
                return true;
            }
        });

        // Alarm-list Off color uses Color.GRAY as the fallback on both sides, like the
        // schedule-list Off color.
        pref_DisplayColor_AlarmList_Off = (ListPreference)findPreference("pref_DisplayColor_AlarmList_Off");
        pref_DispColor_list_entries = fcontext.getResources().getStringArray(R.array.pref_List_DisplayColor_List_Entries);
        pref_DispColor_list_values = fcontext.getResources().getStringArray(R.array.pref_List_DisplayColor_List_Values);
        String strDisplayColor_Alarm_Off = "";
        for(select_seq = 0; select_seq < pref_DispColor_list_values.length; select_seq++) {
            int iColorCode = VoiceTimeSignalLib.ConvertColorStringToCode(pref_DispColor_list_values[select_seq], Color.GRAY);
            if (iColorCode == iDispColor_AlarmList_Off) {
                strDisplayColor_Alarm_Off = pref_DispColor_list_entries[select_seq];
                pref_DisplayColor_AlarmList_Off.setDefaultValue(pref_DispColor_list_values[select_seq]);
                pref_DisplayColor_AlarmList_Off.setValue(pref_DispColor_list_values[select_seq]);
                pref_DisplayColor_AlarmList_Off.setPersistent(true);
                break;
            }
        }
        pref_DisplayColor_AlarmList_Off.setSummary(strDisplayColor_Alarm_Off);

        // AlarmListのアラームOFF時文字色選択
        pref_DisplayColor_AlarmList_Off.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
            // Saves a matched string under Pref_ColorCode_AlarmList_Off; as with the other color
            // listeners, nothing is broadcast.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newColorCode = newValue.toString();
                String strColorName = "";

                String[] pref_DispColor_list_entries = fcontext.getResources().getStringArray(R.array.pref_List_DisplayColor_List_Entries);
                String[] pref_DispColor_list_values = fcontext.getResources().getStringArray(R.array.pref_List_DisplayColor_List_Values);
                boolean blFound = false;
                for(int i = 0; i < pref_DispColor_list_values.length; i++) {
                    if ( newColorCode.equalsIgnoreCase(pref_DispColor_list_values[i]) ) {
                        strColorName = pref_DispColor_list_entries[i];
                        preference.setPersistent(true);
                        blFound = true;
                        break;
                    }
                }

                if (blFound == true) {
                    preference.setSummary(strColorName);
                    SharedPreferences isPrefs = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                    isPrefs.edit().putString("Pref_ColorCode_AlarmList_Off", newColorCode).commit();
                }
                return true;
            }
        });


        //------------ Options
        pref_Option_HolidayLocale = (ListPreference)findPreference("pref_Option_HolidayLocale");
        // Locale codes are compared as strings, ignoring case. Unlike the other lists, only the
        // value and summary are set here, not the default or the persistence flag.
        String[] pref_list_holidaylocale_entries = fcontext.getResources().getStringArray(R.array.pref_list_holidaylocale_entries);
        String[] pref_list_holidaylocale_values = fcontext.getResources().getStringArray(R.array.pref_list_holidaylocale_values);
        String strListHolidaysName = "";
        for(int i = 0; i < pref_list_holidaylocale_values.length; i++) {
            if (strLocale.equalsIgnoreCase(pref_list_holidaylocale_values[i])) {
                strListHolidaysName = pref_list_holidaylocale_entries[i];
                pref_Option_HolidayLocale.setValue(pref_list_holidaylocale_values[i]);
                break;
            }
        }
        pref_Option_HolidayLocale.setSummary(strListHolidaysName);

        pref_Option_HolidayLocale.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String locale = (String)newValue;
                SharedPreferences isPrefs  = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                String new_localecode = VoiceTimeSignalLib.getDefaultLocaleCode();
                String[] pref_list_holidaylocale_entries = fcontext.getResources().getStringArray(R.array.pref_list_holidaylocale_entries);
                String[] pref_list_holidaylocale_values = fcontext.getResources().getStringArray(R.array.pref_list_holidaylocale_values);
                String strListHolidaysName = "";
                for(int i = 0; i < pref_list_holidaylocale_values.length; i++) {
                    if ( locale.equalsIgnoreCase(pref_list_holidaylocale_values[i]) ) {
                        strListHolidaysName = pref_list_holidaylocale_entries[i];
                        new_localecode = locale;
                        break;
                    }
                }
                preference.setSummary(strListHolidaysName);
                isPrefs.edit().putString("Pref_Alarm_holidaylocale", new_localecode).commit();
                return true;
            }
        });


        // Cast to PreferenceScreen; the item acts as a button whose click opens the holiday
        // dialog, and returning true marks the click as handled.
        pref_Option_ShowHolidays = (PreferenceScreen)findPreference("pref_Option_ShowHolidays");
        pref_Option_ShowHolidays.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ShowNationalHolidays(fcontext);
                return true;
            }
        });

        // 画面初期化
        ChangeViewControlBySpeakCodeInSilentMode(iPrefSpeakCodeInSilentMode);

        return;
    }

    /**
     * Disables the vibration checkbox when the silent-mode value is 1 or 3 and enables it for
     * every other value. Called at setup with the stored value and from the silent-mode listener
     * with the saved value. It looks the checkbox up by key each time and skips it if absent.
     */
    private void ChangeViewControlBySpeakCodeInSilentMode(int iSwitch) {
        CheckBoxPreference pref_VibOnVibMode;


        // VibActionの有効無効
        pref_VibOnVibMode = (CheckBoxPreference)findPreference("pref_VibOnVibMode");
        if (iSwitch == 1) {
            if (pref_VibOnVibMode != null) {
                pref_VibOnVibMode.setEnabled(false);
            }
        } else if (iSwitch == 3) {
            if (pref_VibOnVibMode != null) {
                pref_VibOnVibMode.setEnabled(false);
            }
        } else {
            if (pref_VibOnVibMode != null) {
                pref_VibOnVibMode.setEnabled(true);
            }
        }

    }

    // Preferenceの変更イベント発行
    private void SendSettingChangeEvent(Context fcontext, String strPrefName) {
        // Preferenceが変更されたのでBroadCastを投げる
        Intent pref_intent = new Intent();
        // Broadcasts the setting-changed action. The PARAM_SETTING_NAME extra holds the file key,
        // such as Pref_TimeFormat, not the widget key pref_TimeFormat.
        pref_intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED");
        pref_intent.putExtra("PARAM_SETTING_NAME", strPrefName);
        fcontext.sendBroadcast(pref_intent);
        return;
    }

    /**
     * Builds a text list of the holidays for the current and next calendar year in the chosen
     * locale, and shows it in a scrollable alert dialog with one OK button.
     */
    private void ShowNationalHolidays(Context fcontext) {
        String title = fcontext.getString(R.string.txt_option_dialogtitle_showholidays);
        String okString = fcontext.getString(R.string.txt_Ok);

        // Natinal HolidayのList取得
        // 今年と来年
        Calendar calendar = null;
        String strDefaultLocaleCode = VoiceTimeSignalLib.getDefaultLocaleCode();
        String strHolidayLocaleCode;

        // Reads through mContext while the rest uses fcontext; here both are the same activity,
        // since CreatePreferenceProc is given mContext.
        SharedPreferences isPrefs = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        strHolidayLocaleCode = isPrefs.getString("Pref_Alarm_holidaylocale", strDefaultLocaleCode);

        Date date = new Date();
        // Years come from the current time in the default-locale Calendar; the calendar variable
        // is later reused as the loop variable.
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        int iIndex = 0;
        int iMax = 0;
        int iYearOfThis = 0;
        int iYearOfNext = 0;
        List<Integer> listHoliday1 = new ArrayList<>();
        List<String> listNames1 = new ArrayList<>();
        List<Calendar> listCal1 = null;
        List<Integer> listHoliday2 = new ArrayList<>();
        List<String> listNames2 = new ArrayList<>();
        List<Calendar> listCal2 = null;

        listHoliday1.clear();
        listNames1.clear();
        listHoliday2.clear();
        listNames2.clear();

        iYearOfThis = calendar.get(Calendar.YEAR);
        iYearOfNext = iYearOfThis + 1;

        // Only the code JP, in any case, selects set 0 in Holidays.HolidayList; every other code
        // selects set 1. Each call also fills its own names list alongside the returned calendars.
        if (strHolidayLocaleCode.equalsIgnoreCase("JP")) {
            // Japan
            listCal1 = Holidays.HolidayList(fcontext, 0, iYearOfThis, listNames1);
            listCal2 = Holidays.HolidayList(fcontext, 0, iYearOfNext, listNames2);
        } else {
            // JP以外
            listCal1 = Holidays.HolidayList(fcontext, 1, iYearOfThis, listNames1);
            listCal2 = Holidays.HolidayList(fcontext, 1, iYearOfNext, listNames2);
        }

        // 今年
        String strHoliday1 = "";
        // Names are read at the same index as the calendars, so each names list must hold at least
        // as many entries as its calendar list.
        iMax = listCal1.size();
        for (iIndex = 0; iIndex < iMax; iIndex++) {
            calendar = listCal1.get(iIndex);
            String strNameOfHoliday = listNames1.get(iIndex);
            // Each line is the zero-padded year, month and day joined by slashes, then a space,
            // the name and a newline. Calendar.MONTH counts from 0, so month 0 with day 5 prints
            // as 01/05 after the year. Locale.US keeps the digits ASCII.
            strHoliday1 = strHoliday1 + String.format(Locale.US, "%04d/%02d/%02d",
                    calendar.get(Calendar.YEAR),
                    (calendar.get(Calendar.MONTH) + 1),
                    calendar.get(Calendar.DAY_OF_MONTH)
            ) + " " + strNameOfHoliday + "\n";
        }
        // 来年
        String strHoliday2 = "";
        // The shown text starts with this year's lines, then a dash separator line, then next
        // year's lines; strHoliday2 is the only string put in the dialog.
        strHoliday2 = strHoliday1 + "--------------------------------------------------\n";
        iMax = listCal2.size();
        for (iIndex = 0; iIndex < iMax; iIndex++) {
            calendar = listCal2.get(iIndex);
            String strNameOfHoliday = listNames2.get(iIndex);
            strHoliday2 = strHoliday2 + String.format(Locale.US, "%04d/%02d/%02d",
                    calendar.get(Calendar.YEAR),
                    (calendar.get(Calendar.MONTH) + 1),
                    calendar.get(Calendar.DAY_OF_MONTH)
            ) + " " + strNameOfHoliday + "\n";
        }

        TextView textView = new TextView(fcontext);
        // Text size is in density-independent units, while the scroll view padding values below
        // are raw pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setText(strHoliday2);

        // The ScrollView lets a long list scroll inside the dialog; the scroll bars overlay the
        // padding area instead of taking space from the text.
        ScrollView scrollView = new ScrollView(fcontext);
        scrollView.addView(textView);
        scrollView.setPadding(10, 5, 10, 5);
        scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(fcontext);
        alertDialog.setTitle(title);
        alertDialog.setView(scrollView);
        // The OK handler does nothing; the dialog closes by itself when the button is pressed, and
        // setCancelable lets the back key close it too.
        alertDialog.setPositiveButton(okString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NOP
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.create().show();

        return;
    }


}
