package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import java.util.Calendar;
import java.util.Date;

/**
 * Service that plans time signals, schedule timers and alarms through AlarmManager, speaks the
 * time on worker threads, and manages sound-stop notifications and the speak-time widget.
 */
public class VoiceTimeSignalService extends Service {
    private boolean mbJapaneseLocale = true; //default
    private boolean mbTimeSignalSpeakHalfHour = false;
    private boolean mbTimeSignalPre3Sec = false;
    private Thread mTimeWavPlayThread = null;
    /**
     * Guards mbTimeSignalPre3Sec, mbTimeSignalSpeakHalfHour and mVoiceEngine, which are read from
     * worker threads.
     */
    private Object mParameterLockObject = new Object();
    private int mVoiceEngine = 0;
    private boolean mbPlayTimeWavBreaker = false;
    private final Object mPlayTimeWavBreak_LockObject = new Object();
    /**
     * Polled by the wait loop in SpeakTimeSignalThread, and always accessed under
     * mTimeSignalProcFinishedLockObject.
     */
    private boolean mTimeSignalProcFinished = false;
    private final Object mTimeSignalProcFinishedLockObject = new Object();
    private final Object mSetScheduleTimerOnOffLockObject = new Object();
    private final Object mSetAlarmTimerOnOffLockObjcet = new Object();

    /**
     * Returns 0 on success and -1 on any exception. Exceptions are only logged, never rethrown.
     */
    private int MySetExact(android.app.AlarmManager alarmManager, int miMode, long triggerAtMillis, PendingIntent pendingIntent) {
        int miRet = -1;

        try {
            alarmManager.setExact(miMode, triggerAtMillis, pendingIntent);
            miRet = 0;
        }
        catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return miRet;
    }

    /**
     * Returns 0 on success and -1 on any exception. Exceptions are only logged, never rethrown.
     */
    private int MySetExactAndAllowWhileIdle(android.app.AlarmManager alarmManager, int miMode, long triggerAtMillis, PendingIntent pendingIntent) {
        int miRet = -1;

        try {
            alarmManager.setExactAndAllowWhileIdle(miMode, triggerAtMillis, pendingIntent);
            miRet = 0;
        }
        catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return miRet;
    }

    /**
     * isRepeatOn and longkRepeatPeriod_MS are used only below API 19. From API 19 on, setExact and
     * setExactAndAllowWhileIdle register a single alarm that fires once.
     */
    private void SetAlarmProc(Context context, int miMode, long triggerAtMillis, PendingIntent pendingIntent, boolean isRepeatOn, long longkRepeatPeriod_MS) {
        boolean fbSetExact = false;

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            //setExactが使用可能か判断
            if(Build.VERSION.SDK_INT >= 23) {
                //Android 6.0 MarshMallow
                MySetExactAndAllowWhileIdle(am, miMode, triggerAtMillis, pendingIntent);
            }
            else if (Build.VERSION.SDK_INT >= 19) {
                //Android 4.4 KitKat
                MySetExact(am, miMode, triggerAtMillis, pendingIntent);
            } else {
                fbSetExact = true;
            }

            // Below API 19, set and setRepeating already deliver at the exact time, so no exact
            // variant is needed.
            if (fbSetExact == true) {
                //Android 4.4 KitKat未満
                if (isRepeatOn == true) {
                    am.setRepeating(miMode, triggerAtMillis, longkRepeatPeriod_MS, pendingIntent);
                } else {
                    am.set(miMode, triggerAtMillis, pendingIntent);
                }
            }
        }
    }

    public void CheckAndSetLocale() {
        mbJapaneseLocale = VoiceTimeSignalLib.isDefaultLocaleJapan();
    }

    /**
     * Only mode 0 (the speak-present-time widget) is handled. Any other mode leaves all widgets
     * unchanged.
     */
    private void UpdateControlViewState(Context context, int miMode) {
        RemoteViews controlView = null;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = null;

        //Mode 0: speak-present-time widget
        if (miMode == 0) {
            componentName = new ComponentName(context, AppWidget_SpeakPresentTime.class);
            controlView = new RemoteViews(context.getPackageName(), R.layout.layout_appwidgetspeakpresenttime);
        }

        if (componentName != null && controlView != null) {
            setAppWidgetIcon(context, controlView, miMode);
            RegisterAppWidgetClickPendingIntent(context, controlView, miMode);
            // This update carries both the icon and the click intent set just above.
            appWidgetManager.updateAppWidget(componentName, controlView);
        }
    }

    private void setAppWidgetIcon(Context context, RemoteViews controlView, int miMode) {
        int drawableId = R.drawable.ic_speaktimewidget;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // The icon reflects the stored push-button notice method. Value 1 selects the
        // minute-repeater icon, and a missing value counts as 0.
        if (miMode == 0){
            //Notice method 1 means minute repeater
            boolean miMinuteRepeater = getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE).getInt("Pref_SpeakTime_PushButton_NoticeMethod", 0) == 1;

            if (miMinuteRepeater == true) {
                drawableId = R.drawable.ic_speaktimewidget_minuterepeater;
            }

            controlView.setImageViewResource(R.id.ib_SpeakTimeWidget, drawableId);
            ComponentName componentName = new ComponentName(context, AppWidget_SpeakPresentTime.class);
            appWidgetManager.updateAppWidget(componentName, controlView);
        }
    }

    static void RegisterAppWidgetClickPendingIntent(Context context, RemoteViews views, int miMode) {
        if (miMode == 0) {
            views.setOnClickPendingIntent(R.id.ib_SpeakTimeWidget, PendingIntent.getBroadcast(context, 0, new Intent("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SPEAKTIMEWIDGET_TAP"), 0));
        }
    }

    /**
     * Works as a toggle. While a playback thread exists, it signals the player to stop and stops
     * the TTS engine, then shows the stop message. Otherwise it starts speaking and shows no
     * message.
     */
    private void StartVoiceTest(Context context) {
        boolean bNeedMsg = true;

        if (mTimeWavPlayThread != null) {
            // The breaker flag is set under its lock because the playback thread reads it from
            // another thread.
            synchronized (mPlayTimeWavBreak_LockObject) {
                mbPlayTimeWavBreaker = true;
            }
            StopSpeechTTSEngine(context);
        }
        else {
            SpeakTheTimeProcess(context, true, 7);
            bNeedMsg = false;
        }

        if (bNeedMsg == true) {
            ShowMessage(getString(R.string.msg_Stop_TTSEngineVoice), Toast.LENGTH_SHORT);
        }
    }

    /**
     * From API 21 on, a different small icon resource is chosen than on older versions.
     */
    private int GetSoundStopNotification_SmallIconRedId() {
        int smallIconRedId = GetSoundStopNotification_SmallIconRedId_UnderL();

        if (Build.VERSION.SDK_INT >= 21) {
            smallIconRedId = GetSoundStopNotification_SmallIconRedId_OverL();
        }

        return smallIconRedId;
    }

    private void CreateSoundStopNotification(Context context, int miScheduleNo) {
        if (Build.VERSION.SDK_INT >= 26) { //Android 8.0 OREO
            CreateSoundStopNotification_OverO(context, miScheduleNo);
        }
        else {
            CreateSoundStopNotification_UnderO(context, miScheduleNo);
        }
    }

    @TargetApi(26)
    private void CreateSoundStopNotification_OverO(Context context, int miScheduleNo) {
        Notification notification = null;
        String ticker = getString(R.string.app_name) + getString(R.string.txt_SoundStop_Notify_Ticker);
        String title = getSoundStopNotificationTitle(context, miScheduleNo);
        String text = getString(R.string.txt_SoundStop_Notify_Message);
        // Notification id is scheduleNo + 300, so schedule 0 uses 300. RemoveSoundStopNotification
        // must compute the same id.
        int nid = miScheduleNo + 300;
        int smallIconRedId = GetSoundStopNotification_SmallIconRedId();

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            //Cancel if already exists
            notificationManager.cancel(nid);

            PendingIntent pendingIntent = makeSoundStopPendingIntent(context, miScheduleNo);
            try {

                Bitmap largeBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon_soundstop_timerschedule_notify);

                // From Android 8.0 on, a notification is shown only if the channel
                // NOTIFCHID_SOUND_STOP already exists.
                notification = new Notification.Builder(context, "NOTIFCHID_SOUND_STOP")
                        .setContentTitle(title)
                        .setContentText(text)
                        .setSmallIcon(smallIconRedId)
                        .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .setLargeIcon(largeBmp)
                        .setTicker(ticker)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .setWhen(System.currentTimeMillis())
                        .build();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            //Notify if notification object is created
            if (notification != null) {
                try {
                    notificationManager.notify(nid, notification);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void CreateSoundStopNotification_UnderO(Context context, int miScheduleNo) {
        NotificationCompat.Builder notification = null;
        String ticker = getString(R.string.app_name) + getString(R.string.txt_SoundStop_Notify_Ticker);
        String title = getSoundStopNotificationTitle(context, miScheduleNo);
        String text = getString(R.string.txt_SoundStop_Notify_Message);
        int nid = miScheduleNo + 300;
        int smallIconRedId = GetSoundStopNotification_SmallIconRedId();

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            //Cancel if already exists
            notificationManager.cancel(nid);

            PendingIntent pendingIntent = makeSoundStopPendingIntent(context, miScheduleNo);
            try {

                notification = new NotificationCompat.Builder(context);
                Bitmap largeBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon_soundstop_timerschedule_notify);

                notification.setContentTitle(title);
                notification.setContentText(text);
                notification.setSmallIcon(smallIconRedId);
                notification.setColor(ContextCompat.getColor(context, R.color.colorAccent));
                notification.setLargeIcon(largeBmp);
                notification.setTicker(ticker);
                notification.setContentIntent(pendingIntent);
                notification.setAutoCancel(true);
                notification.setOngoing(true); //ongoing on
                notification.setWhen(System.currentTimeMillis());
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // Cleared so a half-configured builder is never posted.
                notification = null;
            }

            //Notify if notification object is created
            if (notification != null) {
                try {
                    notificationManager.notify(nid, notification.build());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private String getSoundStopNotificationTitle(Context context, int miScheduleNo) {
        String titleStr = "";
        SharedPreferences prefs = null;
        String keyString = "";
        int soundCode = -1;
        String soundTitle = "";

        prefs = getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        //Get soundCode from preferences
        keyString = "Pref_Schedule_VoiceTimer_Sound_" + Integer.toString(miScheduleNo);
        // Holds -1 when no sound was ever stored for this schedule.
        soundCode = prefs.getInt(keyString, -1);

        int temp;
        // mVoiceEngine is read under the parameter lock because other threads share it.
        synchronized (mParameterLockObject) {
            temp = mVoiceEngine;
        }

        //Get sound name for the current voice engine
        soundTitle = GetSoundTitle(context, soundCode, temp);

        // The title shows the schedule number 1-based: schedule 0 appears as 1.
        titleStr = getString(R.string.txt_SoundStop_Title_TimerSchedule) + Integer.toString(miScheduleNo + 1) + " - " + soundTitle;

        return titleStr;
    }

    private String GetSoundTitle(Context context, int voiceTimerSoundCode, int voiceEngine) {
        String soundTitle = "";

        soundTitle = VoiceTimeSignalLib.getVoiceTimerSoundName(context, voiceTimerSoundCode, voiceEngine);
        // An empty name from the library is replaced by the "no sound" text, so the title never
        // ends in a bare " - ".
        if (soundTitle.equalsIgnoreCase("") == true) {
            soundTitle = context.getString(R.string.txt_schedule_VoiceTimer_No_Sound);
        }

        return soundTitle;
    }

    private void RemoveSoundStopNotification(Context context, int scheduleNo) {
        int nid = scheduleNo + 300;
        NotificationManager notificationManager = null;

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(nid);
        }
    }

    private void SpeakTimeSignal(Context fcontext, final int fiMode) {
        int fbTimeProcess = 0;//1になった場合、音声を発する必要があるということ
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int fHour = cal.get(Calendar.HOUR_OF_DAY);
        int fMinute = cal.get(Calendar.MINUTE);
        int fAMorPM = cal.get(Calendar.AM_PM);
        boolean fbPre3Sec, fbHalfHour;

        // Both flags are read under one lock, so a concurrent settings change cannot mix an old
        // and a new value.
        synchronized (mParameterLockObject) {
            fbPre3Sec = mbTimeSignalPre3Sec;
            fbHalfHour = mbTimeSignalSpeakHalfHour;
        }

        // Mode 15 speaks the time 3 seconds ahead. A trigger at 11:59:57 gives 12:00:00 with AM_PM
        // = PM, so the spoken hour is the one about to start.
        if (fiMode == 15) {
            //Pre-3-second signal: speak the time 3 seconds ahead, only when enabled
            if (fbPre3Sec == true) {
                cal.add(Calendar.SECOND, 3);
                fHour = cal.get(Calendar.HOUR_OF_DAY);
                fMinute = cal.get(Calendar.MINUTE);
                fAMorPM = cal.get(Calendar.AM_PM);
                fbTimeProcess = 1;
            }
        }
        else if (fiMode == 3) {
            //On-time signal is skipped when the pre-3-second signal is enabled
            if (fbPre3Sec == false) {
                fbTimeProcess = 1;
            }
        }
        else if (fiMode != 16 || fbHalfHour == true) {
            //Half-hour signal (mode 16) only when enabled
            fbTimeProcess = 1;
        }

        if (fbTimeProcess == 1) {
            final int fiHour = fHour;
            final int fiMinute = fMinute;
            final int fiAMorPM = fAMorPM;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    SpeakTimeSignalThread(fcontext, fiMode, fiHour, fiMinute, fiAMorPM);
                }
            }).start();
        }
        else {
            // Each trigger ends in exactly one SendCPURelease: here when nothing is spoken,
            // otherwise at the end of SpeakTimeSignalThread.
            SendCPURelease();
        }
    }

    /**
     * Synchronized on the service, so a signal that arrives while another is still speaking waits
     * until the earlier one's wait loop ends.
     */
    private synchronized void SpeakTimeSignalThread(Context context, int fiMode, int fHour, int fMinute, int fAMorPM) {
        PowerManager.WakeLock wl = null;

        wl = LocalWakeLockCPUPowerOn(context, "VoiceTimeSignal:TimeSignalWakeLock", false);

        // Reset before speaking, so a true left over from the previous signal cannot end this
        // run's wait at once.
        synchronized (mTimeSignalProcFinishedLockObject) {
            mTimeSignalProcFinished = false;
        }

        SpeakTimeSignalProc(context, fiMode, fHour, fMinute, fAMorPM);

        if (fiMode == 3) {
            SpeakTimeSignal0Adjustment(context);
        }
        else if (fiMode == 16) {
            SpeakTimeSignal30Adjustment(context);
        }
        else if (fiMode == 15) {
            SpeakTimeSignalPre3SecAdjustment(context);
        }

        //テキスト読み上げが終わるおよそ5分待つ
        //処理が終われば即終了する
        for (int k = 0; k < (60 * 5); k++) {
            synchronized (mTimeSignalProcFinishedLockObject) {
                if (mTimeSignalProcFinished == true) {
                    break;
                }
            }
            try {
                Thread.sleep(1000);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
        }

        // Release happens only after the wait, so the wake lock keeps the CPU on for the whole
        // speech.
        SendCPURelease();
        LocalReleaseCPUPowerOn(wl);
    }

    private void SetScheduleTimerOnOff(Context fcontext, final int fiScheudleNo, final boolean fbOnOff) {
        // Only schedule numbers 0 to 9 are accepted. Any other number is dropped without notice.
        if (fiScheudleNo >= 0 && fiScheudleNo < 10) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SetScheduleTimerOnOffProc(fcontext, fiScheudleNo, fbOnOff);
                }
            }).start();
        }
    }

    private void SetAlarmTimerOnOff(Context fcontext, final int fiAlarmNo, final boolean fbOnOff) {
        // Only alarm numbers 0 to 9 are accepted. Any other number is dropped without notice.
        if (fiAlarmNo >= 0 && fiAlarmNo < 10) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SetAlarmTimerOnOffProc(fcontext, fiAlarmNo, fbOnOff);
                }
            }).start();
        }
    }

    private void SetScheduleTimerOnOffProc(Context context, int fiScheudleNo, boolean fbOnOff) {
        // Serializes on/off requests for schedules, since each request runs on its own thread and
        // a set and a cancel must not interleave.
        synchronized (mSetScheduleTimerOnOffLockObject) {
            SharedPreferences preferences = null;
            int HHfromPref = 0, MMfromPref = 0;
            String keyStr = "";
            PendingIntent timerAlarmPendingIntent = null;

            preferences = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
            timerAlarmPendingIntent = makeScheduleTimerPendingIntent(context, fiScheudleNo);

            if (fbOnOff == true) {
                String keyScheduleNoStr = Integer.toString(fiScheudleNo);

                keyStr = "Pref_Schedule_hour_" + keyScheduleNoStr;
                HHfromPref = preferences.getInt(keyStr, 0);

                keyStr = "Pref_Schedule_minute_" + keyScheduleNoStr;
                MMfromPref = preferences.getInt(keyStr, 0);

                int nowHH, nowMM;
                Date nowDate = new Date();
                Calendar nowCal = Calendar.getInstance();

                nowCal.setTime(nowDate);

                nowHH = nowCal.get(Calendar.HOUR_OF_DAY);
                nowMM = nowCal.get(Calendar.MINUTE);

                Calendar cal = nowCal;
                cal.set(Calendar.HOUR_OF_DAY, HHfromPref);
                cal.set(Calendar.MINUTE, MMfromPref);
                cal.set(Calendar.SECOND, 0);

                // An equal minute counts as passed. At 07:30 with a stored 07:30, the alarm goes
                // to tomorrow at 07:30:00 rather than firing at once. Missing preferences default
                // to 00:00.
                if (nowHH > HHfromPref ||
                        (nowHH == HHfromPref && nowMM >= MMfromPref)) {
                    //明日
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }

                // The period is 1000*60*60*24 = 86,400,000 ms, one day, which fits in an int.
                SetAlarmProc(context, AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), timerAlarmPendingIntent, true, 1000 * 60 * 60 * 24);
            } else {
                // Cancelling works because makeScheduleTimerPendingIntent rebuilds the same
                // request code, action and data as when the alarm was set.
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (am != null) {
                    am.cancel(timerAlarmPendingIntent);
                }
            }
        }
    }

    private void SetAlarmTimerOnOffProc(Context context, int fiAlarmNo, boolean fbOnOff) {
        // Same day-rollover and cancel rules as SetScheduleTimerOnOffProc, but keyed by
        // Pref_Alarm_* and serialized by its own lock.
        synchronized (mSetAlarmTimerOnOffLockObjcet) {
            SharedPreferences preferences = null;
            int HHfromPref = 0, MMfromPref = 0;
            String keyStr = "";
            PendingIntent timerAlarmPendingIntent = null;

            preferences = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
            timerAlarmPendingIntent = makeAlarmTimerPendingIntent(context, fiAlarmNo);

            if (fbOnOff == true) {
                String keyAlarmNoStr = Integer.toString(fiAlarmNo);

                keyStr = "Pref_Alarm_hour_" + keyAlarmNoStr;
                HHfromPref = preferences.getInt(keyStr, 0);

                keyStr = "Pref_Alarm_minute_" + keyAlarmNoStr;
                MMfromPref = preferences.getInt(keyStr, 0);

                int nowHH, nowMM;
                Date nowDate = new Date();
                Calendar nowCal = Calendar.getInstance();

                nowCal.setTime(nowDate);

                nowHH = nowCal.get(Calendar.HOUR_OF_DAY);
                nowMM = nowCal.get(Calendar.MINUTE);

                Calendar cal = nowCal;
                cal.set(Calendar.HOUR_OF_DAY, HHfromPref);
                cal.set(Calendar.MINUTE, MMfromPref);
                cal.set(Calendar.SECOND, 0);


                if (nowHH > HHfromPref ||
                        (nowHH == HHfromPref && nowMM >= MMfromPref)) {
                    //明日
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }
                SetAlarmProc(context, AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), timerAlarmPendingIntent, true, 1000 * 60 * 60 * 24);
            } else {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (am != null) {
                    am.cancel(timerAlarmPendingIntent);
                }
            }
        }
    }

    /**
     * Keeps request codes of different alarm kinds apart by offset: time-signal 1000+, schedule
     * 2000+, alarm 4000+, sound-stop 5000+. Schedule 3 gives 2003 and alarm 3 gives 4003. An
     * unknown action yields 0 whatever the code, and codes of 1000 or more would run into the next
     * range.
     */
    private int makePendingIntentRequestCode(Context context, String unique_action, int incrementalCode) {
        int uniqueId = 0;

        if (unique_action.equalsIgnoreCase("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMESIGNAL_ALARM") == true) {
            uniqueId = incrementalCode + 1000;
        }
        else if (unique_action.equalsIgnoreCase("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMER_SCHEDULE") == true) {
            uniqueId = incrementalCode + 2000;
        }
        else if (unique_action.equalsIgnoreCase("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_ALARM") == true) {
            uniqueId = incrementalCode + 4000;
        }
        else if (unique_action.equalsIgnoreCase("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SOUND_STOP_BY_NOTIFY") == true) {
            uniqueId = incrementalCode + 5000;
        }

        return uniqueId;
    }

    /**
     * Cancels alarms whose PendingIntents were built with request code 0 and flags 0.
     * PendingIntent matching compares request code, action, data and component but ignores extras,
     * so these match only intents built this same way, never the ones from the make*PendingIntent
     * methods below.
     */
    private void ResetOldPendingIntent(Context context) {
        final AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (am == null) {
            return;
        }
        Intent timerAlarmIntent = null;
        PendingIntent timerAlarmPendingIntent = null;

        timerAlarmIntent = new Intent(context, VoiceTimeSignalService.class);
        timerAlarmIntent.putExtra("PARAM_SERVICE_TRIGGER", 3);
        timerAlarmIntent.setData(Uri.parse("SCHEME://VOICETIMESIGNAL_SERVICE/TIMESIGNAL"));
        timerAlarmPendingIntent = PendingIntent.getService(getApplicationContext(), 0, timerAlarmIntent, 0);
        am.cancel(timerAlarmPendingIntent);

        timerAlarmIntent = new Intent(context, VoiceTimeSignalService.class);
        timerAlarmIntent.putExtra("PARAM_SERVICE_TRIGGER", 15);
        timerAlarmIntent.setData(Uri.parse("SCHEME://VOICETIMESIGNAL_SERVICE/TIMESIGNAL_PRE3SEC"));
        timerAlarmPendingIntent = PendingIntent.getService(getApplicationContext(), 0, timerAlarmIntent, 0);
        am.cancel(timerAlarmPendingIntent);

        for (int m = 0; m < 10; m++) {
            timerAlarmIntent = new Intent(context, TimerAlarmBroadcastReceiver.class);
            timerAlarmIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMER_SCHEDULE");
            timerAlarmIntent.putExtra("PARAM_SCHEDULE_NO", m);
            timerAlarmIntent.setData(makeScheduleTimerUriData(m));
            timerAlarmPendingIntent = PendingIntent.getBroadcast(context, 0, timerAlarmIntent, 0);
            am.cancel(timerAlarmPendingIntent);
        }

        for (int m = 0; m < 10; m++) {
            timerAlarmIntent = new Intent(context, TimerAlarmBroadcastReceiver.class);
            timerAlarmIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_ALARM");
            timerAlarmIntent.putExtra("PARAM_ALARM_NO", m);
            timerAlarmIntent.putExtra("PARAM_ALARM_MODE", 0);
            timerAlarmIntent.setData(makeAlarmTimerUriData(m));
            timerAlarmPendingIntent = PendingIntent.getBroadcast(context, 0, timerAlarmIntent, 0);
            am.cancel(timerAlarmPendingIntent);
        }
    }

    /**
     * Time-signal intents share one action and are told apart by PARAM_TIMER_CODE and data: 0 for
     * on the hour, 30 for the half hour, 10 for pre-3-second. Their request codes come from those
     * same codes.
     */
    private PendingIntent makeTimeSignalPendingIntent(Context context) {
        Intent timerAlarmIntent = null;
        PendingIntent timerAlarmPendingIntent = null;
        int requestCode = -1;

        timerAlarmIntent = new Intent(context, TimerAlarmBroadcastReceiver.class);
        timerAlarmIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMESIGNAL_ALARM");
        timerAlarmIntent.putExtra("PARAM_TIMER_CODE", 0);
        timerAlarmIntent.setData(makeTimeSignalTimerUriData(0));
        timerAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        requestCode = VoiceTimeSignalLib.makePendingIntentRequestCode(context, "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMESIGNAL_ALARM", 0);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and refreshes its extras on
        // each call.
        timerAlarmPendingIntent = PendingIntent.getBroadcast(context, requestCode, timerAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return timerAlarmPendingIntent;
    }

    private PendingIntent makeTimeSignal30PendingIntent(Context context) {
        Intent timerAlarmIntent = null;
        PendingIntent timerAlarmPendingIntent = null;
        int requestCode = -1;

        timerAlarmIntent = new Intent(context, TimerAlarmBroadcastReceiver.class);
        timerAlarmIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMESIGNAL_ALARM");
        timerAlarmIntent.putExtra("PARAM_TIMER_CODE", 30);
        timerAlarmIntent.setData(makeTimeSignalTimerUriData(30));
        timerAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        requestCode = VoiceTimeSignalLib.makePendingIntentRequestCode(context, "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMESIGNAL_ALARM", 30);
        timerAlarmPendingIntent = PendingIntent.getBroadcast(context, requestCode, timerAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return timerAlarmPendingIntent;
    }

    private PendingIntent makePre3SecTimeSignalPendingIntent(Context context) {
        Intent timerAlarmIntent = null;
        PendingIntent timerAlarmPendingIntent = null;
        int requestCode = -1;

        timerAlarmIntent = new Intent(context, TimerAlarmBroadcastReceiver.class);
        timerAlarmIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMESIGNAL_ALARM");
        timerAlarmIntent.putExtra("PARAM_TIMER_CODE", 10);
        timerAlarmIntent.setData(makeTimeSignalTimerUriData(10));
        timerAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        requestCode = VoiceTimeSignalLib.makePendingIntentRequestCode(context, "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMESIGNAL_ALARM", 10);
        timerAlarmPendingIntent = PendingIntent.getBroadcast(context, requestCode, timerAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return timerAlarmPendingIntent;
    }

    private PendingIntent makeScheduleTimerPendingIntent(Context context, int miScheduleNo) {
        Intent timerAlarmIntent = null;
        PendingIntent timerAlarmPendingIntent = null;
        int requestCode = -1;

        timerAlarmIntent = new Intent(context, TimerAlarmBroadcastReceiver.class);
        timerAlarmIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMER_SCHEDULE");
        timerAlarmIntent.putExtra("PARAM_SCHEDULE_NO", miScheduleNo);
        timerAlarmIntent.setData(makeScheduleTimerUriData(miScheduleNo));

        requestCode = VoiceTimeSignalLib.makePendingIntentRequestCode(context, "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMER_SCHEDULE", miScheduleNo);
        timerAlarmPendingIntent = PendingIntent.getBroadcast(context, requestCode, timerAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return timerAlarmPendingIntent;
    }

    private PendingIntent makeAlarmTimerPendingIntent(Context context, int miAlaramNo) {
        Intent timerAlarmIntent = null;
        PendingIntent timerAlarmPendingIntent = null;
        int requestCode = -1;

        timerAlarmIntent = new Intent(context, TimerAlarmBroadcastReceiver.class);
        timerAlarmIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_ALARM");
        timerAlarmIntent.putExtra("PARAM_ALARM_NO", miAlaramNo);
        timerAlarmIntent.putExtra("PARAM_ALARM_MODE", 0);
        timerAlarmIntent.setData(makeAlarmTimerUriData(miAlaramNo));

        requestCode = VoiceTimeSignalLib.makePendingIntentRequestCode(context, "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_ALARM", miAlaramNo);
        timerAlarmPendingIntent = PendingIntent.getBroadcast(context, requestCode, timerAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return timerAlarmPendingIntent;
    }
}
