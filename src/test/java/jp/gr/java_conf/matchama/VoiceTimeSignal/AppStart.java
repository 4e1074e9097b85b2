/*
 * Drives a full app launch under Robolectric. The launcher intent picks the first activity. A loop
 * of at most 20 steps then advances the main looper and answers one prompt per step: a permission
 * request, an AlertDialog, an activity started for result, or a plain activity start that replaces
 * the watched activity. It stops once the VoiceTimeSignal activity is current. A Phone then
 * delivers the queued service starts and the TTS init, and the final decor view is walked for its
 * shown texts and drawn to a PNG.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the app with Robolectric as its host (README: "Start"): launches the manifest's launcher activity as a
 * phone does, answers the permission and overlay prompts as a user who allows them, runs what is posted, then
 * prints the activity on screen with its visible texts and writes target/start-screenshot.png.
 * Stand-ins for the phone: Robolectric's media player (each sound plays 200 ms) and TTS engine (answers SUCCESS).
 * Run by `mvn test -Dtest=AppStart`; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the manifest's launcher activity. Its class is loaded
		// by name, so the test never names the entry activity itself.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs create, start, postCreate, resume and visible, so the activity is on screen
		// before the loop begins.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// getLastRequestedPermission keeps returning the same request after it has been answered.
		// Remembering it stops the loop from granting it again on every later step.
		ShadowActivity.PermissionsRequest answered = null;
		// Each step first gives the looper 100 ms, then handles at most one prompt and continues,
		// so a prompt raised by that answer waits for the next step.
		for (int step = 0; step < 20 && !(activity instanceof VoiceTimeSignal); step++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			ShadowActivity shadow = shadowOf(activity);
			ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
			if (request != null && request != answered) {
				answered = request;
				// Grants at the application level first, so a permission check inside the callback
				// already reports granted. Then it delivers an all-granted result array of the
				// same length as the request.
				shadowOf(app).grantPermissions(request.requestedPermissions);
				int[] results = new int[request.requestedPermissions.length];
				Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
				activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
				continue;
			}
			// Only the latest dialog is looked at; clicking its positive button stands for the
			// user agreeing.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				continue;
			}
			ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
			if (forResult != null) {
				// Overlays are allowed before the result arrives, so a check in the result handler
				// already sees them allowed.
				ShadowSettings.setCanDrawOverlays(true);
				shadow.receiveResult(forResult.intent, Activity.RESULT_OK, null);
				continue;
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				// The newly started activity becomes the one the loop watches; the earlier one is
				// not finished here.
				activity = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		}
		Phone phone = new Phone();  // the prompts are answered: from here the phone is as the user left it
		// Robolectric only queues the service starts the activity made, so this delivers them. One
		// second of looper time then lets the service post its work before the TTS init is
		// answered and the follow-up work runs.
		phone.runStartedServices();
		phone.idle(1000);
		phone.ttsReady();
		phone.idle(0);

		View root = activity.getWindow().getDecorView();
		System.out.println("On screen: " + activity.getClass().getName());
		printTexts(root);
		// At xhdpi the 360x640 dp qualifiers give a 720x1280 px screen, and the decor view must
		// already be laid out for its size to be non-zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target directory must exist or
		// the stream throws.
		File png = new File("target/start-screenshot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Walks depth-first and skips whole subtrees that are not shown, so texts on hidden views
	 * never print. Empty TextViews, which include Buttons, are skipped as well.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
