package jp.gr.java_conf.matchama.VoiceTimeSignal;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

/**
 * The phone's side in tests: a user who allows the app's prompts, a media player whose sounds play a given time,
 * a TTS engine that answers its init, and Android delivering the service starts the app asks for to one service.
 */
class Phone {
	final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<VoiceTimeSignalService> service;

	Phone() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
				.setIgnoringBatteryOptimizations(app.getPackageName(), true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/** Runs the posted work due within the given time. */
	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Delivers every service start the app asked for to the one running VoiceTimeSignalService, as Android does. */
	VoiceTimeSignalService runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(VoiceTimeSignalService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
		}
		return service == null ? null : service.get();
	}

	/** The TTS engine the app created last answers its init with SUCCESS. */
	void ttsReady() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}
}
