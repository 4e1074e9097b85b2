/*
 * Edits the stored settings of one schedule, chosen by the PARAM_SCHEDULE_NO extra of the hosting
 * activity's intent, in the shared preferences file "VoiceTimeSignal_Pref" under keys ending in
 * that number. Stored values are first loaded into fields, then bound into the preference widgets.
 * Each change listener updates its field, commits the per-schedule key, and for several settings
 * broadcasts a settings-changed event naming the key prefix. The five voice-timer preferences are
 * built in code and are kept in their category only while the schedule type is 1. A receiver
 * reloads everything when a cleared event arrives for this schedule. Sound choices go through a
 * separate activity whose result is routed by selection code 3 (voice timer) or 13 (notification).
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Xml;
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
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Holds one schedule's settings in fields that mirror the stored keys; summaries, listeners and
 * the voice-timer test intent all read these fields rather than re-reading storage.
 */
public class PrefFragment_ScheduleSettings extends PreferenceFragmentCompat {
    /**
     * The hosting activity, set in onCreate; every listener and helper uses it for preferences,
     * toasts and broadcasts, so none of them may run before onCreate.
     */
    private Context   mContext = null;
    /**
     * Created in onCreate on the thread running onCreate; PrefSummaryHandler posts summary updates
     * through it.
     */
    private Handler mHandler = null;
    /**
     * Replaced by a new dialog on each click of the time preference; only the latest one is
     * referenced.
     */
    private TimePickerDialog mtimePickerDialog;
    /**
     * Appended in decimal to every storage key, e.g. schedule 3 gives "Pref_Schedule_hour_3", and
     * compared with the schedule number carried by incoming cleared events.
     */
    private int       mScheduleNo = 0;                      // スケジュール番号

    /**
     * Hour 0-23 as delivered by TimePickerDialog; overwritten by LoadGlobalPreferenceValue, whose
     * stored default is 0.
     */
    private int       mHour = 0;                            // 設定されたアラームの開始時間
    private int       mMinute = 0;                          // 設定されたアラームの開始分
    /**
     * The true initial values of the day flags last only until LoadGlobalPreferenceValue, which
     * reads each flag with a default of false.
     */
    private boolean   mMon = true;                          // 月曜日フラグ
    private boolean   mTue = true;                          // 火曜日フラグ
    private boolean   mWed = true;                          // 水曜日フラグ
    private boolean   mThu = true;                          // 木曜日フラグ
    private boolean   mFri = true;                          // 金曜日フラグ
    private boolean   mSat = true;                          // 土曜日フラグ
    private boolean   mSun = true;                          // 日曜日フラグ
    /**
     * mHoliday and mExHoliday are never left both true, and mExHoliday is only kept when at least
     * one weekday flag is set; both the listener and the loader enforce this.
     */
    private boolean   mHoliday = false;                     // 休日フラグ
    private boolean   mExHoliday = false;                   // 祝日を除くフラグ
    /**
     * -1 means no type stored; ShowTypeSummary then shows the no-schedule text. Only the value 1
     * keeps the voice-timer preferences on screen.
     */
    private int       mScheduleType = -1;                   // 時報のタイプ
    /**
     * -1 means no sound chosen; the test preference then shows a toast instead of starting the
     * service.
     */
    private int       mVoiceTimerSound = -1;                // ボイスタイマー音
    /**
     * The count listener clamps new values to 1..10; a loaded value outside that range makes
     * CreateVoiceTimerCountPref select the first list value instead.
     */
    private int       mVoiceTimerCount = 1;                 // ボイスタイマー発声回数
    private boolean   mVoiceTimerSetVol = false;            // ボイスタイマーボリューム設定有無
    /**
     * Volume on the music-stream scale; LoadGlobalPreferenceValue lowers it to the stream maximum
     * when the stored value is larger.
     */
    private int       mVoiceTimerVolume = 1;                // ボイスタイマーのボリューム
    private boolean   mbRingNotification = false;           // ノーティフィケーションをならすかどうか
    /**
     * Same default as the one LoadGlobalPreferenceValue passes when the key is absent.
     */
    private int       mNotificationSound = 32;              // Notificationに使用するサウンド
    private boolean   mbSetNotificationVol = false;         // Notification再生時ボリューム設定有無
    private int       mNotificationVolume = 1;              // Notification再生時のボリューム
    private boolean   mbEnableScheduleName = false;         // スケジュール名設定するかどうか
    private String    mstrScheduleName = "";                // スケジュール名
    /**
     * Created in onCreate, shown just before the sound-select activity starts, and dismissed when
     * the finish-spinner broadcast arrives.
     */
    private ProgressFragment mWaitProgressDialog = null;    // 待機スピナダイヤログ

    /**
     * Registered in onCreate and unregistered in onDestroy; it handles exactly the two actions
     * added to the filter there.
     */
    private BroadcastReceiver SettingsEventReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A settings-cleared event carries the number of the schedule whose stored values were
            // reset.
            if("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SCHEDULESETTING_CLEARED".equals(action)){
                //設定内容クリアイベント受信
                int changedScheduleNo =
                        intent.getIntExtra("PARAM_SCHEDULE_NO",-1);
                // Only a matching schedule number triggers the reload; a missing extra yields -1.
                if(changedScheduleNo == mScheduleNo) ClearTimerSettings();
            }
            else if("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER".equals(action)){
                //待機スピナダイヤログ終了イベント受信
                VoiceTimeSignalLib.DismissSpinnerDialog(mWaitProgressDialog);
            }
        }
    };

    /**
     * Order matters: the XML hierarchy must be added before any findPreference call, and mContext
     * must be set before the receiver is registered with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //Preferenceファイル読み込み
        addPreferencesFromResource(R.xml.pref_schedulesettings);

        //各種オブジェクト初期化
        mContext = getActivity();
        // The no-argument Handler binds to the looper of the current thread, here the one running
        // the fragment lifecycle.
        mHandler = new Handler();

        //インテントよりスケジュール番号設定
        mScheduleNo = getActivity().getIntent().getIntExtra("PARAM_SCHEDULE_NO", 0);

        //イベント受信設定
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SCHEDULESETTING_CLEARED");
        intentfilter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
        // Not exported, so broadcasts from other apps are not delivered; broadcasts sent by this
        // app, including SendFinishWaitSpinnerIntent's, still arrive.
        ContextCompat.registerReceiver(mContext, SettingsEventReceiver, intentfilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //ダイヤログFragment作成
        mWaitProgressDialog = VoiceTimeSignalLib.MakeWaitSpinnerDialog(mContext);
    }

    /**
     * Left empty because the hierarchy is already added in onCreate through
     * addPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /**
     * Binding runs here on every view creation, after onCreate has loaded the hierarchy and set
     * mContext; the finish-spinner broadcast then reaches this fragment's own receiver, which
     * dismisses mWaitProgressDialog.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
        //プリファレンス作成処理
        CreatePreferenceProc(mContext);

        //待機スピナダイヤログ終了
        SendFinishWaitSpinnerIntent();

        // The base class builds the list view from the hierarchy already configured above.
        return super.onCreateView(inflater, container, bundle);
    }

    /**
     * Unregisters the receiver registered in onCreate so the activity context no longer holds it
     * after destruction.
     */
    @Override
    public void onDestroy(){
        //イベント受信解除
        mContext.unregisterReceiver(SettingsEventReceiver);
        super.onDestroy();
    }

    /**
     * The three keys use custom dialog fragments; any other preference falls through to the
     * default dialog handling.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference){
        String strImageListPrefKey[] = {"Pref_TimerType"};
        String strSeekBarPrefKey[] = {"Pref_NotificationVolume", "Pref_VoiceTimerVolume"};
        String key = preference.getKey();

        //ダイヤログ表示処理
        if(CustomDialogLib.DisplayImageListDialogFragment(this, preference, key, strImageListPrefKey)) return;
        else if(CustomDialogLib.DisplaySeekBarDialogFragment(this, preference, key, strSeekBarPrefKey)) return;
        else super.onDisplayPreferenceDialog(preference);
    }

    // 待機スピナダイヤログ終了イベント
    private void SendFinishWaitSpinnerIntent(){
        //待機スピナダイヤログ終了イベント発行
        Intent intentMsg = new Intent();
        // Same action this fragment's receiver listens for, so the broadcast also closes this
        // fragment's spinner.
        intentMsg.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
        mContext.sendBroadcast(intentMsg);
    }

    // プリファレンスのリスナ設定等をまとめて行う
    private void CreatePreferenceProc(final Context context){
        SharedPreferences sp;

        sp = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

        //プリファレンス変数読み込み
        LoadGlobalPreferenceValue(mContext);

        //スケジュール名有効化設定
        CheckBoxPreference checkBoxEnableScheduleName = (CheckBoxPreference)findPreference("Pref_Set_ScheduleName");
        // Mirrors the loaded flag onto the checkbox before the listener is attached, so this
        // setChecked raises no change event.
        if(mbEnableScheduleName == false){
            //無効
            checkBoxEnableScheduleName.setChecked(false);
        }
        else{
            //有効
            checkBoxEnableScheduleName.setChecked(true);
        }
        // Stores the new flag under the per-schedule key and announces it; returning true lets the
        // checkbox take the new state.
        checkBoxEnableScheduleName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences sp2 = mContext.
                        getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                //Pref_Set_ScheduleName変更
                mbEnableScheduleName=(boolean)newValue;
                // commit writes synchronously, so the value is stored before the change broadcast
                // on the next line is sent.
                sp2.edit()
                        .putBoolean("Pref_Schedule_Enable_Name_" + Integer.toString(mScheduleNo), mbEnableScheduleName)
                        .commit();
                // The event carries only the key prefix and schedule number; receivers must read
                // the new value from storage.
                SendSettingChangeEvent("Pref_Schedule_Enable_Name_", mScheduleNo);
                return true;
            }
        });

        //スケジュール名設定
        EditTextPreference preScheduleName = (EditTextPreference)findPreference("Pref_Set_EditScheduleName");
        // Summary text is applied through a posted runnable, so it appears after this method
        // returns.
        ShowScheduleNameSummary(mstrScheduleName);
        // Default and current text both take the loaded name, so the edit dialog opens with the
        // stored per-schedule name.
        preScheduleName.setDefaultValue(mstrScheduleName);
        preScheduleName.setText(mstrScheduleName);
        // Persisting applies to the preference's own key, which is separate from the per-schedule
        // key the listener writes.
        preScheduleName.setPersistent(true);
        // Renames the schedule: field, summary, per-schedule key and change event, in that order.
        preScheduleName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences sp3 = mContext.
                        getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                //Pref_Schedule_Name変更
                mstrScheduleName = (String)newValue;
                // Posted through mHandler like every schedule-name summary update.
                ShowScheduleNameSummary(mstrScheduleName); //サマリ表示更新
                sp3.edit()
                        .putString("Pref_Schedule_ScheuldeName_" + Integer.toString(mScheduleNo), mstrScheduleName)
                        .commit();
                // Uses the same misspelled key prefix as the write above, so receivers must match
                // that spelling.
                SendSettingChangeEvent("Pref_Schedule_ScheuldeName_", mScheduleNo);
                return true;
            }
        });

        //時報のタイプ
        ImageListDialogPreference listTimerType = (ImageListDialogPreference)findPreference("Pref_TimerType");

        // 画像リスト作成・設定
        TypedArray typedArray = getResources().obtainTypedArray(R.array.pref_List_ScheduleType_Images);
        // With an empty image array setImages is skipped and the preference keeps whatever images
        // it had.
        int resourceCount = typedArray.length();
        if (resourceCount > 0) {
            Drawable[] arrayImg = new Drawable[resourceCount];
            for (int i= 0; i<resourceCount; i++){
                arrayImg[i] = typedArray.getDrawable(i);
            }
            // Images are set in array order, so position i pairs with the i-th list entry.
            listTimerType.setImages(arrayImg);
        }
        // false keeps the small image variant in the list dialog.
        listTimerType.setBigImages(false);

        // Besides the summary, this selects the list value matching the loaded type, or the first
        // value when none matches.
        ShowTypeSummary(mScheduleType);
        // Stores the new type, refreshes the summary, broadcasts, then adds or removes the
        // voice-timer preferences to match it.
        listTimerType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue){
                SharedPreferences sp2;

                // List values arrive as strings, so the selected entry is parsed back to the int
                // stored under the type key.
                int scheduleType = Integer.parseInt((String)newValue);
                sp2 = mContext.
                        getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                //Pref_SchedulexTimer_TypeXX変更
                mScheduleType = scheduleType;
                ShowTypeSummary(mScheduleType);
                sp2.edit()
                        .putInt("Pref_Schedule_type_" + Integer.toString(mScheduleNo), mScheduleType)
                        .commit();
                SendSettingChangeEvent("Pref_Schedule_type_", mScheduleNo);

                //ボイスタイマー設定有無に応じたプリファレンス削除又は作成
                ChangePreferenceDisplay(mContext, mScheduleType);
                // Returning true lets the list store the selection it just made.
                return true;
            }
        });

        //時刻
        Preference prefTime = findPreference("Pref_Time");
        // Zero-padded 24-hour text, e.g. hour 7 and minute 5 give "07:05"; Locale.US keeps ASCII
        // digits whatever the device locale.
        String strTime = String.format(Locale.US,"%02d:%02d", mHour, mMinute);
        // Summary and click handling are skipped entirely when the XML lacks the time preference.
        if(prefTime != null){
            //サマリ設定
            prefTime.setSummary(strTime);
            // Installs one of three picker listeners depending on the running Android version.
            RegisterTimePrefClickListener(prefTime);
        }

        //常駐通知でならすかどうか
        CheckBoxPreference checkBoxRingNotification = (CheckBoxPreference)findPreference("Pref_RingNotification");
        // Set before the listener is attached, so loading the stored flag raises no change event.
        checkBoxRingNotification.setChecked(mbRingNotification);
        // Only the per-schedule key is committed here; no settings-changed broadcast is sent for
        // this flag.
        checkBoxRingNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences sp8 = mContext.
                        getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                //Pref_Schedule_xxx_RingNotification変更
                mbRingNotification=(boolean)newValue;
                String strPrefKey = "Pref_Schedule_RingNotification_" + Integer.toString(mScheduleNo);
                sp8.edit()
                        .putBoolean(strPrefKey, mbRingNotification)
                        .commit();
                return true;
            }
        });

        //Notificationで再生する音指定
        Preference prefNotificationSound = findPreference("Pref_Notification_Sound");
        // Shows the name of the loaded notification sound, or the no-sound text for -1.
        ShowNotificationSoundSummary(mNotificationSound);  //プレヴュー表示
        // Opens the sound picker with selection code 13; the choice comes back through
        // LauncherSoundSelectActivity, which stores it.
        prefNotificationSound.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //音選択画面呼び出し
                StartSoundSelectActivity(mContext, 13, mNotificationSound);
                return true;
            }
        });

        //Notification再生時にボリューム設定を行うか否か
        CheckBoxPreference cbPrefSetNotificationVol = (CheckBoxPreference)findPreference("Pref_SetNotificationVolume");
        // Loaded flag applied before the listener, like the other checkboxes.
        cbPrefSetNotificationVol.setChecked(mbSetNotificationVol);
        // Commits only the per-schedule flag; no change broadcast follows.
        cbPrefSetNotificationVol.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences sp9 = mContext.
                        getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                //Pref_Schedule_xx_SetNotificationVol変更
                mbSetNotificationVol=(boolean)newValue;
                String strPrefKey = "Pref_Schedule_SetNotificationVol_" + Integer.toString(mScheduleNo);
                sp9.edit()
                        .putBoolean(strPrefKey, mbSetNotificationVol)
                        .commit();
                return true;
            }
        });

        //Notification再生時のボリューム設定
        SeekBarDialogPreference seekBarNotificationVol = (SeekBarDialogPreference)findPreference("Pref_NotificationVolume");
        // Maximum index of the music stream, which bounds the notification volume seek bar.
        int maxVol = VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_MUSIC);
        // The range is 1..maxVol, so a chosen volume is never 0.
        seekBarNotificationVol.setMin(1);       //最小値は必ず1
        seekBarNotificationVol.setMax(maxVol);
        seekBarNotificationVol.setSummary(Integer.toString(mNotificationVolume));
        seekBarNotificationVol.setPersistent(true);
        // Starts the seek bar at the loaded volume, already clamped to maxVol by
        // LoadGlobalPreferenceValue.
        seekBarNotificationVol.setDefault(mNotificationVolume);
        seekBarNotificationVol.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The seek bar preference delivers an Integer, so the cast unboxes directly; the
                // summary shows the raw number.
                int volume = (int)newValue;
                preference.setSummary(Integer.toString(volume));
                mNotificationVolume = volume;
                SharedPreferences sp10 = mContext.
                        getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                // Stored under the per-schedule key without a change broadcast.
                String strPrefKey = "Pref_Schedule_NotificationVolume_" + Integer.toString(mScheduleNo);
                sp10.edit()
                        .putInt(strPrefKey, mNotificationVolume)
                        .commit();
                return true;
            }
        });

        // 曜日設定
        MultiSelectListPreference multiListDow = (MultiSelectListPreference) findPreference("Pref_dayOfTheWeek2");
        // Summary text comes from the loaded flags, before the selection set is built.
        ShowDayOfTheWeekSummary(mMon, mTue, mWed, mThu, mFri, mSat, mSun, mHoliday, mExHoliday);
        ArrayList<String> arrayListDow = new ArrayList<>();
        // The library fills the list with the value strings for the set flags, which become the
        // selected items of the multi-select list.
        VoiceTimeSignalLib.MakeDayOfTheWeekPrefValues(arrayListDow, mMon, mTue, mWed, mThu, mFri, mSat, mSun, mHoliday, mExHoliday);
        Set<String> setDowStr = new HashSet<>();
        setDowStr.addAll(arrayListDow);
        // Replacing the selection with the loaded set keeps the dialog's checked items in step
        // with storage.
        if(multiListDow != null) multiListDow.setValues(setDowStr);
        // Rebuilds all nine day flags from the selected set, applies the holiday rules, commits
        // nine keys and broadcasts one change event.
        multiListDow.setOnPreferenceChangeListener(new  Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue){
                Iterator it;
                // newValue is the selection set from the multi-select list, holding value strings
                // such as "0" to "8".
                HashSet selectedDays = (HashSet)newValue;
                it = selectedDays.iterator();

                //リスト初期化
                mMon = mTue = mWed = mThu = mFri = mSat = mSun = mHoliday = mExHoliday = false;

                //リスト再設定
                while(it.hasNext()){
                    // Null entries are skipped before parsing.
                    String strVal = (String)it.next();
                    if(strVal == null) continue;

                    // Each value string maps to one flag below; numbers outside 0..8 match no case
                    // and set nothing.
                    int i = Integer.parseInt(strVal);
                    // Mapping: 0 Monday through 6 Sunday, 7 holidays, 8 excluding holidays.
                    switch(i){
                        case 0:
                            mMon = true;
                            break;
                        case 1:
                            mTue = true;
                            break;

                        case 2:
                            mWed = true;
                            break;

                        case 3:
                            mThu = true;
                            break;

                        case 4:
                            mFri = true;
                            break;

                        case 5:
                            mSat = true;
                            break;

                        case 6:
                            mSun = true;
                            break;

                        case 7:
                            mHoliday = true;
                            break;

                        case 8:
                            mExHoliday = true;
                            break;
                    }
                }

                //祝日と祝日を除くが同時に有効になった場合
                if((mHoliday == true) && (mExHoliday == true)){
                    // Example: selection {"0","7","8"} sets mMon, mHoliday and mExHoliday;
                    // holidays win, mExHoliday is cleared, a toast explains, and "8" is removed
                    // from the same set object the listener received.
                    mExHoliday = false;
                    Toast.makeText(mContext, R.string.msg_Alarm_Set_HolidaysWrong, Toast.LENGTH_LONG).show();
                    //プリファレンスから祝日を除くを取り除く
                    DeleteExHolidayFromDayOfTheWeekMultiSelectListPreference((MultiSelectListPreference)preference, selectedDays);
                }
                //祝日を除くのみが有効になった場合
                else if((mExHoliday == true) && (!mMon && !mTue && !mWed && !mThu && !mFri && !mSat && !mSun)){
                    // Example: selection {"8"} alone leaves every weekday false, so excluding
                    // holidays has nothing to apply to and is cleared with its own toast.
                    mExHoliday = false;
                    Toast.makeText(mContext, R.string.msg_Alarm_Set_OnlyExholidays, Toast.LENGTH_LONG).show();
                    //プリファレンスから祝日を除くを取り除く
                    DeleteExHolidayFromDayOfTheWeekMultiSelectListPreference((MultiSelectListPreference)preference, selectedDays);
                }

                // Each flag gets its own edit and commit, so all nine keys are written even when
                // only one changed.
                SharedPreferences sp2 = mContext.
                        getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                //Pref_SchedulexTimer_yy各ボタンに応じた変数を変更
                String strScheduleNo = Integer.toString(mScheduleNo);
                sp2.edit()
                        .putBoolean("Pref_Schedule_mon_" + strScheduleNo, mMon)
                        .commit();

                sp2.edit()
                        .putBoolean("Pref_Schedule_tue_" + strScheduleNo, mTue)
                        .commit();

                sp2.edit()
                        .putBoolean("Pref_Schedule_wed_" + strScheduleNo, mWed)
                        .commit();

                sp2.edit()
                        .putBoolean("Pref_Schedule_thu_" + strScheduleNo, mThu)
                        .commit();

                sp2.edit()
                        .putBoolean("Pref_Schedule_fri_" + strScheduleNo, mFri)
                        .commit();

                sp2.edit()
                        .putBoolean("Pref_Schedule_sat_" + strScheduleNo, mSat)
                        .commit();

                sp2.edit()
                        .putBoolean("Pref_Schedule_sun_" + strScheduleNo, mSun)
                        .commit();

                sp2.edit()
                        .putBoolean("Pref_Schedule_holiday_" + strScheduleNo, mHoliday)
                        .commit();

                sp2.edit()
                        .putBoolean("Pref_Schedule_exholiday_" + strScheduleNo, mExHoliday)
                        .commit();

                //プリファレンスサマリ書き換え
                preference.setSummary(VoiceTimeSignalLib.getRepeatDayOfTheWeekString(mContext, mMon, mTue, mWed, mThu, mFri, mSat, mSun, mHoliday, mExHoliday));

                // One event with the Monday prefix stands for all nine day keys written above.
                SendSettingChangeEvent("Pref_Schedule_mon_", mScheduleNo);
                return true;
            }
        });

        //ボイスタイマー設定プリファレンス作成
        CreateVoiceTimerSoundPref(mContext);
        CreateVoiceTimerCountPref(mContext);
        CreateVoiceTimerSetVolPref(mContext);
        CreateVoiceTimerVolumePref(mContext);
        CreateVoiceTimerTestPref(mContext);

        //ボイスタイマー設定有無に応じたプリファレンス削除又は作成
        ChangePreferenceDisplay(mContext, mScheduleType);
    }

    // 曜日プリファレンスから祝日を除くを取り除く
    private void DeleteExHolidayFromDayOfTheWeekMultiSelectListPreference(MultiSelectListPreference preference,
                                                                          HashSet set){
        // "8" is the value string of the excluding-holidays item, the same number handled by case
        // 8 above.
        String strExHoliday = Integer.toString(8);
        // Does nothing when the preference is null or the set lacks "8"; otherwise the set is
        // trimmed and written back into the preference.
        if(preference != null && set.contains(strExHoliday)){
            set.remove(strExHoliday);
            preference.setValues(set);
        }
    }

    // ボイスタイマー設定有無に応じたプリファレンス削除又は作成
    private void ChangePreferenceDisplay(Context context, int scheduleType){
        // Type 1 makes sure all five voice-timer preferences exist; any other type removes them
        // from the category.
        PreferenceCategory prefcat_schedule_type =
                (PreferenceCategory) findPreference("Pref_Category_Set_Schedule_Type");
        // Each one is created only if missing, so repeated type changes to 1 never add a second
        // copy of the same key through this path.
        if(scheduleType == 1){
            //プリファレンスが削除されていた場合に再作成する
            if (prefcat_schedule_type.findPreference("Pref_VoiceTimerSound") == null)
                CreateVoiceTimerSoundPref(context);
            if (prefcat_schedule_type.findPreference("Pref_VoiceTimerCount") == null)
                CreateVoiceTimerCountPref(context);
            if (prefcat_schedule_type.findPreference("Pref_VoiceTimerSetVolume") == null)
                CreateVoiceTimerSetVolPref(context);
            if (prefcat_schedule_type.findPreference("Pref_VoiceTimerVolume") == null)
                CreateVoiceTimerVolumePref(context);
            if (prefcat_schedule_type.findPreference("Pref_VoiceTimerTest") == null)
                CreateVoiceTimerTestPref(context);
        }
        else{
            //プリファレンス削除
            DeletePrefFromCategory(context, "Pref_Category_Set_Schedule_Type", "Pref_VoiceTimerSound");
            // Removal is keyed, so preferences already absent are skipped without error.
            DeletePrefFromCategory(context, "Pref_Category_Set_Schedule_Type", "Pref_VoiceTimerCount");
            DeletePrefFromCategory(context, "Pref_Category_Set_Schedule_Type", "Pref_VoiceTimerSetVolume");
            DeletePrefFromCategory(context, "Pref_Category_Set_Schedule_Type", "Pref_VoiceTimerVolume");
            DeletePrefFromCategory(context, "Pref_Category_Set_Schedule_Type", "Pref_VoiceTimerTest");
        }
    }

    // カテゴリーからのプリファレンス削除
    private boolean DeletePrefFromCategory(Context context, String Category, String key){
        //キーからカテゴリ取得
        PreferenceCategory prefcat = (PreferenceCategory) findPreference(Category);
        // Returns true only when both the category and the keyed preference exist and the category
        // reports the removal.
        if(prefcat != null) {
            //カテゴリに属するプリファレンス取得
            Preference pref = prefcat.findPreference(key);
            if(pref != null) {
                //カテゴリに属するプリファレンスの存在を確認
                return prefcat.removePreference(pref);
            }
        }
        // A missing category or missing preference both give false.
        return false;
    }

    // ボイスタイマー音プリファレンス作成
    private void CreateVoiceTimerSoundPref(Context context){
        // Adds a fresh preference to the category; the lookup below returns null only if the
        // category was absent and nothing was added.
        CreateDynamicVoiceTimerSoundListPreference(context);
        // Looking up by key after creation attaches the summary and click listener to the
        // preference now in the hierarchy.
        Preference pref = findPreference("Pref_VoiceTimerSound");
        // No category means no preference, so there is nothing to bind.
        if(pref == null)return;

        //音楽プレヴュー表示
        ShowVoiceTimerSoundSummary(mVoiceTimerSound);
        //ClickListener設定
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            // Opens the sound picker with selection code 3; the result handler stores the choice
            // and broadcasts a change.
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //音選択画面呼び出し
                StartSoundSelectActivity(mContext, 3, mVoiceTimerSound);
                return true;
            }
        });
    }

    //ボイスタイマー音プリファレンス作成
    private void CreateDynamicVoiceTimerSoundListPreference(Context context){
        // A plain preference with no stored value; it only displays the chosen sound and reacts to
        // clicks.
        Preference pref = new Preference(context);
        pref.setKey("Pref_VoiceTimerSound");
        pref.setTitle(getString(R.string.txt_schedule_VoiceTimer_Sound));

        //ボイスタイマーカテゴリに設定を追加
        PreferenceCategory prefcat_schedule_type =
                (PreferenceCategory) findPreference("Pref_Category_Set_Schedule_Type");
        // Without the category the new preference is discarded and later lookups return null.
        if(prefcat_schedule_type != null) {
            prefcat_schedule_type.addPreference(pref);
        }
    }

    //ボイスタイマー発声回数プリファレンス作成
    private void CreateVoiceTimerCountPref(Context context){

        //ボイスタイマー発声回数プリファレンス作成
        CreateDynamicVoiceTimerCountListPreference(context);

        // Fetches the list just added to the category; null means the category was missing.
        ListPreference timerCount = (ListPreference) findPreference("Pref_VoiceTimerCount");
        if(timerCount == null)return;

        //発声回数設定確認
        ShowVoiceTimerCountSummary(mVoiceTimerCount);
        String[] strEntries =
                getResources().getStringArray(R.array.pref_list_VoiceTimerCount_Entries);
        String[] strValues =
                getResources().getStringArray(R.array.pref_list_VoiceTimerCount_Values);
        // Out-of-range counts select the first list value; e.g. a stored 0 or 11 shows the first
        // entry.
        if((mVoiceTimerCount < 1)
                || (mVoiceTimerCount > 10)){
            timerCount.setDefaultValue(strValues[0]);
            timerCount.setValue(strValues[0]);
            timerCount.setPersistent(true);
        }
        else{
            // In range, the value string whose number equals the count is selected; if none
            // matches, no selection is set here.
            for(int i=0; i<strValues.length; i++){
                if(Integer.parseInt(strValues[i])==mVoiceTimerCount){
                    timerCount.setDefaultValue(strValues[i]);
                    timerCount.setValue(strValues[i]);
                    timerCount.setPersistent(true);
                    break;
                }
            }
        }

        //ボイスタイマー発声回数設定リスナ設定
        timerCount.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // List values are strings; parsing then clamping keeps the count in 1..10, e.g.
                // "12" becomes 10 and "0" becomes 1.
                int timerCount = Integer.parseInt((String)newValue);

                //ボイスタイマー発声回数補正(1～10回)
                if(timerCount < 1){
                    timerCount = 1;
                }
                else if(timerCount > 10){
                    timerCount = 10;
                }

                //ボイスタイマー回数サマリ書き換え
                ShowVoiceTimerCountSummary(timerCount);
                //ボイスタイマー回数変数書き換え
                mVoiceTimerCount = timerCount;
                //ボイスタイマー回数Preference書き換え
                SharedPreferences sp = mContext.
                        getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                // The clamped count is committed under the per-schedule key; no change broadcast
                // follows.
                String StrPrefKey = "Pref_Schedule_VoiceTimer_Count_" + Integer.toString(mScheduleNo);
                sp.edit()
                        .putInt(StrPrefKey, mVoiceTimerCount)
                        .commit();
                return true;
            }
        });
    }

    //ボイスタイマー発声回数プリファレンス作成
    private void CreateDynamicVoiceTimerCountListPreference(Context context){
        // Entries and values come from two resource arrays that must be the same length and order,
        // since a selection is matched by position.
        ListPreference timerCount = new ListPreference(context);
        timerCount.setKey("Pref_VoiceTimerCount");
        timerCount.setTitle(getString(R.string.txt_schedule_VoiceTimer_Count));
        timerCount.setDialogTitle(getString(R.string.txt_schedule_VoiceTimer_DialogTitle_Count));

        String[] strEntries =
                getResources().getStringArray(R.array.pref_list_VoiceTimerCount_Entries);
        String[] strValues =
                getResources().getStringArray(R.array.pref_list_VoiceTimerCount_Values);

        timerCount.setEntries(strEntries);
        timerCount.setEntryValues(strValues);
        PreferenceCategory prefcat_schedule_type =
                (PreferenceCategory) findPreference("Pref_Category_Set_Schedule_Type");
        if(prefcat_schedule_type != null) {
            prefcat_schedule_type.addPreference(timerCount);
        }
    }

    //ボイスタイマー時ボリューム設定プリファレンス作成
    private void CreateVoiceTimerSetVolPref(Context context){
        //ボイスタイマーボリューム設定チェックボックス作成
        CreateDynamicVoiceTimerSetVolCheckBoxPreference(context);

        //チェックボックス取得
        CheckBoxPreference cb =
                (CheckBoxPreference)findPreference("Pref_VoiceTimerSetVolume");
        if(cb == null)return;

        //ボイスタイマーボリューム設定状態確認
        if(mVoiceTimerSetVol == false){
            //OFFの場合
            cb.setChecked(false);
        }
        else{
            //ON
            cb.setChecked(true);
        }

        //ボイスタイマー時のボリューム設定変更リスナ設定
        cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mVoiceTimerSetVol = (boolean)newValue;
                //ボイスタイマーボリューム設定Preference書き換え
                SharedPreferences sp = mContext.
                        getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                String StrPrefKey = "Pref_Schedule_VoiceTimer_SetVol_" + Integer.toString(mScheduleNo);
                sp.edit()
                        .putBoolean(StrPrefKey, mVoiceTimerSetVol)
                        .commit();
                return true;
            }
        });
    }

    //ボイスタイマーボリューム設定プリファレンス作成
    private void CreateDynamicVoiceTimerSetVolCheckBoxPreference(Context context){
        // New checkbox whose summary follows its checked state via the on and off texts.
        CheckBoxPreference vt_setvolBox = new CheckBoxPreference(context);
        vt_setvolBox.setKey("Pref_VoiceTimerSetVolume");
        vt_setvolBox.setTitle(getString(R.string.txt_schedule_VoiceTimer_SetVol));
        vt_setvolBox.setSummaryOn(R.string.txt_schedule_VoiceTimer_SetVol_Summary_On);
        vt_setvolBox.setSummaryOff(R.string.txt_schedule_VoiceTimer_SetVol_Summary_Off);
        PreferenceCategory prefcat_schedule_type =
                (PreferenceCategory) findPreference("Pref_Category_Set_Schedule_Type");
        if(prefcat_schedule_type != null) {
            // Added only when the category exists; the volume seek bar's dependency below relies
            // on this key being present.
            prefcat_schedule_type.addPreference(vt_setvolBox);
        }
    }

    //ボイスタイマーボリューム設定プリファレンス作成
    private void CreateVoiceTimerVolumePref(Context context){
        //ボイスタイマーボリューム設定プリファレンス作成
        CreateDynamicVoiceTimerVolumeSeekBarPreference(context);

        //ボイスタイマーボリューム設定シークバー取得
        SeekBarDialogPreference seekBarVoiceTimerVol =
                (SeekBarDialogPreference)findPreference("Pref_VoiceTimerVolume");
        // Null when the category was missing and the seek bar was not added.
        if(seekBarVoiceTimerVol == null)return;

        //ボイスタイマーボリューム設定
        int maxVolume = VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_MUSIC);
        // A stream maximum of 0 or less disables the seek bar and leaves the maximum set at
        // creation.
        if(maxVolume<=0){
            seekBarVoiceTimerVol.setEnabled(false);
        }
        else{
            seekBarVoiceTimerVol.setMax(maxVolume);
        }
        // Summary shows the raw loaded volume number.
        seekBarVoiceTimerVol.setSummary(Integer.toString(mVoiceTimerVolume));
        seekBarVoiceTimerVol.setPersistent(true);
        // Starting position of the seek bar, already clamped to the stream maximum at load time.
        seekBarVoiceTimerVol.setDefault(mVoiceTimerVolume);

        //ボイスタイマーボリューム設定変更リスナ設定
        seekBarVoiceTimerVol.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The seek bar delivers an Integer; the summary and field take the same number.
                int voiceTimerVolume = (int )newValue;
                preference.setSummary(Integer.toString(voiceTimerVolume));

                ///ボイスタイマーボリューム設定変更処理
                mVoiceTimerVolume = voiceTimerVolume;
                //ボイスタイマーボリューム設定Preference書き換え
                SharedPreferences sp = mContext.
                        getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
                // Committed under the per-schedule key without a change broadcast.
                String StrPrefKey = "Pref_Schedule_VoiceTimer_Volume_" + Integer.toString(mScheduleNo);
                sp.edit()
                        .putInt(StrPrefKey, mVoiceTimerVolume)
                        .commit();

                return true;
            }
        });
    }

    //ボイスタイマーボリューム設定プリファレンス作成
    private void CreateDynamicVoiceTimerVolumeSeekBarPreference(Context context){
        // The seek bar dialog layout is parsed only to obtain an AttributeSet for the preference
        // constructor.
        XmlPullParser layoutparser =
                context.getResources().getLayout(R.layout.layout_preference_dialog_seekbar);
        AttributeSet attr = Xml.asAttributeSet(layoutparser);

        // Built with attributes from that layout, then configured in code with key, titles, range
        // and text color.
        SeekBarDialogPreference vt_volumeSeekBar = new SeekBarDialogPreference(context, attr);
        vt_volumeSeekBar.setKey("Pref_VoiceTimerVolume");
        vt_volumeSeekBar.setTitle(getString(R.string.txt_schedule_VoiceTimer_Volume));

        vt_volumeSeekBar.setDialogTitle(getString(R.string.txt_schedule_VoiceTimer_DialogTitle_Volume));
        vt_volumeSeekBar.setDialogMessage(getString(R.string.txt_schedule_VoiceTimer_DialogMessage_Volume));
        // Same music-stream maximum used for the notification volume; CreateVoiceTimerVolumePref
        // sets it again when positive.
        vt_volumeSeekBar.setMax(VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_MUSIC));
        // Lower bound of 1, matching the notification volume seek bar.
        vt_volumeSeekBar.setMin(1);
        vt_volumeSeekBar.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        PreferenceCategory prefcat_schedule_type =
                (PreferenceCategory) findPreference("Pref_Category_Set_Schedule_Type");
        if(prefcat_schedule_type != null) {
            prefcat_schedule_type.addPreference(vt_volumeSeekBar);
            // The dependency is set after adding to the hierarchy so the checkbox key can be
            // resolved; the seek bar is then disabled while that checkbox is unchecked. Both
            // callers create the checkbox first.
            vt_volumeSeekBar.setDependency("Pref_VoiceTimerSetVolume");
        }
    }

    //ボイスタイマーテスト実行処理プリファレンス作成
    private void CreateVoiceTimerTestPref(Context context){
        CreateDynamicVoiceTimerTestScreenPreference(context);
        Preference pref = findPreference("Pref_VoiceTimerTest");
        if(pref == null)return;

        //ClickListener設定
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // A sound of -1 means nothing was chosen, so only a toast is shown and the service
                // is not started.
                if(mVoiceTimerSound == -1){
                    //音声が指定されていない
                    Toast.makeText(mContext, R.string.msg_schedule_voicetimer_soundnotspecified, Toast.LENGTH_SHORT).show();
                    return true;
                }
                //ボイスタイマーをIntent発行
                Intent intent = new Intent(context, VoiceTimeSignalService.class);
                // Trigger code read by the service; the remaining extras carry the current field
                // values so the test uses unsaved-free in-memory settings.
                intent.putExtra("PARAM_SERVICE_TRIGGER", 10);
                intent.putExtra("PARAM_SCHEDULE_VOICETIMER_SOUND", mVoiceTimerSound);
                intent.putExtra("PARAM_SCHEDULE_VOICETIMER_COUNT", mVoiceTimerCount);
                intent.putExtra("PARAM_SCHEDULE_VOICETIMER_SETVOL", mVoiceTimerSetVol);
                intent.putExtra("PARAM_SCHEDULE_VOICETIMER_VOLUME", mVoiceTimerVolume);
                // Marks the start as a test run of this schedule's voice timer.
                intent.putExtra("PARAM_SCHEDULE_VOICETIMER_TEST", true);
                intent.putExtra("PARAM_SCHEDULE_NO", mScheduleNo);
                // Starts the service directly from the click with the values gathered above.
                context.startService(intent);
                return true;
            }
        });
    }

    //ボイスタイマーテスト実行Preference作成
    private void CreateDynamicVoiceTimerTestScreenPreference(Context context){
        // A plain clickable preference with no stored value.
        Preference pref = new Preference(context);
        pref.setKey("Pref_VoiceTimerTest");
        pref.setTitle(getString(R.string.txt_schedule_VoiceTimer_Test));

        //ボイスタイマーカテゴリに設定を追加
        PreferenceCategory prefcat_schedule_type =
                (PreferenceCategory) findPreference("Pref_Category_Set_Schedule_Type");
        // Added only when the category exists; otherwise CreateVoiceTimerTestPref finds nothing
        // and returns.
        if(prefcat_schedule_type != null) {
            prefcat_schedule_type.addPreference(pref);
        }
    }

    // 音選択画面呼び出し
    private void StartSoundSelectActivity(Context context, int soundSelectionCode, int InitialCode){

        //選択ダイヤログの待機スピナ表示開始
        VoiceTimeSignalLib.ShowSpinnerDialog((AppCompatActivity)getActivity(), mWaitProgressDialog);

        //音選択画面呼び出し
        Intent intent = new Intent(context, Activity_SoundSelect.class);
        // The code names which setting is being chosen; the activity returns it so the result
        // handler can route the choice.
        intent.putExtra("PARAM_SOUNDSELECTION_CODE", soundSelectionCode);
        // The current sound, so the picker can open with it selected.
        intent.putExtra("PARAM_SELECTEDSOUND_CODE", InitialCode);
        // Launched through the launcher registered as a field, which must be registered before the
        // fragment is started.
        LauncherSoundSelectActivity.launch(intent);
    }

    //音選択画面からの結果受け取り
    ActivityResultLauncher<Intent> LauncherSoundSelectActivity =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        // Handles the picker's result: only RESULT_OK with non-null data is used,
                        // and the returned code selects which sound field is updated.
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Cancelled or failed picks leave the fields and storage unchanged.
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent data = result.getData();
                                // RESULT_OK without data also changes nothing.
                                if (data == null) return;
                                SharedPreferences sp = mContext.
                                        getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                                //音選択画面からの戻り値取得(3:ボイスタイマー音、13:Notification音)
                                int intentcode = data.getIntExtra("PARAM_SOUNDSELECTION_CODE", 3);
                                switch (intentcode) {
                                    // Code 3: voice-timer sound; a missing selected-sound extra
                                    // stores -1, which means no sound.
                                    case 3:
                                    {
                                        //音選択画面からの復帰であればボイスタイマー音設定値を取得する
                                        mVoiceTimerSound = data.getIntExtra("PARAM_SELECTEDSOUND_CODE",-1);

                                        //ボイスタイマー音プレヴュー書き換え
                                        ShowVoiceTimerSoundSummary(mVoiceTimerSound);

                                        //ボイスタイマー音Preference書き換え
                                        String StrPrefKey = "Pref_Schedule_VoiceTimer_Sound_" + Integer.toString(mScheduleNo);
                                        // Committed before the broadcast so receivers reading
                                        // storage see the new sound.
                                        sp.edit()
                                                .putInt(StrPrefKey, mVoiceTimerSound)
                                                .commit();
                                        // Only the voice-timer sound announces a change; the
                                        // notification sound in case 13 does not.
                                        SendSettingChangeEvent("Pref_Schedule_VoiceTimer_Sound_", mScheduleNo);
                                    }break;
                                    // Code 13: notification sound, stored under its per-schedule
                                    // key without a broadcast.
                                    case 13:
                                    {
                                        //音選択画面からの復帰であればNotificationに設定される音の設定値取得
                                        mNotificationSound = data.getIntExtra("PARAM_SELECTEDSOUND_CODE",-1);
                                        //プレヴュー書き換え
                                        ShowNotificationSoundSummary(mNotificationSound);
                                        // Per-schedule key that LoadGlobalPreferenceValue reads
                                        // with default 32.
                                        String strPrefKey = "Pref_Schedule_NotificationSound_" + Integer.toString(mScheduleNo);
                                        sp.edit()
                                                .putInt(strPrefKey, mNotificationSound)
                                                .commit();
                                    }break;
                                }
                            }
                        }
                    });

    //時刻設定画面TimeSetListener
    private TimePickerDialog.OnTimeSetListener onTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                // Receives hour 0-23 and minute from the picker, updates the summary, commits both
                // keys, then sends one event using the hour prefix for both.
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Fields are updated first so a reopened picker starts from the new time.
                    mHour = hourOfDay;
                    mMinute = minute;
                    //時刻プレヴュー書き換え
                    ShowTimeSummary(mHour, mMinute);
                    SharedPreferences sp = mContext.
                            getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

                    //Pref_SchedulexStartTime変更
                    sp.edit()
                            .putInt("Pref_Schedule_hour_" + Integer.toString(mScheduleNo), mHour)
                            .commit();
                    // Minute gets its own commit after the hour; the single broadcast follows both
                    // writes.
                    sp.edit()
                            .putInt("Pref_Schedule_minute_" + Integer.toString(mScheduleNo), mMinute)
                            .commit();
                    // One event covers hour and minute; receivers must read both keys.
                    SendSettingChangeEvent("Pref_Schedule_hour_", mScheduleNo);
                }
            };

    //Android 10以上用時刻設定画面
    private Preference.OnPreferenceClickListener
            onPreferenceClickListener_OverQ = new Preference.OnPreferenceClickListener() {
        // Used from Android 10 on; shows a dark material alert-themed picker in 24-hour mode
        // starting at the current fields.
        @Override
        public boolean onPreferenceClick(Preference preference) {
            //タイムピッカーを表示します
            mtimePickerDialog = new TimePickerDialog(
                    mContext,
                    android.R.style.Theme_Material_Dialog_Alert,
                    onTimeSetListener,
                    mHour,
                    mMinute,
                    true);
            // hourOfDay は0-23の範囲で、setIs24HourViewがfalseでも内部的には0-23で管理されています
            mtimePickerDialog.show();
            // Returning true marks the click as handled.
            return true;
        }
    };

    //Android 9.0までの時刻設定画面
    private Preference.OnPreferenceClickListener
            onPreferenceClickListener_OverL = new Preference.OnPreferenceClickListener() {
        // Used from Lollipop up to Android 9; same picker with the light material alert theme.
        @Override
        public boolean onPreferenceClick(Preference preference) {
            //タイムピッカーを表示します
            mtimePickerDialog = new TimePickerDialog(
                    mContext,
                    android.R.style.Theme_Material_Light_Dialog_Alert,
                    onTimeSetListener,
                    mHour,
                    mMinute,
                    true);
            // hourOfDay は0-23の範囲で、setIs24HourViewがfalseでも内部的には0-23で管理されています
            mtimePickerDialog.show();
            // Returning true marks the click as handled.
            return true;
        }
    };

    //Android L未満用時刻設定画面
    private Preference.OnPreferenceClickListener
            onPreferenceClickListener_UnderL = new Preference.OnPreferenceClickListener() {
        // Used below Lollipop; the picker takes the context's default theme.
        @Override
        public boolean onPreferenceClick(Preference preference) {
            //タイムピッカーを表示します
            mtimePickerDialog = new TimePickerDialog(
                    mContext,
                    onTimeSetListener,
                    mHour,
                    mMinute,
                    true);
            // hourOfDay は0-23の範囲で、setIs24HourViewがfalseでも内部的には0-23で管理されています
            mtimePickerDialog.show();
            // Returning true marks the click as handled.
            return true;
        }
    };

    //設定内容クリア時の表示更新
    void ClearTimerSettings(){
        //プリファレンス再読み込み
        LoadGlobalPreferenceValue(mContext);

        //Scheduleタイプ
        ShowTypeSummary(mScheduleType);

        //時刻
        ShowTimeSummary(mHour, mMinute);

        //曜日
        ShowDayOfTheWeekSummary(mMon, mTue, mWed, mThu, mFri, mSat, mSun, mHoliday, mExHoliday);

        //常駐通知で音を鳴らす
        final CheckBoxPreference checkBoxRingNotification =
                (CheckBoxPreference) findPreference("Pref_RingNotification");
        // Reapplies the reloaded flag; ClearTimerSettings first reloads every field from storage,
        // then pushes each into its widget.
        checkBoxRingNotification.setChecked(mbRingNotification);

        //常駐通知をならす際にボリュームを設定する
        final CheckBoxPreference cb_setnotificationvol =
                (CheckBoxPreference)findPreference("Pref_SetNotificationVolume");
        // Reloaded notification-volume flag shown again.
        cb_setnotificationvol.setChecked(mbSetNotificationVol);

        //常駐通知をならす際のボリューム
        final SeekBarDialogPreference seekBarNotificationVol =
                (SeekBarDialogPreference)findPreference("Pref_NotificationVolume");
        // Summary, persistence and starting position all take the reloaded volume, matching
        // CreatePreferenceProc's setup.
        seekBarNotificationVol.setSummary(Integer.toString(mNotificationVolume));
        seekBarNotificationVol.setPersistent(true);
        seekBarNotificationVol.setDefault(mNotificationVolume);

        //スケジュール名有効化設定
        CheckBoxPreference checkBoxEnableScheduleName = (CheckBoxPreference)findPreference("Pref_Set_ScheduleName");
        // Reloaded schedule-name flag shown again.
        checkBoxEnableScheduleName.setChecked(mbEnableScheduleName);

        //スケジュール名設定
        EditTextPreference preScheduleName = (EditTextPreference)findPreference("Pref_Set_EditScheduleName");
        // Name summary goes through the handler post, like every other name summary update.
        ShowScheduleNameSummary(mstrScheduleName);
        preScheduleName.setDefaultValue(mstrScheduleName);
        // Text and default both take the reloaded name so the edit dialog opens with it.
        preScheduleName.setText(mstrScheduleName);

        // 曜日設定
        MultiSelectListPreference multiListDow = (MultiSelectListPreference) findPreference("Pref_dayOfTheWeek2");
        // Selection set rebuilt from the reloaded flags, as in CreatePreferenceProc.
        ArrayList<String> arrayListDow = new ArrayList<>();
        VoiceTimeSignalLib.MakeDayOfTheWeekPrefValues(arrayListDow, mMon, mTue, mWed, mThu, mFri, mSat, mSun, mHoliday, mExHoliday);
        Set<String> setDowStr = new HashSet<String>();
        setDowStr.addAll(arrayListDow);
        // Guarded lookup; the summary was already refreshed by ShowDayOfTheWeekSummary above.
        if(multiListDow != null) multiListDow.setValues(setDowStr);


        //ボイスタイマー設定プリファレンス再度作成
        ChangePreferenceDisplay(mContext, mScheduleType);
    }

    //プリファレンス変数読み込み処理
    private void LoadGlobalPreferenceValue(Context context){
        // Reads every per-schedule key into the fields, repairing two day-rule conflicts and two
        // volume overruns by writing corrected values back.
        SharedPreferences sp = context.
                getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

        //設定時刻のプリファレンスを読み込み
        String strScheduleNo = Integer.toString(mScheduleNo);

        // Missing time keys default to 00:00.
        mHour = sp.getInt("Pref_Schedule_hour_" + strScheduleNo, 0);
        mMinute = sp.getInt("Pref_Schedule_minute_" + strScheduleNo, 0);

        //曜日設定のプリファレンスを読み込み
        mMon = sp.getBoolean("Pref_Schedule_mon_" + strScheduleNo, false);

        mTue = sp.getBoolean("Pref_Schedule_tue_" + strScheduleNo, false);

        mWed = sp.getBoolean("Pref_Schedule_wed_" + strScheduleNo, false);

        mThu = sp.getBoolean("Pref_Schedule_thu_" + strScheduleNo, false);

        mFri = sp.getBoolean("Pref_Schedule_fri_" + strScheduleNo, false);

        mSat = sp.getBoolean("Pref_Schedule_sat_" + strScheduleNo, false);

        mSun = sp.getBoolean("Pref_Schedule_sun_" + strScheduleNo, false);

        mHoliday = sp.getBoolean("Pref_Schedule_holiday_" + strScheduleNo, false);

        mExHoliday = sp.getBoolean("Pref_Schedule_exholiday_" + strScheduleNo, false);

        // Holidays together with excluding holidays keeps holidays: the field is cleared and false
        // is committed so storage agrees.
        if((mHoliday == true) && (mExHoliday == true)){
            mExHoliday = false;
            //祝日と祝日を除くが同時に設定されている場合は祝日設定を優先し、祝日を除くを無効にする
            String strPrefKey = "Pref_Schedule_exholiday_" + Integer.toString(mScheduleNo);
            sp.edit()
                    .putBoolean(strPrefKey, false)
                    .commit();
        }
        else if((mExHoliday == true) && (!mMon && !mTue && !mWed && !mThu && !mFri && !mSat && !mSun)){
            // Excluding holidays with no weekday set is cleared and committed, the same rule the
            // day listener applies.
            mExHoliday = false;
            //祝日を除くのみが設定されている場合、祝日を除くを無効にする
            String strPrefKey = "Pref_Schedule_exholiday_" + Integer.toString(mScheduleNo);
            sp.edit()
                    .putBoolean(strPrefKey, false)
                    .commit();
        }

        //時報設定のプリファレンスを読み込み
        mScheduleType = sp.getInt("Pref_Schedule_type_" + strScheduleNo, -1);

        //ボイスタイマー音設定プリファレンスを読み込み
        mVoiceTimerSound = sp.getInt("Pref_Schedule_VoiceTimer_Sound_" + strScheduleNo, -1);

        //常駐通知で音を鳴らすかどうかを設定するプリファレンス読み込み
        mbRingNotification = sp.getBoolean("Pref_Schedule_RingNotification_" + strScheduleNo, false);

        //Notificationで鳴らすサウンドを設定するプリファレンスを読み込み
        mNotificationSound = sp.getInt("Pref_Schedule_NotificationSound_" + strScheduleNo, 32);

        //Notification再生時にボリューム設定を行うか否かの設定読み込み
        mbSetNotificationVol = sp.getBoolean("Pref_Schedule_SetNotificationVol_" + strScheduleNo, false);

        //Notification再生時のボリューム読み込み
        int maxVol = VoiceTimeSignalLib.getStreamMaxVolume(mContext, AudioManager.STREAM_MUSIC);
        // A non-positive stream maximum is raised to 1 so both volume defaults and clamps stay at
        // least 1.
        if(maxVol <= 0) maxVol = 1;
        // Missing volume defaults to the maximum, e.g. a maximum of 15 gives 15.
        mNotificationVolume = sp.getInt("Pref_Schedule_NotificationVolume_" + strScheduleNo, maxVol);
        // A stored volume above the maximum is lowered and written back, e.g. stored 20 with a
        // maximum of 15 becomes 15.
        if(mNotificationVolume > maxVol){
            mNotificationVolume = maxVol;
            sp.edit()
                    .putInt("Pref_Schedule_NotificationVolume_" + strScheduleNo, mNotificationVolume)
                    .commit();
        }

        //ボイスタイマー回数プリファレンス読み込み
        mVoiceTimerCount = sp.getInt("Pref_Schedule_VoiceTimer_Count_" + strScheduleNo, 1);

        //ボイスタイマー音量設定プリファレンス読み込み
        mVoiceTimerSetVol = sp.getBoolean("Pref_Schedule_VoiceTimer_SetVol_" + strScheduleNo, false);

        //ボイスタイマーボリュームプリファレンス読み込み
        mVoiceTimerVolume = sp.getInt("Pref_Schedule_VoiceTimer_Volume_" + strScheduleNo, maxVol);
        // Same clamp-and-write-back for the voice-timer volume.
        if(mVoiceTimerVolume > maxVol){
            mVoiceTimerVolume = maxVol;
            sp.edit()
                    .putInt("Pref_Schedule_VoiceTimer_Volume_" + strScheduleNo, mVoiceTimerVolume)
                    .commit();
        }

        //スケジュール名有効化設定プリファレンス読み込み
        mbEnableScheduleName = sp.getBoolean("Pref_Schedule_Enable_Name_" + strScheduleNo, false);

        //スケジュール名プリファレンス読み込み
        mstrScheduleName = sp.getString("Pref_Schedule_ScheuldeName_" + strScheduleNo, VoiceTimeSignalLib.GetDefaultScheduleName(context, mScheduleNo));
    }

    // 時報のタイププレビュー変更
    private void ShowTypeSummary(int ScheduleType){

        //プレヴュー設定
        ImageListDialogPreference listTimerType = (ImageListDialogPreference)findPreference("Pref_TimerType");
        // Stays the no-schedule text when no list value equals the type, e.g. the default -1.
        String str = getString(R.string.txt_schedule_noschedule);

        //プリファレンス表示文字列
        String[] strEntrys = getResources().getStringArray(R.array.pref_List_ScheduleType_Entries);

        //プリファレンス値
        String[] strValues = getResources().getStringArray(R.array.pref_List_ScheduleType_Values);

        // Compares against the field mScheduleType rather than the parameter; every caller passes
        // that same field.
        boolean bSet = false;
        for (int i=0; i<strValues.length; i++) {
            // Entries and values are matched by position, so both arrays must be in the same
            // order.
            if(Integer.parseInt(strValues[i])==mScheduleType){
                str = strEntrys[i];
                listTimerType.setDefaultValue(strValues[i]);
                listTimerType.setValue(strValues[i]);
                listTimerType.setPersistent(true);
                bSet = true;
                break;
            }
        }
        // With no match the first value is selected in the list, but the summary keeps the
        // no-schedule text.
        if(bSet != true){
            listTimerType.setDefaultValue(strValues[0]);
            listTimerType.setValue(strValues[0]);
            listTimerType.setPersistent(true);
        }

        listTimerType.setSummary(str);
    }

    // 時刻プレヴュー変更
    private void ShowTimeSummary(int hour, int minute){
        Preference prefAlarmTime = findPreference("Pref_Time");
        // Same "%02d:%02d" format as the initial summary, e.g. 23 and 0 give "23:00".
        String strTime = String.format(Locale.US,"%02d:%02d", hour, minute);
        prefAlarmTime.setSummary(strTime); //サマリ表示更新
    }

    // 曜日文字列を変更
    private void ShowDayOfTheWeekSummary(boolean bMon, boolean bTue, boolean bWed, boolean bThu, boolean bFri,
                                         boolean bSat, boolean bSun, boolean bHoliday,  boolean bExHoliday){

        // The library turns the nine flags into the display string for the summary.
        String str = VoiceTimeSignalLib.getRepeatDayOfTheWeekString(mContext, bMon, bTue, bWed, bThu, bFri, bSat, bSun, bHoliday, bExHoliday);

        MultiSelectListPreference multiListDow =
                (MultiSelectListPreference) findPreference("Pref_dayOfTheWeek2");
        multiListDow.setSummary(str);
    }

    //スケジュールボイスタイマー音プレヴュー変更
    private void ShowVoiceTimerSoundSummary(int voiceTimerSound){
        Preference pref = findPreference("Pref_VoiceTimerSound");
        if(pref == null)return;

        String str="";
        // The voice engine setting picks between the TTS entry names and the standard ones; both
        // are indexed by position in the shared values array.
        if(voiceTimerSound !=-1){
            String[] strEntries_vt;
            int voiceEngine = 0;
            SharedPreferences sp = mContext.
                    getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

            //音声エンジン情報取得
            voiceEngine = sp.getInt("Pref_VoiceEngine", 0);

            //音声エンジンに応じた選択リスト取得
            if(voiceEngine == 1){
                //TTSです
                strEntries_vt =
                        getResources().getStringArray(R.array.pref_List_VoiceTimerSound_TTS_Entries);
            }
            else{
                //Standardです
                strEntries_vt =
                        getResources().getStringArray(R.array.pref_List_VoiceTimerSound_Entries);
            }
            //プリファレンス値
            String[] strValues = getResources().
                    getStringArray(R.array.pref_List_VoiceTimerSound_Values);

            // When no value matches, the summary is left as the empty string.
            for (int i=0; i<strValues.length; i++) {
                if(Integer.parseInt(strValues[i])==voiceTimerSound){
                    str = strEntries_vt[i];
                    break;
                }
            }
        }
        else{
            // -1 shows the no-sound text.
            str = getResources().getString(R.string.txt_schedule_VoiceTimer_No_Sound);
        }
        pref.setSummary(str);   //サマリ表示更新
    }

    //常駐通知をならす際の音声サマリ更新
    private void ShowNotificationSoundSummary(int notificationSound){
        Preference pref = findPreference("Pref_Notification_Sound");
        if(pref == null)return;

        String str="";
        // Only -1 shows the no-sound text; an unmatched other value gives an empty summary.
        if(notificationSound !=-1){
            String[] strEntries_notification =
                    getResources().getStringArray(R.array.pref_List_VoiceTimeSignalCombiSound_Entries);

            //プリファレンス値
            String[] strValues = getResources().
                    getStringArray(R.array.pref_List_VoiceTimeSignalCombiSound_Values);

            // Entry name found by position of the matching value.
            for (int i=0; i<strValues.length; i++) {
                if(Integer.parseInt(strValues[i])==notificationSound){
                    str = strEntries_notification[i];
                    break;
                }
            }
        }
        else{
            str = getResources().getString(R.string.txt_schedule_VoiceTimer_No_Sound);
        }
        pref.setSummary(str);   //サマリ表示更新
    }

    //ボイスタイマー発声回数サマリ表示変更
    private void ShowVoiceTimerCountSummary(int voiceTimerCount){
        // Null when the voice-timer preferences are currently removed from the category.
        ListPreference voicetimercount =
                (ListPreference)findPreference("Pref_VoiceTimerCount");
        if(voicetimercount == null)return;
        String str="";
        String[] strEntries_vc =
                getResources().getStringArray(R.array.pref_list_VoiceTimerCount_Entries);
        String[] strValues =
                getResources().getStringArray(R.array.pref_list_VoiceTimerCount_Values);

        // Matching entry is wrapped in prefix and suffix texts; with no match the summary is
        // empty.
        for (int i=0; i<strValues.length; i++) {
            if(Integer.parseInt(strValues[i])==voiceTimerCount){
                str = strEntries_vc[i];
                str = getString(R.string.txt_schedule_VoiceTimer_Summary_Pre)
                        + str + getString(R.string.txt_schedule_VoiceTimer_Summary_Post);
                // Marks the matched value as the list's default value.
                voicetimercount.setDefaultValue(strValues[i]);
                break;
            }
        }
        voicetimercount.setSummary(str);   //サマリ表示更新
    }

    //スケジュール名サマリ更新
    private void ShowScheduleNameSummary(String strScheduleName){
        // Delegates to the handler post; a null lookup would reach setSummary inside the posted
        // runnable.
        PrefSummaryHandler(findPreference("Pref_Set_EditScheduleName"), strScheduleName);
    }

    //時刻プリファレンスのクリックリスナ登録
    private void RegisterTimePrefClickListener(Preference prefTime){
        //バージョン毎に異なる時刻設定画面を起動する
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            //Android 10以上用時刻設定
            prefTime.setOnPreferenceClickListener(onPreferenceClickListener_OverQ);
        }
        else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            //Android 9.0以下用時刻設定
            prefTime.setOnPreferenceClickListener(onPreferenceClickListener_OverL);
        }
        else{
            //Android L未満用時刻設定
            prefTime.setOnPreferenceClickListener(onPreferenceClickListener_UnderL);
        }
    }

    //設定内容変更イベント発行
    private void SendSettingChangeEvent(String strSettingName, int changedScheduleNo){
        //設定内容変更イベント発行
        Intent intentMsg = new Intent();
        // Receivers elsewhere identify the changed setting by key prefix and schedule number.
        intentMsg.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SCHEDULESETTING_CHANGED");
        intentMsg.putExtra("PARAM_SCHEDULESETTINGS_NAME", strSettingName);
        intentMsg.putExtra("PARAM_SCHEDULE_NO", changedScheduleNo);
        // Sent as a normal broadcast on the activity context.
        mContext.sendBroadcast(intentMsg);
    }

    //プリファレンスサマリ更新Postサブプロシージャ
    private void PrefSummaryHandler(final Preference pref, final String strSummary){
        // The summary is set on a later turn of the handler's looper rather than during the
        // current call.
        mHandler.post(new Runnable() {
                          @Override
                          public void run() {
                              pref.setSummary(strSummary);
                          }
                      });
    }
}
