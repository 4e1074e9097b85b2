/*
 * Works through the settings screens as a user would, under Robolectric. Each screen is opened in
 * Activity_Settings_Base by its number. Preferences are tapped by finding their rows in the
 * fragment's RecyclerView, and list dialogs are answered by matching entry text. Results are
 * checked three ways: the values stored in SharedPreferences, the preference summaries on screen,
 * and the EVENT_SETTING_CHANGED broadcasts the app sends. Tests that need the service start the
 * main screen and the service through Phone and then poll with waitFor, because engine reloads,
 * sample playback, sound tests and volume rescaling finish only after the phone runs.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Menu;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	/**
	 * Prefix of the app's broadcast actions; the event name is appended to it.
	 */
	private static final String EVENT = Events.EVENT_HEADER;

	private final Phone phone = new Phone();
	/**
	 * Taken when the test object is built, so every test seeds and reads the same preferences file
	 * as the app.
	 */
	private final SharedPreferences prefs = phone.app.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

	@Test
	public void theSettingsMenuOpensEachScreenAndTheWaitSpinnersClose() {
		// The settings screen is reached through the main screen's first menu item, using the
		// intent that item starts.
		VoiceTimeSignal top = Robolectric.buildActivity(VoiceTimeSignal.class).setup().get();
		shadowOf(top).clickMenuItem(Menu.FIRST);
		Activity_Settings_Main main = Robolectric.buildActivity(Activity_Settings_Main.class,
				shadowOf(phone.app).getNextStartedActivity()).setup().get();
		// Gives the settings screen time to close its wait spinner before the check.
		phone.idle(100);
		assertFalse(spinnerShowing(main));

		// Parallel arrays: tapping entries[i] must open a screen whose fragment is screens[i].
		String[] entries = { "pref_Setting_VoiceEngine", "pref_Setting_VoiceTimeSignal", "pref_Setting_SpeakTimeScreenOn",
				"pref_Setting_SpeakTimeMediaButton", "pref_Setting_SpeakTimeDeviceShake", "pref_Setting_AlarmOptions",
				"pref_Setting_Others" };
		Class<?>[] screens = { PrefFragment_Settings_VoiceEngine.class, PrefFragment_Settings_VoiceTimeSignal.class,
				PrefFragment_Settings_SpeakTimeScreenOn.class, PrefFragment_Settings_SpeakTimeMediaButton.class,
				PrefFragment_Settings_SpeakTimeDeviceShake.class, PrefFragment_Settings_AlarmOptions.class,
				PrefFragment_Settings_Others.class };
		for (int i = 0; i < entries.length; i++) {
			// The tap shows a wait spinner on the settings screen that stays until the started
			// screen is up; afterwards neither screen may still show one.
			click(screen(main), entries[i]);
			assertTrue(entries[i], spinnerShowing(main));
			Activity_Settings_Base base = Robolectric.buildActivity(Activity_Settings_Base.class,
					shadowOf(phone.app).getNextStartedActivity()).setup().get();
			phone.idle(100);
			assertEquals(screens[i], screen(base).getClass());
			assertFalse(entries[i], spinnerShowing(base));
			assertFalse(entries[i], spinnerShowing(main));
		}
	}

	/** Each screen: a stored list value shows as its summary and a stored check as checked; choosing another entry stores and announces it. */
	@Test
	public void eachScreenShowsTheStoredValuesAndStoresAndAnnouncesAChoice() {
		// For each row the test seeds the value and the check, opens the screen, checks the
		// summary and the check box, chooses another entry, then checks the stored value, the new
		// summary and one change announced under the key. Example: screen 1 seeds 500, shown as
		// "0.5 seconds"; choosing "0.9 seconds" stores 900. The first row has no check box.
		Object[][] rows = {
				// screen, list, stored key, stored value, its entry, entry chosen, value stored, check, its stored key
				{ 1, "pref_Settings_OtherSettings_VoiceInterval", "Pref_VoiceInterval", 500, "0.5 seconds", "0.9 seconds", 900, null, null },
				{ 2, "pref_Settings_TimeSignal_Tail", "Pref_TimeSignal_Tail", 4, "desu (2)", "None", 0,
						"pref_VoiceTimeSignal_StopByScreenOnOff", "Pref_TimeSignal_StopByScreenOnOff" },
				{ 4, "pref_SpeakTimeAtScreenOn_Tail", "Pref_SpeakTime_Tail", 2, "deesu", "deshita", 5,
						"pref_SpeakTimeAtScreenOn_ShowClock", "Pref_SpeakTime_ShowClock" },
				{ 5, "pref_SpeakTimeByMediaButton_ButtonCode", "Pref_SpeakTime_Mb_ButtonCode", 101, "Headset button", "Volume up", 111,
						"pref_SpeakTimeByMediaButton_HeadSetPlugConjunction", "Pref_SpeakTime_Mb_HeadsetPlug" },
				{ 6, "pref_SpeakTimeByDeviceShake_Tail", "Pref_SpeakTime_Ds_Tail", 3, "desu (1)", "None", 0,
						"pref_SpeakTimeByDeviceShake_ShowClock", "Pref_SpeakTime_Ds_ShowClock" },
				{ 8, "pref_SpeakTimeAtAlarmStop_Tail", "Pref_SpeakTime_As_Tail", 5, "deshita", "dayo", 1,
						"pref_SnoozeAlarm_ByScreenFlash", "Pref_SnoozeByScreenFlash" },
				{ 9, "pref_AudioFocus", "Pref_AudioFocus", 1, "Request audio focus", "Do not request audio focus", 0,
						"pref_SpeakWhileUsingPhone", "Pref_SpeakWhileUsingPhone" },
		};
		for (Object[] row : rows) {
			String list = (String) row[1], key = (String) row[2], check = (String) row[7];
			// Seeded before the screen opens, because the screen shows the values stored when it
			// is built.
			SharedPreferences.Editor seed = prefs.edit().putInt(key, (Integer) row[3]);
			if (check != null) {
				seed.putBoolean((String) row[8], true);
			}
			seed.commit();
			PreferenceFragmentCompat screen = screen(open((Integer) row[0]));
			assertEquals(list, row[4], screen.findPreference(list).getSummary().toString());
			if (check != null) {
				assertTrue(check, ((CheckBoxPreference) screen.findPreference(check)).isChecked());
			}

			// Cleared so settingChanges sees only the broadcasts caused by this choice.
			shadowOf(phone.app).clearBroadcastIntents();
			click(screen, list);
			choose((String) row[5]);
			assertEquals(list, row[6], prefs.getInt(key, -1));
			assertEquals(list, row[5], screen.findPreference(list).getSummary().toString());
			// Exactly one announcement, naming the stored key and not the preference's key.
			assertEquals(list, List.of(key), settingChanges());
		}
	}

	/** Every custom dialog preference of the seven screens (the TTS engine's too) opens its own dialog; an unknown one would throw. */
	@Test
	public void everyCustomDialogPreferenceOpensItsDialog() {
		// With engine 1 stored and the engine marked available, the screen 1 rows that the engine
		// choice governs, such as VoiceRate, are on screen.
		prefs.edit().putInt("Pref_VoiceEngine", 1).putBoolean("Pref_Temp_TTSEngine_Available", true).commit();
		Object[][] rows = {
				{ 1, "pref_Settings_OtherSettings_VoiceRate", SeekBarDialogFragment.class },
				{ 1, "pref_Settings_OtherSettings_VoicePitch", SeekBarDialogFragment.class },
				{ 2, "pref_VoiceTimeSignal_SetVolume", SeekBarDialogFragment.class },
				{ 4, "pref_SpeakTimeAtScreenOn_SetVolume", SeekBarDialogFragment.class },
				{ 5, "pref_SpeakTimeByMediaButton_SetVolume", SeekBarDialogFragment.class },
				{ 5, "Pref_SpeakTimeByMediaButton_Priority", SeekBarDialogFragment.class },
				{ 6, "pref_SpeakTimeByDeviceShake_SetVolume", SeekBarDialogFragment.class },
				{ 6, "pref_SpeakTimeByDeviceShake_ShakeLevel", SeekBarDialogFragment.class },
				{ 8, "pref_SpeakTimeAtAlarmStop_SetVolume", SeekBarDialogFragment.class },
				{ 9, "pref_ShowClock_Time", StepSeekBarDialogFragment.class },
				{ 9, "pref_ShowClock_Transparency", StepSeekBarDialogFragment.class },
				{ 9, "pref_DisplayColor_TimerScheduleList_On", ColorSelectListDialogFragment.class },
				{ 9, "pref_DisplayColor_TimerScheduleList_Off", ColorSelectListDialogFragment.class },
				{ 9, "pref_DisplayColor_AlarmList_On", ColorSelectListDialogFragment.class },
				{ 9, "pref_DisplayColor_AlarmList_Off", ColorSelectListDialogFragment.class },
		};
		for (Object[] row : rows) {
			Activity_Settings_Base base = open((Integer) row[0]);
			click(screen(base), (String) row[1]);
			// Each dialog fragment is found by a tag equal to its preference key; a missing one
			// would fail on the cast or the null.
			DialogFragment dialog = (DialogFragment) base.getSupportFragmentManager().findFragmentByTag((String) row[1]);
			assertEquals((String) row[1], row[2], dialog.getClass());
			assertTrue((String) row[1], dialog.getDialog().isShowing());
		}
	}

	@Test
	public void theVolumeDialogSavesTheVolume() {
		// A seeded 3, which the summary shows before the dialog opens.
		prefs.edit().putInt("Pref_TimeSignal_SetVolume", 3).commit();
		PreferenceFragmentCompat screen = screen(open(2));
		assertEquals("3", screen.findPreference("pref_VoiceTimeSignal_SetVolume").getSummary().toString());

		shadowOf(phone.app).clearBroadcastIntents();
		click(screen, "pref_VoiceTimeSignal_SetVolume");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		SeekBar bar = dialog.findViewById(R.id.seekbar);
		// Moves the bar from 3 to 7; the value label follows the bar before OK is pressed.
		bar.setProgress(bar.getProgress() + 4);
		assertEquals("7", ((TextView) dialog.findViewById(R.id.seekbar_value)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.idle(0);

		// Stored and announced only once OK is pressed.
		assertEquals(7, prefs.getInt("Pref_TimeSignal_SetVolume", -1));
		assertEquals("7", screen.findPreference("pref_VoiceTimeSignal_SetVolume").getSummary().toString());
		assertEquals(List.of("Pref_TimeSignal_SetVolume"), settingChanges());
	}

	@Test
	public void theClockTimeDialogStepsAndSaves() {
		PreferenceFragmentCompat screen = screen(open(9));
		// With nothing stored, the summary shows 5 seconds.
		assertEquals("5 sec", screen.findPreference("pref_ShowClock_Time").getSummary().toString());

		click(screen, "pref_ShowClock_Time");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Two taps on next step 5 to 7. The dialog's label reads "7 s" while the summary reads "7
		// sec".
		dialog.findViewById(R.id.button_next).performClick();
		dialog.findViewById(R.id.button_next).performClick();
		assertEquals("7 s", ((TextView) dialog.findViewById(R.id.seekbar_value)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.idle(0);

		assertEquals(7, prefs.getInt("Pref_ShowClock_Time", -1));
		assertEquals("7 sec", screen.findPreference("pref_ShowClock_Time").getSummary().toString());
	}


	@Test
	public void theVoiceEngineScreenReloadsTheEngineChoosesItAndTestsTheVoice() throws Exception {
		Robolectric.buildActivity(VoiceTimeSignal.class).setup();
		// The service object is kept so its engine thread field can be polled.
		VoiceTimeSignalService service = phone.startService();
		// the engine set up at the service's start has finished before the user asks for a reload
		waitFor(() -> ReflectionHelpers.getField(service, "mTTSInitializeThread") == null);
		PreferenceFragmentCompat screen = screen(open(1));
		ListPreference engine = screen.findPreference("pref_VoiceEngine");
		// The engine list starts disabled; it is enabled once the reload finds the English voice
		// added below.
		assertFalse(engine.isEnabled());

		// the user adds the engine's English voice and reloads the engine; the service answers the screen
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		click(screen, "pref_VoiceEngine_ReloadEngine");
		// Waits for both the enabled list and the reload toast, which come after the service
		// answers.
		waitFor(() -> engine.isEnabled() && ShadowToast.getTextOfLatestToast() != null);
		assertTrue(engine.isEnabled());
		assertEquals("Built-in voice", engine.getSummary().toString());
		assertEquals("The voice engine was reloaded.", ShadowToast.getTextOfLatestToast());

		shadowOf(phone.app).clearBroadcastIntents();
		click(screen, "pref_VoiceEngine");
		choose("Text-to-speech engine");
		// Choosing "Text-to-speech engine" stores 1.
		assertEquals(1, prefs.getInt("Pref_VoiceEngine", 0));
		assertEquals(List.of("Pref_VoiceEngine"), settingChanges());
		// The engine choice changes the screen: VoiceRate is shown and VoiceInterval is taken off.
		assertNotNull(screen.findPreference("pref_Settings_OtherSettings_VoiceRate"));
		assertNull(screen.findPreference("pref_Settings_OtherSettings_VoiceInterval"));

		click(screen, "pref_Settings_OtherSettings_VoiceText");
		// Tapping the test text makes the engine speak; the list of spoken texts becomes
		// non-empty.
		waitFor(() -> !phone.spoken().isEmpty());
	}

	@Test
	public void aChosenTimeSignalSoundIsStoredAndItsSamplePlays() throws Exception {
		startTheApp();
		Activity_Settings_Base base = open(2);
		PreferenceFragmentCompat screen = screen(base);
		assertEquals("Voice", screen.findPreference("pref_VoiceTimeSignal_Sound").getSummary().toString());

		click(screen, "pref_VoiceTimeSignal_Sound");
		// The wait spinner shows while the sound list activity is on its way and is gone once its
		// list is filled.
		assertTrue(spinnerShowing(base));
		ShadowActivity.IntentForResult request = shadowOf(base).getNextStartedActivityForResult();
		Activity_SoundSelect select = Robolectric.buildActivity(Activity_SoundSelect.class, request.intent).setup().get();
		ListView sounds = select.findViewById(R.id.lv_soundlist);
		// More than two rows means the list has loaded far enough to reach row 2.
		waitFor(() -> sounds.getChildCount() > 2);
		assertFalse(spinnerShowing(base));
		assertEquals("Voice", ((CheckedTextView) sounds.getChildAt(0).findViewById(R.id.check)).getText().toString());

		// the row's play icon plays the sample through the service: the icon shows it playing, then turns back
		ImageView play = sounds.getChildAt(2).findViewById(R.id.image);
		play.performClick();
		// The icon switches to the playing drawable, then back to the idle one when the sample
		// ends.
		waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_sound_play);
		waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_sound_play_noselect);

		// Selects row 2 and presses OK. The activity's result is handed to the settings screen by
		// hand, as Robolectric does not route it between the two activities.
		shadowOf(sounds).performItemClick(2);
		phone.idle(0);
		shadowOf(phone.app).clearBroadcastIntents();
		select.findViewById(R.id.btn_ok).performClick();
		assertTrue(select.isFinishing());
		shadowOf(base).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		phone.idle(0);

		// Row 2 is stored as sound 2 and shown as "Wall clock".
		assertEquals(2, prefs.getInt("Pref_TimeSignal_Sound", -1));
		assertEquals("Wall clock", screen.findPreference("pref_VoiceTimeSignal_Sound").getSummary().toString());
		assertEquals(List.of("Pref_TimeSignal_Sound"), settingChanges());
		// a sound in place of the voice: a number of strokes instead of the voice's ending phrase
		assertNotNull(screen.findPreference("pref_Settings_TimeSignal_Count"));
		assertNull(screen.findPreference("pref_Settings_TimeSignal_Tail"));
	}

	/** A sample tapped while another plays follows it, and a tap on the playing sample stops it. */
	@Test
	public void aSampleTappedWhileAnotherPlaysCanBeStoppedByItsIcon() throws Exception {
		startTheApp();
		Activity_Settings_Base base = open(2);
		click(screen(base), "pref_VoiceTimeSignal_Sound");
		Intent request = shadowOf(base).getNextStartedActivityForResult().intent;
		ListView sounds = Robolectric.buildActivity(Activity_SoundSelect.class, request).setup().get().findViewById(R.id.lv_soundlist);
		// More than three rows so that both row 2 and row 3 exist.
		waitFor(() -> sounds.getChildCount() > 3);

		sounds.getChildAt(2).findViewById(R.id.image).performClick();
		// Counts of start and end broadcasts: row 2 starts (1); row 3 tapped while it plays starts
		// too (2); a second tap on row 3 brings the end count to 2.
		waitFor(() -> sampleImages(true) == 1);
		sounds.getChildAt(3).findViewById(R.id.image).performClick();
		waitFor(() -> sampleImages(true) == 2);
		sounds.getChildAt(3).findViewById(R.id.image).performClick();
		waitFor(() -> sampleImages(false) == 2);
		// After another half second no further sample has started: the start count is still 2.
		phone.run(500);
		assertEquals(2, sampleImages(true));
	}

	/** From the main page's time signal icon: the screen's sound test plays the time signal as set on the screen. */
	@Test
	public void theSoundTestPlaysTheTimeSignalAsSet() throws Exception {
		VoiceTimeSignal top = startTheApp();
		top.findViewById(R.id.tv_VoiceTimeSignal_ImageIcon).performClick();
		// The main screen shows its spinner until the settings screen has opened.
		assertTrue(spinnerShowing(top));
		Activity_Settings_Base base = Robolectric.buildActivity(Activity_Settings_Base.class,
				shadowOf(phone.app).getNextStartedActivity()).setup().get();
		phone.idle(100);
		assertFalse(spinnerShowing(top));

		// the user picks the temple bell (as Activity_SoundSelect answers), then tests the signal
		PreferenceFragmentCompat screen = screen(base);
		click(screen, "pref_VoiceTimeSignal_Sound");
		ShadowActivity.IntentForResult request = shadowOf(base).getNextStartedActivityForResult();
		// The extras that Activity_SoundSelect would return: selection code 1 and sound code 3,
		// which the toast below names the temple bell.
		shadowOf(base).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra("PARAM_SOUNDSELECTION_CODE", 1).putExtra("PARAM_SELECTEDSOUND_CODE", 3));
		phone.idle(0);
		click(screen, "Pref_VoiceTimeSignal_SoundTest");
		// String.valueOf turns a missing toast into "null", so the poll does not throw before the
		// toast appears.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Temple bell ("));

		// a sound setting changed during the test stops it
		click(screen, "pref_VoiceTimeSignal_VolumeControl");
		waitFor(() -> "Test sound stopped.".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A choice that makes another setting moot greys it out or takes it off the screen, and back. */
	@Test
	public void choicesThatMakeASettingMootGreyItOrHideIt() {
		PreferenceFragmentCompat others = screen(open(9));
		click(others, "pref_TimeFormat");
		choose("24-hour");
		// 24-hour format greys out ZeroOrTwelve, and speaking in vibrate mode greys out
		// VibOnVibMode.
		assertFalse(others.findPreference("pref_ZeroOrTwelve").isEnabled());
		click(others, "pref_SpeakCodeInSilentMode");
		choose("Speak in vibrate mode");
		assertFalse(others.findPreference("pref_VibOnVibMode").isEnabled());

		PreferenceFragmentCompat screenOn = screen(open(4));
		click(screenOn, "pref_SpeakTimeAtScreenOn_NoticeMethod");
		choose("Minute repeater");
		assertFalse(screenOn.findPreference("pref_SpeakTimeAtScreenOn_Tail").isEnabled());

		PreferenceFragmentCompat timeSignal = screen(open(2));
		// The half-hour LED row is off the screen until half-hour speech is switched on, and it
		// goes again when speech is switched off.
		assertNull(timeSignal.findPreference("Pref_Settings_TimeSignal_LedLight30"));
		click(timeSignal, "pref_VoiceTimeSignal_SpeakHalfHour");
		assertTrue(prefs.getBoolean("Pref_TimeSignal_SpeakHalfHour", false));
		assertNotNull(timeSignal.findPreference("Pref_Settings_TimeSignal_LedLight30"));
		click(timeSignal, "pref_VoiceTimeSignal_SpeakHalfHour");
		assertNull(timeSignal.findPreference("Pref_Settings_TimeSignal_LedLight30"));

		// reopened, the screens show the same
		assertFalse(screen(open(9)).findPreference("pref_ZeroOrTwelve").isEnabled());
		assertFalse(screen(open(4)).findPreference("pref_SpeakTimeAtScreenOn_Tail").isEnabled());
	}

	/** Moving alarms to another audio stream rescales the stored volumes to that stream's range (music 15 to alarm 7 steps). */
	@Test
	public void anotherAlarmStreamRescalesTheStoredVolumes() throws Exception {
		// Volumes stored for the music stream. The asserts expect 10→5, 1→1, 15→7 and 6→3 after
		// the move to the alarm stream.
		prefs.edit().putInt("Pref_Alarm_volume_0", 10).putInt("Pref_Alarm_volume_1", 1).putInt("Pref_Alarm_volume_2", 15)
				.putInt("Pref_SpeakTime_As_SetVolume", 6).commit();
		Activity_Settings_Base base = open(8);
		PreferenceFragmentCompat screen = screen(base);
		click(screen, "pref_AlarmStreamType");
		choose("Alarm volume");
		// The choice is stored at once; the rescaling follows the confirmation dialog's OK.
		assertEquals(1, prefs.getInt("Pref_AlarmStreamType", 0));
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// The rescale finishes later, so the test waits until the spoken-time volume has changed.
		waitFor(() -> prefs.getInt("Pref_SpeakTime_As_SetVolume", 0) != 6);

		assertEquals(5, prefs.getInt("Pref_Alarm_volume_0", 0));
		assertEquals(1, prefs.getInt("Pref_Alarm_volume_1", 0));
		assertEquals(7, prefs.getInt("Pref_Alarm_volume_2", 0));
		assertEquals(3, prefs.getInt("Pref_SpeakTime_As_SetVolume", 0));
		// The summary refreshes only after the rescale, so it is polled as well.
		waitFor(() -> "3".equals(screen.findPreference("pref_SpeakTimeAtAlarmStop_SetVolume").getSummary().toString()));
		waitFor(() -> !spinnerShowing(base));
	}

	@Test
	public void theOthersScreenListsThisAndNextYearsHolidaysOfTheStoredCountry() {
		// The year is read when the test runs, so the expected dates follow the current year.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		prefs.edit().putString("Pref_Alarm_holidaylocale", "JP").commit();
		PreferenceFragmentCompat screen = screen(open(9));
		assertEquals("Japan", screen.findPreference("pref_Option_HolidayLocale").getSummary().toString());

		click(screen, "pref_Option_ShowHolidays");
		String japan = holidaysShown();
		assertTrue(japan, japan.startsWith(year + "/01/01 New Year's Day\n"));
		assertTrue(japan, japan.contains(year + "/02/11 National Foundation Day\n"));
		// A dashed line separates this year's list from next year's.
		assertTrue(japan, japan.contains("\n-----"));
		assertTrue(japan, japan.contains("\n" + (year + 1) + "/02/11 National Foundation Day\n"));

		click(screen, "pref_Option_HolidayLocale");
		choose("United States");
		assertEquals("US", prefs.getString("Pref_Alarm_holidaylocale", null));
		click(screen, "pref_Option_ShowHolidays");
		String us = holidaysShown();
		// The country switch shows in the holidays listed: a November Thanksgiving appears and the
		// Japanese Foundation Day does not.
		assertTrue(us, us.contains(year + "/11/") && us.contains(" Thanksgiving Day\n"));
		assertFalse(us, us.contains("Foundation"));
	}

	@Test
	public void aListColourChosenOnTheOthersScreenColoursTheScheduleList() {
		PreferenceFragmentCompat screen = screen(open(9));
		assertEquals("Gray", screen.findPreference("pref_DisplayColor_TimerScheduleList_Off").getSummary().toString());
		click(screen, "pref_DisplayColor_TimerScheduleList_Off");
		ListView colours = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Position 10 of the colour list stores "#FF0000FF", shown as "Blue".
		shadowOf(colours).performItemClick(10);
		phone.idle(0);
		assertEquals("#FF0000FF", prefs.getString("Pref_ColorCode_TimerScheduleList_Off", null));
		assertEquals("Blue", screen.findPreference("pref_DisplayColor_TimerScheduleList_Off").getSummary().toString());

		Activity_TimerScheduleList list = Robolectric.buildActivity(Activity_TimerScheduleList.class).setup().get();
		// Gives the schedule list time to load and colour its rows.
		phone.idle(500);
		assertEquals(Color.BLUE, ((TextView) list.findViewById(R.id.tv_schedule_0_title)).getCurrentTextColor());
	}

	// ---- the phone's and the user's side ----

	/** How many times the service told the sound list that a sample started (true) or ended (false). */
	private int sampleImages(boolean playing) {
		// The default !playing means an intent without the extra never counts.
		return (int) shadowOf(phone.app).getBroadcastIntents().stream()
				.filter(intent -> (Events.EVENT_HEADER + "EVENT_SOUNDPLAY_IMAGECHANGE").equals(intent.getAction())
						&& intent.getBooleanExtra("PARAM_SOUNDPLAY_IMAGEONOFF", !playing) == playing).count();
	}

	/** The text of the holidays dialog on screen. */
	private static String holidaysShown() {
		// The dialog's view is a ScrollView whose first child is the TextView holding the list.
		ScrollView view = (ScrollView) shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getView();
		return ((TextView) view.getChildAt(0)).getText().toString();
	}

	/** The main screen starts the service; the phone delivers the start and the service's TTS engine gets ready. */
	private VoiceTimeSignal startTheApp() {
		VoiceTimeSignal top = Robolectric.buildActivity(VoiceTimeSignal.class).setup().get();
		// The returned service is not needed here; what matters is that the service has started.
		phone.startService();
		return top;
	}

	private Activity_Settings_Base open(int screenNo) {
		// PARAM_SETTINGSFRAGMENT_NO picks the screen; this file opens screens 1, 2, 4, 5, 6, 8 and
		// 9.
		Intent intent = new Intent(phone.app, Activity_Settings_Base.class).putExtra("PARAM_SETTINGSFRAGMENT_NO", screenNo);
		Activity_Settings_Base base = Robolectric.buildActivity(Activity_Settings_Base.class, intent).setup().get();
		// Lets the fragment build its list and any wait spinner close before the screen is used.
		phone.idle(100);
		return base;
	}

	/** Lets the phone run until the condition holds (at most 5 s). */
	private void waitFor(BooleanSupplier condition) {
		assertTrue(phone.waitFor(condition));
	}

	private static PreferenceFragmentCompat screen(AppCompatActivity activity) {
		// The preference fragment sits in the activity's content view.
		return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private static boolean spinnerShowing(AppCompatActivity activity) {
		// Tag of the wait spinner's dialog fragment; an absent, undisplayed or hidden dialog all
		// count as not showing.
		DialogFragment spinner = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VoiceTimeSignal:ProgressFragment");
		return spinner != null && spinner.getDialog() != null && spinner.getDialog().isShowing();
	}

	/** Taps the preference's row on the screen. */
	private void click(PreferenceFragmentCompat screen, String key) {
		RecyclerView list = screen.getListView();
		// The preference adapter maps a key to its position. The list is scrolled to that position
		// first because RecyclerView binds only the rows on screen, so an off-screen row would
		// have no view holder.
		int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
		list.scrollToPosition(position);
		phone.idle(50);
		RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
		// A null row fails with the key as the message.
		assertNotNull(key, row);
		row.itemView.performClick();
		phone.idle(0);
	}

	/** Taps the entry of the list dialog on screen. */
	private void choose(String entry) {
		// Matches entries by their text on the latest dialog and taps the first match; fails if no
		// entry matches.
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (entry.equals(list.getAdapter().getItem(i).toString())) {
				shadowOf(list).performItemClick(i);
				phone.idle(0);
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	/** The setting names the app announced with EVENT_SETTING_CHANGED. */
	private List<String> settingChanges() {
		List<String> names = new ArrayList<>();
		// Collects the names in the order the broadcasts were sent, so a duplicate announcement
		// shows as a repeated name.
		for (Intent intent : shadowOf(phone.app).getBroadcastIntents()) {
			if ((EVENT + "EVENT_SETTING_CHANGED").equals(intent.getAction())) {
				names.add(intent.getStringExtra("PARAM_SETTING_NAME"));
			}
		}
		return names;
	}
}
