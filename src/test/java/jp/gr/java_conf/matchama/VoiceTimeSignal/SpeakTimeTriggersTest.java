/*
 * Drives the app through Robolectric the way a user and the system would, then checks what came
 * out. Tests open the speak-time page and flip its toggles, broadcast screen-on, media-button,
 * widget, boot and time-zone intents, and feed accelerometer readings. They then check which sound
 * resources were played, what text went to the TTS engine, which icon the widget shows and which
 * alarms were armed. Each test sets the clock first, because the expected sounds and alarm times
 * come from that time. setUp adds an accelerometer before any app code runs, so shake tests have a
 * sensor to send readings through.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Speaking the time at screen on, by a media button, by shaking and from the home-screen widget, and the timers the
 * service arms after boot and re-arms after a time change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeakTimeTriggersTest.PhoneWidgetHost.class)
public class SpeakTimeTriggersTest {
	/**
	 * Name of the preferences file the app reads its settings from; tests write to it before
	 * opening the app so the values are there from the first read.
	 */
	private static final String PREF = "VoiceTimeSignal_Pref";

	/** The phone's widget host: an update for a provider reaches each of its widgets (Robolectric's drops it). */
	@Implements(AppWidgetManager.class)
	public static class PhoneWidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// getAppWidgetIds(provider) returns the ids placed with createWidget, so the service's
			// provider-wide update lands on the widget that widgetButton later reads; without this
			// the icon assertions would see no update.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * A JUnit rule, so each test gets its own instance; every test reaches the application through
	 * phone.app.
	 */
	@Rule public final Phone phone = new Phone();
	/**
	 * Set by openSpeakTimePage or by a test from runStartedServices; said() reads it, so one of
	 * those must have run before said() is called.
	 */
	private VoiceTimeSignalService service;
	private Sensor accelerometer;
	private SensorManager sensors;

	@Before
	public void setUp() {
		// The English sound ids expected below depend on the default locale, so each test starts
		// from US English; a test that switches language sets it again itself.
		Locale.setDefault(Locale.US);
		// The phone has an accelerometer
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors = (SensorManager) phone.app.getSystemService(Context.SENSOR_SERVICE);
		// Added before any activity or service is built, so the app finds this sensor when it
		// looks; shake() sends readings through the same SensorManager.
		shadowOf(sensors).addSensor(accelerometer);
	}

	private SharedPreferences prefs() {
		return phone.app.getSharedPreferences(PREF, Context.MODE_PRIVATE);
	}

	/** Opens the app on its speak-time page as a user does; the app starts its service. */
	private VoiceTimeSignal openSpeakTimePage() {
		// Page 2 makes the main activity open on the speak-time page, whose toggles click()
		// presses.
		prefs().edit().putInt("Pref_Display_Page", 2).commit();
		VoiceTimeSignal main = Robolectric.buildActivity(VoiceTimeSignal.class).setup().get();
		// Idling before and after creating the service lets the activity's posted work, and then
		// the service's own start-up, run before the test acts.
		phone.idle(0);
		service = phone.runStartedServices();
		phone.idle(0);
		return main;
	}

	private void click(VoiceTimeSignal main, int id) {
		main.findViewById(id).performClick();
		phone.idle(0);
	}

	/** What the TTS engine said: waits (a few seconds at most) until the service has finished speaking. */
	private List<String> said() {
		// Both conditions must hold: something was spoken and the service has stopped speaking, so
		// the returned list is complete.
		phone.waitFor(() -> !phone.spoken().isEmpty() && !service.IsSpeakingTimeNow());
		return phone.spoken();
	}

	/** Nothing is played within two seconds of the phone's clock. */
	private void assertSilent() {
		// Advances the clock two seconds so anything a trigger scheduled has time to play; an
		// empty played() list then means no trigger spoke.
		phone.run(2000);
		assertEquals(Collections.emptyList(), phone.played());
	}

	private static List<Integer> sounds(int... ids) {
		List<Integer> list = new ArrayList<>();
		for (int id : ids) list.add(id);
		return list;
	}

	/**
	 * Builds a minute-repeater sequence in order: all hour strikes, then quarter strikes, then
	 * minute strikes; e.g. 23:59 gives strikes(11, 3, 14), since 59 is three quarters (45) plus
	 * 14.
	 */
	private static List<Integer> strikes(int hours, int quarters, int minutes) {
		List<Integer> list = new ArrayList<>(Collections.nCopies(hours, R.raw.minuterepeater_h1));
		list.addAll(Collections.nCopies(quarters, R.raw.minuterepeater_q1));
		list.addAll(Collections.nCopies(minutes, R.raw.minuterepeater_m1));
		return list;
	}

	/**
	 * Sends only an ACTION_DOWN event; the media-button rules test builds an ACTION_UP intent
	 * itself to check that a release alone stays silent.
	 */
	private void pressMediaButton(int keyCode) {
		// Android hands the key to the receiver the app registered for media buttons
		phone.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(phone.app, RemoteControlReceiver.class))
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
		phone.idle(0);
	}

	private void shake(float x, float y, float z) {
		// Each reading is stamped with System.nanoTime(), so successive shakes reach the listener
		// with increasing timestamps.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { x, y, z }).setTimestamp(System.nanoTime()).build());
		phone.idle(0);
	}

	private int placeWidget() {
		// Places one widget of the speak-time provider with its layout and returns its id;
		// widgetButton and getViewFor look the widget up by that id.
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(phone.app));
		return widgets.createWidget(AppWidget_SpeakPresentTime.class, R.layout.layout_appwidgetspeakpresenttime);
	}

	private ImageView widgetButton(int id) {
		// Reads the button from the view the shadow holds for this id, so it shows whatever
		// RemoteViews were applied last.
		return shadowOf(AppWidgetManager.getInstance(phone.app)).getViewFor(id).findViewById(R.id.ib_SpeakTimeWidget);
	}

	// ---- the jobs ----

	@Test
	public void screenOnSpeaksTheTimeWhenItsToggleIsOn() throws Exception {
		// 12:30 in the default 12-hour English format is heard as e_num_012_01, e_num_030_01,
		// e_pm, then dayo.
		phone.clockAt(12, 30, 2);
		VoiceTimeSignal main = openSpeakTimePage();
		click(main, R.id.tg_SpeakTimeAtScreenOn);

		phone.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		phone.idle(0);

		assertEquals(sounds(R.raw.e_num_012_01, R.raw.e_num_030_01, R.raw.e_pm, R.raw.dayo), phone.heard());
	}

	@Test
	public void mediaButtonSpeaksTheTimeWhenItsToggleIsOn() throws Exception {
		phone.clockAt(9, 5, 2);
		VoiceTimeSignal main = openSpeakTimePage();
		click(main, R.id.tg_SpeakTimeByMediaButton);

		pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);

		// 9:05 is heard as e_num_009_01 and e_num_005_01 before e_am; the minute's leading zero
		// gets no sound of its own.
		assertEquals(sounds(R.raw.e_num_009_01, R.raw.e_num_005_01, R.raw.e_am, R.raw.dayo), phone.heard());
	}

	@Test
	public void shakingSpeaksTheTimeWhenItsToggleIsOn() throws Exception {
		phone.clockAt(15, 47, 2);
		VoiceTimeSignal main = openSpeakTimePage();
		click(main, R.id.tg_SpeakTimeByDeviceShake);

		shake(20f, 20f, 20f);

		// 47 is heard as two pieces, e_num_040_02 then e_num_007_01, while the hour 15 is spoken
		// as 3 before e_pm.
		assertEquals(sounds(R.raw.e_num_003_01, R.raw.e_num_040_02, R.raw.e_num_007_01, R.raw.e_pm, R.raw.dayo), phone.heard());
	}

	@Test
	public void widgetUpdateShowsTheIconForTheNoticeMethodAndItsTapSpeaksTheTime() throws Exception {
		phone.clockAt(14, 37, 2);
		// Notice method 1 on the widget's setting is why the icon expected below is the
		// minute-repeater one and the tap plays strikes.
		prefs().edit().putInt("Pref_SpeakTime_PushButton_NoticeMethod", 1).commit();
		int id = placeWidget();

		// The home screen asks the widget to update; it starts the service, which sets the widget's icon
		phone.app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(new ComponentName(phone.app, AppWidget_SpeakPresentTime.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		phone.idle(0);
		// The update broadcast only starts the service; the icon is set once the service has been
		// created and has run, hence the second idle.
		service = phone.runStartedServices();
		phone.idle(0);
		assertEquals(R.drawable.ic_speaktimewidget_minuterepeater, shadowOf(widgetButton(id).getDrawable()).getCreatedFromResId());

		// The home screen shows the widget; the user taps the word on it
		View widget = shadowOf(AppWidgetManager.getInstance(phone.app)).getViewFor(id);
		// The widget's view is put into a real activity window so the tap below reaches a laid-out
		// view.
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(widget);
		phone.idle(0);
		phone.tap(widget.findViewById(R.id.tv_SpeakTimeWidget));

		// 14:37 gives 2 hour strikes (14 on a 12-hour dial), 2 quarters (30) and 7 minutes.
		assertEquals(strikes(2, 2, 7), phone.heard());
	}

	@Test
	public void bootStartsTheServiceWhichArmsTheSavedTimersAndATimeZoneChangeRearmsThem() throws Exception {
		phone.clockAt(10, 20, 2);
		// The app has run on this phone before, with a timer schedule and an alarm on
		long versionCode = phone.app.getPackageManager().getPackageInfo(phone.app.getPackageName(), 0).getLongVersionCode();
		prefs().edit().putInt("Pref_product_versioncode", (int) versionCode)
				.putBoolean("Pref_Schedule_onoff_3", true).putInt("Pref_Schedule_hour_3", 7).putInt("Pref_Schedule_minute_3", 15)
				.putBoolean("Pref_Alarm_onoff_5", true).putInt("Pref_Alarm_hour_5", 6).putInt("Pref_Alarm_minute_5", 30).commit();

		phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		phone.idle(0);
		service = phone.runStartedServices();

		// At 10:20 the next hour is 11:00 today, while 06:30 and 07:15 have already passed today
		// and are armed for tomorrow.
		assertEquals("[11:00 today, 06:30 tomorrow, 07:15 tomorrow]", armed(3));

		phone.clockAt(5, 50, 2);
		// At 5:50 all three times lie ahead today (06:00, then 06:30 and 07:15), so the time-zone
		// broadcast must have made the service recompute every alarm.
		phone.app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		phone.idle(0);

		assertEquals("[06:00 today, 06:30 today, 07:15 today]", armed(3));
	}

	// ---- the rules they rest on ----

	@Test
	public void theSpokenTimeFollowsTheLanguageTheHourFormatAndTheZeroOrTwelveSetting() throws Exception {
		VoiceTimeSignal main = openSpeakTimePage();
		click(main, R.id.tg_SpeakTimeAtScreenOn);
		// Each row sets language, hour format and the 0-or-12 setting before a screen-on; e.g.
		// Japanese 12-hour with 0 at 12:30 gives jihou_gogo, jihou_0ji_02, jihou_30pun, dayo.
		Object[][] cases = {
				// locale, hour format, 0 or 12 o'clock, time, what is heard
				{ Locale.JAPAN, 12, 12, 0, 0, sounds(R.raw.jihou_gozen, R.raw.jihou_12ji, R.raw.jihou_0fun_02, R.raw.dayo) },
				{ Locale.JAPAN, 12, 0, 12, 30, sounds(R.raw.jihou_gogo, R.raw.jihou_0ji_02, R.raw.jihou_30pun, R.raw.dayo) },
				{ Locale.JAPAN, 24, 12, 0, 0, sounds(R.raw.jihou_0ji_02, R.raw.jihou_0fun_02, R.raw.dayo) },
				{ Locale.JAPAN, 24, 12, 23, 59, sounds(R.raw.jihou_23ji, R.raw.num050_01, R.raw.jihou_9fun, R.raw.dayo) },
				{ Locale.US, 12, 12, 0, 0, sounds(R.raw.e_num_012_01, R.raw.e_num_0_01, R.raw.e_am, R.raw.dayo) },
				{ Locale.US, 12, 0, 12, 0, sounds(R.raw.e_num_0_01, R.raw.e_num_0_01, R.raw.e_pm, R.raw.dayo) },
				{ Locale.US, 24, 12, 12, 30, sounds(R.raw.e_num_012_01, R.raw.e_num_030_01, R.raw.dayo) },
				{ Locale.US, 24, 12, 21, 15, sounds(R.raw.e_num_020_02, R.raw.e_num_001_01, R.raw.e_num_015_01, R.raw.dayo) },
		};
		for (Object[] c : cases) {
			Locale.setDefault((Locale) c[0]);
			// Broadcast so the running app notices the new default locale before the next trigger.
			phone.app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
			phone.setting("Pref_TimeFormat", (Integer) c[1]);
			phone.setting("Pref_ZeroOrTwelve", (Integer) c[2]);
			phone.clockAt((Integer) c[3], (Integer) c[4], 2);

			phone.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			phone.idle(0);

			// The message names the row, so a failure shows which locale, format and time broke.
			assertEquals(c[0] + " " + c[1] + "h at " + c[3] + ":" + c[4], c[5], phone.heard());
		}
	}

	@Test
	public void theMinuteRepeaterStrikesHoursQuartersAndMinutes() throws Exception {
		prefs().edit().putInt("Pref_SpeakTime_NoticeMethod", 1).commit();
		VoiceTimeSignal main = openSpeakTimePage();
		click(main, R.id.tg_SpeakTimeAtScreenOn);
		// Rows are hour, minute, then expected hour, quarter and minute strikes: 0:05 strikes 12
		// hours and 5 minutes; 12:30 strikes 12 hours and 2 quarters.
		int[][] cases = { { 0, 5, 12, 0, 5 }, { 12, 30, 12, 2, 0 }, { 23, 59, 11, 3, 14 } };
		for (int[] c : cases) {
			phone.clockAt(c[0], c[1], 2);
			phone.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			phone.idle(0);
			assertEquals(c[0] + ":" + c[1], strikes(c[2], c[3], c[4]), phone.heard());
		}
	}

	@Test
	public void withTheTtsEngineChosenTheTimeIsSpokenAsText() throws Exception {
		phone.clockAt(9, 5, 2);
		// English must be marked available on the shadow engine before the app creates its
		// TextToSpeech.
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		prefs().edit().putInt("Pref_VoiceEngine", 1).commit();
		VoiceTimeSignal main = openSpeakTimePage();
		click(main, R.id.tg_SpeakTimeByMediaButton);
		// Gives the engine the app set up 100 ms of clock before the button press.
		phone.run(100);

		pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);

		// The time arrives as one text string and played() stays empty, so no sound resources are
		// used on this path.
		assertEquals(Collections.singletonList("9 05  AM  now"), said());
		assertEquals(Collections.emptyList(), phone.played());
	}

	@Test
	public void aMediaButtonSpeaksOnlyWhenItIsTheConfiguredButtonPressedDown() throws Exception {
		phone.clockAt(9, 5, 2);
		VoiceTimeSignal main = openSpeakTimePage();
		click(main, R.id.tg_SpeakTimeByMediaButton);

		// With the default setting the headset hook is silent; after the change below PLAY_PAUSE
		// and a hook release are silent too, and only the hook pressed down speaks.
		pressMediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
		assertSilent();

		phone.setting("Pref_SpeakTime_Mb_ButtonCode", 101);
		pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertSilent();
		phone.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(phone.app, RemoteControlReceiver.class))
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
		assertSilent();
		pressMediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
		assertEquals(sounds(R.raw.e_num_009_01, R.raw.e_num_005_01, R.raw.e_am, R.raw.dayo), phone.heard());
	}

	@Test
	public void aShakeSpeaksOnlyPastTheConfiguredLevel() throws Exception {
		phone.clockAt(15, 47, 2);
		VoiceTimeSignal main = openSpeakTimePage();
		click(main, R.id.tg_SpeakTimeByDeviceShake);

		// The phone lies still, then is moved gently: below the default level (11)
		for (int i = 0; i < 40; i++) shake(0f, 0f, 9.81f);
		shake(6f, 0f, 9.81f);
		assertSilent();

		// At the most sensitive level the same gentle move is enough
		phone.setting("Pref_SpeakTime_Ds_ShakeLevel", 20);
		shake(6f, 0f, 9.81f);
		assertEquals(sounds(R.raw.e_num_003_01, R.raw.e_num_040_02, R.raw.e_num_007_01, R.raw.e_pm, R.raw.dayo), phone.heard());
	}

	@Test
	public void noTriggerSpeaksOnceItsToggleIsSwitchedOffAgain() throws Exception {
		VoiceTimeSignal main = openSpeakTimePage();
		// Clicking twice turns each toggle on and then off again, so all three triggers below must
		// stay silent.
		for (int toggle : new int[] { R.id.tg_SpeakTimeAtScreenOn, R.id.tg_SpeakTimeByMediaButton, R.id.tg_SpeakTimeByDeviceShake }) {
			click(main, toggle);
			click(main, toggle);
		}

		phone.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		shake(20f, 20f, 20f);

		assertSilent();
	}

	@Test
	public void aTriggerWhileTheTimeIsBeingSpokenIsIgnoredAndTheNextOneSpeaksAgain() throws Exception {
		phone.clockAt(12, 30, 2);
		VoiceTimeSignal main = openSpeakTimePage();
		click(main, R.id.tg_SpeakTimeAtScreenOn);
		click(main, R.id.tg_SpeakTimeByDeviceShake);
		List<Integer> once = sounds(R.raw.e_num_012_01, R.raw.e_num_030_01, R.raw.e_pm, R.raw.dayo);

		phone.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		phone.idle(0);
		// Waits until the first sound has started, so the shake arrives while the time is being
		// spoken.
		phone.waitFor(() -> !phone.sounds.isEmpty());
		shake(20f, 20f, 20f);
		assertEquals(once, phone.heard());

		// After speaking has finished, a new screen-on is heard again as the same four sounds.
		phone.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		phone.idle(0);
		assertEquals(once, phone.heard());
	}

	@Test
	public void inSilentModeAShakeShowsTheClockButSpeaksOnlyIfTheSilentModeSettingAllows() throws Exception {
		// At 3:00 the clock's hands stand at right angles, the only turns Robolectric's bitmaps size as a phone does
		phone.clockAt(3, 0, 2);
		prefs().edit().putBoolean("Pref_SpeakTime_Ds_ShowClock", true).commit();
		((AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		VoiceTimeSignal main = openSpeakTimePage();
		click(main, R.id.tg_SpeakTimeByDeviceShake);

		shake(20f, 20f, 20f);
		assertSilent();
		// In silent ringer mode the shake plays nothing but still puts up one overlay window.
		assertEquals(1, clocksShown());

		// With this silent-mode setting the same shake at 3:00 is spoken as e_num_003_01,
		// e_num_0_01, e_am, dayo.
		phone.setting("Pref_SpeakCodeInSilentMode", 3);
		shake(20f, 20f, 20f);
		assertEquals(sounds(R.raw.e_num_003_01, R.raw.e_num_0_01, R.raw.e_am, R.raw.dayo), phone.heard());
	}

	/** The clock overlays on the screen. */
	private int clocksShown() {
		int count = 0;
		WindowManager windows = (WindowManager) phone.app.getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
			// Only TYPE_APPLICATION_OVERLAY windows are counted, so other windows added to the
			// window manager are ignored.
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) count++;
		}
		return count;
	}

	@Test
	public void theWidgetIconFollowsTheNoticeMethodChosenOnTheSpeakTimePage() throws Exception {
		int id = placeWidget();
		VoiceTimeSignal main = openSpeakTimePage();
		Spinner noticeMethod = main.findViewById(R.id.spn_SpeakTime_NoticeMethod);

		// Changing the spinner alone switches the widget icon; no widget update broadcast is sent.
		noticeMethod.setSelection(1);
		phone.idle(0);
		assertEquals(R.drawable.ic_speaktimewidget_minuterepeater, shadowOf(widgetButton(id).getDrawable()).getCreatedFromResId());

		noticeMethod.setSelection(0);
		phone.idle(0);
		assertEquals(R.drawable.ic_speaktimewidget, shadowOf(widgetButton(id).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void bootWithoutThePermissionsOpensTheStartScreenInsteadOfTheService() {
		// Denying READ_PHONE_STATE is the only difference from the boot test above.
		shadowOf(phone.app).denyPermissions(Manifest.permission.READ_PHONE_STATE);

		phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		phone.idle(0);

		// No service is started; the boot opens the splash activity instead.
		assertEquals(null, shadowOf(phone.app).getNextStartedService());
		assertEquals(Activity_Splash.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The alarms armed, in the phone's local time, once there are as many as expected (waits a few seconds at most). */
	private String armed(int count) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE));
		// Waits until at least count alarms exist, because the service arms them after the
		// broadcast has already returned.
		phone.waitFor(() -> alarms.getScheduledAlarms().size() >= count);
		// Any alarm not on today's day of the year is labelled tomorrow.
		Calendar today = Calendar.getInstance();
		List<String> times = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			times.add(String.format(Locale.US, "%02d:%02d %s", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE),
					at.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) ? "today" : "tomorrow"));
		}
		// The sort key puts the day word first: for "11:00 today" substring(6) is "today", which
		// sorts before "tomorrow", so today's alarms come first, each group in time order.
		Collections.sort(times, (a, b) -> (a.substring(6) + a).compareTo(b.substring(6) + b));
		return times.toString();
	}
}
