/*
 * Checks the rules under the speak and signal jobs by firing the service's alarms directly and
 * reading back sound resource names, notifications, overlays, TTS text and vibration. The clock is
 * set just before each signal, because the sound list comes from the time it fires. Settings
 * changed with phone.setting apply to the next signal. The alarm helpers come from TimeSignalTest,
 * and speakNow skips the service and calls VoiceTimeSignalLib.CreateTimeWavList with the arguments
 * the service would pass.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import static jp.gr.java_conf.matchama.VoiceTimeSignal.TimeSignalTest.alarm;
import static jp.gr.java_conf.matchama.VoiceTimeSignal.TimeSignalTest.alarmTimes;
import static jp.gr.java_conf.matchama.VoiceTimeSignal.TimeSignalTest.signal;
import static jp.gr.java_conf.matchama.VoiceTimeSignal.TimeSignalTest.timerCodes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The rules the time signal and speak-the-time jobs rest on: the wav lists at 0:00, 12:00 and 12:30 in 12- and
 * 24-hour formats, the alarm times around midnight, the notification and clock overlay, the TTS engine, and the
 * ringer mode. Time of day as in TimeSignalTest (clockAt); the phone speaks Japanese unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class TimeSignalRulesTest {
	@Rule public final Phone phone = new Phone();
	/**
	 * Fields are initialised in declaration order, so this must stay below phone; placed above it,
	 * phone would still be null here.
	 */
	private final SharedPreferences pref = phone.app.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

	@Test
	public void timeSignalWavListsAtMidnightNoonAndHalfPastNoonIn12And24HourFormats() throws Exception {
		pref.edit().putBoolean("Pref_TimeSignal_SpeakHalfHour", true).commit();
		phone.clockAt(23, 50, 0);
		Robolectric.buildActivity(VoiceTimeSignal.class).setup();
		// Starting at 23:50 puts the midnight and half-hour alarms ahead, so the alarms with codes
		// 0 and 30 that signalAt fires exist.
		phone.startService();

		// With the default 0-or-12 setting, midnight is jihou_12ji after jihou_gozen; setting 0
		// below changes the hour to jihou_0ji_02.
		assertEquals(Arrays.asList("jihou_gozen", "jihou_12ji", "jihou_choudo", "desu_01"), signalAt(0, 0, 0));
		assertEquals(Arrays.asList("jihou_gogo", "jihou_12ji", "jihou_choudo", "desu_01"), signalAt(12, 0, 0));
		assertEquals(Arrays.asList("jihou_gogo", "jihou_12ji", "jihou_han", "desu_01"), signalAt(12, 30, 30));
		phone.setting("Pref_ZeroOrTwelve", 0);
		assertEquals(Arrays.asList("jihou_gozen", "jihou_0ji_02", "jihou_choudo", "desu_01"), signalAt(0, 0, 0));
		assertEquals(Arrays.asList("jihou_gogo", "jihou_0ji_02", "jihou_han", "desu_01"), signalAt(12, 30, 30));

		phone.setting("Pref_TimeFormat", 24);
		// 24-hour lists drop the jihou_gozen/jihou_gogo word, and the 0 setting made above still
		// makes midnight jihou_0ji_02.
		assertEquals(Arrays.asList("jihou_0ji_02", "jihou_choudo", "desu_01"), signalAt(0, 0, 0));
		assertEquals(Arrays.asList("jihou_12ji", "jihou_choudo", "desu_01"), signalAt(12, 0, 0));
		assertEquals(Arrays.asList("jihou_12ji", "jihou_han", "desu_01"), signalAt(12, 30, 30));

		// the phone is switched to English
		Locale.setDefault(Locale.US);
		phone.app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		// Tail 0 drops the last sound, so English midnight in 24-hour format is just two zero
		// numbers.
		phone.setting("Pref_TimeSignal_Tail", 0);
		assertEquals(Arrays.asList("e_num_0_01", "e_num_0_01"), signalAt(0, 0, 0));
		phone.setting("Pref_TimeFormat", 12);
		phone.setting("Pref_ZeroOrTwelve", 12);
		assertEquals(Arrays.asList("e_num_012_01", "e_num_030_01", "e_pm"), signalAt(12, 30, 30));
	}

	@Test
	public void speakNowWavListsAtMidnightNoonAndHalfPastNoonAndTheMinuteRepeater() {
		// notice method, hour, minute, 0 or 12, format, tail, Japanese: as the service hands them over
		assertEquals(Arrays.asList("jihou_gozen", "jihou_12ji", "jihou_0fun_02", "dayo"), speakNow(0, 0, 0, 12, 12, 1, true));
		assertEquals(Arrays.asList("jihou_gogo", "jihou_0ji_02", "jihou_0fun_02", "dayo"), speakNow(0, 12, 0, 0, 12, 1, true));
		assertEquals(Arrays.asList("jihou_gogo", "jihou_12ji", "jihou_30pun"), speakNow(0, 12, 30, 12, 12, 0, true));
		assertEquals(Arrays.asList("jihou_0ji_02", "jihou_0fun_02"), speakNow(0, 0, 0, 12, 24, 0, true));
		assertEquals(Arrays.asList("jihou_12ji", "jihou_30pun"), speakNow(0, 12, 30, 0, 24, 0, true));
		assertEquals(Arrays.asList("e_num_012_01", "e_num_0_01", "e_am"), speakNow(0, 0, 0, 12, 12, 0, false));
		assertEquals(Arrays.asList("e_num_0_01", "e_num_030_01", "e_pm"), speakNow(0, 12, 30, 0, 12, 0, false));
		assertEquals(Arrays.asList("e_num_012_01", "e_num_0_01"), speakNow(0, 12, 0, 0, 24, 0, false));

		List<String> repeater = new ArrayList<>();
		repeater.addAll(Collections.nCopies(12, "minuterepeater_h1"));
		repeater.addAll(Collections.nCopies(2, "minuterepeater_q1"));
		repeater.addAll(Collections.nCopies(7, "minuterepeater_m1"));
		// 12:37 in the minute repeater gives 12 hour strikes, then 37 as 2 quarters plus 7
		// minutes.
		assertEquals(repeater, speakNow(1, 12, 37, 0, 24, 3, true));
	}

	@Test
	public void at2359TheAlarmsGoPastMidnightAndThe3SecondsBeforeSignalSpeaksTheComingHour() throws Exception {
		pref.edit().putBoolean("Pref_TimeSignal_SpeakHalfHour", true).putBoolean("Pref_TimeSignal_Pre3Sec", true).commit();
		phone.clockAt(23, 59, 56);
		Robolectric.buildActivity(VoiceTimeSignal.class).setup();
		phone.startService();
		// from :59:55 on, this hour's 3-seconds-before signal is past
		assertEquals(Arrays.asList(phone.localTime(0, 30, 0), phone.localTime(0, 59, 57)), alarmTimes(phone));

		phone.clockAt(23, 59, 57);
		// Firing the code-10 alarm at 23:59:57 puts the pre-3-second sound before the midnight
		// words, and the next assertion shows the same alarm re-armed an hour later.
		assertEquals(Arrays.asList("snd_9001_jihou_pre3seclong", "jihou_gozen", "jihou_12ji", "jihou_choudo", "desu_01"),
				signal(phone, alarm(phone, 10), null));
		assertEquals(phone.localTime(0, 59, 57), alarm(phone, 10).getTriggerAtMs());

		phone.clockAt(23, 59, 58);
		phone.setting("Pref_TimeSignal_Pre3Sec", false);
		// Turning the setting off at 23:59:58 leaves only codes 0 and 30, with code 0 at midnight.
		assertEquals(Arrays.asList(0, 30), timerCodes(phone));
		assertEquals(phone.localTime(0, 0, 0), alarm(phone, 0).getTriggerAtMs());
	}

	@Test
	public void theSignalShowsItsNotificationWhileSpeakingAndTheClockOverlayForItsTime() throws Exception {
		pref.edit().putBoolean("Pref_TimeSignal_ShowNotification", true).putInt("Pref_TimeSignal_ShowClock", 2).commit();
		phone.clockAt(2, 59, 0);
		Robolectric.buildActivity(VoiceTimeSignal.class).setup();
		phone.startService();
		NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);

		// at 3:00: Robolectric's legacy bitmaps size a turned picture from two of its corners, which is right only at
		// right angles (at 10:00 the app's crop of the turned hour hand would fail here, not on a phone)
		phone.clockAt(3, 0, 1);
		List<Notification> shown = new ArrayList<>();
		List<View> overlays = new ArrayList<>();
		// The callback runs while the signal is playing, the only time the notification with id
		// 1000 is present; it is gone again by the assertion after the signal.
		signal(phone, alarm(phone, 0), () -> {
			phone.idle(0);
			shown.add(shadowOf(notifications).getNotification(1000));
			overlays.addAll(overlays());
		});
		assertEquals("NOTIFCHID_TIMESIGNAL_0", shown.get(0).getChannelId());
		assertEquals("It is 03:00 now.", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, overlays.size());
		assertNotNull(overlays.get(0).getBackground());
		assertNull(shadowOf(notifications).getNotification(1000));

		phone.idle(5000);	// Pref_ShowClock_Time: 5 s
		// Once those 5 seconds have passed, the overlay has been removed.
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void withTheTtsEngineTheSignalAndSpeakNowSpeakText() throws Exception {
		installTtsEngine();
		pref.edit().putInt("Pref_VoiceEngine", 1).commit();
		phone.clockAt(9, 59, 30);
		Robolectric.buildActivity(VoiceTimeSignal.class).setup();
		phone.startService();

		phone.clockAt(10, 0, 1);
		// With the engine chosen the sound list is empty, because the signal goes to the engine as
		// text.
		assertEquals(new ArrayList<String>(), signal(phone, alarm(phone, 0), null));
		// Speak-now is triggered through its event broadcast, so both texts end up in spoken().
		phone.app.sendBroadcast(new Intent(Events.EVENT_HEADER + "EVENT_SPEAKTIMEPUSHBUTTON_TAP"));
		phone.waitFor(() -> phone.spoken().size() >= 2);
		phone.idle(0);	// the engine reports the speech done
		assertEquals(Arrays.asList("AM 10  sharp is the time", "AM 10 0 minutes  now"), phone.spoken());
	}

	@Test
	public void inVibrateModeTheSignalVibratesInsteadOfSpeaking() throws Exception {
		phone.clockAt(9, 59, 30);
		Robolectric.buildActivity(VoiceTimeSignal.class).setup();
		phone.startService();

		((AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		phone.clockAt(10, 0, 1);
		assertEquals(new ArrayList<String>(), signal(phone, alarm(phone, 0), null));
		Vibrator vibrator = (Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE);
		// In vibrate mode nothing is played and the signal gives a 500 ms vibration.
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void aVibrationSignalStillVibratesAfterASoundTestWasStopped() throws Exception {
		pref.edit().putBoolean("Pref_TimeSignal_SpeakHalfHour", true).putInt("Pref_TimeSignal_Sound", 101).commit();
		phone.clockAt(10, 29, 0);
		Robolectric.buildActivity(VoiceTimeSignal.class).setup();
		phone.startService();
		// A sound test is started and stopped before the signal, and the toast confirms the stop
		// went through.
		phone.app.sendBroadcast(new Intent(Events.EVENT_HEADER + "EVENT_START_TIMESIGNALSOUNDTEST"));
		phone.idle(0);
		phone.app.sendBroadcast(new Intent(Events.EVENT_HEADER + "EVENT_STOP_TIMESIGNALSOUNDTEST"));
		assertTrue(phone.waitFor(() -> "Test sound stopped.".equals(ShadowToast.getTextOfLatestToast())));

		phone.setting("Pref_TimeSignal_Sound", 103);
		phone.clockAt(10, 30, 1);
		signal(phone, alarm(phone, 30), null);
		Vibrator vibrator = (Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE);
		// The half-hour signal after the sound setting changes still vibrates, for 200 ms.
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
	}

	/** The clock reads h:m:s when the alarm for that time fires: the :30 alarm past the half hour, else the :00 alarm. */
	private List<String> signalAt(int h, int m, int s) throws Exception {
		phone.clockAt(h, m, s);
		// A minute of 30 picks the code-30 alarm, any other minute the code-0 alarm; e.g.
		// signalAt(12, 30, 30) fires the half-hour alarm.
		return signal(phone, alarm(phone, m == 30 ? 30 : 0), null);
	}

	private List<String> speakNow(int method, int hour, int minute, int zeroOrTwelve, int format, int tail, boolean japanese) {
		// hour < 12 ? 0 : 1 passes the half of the day: hour 12 gives 1, hour 0 gives 0.
		List<Integer> ids = VoiceTimeSignalLib.CreateTimeWavList(method, 1, 1, 1, hour, minute, hour < 12 ? 0 : 1,
				zeroOrTwelve, format, tail, false, false, false, japanese, 0, 0, 0, 0);
		List<String> names = new ArrayList<>();
		for (int id : ids) {
			names.add(phone.app.getResources().getResourceEntryName(id));
		}
		return names;
	}

	private List<View> overlays() {
		List<View> found = new ArrayList<>();
		WindowManager windows = (WindowManager) phone.app.getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
			// Only TYPE_APPLICATION_OVERLAY windows count as the clock overlay.
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
				found.add(view);
			}
		}
		return found;
	}

	/** A phone with one TTS engine, a system one (so the default), that speaks Japanese. */
	private void installTtsEngine() {
		ResolveInfo engine = new ResolveInfo();
		engine.serviceInfo = new ServiceInfo();
		engine.serviceInfo.packageName = "com.example.tts";
		engine.serviceInfo.name = "com.example.tts.TtsService";
		engine.serviceInfo.applicationInfo = new ApplicationInfo();
		engine.serviceInfo.applicationInfo.packageName = "com.example.tts";
		engine.serviceInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		// TextToSpeech finds installed engines by resolving INTENT_ACTION_TTS_SERVICE, so
		// registering this ResolveInfo makes the engine visible to the app.
		shadowOf(phone.app.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
		ShadowTextToSpeech.addLanguageAvailability(Locale.JAPANESE);
	}
}
