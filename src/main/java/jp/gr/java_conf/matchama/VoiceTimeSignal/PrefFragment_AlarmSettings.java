/*
 * Shows and edits the settings of one alarm as a preference screen. The alarm is picked by the
 * PARAM_ALARM_NO extra on the host activity's intent. onCreate loads the XML, reads the alarm
 * number, registers a receiver and builds a wait spinner. onCreateView then loads every per-alarm
 * value from the VoiceTimeSignal_Pref shared preferences into the fields, sets each preference's
 * checked state, default and summary, and attaches change listeners. Each listener updates its
 * field, redraws its summary and commits the value under a prefix plus the alarm number; most also
 * broadcast a changed-setting event. A cleared-settings broadcast for this alarm reloads and
 * redraws everything, and the sound is chosen in a separate activity whose result is stored the
 * same way.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * The host activity's intent must carry the alarm number, because onCreate reads it from
 * getActivity().getIntent(). No arguments bundle is used.
 */
public class PrefFragment_AlarmSettings extends PreferenceFragmentCompat {

    /**
     * Set to the host activity in onCreate. Every shared-preference read, broadcast, toast and
     * dialog here goes through it, so none of that code may run before onCreate.
     */
    private Context mContext = null;
    /**
     * Created in onCreate on the thread that runs it. PrefSummaryHandler posts summary updates
     * through it.
     */
    private Handler  mHandler = null;

    /**
     * Index of the alarm being edited, added as a decimal string to every per-alarm key. For
     * example, alarm 3 keeps its hour under Pref_Alarm_hour_3.
     */
    private int     mAlarmNo = 0;
    /**
     * LoadGlobalPreferenceValue overwrites these starting values before any preference is filled.
     * The defaults that count are the ones passed to getInt and getBoolean there; for example, the
     * days default to false there, not true.
     */
    private int     mHour = 0;
    private int     mMinute = 0;
    private boolean mbMon = true;
    private boolean mbTue = true;
    private boolean mbWed = true;
    private boolean mbThu = true;
    private boolean mbFri = true;
    private boolean mbSat = true;
    private boolean mbSun = true;
    private boolean mbHoliday = false;
    private boolean mbExHoliday = false;
    /**
     * Sound code returned by the sound selection activity. The value -1 makes the summary show the
     * no-sound text.
     */
    private int     mAlarmSound = -1;
    private boolean mbFadein = false;
    /**
     * Clamped to 1 to 5 on load, the same range as its seek bar.
     */
    private int     mFadeinSpeed = 3;
    /**
     * The value -1 stands for the maximum of the chosen stream. A stored value at or above that
     * maximum is turned into -1 when the screen is built and when the bar changes.
     */
    private int     mVolume = -1;
    private boolean mbVibrate = false;
    private boolean mbLedLight = false;
    /**
     * Compared with the parsed integers of the color value array to pick a list entry and a label.
     */
    private int     mLedColor = 2;
    private boolean mbSnooze = true;
    /**
     * Minutes, clamped to 1 to 30 on load and in the change listener.
     */
    private int     mSnoozeTime = 10;
    private boolean mbUseSliderbar = true;
    /**
     * Seek bar position from 0 to 4. It is matched against the interval value array to find its
     * label.
     */
    private int     mAlarmIntervalCode = 2;


    /**
     * Global, not per alarm: read from Pref_AlarmStreamType with no number suffix. The value 1
     * takes the volume maximum from the alarm stream; any other value uses the music stream.
     */
    private int     mAlarmStreamType = 0;

    private boolean     mbEnableAlarmName = false;
    private String      mstrAlarmName = "";



    /**
     * Shown before the sound selection activity starts. The receiver dismisses it when a
     * finish-spinner broadcast arrives, and onCreateView sends one of those itself.
     */
    private ProgressFragment    mWaitProgressDialog = null;


    /**
     * Holds the picker most recently opened by one of the three time click listeners; each click
     * replaces it with a new dialog.
     */
    private TimePickerDialog    mtimePickerDialog;



    /**
     * Routes the dialogs of the custom preferences. Keys in the first array open a seek bar dialog
     * and the snooze time key opens a step seek bar dialog. A helper returning true means it
     * showed the dialog, so the method returns. Only when both return false does the framework
     * show its own dialog.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // These keys must match the SeekBarDialogPreference keys looked up in
        // CreatePreferenceProc, or their dialogs fall through to the framework.
        final String[] aryStrSeekBar = {"Pref_Sound_Interval", "pref_Volume", "Pref_FadeinSpeed"};

        final String[] aryStrStepSeekBar = {"Pref_SnoozingTime"};

        final String  key = preference.getKey();
        if (CustomDialogLib.DisplaySeekBarDialogFragment(this, preference, key, aryStrSeekBar)){
            return;
        }
        if (CustomDialogLib.DisplayStepSeekBarDialogFragment(this, preference, key, aryStrStepSeekBar)){
            return;
        }

        super.onDisplayPreferenceDialog(preference);
    }


    /**
     * Left empty because onCreate adds the preference XML. The preferences exist before
     * onCreateView looks them up.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /**
     * Order matters here. The XML is added before anything calls findPreference, and mContext is
     * set before the receiver is registered with it. The spinner is also built here, so the
     * receiver has a dialog to dismiss once onCreateView sends its finish broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_alarmsettings);


        mContext = getActivity();
        mHandler = new Handler();


        // Defaults to 0 when the extra is missing, so such a launch edits alarm 0.
        mAlarmNo =  getActivity().getIntent().getIntExtra("PARAM_ALARM_NO", 0);


        // イベント受信設定
        IntentFilter    filter = new IntentFilter();
        // Cleared events carry an alarm number and are acted on only for this alarm.
        // Finish-spinner events dismiss the wait dialog.
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARMSETTING_CLEARED");
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
        // Registered as not exported, so broadcasts from other apps are not delivered to it.
        // onDestroy unregisters it through the same mContext.
        ContextCompat.registerReceiver(mContext, SettingsEventReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);


        // 待機用のSpinnerダイアログを生成
        mWaitProgressDialog = VoiceTimeSignalLib.MakeWaitSpinnerDialog(mContext);

    }

    /**
     * Rebuilds all preference state each time the view is created. It then sends the
     * finish-spinner broadcast, which the receiver from onCreate turns into dismissing the wait
     * dialog. The superclass builds the view only after the preferences are set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 各PreferenceへEventListenerを登録
        CreatePreferenceProc(mContext);

        // 新しい設定を表示したことを伝える
        SendFinishWaitSpinnerIntent();

        // スーパークラスを呼び出してViewを構築
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Unregisters from the same activity context used in onCreate. Unregistering a receiver that
     * is not registered throws, so registration and removal must stay paired one to one.
     */
    @Override
    public void onDestroy() {

        // イベント受信解除
        mContext.unregisterReceiver(SettingsEventReceiver);

        super.onDestroy();
    }


    /**
     * Only the action is set, so this goes out as an implicit broadcast. The receiver in this
     * class is one of the places it reaches.
     */
    private void SendFinishWaitSpinnerIntent () {
        Intent   intent = new Intent();
        intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
        mContext.sendBroadcast(intent);
    }

    /**
     * Fills the fields first, then sets up each preference group in screen order. Each block finds
     * its preference by key and casts it, so the keys and classes here must match
     * pref_alarmsettings. The context parameter is used only for the volume maximum lookup; the
     * local pref is written only when the stored volume is reset.
     */
    private void CreatePreferenceProc(Context context){
        // 設定値読み込み
        SharedPreferences  pref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

        // 設定値の呼び出し
        LoadGlobalPreferenceValue(mContext);

        //------------------------------------------------------------
        // アラーム名の設定
        //------------------------------------------------------------

        // アラーム名の有効化
        {
            CheckBoxPreference  prefCheckbox_AlarmName = (CheckBoxPreference)findPreference("Pref_Set_AlarmName");

            // The shown state comes from the per-alarm key read on load, so each alarm number gets
            // its own checkbox state even though the preference key is shared by all alarms.
            if (!mbEnableAlarmName){
                prefCheckbox_AlarmName.setChecked(false);
            }
            else {
                prefCheckbox_AlarmName.setChecked(true);
            }

            // Returning true lets the checkbox take the new state. commit saves synchronously, so
            // the value is on disk before the change broadcast goes out and its receivers read it.
            prefCheckbox_AlarmName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SharedPreferences  pref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                    // アラーム名を使うかどうかをチェックボックスの状態から反映させる
                    mbEnableAlarmName = (Boolean)newValue;
                    pref.edit().putBoolean("Pref_Alarm_enable_alarmname_" + Integer.toString(mAlarmNo), mbEnableAlarmName).commit();
                    // 設定変更を伝えるIntentを発信
                    SendSettingChangeEvent("Pref_Alarm_enable_alarmname_", mAlarmNo);

                    return true;
                }
            });
        }

        // アラーム名の設定
        {
            EditTextPreference  editTextPref = (EditTextPreference)findPreference("Pref_Set_EditAlarmName");

            // ShowAlarmNameSummary posts through mHandler, so the summary is applied after this
            // method returns, not at once.
            ShowAlarmNameSummary(mstrAlarmName);

            // Default and text both come from the per-alarm name, so the edit dialog opens with
            // this alarm's name. When nothing is stored, that is the name from
            // GetDefaultAlarmName.
            editTextPref.setDefaultValue(mstrAlarmName);
            editTextPref.setText(mstrAlarmName);
            editTextPref.setPersistent(true);

            // The new text is kept as entered, an empty string included. It is shown in the
            // summary, committed under the per-alarm name key, and then announced.
            editTextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SharedPreferences  pref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                    // 入力値を取得して、アラーム名のサマリーに反映させる
                    mstrAlarmName = (String)newValue;
                    ShowAlarmNameSummary(mstrAlarmName);

                    // アラーム名を保存
                    pref.edit().putString("Pref_Alarm_alarmname_" + Integer.toString(mAlarmNo), mstrAlarmName).commit();

                    // 設定変更を伝えるIntentを発信
                    SendSettingChangeEvent("Pref_Alarm_alarmname_", mAlarmNo);

                    return true;
                }
            });

        }

        //------------------------------------------------------------
        // 各設定のサマリー表示
        //------------------------------------------------------------

        // アラーム音の設定
        {
             PreferenceScreen    soundPrefScreen = (PreferenceScreen)findPreference("Pref_Sound");

            // This block only shows the summary. The value is changed in the separate sound
            // selection activity, not by this preference.
            ShowAlarmSoundSummary(mAlarmSound);

            // A click opens the sound picker with selection code 2 and the current sound. The
            // result comes back in LauncherSoundSelectActivity, which applies only results tagged
            // with code 2.
            soundPrefScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    StartSoundSelectActivity(mContext, 2, mAlarmSound);
                    return true;
                }
            });

        }

        // アラーム鳴動時間のサマリー表示
        {
            final SeekBarDialogPreference seekbarPref = (SeekBarDialogPreference)findPreference("Pref_Sound_Interval");

            // 表示文字列を設定
            String[]    aryStr = getResources().getStringArray(R.array.pref_List_AlarmInterval_Entries);
            String[]    aryStrValue = getResources().getStringArray(R.array.pref_List_AlarmInterval_Values);
            // The seek bar shows the entry labels instead of numbers. The range 0 to 4 set below
            // matches the clamp in the listener and on load.
            seekbarPref.setEntryAndValueArray(aryStr, aryStrValue);
            // バーの表示内容にテキストを使用
            seekbarPref.setShowEntryString(true);
            // 最小、最大値を設定
            seekbarPref.setMin(0);
            seekbarPref.setMax(4);

            // 前回値を設定
            ShowAlarmIntervalSummary(mAlarmIntervalCode);
            // setDefault gives the bar its starting position from the stored code.
            // ShowAlarmIntervalSummary, called just before, sets the matching default value string
            // from the same code.
            seekbarPref.setDefault(mAlarmIntervalCode);
            // 値を保存
            seekbarPref.setPersistent(true);

            // Clamps the new position to 0 to 4; for example, 6 would be stored as 4 and -1 as 0.
            // It commits the code under the per-alarm interval key but sends no change broadcast.
            seekbarPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mAlarmIntervalCode = (int)newValue;
                    if (mAlarmIntervalCode < 0){
                        mAlarmIntervalCode = 0;
                    }
                    else if (mAlarmIntervalCode > 4) {
                        mAlarmIntervalCode = 4;
                    }
                    ShowAlarmIntervalSummary(mAlarmIntervalCode);
                    // アラーム鳴動時間を保存
                    SharedPreferences   pref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                    pref.edit().putInt("Pref_Alarm_intervalcode_" + Integer.toString(mAlarmNo), mAlarmIntervalCode).commit();

                    return true;
                }
            });

        }



        // 時間設定
        {
            Preference  timePref = findPreference("Pref_Time");

            // Locale.US keeps the digits ASCII whatever the device locale. For example, hour 7 and
            // minute 5 give 07:05.
            String  szTime = String.format(Locale.US, "%02d:%02d", mHour, mMinute);
            if (timePref != null) {
                timePref.setSummary(szTime);

                // The click listener depends on the API level; RegisterTimePrefClickListener
                // chooses among three.
                RegisterTimePrefClickListener(timePref);
            }
        }


        // 繰り返しの曜日設定
        {
            MultiSelectListPreference   dowPref = (MultiSelectListPreference)findPreference("Pref_DayOfTheWeek2");

            // The summary text is built by VoiceTimeSignalLib. The checked items come from the
            // code strings made below.
            ShowDayOfTheWeekSummary(mbMon, mbTue, mbWed, mbThu, mbFri, mbSat, mbSun
            , mbHoliday, mbExHoliday);

            // Codes run from Monday 0 to Sunday 6, then 7 for holidays and 8 for ExHoliday. The
            // change listener parses these same strings back, so both sides must keep this
            // numbering.
            ArrayList<String>  prefValues = new ArrayList<>();
            MakeDayOfTheWeekPrefValues(prefValues,
                    mbMon, mbTue, mbWed, mbThu, mbFri, mbSat, mbSun
                    , mbHoliday, mbExHoliday);
            Set<String> setValues = new HashSet<String>();
            // 日付をStringで格納
            setValues.addAll(prefValues);
            // ListPreferenceへ登録
            if (dowPref != null) dowPref.setValues(setValues);

            // Rebuilds all nine day flags from the selected set. Every flag is cleared first, then
            // each selected string is parsed and its flag set, so unselected days end false.
            // Strings outside 0 to 8 match no case and are ignored; null entries are skipped.
            dowPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // The cast requires a HashSet. That same object is edited in place if code 8
                    // has to be removed.
                    HashSet<String> setDays = (HashSet<String>)newValue;
                    int     value = -1;
                    Iterator<String>    itrDays = setDays.iterator();

                    // 曜日の設定状態を初期化
                    mbMon = mbTue = mbWed = mbThu = mbFri = mbSat = mbSun = mbHoliday =mbExHoliday = false;

                    // 選択された曜日をチェック
                    while (itrDays.hasNext()){
                        String  strDay = itrDays.next();
                        // 無効値を除く
                        if (strDay != null) {
                            // 文字列からInt値に変換
                            value = Integer.parseInt(strDay);
                            switch (value) {
                                case 0:
                                    mbMon = true;
                                    break;
                                case 1:
                                    mbTue = true;
                                    break;
                                case 2:
                                    mbWed = true;
                                    break;
                                case 3:
                                    mbThu = true;
                                    break;
                                case 4:
                                    mbFri = true;
                                    break;
                                case 5:
                                    mbSat = true;
                                    break;
                                case 6:
                                    mbSun = true;
                                    break;
                                case 7:
                                    mbHoliday = true;
                                    break;
                                case 8:
                                    mbExHoliday = true;
                                    break;
                            }
                        }
                    }

                    // Two combinations drop ExHoliday and show a toast: ExHoliday chosen with
                    // holiday, or ExHoliday chosen with no weekday. For example, {7, 8} becomes
                    // holiday only, and {8} alone becomes an empty selection.
                    // LoadGlobalPreferenceValue applies the same two rules when it loads.
                    if (mbHoliday && mbExHoliday){
                        // 祝日/祝日以外が同時に選択されている場合、祝日以外の設定を消して警告を表示する
                        mbExHoliday = false;
                        Toast    toast = Toast.makeText(mContext, R.string.msg_Alarm_Set_HolidaysWrong, Toast.LENGTH_LONG);
                        toast.show();
                        // Taking code 8 out of the set and writing it back keeps the list's checks
                        // in step with the flags about to be stored.
                        DeleteExHolidayFromDayOfTheWeekMultiSelectListPreference((MultiSelectListPreference)preference, setDays);
                    }
                    else if(mbExHoliday
                            && (!mbMon) && (!mbTue) && (!mbWed) && (!mbThu) && (!mbFri) && (!mbSat) && (!mbSun)){
                        // 祝日以外のみが選択されている場合、祝日以外の設定を消して警告を表示する
                        mbExHoliday = false;
                        Toast    toast = Toast.makeText(mContext, R.string.msg_Alarm_Set_OnlyExholidays, Toast.LENGTH_LONG);
                        toast.show();
                        DeleteExHolidayFromDayOfTheWeekMultiSelectListPreference((MultiSelectListPreference)preference, setDays);
                    }

                    // Each of the nine flags is committed separately, every time, whether or not
                    // it changed.
                    SharedPreferences  pref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                    // 繰り返し曜日を保存
                    pref.edit().putBoolean("Pref_Alarm_mon_" + Integer.toString(mAlarmNo), mbMon).commit();
                    pref.edit().putBoolean("Pref_Alarm_tue_" + Integer.toString(mAlarmNo), mbTue).commit();
                    pref.edit().putBoolean("Pref_Alarm_wed_" + Integer.toString(mAlarmNo), mbWed).commit();
                    pref.edit().putBoolean("Pref_Alarm_thu_" + Integer.toString(mAlarmNo), mbThu).commit();
                    pref.edit().putBoolean("Pref_Alarm_fri_" + Integer.toString(mAlarmNo), mbFri).commit();
                    pref.edit().putBoolean("Pref_Alarm_sat_" + Integer.toString(mAlarmNo), mbSat).commit();
                    pref.edit().putBoolean("Pref_Alarm_sun_" + Integer.toString(mAlarmNo), mbSun).commit();
                    pref.edit().putBoolean("Pref_Alarm_holiday_" + Integer.toString(mAlarmNo), mbHoliday).commit();
                    pref.edit().putBoolean("Pref_Alarm_exholiday_" + Integer.toString(mAlarmNo), mbExHoliday).commit();

                    // Sets the summary directly instead of calling ShowDayOfTheWeekSummary. The
                    // text comes from the same library call with the same flags.
                    preference.setSummary(VoiceTimeSignalLib.getRepeatDayOfTheWeekString(mContext
                    , mbMon, mbTue, mbWed, mbThu, mbFri, mbSat, mbSun
                    , mbHoliday, mbExHoliday));

                    // 設定変更を伝えるIntentを発信
                    SendSettingChangeEvent("Pref_Alarm_mon_", mAlarmNo);

                    return true;
                }
            });

        }


        //------------------------------------------------------------
        // アラーム再生音設定
        //------------------------------------------------------------

        // フェードインの有効化
        {
            CheckBoxPreference  checkboxPref = (CheckBoxPreference)findPreference("Pref_Fadein");

            // The checkbox shows the per-alarm fade-in flag loaded from storage, not a value kept
            // under the preference's own key.
            if (!mbFadein){
                checkboxPref.setChecked(false);
            }
            else {
                checkboxPref.setChecked(true);
            }

            // Commits the per-alarm fade-in flag and announces it with the fade-in prefix.
            checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SharedPreferences  pref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                    // フェードインを使うかどうかをチェックボックスの状態から反映させる
                    mbFadein = (Boolean)newValue;
                    pref.edit().putBoolean("Pref_Alarm_fadein_" + Integer.toString(mAlarmNo), mbFadein).commit();
                    // 設定変更を伝えるIntentを発信
                    SendSettingChangeEvent("Pref_Alarm_fadein_", mAlarmNo);

                    return true;
                }
            });
        }


        // フェードインの速さ設定
        {
            final SeekBarDialogPreference seekbarPref = (SeekBarDialogPreference)findPreference("Pref_FadeinSpeed");

            // 表示文字列を設定
            String[]    aryStr = getResources().getStringArray(R.array.pref_list_FadeInSpeed_Entries);
            String[]    aryStrValue = getResources().getStringArray(R.array.pref_list_FadeInSpeed_Values);
            // The labels index the speed value array. The range 1 to 5 set below matches the clamp
            // applied to the stored speed on load.
            seekbarPref.setEntryAndValueArray(aryStr, aryStrValue);
            // バーの表示内容にテキストを使用
            seekbarPref.setShowEntryString(true);
            // 最小、最大値を設定
            seekbarPref.setMin(1);
            seekbarPref.setMax(5);
            // 前回値を設定
            ShowFadeinSpeedSummary(mFadeinSpeed);
            seekbarPref.setDefault(mFadeinSpeed);
            // 値を保存
            seekbarPref.setPersistent(true);

            // Stores whatever value the seek bar reports, redraws its label, and broadcasts with
            // the fade speed prefix.
            seekbarPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mFadeinSpeed = (int)newValue;
                    ShowFadeinSpeedSummary(mFadeinSpeed);
                    SharedPreferences pref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                    // 設定を保存
                    pref.edit().putInt("Pref_Alarm_fadeinspeed_" + Integer.toString(mAlarmNo), mFadeinSpeed).commit();
                    // 設定変更を伝えるIntentを発信
                    SendSettingChangeEvent("Pref_Alarm_fadeinspeed_", mAlarmNo);

                    return true;
                }
            });

        }

        // 音量設定
        {
            final SeekBarDialogPreference volumePref = (SeekBarDialogPreference)findPreference("pref_Volume");


            // 使用するストリームの最大ボリューム値を取得
            final int     ifVolumeMax;
            // The stream is chosen by the global stream type loaded earlier: 1 means the alarm
            // stream, any other value the music stream.
            if (mAlarmStreamType == 1){
                ifVolumeMax = VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_ALARM);
            }
            else {
                ifVolumeMax = VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_MUSIC);
            }
            // A maximum of 0 or less disables the preference, so the user cannot move the bar.
            if (ifVolumeMax <= 0) {
                // 最大ボリューム値を取得できなかった場合、音量設定を無効にする
                volumePref.setEnabled(false);
            }
            else {
                volumePref.setMax(ifVolumeMax);
            }

            // 前回値を設定
            volumePref.setMin(1);
            volumePref.setMax(ifVolumeMax);

            // A stored volume at or above the maximum is rewritten to -1 and committed. For
            // example, with a maximum of 15, a stored 15 or 20 becomes -1, which the summary shows
            // as the maximum text.
            if (mVolume >= ifVolumeMax) {
                // アラーム状態のメモリを書き換え
                mVolume = -1;
                // 設定を書き換え
                String strTemp = "Pref_Alarm_volume_" + Integer.toString(mAlarmNo);
                pref.edit().putInt(strTemp, mVolume).commit();
            }
            // サマリーを表示
            ShowVolumeSummary(mVolume);
            // With -1 the bar starts at the stream maximum; otherwise it starts at the stored
            // level.
            if (mVolume == -1){
                volumePref.setDefault(ifVolumeMax);
            }
            else {
                volumePref.setDefault(mVolume);
            }

            // 値を保存
            volumePref.setPersistent(true);


            // Choosing the top of the bar is stored as -1 rather than as the number. For example,
            // with a maximum of 15, choosing 15 stores -1 and choosing 14 stores 14. ifVolumeMax
            // is captured from this build, so a later change in the stream maximum is not seen
            // until the view is rebuilt.
            volumePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mVolume = (int)newValue;
                    if (mVolume >= ifVolumeMax){
                        mVolume = -1;
                    }
                    ShowVolumeSummary(mVolume);

                    SharedPreferences  pref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                    // 設定を保存
                    String strTemp = "Pref_Alarm_volume_" + Integer.toString(mAlarmNo);
                    pref.edit().putInt(strTemp, mVolume).commit();

                    // 設定変更を伝えるIntentを発信
                    SendSettingChangeEvent("Pref_Alarm_volume_", mAlarmNo);

                    return true;
                }
            });

        }

        // バイブの有効化
        {
            CheckBoxPreference  checkboxPref = (CheckBoxPreference)findPreference("Pref_Vibrate");

            // The checkbox is set from the per-alarm vibrate flag read on load.
            if (!mbVibrate){
                checkboxPref.setChecked(false);
            }
            else {
                checkboxPref.setChecked(true);
            }

            // Commits the per-alarm vibrate flag and broadcasts with the vibrate prefix.
            checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SharedPreferences  pref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                    // バイブを使うかどうかをチェックボックスの状態から反映させる
                    mbVibrate = (Boolean)newValue;
                    pref.edit().putBoolean("Pref_Alarm_vibrate_" + Integer.toString(mAlarmNo), mbVibrate).commit();
                    // 設定変更を伝えるIntentを発信
                    SendSettingChangeEvent("Pref_Alarm_vibrate_", mAlarmNo);

                    return true;
                }
            });
        }

        // ライトの有効化
        {
            CheckBoxPreference  checkboxPref = (CheckBoxPreference)findPreference("Pref_Light");

            if (!mbLedLight){
                checkboxPref.setChecked(false);
            }
            else {
                checkboxPref.setChecked(true);
            }

            // Commits the per-alarm light flag without sending a change broadcast.
            checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SharedPreferences  pref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                    // ライトを使うかどうかをチェックボックスの状態から反映させる
                    mbLedLight = (Boolean)newValue;
                    pref.edit().putBoolean("Pref_Alarm_ledlight_" + Integer.toString(mAlarmNo), mbLedLight).commit();

                    return true;
                }
            });
        }

        // ライトの色設定
        {
            ListPreference  listPref = (ListPreference)findPreference("Pref_LightColor");

            // The list is set only when a value in the color array parses to mLedColor. If nothing
            // matches, the list keeps whatever value it already had.
            String[]    aryStrValue = getResources().getStringArray(R.array.pref_list_color_values);

            // 現在の設定値を表示
            for (int iPos = 0; iPos < aryStrValue.length; iPos++){
                if (Integer.parseInt(aryStrValue[iPos]) == mLedColor){
                    listPref.setDefaultValue(aryStrValue[iPos]);
                    listPref.setValue(aryStrValue[iPos]);
                    listPref.setPersistent(true);
                    break;
                }
            }

            ShowLedColorSummary(mLedColor);

            listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Parses the chosen value string to an int and redraws the summary from it
                    // before storing it in the field. The new color is committed with no change
                    // broadcast.
                    int     value = Integer.parseInt((String)newValue);
                    // サマリーを表示
                    ShowLedColorSummary(value);
                    mLedColor = value;
                    SharedPreferences  pref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                    // ライトの色を保存
                    String strTemp = "Pref_Alarm_ledcolor_" + Integer.toString(mAlarmNo);
                    pref.edit().putInt(strTemp, mLedColor).commit();

                    return true;
                }
            });
        }

        // スライダーバーで止めることの有効化
        {
            CheckBoxPreference  checkboxPref = (CheckBoxPreference)findPreference("Pref_UseSliderbarToStop");

            // スライダーバーで止めることをチェックボックスの状態に反映
            if (!mbUseSliderbar){
                checkboxPref.setChecked(false);
            }
            else {
                checkboxPref.setChecked(true);
            }

            // スライダーバーで止めることを反映
            checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SharedPreferences  pref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                    // スライダーバーで止めることをチェックボックスの状態から読み込む
                    mbUseSliderbar = (Boolean)newValue;

                    // スライダーバーで止めることを保存
                    pref.edit().putBoolean("Pref_Alarm_usesliderbartostop_" + Integer.toString(mAlarmNo), mbUseSliderbar).commit();

                    return true;
                }
            });

        }


        //------------------------------------------------------------
        // アラーム停止設定
        //------------------------------------------------------------

        // Snooze機能の有効化
        {
            CheckBoxPreference  checkboxPref = (CheckBoxPreference)findPreference("Pref_Snooze");

            // Reflects the per-alarm snooze flag, which defaults to true when nothing is stored.
            if (!mbSnooze){
                checkboxPref.setChecked(false);
            }
            else {
                checkboxPref.setChecked(true);
            }

            // Commits the per-alarm snooze flag without a change broadcast.
            checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SharedPreferences  pref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                    // Snoozeをチェックボックスの状態から反映させる
                    mbSnooze = (Boolean)newValue;
                    pref.edit().putBoolean("Pref_Alarm_snooze_" + Integer.toString(mAlarmNo), mbSnooze).commit();

                    return true;
                }
            });
        }


        // Snooze機能の停止時間設定
        {
            final StepSeekBarDialogPreference stepseekbarPref = (StepSeekBarDialogPreference)findPreference("Pref_SnoozingTime");

            // 最小、最大値と前回値を設定
            stepseekbarPref.setMin(1);
            // The step bar range 1 to 30 matches the clamp in the listener below and in
            // LoadGlobalPreferenceValue.
            stepseekbarPref.setMax(30);
            stepseekbarPref.setPersistent(true);
            stepseekbarPref.setDefault(mSnoozeTime);
            ShowSnoozeTimeSummary(mSnoozeTime);

            stepseekbarPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Clamps to the bar range; for example, 0 is stored as 1 and 45 as 30. The
                    // value is committed with no change broadcast.
                    int value = (int)newValue;
                    if (value < 1) {
                        value = 1;
                    }
                    else if (value > 30) {
                        value = 30;
                    }

                    mSnoozeTime = value;
                    ShowSnoozeTimeSummary(mSnoozeTime);

                    SharedPreferences pref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                    // Snoozeの停止時間を保存
                    pref.edit().putInt("Pref_Alarm_snoozetime_" + Integer.toString(mAlarmNo), mSnoozeTime).commit();

                    return true;
                }
            });

        }
    }



    /**
     * Removes code 8 from the given set and writes the set back into the list preference. It does
     * nothing when the preference is null or the set has no 8. The caller's set is changed in
     * place.
     */
    private void DeleteExHolidayFromDayOfTheWeekMultiSelectListPreference(MultiSelectListPreference multiSelectListPreference, HashSet<String> setPref){
        // 祝日以外のPrefValuleを生成
        String  strExHoliday = Integer.toString(8);

        // 選択値から祝日以外を削除
        if ((multiSelectListPreference != null) && (setPref.contains(strExHoliday))){
            setPref.remove(strExHoliday);
            multiSelectListPreference.setValues(setPref);
        }
    }






    /**
     * With no handler given at registration, this runs on the main thread. Cleared events are
     * ignored when their PARAM_ALARM_NO differs from this alarm or is missing, since a missing
     * value reads as -1.
     */
    private BroadcastReceiver SettingsEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String  strAction = intent.getAction();

            if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARMSETTING_CLEARED".equals(strAction)){
                if (intent.getIntExtra("PARAM_ALARM_NO", -1) == mAlarmNo){
                    ClearAlarmSettings();
                }
            }
            else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER".equals(strAction)){
                VoiceTimeSignalLib.DismissSpinnerDialog(mWaitProgressDialog);
            }
        }
    };




    /**
     * Registered in a field initializer, so it happens when the fragment is built.
     * registerForActivityResult requires that it be called before the fragment is created.
     */
    ActivityResultLauncher<Intent> LauncherSoundSelectActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult()
            , new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                        /* 音の選択結果を受け取った場合 */
                        if (result.getResultCode() == Activity.RESULT_OK){
                            Intent data = result.getData();
                            if (data != null){
                                int     iCode = data.getIntExtra("PARAM_SOUNDSELECTION_CODE", 2);
                                int     iSoundSelected = data.getIntExtra("PARAM_SELECTEDSOUND_CODE", -1);
                                if (iCode == 2) {
                                    // サマリーを変更
                                    ShowAlarmSoundSummary(iSoundSelected);
                                    mAlarmSound = iSoundSelected;
                                    SharedPreferences pref = PrefFragment_AlarmSettings.this.mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                                    // アラーム音の設定を保存
                                    String strTemp = "Pref_Alarm_sound_" + Integer.toString(mAlarmNo);
                                    pref.edit().putInt(strTemp, mAlarmSound).commit();

                                    // 設定変更を伝えるIntentを発信
                                    SendSettingChangeEvent("Pref_Alarm_sound_", mAlarmNo);
                                }
                            }
                        }
                    }
            }
    );

    /**
     * Shows the wait spinner before launching. The host is cast to AppCompatActivity, so the host
     * must be one. The finish-spinner broadcast dismisses the spinner later. The context parameter
     * is used only to build the intent.
     */
    private void StartSoundSelectActivity(Context context, int iCode, int iAlarmSoundCode){

        VoiceTimeSignalLib.ShowSpinnerDialog((AppCompatActivity) getActivity(), mWaitProgressDialog);

        // 音の選択画面を表示
        Intent  intent = new Intent(context, Activity_SoundSelect.class);
        intent.putExtra("PARAM_SOUNDSELECTION_CODE", iCode);
        intent.putExtra("PARAM_SELECTEDSOUND_CODE", iAlarmSoundCode);

        LauncherSoundSelectActivity.launch(intent);
    }


    /**
     * Clears the list, then adds the code string of each true flag in fixed order 0 to 8. For
     * example, Monday, Friday and holiday give [0, 4, 7].
     */
    private void MakeDayOfTheWeekPrefValues(ArrayList<String> prefValues
    , boolean bMon, boolean bTue, boolean bWed, boolean bThu, boolean bFri
    , boolean bSat, boolean bSun, boolean bHoliday, boolean bExHoliday) {
        prefValues.clear();

        if (bMon){
            prefValues.add(Integer.toString(0));
        }
        if (bTue){
            prefValues.add(Integer.toString(1));
        }
        if (bWed){
            prefValues.add(Integer.toString(2));
        }
        if (bThu){
            prefValues.add(Integer.toString(3));
        }
        if (bFri){
            prefValues.add(Integer.toString(4));
        }
        if (bSat){
            prefValues.add(Integer.toString(5));
        }
        if (bSun){
            prefValues.add(Integer.toString(6));
        }

        if (bHoliday){
            prefValues.add(Integer.toString(7));
        }
        if (bExHoliday){
            prefValues.add(Integer.toString(8));
        }

    }

    /**
     * Reloads every field from storage for this alarm and pushes the values into all summaries,
     * checkboxes, the name text, the day list and the volume bar. The receiver calls it when a
     * cleared-settings event names this alarm.
     */
    void ClearAlarmSettings(){
        // 設定値の呼び出し
        LoadGlobalPreferenceValue(mContext);

        // サマリーを変更
        ShowAlarmSoundSummary(mAlarmSound);
        ShowTimeSummary(mHour, mMinute);
        ShowDayOfTheWeekSummary(mbMon, mbTue, mbWed, mbThu, mbFri, mbSat, mbSun
                , mbHoliday, mbExHoliday);
        ShowFadeinSpeedSummary(mFadeinSpeed);
        ShowVolumeSummary(mVolume);
        ShowLedColorSummary(mLedColor);
        ShowSnoozeTimeSummary(mSnoozeTime);
        ShowAlarmIntervalSummary(mAlarmIntervalCode);

        // 選択状態をリセット
        ((CheckBoxPreference)findPreference("Pref_Fadein")).setChecked(mbFadein);
        ((CheckBoxPreference)findPreference("Pref_Vibrate")).setChecked(mbVibrate);
        ((CheckBoxPreference)findPreference("Pref_Light")).setChecked(mbLedLight);
        ((CheckBoxPreference)findPreference("Pref_Snooze")).setChecked(mbSnooze);
        ((CheckBoxPreference)findPreference("Pref_UseSliderbarToStop")).setChecked(mbUseSliderbar);


        ((CheckBoxPreference)findPreference("Pref_Set_AlarmName")).setChecked(mbEnableAlarmName);
        EditTextPreference  editTextPref = (EditTextPreference)findPreference("Pref_Set_EditAlarmName");

        ShowAlarmNameSummary(mstrAlarmName);
        editTextPref.setDefaultValue(mstrAlarmName);
        editTextPref.setText(mstrAlarmName);


        MultiSelectListPreference   dowPref = (MultiSelectListPreference)findPreference("Pref_DayOfTheWeek2");

        ArrayList<String> prefValues = new ArrayList<>();
        MakeDayOfTheWeekPrefValues(prefValues,
                mbMon, mbTue, mbWed, mbThu, mbFri, mbSat, mbSun
                , mbHoliday, mbExHoliday);
        Set<String> setValues = new HashSet<String>();
        // 日付をStringで格納
        setValues.addAll(prefValues);
        // ListPreferenceへ登録
        if (dowPref != null) dowPref.setValues(setValues);

        SeekBarDialogPreference volumePref = (SeekBarDialogPreference)findPreference("pref_Volume");
        // With -1 the bar is placed at the music stream's maximum.
        if (mVolume == -1) {
            volumePref.setDefault(VoiceTimeSignalLib.getStreamMaxVolume(mContext, AudioManager.STREAM_MUSIC));
        } else {
            volumePref.setDefault(mVolume);
        }
    }



    // 設定値の呼び出し
    private void LoadGlobalPreferenceValue(Context context){
        // 設定値読み込み
        SharedPreferences  pref = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        // Reads every per-alarm value with a fallback for missing keys. It clamps fade speed to 1
        // to 5, snooze to 1 to 30 and interval to 0 to 4. Each key is a prefix plus this string,
        // for example Pref_Alarm_mon_0 for alarm 0.
        String  strNo = Integer.toString(mAlarmNo);

        // アラームの時刻を読み込み
        mHour = pref.getInt("Pref_Alarm_hour_" + strNo, 0);
        mMinute = pref.getInt("Pref_Alarm_minute_" + strNo, 0);

        // Days default to false, so an alarm with nothing stored starts with no repeat days.
        mbMon = pref.getBoolean("Pref_Alarm_mon_" + strNo, false);
        mbTue = pref.getBoolean("Pref_Alarm_tue_" + strNo, false);
        mbWed = pref.getBoolean("Pref_Alarm_wed_" + strNo, false);
        mbThu = pref.getBoolean("Pref_Alarm_thu_" + strNo, false);
        mbFri = pref.getBoolean("Pref_Alarm_fri_" + strNo, false);
        mbSat = pref.getBoolean("Pref_Alarm_sat_" + strNo, false);
        mbSun = pref.getBoolean("Pref_Alarm_sun_" + strNo, false);
        mbHoliday = pref.getBoolean("Pref_Alarm_holiday_" + strNo, false);
        mbExHoliday = pref.getBoolean("Pref_Alarm_exholiday_" + strNo, false);

        // Invalid ExHoliday combinations are corrected and committed here too, so storage and
        // fields agree before any preference is filled.
        if (mbHoliday && mbExHoliday){
            // 祝日/祝日以外が同時に選択されている場合、祝日以外の設定を消す
            mbExHoliday = false;
            pref.edit().putBoolean("Pref_Alarm_exholiday_" + strNo, mbExHoliday).commit();
        }
        else if(mbExHoliday
                && (!mbMon) && (!mbTue) && (!mbWed) && (!mbThu) && (!mbFri) && (!mbSat) && (!mbSun)){
            // 祝日以外のみが選択されている場合
            mbExHoliday = false;
            String  keyName = "Pref_Alarm_exholiday_" + strNo;
            pref.edit().putBoolean(keyName, mbExHoliday).commit();
        }

        // アラーム音
        mAlarmSound = pref.getInt("Pref_Alarm_sound_" + strNo, -1);

        mbFadein = pref.getBoolean("Pref_Alarm_fadein_" + strNo, false);
        mFadeinSpeed = pref.getInt("Pref_Alarm_fadeinspeed_" + strNo, 3);
        if (mFadeinSpeed < 1){
            mFadeinSpeed = 1;
        }
        else if (mFadeinSpeed > 5){
            mFadeinSpeed = 5;
        }

        // Not clamped here. The volume block in CreatePreferenceProc turns values at or above the
        // stream maximum into -1.
        mVolume = pref.getInt("Pref_Alarm_volume_" + strNo, -1);

        // 設定値を読み込み
        mbVibrate = pref.getBoolean("Pref_Alarm_vibrate_" + strNo, false);
        mbLedLight = pref.getBoolean("Pref_Alarm_ledlight_" + strNo, false);
        mLedColor = pref.getInt("Pref_Alarm_ledcolor_" + strNo, 2);

        // Snooze設定
        mbSnooze = pref.getBoolean("Pref_Alarm_snooze_" + strNo, true);
        mSnoozeTime = pref.getInt("Pref_Alarm_snoozetime_" + strNo, 10);
        if (mSnoozeTime < 1){
            mSnoozeTime = 1;
        }
        else if (mSnoozeTime > 30){
            mSnoozeTime = 30;
        }

        // スライダーバーで止める設定
        mbUseSliderbar = pref.getBoolean("Pref_Alarm_usesliderbartostop_" + strNo, true);

        // アラーム鳴動時間
        mAlarmIntervalCode = pref.getInt("Pref_Alarm_intervalcode_" + strNo, 2);
        if (mAlarmIntervalCode < 0){
            mAlarmIntervalCode = 0;
        }
        else if (mAlarmIntervalCode > 4){
            mAlarmIntervalCode = 4;
        }


        // Read without the alarm number suffix, so this value is shared by all alarms.
        mAlarmStreamType = pref.getInt("Pref_AlarmStreamType", 0);


        mbEnableAlarmName = pref.getBoolean("Pref_Alarm_enable_alarmname_" + strNo, false);
        // When no name is stored, the name comes from GetDefaultAlarmName for this alarm number.
        mstrAlarmName = pref.getString("Pref_Alarm_alarmname_" + strNo, VoiceTimeSignalLib.GetDefaultAlarmName(context, mAlarmNo));

    }




    /**
     * Finds the label by parsing each value string and comparing it with the code. The label array
     * is read at the same index, so it must be at least as long as the value array. If no value
     * matches, the summary is an empty string.
     */
    private void ShowAlarmSoundSummary(int iSoundCode){
        String  strSoundName = "";
        PreferenceScreen    soundPrefScreen = (PreferenceScreen)findPreference("Pref_Sound");

        if (iSoundCode != -1){
            String[]    aryStr = {};
            // 音声エンジンがTTSの場合はTTS用の表示名を使う
            if (mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE).getInt("Pref_VoiceEngine", 0) == 1){
                aryStr = getResources().getStringArray(R.array.pref_list_AlarmSound_TTS_Entries);
            }
            else {
                aryStr = getResources().getStringArray(R.array.pref_list_AlarmSound_Entries);
            }
            String[]    aryStrValue = getResources().getStringArray(R.array.pref_list_AlarmSound_Values);

            for (int iPos = 0; iPos < aryStrValue.length; iPos++){
                if (Integer.parseInt(aryStrValue[iPos]) == iSoundCode){
                    strSoundName = aryStr[iPos];

                    soundPrefScreen.setDefaultValue(aryStrValue[iPos]);
                    break;
                }
            }
        }
        else {
            strSoundName = getResources().getString(R.string.txt_Alarm_No_Sound);
        }

        soundPrefScreen.setSummary(strSoundName);

    }
    /**
     * Same lookup as the sound summary: the first value string that parses to the code gives the
     * label and the default value. A code with no match leaves an empty summary.
     */
    private void ShowAlarmIntervalSummary(int iIntervalCode){
        // サマリー表示

        SeekBarDialogPreference seekbarPref = (SeekBarDialogPreference)findPreference("Pref_Sound_Interval");

        String[]    aryStr = getResources().getStringArray(R.array.pref_List_AlarmInterval_Entries);
        String[]    aryStrValue = getResources().getStringArray(R.array.pref_List_AlarmInterval_Values);

        String      strInterval = "";
        // 現在の設定値を表示
        for (int iPos = 0; iPos < aryStrValue.length; iPos++){
            if (Integer.parseInt(aryStrValue[iPos]) == iIntervalCode){
                strInterval = aryStr[iPos];
                seekbarPref.setDefaultValue(aryStrValue[iPos]);
                break;
            }
        }
        seekbarPref.setSummary(strInterval);

    }
    /**
     * Same value-to-label lookup for the fade speed. A speed with no match in the value array
     * leaves the summary empty.
     */
    private void ShowFadeinSpeedSummary(int iFadeinSpeed){
        // サマリー表示
        SeekBarDialogPreference seekbarPref = (SeekBarDialogPreference)findPreference("Pref_FadeinSpeed");

        String[]    aryStr = getResources().getStringArray(R.array.pref_list_FadeInSpeed_Entries);
        String[]    aryStrValue = getResources().getStringArray(R.array.pref_list_FadeInSpeed_Values);

        String      strFadeinSpeed = "";
        // 現在の設定値を表示
        for (int iPos = 0; iPos < aryStrValue.length; iPos++){
            if (Integer.parseInt(aryStrValue[iPos]) == iFadeinSpeed){
                strFadeinSpeed = aryStr[iPos];
                seekbarPref.setDefaultValue(aryStrValue[iPos]);
                break;
            }
        }
        seekbarPref.setSummary(strFadeinSpeed);

    }

    /**
     * Used after a picker selection and after a clear, with the same zero-padded 24-hour format as
     * the initial summary.
     */
    private void ShowTimeSummary(int iHour, int iMinute){
        Preference  timePref = findPreference("Pref_Time");
        String  szTime = String.format(Locale.US, "%02d:%02d", iHour, iMinute);
        timePref.setSummary(szTime);
    }
    /**
     * The text is built by VoiceTimeSignalLib from the nine flags.
     */
    private void ShowDayOfTheWeekSummary(boolean bMon, boolean bTue, boolean bWed, boolean bThu, boolean bFri, boolean bSat, boolean bSun
            , boolean bHoliday, boolean bExHoliday){
        String  strDayOfTheWeek = VoiceTimeSignalLib.getRepeatDayOfTheWeekString(mContext, bMon, bTue, bWed, bThu, bFri, bSat, bSun
                , bHoliday, bExHoliday);
        MultiSelectListPreference dowPref = (MultiSelectListPreference)findPreference("Pref_DayOfTheWeek2");
        dowPref.setSummary(strDayOfTheWeek);
    }
    /**
     * Same value-to-label lookup, for the light color. An unmatched color leaves the summary empty
     * and the default value unchanged.
     */
    private void ShowLedColorSummary(int iLedColor){
        // サマリー表示
        ListPreference  listPref = (ListPreference)findPreference("Pref_LightColor");

        String[]    aryStr = getResources().getStringArray(R.array.pref_list_color_entries);
        String[]    aryStrValue = getResources().getStringArray(R.array.pref_list_color_values);

        String      strColor = "";
        // 現在の設定値を表示
        for (int iPos = 0; iPos < aryStrValue.length; iPos++){
            if (Integer.parseInt(aryStrValue[iPos]) == iLedColor){
                strColor = aryStr[iPos];
                listPref.setDefaultValue(aryStrValue[iPos]);
                break;
            }
        }
        listPref.setSummary(strColor);
    }

    /**
     * Shows the maximum-volume text for -1 and the number otherwise; for example, 7 shows "7".
     */
    private void ShowVolumeSummary(int iVolume){
        SeekBarDialogPreference seekbarPref = (SeekBarDialogPreference)findPreference("pref_Volume");

        // -1は最大音量を表す
        String  strVolume = "";
        if (mVolume == -1){
            strVolume = getResources().getString(R.string.txt_Volume_Max);
        }
        else {
            strVolume = Integer.toString(iVolume);
        }
        seekbarPref.setSummary(strVolume);

    }

    /**
     * Appends the minute unit string to the number; for example, 10 becomes "10" followed by the
     * unit text.
     */
    private void ShowSnoozeTimeSummary(int iSnoozeTime){
        // サマリー表示
        StepSeekBarDialogPreference stepseekbarPref = (StepSeekBarDialogPreference)findPreference("Pref_SnoozingTime");

        stepseekbarPref.setSummary(Integer.toString(iSnoozeTime) + getString(R.string.txt_Unit_Minute));
    }

    /**
     * The summary is posted through mHandler instead of being set at once.
     */
    private void ShowAlarmNameSummary(String strAlarmName){
        EditTextPreference  editTextPref = (EditTextPreference)findPreference("Pref_Set_EditAlarmName");
        PrefSummaryHandler(editTextPref, strAlarmName);
    }


    /**
     * The three listeners differ only in the dialog theme. Android 10 (Q) and above use the dark
     * Material alert theme, Lollipop up to Q the light one, and older versions the default. All
     * open a 24-hour picker.
     */
    private void RegisterTimePrefClickListener(Preference prefTime){
        // タイムピッカーの変更イベントリスナー

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            prefTime.setOnPreferenceClickListener(onPreferenceClickListener_OverQ);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            prefTime.setOnPreferenceClickListener(onPreferenceClickListener_OverL);
        }
        else {
            prefTime.setOnPreferenceClickListener(onPreferenceClickListener_UnderL);
        }

    }

    /**
     * The broadcast carries the key prefix rather than the full key, plus the alarm number, so a
     * receiver can rebuild the key as prefix plus number.
     */
    private void SendSettingChangeEvent(String strSettingName, int iAlarmNo){
        // 変更した状態を設定値に反映させるため、イベント通知を行う
        Intent  intent = new Intent();
        intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARMSETTING_CHANGED");

        intent.putExtra("PARAM_ALARMSETTINGS_NAME", strSettingName);
        intent.putExtra("PARAM_ALARM_NO", iAlarmNo);

        mContext.sendBroadcast(intent);

    }

    /**
     * Posts setSummary to mHandler's looper, so it runs later on that thread, after the current
     * code returns.
     */
    private void PrefSummaryHandler(final Preference pPreference, final String szText) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                pPreference.setSummary(szText);
            }
        });
    }



    /**
     * Commits hour and minute as two separate writes, then sends one broadcast with the hour
     * prefix to stand for the whole time change.
     */
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // 選択した時間をプリファレンスに反映させる
            mHour = hourOfDay;
            mMinute = minute;

            ShowTimeSummary(mHour, mMinute);

            SharedPreferences   pref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

            String  strHourKey = "Pref_Alarm_hour_" + Integer.toString(mAlarmNo);
            pref.edit().putInt(strHourKey, mHour).commit();
            String  strMinuteKey = "Pref_Alarm_minute_" + Integer.toString(mAlarmNo);
            pref.edit().putInt(strMinuteKey, mMinute).commit();

            // 設定変更を伝えるIntentを発信
            SendSettingChangeEvent("Pref_Alarm_hour_", mAlarmNo);
        }
    };


    /**
     * Each click builds a new dialog at the current mHour and mMinute and keeps it in
     * mtimePickerDialog.
     */
    private Preference.OnPreferenceClickListener onPreferenceClickListener_OverQ = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            int     iTheme = android.R.style.Theme_Material_Dialog_Alert;
            mtimePickerDialog = new TimePickerDialog(mContext, iTheme, onTimeSetListener, mHour, mMinute, true);
            mtimePickerDialog.show();

            return true;
        }
    };

    /**
     * Same as the Q listener, but with the light Material alert theme.
     */
    private Preference.OnPreferenceClickListener onPreferenceClickListener_OverL = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            int     iTheme = android.R.style.Theme_Material_Light_Dialog_Alert;
            mtimePickerDialog = new TimePickerDialog(mContext, iTheme, onTimeSetListener, mHour, mMinute, true);
            mtimePickerDialog.show();

            return true;
        }
    };

    /**
     * Uses the constructor without a theme argument, so the dialog takes the context's default.
     */
    private Preference.OnPreferenceClickListener onPreferenceClickListener_UnderL = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            mtimePickerDialog = new TimePickerDialog(mContext, onTimeSetListener, mHour, mMinute, true);
            mtimePickerDialog.show();

            return true;
        }
    };






}
