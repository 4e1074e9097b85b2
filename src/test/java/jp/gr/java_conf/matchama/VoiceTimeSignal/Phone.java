/*
 * Stands in for the device around the app under test. The constructor allows what the app asks for
 * and hooks Robolectric's media player, so every player and every sound start is recorded. Tests
 * set the phone's clock by replacing the default time zone. They push time forward with idle, run
 * and waitFor, which answer the latest TTS engine, advance the main looper by 50 ms and sleep 20
 * ms so the app's own threads progress. runStartedServices delivers queued starts to one
 * ServiceController, and spoken, played and heard read back what the app produced.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The phone's side in tests: a user who allows the app's prompts, a clock showing the time of day a test sets, a media
 * player whose sounds play 200 ms and end by themselves, a TTS engine that answers its init, and Android delivering
 * the service starts the app asks for to one service. As a @Rule it puts the host's time zone and locale back after
 * each test.
 */
class Phone extends ExternalResource {
	final Application app = RuntimeEnvironment.getApplication();
	/** Every media player the app made, and every sound it started, in order. */
	final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
	/**
	 * Copy-on-write, because the create listener adds players on the app's threads while tests
	 * read these lists.
	 */
	final List<Sound> sounds = new CopyOnWriteArrayList<>();
	/** Every service start delivered, in order. */
	final List<Intent> serviceStarts = new ArrayList<>();
	/**
	 * Captured when the Phone is built, before any clockAt, and restored by after().
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final Locale locale = Locale.getDefault();
	/**
	 * Engines already answered, so ttsReady, polled on every step, calls each init listener only
	 * once.
	 */
	private final List<TextToSpeech> answered = new ArrayList<>();
	/**
	 * Null until the first start is delivered; replaced when the running service has stopped
	 * itself.
	 */
	private ServiceController<VoiceTimeSignalService> service;

	/** A sound the app started: its raw resource, its player and when (the host's clock, ms). */
	static class Sound {
		final int raw;
		final ShadowMediaPlayer player;
		/**
		 * Taken when the Sound is built, from the 1 ms event, on the host's nanosecond clock. It
		 * is not the looper's SystemClock.
		 */
		final long at = System.nanoTime() / 1000000;

		Sound(int raw, ShadowMediaPlayer player) {
			this.raw = raw;
			this.player = player;
		}
	}

	Phone() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
				.setIgnoringBatteryOptimizations(app.getPackageName(), true);
		// On a phone a sound ends by itself whichever thread plays it. Robolectric's player ends it by a message to the
		// looper of the thread that made it, which the app's play threads prepare but never run: its messages go to the
		// main looper instead, which the tests run. A sound is noted 1 ms into playing, once per start.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// Relies on the shadow's internal handler field and getHandler method, both reached by
			// reflection.
			ReflectionHelpers.setField(shadow, "handler", ReflectionHelpers.callInstanceMethod(shadow, "getHandler",
					ClassParameter.from(Looper.class, Looper.getMainLooper())));
			players.add(shadow);
		});
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// The data source's last path segment is parsed as the raw resource id; a source
			// ending in /12345 gives raw 12345.
			String uri = ReflectionHelpers.getField(source, "dataSource");
			// Each sound lasts 200 ms with no preparation delay.
			ShadowMediaPlayer.MediaInfo sound = new ShadowMediaPlayer.MediaInfo(200, 0);
			long[] noted = { -1 };	// the start noted (Robolectric may post the event again while the start is due)
			sound.scheduleEventAtOffset(1, (player, shadow) -> {
				// Uptime minus position gives the same start for repeated posts of one playback
				// but a new one for a restart. For example, at uptime 1001 with position 1, the
				// start is 1000.
				long start = SystemClock.uptimeMillis() - shadow.getCurrentPositionRaw();
				if (noted[0] != start) {
					noted[0] = start;
					sounds.add(new Sound(Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1)), shadow));
				}
			});
			return sound;
		});
	}

	@Override
	protected void after() {
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	/**
	 * Sets the default time zone, which the app's clock reads, so that it shows this date and time now (within 24 days),
	 * and the host's fraction of a second: the zone is whole seconds off, so the app's times to the second stay whole.
	 */
	LocalDateTime clockAt(LocalDateTime local) {
		long now = System.currentTimeMillis();
		// The offset is the target as UTC epoch ms, minus now, plus now's milliseconds. With now
		// ending in 345 ms and a target of 08:00:00.000, local now becomes 08:00:00.345. The
		// offset is an int of ms, which is why the target must be within about 24 days.
		TimeZone.setDefault(new SimpleTimeZone((int) (local.toInstant(ZoneOffset.UTC).toEpochMilli() - now + now % 1000), "Phone"));
		return local;
	}

	/** Sets the clock to h:m:s now, on the date of the zone within 12 hours of the host's. */
	LocalDateTime clockAt(int h, int m, int s) {
		LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC), at = now.with(LocalTime.of(h, m, s));
		// Chooses the day that keeps the target within 12 h of now in UTC. At 23:00, today's 01:00
		// is 22 h behind, so tomorrow's 01:00, 2 h ahead, is used.
		return clockAt(at.isAfter(now.plusHours(12)) ? at.minusDays(1) : at.isAfter(now.minusHours(12)) ? at : at.plusDays(1));
	}

	/** The next h:m:s on the phone's clock, today or else tomorrow, in ms. */
	long localTime(int h, int m, int s) {
		// Calendar reads the default time zone, so this follows the clock that clockAt set.
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		cal.set(Calendar.HOUR_OF_DAY, h);
		cal.set(Calendar.MINUTE, m);
		cal.set(Calendar.SECOND, s);
		cal.set(Calendar.MILLISECOND, 0);
		// A time equal to now counts as passed; at exactly 7:00:00.000, localTime(7, 0, 0) gives
		// tomorrow's.
		if (cal.getTimeInMillis() <= now) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return cal.getTimeInMillis();
	}

	/** Runs the posted work due within the given time. */
	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A finger taps the middle of a view that is on screen: the touch goes to whatever there takes it, then posted work runs. */
	void tap(View view) {
		assertTrue(view.isShown());
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Both events go through the root view, so whatever view lies under the point receives
		// them, not necessarily the one passed in.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(0);
	}

	/** Lets the phone run for the given time of its clock (see waitFor). */
	void run(long millis) {
		// Runs whole steps of 50 ms: run(120) runs 3 steps, 150 ms of looper time, and also sleeps
		// 60 ms of host time.
		for (long t = 0; t < millis; t += 50) {
			step();
		}
	}

	/**
	 * Lets the phone run until the condition holds, 5 s at most; returns whether it holds. Meanwhile the TTS engine
	 * answers, posted work runs in steps of 50 ms and the app's threads go on, about 20 ms each step.
	 */
	boolean waitFor(BooleanSupplier condition) {
		// The 5 s limit is host wall-clock time. A condition already true returns before any step,
		// and 250 steps at most fit in the limit, about 12.5 s of looper time.
		for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); step()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
		}
		return true;
	}

	private void step() {
		ttsReady();
		idle(50);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The TTS engine the app created last answers its init with SUCCESS, once. */
	void ttsReady() {
		// Only the newest engine is answered; an older one still waiting is not, once a newer one
		// exists.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (tts != null && !answered.contains(tts)) {
			answered.add(tts);
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		}
	}

	/**
	 * Delivers every service start the app asked for to the one running VoiceTimeSignalService, as Android does;
	 * a service that stopped itself is created anew.
	 */
	VoiceTimeSignalService runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			serviceStarts.add(intent);
			// A stopped service is only found when a new start arrives. It is destroyed and a
			// fresh one is created for that intent.
			if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				service = null;
			}
			if (service == null) {
				service = Robolectric.buildService(VoiceTimeSignalService.class, intent).create();
			}
			// Every delivery uses flags 0 and start id 1.
			service.withIntent(intent).startCommand(0, 1);
		}
		// Null if the app never started the service.
		return service == null ? null : service.get();
	}

	/** Delivers the service starts, then waits until the service has its TTS engine set up, as it tells the app. */
	VoiceTimeSignalService startService() {
		idle(0);
		runStartedServices();
		assertTrue("the service's TTS engine is set up", waitFor(() -> broadcasts("EVENT_OSTTSENGINE_RELOADRETURN") > 0));
		return service.get();
	}

	/** How many times the app broadcast this event of its own. */
	int broadcasts(String event) {
		// Streams over a copy of the broadcast list, so it reads a snapshot.
		return (int) new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
				.filter(intent -> (Events.EVENT_HEADER + event).equals(intent.getAction())).count();
	}

	/** A settings screen stores a setting (a boolean or an int) and tells the service, as the app's settings pages do. */
	void setting(String key, Object value) {
		SharedPreferences.Editor editor = app.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// Any value that is not a Boolean is cast to Integer.
			editor.putInt(key, (Integer) value);
		}
		// commit writes at once, so the service already reads the new value when the broadcast
		// reaches it.
		editor.commit();
		app.sendBroadcast(new Intent(Events.EVENT_HEADER + "EVENT_SETTING_CHANGED").putExtra("PARAM_SETTING_NAME", key));
		idle(0);
	}

	/** What the app gave the TTS engine it made last to speak. */
	List<String> spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	/** The raw resources of the sounds the app started, in order. */
	List<Integer> played() {
		return sounds.stream().map(sound -> sound.raw).collect(Collectors.toList());
	}

	/** What the phone played for the app's last request, once the service is done speaking (5 s at most); forgets it. */
	List<Integer> heard() {
		// The waitFor result is ignored, so after 5 s whatever was recorded is returned anyway.
		waitFor(() -> !sounds.isEmpty() && !service.get().IsSpeakingTimeNow());
		List<Integer> heard = played();
		// Clearing means the next call sees only sounds started after this one.
		sounds.clear();
		return heard;
	}
}
