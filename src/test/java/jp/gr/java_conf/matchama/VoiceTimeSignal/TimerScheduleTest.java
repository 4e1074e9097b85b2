/*
 * Checks the timer schedules end to end: editing a slot through the list and settings screens,
 * switching it on, off and clearing it, and what happens when its alarm fires. Every schedule
 * setting is a shared preference whose key ends in the slot number 0–9. storeSchedule writes those
 * keys directly to skip the screens. The screen helpers follow the app's own path: openList, then
 * openSettings, then tap, tapRows, ok and chooseSound. Settings must be stored before startApp,
 * because the service arms the schedules that are on when it starts. fire then sends an alarm and
 * runs the service start that the receiver asked for.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerScheduleTest {

	@Rule public final Phone phone = new Phone();
	/**
	 * The app's own preference file; the tests both write it and assert against it.
	 */
	private final SharedPreferences prefs = phone.app.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
	private final AlarmManager alarmManager = (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notificationManager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
	/** The time of day: the app reads the wall clock, which is set to 12:30, away from midnight, on this day of the week. */
	private final DayOfWeek today = phone.clockAt(12, 30, 0).getDayOfWeek();

	/** The schedule alarm armed for the slot, or null. */
	private ScheduledAlarm scheduleAlarm(int slot) {
		// A schedule alarm is recognised by its action suffix and its PARAM_SCHEDULE_NO extra; a
		// missing extra reads as −1 and matches no slot.
		for (ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getAction().endsWith(".EVENT_TIMER_SCHEDULE") && i.getIntExtra("PARAM_SCHEDULE_NO", -1) == slot) {
				return a;
			}
		}
		return null;
	}

	private boolean timeSignalArmed() {
		// True if any time-signal alarm is armed, whatever time it is set for.
		return shadowOf(alarmManager).getScheduledAlarms().stream()
				.anyMatch(a -> shadowOf(a.operation).getSavedIntent().getAction().endsWith(".EVENT_TIMESIGNAL_ALARM"));
	}

	/** The next hh:mm after now, to the second (the app arms hh:mm:00). */
	private long nextSecond(int hour, int minute) {
		// Whole seconds, since callers also divide the trigger time by 1000, so milliseconds never
		// decide a comparison; with the clock at 12:30, (7, 30) gives tomorrow at 07:30.
		return phone.localTime(hour, minute, 0) / 1000;
	}

	private Notification soundStopNotification() {
		// Null once the app has removed the notification on that channel, which tests use to
		// detect that playback ended.
		return shadowOf(notificationManager).getAllNotifications().stream()
				.filter(n -> "NOTIFCHID_SOUND_STOP".equals(n.getChannelId())).findFirst().orElse(null);
	}

	/** A schedule as the settings screen stores it, switched on, every day of the week. */
	private void storeSchedule(int slot, int type, int hour, int minute) {
		SharedPreferences.Editor e = prefs.edit();
		// The slot is appended to each key, e.g. slot 4 writes "Pref_Schedule_hour_4".
		e.putInt("Pref_Schedule_type_" + slot, type).putInt("Pref_Schedule_hour_" + slot, hour)
				.putInt("Pref_Schedule_minute_" + slot, minute).putBoolean("Pref_Schedule_onoff_" + slot, true);
		for (String day : new String[] { "mon", "tue", "wed", "thu", "fri", "sat", "sun" }) {
			e.putBoolean("Pref_Schedule_" + day + "_" + slot, true);
		}
		e.commit();
	}

	/** A schedule that repeats on one day of the week only, or on no day when day is null. */
	private void storeScheduleOn(int slot, int type, DayOfWeek day) {
		storeSchedule(slot, type, 7, 30);
		SharedPreferences.Editor e = prefs.edit();
		for (DayOfWeek d : DayOfWeek.values()) {
			// MONDAY becomes "mon", matching the day keys storeSchedule writes; only the given day
			// is set true, and null leaves every day false.
			e.putBoolean("Pref_Schedule_" + d.name().substring(0, 3).toLowerCase() + "_" + slot, d == day);
		}
		e.commit();
	}

	/** The app's start: the main screen, which starts the service (it arms the schedules that are on). */
	private VoiceTimeSignal startApp() {
		VoiceTimeSignal main = Robolectric.buildActivity(VoiceTimeSignal.class).setup().get();
		// Building the activity only records the service start; running it here makes the service
		// arm the schedules before the test looks.
		phone.runStartedServices();
		return main;
	}

	/** The main screen's options menu opens the timer schedule list; its thread fills the rows. */
	private Activity_TimerScheduleList openList(VoiceTimeSignal main) throws InterruptedException {
		Menu menu = shadowOf(main).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			// The menu item is found by its English title; contentEquals is used because getTitle
			// returns a CharSequence.
			if ("Timer schedule".contentEquals(menu.getItem(i).getTitle())) {
				main.onOptionsItemSelected(menu.getItem(i));
			}
		}
		Intent intent = shadowOf(phone.app).getNextStartedActivity();
		// Spinner-end broadcasts are counted before create, so the loop below waits for this
		// list's thread and not an earlier one.
		int spinnerEnds = phone.broadcasts("EVENT_FINISH_WAITSPINNER");
		ActivityController<Activity_TimerScheduleList> list =
				Robolectric.buildActivity(Activity_TimerScheduleList.class, intent).create();
		// As on a phone, the list's thread is done before the screen is first drawn and before the main thread handles
		// what the thread posted (a listener set off the main thread after the first layout would throw).
		for (int i = 0; i < 500 && phone.broadcasts("EVENT_FINISH_WAITSPINNER") == spinnerEnds; i++) {
			Thread.sleep(10);
		}
		// The rest of the lifecycle runs only after the thread has finished, in the order
		// explained above.
		list.start().postCreate(null).resume().visible();
		phone.idle(10);
		return list.get();
	}

	/** A tap on the list's row opens the schedule's settings screen. */
	private Activity_TimerScheduleSettings openSettings(Activity_TimerScheduleList list, int slot) {
		// Robolectric only records the activity the click starts, so the settings screen is built
		// here from that recorded intent.
		list.findViewById(ROWS[slot]).performClick();
		Activity_TimerScheduleSettings settings = Robolectric.buildActivity(Activity_TimerScheduleSettings.class,
				shadowOf(phone.app).getNextStartedActivity()).setup().get();
		phone.idle(10);
		return settings;
	}

	/**
	 * Indexed by slot number, so ROWS[4] is the row for slot 4.
	 */
	private static final int[] ROWS = { R.id.ll_schedule_0, R.id.ll_schedule_1, R.id.ll_schedule_2, R.id.ll_schedule_3,
			R.id.ll_schedule_4, R.id.ll_schedule_5, R.id.ll_schedule_6, R.id.ll_schedule_7, R.id.ll_schedule_8, R.id.ll_schedule_9 };

	private static Preference pref(Activity_TimerScheduleSettings settings, String key) {
		PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_schedulesettings);
		return fragment.findPreference(key);
	}

	/** Taps the preference; returns the dialog it opened. */
	private Dialog tap(Activity_TimerScheduleSettings settings, String key) {
		pref(settings, key).performClick();
		phone.idle(10);
		// Gets the most recently shown dialog, which is assumed to be the one this tap opened.
		return ShadowDialog.getLatestDialog();
	}

	/** Taps rows of the open list dialog. */
	private void tapRows(Dialog dialog, int... rows) {
		ListView list = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
		for (int row : rows) {
			// Each click goes through the list's item listener; in the multi-choice dialogs a
			// click toggles that row, so tapping the same rows twice undoes them.
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		}
		phone.idle(10);
	}

	private void ok(Dialog dialog) {
		// The time picker is a framework AlertDialog while the preference dialogs are androidx
		// ones, so the positive button is looked up on whichever class the dialog is.
		int ok = DialogInterface.BUTTON_POSITIVE;
		(dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(ok)
				: ((androidx.appcompat.app.AlertDialog) dialog).getButton(ok)).performClick();
		phone.idle(10);
	}

	/** The sound entry opens Activity_SoundSelect; the user picks the sound with that code and presses OK. */
	private void chooseSound(Activity_TimerScheduleSettings settings, String key, int code) {
		pref(settings, key).performClick();
		// The sound entry starts Activity_SoundSelect for a result; its recorded request is taken
		// here to build that screen.
		Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
		Activity_SoundSelect select = Robolectric.buildActivity(Activity_SoundSelect.class, request).setup().get();
		ListView rows = select.findViewById(R.id.lv_soundlist);
		// The select screen sets its list adapter after setup, so the test waits for it before
		// picking a row.
		phone.waitFor(() -> rows.getAdapter() != null);
		// Selection code 3 uses the voice-timer sound values; any other code uses the combined
		// list, so the row matches the screen that was actually opened.
		String[] values = phone.app.getResources().getStringArray(request.getIntExtra("PARAM_SOUNDSELECTION_CODE", 0) == 3
				? R.array.pref_List_VoiceTimerSound_Values : R.array.pref_List_VoiceTimeSignalCombiSound_Values);
		// The row is the code's position in that values array, e.g. where "1003" sits; a code that
		// is missing gives −1.
		int row = Arrays.asList(values).indexOf(Integer.toString(code));
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		phone.idle(10);
		select.findViewById(R.id.btn_ok).performClick();
		// The two activities are built separately, so the select screen's result is handed to the
		// settings screen by hand.
		shadowOf(settings).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		phone.idle(10);
	}

	private static String text(Activity_TimerScheduleList list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	/** AlarmManager fires the armed alarm; Android then delivers the service starts the receiver asked for. */
	private void fire(ScheduledAlarm alarm) {
		// Sends the alarm's PendingIntent to the receiver; the receiver's service start is queued
		// until a wait sees it and it is run.
		shadowOf(alarmManager).fireAlarm(alarm);
		phone.waitFor(() -> shadowOf(phone.app).peekNextStartedService() != null);
		phone.runStartedServices();
	}

	// Job 1: edit a schedule

	@Test
	public void editingAScheduleStoresEachChangeAndTheListRowShowsIt() throws Exception {
		Activity_TimerScheduleList list = openList(startApp());
		ToggleButton toggle = list.findViewById(R.id.tb_schedule_4);
		// An empty slot shows "No schedule", and its toggle stays disabled until the schedule can
		// play something.
		assertEquals("No schedule", text(list, R.id.tv_schedule_4_title));
		assertFalse(toggle.isEnabled());

		Activity_TimerScheduleSettings settings = openSettings(list, 4);
		assertEquals("Schedule 5", ((TextView) settings.findViewById(R.id.tv_title)).getText().toString());
		// Row 0 picks the voice timer (stored type 1, checked below); with no sound chosen yet,
		// the title reads "No sound" and the toggle stays disabled.
		tapRows(tap(settings, "Pref_TimerType"), 0);
		phone.waitFor(() -> text(list, R.id.tv_schedule_4_title).equals("No sound"));
		assertFalse(toggle.isEnabled());
		// Choosing sound 1003 names the row "Wake up (1)" and enables its toggle.
		chooseSound(settings, "Pref_VoiceTimerSound", 1003);
		phone.waitFor(() -> toggle.isEnabled());
		assertEquals("Wake up (1)", text(list, R.id.tv_schedule_4_title));

		TimePickerDialog picker = (TimePickerDialog) tap(settings, "Pref_Time");
		picker.updateTime(7, 30);
		ok(picker);
		Dialog days = tap(settings, "Pref_dayOfTheWeek2");
		// Rows 0 and 2 are Monday and Wednesday, as the "Mon,Wed" row message below confirms.
		tapRows(days, 0, 2);
		ok(days);
		// Row 2 is stored as count 3: the stored count is the row index plus one.
		tapRows(tap(settings, "Pref_VoiceTimerCount"), 2);
		pref(settings, "Pref_Set_ScheduleName").performClick();
		androidx.appcompat.app.AlertDialog name = (androidx.appcompat.app.AlertDialog) tap(settings, "Pref_Set_EditScheduleName");
		((EditText) name.findViewById(android.R.id.edit)).setText("Morning run");
		ok(name);
		phone.waitFor(() -> text(list, R.id.tv_schedule_4_title).equals("Morning run"));
		pref(settings, "Pref_RingNotification").performClick();
		chooseSound(settings, "Pref_Notification_Sound", 3);
		pref(settings, "Pref_SetNotificationVolume").performClick();
		Dialog seek = tap(settings, "Pref_NotificationVolume");
		((SeekBar) seek.findViewById(R.id.seekbar)).setProgress(7);
		ok(seek);

		assertEquals(1, prefs.getInt("Pref_Schedule_type_4", -1));
		assertEquals(1003, prefs.getInt("Pref_Schedule_VoiceTimer_Sound_4", -1));
		assertEquals(3, prefs.getInt("Pref_Schedule_VoiceTimer_Count_4", -1));
		assertEquals(7, prefs.getInt("Pref_Schedule_hour_4", -1));
		assertEquals(30, prefs.getInt("Pref_Schedule_minute_4", -1));
		// Each default is the opposite of the expected value, so a key that was never written
		// fails the assertion.
		assertEquals(List.of(true, false, true, false), List.of(prefs.getBoolean("Pref_Schedule_mon_4", false),
				prefs.getBoolean("Pref_Schedule_tue_4", true), prefs.getBoolean("Pref_Schedule_wed_4", false), prefs.getBoolean("Pref_Schedule_sun_4", true)));
		assertEquals("Morning run", prefs.getString("Pref_Schedule_ScheuldeName_4", ""));
		assertTrue(prefs.getBoolean("Pref_Schedule_RingNotification_4", false));
		assertEquals(3, prefs.getInt("Pref_Schedule_NotificationSound_4", -1));
		assertEquals("Temple bell", pref(settings, "Pref_Notification_Sound").getSummary().toString());
		assertTrue(prefs.getBoolean("Pref_Schedule_SetNotificationVol_4", false));
		assertEquals(8, prefs.getInt("Pref_Schedule_NotificationVolume_4", -1));
		// The row shows the start time followed by " - ".
		assertEquals("07:30 - ", text(list, R.id.tv_schedule_4_time));
		assertEquals("Mon,Wed", text(list, R.id.tv_schedule_4_message));
	}

	@Test
	public void theTestEntryPlaysTheVoiceTimerAsSetAtItsVolume() throws Exception {
		storeSchedule(4, 1, 7, 30);
		// The schedule is switched off, so starting the app arms nothing and the sound comes only
		// from the test entry.
		prefs.edit().putInt("Pref_Schedule_VoiceTimer_Sound_4", 1003).putBoolean("Pref_Schedule_onoff_4", false).commit();
		Activity_TimerScheduleSettings settings = openSettings(openList(startApp()), 4);
		AudioManager audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
		// The volume before the test, used to check that it is restored after playback.
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Row 1 means two plays, matching the two sounds expected below.
		tapRows(tap(settings, "Pref_VoiceTimerCount"), 1);
		pref(settings, "Pref_VoiceTimerSetVolume").performClick();
		Dialog seek = tap(settings, "Pref_VoiceTimerVolume");
		((SeekBar) seek.findViewById(R.id.seekbar)).setProgress(4);
		ok(seek);
		assertEquals(5, prefs.getInt("Pref_Schedule_VoiceTimer_Volume_4", -1));

		pref(settings, "Pref_VoiceTimerTest").performClick();
		phone.runStartedServices();
		phone.waitFor(() -> !phone.sounds.isEmpty());
		// While the first sound plays, the music stream is at the set volume 5; the next wait ends
		// only after both sounds have played and the volume is back.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		phone.waitFor(() -> phone.sounds.size() == 2 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) == volume);

		assertEquals(List.of(R.raw.almvoc_03_okite_01, R.raw.almvoc_03_okite_01), phone.played());
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Voice timer test started.", ShadowToast.getTextOfLatestToast());
	}

	// Job 2: switch a schedule on and off

	@Test
	public void theRowsToggleArmsTheSchedulesNextTimeAndOffCancelsIt() throws Exception {
		storeSchedule(4, 2, 7, 30);
		prefs.edit().putBoolean("Pref_Schedule_onoff_4", false).commit();
		Activity_TimerScheduleList list = openList(startApp());
		ToggleButton toggle = list.findViewById(R.id.tb_schedule_4);
		assertNull(scheduleAlarm(4));

		toggle.performClick();
		// Arming happens after performClick returns, so the test waits for the alarm to appear.
		phone.waitFor(() -> scheduleAlarm(4) != null);
		assertTrue(prefs.getBoolean("Pref_Schedule_onoff_4", false));
		// With the clock at 12:30, the armed time is tomorrow at 07:30.
		assertEquals(nextSecond(7, 30), scheduleAlarm(4).getTriggerAtMs() / 1000);

		toggle.performClick();
		phone.waitFor(() -> scheduleAlarm(4) == null);
		assertFalse(prefs.getBoolean("Pref_Schedule_onoff_4", true));
		assertNull(scheduleAlarm(4));
	}

	// Job 3: clear a schedule

	@Test
	public void aLongPressOnARowClearsTheScheduleAndCancelsIt() throws Exception {
		storeSchedule(4, 2, 7, 30);
		Activity_TimerScheduleList list = openList(startApp());
		ToggleButton toggle = list.findViewById(R.id.tb_schedule_4);
		phone.waitFor(() -> scheduleAlarm(4) != null);
		assertTrue(toggle.isChecked());
		assertEquals("07:30 - ", text(list, R.id.tv_schedule_4_time));

		// A long press asks for confirmation; pressing OK clears the slot.
		list.findViewById(R.id.ll_schedule_4).performLongClick();
		ok(ShadowDialog.getLatestDialog());
		phone.waitFor(() -> text(list, R.id.tv_schedule_4_title).equals("No schedule") && scheduleAlarm(4) == null);

		assertEquals("00:00 - ", text(list, R.id.tv_schedule_4_time));
		assertEquals("No repeat", text(list, R.id.tv_schedule_4_message));
		assertFalse(toggle.isChecked());
		assertFalse(toggle.isEnabled());
		assertNull(scheduleAlarm(4));
		// A cleared slot stores type −1; the default 0 makes this fail if the key were simply
		// removed.
		assertEquals(-1, prefs.getInt("Pref_Schedule_type_4", 0));
		assertFalse(prefs.getBoolean("Pref_Schedule_onoff_4", true));
	}

	@Test
	public void theSettingsScreensClearButtonClearsTheScheduleOnTheScreenAndInTheList() throws Exception {
		storeSchedule(4, 2, 7, 30);
		Activity_TimerScheduleList list = openList(startApp());
		phone.waitFor(() -> scheduleAlarm(4) != null);

		// a schedule that is on is switched off before its settings open
		list.findViewById(R.id.ll_schedule_4).performClick();
		// OK confirms switching the schedule off; only after that does the row start the settings
		// screen.
		ok(ShadowDialog.getLatestDialog());
		phone.waitFor(() -> scheduleAlarm(4) == null);
		assertFalse(((ToggleButton) list.findViewById(R.id.tb_schedule_4)).isChecked());
		Activity_TimerScheduleSettings settings = Robolectric.buildActivity(Activity_TimerScheduleSettings.class,
				shadowOf(phone.app).getNextStartedActivity()).setup().get();
		phone.idle(10);
		assertEquals("07:30", pref(settings, "Pref_Time").getSummary().toString());

		settings.findViewById(R.id.btn_clear).performClick();
		ok(ShadowDialog.getLatestDialog());
		phone.waitFor(() -> text(list, R.id.tv_schedule_4_title).equals("No schedule"));

		assertEquals("00:00", pref(settings, "Pref_Time").getSummary().toString());
		assertEquals("No schedule", pref(settings, "Pref_TimerType").getSummary().toString());
		assertEquals("No repeat", pref(settings, "Pref_dayOfTheWeek2").getSummary().toString());
		assertEquals("00:00 - ", text(list, R.id.tv_schedule_4_time));
		assertEquals("No repeat", text(list, R.id.tv_schedule_4_message));
		assertEquals(-1, prefs.getInt("Pref_Schedule_type_4", 0));
		assertFalse(prefs.getBoolean("Pref_Schedule_mon_4", true));
	}

	// Job 4: a schedule fires

	@Test
	public void voiceTimerScheduleFiresPlaysItsSoundTheSetTimesWithAStopNotificationAndIsArmedAgain() throws Exception {
		storeSchedule(4, 1, 7, 30);
		// A count of 2 with notification sound 3 gives three sounds in all: the notification sound
		// first, then the voice twice.
		prefs.edit().putInt("Pref_Schedule_VoiceTimer_Sound_4", 1003).putInt("Pref_Schedule_VoiceTimer_Count_4", 2)
				.putBoolean("Pref_Schedule_RingNotification_4", true).putInt("Pref_Schedule_NotificationSound_4", 3).commit();
		startApp();
		phone.waitFor(() -> scheduleAlarm(4) != null);
		ScheduledAlarm alarm = scheduleAlarm(4);
		assertEquals(nextSecond(7, 30), alarm.getTriggerAtMs() / 1000);

		fire(alarm);
		Notification n = soundStopNotification();
		// The title uses the slot number plus one, so slot 4 is "Schedule 5".
		assertEquals("Schedule 5 - Wake up (1)", n.extras.getString(Notification.EXTRA_TITLE));
		// The notification is removed when playback ends, so its absence marks the end of the
		// sounds.
		phone.waitFor(() -> soundStopNotification() == null);

		assertEquals(List.of(R.raw.snd_03_life_kane, R.raw.almvoc_03_okite_01, R.raw.almvoc_03_okite_01), phone.played());
		phone.waitFor(() -> scheduleAlarm(4) != null);
		// The clock has not moved, so the schedule is armed again for the same next 07:30.
		assertEquals(nextSecond(7, 30), scheduleAlarm(4).getTriggerAtMs() / 1000);
	}

	@Test
	public void tappingTheSoundStopNotificationStopsTheVoiceTimer() throws Exception {
		storeSchedule(4, 1, 7, 30);
		// Five plays keep the timer sounding long enough for the notification to be tapped during
		// the first one.
		prefs.edit().putInt("Pref_Schedule_VoiceTimer_Sound_4", 1003).putInt("Pref_Schedule_VoiceTimer_Count_4", 5).commit();
		startApp();
		shadowOf(alarmManager).fireAlarm(scheduleAlarm(4));
		// Services are run on each poll because the start request appears only after the receiver
		// has handled the alarm.
		phone.waitFor(() -> {
			phone.runStartedServices();
			return !phone.sounds.isEmpty();
		});

		// the user taps the notification while the first of the five plays
		assertEquals(5004, shadowOf(soundStopNotification().contentIntent).getRequestCode());
		soundStopNotification().contentIntent.send();
		phone.waitFor(() -> shadowOf(phone.app).peekNextStartedService() != null);
		phone.runStartedServices();
		phone.waitFor(() -> soundStopNotification() == null);

		assertNull(soundStopNotification());
		// Only the first of the five sounds started before the tap stopped playback.
		assertEquals(1, phone.sounds.size());
	}

	@Test
	public void settingSchedulesSwitchTheirSettingAndTheServiceAndTheMainPagesFollow() throws Exception {
		// The types table below shows type 3 switches the time signal off and type 8 switches
		// device shake on.
		storeSchedule(4, 3, 21, 0);
		storeSchedule(5, 8, 21, 5);
		SensorManager sensors = (SensorManager) phone.app.getSystemService(Context.SENSOR_SERVICE);
		// With an accelerometer present, switching shake on registers exactly one sensor listener,
		// which is checked at the end.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		VoiceTimeSignal main = startApp();
		ToggleButton timeSignal = main.findViewById(R.id.tg_VoiceTimeSignal);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		phone.idle(10);
		ToggleButton shake = main.findViewById(R.id.tg_SpeakTimeByDeviceShake);
		phone.waitFor(() -> scheduleAlarm(4) != null && scheduleAlarm(5) != null);
		assertTrue(timeSignal.isChecked());
		assertTrue(timeSignalArmed());
		assertFalse(shake.isChecked());

		fire(scheduleAlarm(4));
		// The test waits for slot 4 to be armed again before firing slot 5, so the two alarms are
		// handled one at a time.
		phone.waitFor(() -> scheduleAlarm(4) != null);
		fire(scheduleAlarm(5));
		phone.waitFor(() -> scheduleAlarm(5) != null);

		assertFalse(prefs.getBoolean("Pref_VoiceTimeSignal", true));
		assertFalse(timeSignal.isChecked());
		assertFalse(timeSignalArmed());
		assertTrue(prefs.getBoolean("Pref_SpeakTimeByDeviceShake", false));
		assertTrue(shake.isChecked());
		assertEquals(1, shadowOf(sensors).getListeners().size());
		// 21:00 is still ahead of 12:30, so slot 4 is armed again for today.
		assertEquals(nextSecond(21, 0), scheduleAlarm(4).getTriggerAtMs() / 1000);
	}

	// The rules these rest on

	@Test
	public void eachSettingTypeSwitchesItsOwnSettingAndTellsTheServiceWhich() throws Exception {
		// Each row holds a schedule type, the setting it switches and the value it should leave;
		// the opposite value is stored first so that only the schedule can produce the expected
		// one.
		Object[][] types = {
				{ 2, "Pref_VoiceTimeSignal", true }, { 3, "Pref_VoiceTimeSignal", false },
				{ 4, "Pref_SpeakTimeAtScreenOn", true }, { 5, "Pref_SpeakTimeAtScreenOn", false },
				{ 6, "Pref_SpeakTimeByMediaButton", true }, { 7, "Pref_SpeakTimeByMediaButton", false },
				{ 8, "Pref_SpeakTimeByDeviceShake", true }, { 9, "Pref_SpeakTimeByDeviceShake", false },
				{ 26, "Pref_VoiceEngine", 0 }, { 27, "Pref_VoiceEngine", 1 } };
		for (Object[] t : types) {
			storeSchedule(4, (Integer) t[0], 7, 30);
			String key = (String) t[1];
			if (t[2] instanceof Boolean) {
				prefs.edit().putBoolean(key, !(Boolean) t[2]).commit();
			} else {
				// 1 − v turns 0 into 1 and 1 into 0.
				prefs.edit().putInt(key, 1 - (Integer) t[2]).commit();
			}
			// the armed alarm's intent, as AlarmManager delivers it
			phone.app.sendBroadcast(new Intent(phone.app, TimerAlarmBroadcastReceiver.class)
					.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMER_SCHEDULE").putExtra("PARAM_SCHEDULE_NO", 4));
			phone.waitFor(() -> shadowOf(phone.app).peekNextStartedService() != null);

			Intent service = shadowOf(phone.app).getNextStartedService();
			// Every setting type starts the service with the same trigger value and names the key
			// it changed.
			assertEquals("type " + t[0], 9, service.getIntExtra("PARAM_SERVICE_TRIGGER", -1));
			assertEquals("type " + t[0], key, service.getStringExtra("PARAM_SETTING_NAME"));
			// getAll returns the boxed Boolean or Integer, which compares equal to the expected
			// value of the same type.
			assertEquals("type " + t[0], t[2], prefs.getAll().get(key));
		}
	}

	@Test
	public void aScheduleRunsOnlyOnItsDaysAndOneWithoutDaysRunsOnceAndSwitchesItselfOff() throws Exception {
		// Slot 4 (screen-on) runs only tomorrow, so it must leave its setting off; slot 5 (media
		// button) runs today; slot 6 (shake) has no days, so it should run once.
		storeScheduleOn(4, 4, today.plus(1));
		storeScheduleOn(5, 6, today);
		storeScheduleOn(6, 8, null);
		startApp();

		// one after another: Robolectric keeps one receiver object for all broadcasts, Android makes one for each
		shadowOf(alarmManager).fireAlarm(scheduleAlarm(4));
		phone.waitFor(() -> scheduleAlarm(4) != null);
		shadowOf(alarmManager).fireAlarm(scheduleAlarm(5));
		phone.waitFor(() -> scheduleAlarm(5) != null);
		shadowOf(alarmManager).fireAlarm(scheduleAlarm(6));
		// Slot 6 is not armed again, so the wait instead watches for its on/off setting to turn
		// false.
		phone.waitFor(() -> !prefs.getBoolean("Pref_Schedule_onoff_6", true));
		// Runs the service starts left queued by the three alarms.
		phone.runStartedServices();

		assertFalse(prefs.getBoolean("Pref_SpeakTimeAtScreenOn", false));
		assertTrue(prefs.getBoolean("Pref_SpeakTimeByMediaButton", false));
		assertTrue(prefs.getBoolean("Pref_SpeakTimeByDeviceShake", false));
		assertTrue(prefs.getBoolean("Pref_Schedule_onoff_4", false));
		assertTrue(prefs.getBoolean("Pref_Schedule_onoff_5", false));
		assertFalse(prefs.getBoolean("Pref_Schedule_onoff_6", true));
		assertNull(scheduleAlarm(6));
	}

	@Test
	public void holidaysAndExceptHolidaysExcludeEachOtherAndExceptHolidaysNeedsADay() throws Exception {
		// The service is not started here; only the list and settings screens are exercised.
		Activity_TimerScheduleList list = openList(Robolectric.buildActivity(VoiceTimeSignal.class).setup().get());
		Activity_TimerScheduleSettings settings = openSettings(list, 4);

		Dialog days = tap(settings, "Pref_dayOfTheWeek2");
		// Rows 6, 7 and 8 are Sunday, Holidays and Except holidays; choosing both holiday rows
		// keeps Holidays and drops Except holidays, with a toast.
		tapRows(days, 6, 7, 8);
		ok(days);
		assertEquals("\"Holidays\" and \"Except holidays\" cannot both be set.", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("Pref_Schedule_holiday_4", false));
		assertFalse(prefs.getBoolean("Pref_Schedule_exholiday_4", true));
		phone.waitFor(() -> text(list, R.id.tv_schedule_4_message).equals("Sun,Holidays"));
		assertEquals("Sun,Holidays", text(list, R.id.tv_schedule_4_message));

		days = tap(settings, "Pref_dayOfTheWeek2");
		// Tapping the same rows again leaves only Except holidays selected with no day, which is
		// refused; the row then shows "No repeat".
		tapRows(days, 6, 7, 8);
		ok(days);
		assertEquals("\"Except holidays\" needs at least one day.", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("Pref_Schedule_sun_4", true));
		assertFalse(prefs.getBoolean("Pref_Schedule_exholiday_4", true));
		phone.waitFor(() -> text(list, R.id.tv_schedule_4_message).equals("No repeat"));
		assertEquals("No repeat", text(list, R.id.tv_schedule_4_message));
	}

	@Test
	public void eachRowShowsItsNameOnlyWhenSetAndNotBlankElseItsTypeWithTheTypesIcon() throws Exception {
		storeSchedule(4, 2, 6, 0);
		storeSchedule(5, 27, 6, 0);
		storeSchedule(6, 1, 6, 0);
		storeSchedule(7, 5, 6, 0);
		// Slot 4 has its name enabled but blank and slot 6 has a name that is not enabled, so both
		// show their type; slot 5 is switched off, which gives the disabled icon; slot 7 shows
		// "Gym" with its type's icon.
		prefs.edit().putBoolean("Pref_Schedule_Enable_Name_4", true).putString("Pref_Schedule_ScheuldeName_4", "  ")
				.putBoolean("Pref_Schedule_onoff_5", false)
				.putInt("Pref_Schedule_VoiceTimer_Sound_6", 1003).putString("Pref_Schedule_ScheuldeName_6", "Gym")
				.putBoolean("Pref_Schedule_Enable_Name_7", true).putString("Pref_Schedule_ScheuldeName_7", "Gym").commit();
		Activity_TimerScheduleList list = openList(Robolectric.buildActivity(VoiceTimeSignal.class).setup().get());

		int[] titles = { R.id.tv_schedule_4_title, R.id.tv_schedule_5_title, R.id.tv_schedule_6_title, R.id.tv_schedule_7_title };
		int[] icons = { R.id.iv_schedule_4_icon, R.id.iv_schedule_5_icon, R.id.iv_schedule_6_icon, R.id.iv_schedule_7_icon };
		String[] title = { "Voice time signal", "Voice engine: text-to-speech", "Wake up (1)", "Gym" };
		int[] icon = { R.drawable.ic_schedule_on_enable, R.drawable.ic_schedule_voiceengine_osttsengine_disable,
				R.drawable.ic_schedule_voicetimer_enable, R.drawable.ic_schedule_off_enable };
		for (int i = 0; i < 4; i++) {
			assertEquals(title[i], text(list, titles[i]));
			ImageView image = list.findViewById(icons[i]);
			// getCreatedFromResId gives the drawable resource the image was loaded from, which the
			// assertion compares with the expected icon.
			assertEquals(title[i], icon[i], shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}
}
