/*
 * Handles the app's alarm broadcasts and keeps the receiver alive with goAsync plus a partial wake
 * lock until the work for that broadcast ends. Time-signal and sound-stop requests are forwarded
 * on worker threads to VoiceTimeSignalService with a trigger code. Schedule and alarm requests
 * read per-slot preferences and decide from weekday and holiday flags whether to act today. They
 * then switch off one-shot slots or re-announce active ones before running the schedule action or
 * opening the alarm screen. Schedule actions may first play a notification sound synchronously,
 * with optional audio focus and a temporary volume change. A second wake lock is taken before
 * starting the service or activity and is released by an EVENT_CPU_RELEASE broadcast or by a
 * 60-second handler timeout.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Each accepted action is either handled inline or run on a new thread; every path ends by calling
 * RelaseCPUandPensingResult so the broadcast finishes.
 */
public class TimerAlarmBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Static, so it is shared by all instances; the no-argument constructor binds it to the looper
	 * of the thread that first loads this class, and that thread runs the delayed wake-lock
	 * release.
	 */
	private static Handler mHandler = new Handler();
	/**
	 * Wake lock taken just before a service or activity is started; it is guarded by
	 * mWakeLockSyncObject and cleared by ReleaseCPUPowerOn.
	 */
	private PowerManager.WakeLock mPmWakeLock = null;
	/**
	 * Guards mbAudioFocusLose, which is written both by the playback thread and by the
	 * focus-change listener.
	 */
	private final Object mParameterLockObject = new Object();
	/**
	 * Set true by the focus listener on a permanent focus loss, and reset to false at the start of
	 * each playback.
	 */
	private boolean mbAudioFocusLose = false;
	/**
	 * Per-broadcast wake lock acquired at the top of onReceive and released together with the
	 * pending result.
	 */
	private PowerManager.WakeLock mTimerAlarmWakeLock = null;
	/**
	 * Delay before the automatic release of mPmWakeLock: 60 * 1000 = 60000 ms.
	 */
	private final long DEF_CPURELEASE_TIMEOUT = 60 * 1000;
	/**
	 * Handle from goAsync; finish() tells the system this broadcast is done, so it must be called
	 * on every path once the work ends.
	 */
	private PendingResult mPendingResult = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// goAsync lets the worker threads below keep running after onReceive returns, instead of
		// the broadcast being treated as finished immediately.
		mPendingResult = goAsync();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			mTimerAlarmWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VoiceTimeSignal:TimerAlarmWakeLock");
			// The timeout, 30 * 60 * 1000 = 1,800,000 ms, caps how long the lock is held if the
			// release path is never reached.
			mTimerAlarmWakeLock.acquire(30 * 60 * 1000L /*30 minutes*/);
		}

		if (intent == null)
			return;

		if (intent.getAction().equals("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMESIGNAL_ALARM")) {
			// A missing extra gives -1, which matches no code in RunTimeSignalThread, so no
			// service is started.
			final int timerCode = intent.getIntExtra("PARAM_TIMER_CODE", -1);
			Thread timeSignalThread = new Thread(new Runnable(){
				public void run(){
					// Prepares a looper for this worker so that code on it which requires one,
					// such as creating a Handler, does not throw.
					Looper.prepare();
					RunTimeSignalThread(context, timerCode);
					// Runs after the work returns, so the broadcast and its wake lock stay held
					// for the whole time the work is running.
					RelaseCPUandPensingResult();
				}
			});
			timeSignalThread.start();
		} else if (intent.getAction().equals("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMER_SCHEDULE")) {
			final int scheduleNo = intent.getIntExtra("PARAM_SCHEDULE_NO", -1);
			// Only slots 0 to 9 are accepted; for example, a missing extra (-1) finishes the
			// broadcast at once without starting a thread.
			if (scheduleNo < 0 || scheduleNo >= 10) {
				RelaseCPUandPensingResult();
				return;
			}
			Thread scheduleThread = new Thread(new Runnable(){
				public void run(){
					Looper.prepare();
					RunScheduleTimerThread(context, scheduleNo);
					RelaseCPUandPensingResult();
				}
			});
			scheduleThread.start();
		} else if (intent.getAction().equals("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_ALARM")) {
			final int alarmNo = intent.getIntExtra("PARAM_ALARM_NO", -1);
			final int mode = intent.getIntExtra("PARAM_ALARM_MODE", 0);
			// Mode 1 first tells other components that the snooze time is up; AlarmThread then
			// opens the alarm screen directly, without checking the day.
			if (mode == 1) {
				Intent _intent = new Intent();
				_intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_SNOOZE_TIMEUP");
				_intent.putExtra("PARAM_ALARM_NO", alarmNo);
				context.sendBroadcast(_intent);
			}
			Thread alarmThread = new Thread(new Runnable(){
				public void run(){
					AlarmThread(context, alarmNo, mode);
					RelaseCPUandPensingResult();
				}
			});
			alarmThread.start();
		} else if (intent.getAction().equals("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_CPU_RELEASE")) {
			// Cancels the pending timeout so it cannot run after this explicit release.
			mHandler.removeCallbacks(mCpuRelaseByTimeout);
			ReleaseCPUPowerOn();
			RelaseCPUandPensingResult();
		} else if (intent.getAction().equals("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SOUND_STOP_BY_NOTIFY")) {
			// The table number is passed to the service unchanged, and is -1 when the extra is
			// missing.
			final int tableNo = intent.getIntExtra("PARAM_SOUNDSTOP_TABLE_NO", -1);
			Thread stopSoundThread = new Thread(new Runnable(){
				public void run(){
					Looper.prepare();
					StopSoundThread(context, tableNo);
					RelaseCPUandPensingResult();
				}
			});
			stopSoundThread.start();
		} else {
			// Unknown actions still release the wake lock and finish the broadcast, so nothing
			// stays pending.
			RelaseCPUandPensingResult();
		}
	}

	/**
	 * Nulling the wake-lock field makes any later call skip the release step; finish() is called
	 * whenever a pending result exists.
	 */
	private void RelaseCPUandPensingResult() {
		if (mTimerAlarmWakeLock != null) {
			if (mTimerAlarmWakeLock.isHeld())
				mTimerAlarmWakeLock.release();
			mTimerAlarmWakeLock = null;
		}
		if (mPendingResult != null)
			mPendingResult.finish();
	}

	/**
	 * Maps the timer code to a service trigger: 0 gives 3, 10 gives 15 and 30 gives 16. Any other
	 * code leaves trigger at -1, so nothing starts. For example, timercode 30 sends
	 * PARAM_SERVICE_TRIGGER 16.
	 */
	private void RunTimeSignalThread(Context context, int timercode) {
		int trigger = -1;

		if (timercode == 0)
			trigger = 3;
		else if (timercode == 10)
			trigger = 15;
		else if (timercode == 30)
			trigger = 16;

		if (trigger > 0) {
			// The wake lock is taken before startService and stays held until a CPU-release
			// broadcast or the 60 s timeout.
			WakeUpCPUPowerOn(context);
			Intent serviceIntent = new Intent(context, VoiceTimeSignalService.class);
			serviceIntent.putExtra("PARAM_SERVICE_TRIGGER", trigger);
			context.startService(serviceIntent);
		}
	}

	/**
	 * Decides whether schedule slot currentschedule applies today, updates the slot's on/off
	 * state, and runs the schedule when it applies.
	 */
	private void RunScheduleTimerThread(Context context, int currentschedule) {
		boolean bCheckSchedule = false;

		SharedPreferences pref = context.getSharedPreferences("VoiceTimeSignal_Pref", android.content.Context.MODE_PRIVATE);
		String scheduleindex = Integer.toString(currentschedule);

		// check schedule status
		boolean onoff = pref.getBoolean("Pref_Schedule_onoff_" + scheduleindex, false);
		// A slot that is switched off does nothing, including no re-announce broadcast.
		if (!onoff)
			return;  // schedule is off

		// check holiday locale
		int countrycode = 0;

		// The holiday locale key is shared with alarms; "JP" in any case gives country code 0, and
		// any other value gives 1 for Holidays.isHoliday.
		String country = pref.getString("Pref_Alarm_holidaylocale", VoiceTimeSignalLib.getDefaultLocaleCode());
		if (country.equalsIgnoreCase("JP"))
			countrycode = 0;
		else
			countrycode = 1;

		// check takeoff status
		boolean bMon = pref.getBoolean("Pref_Schedule_mon_" + scheduleindex, false);
		boolean bTue = pref.getBoolean("Pref_Schedule_tue_" + scheduleindex, false);
		boolean bWed = pref.getBoolean("Pref_Schedule_wed_" + scheduleindex, false);
		boolean bThu = pref.getBoolean("Pref_Schedule_thu_" + scheduleindex, false);
		boolean bFri = pref.getBoolean("Pref_Schedule_fri_" + scheduleindex, false);
		boolean bSat = pref.getBoolean("Pref_Schedule_sat_" + scheduleindex, false);
		boolean bSun = pref.getBoolean("Pref_Schedule_sun_" + scheduleindex, false);
		boolean bHol = pref.getBoolean("Pref_Schedule_holiday_" + scheduleindex, false);
		boolean bExHol = pref.getBoolean("Pref_Schedule_exholiday_" + scheduleindex, false);
		// When both the include-holidays and exclude-holidays flags are set, include wins and
		// exclude is cleared.
		if (bHol && bExHol)
			bExHol = false;

		// With no weekday and no holiday flag selected, the slot is one-shot: it runs now and is
		// switched off below.
		if (!bMon && !bTue && !bWed && !bThu && !bFri && !bSat && !bSun && !bHol) {
			// no day selected: run once and turn the schedule off
			bCheckSchedule = true;
			onoff = false;
		} else {
			// check day of week
			Date date = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			// Weekday of the current local time; the flag for that day alone enables the run.
			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.MONDAY:
					if (bMon)
						bCheckSchedule = true;
					break;
				case Calendar.TUESDAY:
					if (bTue)
						bCheckSchedule = true;
					break;
				case Calendar.WEDNESDAY:
					if (bWed)
						bCheckSchedule = true;
					break;
				case Calendar.THURSDAY:
					if (bThu)
						bCheckSchedule = true;
					break;
				case Calendar.FRIDAY:
					if (bFri)
						bCheckSchedule = true;
					break;
				case Calendar.SATURDAY:
					if (bSat)
						bCheckSchedule = true;
					break;
				case Calendar.SUNDAY:
					if (bSun)
						bCheckSchedule = true;
					break;
				default:
					break;
			}

			// The holiday flag can enable the run on any weekday whose own flag is off.
			if (bHol && Holidays.isHoliday(context, countrycode, calendar))
				bCheckSchedule = true;

			// Exclude-holidays overrides a weekday match. For example, with Monday selected, a
			// Monday holiday and bExHol set, the result becomes false.
			if (bCheckSchedule && bExHol && Holidays.isHoliday(context, countrycode, calendar))
				bCheckSchedule = false;
		}

		// ALARMTIMER reset (Android4.4 or over)
		if (!onoff)
			SetScheduleTimerOff(context, currentschedule);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			ReSetScheduleTimerOn(context, currentschedule);

		// By this point a one-shot slot has been stored as off, or an active slot has had its on
		// state broadcast again on KitKat and later, even when today does not apply.
		if (!bCheckSchedule)
			return;  //schedule day is not applied

		StartTimerSchedule(context, currentschedule);
	}

	/**
	 * Mirrors RunScheduleTimerThread using the Pref_Alarm_ keys; the action it takes is opening
	 * the alarm wake-up screen.
	 */
	private void AlarmThread(Context context, int currentalarm, int mode) {
		boolean bCheckAlarm = false;

		// Snooze mode skips the on/off and day checks and leaves the slot's stored state
		// unchanged.
		if (mode == 1) {
			StartAlarmWakeUpActivity(context, currentalarm);
			return;
		}

		SharedPreferences pref = context.getSharedPreferences("VoiceTimeSignal_Pref", android.content.Context.MODE_PRIVATE);
		String alarmindex = Integer.toString(currentalarm);

		// check alarm status
		boolean onoff = pref.getBoolean("Pref_Alarm_onoff_" + alarmindex, false);
		if (!onoff)
			return;  // alarm is off

		// check holiday locale
		int countrycode = 0;

		String country = pref.getString("Pref_Alarm_holidaylocale", VoiceTimeSignalLib.getDefaultLocaleCode());
		if (country.equalsIgnoreCase("JP"))
			countrycode = 0;
		else
			countrycode = 1;

		// check takeoff status
		boolean bMon = pref.getBoolean("Pref_Alarm_mon_" + alarmindex, false);
		boolean bTue = pref.getBoolean("Pref_Alarm_tue_" + alarmindex, false);
		boolean bWed = pref.getBoolean("Pref_Alarm_wed_" + alarmindex, false);
		boolean bThu = pref.getBoolean("Pref_Alarm_thu_" + alarmindex, false);
		boolean bFri = pref.getBoolean("Pref_Alarm_fri_" + alarmindex, false);
		boolean bSat = pref.getBoolean("Pref_Alarm_sat_" + alarmindex, false);
		boolean bSun = pref.getBoolean("Pref_Alarm_sun_" + alarmindex, false);
		boolean bHol = pref.getBoolean("Pref_Alarm_holiday_" + alarmindex, false);
		boolean bExHol = pref.getBoolean("Pref_Alarm_exholiday_" + alarmindex, false);
		if (bHol && bExHol)
			bExHol = false;

		// With no weekday and no holiday flag selected, the alarm rings once and its stored on/off
		// is cleared below.
		if (!bMon && !bTue && !bWed && !bThu && !bFri && !bSat && !bSun && !bHol) {
			// no day selected: ring once and turn the alarm off
			bCheckAlarm = true;
			onoff = false;
		} else {
			// check day of week
			Date date = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.MONDAY:
					if (bMon)
						bCheckAlarm = true;
					break;
				case Calendar.TUESDAY:
					if (bTue)
						bCheckAlarm = true;
					break;
				case Calendar.WEDNESDAY:
					if (bWed)
						bCheckAlarm = true;
					break;
				case Calendar.THURSDAY:
					if (bThu)
						bCheckAlarm = true;
					break;
				case Calendar.FRIDAY:
					if (bFri)
						bCheckAlarm = true;
					break;
				case Calendar.SATURDAY:
					if (bSat)
						bCheckAlarm = true;
					break;
				case Calendar.SUNDAY:
					if (bSun)
						bCheckAlarm = true;
					break;
				default:
					break;
			}

			if (bHol && Holidays.isHoliday(context, countrycode, calendar))
				bCheckAlarm = true;

			// Excluded holidays cancel a weekday match, just as they do for schedules.
			if (bCheckAlarm && bExHol && Holidays.isHoliday(context, countrycode, calendar))
				bCheckAlarm = false;
		}

		// ALARMTIMER reset (Android4.4 or over)
		if (!onoff)
			SetAlarmOff(context, currentalarm);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			ReSetAlarmOn(context, currentalarm);

		// The off-switch or re-announce step above has already run, whether or not the alarm rings
		// today.
		if (!bCheckAlarm)
			return;  // alarm day is not applied

		StartAlarmWakeUpActivity(context, currentalarm);
	}

	/**
	 * Asks the service, with trigger 13, to stop sound for the given table number, holding the CPU
	 * while it starts.
	 */
	private void StopSoundThread(Context context, int tableno) {
		WakeUpCPUPowerOn(context);
		Intent serviceIntent = new Intent(context, VoiceTimeSignalService.class);
		serviceIntent.putExtra("PARAM_SERVICE_TRIGGER", 13);
		serviceIntent.putExtra("PARAM_SOUNDSTOP_TABLE_NO", tableno);
		context.startService(serviceIntent);
	}

	/**
	 * Reads the slot's schedule type and runs it. An optional notification sound plays first. Type
	 * 1 starts a voice timer in the service. Types 2 to 9 store a boolean setting and types 26 and
	 * 27 store the voice engine. Any other type, including the default -1, does nothing after the
	 * sound.
	 */
	private void StartTimerSchedule(Context context, int currentschedule) {
		SharedPreferences pref = context.getSharedPreferences("VoiceTimeSignal_Pref", android.content.Context.MODE_PRIVATE);
		String scheduleindex = Integer.toString(currentschedule);

		// start schedule
		int schedule = pref.getInt("Pref_Schedule_type_" + scheduleindex, -1);

		//for notifysound
		boolean ringnotification = pref.getBoolean("Pref_Schedule_RingNotification_" + scheduleindex, false);
		int notifysound = pref.getInt("Pref_Schedule_NotificationSound_" + scheduleindex, 32);
		boolean notifysetvol = pref.getBoolean("Pref_Schedule_SetNotificationVol_" + scheduleindex, false);
		// The maximum is floored at 1, so the default and the clamp below never fall to 0 or
		// below.
		int maxvol = VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_MUSIC);
		if (maxvol < 1)
			maxvol = 1;
		int notifyvolumevalue = pref.getInt("Pref_Schedule_NotificationVolume_" + scheduleindex, maxvol);
		// Clamps the stored volume; for example, a stored 20 with a maximum of 15 becomes 15.
		if (notifyvolumevalue > maxvol)
			notifyvolumevalue = maxvol;

		// This call blocks until the sound has finished playing, so the schedule action below
		// waits for it.
		if (ringnotification)
			RingNotificationSound(context, notifysound, notifysetvol, notifyvolumevalue);

		//for voicetimer
		boolean voicetimertest = false;
		// Default target name; types 26 and 27 keep it because they change Pref_VoiceEngine.
		String strtarget = "Pref_VoiceEngine";
		switch (schedule) {
			case 1:
				int voicetimerfile = pref.getInt("Pref_Schedule_VoiceTimer_Sound_" + scheduleindex, -1);
				int voicetimercount = pref.getInt("Pref_Schedule_VoiceTimer_Count_" + scheduleindex, 1);
				boolean voicetimersetvol = pref.getBoolean("Pref_Schedule_VoiceTimer_SetVol_" + scheduleindex, false);
				// The voice timer volume defaults to the stream maximum when no value is stored.
				int voicetimervalue = pref.getInt("Pref_Schedule_VoiceTimer_Volume_" + scheduleindex, maxvol);
				//voicetimer
				WakeUpCPUPowerOn(context);
				Intent serviceIntent = new Intent(context, VoiceTimeSignalService.class);
				serviceIntent.putExtra("PARAM_SERVICE_TRIGGER", 10);
				serviceIntent.putExtra("PARAM_SCHEDULE_VOICETIMER_SOUND", voicetimerfile);
				serviceIntent.putExtra("PARAM_SCHEDULE_VOICETIMER_COUNT", voicetimercount);
				serviceIntent.putExtra("PARAM_SCHEDULE_VOICETIMER_SETVOL", voicetimersetvol);
				serviceIntent.putExtra("PARAM_SCHEDULE_VOICETIMER_VOLUME", voicetimervalue);
				serviceIntent.putExtra("PARAM_SCHEDULE_VOICETIMER_TEST", voicetimertest);
				serviceIntent.putExtra("PARAM_SCHEDULE_NO", currentschedule);
				context.startService(serviceIntent);
				// Returning here skips the settings-changed notifications below, which only the
				// setting types use.
				return;
			case 2:
				// commit writes synchronously, so the new value is stored before the service and
				// listeners are told about it.
				pref.edit().putBoolean("Pref_VoiceTimeSignal", true).commit();
				strtarget = "Pref_VoiceTimeSignal";
				break;
			case 3:
				pref.edit().putBoolean("Pref_VoiceTimeSignal", false).commit();
				strtarget = "Pref_VoiceTimeSignal";
				break;
			case 4:
				pref.edit().putBoolean("Pref_SpeakTimeAtScreenOn", true).commit();
				strtarget = "Pref_SpeakTimeAtScreenOn";
				break;
			case 5:
				pref.edit().putBoolean("Pref_SpeakTimeAtScreenOn", false).commit();
				strtarget = "Pref_SpeakTimeAtScreenOn";
				break;
			case 6:
				pref.edit().putBoolean("Pref_SpeakTimeByMediaButton", true).commit();
				strtarget = "Pref_SpeakTimeByMediaButton";
				break;
			case 7:
				pref.edit().putBoolean("Pref_SpeakTimeByMediaButton", false).commit();
				strtarget = "Pref_SpeakTimeByMediaButton";
				break;
			case 8:
				pref.edit().putBoolean("Pref_SpeakTimeByDeviceShake", true).commit();
				strtarget = "Pref_SpeakTimeByDeviceShake";
				break;
			case 9:
				pref.edit().putBoolean("Pref_SpeakTimeByDeviceShake", false).commit();
				strtarget = "Pref_SpeakTimeByDeviceShake";
				break;
			case 26:
				pref.edit().putInt("Pref_VoiceEngine", 0).commit();
				break;
			case 27:
				pref.edit().putInt("Pref_VoiceEngine", 1).commit();
				break;
			// Unknown schedule types end here without any notification.
			default:
				return;
		}

		// Tells the service, with trigger 9, which setting changed, then broadcasts the same name
		// so other components can refresh.
		WakeUpCPUPowerOn(context);
		// notify the service of the changed setting
		Intent serviceIntent = new Intent(context, VoiceTimeSignalService.class);

		serviceIntent.putExtra("PARAM_SERVICE_TRIGGER", 9);
		serviceIntent.putExtra("PARAM_SETTING_NAME", strtarget);
		context.startService(serviceIntent);

		Intent intent = new Intent();
		intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED_BYTIMER");
		intent.putExtra("PARAM_SETTING_NAME", strtarget);
		context.sendBroadcast(intent);
	}

	/**
	 * Opens the alarm screen as a non-test run; FLAG_ACTIVITY_NEW_TASK is required when starting
	 * an activity from a non-activity context, and MULTIPLE_TASK lets each call open a separate
	 * task.
	 */
	private void StartAlarmWakeUpActivity(Context context, int currentalarm) {
		WakeUpCPUPowerOn(context);

		// start alarm wake-up screen
		Intent intent = new Intent(context, Activity_AlarmWakeUp.class);

		intent.putExtra("PARAM_ALARM_NO", currentalarm);
		intent.putExtra("PARAM_ALARM_TEST", false);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		context.startActivity(intent);
	}

	/**
	 * Stores the schedule as off and broadcasts the key prefix and slot number, so listeners can
	 * reload that one setting.
	 */
	private void SetScheduleTimerOff(Context context, int currentschedule) {
		SharedPreferences pref = context.getSharedPreferences("VoiceTimeSignal_Pref", android.content.Context.MODE_PRIVATE);
		String index = Integer.toString(currentschedule);

		pref.edit().putBoolean("Pref_Schedule_onoff_" + index, false).commit();

		Intent intent = new Intent();
		intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SCHEDULESETTING_CHANGED");
		intent.putExtra("PARAM_SCHEDULESETTINGS_NAME", "Pref_Schedule_onoff_");
		intent.putExtra("PARAM_SCHEDULE_NO", currentschedule);
		context.sendBroadcast(intent);
	}

	/**
	 * Broadcasts the schedule slot's on/off state to whatever handles EVENT_SCHEDULE_TIMER_ONOFF.
	 */
	private void TimerOnOffChanged(Context context, int currentschedule, boolean onoff) {

		Intent intent = new Intent();

		intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SCHEDULE_TIMER_ONOFF");
		intent.putExtra("PARAM_SCHEDULE_NO", currentschedule);
		intent.putExtra("PARAM_SCHEDULE_STATE", onoff);
		context.sendBroadcast(intent);
	}

	/**
	 * Reads the stored flag again and broadcasts only when the slot is still on.
	 */
	private void ReSetScheduleTimerOn(Context context, int currentschedule) {
		SharedPreferences pref = context.getSharedPreferences("VoiceTimeSignal_Pref", android.content.Context.MODE_PRIVATE);

		String index = Integer.toString(currentschedule);
		if (pref.getBoolean("Pref_Schedule_onoff_" + index, false))
			TimerOnOffChanged(context, currentschedule, true);
	}

	/**
	 * Stores the alarm as off and broadcasts the key prefix and alarm number for listeners to
	 * refresh.
	 */
	private void SetAlarmOff(Context context, int currentalarm) {
		SharedPreferences pref = context.getSharedPreferences("VoiceTimeSignal_Pref", android.content.Context.MODE_PRIVATE);
		String index = Integer.toString(currentalarm);

		pref.edit().putBoolean("Pref_Alarm_onoff_" + index, false).commit();

		Intent intent = new Intent();
		intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARMSETTING_CHANGED");
		intent.putExtra("PARAM_ALARMSETTINGS_NAME", "Pref_Alarm_onoff_");
		intent.putExtra("PARAM_ALARM_NO", currentalarm);
		context.sendBroadcast(intent);
	}

	/**
	 * Reads the stored flag again and announces the alarm only when it is still on.
	 */
	private void ReSetAlarmOn(Context context, int currentalarm) {
		SharedPreferences pref = context.getSharedPreferences("VoiceTimeSignal_Pref", android.content.Context.MODE_PRIVATE);

		String index = Integer.toString(currentalarm);
		if (pref.getBoolean("Pref_Alarm_onoff_" + index, false))
			AlarmOnOffChanged(context, currentalarm, true);
	}

	/**
	 * Broadcasts the alarm slot's on/off state with EVENT_ALARM_TIMER_ONOFF.
	 */
	private void AlarmOnOffChanged(Context context, int currentalarm, boolean onoff) {

		Intent intent = new Intent();

		intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_TIMER_ONOFF");
		intent.putExtra("PARAM_ALARM_NO", currentalarm);
		intent.putExtra("PARAM_ALARM_STATE", onoff);
		context.sendBroadcast(intent);
	}

	/**
	 * Plays a notification sound only when the phone state and ringer mode allow it, then passes
	 * the resolved volume and focus mode to PlaySoundResouce.
	 */
	private void RingNotificationSound(Context context, int soundid, boolean bSetVol, int setvolume) {
		SharedPreferences pref = context.getSharedPreferences("VoiceTimeSignal_Pref", android.content.Context.MODE_PRIVATE);
		// Get Current Call state
		boolean bspeakwhileusingphone = pref.getBoolean("Pref_SpeakWhileUsingPhone", false);
		int speakcode = pref.getInt("Pref_SpeakCodeInSilentMode", 0);
		int audioforcus = pref.getInt("Pref_AudioFocus", 0);
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// During a call or ringing, the sound plays only if speaking while on the phone is
		// enabled.
		if ((telephonyManager != null) && (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE)) {
			if (!bspeakwhileusingphone)
				return;
		}

		// Get Current AudioManager State
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am == null)
			return;

		boolean exefile = true;
		// Silent mode plays only when speakcode is 3, vibrate mode only when it is 1 or 3, and
		// normal mode always plays. For example, speakcode 1 in silent mode plays nothing.
		switch (am.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				exefile = false;
				if (speakcode == 3)
					exefile = true;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				exefile = false;
				if (speakcode == 1 || speakcode == 3)
					exefile = true;
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				break;
		}
		if (!exefile)
			return;

		// A volume of -1 means the current volume is kept; the clamp applies only when a positive
		// maximum is known.
		int volume = -1;
		if (bSetVol) {
			int maxVolume = VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_MUSIC);
			volume = setvolume;
			if (maxVolume > 0 && volume > maxVolume)
				volume = maxVolume;
		}

		int id = VoiceTimeSignalLib.getVoiceTimerSoundResource(context, soundid);
		// The sound number is mapped to a resource id, and ids of 0 or below mean there is nothing
		// to play.
		if (id > 0)
			PlaySoundResouce(context, id, AudioManager.STREAM_MUSIC, bSetVol, volume, audioforcus);
	}

	/**
	 * Plays a raw resource and blocks until it ends. Focus is requested when audioforcus is
	 * non-zero, and the volume is changed only when focus was granted or not requested. The old
	 * volume is restored after a 1 s pause, and focus is abandoned when granted.
	 */
	private void PlaySoundResouce(Context context, int id, int streamtype, boolean bSetVol, int volume, int audioforcus) {
		if (id < 1)
			return;

		synchronized (mParameterLockObject) {
			// Clears any focus loss recorded during an earlier playback.
			mbAudioFocusLose = false;
		}

		// Captures the volume before any change so it can be restored afterwards.
		int oldvolume = VoiceTimeSignalLib.getCurrentStreamVolume(context, streamtype);
		// get audio manager
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Request audio focus for playback
		int result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		// First means that focus allows a volume change, then means that a volume change was made
		// and must be undone.
		boolean volumeChanged = true;
		Object objlisner = null;
		if (am != null) {
			//Check Audio Forcus Status
			if (audioforcus != 0) {
				//Request focus unless audio focus is set to none
				objlisner = MakeAudioFocusListener(context);
				// A failed or unsupported focus request blocks the volume change, but playback
				// still goes ahead.
				result = SendRequestAudioFocus(am, objlisner, audioforcus, streamtype) ? AudioManager.AUDIOFOCUS_REQUEST_GRANTED : AudioManager.AUDIOFOCUS_REQUEST_FAILED;
				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
					volumeChanged = true;
				else
					volumeChanged = false;
			}

			//Volume Control
			if (bSetVol && volume >= 0 && volumeChanged == true) {
				am.setStreamVolume(streamtype, volume, 0);
				volumeChanged = true;
			} else {
				volumeChanged = false;
			}
		}

		//play the sound resource
		final String url = "android.resource://" + context.getPackageName() + "/" + Integer.toString(id);
		// android.resource URIs name a resource by package and numeric id.
		MediaPlayer mp = new MediaPlayer();

		mp.reset();
		VoiceTimeSignalLib.SetMediaPlayerStreamType(mp, streamtype);
		mp.setLooping(false);
		try {
			mp.setDataSource(context, Uri.parse(url));
			mp.prepare();
			mp.seekTo(0);
			mp.start();
			// Polls every 10 ms until playback ends, which keeps this worker thread, and so the
			// broadcast's wake lock, busy for the whole sound.
			while (mp.isPlaying()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mp.stop();
			mp.reset();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		// Sits outside the try, so the player is released even after a failed prepare or start.
		mp.release();

		//reset StreamVolume
		if (am != null) {
			// The 1 s pause runs before restoring, and only when the volume was changed and the
			// old value was read as 0 or more.
			if (volumeChanged == true && oldvolume >= 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				am.setStreamVolume(streamtype, oldvolume, 0);
			}

			// Focus is abandoned only when the request was granted, or when no focus was requested
			// at all.
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
				AbandonAudioFocus(am, objlisner, streamtype, audioforcus);
		}
	}

	/**
	 * The listener records only permanent focus loss; transient losses and gains are ignored.
	 */
	private Object MakeAudioFocusListener(Context context) {
		AudioManager.OnAudioFocusChangeListener result = new AudioManager.OnAudioFocusChangeListener() {
			public void onAudioFocusChange(int focusChange) {
				switch (focusChange) {
					case AudioManager.AUDIOFOCUS_LOSS:
						synchronized (mParameterLockObject) {
							mbAudioFocusLose = true;
						}
						break;
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
						break;
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
						break;
					case AudioManager.AUDIOFOCUS_GAIN:
						break;
					default:
						break;
				}
			}
		};

		return result;
	}

	/**
	 * Maps focus setting 1 to AUDIOFOCUS_GAIN, 2 to GAIN_TRANSIENT and 3 to
	 * GAIN_TRANSIENT_MAY_DUCK. Any other value returns false, so the caller skips both the volume
	 * change and the abandon step.
	 */
	private boolean SendRequestAudioFocus(AudioManager am, Object objlisner, int audioforcus, int streamtype) {
		boolean bResult = true;
		int parameter = AudioManager.AUDIOFOCUS_GAIN;

		//Convert AudioForcus Parameter
		switch (audioforcus) {
			case 1:
				parameter = AudioManager.AUDIOFOCUS_GAIN;
				break;
			case 2:
				parameter = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
				break;
			case 3:
				parameter = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
				break;
			default:
				return false;  //unknown setting -> no request
		}

		// Android 8 and later use AudioFocusRequest; if the request cannot be built, it counts as
		// not granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//for Android8 or over
			AudioFocusRequest audioFocusRequest = CreateAudioFocusRequest(streamtype, parameter, (AudioManager.OnAudioFocusChangeListener) objlisner);
			if (audioFocusRequest != null)
				bResult = (RequestAudioFocus_OverO(am, audioFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
			else
				bResult = false;
		} else {
			//for Android7 or under
			int result = RequestAudioFocus_UnderO(am, objlisner, streamtype, parameter);
			if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
				bResult = false;
		}
		return bResult;
	}

	private int RequestAudioFocus_OverO(AudioManager am, AudioFocusRequest audioFocusRequest) {
		int result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;

		if (am != null)
			result = am.requestAudioFocus(audioFocusRequest);

		return result;
	}

	@SuppressWarnings("deprecation")
	private int RequestAudioFocus_UnderO(AudioManager am, Object objlisner, int streamtype, int parameter) {
		int result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
		if (am != null)
			result = am.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) objlisner, streamtype, parameter);
		return result;
	}

	private AudioFocusRequest CreateAudioFocusRequest(int streamtype, int parameter, AudioManager.OnAudioFocusChangeListener objlisner) {
		AudioFocusRequest result = null;
		// STREAM_ALARM is given alarm usage and every other stream media usage, both tagged as
		// speech.
		int usage = (streamtype == AudioManager.STREAM_ALARM) ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_MEDIA;

		// Any exception from the builders is printed and yields null, which callers treat as no
		// request.
		try {
			AudioAttributes attr = new AudioAttributes.Builder()
					.setUsage(usage)
					.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
					.build();

			result = new AudioFocusRequest.Builder(parameter)
					.setAudioAttributes(attr)
					.setAcceptsDelayedFocusGain(false)
					.setOnAudioFocusChangeListener(objlisner)
					.build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Chooses the abandon call for the running SDK, matching how focus was requested.
	 */
	private void AbandonAudioFocus(AudioManager am, Object objlisner, int streamtype, int audioforcus) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			AbandonAudioFocus_OverO(am, objlisner, streamtype, audioforcus);
		else
			AbandonAudioFocus_UnderO(am, objlisner);
	}

	/**
	 * Rebuilds a request from the stream, focus value and listener, and abandons focus only if the
	 * build succeeds.
	 */
	private void AbandonAudioFocus_OverO(AudioManager am, Object objlisner, int streamtype, int audioforcus) {
		AudioFocusRequest audioFocusRequest = CreateAudioFocusRequest(streamtype, audioforcus,
				(AudioManager.OnAudioFocusChangeListener) objlisner);
		if (audioFocusRequest != null)
			am.abandonAudioFocusRequest(audioFocusRequest);
	}

	@SuppressWarnings("deprecation")
	private void AbandonAudioFocus_UnderO(AudioManager am, Object objlisner) {
		// With a null listener, nothing is abandoned.
		if (am != null && objlisner != null)
			am.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) objlisner);
	}

	/**
	 * Serializes creation, acquire and release of mPmWakeLock across the worker threads and the
	 * timeout runnable.
	 */
	private final Object mWakeLockSyncObject = new Object();

	/**
	 * Creates the lock and posts the 60 s timeout only when no lock exists, so later calls
	 * re-acquire it but do not move the timeout. For example, two calls 20 s apart are both
	 * released 60 s after the first.
	 */
	private void WakeUpCPUPowerOn(final Context context) {
		synchronized (mWakeLockSyncObject) {
			try {
				if (mPmWakeLock == null) {
					PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					if (pm != null) {
						mPmWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getString(R.string.app_name));
						mHandler.postDelayed(mCpuRelaseByTimeout, DEF_CPURELEASE_TIMEOUT);
					}
				}

				if (mPmWakeLock != null)
					mPmWakeLock.acquire(30 * 60 * 1000L /*30 minutes*/);  // need to release by user
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releases the lock if it is held and drops it, so the next WakeUpCPUPowerOn creates a fresh
	 * lock and schedules a new timeout.
	 */
	private void ReleaseCPUPowerOn() {
		synchronized (mWakeLockSyncObject) {
			if (mPmWakeLock != null) {
				if (mPmWakeLock.isHeld())
					mPmWakeLock.release();
				mPmWakeLock = null;
			}
		}
	}

	/**
	 * Posted on the static handler and run on that handler's looper thread when the 60 s timeout
	 * expires.
	 */
	private Runnable mCpuRelaseByTimeout = new Runnable() {
		@Override
		public void run() {
			ReleaseCPUPowerOn();
		}
	};
}
