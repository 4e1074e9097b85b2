/*
 * Drives the settings screen's save, load and delete menu items end to end under Robolectric, with
 * a content provider over a temporary folder serving the documents the picker hands back. Each
 * test first opens the main screen and then the settings screen through its menu. It then chooses
 * a menu item, confirms the first dialog, answers the picker with a document URI whose id is the
 * file name, and confirms again where the app asks. Results arrive only after the phone runs, so
 * the tests poll the file's contents, the triggers of the service starts the app requests, or the
 * latest toast.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Saving, loading and deleting settings files from the settings screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFileTest {

	/**
	 * Must match both the authority registered in setUp and the one used to build URIs in pick, so
	 * the picked URIs resolve to Documents.
	 */
	static final String AUTHORITY = "jp.gr.java_conf.matchama.VoiceTimeSignal.test.documents";
	/**
	 * Static because Robolectric creates Documents itself and the provider holds no reference to
	 * the test; setUp points it at each test's fresh folder.
	 */
	static File folder;

	/**
	 * The phone's document storage the picker hands out: one folder, document id = file name. It answers as a
	 * DocumentsProvider does (display name, open, "android:deleteDocument"); Robolectric's ContentResolver asks
	 * providers in the old query form, which DocumentsProvider itself refuses.
	 */
	public static class Documents extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Answers every query, whatever the projection, with one row whose display name is the
		 * document id, which is the file name.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			c.addRow(new Object[] { DocumentsContract.getDocumentId(uri) });
			return c;
		}
		/**
		 * The app's mode string is parsed as given, so the app reads and writes the real file in
		 * the folder.
		 */
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
		}
		@Override public Bundle call(String method, String arg, Bundle extras) {
			// Only the delete method does anything; a delete that fails throws, so the app sees an
			// error instead of an empty reply.
			if (method.equals("android:deleteDocument") && !file(extras.getParcelable(DocumentsContract.EXTRA_URI, Uri.class)).delete()) {
				throw new IllegalStateException("cannot delete");
			}
			return new Bundle();
		}
		/**
		 * The document id is used directly as a file name inside folder.
		 */
		private static File file(Uri uri) { return new File(folder, DocumentsContract.getDocumentId(uri)); }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Gives each test an empty root that is removed afterwards.
	 */
	@Rule public final TemporaryFolder tmp = new TemporaryFolder();
	private final Phone phone = new Phone();
	private VoiceTimeSignal main;
	private Activity_Settings_Main settings;
	private SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		// Set before the provider is registered so its file lookups land in this test's folder.
		folder = tmp.getRoot();
		Robolectric.setupContentProvider(Documents.class, AUTHORITY);

		pref = phone.app.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
		// the main screen stays under the settings screen, which the user opens from its menu
		main = Robolectric.buildActivity(VoiceTimeSignal.class).setup().get();
		// The main screen's service starts are delivered before the settings screen opens.
		phone.runStartedServices();
		phone.idle(0);
		shadowOf(main).clickMenuItem(Menu.FIRST); // "Settings"
		// The settings activity is built from the exact intent the main screen started.
		Intent open = shadowOf(phone.app).getNextStartedActivity();
		settings = Robolectric.buildActivity(Activity_Settings_Main.class, open).setup().get();
		phone.idle(0);
	}

	@Test
	public void saveThenLoadRestoresEveryKindOfSetting() throws Exception {
		// Covers booleans, ints and strings, including a string containing '=', which must survive
		// the round trip; insertion order keeps failure reports in the order listed.
		Map<String, Object> saved = new LinkedHashMap<>();
		saved.put("Pref_VoiceTimeSignal", true);
		saved.put("Pref_SpeakTimeAtScreenOn", true);
		saved.put("Pref_TimeFormat", 24);
		saved.put("Pref_TimeSignal_Sound", 7);
		saved.put("Pref_TimeSignal_Tail", 1);
		saved.put("Pref_VoiceRate", 15);
		saved.put("Pref_SpeakTime_Mb_ButtonCode", 110);
		saved.put("Pref_ColorCode_AlarmList_Off", "#FF0000FF");
		saved.put("Pref_Alarm_holidaylocale", "US");
		saved.put("Pref_Alarm_onoff_3", true);
		saved.put("Pref_Alarm_hour_3", 6);
		saved.put("Pref_Alarm_minute_3", 45);
		saved.put("Pref_Alarm_sat_3", true);
		saved.put("Pref_Alarm_sound_3", 1002);
		saved.put("Pref_Alarm_snoozetime_3", 15);
		saved.put("Pref_Alarm_alarmname_3", "Wake=up");
		saved.put("Pref_Schedule_onoff_2", true);
		saved.put("Pref_Schedule_type_2", 26);
		saved.put("Pref_Schedule_ScheuldeName_2", "Tea");
		put(saved);

		File file = new File(folder, "mine.vts");
		// The picker returns an existing document, so the file must exist before the app opens it
		// for writing.
		Files.createFile(file.toPath());
		menu(R.id.menu_setting_save);
		pick(file);
		// The end marker is written last, so its presence means the save has finished.
		waitFor(() -> read(file).contains("# End of file"));
		assertTrue(read(file).startsWith("# VoiceTimeSignal settings file\n"));

		// Cleared so that every value asserted below can only have come from the file.
		pref.edit().clear().commit();
		menu(R.id.menu_setting_load);
		pick(file);
		ok(); // "Load settings from this file? mine.vts"
		// A service start with trigger 91 marks the load as finished.
		waitFor(() -> triggers().contains(91));

		List<Integer> triggers = triggers();
		// The last two service starts must carry 90 and then 91, in that order.
		assertEquals(List.of(90, 91), triggers.subList(triggers.size() - 2, triggers.size()));
		for (Map.Entry<String, Object> e : saved.entrySet()) {
			// Compared through getAll, so the type counts as well: a stored "24" would not equal
			// the saved Integer 24.
			assertEquals(e.getKey(), e.getValue(), pref.getAll().get(e.getKey()));
		}
		// the load switched the main screen's time signal off, the restart shows it on again
		assertTrue(((ToggleButton) main.findViewById(R.id.tg_VoiceTimeSignal)).isChecked());
	}

	@Test
	public void loadKeepsValuesInTheirRanges() throws Exception {
		// One rule per line, as the asserts show: an unparsable int is dropped; surrounding spaces
		// are trimmed and 99 is cut to 20; 0 is raised to 1; format 13 becomes 12; sound 77 and
		// schedule type 10 are dropped; tail 4 is kept; hour -2 becomes 0; "TRUE" reads as true; a
		// lower-case colour is kept; volume 9999 is cut to the stream's maximum.
		File file = write("ranges.vts", "# VoiceTimeSignal settings file",
				"Pref_Alarm_minute_1=half past",
				"  Pref_VoiceRate=99  ",
				"Pref_ShowClock_Time=0",
				"Pref_TimeFormat=13",
				"Pref_TimeSignal_Sound=77",
				"Pref_TimeSignal_Tail=4",
				"Pref_Alarm_hour_1=-2",
				"Pref_Alarm_onoff_1=TRUE",
				"Pref_Schedule_type_1=10",
				"Pref_ColorCode_AlarmList_On=#ff00aa00",
				"Pref_SpeakTime_SetVolume=9999");
		load(file);

		assertFalse(pref.contains("Pref_Alarm_minute_1"));
		assertEquals(20, pref.getInt("Pref_VoiceRate", 0));
		assertEquals(1, pref.getInt("Pref_ShowClock_Time", 0));
		assertEquals(12, pref.getInt("Pref_TimeFormat", 0));
		assertFalse(pref.contains("Pref_TimeSignal_Sound"));
		assertEquals(4, pref.getInt("Pref_TimeSignal_Tail", 0));
		assertEquals(0, pref.getInt("Pref_Alarm_hour_1", -1));
		assertTrue(pref.getBoolean("Pref_Alarm_onoff_1", false));
		assertFalse(pref.contains("Pref_Schedule_type_1"));
		assertEquals("#ff00aa00", pref.getString("Pref_ColorCode_AlarmList_On", ""));
		// The maximum is read back from the library instead of being hard-coded, because it
		// depends on the audio setup of the test environment.
		assertEquals(VoiceTimeSignalLib.getStreamMaxVolume(settings, android.media.AudioManager.STREAM_MUSIC), pref.getInt("Pref_SpeakTime_SetVolume", 0));
	}

	@Test
	public void deleteRemovesTheChosenSettingsFile() throws Exception {
		// The header as the first line marks the file as a settings file.
		File file = write("old.vts", "# VoiceTimeSignal settings file", "Pref_VoiceRate=5");
		menu(R.id.menu_setting_delete);
		pick(file);
		ok(); // "Delete this file? old.vts"
		waitFor(() -> !file.exists());
		phone.idle(0);
		// No toast at all means the delete reported no error.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFileThatIsNotASettingsFileIsNeitherLoadedNorDeleted() throws Exception {
		// A value stored beforehand shows that a rejected file leaves the existing settings
		// untouched.
		pref.edit().putInt("Pref_Alarm_hour_2", 7).commit();
		// The first line is not the settings header.
		File file = write("notes.txt", "shopping list", "Pref_VoiceRate=5");
		load(file);
		assertEquals(settings.getString(R.string.msg_Option_Dialog_Load_WrongFileFormat), ShadowToast.getTextOfLatestToast());
		assertFalse(pref.contains("Pref_VoiceRate"));
		assertEquals(7, pref.getInt("Pref_Alarm_hour_2", 0));

		menu(R.id.menu_setting_delete);
		pick(file);
		ok();
		// The delete's error toast appears only later, so the test waits for it before checking
		// the file still exists.
		waitFor(() -> settings.getString(R.string.msg_Option_Dialog_Delete_WrongFileFormat).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(file.exists());
	}

	// ---- the user and the phone ----

	private void put(Map<String, Object> values) {
		// Picks the typed setter by runtime type; any value that is not Boolean or Integer is cast
		// to String.
		SharedPreferences.Editor e = pref.edit();
		for (Map.Entry<String, Object> v : values.entrySet()) {
			if (v.getValue() instanceof Boolean) e.putBoolean(v.getKey(), (Boolean) v.getValue());
			else if (v.getValue() instanceof Integer) e.putInt(v.getKey(), (Integer) v.getValue());
			else e.putString(v.getKey(), (String) v.getValue());
		}
		e.commit();
	}

	private File write(String name, String... lines) throws Exception {
		File file = new File(folder, name);
		// Joins the lines with newlines, adds a trailing newline and writes UTF-8.
		Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Returns "" on any error, so a waitFor condition reads false instead of throwing.
	 */
	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Menu item, picker, confirmation, then wait for the start with trigger 91.
	 */
	private void load(File file) {
		menu(R.id.menu_setting_load);
		pick(file);
		ok();
		waitFor(() -> triggers().contains(91));
	}

	/** Chooses the menu item and answers its first dialog with OK. */
	private void menu(int id) {
		shadowOf(settings).clickMenuItem(id);
		ok();
	}

	private void ok() {
		// Takes the most recently shown dialog, so it must be called right after the dialog it is
		// meant to answer appears.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.idle(0);
	}

	/** The document picker the app opened answers with the chosen document. */
	private void pick(File file) {
		// Takes the picker request the app started; its intent is needed to route the result back
		// to the same request.
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		Uri uri = DocumentsContract.buildDocumentUri(AUTHORITY, file.getName());
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
		phone.idle(0);
	}

	/** The PARAM_SERVICE_TRIGGER of each service start delivered. */
	private List<Integer> triggers() {
		List<Integer> triggers = new ArrayList<>();
		for (Intent intent : phone.serviceStarts) {
			// A start without the extra counts as trigger 1.
			triggers.add(intent.getIntExtra("PARAM_SERVICE_TRIGGER", 1));
		}
		return triggers;
	}

	/** Lets the phone run, Android delivering the app's service starts, until the condition holds (at most 5 s). */
	private void waitFor(BooleanSupplier condition) {
		// Each poll first runs the pending service starts, so the app's reaction to them can
		// happen before the condition is checked.
		assertTrue("timed out", phone.waitFor(() -> {
			phone.runStartedServices();
			return condition.getAsBoolean();
		}));
		phone.idle(0);
	}
}
