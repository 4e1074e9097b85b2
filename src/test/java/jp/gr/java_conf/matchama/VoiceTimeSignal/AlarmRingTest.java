/*
 * Robolectric tests that drive an alarm from arming to ringing to stop or snooze, by writing slot
 * 2's settings into the app's preferences and then working the real screens. The service is
 * started, and its scheduled PendingIntent is found through the shadow AlarmManager and sent by
 * hand. The wake-up screen is then opened from the intent the app starts. Outcomes are read from
 * what the Phone helper records as played, from the shadow alarm, notification and toast state,
 * and from whether screens finish. getNextStartedActivity consumes the started intent it returns,
 * so each check sees only starts made after the last one read.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Alarms, jobs 4-6: the armed alarm rings and stops, snooze, and the test from an alarm's settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {
	/**
	 * Action that scheduled() requires on a scheduled alarm's saved intent before it checks the
	 * slot and mode extras.
	 */
	private static final String ALARM = "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_ALARM";
	/**
	 * JUnit builds a new test object for each test method, so the phone, the preferences handle
	 * and the screen list start fresh in every test.
	 */
	private final Phone phone = new Phone();
	private SharedPreferences pref;
	private AudioManager audio;
	private ShadowAlarmManager alarms;
	/** The screens opened, closed after each test so that none rings on into the next. */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	/**
	 * The keyguard is locked first, before any test opens a screen, so every screen starts on a
	 * locked phone.
	 */
	@Before
	public void setUp() {
		// the phone is locked when the alarm rings (on an unlocked one Robolectric's keyguard answers the app's dismiss
		// request through the callback, which the app leaves null, as Android allows)
		shadowOf((KeyguardManager) phone.app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
		// The tests rely on the app reading this same preference file, since the screens and
		// service act on the values written here.
		pref = phone.app.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
		audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
		// The shadow of the system AlarmManager, which scheduled() reads to see what the app has
		// armed.
		alarms = shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Each controller is taken through pause, stop and destroy in that lifecycle order, including
	 * screens that already finished.
	 */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
	}

	/**
	 * setup() takes the activity through create, start and resume. Registering the controller here
	 * is what lets closeScreens tear it down after the test.
	 */
	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Alarm 3 (slot 2), as its settings screen stores it: on, at 07:30 on no set day (so once), the given sound, no pause between rounds. */
	private SharedPreferences.Editor alarm(int sound) {
		// Returns the editor uncommitted so tests can chain more settings. A caller must call
		// commit() before the service or a screen starts, or the values are never stored.
		return pref.edit().putBoolean("Pref_Alarm_onoff_2", true).putInt("Pref_Alarm_sound_2", sound)
				.putInt("Pref_Alarm_hour_2", 7).putInt("Pref_Alarm_minute_2", 30).putInt("Pref_Alarm_intervalcode_2", 0);
	}

	/**
	 * Every play of the clip counts, so a clip heard three times gives 3, which is how the tests
	 * detect repeated rounds.
	 */
	private long count(int raw) {
		return phone.played().stream().filter(id -> id == raw).count();
	}

	/**
	 * Assumes at least one player exists, so call it only after the alarm has rung.
	 */
	private ShadowMediaPlayer lastPlayer() {
		return phone.players.get(phone.players.size() - 1);
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The app's service starts (as the main screen starts it) and arms the alarms that are on; returns alarm 3's. */
	private ShadowAlarmManager.ScheduledAlarm armed() {
		// Trigger extra 1 matches what the main screen sends. runStartedServices makes the queued
		// service actually run.
		phone.app.startService(new Intent(phone.app, VoiceTimeSignalService.class).putExtra("PARAM_SERVICE_TRIGGER", 1));
		phone.runStartedServices();
		// One-element array because the lambda can only capture effectively final locals. The
		// assertNotNull below catches waitFor giving up without a match.
		ShadowAlarmManager.ScheduledAlarm[] found = new ShadowAlarmManager.ScheduledAlarm[1];
		phone.waitFor(() -> (found[0] = scheduled(0)) != null);
		assertNotNull("alarm 3 is armed", found[0]);
		return found[0];
	}

	/** Alarm 3's scheduled alarm of the given mode (0 the set time, 1 a snooze), or null. */
	private ShadowAlarmManager.ScheduledAlarm scheduled(int mode) {
		// Returns the first match. The default of -1 for the extras keeps alarms without them from
		// matching slot 2 or mode 0.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (ALARM.equals(i.getAction()) && i.getIntExtra("PARAM_ALARM_NO", -1) == 2 && i.getIntExtra("PARAM_ALARM_MODE", -1) == mode) {
				return a;
			}
		}
		return null;
	}

	/** The alarm fires: Android sends the PendingIntent; returns the screen the app opens then. */
	private Intent fire(PendingIntent operation) throws Exception {
		// The app reacts asynchronously, so the wait polls until an activity start is recorded.
		operation.send();
		Intent[] next = new Intent[1];
		assertTrue("a screen opens", phone.waitFor(() -> (next[0] = shadowOf(phone.app).getNextStartedActivity()) != null));
		assertEquals(Activity_AlarmWakeUp.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Opens the ringing screen as Android does for the intent; the TTS engine answers. */
	private Activity_AlarmWakeUp open(Intent ring) {
		// Goes through start so the screen is registered for teardown. The TTS engine is only
		// answered after the screen exists.
		Activity_AlarmWakeUp screen = start(Activity_AlarmWakeUp.class, ring);
		phone.ttsReady();
		return screen;
	}

	/** Alarm 3 rings as TimerAlarmBroadcastReceiver opens it, until its sound has played. */
	private Activity_AlarmWakeUp ringing() {
		// PARAM_ALARM_TEST false makes this a real ring rather than a settings-screen test. The
		// wait on almvoc_01_asadayo assumes sound 1001, which every caller sets.
		Intent ring = new Intent(phone.app, Activity_AlarmWakeUp.class).putExtra("PARAM_ALARM_NO", 2).putExtra("PARAM_ALARM_TEST", false);
		Activity_AlarmWakeUp screen = open(ring);
		assertTrue("it rings", phone.waitFor(() -> count(R.raw.almvoc_01_asadayo) > 0));
		return screen;
	}

	/** The clip the spoken time starts with now (English voice, 12-hour clock): the hour. */
	private int hourClip() {
		// Calendar.HOUR runs 0 to 11, so noon and midnight give 0, which maps to 12. For example,
		// at 15:05 the hour is 3 and the name is e_num_003_01. getIdentifier yields 0 if no such
		// clip exists.
		int hour = Calendar.getInstance().get(Calendar.HOUR);
		String name = String.format(Locale.US, "e_num_%03d_01", hour == 0 ? 12 : hour);
		return phone.app.getResources().getIdentifier(name, "raw", phone.app.getPackageName());
	}

	@Test
	public void armedAlarmRingsItsSoundAtItsVolumeUntilStoppedWithTheSlider_thenTheTimeIsSpoken() throws Exception {
		// The alarm volume is 5 and the phone's music volume starts at 3, so the test can tell
		// whether the alarm set its own volume and whether stop restored the old one.
		alarm(1001).putInt("Pref_Alarm_volume_2", 5).commit();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		Activity_AlarmWakeUp screen = open(fire(armed().operation));

		assertEquals("[07:30] - It is morning", text(screen, R.id.tv_AlarmWakeUp_Name));
		assertTrue("it rings again and again", phone.waitFor(() -> count(R.raw.almvoc_01_asadayo) >= 3));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Progress 10 leaves Stop disabled and 20 enables it, so the threshold lies above 10 and
		// no higher than 20.
		assertFalse(screen.findViewById(R.id.btn_AlarmStop).isEnabled());
		((SeekBar) screen.findViewById(R.id.sb_EnableStop)).setProgress(10);
		assertFalse(screen.findViewById(R.id.btn_AlarmStop).isEnabled());
		((SeekBar) screen.findViewById(R.id.sb_EnableStop)).setProgress(20);
		assertTrue(screen.findViewById(R.id.btn_AlarmStop).isEnabled());
		// The hour is read before the click and again inside the wait, so the check still passes
		// if the hour turns over meanwhile.
		int hour = hourClip();
		screen.findViewById(R.id.btn_AlarmStop).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("the volume is back", 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The count is taken right after stop and compared after the time is spoken, proving no
		// further alarm round played.
		long rang = count(R.raw.almvoc_01_asadayo);
		assertTrue("the time is spoken", phone.waitFor(() -> phone.played().contains(hour) || phone.played().contains(hourClip())));
		assertEquals("the alarm is silent", rang, count(R.raw.almvoc_01_asadayo));
	}

	@Test
	public void withoutTheSliderStopWorksAtOnce_andNoTimeIsSpokenWhenThatOptionIsOff() throws Exception {
		// The slider is turned off, so Stop is enabled at once, and the stop-time announcement is
		// switched off.
		alarm(1001).putBoolean("Pref_Alarm_usesliderbartostop_2", false).putBoolean("Pref_SpeakTimeAtAlarmStop", false).commit();
		Activity_AlarmWakeUp screen = open(fire(armed().operation));
		assertTrue(phone.waitFor(() -> count(R.raw.almvoc_01_asadayo) > 0));
		assertEquals("Tap Stop to stop the alarm.", text(screen, R.id.tv_AlarmWakeUp_Stop_Note));
		assertTrue(screen.findViewById(R.id.btn_AlarmStop).isEnabled());
		screen.findViewById(R.id.btn_AlarmStop).performClick();
		assertTrue(screen.isFinishing());
		int heard = phone.played().size();
		// After 2500 ms more of run time the played list has not grown, so nothing at all follows
		// the stop.
		phone.run(2500);
		assertEquals("nothing more is heard", heard, phone.played().size());
	}

	@Test
	public void aTimeAlarmSpeaksTheTimeWithTheBuiltInVoice() throws Exception {
		alarm(1301).commit();
		int hour = hourClip();
		// Sound 1301 plays number clips rather than almvoc_01_asadayo, so ringingWithTime opens
		// the screen without the ringing() wait.
		ringingWithTime();
		assertTrue("the recorded voice says the hour, then AM or PM", phone.waitFor(() -> (phone.played().contains(hour) || phone.played().contains(hourClip()))
				&& (phone.played().contains(R.raw.e_am) || phone.played().contains(R.raw.e_pm))));
	}

	@Test
	public void aTimeAlarmSpeaksTheTimeWithTheTtsEngine() throws Exception {
		alarm(1301).putInt("Pref_VoiceEngine", 1).commit();
		// Without this the shadow engine would not report English as available to the screen.
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		int hour = Calendar.getInstance().get(Calendar.HOUR);
		ringingWithTime();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// At least two spoken texts show the time is said again each round. Only the first is
		// checked below.
		assertTrue("the TTS engine says the time, round after round", phone.waitFor(() -> shadowOf(tts).getSpokenTextList().size() >= 2));
		String said = shadowOf(tts).getSpokenTextList().get(0);
		int now = Calendar.getInstance().get(Calendar.HOUR);
		// The text must start with the hour and a space and end in AM or PM, for example "3 ..."
		// ending "PM" at 15:05. Both the earlier and the current hour are accepted.
		assertTrue(said, (said.startsWith((hour == 0 ? 12 : hour) + " ") || said.startsWith((now == 0 ? 12 : now) + " "))
				&& (said.endsWith("AM") || said.endsWith("PM")));
	}

	private void ringingWithTime() {
		// Only the slot extra is set; PARAM_ALARM_TEST is left out.
		open(new Intent(phone.app, Activity_AlarmWakeUp.class).putExtra("PARAM_ALARM_NO", 2));
	}

	@Test
	public void theSoundFadesInFromQuiet_andRoundsPauseForTheSetInterval() throws Exception {
		// Fade-in at speed 5 together with interval code 1, which the assertions below show gives
		// at least a one-second pause between rounds.
		alarm(1001).putBoolean("Pref_Alarm_fadein_2", true).putInt("Pref_Alarm_fadeinspeed_2", 5)
				.putInt("Pref_Alarm_intervalcode_2", 1).commit();
		ringing();
		// The first round starts at volume 0.01. One step at the documented rate reaches 0.06,
		// which the last wait looks for.
		assertEquals(0.01f, phone.sounds.get(0).player.getLeftVolume(), 0.001f);
		assertTrue("the next round comes", phone.waitFor(() -> count(R.raw.almvoc_01_asadayo) >= 2));
		// Each entry of phone.sounds carries its player and the time it started, so the gap
		// between the first two rounds measures the pause.
		assertTrue("after a pause of a second", phone.sounds.get(1).at - phone.sounds.get(0).at >= 1000);
		// speed 5 raises the volume by 0.05 each second
		assertTrue("it gets louder", phone.waitFor(() -> lastPlayer().getLeftVolume() >= 0.06f));
	}

	@Test
	public void silentModeKeepsTheAlarmQuietUnlessSetToRingAnyway() throws Exception {
		// First phase: silent ringer mode with the option off shows the note and plays nothing for
		// 2500 ms. Second phase: with the option on, a second screen rings with an empty note.
		alarm(1001).putBoolean("Pref_AlarmEvenSilentMode", false).commit();
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		Activity_AlarmWakeUp screen = open(new Intent(phone.app, Activity_AlarmWakeUp.class).putExtra("PARAM_ALARM_NO", 2));
		assertEquals("The alarm is silent in silent mode.", text(screen, R.id.tv_AlarmWakeUp_Note));
		phone.run(2500);
		assertEquals(0, phone.played().size());

		pref.edit().putBoolean("Pref_AlarmEvenSilentMode", true).commit();
		screen = ringing();
		assertEquals("", text(screen, R.id.tv_AlarmWakeUp_Note));
	}

	@Test
	public void stopPutsTheVolumeBackEvenAfterThePhoneWasSilencedWhileItRang() throws Exception {
		alarm(1001).putInt("Pref_Alarm_volume_2", 5).putBoolean("Pref_Alarm_usesliderbartostop_2", false)
				.putBoolean("Pref_AlarmEvenSilentMode", false).commit();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		Activity_AlarmWakeUp screen = ringing();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// The ringer-mode change is broadcast explicitly. idle(0) lets it be handled before Stop
		// is tapped, so the restore is tested after the app saw the silencing.
		phone.app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT));
		phone.idle(0);
		screen.findViewById(R.id.btn_AlarmStop).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("the volume is back", 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void theScreenAnswersDuringThePauseBetweenRounds() throws Exception {
		// Interval code 4 gives the 10 s pause named below. If that pause blocked the main thread,
		// idle would take about 10 s of wall time and exceed the 5000 ms bound.
		alarm(1001).putInt("Pref_Alarm_intervalcode_2", 4).putBoolean("Pref_Alarm_usesliderbartostop_2", false).commit();
		Activity_AlarmWakeUp screen = ringing();
		long start = System.currentTimeMillis();
		phone.idle(300);	// the sound ends and the 10 s pause begins
		assertTrue("the pause holds nothing up", System.currentTimeMillis() - start < 5000);
		screen.findViewById(R.id.btn_AlarmStop).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aCallPausesTheRinging_andItGoesOnAfterTheCall() throws Exception {
		alarm(1001).commit();
		ringing();
		TelephonyManager phoneLine = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
		// Right after the call state changes the player is paused, and 2500 ms later no new round
		// has been counted. Setting the state back to idle resumes the rounds.
		shadowOf(phoneLine).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(ShadowMediaPlayer.State.PAUSED, lastPlayer().getState());
		long heard = count(R.raw.almvoc_01_asadayo);
		phone.run(2500);
		assertEquals(heard, count(R.raw.almvoc_01_asadayo));

		shadowOf(phoneLine).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue("it rings again", phone.waitFor(() -> count(R.raw.almvoc_01_asadayo) > heard));
	}

	@Test
	public void tappingTheAlarmNotificationStopsIt() throws Exception {
		alarm(1001).commit();
		Activity_AlarmWakeUp screen = ringing();
		NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 100 is the alarm's. Sending its content intent and running the looper
		// finishes the screen and removes the notification.
		shadowOf(notifications).getNotification(100).contentIntent.send();
		phone.idle(0);
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(notifications).getNotification(100));
	}

	@Test
	public void snoozeShowsTheNextRingTime_andTheAlarmRingsAgainThen() throws Exception {
		// Snooze time 5 is shown as minutes on the screen. The ring also switches this one-time
		// alarm off in the preferences.
		alarm(1001).putInt("Pref_Alarm_snoozetime_2", 5).commit();
		Activity_AlarmWakeUp screen = open(fire(armed().operation));
		assertEquals("Tap Snooze to ring again in 5 min.", text(screen, R.id.tv_AlarmWakeUp_Snooze_Note));
		assertTrue(phone.waitFor(() -> phone.played().size() > 0));
		assertFalse("a one-time alarm is off once it rang", pref.getBoolean("Pref_Alarm_onoff_2", true));
		// Taken before the click, so the snooze trigger is compared against press time within ±2 s
		// of 300000 ms.
		long pressed = System.currentTimeMillis();
		screen.findViewById(R.id.btn_AlarmSnooze).performClick();
		assertTrue(screen.isFinishing());
		Intent snooze = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(Activity_AlarmSnoozing.class.getName(), snooze.getComponent().getClassName());

		// Starting the snooze screen is what arms the mode-1 alarm looked for next.
		Activity_AlarmSnoozing snoozing = start(Activity_AlarmSnoozing.class, snooze);
		ShadowAlarmManager.ScheduledAlarm again = scheduled(1);
		assertNotNull("the snooze is armed", again);
		long in = again.getTriggerAtMs() - pressed;
		assertTrue("in five minutes", in >= 5 * 60000 - 2000 && in <= 5 * 60000 + 2000);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(again.getTriggerAtMs());
		// The next ring time is shown on a 24-hour clock with seconds, taken from the armed
		// trigger time.
		assertEquals(String.format(Locale.US, "Rings again at %02d:%02d:%02d",
				at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND)), text(snoozing, R.id.tv_AlarmSnooze_NextTime));
		assertEquals(" [07:30] - It is morning", text(snoozing, R.id.tv_AlarmSnooze_Name));
		int heard = phone.played().size();
		phone.run(2500);
		assertEquals("quiet while snoozing", heard, phone.played().size());

		// fire asserts the wake-up screen opens again. The open snooze screen then finishes and a
		// new round is heard.
		open(fire(again.operation));
		assertTrue("the snooze screen closes", snoozing.isFinishing());
		assertTrue("it rings again", phone.waitFor(() -> phone.played().size() > heard));
	}

	@Test
	public void cancellingTheSnoozeStopsIt_byItsButtonOrTheBackKey() throws Exception {
		alarm(1001).commit();
		// The snooze screen is started directly with just the slot, and on start it arms a snooze,
		// as the assertion shows. Two paths are tested: the cancel button, and the back key, which
		// first asks for confirmation.
		Intent snooze = new Intent(phone.app, Activity_AlarmSnoozing.class).putExtra("PARAM_ALARM_NO", 2);
		Activity_AlarmSnoozing snoozing = start(Activity_AlarmSnoozing.class, snooze);
		assertNotNull(scheduled(1));
		snoozing.findViewById(R.id.btn_CancelSnooze).performClick();
		assertTrue(snoozing.isFinishing());
		assertNull(scheduled(1));

		snoozing = start(Activity_AlarmSnoozing.class, snooze);
		snoozing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("it asks first", snoozing.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle(0);
		assertTrue(snoozing.isFinishing());
		assertNull(scheduled(1));
	}

	@Test
	public void theKeysSetInAlarmOptionsSnoozeOrStop() throws Exception {
		// Three phases, each opening a new ringing screen. Finished screens stay in the list and
		// are torn down after the test. A null next activity shows no snooze screen was started.
		alarm(1001).commit();
		// volume key (on by default): snooze
		Activity_AlarmWakeUp screen = ringing();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(screen.isFinishing());
		assertEquals(Activity_AlarmSnoozing.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());

		// menu key switched off in the options: nothing happens
		pref.edit().putBoolean("Pref_SnoozeByMenukey", false).putBoolean("Pref_SnoozeByBackkey", false).commit();
		screen = ringing();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(screen.isFinishing());
		// back key switched off: it asks whether to stop
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle(0);
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(phone.app).getNextStartedActivity());

		// with snooze off for this alarm, the volume key stops it
		pref.edit().putBoolean("Pref_Alarm_snooze_2", false).commit();
		screen = ringing();
		assertFalse(screen.findViewById(R.id.btn_AlarmSnooze).isEnabled());
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(phone.app).getNextStartedActivity());
	}

	@Test
	public void testFromTheSettingsScreenRingsInTestMode() throws Exception {
		// The alarm is off, yet the settings screen's Test button still rings it. In test mode
		// Snooze is disabled.
		alarm(1001).putBoolean("Pref_Alarm_onoff_2", false).commit();
		Intent settings = new Intent(phone.app, Activity_AlarmSettings.class).putExtra("PARAM_ALARM_NO", 2);
		start(Activity_AlarmSettings.class, settings).findViewById(R.id.btn_Alarm_Test).performClick();
		Intent ring = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(Activity_AlarmWakeUp.class.getName(), ring.getComponent().getClassName());

		Activity_AlarmWakeUp screen = open(ring);
		assertTrue("it rings", phone.waitFor(() -> count(R.raw.almvoc_01_asadayo) >= 2));
		assertFalse(screen.findViewById(R.id.btn_AlarmSnooze).isEnabled());
		assertEquals("Snooze is not available in a test.", text(screen, R.id.tv_AlarmWakeUp_Snooze_Note));
		// the volume key ends a test
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(phone.app).getNextStartedActivity());
	}

	@Test
	public void testIsRefusedWhileNoSoundIsSet() {
		// No alarm settings are written, so slot 2 has no sound. Test shows a toast and opens
		// nothing.
		Intent settings = new Intent(phone.app, Activity_AlarmSettings.class).putExtra("PARAM_ALARM_NO", 2);
		start(Activity_AlarmSettings.class, settings).findViewById(R.id.btn_Alarm_Test).performClick();
		assertEquals("Please choose an alarm sound.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(phone.app).getNextStartedActivity());
	}
}
