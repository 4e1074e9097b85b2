package jp.gr.java_conf.matchama.VoiceTimeSignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TimerScheduleTest {

	private final Phone phone = new Phone();
	private final Sounds sounds = new Sounds();
	private final SharedPreferences prefs = phone.app.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
	private final AlarmManager alarmManager = (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notificationManager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * The phone's media player: records each sound the app plays (each lasts 200 ms) and lets the test end the
	 * playing ones, as a phone's player ends them by itself. (Robolectric's ends them only through the looper of the
	 * thread that made the player, and the app's play threads never loop.)
	 */
	static class Sounds {
		final List<DataSource> played = Collections.synchronizedList(new ArrayList<>());
		final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());

		Sounds() {
			ShadowMediaPlayer.setMediaInfoProvider(source -> {
				played.add(source);
				return new ShadowMediaPlayer.MediaInfo(200, 0);
			});
			ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		}

		boolean playing() {
			synchronized (players) {
				return players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED);
			}
		}

		void endPlaying() {
			synchronized (players) {
				for (ShadowMediaPlayer p : players) {
					if (p.getState() == ShadowMediaPlayer.State.STARTED) {
						p.setState(ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
					}
				}
			}
		}
	}

	/** Lets the app's threads and posted work run, each sound playing to its end, until done (at most 5 s). */
	private void runUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			phone.idle(10);
			Thread.sleep(10);
			sounds.endPlaying();
		}
		phone.idle(10);
	}

	private static DataSource raw(int resId) {
		return DataSource.toDataSource("android.resource://jp.gr.java_conf.matchama.VoiceTimeSignal/" + resId);
	}

	/** The schedule alarm armed for the slot, or null. */
	private ScheduledAlarm scheduleAlarm(int slot) {
		for (ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getAction().endsWith(".EVENT_TIMER_SCHEDULE") && i.getIntExtra("PARAM_SCHEDULE_NO", -1) == slot) {
				return a;
			}
		}
		return null;
	}

	private boolean timeSignalArmed() {
		return shadowOf(alarmManager).getScheduledAlarms().stream()
				.anyMatch(a -> shadowOf(a.operation).getSavedIntent().getAction().endsWith(".EVENT_TIMESIGNAL_ALARM"));
	}

	/** The next hh:mm after now, to the second (the app arms hh:mm:00). */
	private static long nextSecond(int hour, int minute) {
		ZonedDateTime now = ZonedDateTime.now();
		ZonedDateTime next = now.with(LocalTime.of(hour, minute));
		if (!next.isAfter(now)) {
			next = next.plusDays(1);
		}
		return next.toEpochSecond();
	}

	private Notification soundStopNotification() {
		return shadowOf(notificationManager).getAllNotifications().stream()
				.filter(n -> "NOTIFCHID_SOUND_STOP".equals(n.getChannelId())).findFirst().orElse(null);
	}

	/** A schedule as the settings screen stores it, switched on, every day of the week. */
	private void storeSchedule(int slot, int type, int hour, int minute) {
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("Pref_Schedule_type_" + slot, type).putInt("Pref_Schedule_hour_" + slot, hour)
				.putInt("Pref_Schedule_minute_" + slot, minute).putBoolean("Pref_Schedule_onoff_" + slot, true);
		for (String day : new String[] { "mon", "tue", "wed", "thu", "fri", "sat", "sun" }) {
			e.putBoolean("Pref_Schedule_" + day + "_" + slot, true);
		}
		e.commit();
	}

	/** The app's start: the main screen, which starts the service (it arms the schedules that are on). */
	private VoiceTimeSignal startApp() throws InterruptedException {
		VoiceTimeSignal main = Robolectric.buildActivity(VoiceTimeSignal.class).setup().get();
		phone.runStartedServices();
		runUntil(() -> false);
		return main;
	}

	/** AlarmManager fires the armed alarm; Android then delivers the service starts the receiver asked for. */
	private void fire(ScheduledAlarm alarm) throws InterruptedException {
		shadowOf(alarmManager).fireAlarm(alarm);
		runUntil(() -> shadowOf(phone.app).peekNextStartedService() != null);
		phone.runStartedServices();
	}

	@Test
	public void voiceTimerScheduleFiresPlaysItsSoundTheSetTimesWithAStopNotificationAndIsArmedAgain() throws Exception {
		storeSchedule(4, 1, 7, 30);
		prefs.edit().putInt("Pref_Schedule_VoiceTimer_Sound_4", 1003).putInt("Pref_Schedule_VoiceTimer_Count_4", 2).commit();
		startApp();
		ScheduledAlarm alarm = scheduleAlarm(4);
		assertEquals(nextSecond(7, 30), alarm.getTriggerAtMs() / 1000);

		fire(alarm);
		Notification n = soundStopNotification();
		assertEquals("Schedule 5 - Wake up (1)", n.extras.getString(Notification.EXTRA_TITLE));
		runUntil(() -> soundStopNotification() == null);

		assertEquals(List.of(raw(R.raw.almvoc_03_okite_01), raw(R.raw.almvoc_03_okite_01)), sounds.played);
		runUntil(() -> scheduleAlarm(4) != null);
		assertEquals(nextSecond(7, 30), scheduleAlarm(4).getTriggerAtMs() / 1000);
	}

	@Test
	public void tappingTheSoundStopNotificationStopsTheVoiceTimer() throws Exception {
		storeSchedule(4, 1, 7, 30);
		prefs.edit().putInt("Pref_Schedule_VoiceTimer_Sound_4", 1003).putInt("Pref_Schedule_VoiceTimer_Count_4", 5).commit();
		startApp();
		shadowOf(alarmManager).fireAlarm(scheduleAlarm(4));
		for (int i = 0; i < 500 && !sounds.playing(); i++) {
			Thread.sleep(10);
			phone.idle(10);
			phone.runStartedServices();
		}

		// the user taps the notification while the first of the five plays
		assertEquals(5004, shadowOf(soundStopNotification().contentIntent).getRequestCode());
		soundStopNotification().contentIntent.send();
		for (int i = 0; i < 300 && shadowOf(phone.app).peekNextStartedService() == null; i++) {
			Thread.sleep(10);
			phone.idle(10);
		}
		phone.runStartedServices();
		runUntil(() -> soundStopNotification() == null);

		assertNull(soundStopNotification());
		assertEquals(1, sounds.played.size());
	}
}
