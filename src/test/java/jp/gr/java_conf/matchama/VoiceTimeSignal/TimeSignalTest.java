/*
 * Checks, under Robolectric, that the main screen and the service arm the hourly alarm, speak the
 * hour when it fires, and speak the present time on request. Each test stores settings and sets
 * the clock first, then builds the main activity and starts the service, because both read the
 * stored settings and the clock when they start. Each action is followed by phone.idle so the
 * main-thread work the app posted runs before anything is checked. The static helpers below read
 * alarms from the AlarmManager shadow, fire an alarm, and turn played raw resource ids into their
 * entry names.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The hourly voice time signal (job 1), speaking the time now (job 2), and a time-signal setting reaching the
 * running service (job 8), each started where the user starts it. The phone speaks Japanese (ja-rJP).
 * The app reads the host's own clock (java.util.Calendar), which Robolectric does not fake: the tests set the
 * time of day through the default time zone (Phone.clockAt), which the phone puts back afterwards. Moving the clock
 * that way also moves alarms armed before by the time that really passed, so only alarms armed since are timed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class TimeSignalTest {
	@Rule public final Phone phone = new Phone();
	/**
	 * The same preference file the app uses, so values committed here are the ones the activity
	 * and the service read when they start.
	 */
	private final SharedPreferences pref = phone.app.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

	@Test
	public void toggleOnArmsTheHourAndItsAlarmSpeaksTheHourAndArmsTheNextToggleOffCancels() throws Exception {
		// Storing the signal as off means starting the service arms nothing, so the alarm checked
		// below can only come from the toggle.
		pref.edit().putBoolean("Pref_VoiceTimeSignal", false).commit();
		// Thirty seconds before the hour, so the next hour to arm is 10:00:00.
		phone.clockAt(9, 59, 30);
		VoiceTimeSignal main = Robolectric.buildActivity(VoiceTimeSignal.class).setup().get();
		phone.startService();
		assertTrue(alarms(phone).isEmpty());

		ToggleButton toggle = main.findViewById(R.id.tg_VoiceTimeSignal);
		toggle.performClick();
		// Runs the work the click posted, so the alarm is armed before the alarm list is read.
		phone.idle(0);
		ScheduledAlarm armed = onlyAlarm(phone);
		assertEquals(AlarmManager.RTC_WAKEUP, armed.getType());
		assertEquals(phone.localTime(10, 0, 0), armed.getTriggerAtMs());
		assertEquals(TimerAlarmBroadcastReceiver.class.getName(),
				shadowOf(armed.operation).getSavedIntent().getComponent().getClassName());

		// The clock is moved past 10:00 before firing, so the next hour the service arms, counted
		// from now, is 11:00 rather than 10:00 again.
		phone.clockAt(10, 0, 1);
		assertEquals(Arrays.asList("jihou_gozen", "jihou_10ji", "jihou_choudo", "desu_01"), signal(phone, armed, null));
		assertEquals(phone.localTime(11, 0, 0), onlyAlarm(phone).getTriggerAtMs());

		toggle.performClick();
		phone.idle(0);
		assertTrue(alarms(phone).isEmpty());
	}

	@Test
	public void speakNowButtonSpeaksThePresentTimeWithTheChosenMethodAndEnding() throws Exception {
		pref.edit().putInt("Pref_Display_Page", 2).putInt("Pref_SpeakTime_PushButton_NoticeMethod", 1).commit();	// minute repeater
		phone.clockAt(21, 37, 0);
		VoiceTimeSignal main = Robolectric.buildActivity(VoiceTimeSignal.class).setup().get();
		phone.startService();

		((Spinner) main.findViewById(R.id.spn_SpeakTime_NoticeMethod)).setSelection(0);	// speak the time
		((Spinner) main.findViewById(R.id.spn_SpeakTime_Tail)).setSelection(5);			// deshita
		phone.idle(0);
		phone.tap(main.findViewById(R.id.tv_SpeakNowTime));	// the word on the button
		// 21:37 is traced as follows: "gogo" for the afternoon, 21 − 12 = 9 gives "9ji", and 37
		// minutes is said as the 30 sound followed by "7fun", ending with the chosen "deshita".
		assertEquals(Arrays.asList("jihou_gogo", "jihou_9ji", "num030_01", "jihou_7fun", "deshita"), names(phone, phone.heard()));
	}

	@Test
	public void halfHourSwitchedOnWhileTheSignalIsOnArmsTheHalfHour() throws Exception {
		// 10:10 lies before 10:30, so switching the half hour on has a half hour left to arm ahead
		// of 11:00.
		phone.clockAt(10, 10, 0);
		Robolectric.buildActivity(VoiceTimeSignal.class).setup();
		phone.startService();
		// No signal setting is stored in this test, yet the next hour is armed, so an unset signal
		// setting behaves as on.
		assertEquals(Arrays.asList(phone.localTime(11, 0, 0)), alarmTimes(phone));

		phone.setting("Pref_TimeSignal_SpeakHalfHour", true);
		// The list comes back in trigger order, with the half hour before the hour.
		assertEquals(Arrays.asList(phone.localTime(10, 30, 0), phone.localTime(11, 0, 0)), alarmTimes(phone));
	}

	// ---- shared with TimeSignalRulesTest ----

	static List<ScheduledAlarm> alarms(Phone phone) {
		// The alarms the AlarmManager shadow holds; fired and cancelled alarms are no longer
		// listed.
		return shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	static List<Long> alarmTimes(Phone phone) {
		List<Long> times = new ArrayList<>();
		for (ScheduledAlarm alarm : alarms(phone)) {
			times.add(alarm.getTriggerAtMs());
		}
		return times;
	}

	/** The PARAM_TIMER_CODE of each armed alarm in time order (0 the hour, 30 the half hour, 10 3 s before). */
	static List<Integer> timerCodes(Phone phone) {
		List<Integer> codes = new ArrayList<>();
		for (ScheduledAlarm alarm : alarms(phone)) {
			// A missing extra reads as −1, which matches none of the codes listed above.
			codes.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("PARAM_TIMER_CODE", -1));
		}
		return codes;
	}

	static ScheduledAlarm onlyAlarm(Phone phone) {
		List<ScheduledAlarm> all = alarms(phone);
		// Fails the test unless exactly one alarm is armed.
		assertEquals(1, all.size());
		return all.get(0);
	}

	/** The armed alarm whose broadcast carries this PARAM_TIMER_CODE. */
	static ScheduledAlarm alarm(Phone phone, int timerCode) {
		for (ScheduledAlarm alarm : alarms(phone)) {
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("PARAM_TIMER_CODE", -1) == timerCode) {
				return alarm;
			}
		}
		throw new AssertionError("no alarm with timer code " + timerCode);
	}

	/**
	 * The alarm clock fires the armed alarm; returns the sounds the service played (by name) once it let the CPU go.
	 * whilePlaying, if any, runs while the first sound plays.
	 */
	static List<String> signal(Phone phone, ScheduledAlarm alarm, Runnable whilePlaying) throws Exception {
		// Counts the CPU-release broadcasts before firing, so the last wait below ends on a
		// release from this signal and not on one left over from an earlier signal.
		int released = phone.broadcasts("EVENT_CPU_RELEASE");
		alarm.operation.send();
		phone.idle(0);
		// The receiver asks for a service start; the started service runs only once that request
		// is seen and runStartedServices is called.
		phone.waitFor(() -> shadowOf(phone.app).peekNextStartedService() != null);
		phone.runStartedServices();
		// Emptied so that the wait below ends only when a sound from this signal starts.
		phone.sounds.clear();
		// waitFor returns false if no sound starts in time, and whilePlaying is then skipped.
		if (whilePlaying != null && phone.waitFor(() -> !phone.sounds.isEmpty())) {
			whilePlaying.run();
		}
		phone.waitFor(() -> phone.broadcasts("EVENT_CPU_RELEASE") > released);
		return names(phone, phone.played());
	}

	static List<String> names(Phone phone, List<Integer> raws) {
		List<String> names = new ArrayList<>();
		for (int raw : raws) {
			// Turns each raw resource id into its entry name, e.g. "jihou_10ji", so tests can
			// compare readable names.
			names.add(phone.app.getResources().getResourceEntryName(raw));
		}
		return names;
	}
}
