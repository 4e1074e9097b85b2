/*
 * Robolectric tests of the alarm list, the alarm settings screen and the decision whether an alarm
 * rings. Each test writes an alarm's shared preferences directly or through the settings screen,
 * sets the phone's clock, starts the service or fires an alarm, and then checks the stored
 * preferences, the alarms AlarmManager holds and what the list rows show. Helpers find a slot's
 * armed alarms by their saved intent. fire waits for the receiver's wake lock to be released, so
 * checks run only after the receiver's work is done. Dates are picked relative to today and away
 * from holidays, so results do not depend on the day the tests run.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {

	/**
	 * Every alarm the app arms carries this action. armed() and the direct broadcasts use it to
	 * pick the app's alarms from all that are scheduled.
	 */
	private static final String ALARM = "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_ALARM";

	/**
	 * As a JUnit rule, Phone is set up before and torn down after each test. Tests reach the
	 * application context through phone.app.
	 */
	@Rule public final Phone phone = new Phone();

	/** The phone's clock (the default time zone, which the app reads) shows this date and time now (less than 24 days off). */
	private void clockAt(Calendar day, int hour, int minute) {
		// Calendar.MONTH counts from 0 and LocalDateTime counts months from 1, hence the + 1. Only
		// the date fields of day are read, so its time of day and time zone don't matter.
		phone.clockAt(LocalDateTime.of(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), hour, minute));
	}

	/** The date of today (UTC) plus the given days. */
	private static Calendar dayFromToday(int days) {
		// The current time of day is kept; callers use only the date.
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		day.add(Calendar.DATE, days);
		return day;
	}

	/** The next date (today included) on the given Calendar.DAY_OF_WEEK that is no holiday of the country. */
	private Calendar next(int dayOfWeek, int country) {
		// Starting at i = 0 lets today count. The loop has no bound and returns the first date
		// that fits.
		for (int i = 0; ; i++) {
			Calendar day = dayFromToday(i);
			// Skipping holidays keeps a day-of-week test from being changed by a holiday that
			// falls on that day.
			if (day.get(Calendar.DAY_OF_WEEK) == dayOfWeek && !Holidays.isHoliday(phone.app, country, day))
				return day;
		}
	}

	/** The holiday of the country nearest to today, within 22 days (the furthest the clock can be set), or null. */
	private Calendar nearestHoliday(int country) {
		for (int i = 0; i <= 22; i++) {
			// Both i and −i are tried, the future day first, so on a tie the later date wins. At i
			// = 0 today is simply checked twice.
			for (int days : new int[] { i, -i }) {
				if (Holidays.isHoliday(phone.app, country, dayFromToday(days)))
					return dayFromToday(days);
			}
		}
		// null tells the caller that this country has no holiday within reach of the clock.
		return null;
	}

	/**
	 * Alarm slot 1: a sound, 06:45, switched on, with these of its days and options set ("mon".."sun", "holiday",
	 * "exholiday", "vibrate", "fadein").
	 */
	private void alarm1(String... set) {
		// The sound value marks the slot as set; a slot without a sound cannot be switched on, as
		// the tb_alarm_0 check shows.
		SharedPreferences.Editor edit = prefs().edit().putInt("Pref_Alarm_sound_1", 1008)
				.putInt("Pref_Alarm_hour_1", 6).putInt("Pref_Alarm_minute_1", 45).putBoolean("Pref_Alarm_onoff_1", true);
		// Every day and option key is written, false unless it is named. Flags from an earlier
		// alarm1 call therefore never carry over when a test calls it again.
		for (String key : new String[] { "mon", "tue", "wed", "thu", "fri", "sat", "sun", "holiday", "exholiday", "vibrate", "fadein" })
			edit.putBoolean("Pref_Alarm_" + key + "_1", Arrays.asList(set).contains(key));
		// commit writes synchronously, so the receiver or service that runs next sees the new
		// values.
		edit.commit();
	}

	/** The alarms armed for the slot, as AlarmManager holds them. */
	private List<ShadowAlarmManager.ScheduledAlarm> armed(int slot) {
		List<ShadowAlarmManager.ScheduledAlarm> list = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(phone.app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			// The PendingIntent's saved intent carries the action and the slot extra. The −1
			// default keeps intents without a slot out of the result.
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (ALARM.equals(intent.getAction()) && intent.getIntExtra("PARAM_ALARM_NO", -1) == slot)
				list.add(alarm);
		}
		return list;
	}

	/** The local date and time an alarm is armed for. */
	private static String when(ShadowAlarmManager.ScheduledAlarm alarm) {
		// SimpleDateFormat uses the default time zone, the one clockAt sets, so the text is the
		// local time the alarm is due.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(alarm.triggerAtTime));
	}

	/** The date of the day plus the given days. */
	private static String date(Calendar day, int plus) {
		// The clone leaves the caller's day unchanged. %tF gives yyyy-MM-dd, the same form as the
		// date part of when().
		Calendar date = (Calendar) day.clone();
		date.add(Calendar.DATE, plus);
		return String.format(Locale.US, "%tF", date);
	}

	/** The armed alarm goes off; returns the activity it started, or null, once the receiver has finished. */
	private Intent fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		// fireAlarm sends the alarm's PendingIntent, as AlarmManager would at the set time.
		shadowOf(phone.app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
		return received();
	}

	/** The broadcast the receiver was sent; returns the activity it started, or null, once it has finished. */
	private Intent fire(Intent alarm) {
		phone.app.sendBroadcast(alarm);
		return received();
	}

	private Intent received() {
		// idle(0) lets the main looper deliver the broadcast, so the receiver has taken its wake
		// lock before it is looked up.
		phone.idle(0);
		// the receiver holds its wake lock until its worker thread is done (a ring takes one more)
		PowerManager.WakeLock receiverLock = ShadowPowerManager.getLatestWakeLock();
		// Either outcome ends the wait: a started activity means the alarm rang, and a released
		// lock means it stayed silent.
		phone.waitFor(() -> shadowOf(phone.app).peekNextStartedActivity() != null || !receiverLock.isHeld());
		// getNextStartedActivity also removes the intent from the queue, so later checks see only
		// newer starts. null means nothing was started.
		return shadowOf(phone.app).getNextStartedActivity();
	}

	private SharedPreferences prefs() {
		// The app keeps each alarm in this file, under keys that end in _ and the slot number.
		return phone.app.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** What the list's row shows: title | days | volume | fade-in icon | vibrate icon. */
	private String row(Activity_AlarmList list, int slot) {
		String n = "_" + slot + "_";
		// Ids are looked up by name; slot 3, for example, gives tv_alarm_3_title. getIdentifier
		// returns 0 for an unknown name.
		return text(list, id("tv_alarm" + n + "title")) + " | " + text(list, id("tv_alarm" + n + "message")) + " | "
				+ text(list, id("tv_alarm" + n + "volume")) + " | " + icon(list, id("iv_alarm" + n + "iconfadein")) + " | "
				+ icon(list, id("iv_alarm" + n + "iconvibrate"));
	}

	private int id(String name) {
		return phone.app.getResources().getIdentifier(name, "id", phone.app.getPackageName());
	}

	private int icon(Activity activity, int id) {
		// getCreatedFromResId gives the drawable's resource id, so rows can be compared with
		// R.drawable constants.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void editingAnAlarmStoresEachValueAndTheRowShowsIt() throws Exception {
		// the main screen's alarm page opens the list
		VoiceTimeSignal main = Robolectric.buildActivity(VoiceTimeSignal.class).setup().get();
		// Running the looper lets Fragment_Main build its tabs before one is chosen. Tab index 2
		// holds the alarm settings button.
		phone.idle(0);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		phone.idle(0);
		main.findViewById(R.id.btn_AlarmSettings).performClick();
		// The list is built from the intent the main screen started, as Android would build it.
		Activity_AlarmList list = Robolectric.buildActivity(Activity_AlarmList.class, shadowOf(main).getNextStartedActivity()).setup().get();
		phone.idle(0);
		// Row 3 is tapped, so every key the settings screen writes ends in _3.
		list.findViewById(R.id.ll_alarm_3).performClick();
		Intent open = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(Activity_AlarmSettings.class.getName(), open.getComponent().getClassName());

		Activity_AlarmSettings settings = Robolectric.buildActivity(Activity_AlarmSettings.class, open).setup().get();
		phone.idle(0);
		PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_alarmsettings);

		// sound: the sound list opens, the user picks "Good morning (1)" and presses OK
		screen.findPreference("Pref_Sound").performClick();
		// The sound screen is opened for a result. receiveResult below hands its result code and
		// intent back to the settings screen, as Android would on return.
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		Activity_SoundSelect select = Robolectric.buildActivity(Activity_SoundSelect.class, pick.intent).setup().get();
		ListView sounds = select.findViewById(R.id.lv_soundlist);
		// The sound list fills its adapter later, so the click must wait for it.
		phone.waitFor(() -> sounds.getAdapter() != null);
		// Position 9 is the tenth item. The test expects it to be stored as 1008 and titled "Good
		// morning (1)".
		sounds.performItemClick(null, 9, 9);
		phone.idle(0);
		select.findViewById(R.id.btn_ok).performClick();
		shadowOf(settings).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

		// time: the time picker, set to 06:45
		screen.findPreference("Pref_Time").performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(6, 45);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// repeat: Monday to Friday, except holidays
		screen.findPreference("Pref_DayOfTheWeek2").callChangeListener(new HashSet<>(Arrays.asList("0", "1", "2", "3", "4", "8")));
		screen.findPreference("Pref_Fadein").performClick();
		// Fade-in speed 5 is what later shows the fast fade-in icon in the row.
		screen.findPreference("Pref_FadeinSpeed").callChangeListener(5);
		// volume: its slider dialog, moved to 4
		screen.findPreference("pref_Volume").performClick();
		phone.idle(0);
		// The volume dialog lives in a DialogFragment tagged with the preference key, so the
		// looper must run first for it to exist.
		AlertDialog volume = (AlertDialog) ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("pref_Volume")).getDialog();
		((SeekBar) volume.findViewById(R.id.seekbar)).setProgress(3);	// from the minimum, 1
		volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle(0);
		screen.findPreference("Pref_Vibrate").performClick();
		screen.findPreference("Pref_Light").performClick();
		screen.findPreference("Pref_LightColor").callChangeListener("3");
		// These two options start out on, so one click each stores false, as asserted below.
		screen.findPreference("Pref_UseSliderbarToStop").performClick();
		screen.findPreference("Pref_Snooze").performClick();
		screen.findPreference("Pref_SnoozingTime").callChangeListener(15);
		// According to the constant's comment, interval code 4 indexes
		// VoiceTimeSignal.DEF_ALARM_INTERVAL_MILLISEC, which is 10000 ms between rounds.
		screen.findPreference("Pref_Sound_Interval").callChangeListener(4);
		phone.idle(0);

		SharedPreferences p = prefs();
		assertEquals(1008, p.getInt("Pref_Alarm_sound_3", -1));
		assertEquals(6, p.getInt("Pref_Alarm_hour_3", -1));
		assertEquals(45, p.getInt("Pref_Alarm_minute_3", -1));
		// The day set is checked through one day chosen and one left out; except holidays has its
		// own key.
		assertTrue(p.getBoolean("Pref_Alarm_fri_3", false) && p.getBoolean("Pref_Alarm_exholiday_3", false) && !p.getBoolean("Pref_Alarm_sat_3", true));
		assertTrue(p.getBoolean("Pref_Alarm_fadein_3", false));
		assertEquals(5, p.getInt("Pref_Alarm_fadeinspeed_3", -1));
		assertEquals(4, p.getInt("Pref_Alarm_volume_3", -1));
		assertTrue(p.getBoolean("Pref_Alarm_vibrate_3", false));
		assertTrue(p.getBoolean("Pref_Alarm_ledlight_3", false));
		assertEquals(3, p.getInt("Pref_Alarm_ledcolor_3", -1));
		assertEquals(false, p.getBoolean("Pref_Alarm_usesliderbartostop_3", true));
		assertEquals(false, p.getBoolean("Pref_Alarm_snooze_3", true));
		assertEquals(15, p.getInt("Pref_Alarm_snoozetime_3", -1));
		assertEquals(4, p.getInt("Pref_Alarm_intervalcode_3", -1));

		String row = "06:45 - Good morning (1) | Mon,Tue,Wed,Thu,Fri,Except holidays | Volume: 4 | "
				+ R.drawable.ic_alarm_fadein_fast + " | " + R.drawable.ic_alarm_vibrate;
		// The list row refreshes some time after the preferences change, so the test waits for it
		// instead of reading it at once.
		phone.waitFor(() -> row(list, 3).equals(row));
		assertEquals(row, row(list, 3));

		// name: switched on and typed
		screen.findPreference("Pref_Set_AlarmName").performClick();
		// The typed name is stored next to the switch flag and then replaces the sound name in the
		// row's title.
		screen.findPreference("Pref_Set_EditAlarmName").callChangeListener("Work");
		phone.waitFor(() -> text(list, R.id.tv_alarm_3_title).endsWith("Work"));
		assertTrue(p.getBoolean("Pref_Alarm_enable_alarmname_3", false));
		assertEquals("Work", p.getString("Pref_Alarm_alarmname_3", ""));
		assertEquals("06:45 - Work", text(list, R.id.tv_alarm_3_title));
	}

	@Test
	public void switchingAnAlarmOnArmsItsNextTimeItRingsThenAndOffCancelsIt() throws Exception {
		// This is a Wednesday that is not a Japanese holiday, and the clock is at noon, so 18:30
		// on the same day is still ahead.
		Calendar wednesday = next(Calendar.WEDNESDAY, 0);
		clockAt(wednesday, 12, 0);
		alarm1("wed");
		// The alarm is stored as off at 18:30, so only the toggle below arms it.
		prefs().edit().putBoolean("Pref_Alarm_onoff_1", false).putInt("Pref_Alarm_hour_1", 18).putInt("Pref_Alarm_minute_1", 30).commit();
		phone.app.startService(new Intent(phone.app, VoiceTimeSignalService.class).putExtra("PARAM_SERVICE_TRIGGER", 1));
		phone.runStartedServices();
		Activity_AlarmList list = Robolectric.buildActivity(Activity_AlarmList.class).setup().get();
		phone.idle(0);

		// a slot with no sound cannot be switched on
		assertEquals(false, list.findViewById(R.id.tb_alarm_0).isEnabled());
		ToggleButton toggle = list.findViewById(R.id.tb_alarm_1);
		toggle.performClick();
		phone.waitFor(() -> armed(1).size() == 1);
		assertTrue(prefs().getBoolean("Pref_Alarm_onoff_1", false));
		// The alarm is armed for the same evening, since noon is earlier than 18:30.
		assertEquals(date(wednesday, 0) + " 18:30", when(armed(1).get(0)));

		// 18:30 on Wednesday: the alarm goes off, rings, and is armed for Thursday 18:30
		clockAt(wednesday, 18, 30);
		Intent rings = fire(armed(1).get(0));
		assertEquals(Activity_AlarmWakeUp.class.getName(), rings.getComponent().getClassName());
		assertEquals(1, rings.getIntExtra("PARAM_ALARM_NO", -1));
		phone.waitFor(() -> armed(1).size() == 1);
		// After it rings, the alarm is armed for the next day at 18:30 even though only Wednesday
		// is set. The day is checked when the alarm fires, as the Saturday case in the next test
		// shows.
		assertEquals(date(wednesday, 1) + " 18:30", when(armed(1).get(0)));

		// The second click switches the alarm off and cancels what was armed.
		toggle.performClick();
		phone.waitFor(() -> armed(1).isEmpty());
		assertTrue(armed(1).isEmpty());
		assertEquals(false, prefs().getBoolean("Pref_Alarm_onoff_1", true));

		// tapping the row of an alarm that is on asks to switch it off, then opens its settings
		toggle.performClick();
		phone.waitFor(() -> armed(1).size() == 1);
		list.findViewById(R.id.ll_alarm_1).performClick();
		// The positive answer switches the alarm off before its settings open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.waitFor(() -> armed(1).isEmpty());
		// One assertion checks the toggle, the stored flag and the armed alarms together; all
		// three must show off.
		assertEquals(false, toggle.isChecked() || prefs().getBoolean("Pref_Alarm_onoff_1", true) || !armed(1).isEmpty());
		Intent open = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(Activity_AlarmSettings.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("PARAM_ALARM_NO", -1));
	}

	@Test
	public void anAlarmRingsOnlyOnItsDaysAndANoDayAlarmOnlyOnce() throws Exception {
		// The broadcast goes straight to TimerAlarmBroadcastReceiver with the action and slot an
		// armed PendingIntent would carry, without arming anything first.
		Intent alarm = new Intent(ALARM, null, phone.app, TimerAlarmBroadcastReceiver.class).putExtra("PARAM_ALARM_NO", 1);
		// the holiday nearest to today, of Japan or else of the US, as the alarm options' holiday country
		int country = nearestHoliday(0) != null ? 0 : 1;
		Calendar holiday = nearestHoliday(country);
		// The holiday country preference must match the country whose holidays were used to pick
		// the dates.
		prefs().edit().putString("Pref_Alarm_holidaylocale", country == 0 ? "JP" : "US").commit();

		// a weekday alarm stays silent on Saturday, and stays on
		alarm1("mon", "tue", "wed", "thu", "fri");
		// This Saturday is not a holiday, so the silence comes from the day set alone.
		clockAt(next(Calendar.SATURDAY, country), 6, 45);
		// null means the receiver finished without starting a screen.
		assertEquals(null, fire(alarm));
		assertTrue(prefs().getBoolean("Pref_Alarm_onoff_1", false));

		// every day except holidays: silent on a holiday
		alarm1("mon", "tue", "wed", "thu", "fri", "sat", "sun", "exholiday");
		clockAt(holiday, 6, 45);
		assertEquals(null, fire(alarm));

		// holidays only: rings on a holiday
		alarm1("holiday");
		// The clock is still at the holiday set above.
		assertEquals(Activity_AlarmWakeUp.class.getName(), fire(alarm).getComponent().getClassName());

		// no day: rings, and is switched off in the list
		alarm1();
		// The list is built before the ring so that the test can watch its toggle switch off when
		// the one-time alarm turns itself off.
		Activity_AlarmList list = Robolectric.buildActivity(Activity_AlarmList.class).setup().get();
		phone.idle(0);
		assertTrue(((ToggleButton) list.findViewById(R.id.tb_alarm_1)).isChecked());
		assertEquals(Activity_AlarmWakeUp.class.getName(), fire(alarm).getComponent().getClassName());
		phone.waitFor(() -> !((ToggleButton) list.findViewById(R.id.tb_alarm_1)).isChecked());
		assertEquals(false, ((ToggleButton) list.findViewById(R.id.tb_alarm_1)).isChecked());
		assertEquals(false, prefs().getBoolean("Pref_Alarm_onoff_1", true));
	}

	@Test
	public void longPressOnTheListClearsAnAlarmAndDisarmsIt() throws Exception {
		alarm1("mon", "vibrate");
		// Volume 4 is set so that the reset to Max after clearing can be seen.
		prefs().edit().putInt("Pref_Alarm_volume_1", 4).commit();
		phone.app.startService(new Intent(phone.app, VoiceTimeSignalService.class).putExtra("PARAM_SERVICE_TRIGGER", 1));
		phone.runStartedServices();
		// The alarm is armed even though only Monday is set, since the day is checked only when it
		// fires.
		phone.waitFor(() -> armed(1).size() == 1);
		Activity_AlarmList list = Robolectric.buildActivity(Activity_AlarmList.class).setup().get();
		phone.idle(0);

		list.findViewById(R.id.ll_alarm_1).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The cancel and the row refresh can finish at different times, so the wait covers both.
		phone.waitFor(() -> armed(1).isEmpty() && text(list, R.id.tv_alarm_1_volume).endsWith("Max"));

		assertTrue(armed(1).isEmpty());
		// −1 is the sound value of an empty slot.
		assertEquals(-1, prefs().getInt("Pref_Alarm_sound_1", 0));
		assertEquals(false, prefs().getBoolean("Pref_Alarm_onoff_1", true));
		assertEquals(false, prefs().getBoolean("Pref_Alarm_mon_1", true));
		ToggleButton toggle = list.findViewById(R.id.tb_alarm_1);
		// The toggle is both unchecked and disabled, as for any slot without a sound.
		assertEquals(false, toggle.isChecked() || toggle.isEnabled());
		assertEquals("Not set", text(list, R.id.tv_alarm_1_title));
		assertEquals("No repeat", text(list, R.id.tv_alarm_1_message));
		assertEquals("Volume: Max", text(list, R.id.tv_alarm_1_volume));
		assertEquals(R.drawable.ic_list_icon_none, icon(list, R.id.iv_alarm_1_iconvibrate));
	}

	@Test
	public void theSettingsScreensClearButtonEmptiesTheSlot() throws Exception {
		alarm1("mon", "fadein");
		// With the alarm off, tapping the row opens the settings without first asking to switch
		// the alarm off.
		prefs().edit().putBoolean("Pref_Alarm_onoff_1", false).commit();
		Activity_AlarmList list = Robolectric.buildActivity(Activity_AlarmList.class).setup().get();
		phone.idle(0);
		list.findViewById(R.id.ll_alarm_1).performClick();
		Activity_AlarmSettings settings = Robolectric.buildActivity(Activity_AlarmSettings.class,
				shadowOf(phone.app).getNextStartedActivity()).setup().get();
		phone.idle(0);
		PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_alarmsettings);
		assertEquals("06:45", screen.findPreference("Pref_Time").getSummary().toString());

		// Clear asks for confirmation; the positive button empties the slot.
		settings.findViewById(R.id.btn_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.waitFor(() -> text(list, R.id.tv_alarm_1_title).equals("Not set"));

		assertEquals(-1, prefs().getInt("Pref_Alarm_sound_1", 0));
		// The hour returns to 0, which the summary shows as 00:00.
		assertEquals(0, prefs().getInt("Pref_Alarm_hour_1", -1));
		assertEquals(false, prefs().getBoolean("Pref_Alarm_fadein_1", true));
		assertEquals("00:00", screen.findPreference("Pref_Time").getSummary().toString());
		assertEquals("No sound", screen.findPreference("Pref_Sound").getSummary().toString());
		assertEquals(false, ((CheckBoxPreference) screen.findPreference("Pref_Fadein")).isChecked());
		assertEquals("Not set", text(list, R.id.tv_alarm_1_title));
		assertEquals("No repeat", text(list, R.id.tv_alarm_1_message));
		assertEquals(R.drawable.ic_alarm_fadein_flat, icon(list, R.id.iv_alarm_1_iconfadein));
	}

	@Test
	public void theRepeatDaysRefuseExceptHolidaysWithHolidaysOrAlone() throws Exception {
		// The settings for slot 2 are opened straight from an intent that carries PARAM_ALARM_NO.
		Activity_AlarmSettings settings = Robolectric.buildActivity(Activity_AlarmSettings.class,
				new Intent(phone.app, Activity_AlarmSettings.class).putExtra("PARAM_ALARM_NO", 2)).setup().get();
		phone.idle(0);
		MultiSelectListPreference days = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_alarmsettings)).findPreference("Pref_DayOfTheWeek2");

		// Saturday, holidays and except holidays: except holidays is dropped
		days.callChangeListener(new HashSet<>(Arrays.asList("5", "7", "8")));
		// "5" is Saturday, "7" holidays and "8" except holidays. With holidays chosen, except
		// holidays is dropped with a toast and the rest is kept.
		assertEquals(settings.getString(R.string.msg_Alarm_Set_HolidaysWrong), ShadowToast.getTextOfLatestToast());
		assertEquals(new HashSet<>(Arrays.asList("5", "7")), days.getValues());
		assertEquals(true, prefs().getBoolean("Pref_Alarm_sat_2", false) && prefs().getBoolean("Pref_Alarm_holiday_2", false));
		assertEquals(false, prefs().getBoolean("Pref_Alarm_exholiday_2", true));
		assertEquals("Sat,Holidays", days.getSummary().toString());

		// except holidays without a day: dropped
		days.callChangeListener(new HashSet<>(Arrays.asList("8")));
		// Except holidays alone has no day to apply to, so it is dropped and nothing stays set.
		assertEquals(settings.getString(R.string.msg_Alarm_Set_OnlyExholidays), ShadowToast.getTextOfLatestToast());
		assertEquals(false, prefs().getBoolean("Pref_Alarm_exholiday_2", true) || prefs().getBoolean("Pref_Alarm_sat_2", true));
		assertEquals("No repeat", days.getSummary().toString());
	}
}
