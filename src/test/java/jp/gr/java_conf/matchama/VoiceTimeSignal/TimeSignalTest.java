package jp.gr.java_conf.matchama.VoiceTimeSignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The hourly voice time signal (job 1), speaking the time now (job 2), and a time-signal setting reaching the
 * running service (job 8), each started where the user starts it. The phone speaks Japanese (ja-rJP).
 * The app reads the host's own clock (java.util.Calendar), which Robolectric does not fake: the tests set the
 * time of day through the default time zone (clockAt) and put the host's zone back afterwards. Moving the clock
 * that way also moves alarms armed before by the time that really passed, so only alarms armed since are timed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class TimeSignalTest {
	static final String EVENT = "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.";
	private final TimeZone hostZone = TimeZone.getDefault();
	private Phone phone;
	private Speaker speaker;
	private SharedPreferences pref;

	@Before
	public void setUp() {
		phone = new Phone();
		speaker = new Speaker(phone);
		pref = phone.app.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(hostZone);
	}

	@Test
	public void toggleOnArmsTheHourAndItsAlarmSpeaksTheHourAndArmsTheNextToggleOffCancels() throws Exception {
		pref.edit().putBoolean("Pref_VoiceTimeSignal", false).commit();
		clockAt(9, 59, 30);
		VoiceTimeSignal main = Robolectric.buildActivity(VoiceTimeSignal.class).setup().get();
		startService(phone);
		assertTrue(alarms(phone).isEmpty());

		ToggleButton toggle = main.findViewById(R.id.tg_VoiceTimeSignal);
		toggle.performClick();
		phone.idle(0);
		ScheduledAlarm armed = onlyAlarm(phone);
		assertEquals(AlarmManager.RTC_WAKEUP, armed.getType());
		assertEquals(localTime(10, 0, 0), armed.getTriggerAtMs());
		assertEquals(TimerAlarmBroadcastReceiver.class.getName(),
				shadowOf(armed.operation).getSavedIntent().getComponent().getClassName());

		clockAt(10, 0, 1);
		assertEquals(Arrays.asList("jihou_gozen", "jihou_10ji", "jihou_choudo", "desu_01"), speaker.signal(armed, null));
		assertEquals(localTime(11, 0, 0), onlyAlarm(phone).getTriggerAtMs());

		toggle.performClick();
		phone.idle(0);
		assertTrue(alarms(phone).isEmpty());
	}

	@Test
	public void speakNowButtonSpeaksThePresentTimeWithTheChosenMethodAndEnding() throws Exception {
		pref.edit().putInt("Pref_Display_Page", 2).putInt("Pref_SpeakTime_PushButton_NoticeMethod", 1).commit();	// minute repeater
		clockAt(21, 37, 0);
		VoiceTimeSignal main = Robolectric.buildActivity(VoiceTimeSignal.class).setup().get();
		startService(phone);

		((Spinner) main.findViewById(R.id.spn_SpeakTime_NoticeMethod)).setSelection(0);	// speak the time
		((Spinner) main.findViewById(R.id.spn_SpeakTime_Tail)).setSelection(5);			// deshita
		phone.idle(0);
		main.findViewById(R.id.btn_SpeakNowTime).performClick();
		phone.idle(0);
		assertEquals(Arrays.asList("jihou_gogo", "jihou_9ji", "num030_01", "jihou_7fun", "deshita"), speaker.hear());
	}

	@Test
	public void halfHourSwitchedOnWhileTheSignalIsOnArmsTheHalfHour() throws Exception {
		clockAt(10, 10, 0);
		Robolectric.buildActivity(VoiceTimeSignal.class).setup();
		startService(phone);
		assertEquals(Arrays.asList(localTime(11, 0, 0)), alarmTimes(phone));

		settingChanged(phone, "Pref_TimeSignal_SpeakHalfHour", true);
		assertEquals(Arrays.asList(localTime(10, 30, 0), localTime(11, 0, 0)), alarmTimes(phone));
	}

	// ---- the phone's side, shared with TimeSignalRulesTest ----

	/** Android delivers the service starts the app asked for; the TTS engine answers the service's init. */
	static void startService(Phone phone) throws InterruptedException {
		phone.idle(0);
		phone.runStartedServices();
		for (int i = 0; i < 500 && ShadowTextToSpeech.getLastTextToSpeechInstance() == null; i++) {
			Thread.sleep(10);
		}
		phone.ttsReady();
		// the service's TTS set-up is over when it says so
		for (int i = 0; i < 500 && broadcasts(phone, "EVENT_OSTTSENGINE_RELOADRETURN") == 0; i++) {
			phone.idle(10);
			Thread.sleep(10);
		}
	}

	/** How many broadcasts of this app event were sent. */
	static int broadcasts(Phone phone, String event) {
		int count = 0;
		for (Intent intent : new ArrayList<>(shadowOf(phone.app).getBroadcastIntents())) {
			if ((EVENT + event).equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	/** Stores a setting and announces it, as the settings screens do. */
	static void settingChanged(Phone phone, String key, Object value) {
		SharedPreferences.Editor editor = phone.app.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putInt(key, (Integer) value);
		}
		editor.commit();
		phone.app.sendBroadcast(new Intent(EVENT + "EVENT_SETTING_CHANGED").putExtra("PARAM_SETTING_NAME", key));
		phone.idle(0);
	}

	static List<ScheduledAlarm> alarms(Phone phone) {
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
			codes.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("PARAM_TIMER_CODE", -1));
		}
		return codes;
	}

	static ScheduledAlarm onlyAlarm(Phone phone) {
		List<ScheduledAlarm> all = alarms(phone);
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

	/** Sets the default time zone so that the host's clock reads h:m:s now. */
	static void clockAt(int h, int m, int s) {
		long day = 24 * 3600 * 1000L;
		long offset = Math.floorMod(((h * 60L + m) * 60 + s) * 1000 - Math.floorMod(System.currentTimeMillis(), day), day);
		if (offset > day / 2) {
			offset -= day;
		}
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
	}

	/** The next h:m:s on the clock set by clockAt: today, or tomorrow when it has passed. */
	static long localTime(int h, int m, int s) {
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		cal.set(Calendar.HOUR_OF_DAY, h);
		cal.set(Calendar.MINUTE, m);
		cal.set(Calendar.SECOND, s);
		cal.set(Calendar.MILLISECOND, 0);
		if (cal.getTimeInMillis() <= now) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return cal.getTimeInMillis();
	}

	/**
	 * The phone's loudspeaker. Robolectric's media player ends a sound only through the looper of the thread that
	 * made the player, and the app plays on threads whose looper never runs; so this ends each sound once it has
	 * started, as the device would, and notes the raw resource it played.
	 */
	static class Speaker {
		private final Phone phone;
		private final List<ShadowMediaPlayer> players = new ArrayList<>();
		private final List<String> heard = new ArrayList<>();

		Speaker(Phone phone) {
			this.phone = phone;
			ShadowMediaPlayer.setCreateListener((player, shadow) -> {
				synchronized (players) {
					players.add(shadow);
				}
			});
		}

		/** The alarm clock fires the armed alarm; returns what the service played once it let the CPU go. */
		List<String> signal(ScheduledAlarm alarm, Runnable whilePlaying) throws Exception {
			int released = broadcasts(phone, "EVENT_CPU_RELEASE");
			alarm.operation.send();
			phone.idle(0);
			for (int i = 0; i < 500 && shadowOf(phone.app).peekNextStartedService() == null; i++) {
				Thread.sleep(10);
			}
			phone.runStartedServices();
			heard.clear();
			play(whilePlaying, () -> broadcasts(phone, "EVENT_CPU_RELEASE") > released);
			return new ArrayList<>(heard);
		}

		/** Returns what the app played until it was quiet for 300 ms after its first sound. */
		List<String> hear() throws InterruptedException {
			heard.clear();
			play(null, null);
			return new ArrayList<>(heard);
		}

		/** Runs the app (10 s at most) until done, or with no done until 300 ms of quiet after a sound. */
		private void play(Runnable whilePlaying, BooleanSupplier done) throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			long lastSound = 0;
			while (System.currentTimeMillis() < end) {
				if (done != null ? done.getAsBoolean() : lastSound != 0 && System.currentTimeMillis() - lastSound >= 300) {
					break;
				}
				phone.idle(10);
				synchronized (players) {
					for (ShadowMediaPlayer player : players) {
						if (player.getState() == ShadowMediaPlayer.State.STARTED) {
							if (heard.isEmpty() && whilePlaying != null) {
								whilePlaying.run();
							}
							String uri = player.getSourceUri().toString();
							heard.add(phone.app.getResources().getResourceEntryName(
									Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1))));
							player.invokeCompletionListener();
							lastSound = System.currentTimeMillis();
						}
					}
				}
				Thread.sleep(10);
			}
		}
	}
}
