/*
 * Runs the app's clock features as a foreground service. It chimes or speaks the time on the hour,
 * at the half hour and three seconds before the hour; it fires ten schedule and ten alarm timer
 * slots; and it speaks the time on demand (screen on, media button, shake, widget, button) and
 * plays tests and samples. AlarmManager PendingIntents built here go to
 * TimerAlarmBroadcastReceiver, and trigger codes come back through onStartCommand; in-app
 * broadcasts arrive at ServiceEventReceiver. Settings are copied from the VoiceTimeSignal_Pref
 * preferences into fields on the first start command and refreshed key by key by SettingsChanged.
 * Playback runs on worker threads that block until done and poll shared flags between clips to
 * stop early.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RemoteViews;
import android.widget.Toast;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

// TimerService:Time SignalTimer and StartupService
/**
 * Service that plans time signals, schedule timers and alarms through AlarmManager, speaks the
 * time on worker threads, and manages sound-stop notifications and the speak-time widget.
 * Service that keeps an in-memory copy of the user's settings and reacts when one of them changes.
 * Every settings field below is read and written while holding mParameterLockObject.
 * Shows the time as a translucent analog clock overlay and runs as a foreground service with an
 * ongoing notification.
 */
public class VoiceTimeSignalService extends Service {
	// Constants
	private static final String METHOD_STARTFOREGROUND = "startForeground";
	/**
	 * Method names for the reflective foreground calls. The signature arrays below give their
	 * parameter types in the form Class.getMethod expects: one boolean for setForeground and
	 * stopForeground, and an int id plus a Notification for startForeground.
	 */
	private static final String METHOD_STOPFOREGROUND = "stopForeground";
	private static final String METHOD_SETFOREGROUND = "setForeground";
	private static final Class<?>[] mSetForegroundSignature = new Class<?>[] {
			boolean.class};
	private static final Class<?>[] mStartForegroundSignature = new Class<?>[] {
			int.class, Notification.class};
	private static final Class<?>[] mStopForegroundSignature = new Class<?>[] {  
			boolean.class};

	// Member
	private Context mContext = null;
	/**
	 * Toast shown last. ToastMsghandler cancels it before showing the next, so a new message
	 * replaces an old one instead of queuing behind it.
	 */
	private Toast mToast = null;
	/**
	 * Length for the next toast. ShowMessage writes it just before posting, and the handler reads
	 * it later on the main thread, so it holds whatever the latest ShowMessage call set.
	 */
	private int miToastLength = Toast.LENGTH_SHORT;

	/**
	 * Set from VoiceTimeSignalLib.isDefaultLocaleJapan by CheckAndSetLocale. It chooses between
	 * Japanese and English clips and texts in CreateTimeSignalWavList, and between Locale.JAPANESE
	 * and Locale.ENGLISH for the TTS engine.
	 */
	private boolean mbJapaneseLocale = true;
	/**
	 * False until the first onStartCommand copies every preference into the fields below. Later
	 * start commands skip that load and rely on SettingsChanged for single keys.
	 */
	private boolean mServiceStarted = false;

	/**
	 * Settings mirror: each field matches one key of the VoiceTimeSignal_Pref preferences.
	 * onStartCommand loads them all on first start, and SettingsChanged reloads one when its key
	 * is reported; both do so inside mParameterLockObject.
	 */
	private boolean mbVoiceTimeSignal = true;
	private boolean mbSpeakTimeAtScreenOn = false;
	private boolean mbSpeakTimeByMediaButton = false;
	private boolean mbSpeakTimeByDeviceShake = false;
	/**
	 * Time signal sound code. 0 speaks the time, 101 to 103 are vibration patterns built by
	 * CreateTimeSignalVibList, and any other value picks a chime through
	 * VoiceTimeSignalLib.getTimeSignalSoundResource.
	 */
	private int mTimeSignalSound = 0;
	private int mTimeSignalTail = 3;
	/**
	 * Passed on as hourFlag. 0 plays the chime once; any other value chimes once per hour of a
	 * 12-hour dial, except for minutes 29 to 58, which always get one chime.
	 */
	private int mTimeSignalSoundCount = 1;
	private boolean mbTimeSignalSpeakHalfHour = false;
	/**
	 * When true, the half-hour signal and its test use mTimeSignal30minSound in place of
	 * mTimeSignalSound.
	 */
	private boolean mbTimeSignalSpecify30minSound = false;
	private int mTimeSignal30minSound = 1;
	/**
	 * With volume control on, playback sets the music stream to mTimeSignalSetVolume, cut to the
	 * stream maximum, and restores the old volume afterwards.
	 */
	private boolean mbTimeSignalVolumeControl = false;
	private int mTimeSignalSetVolume = 1;
	/**
	 * Marks on-hour and half-hour signals as stoppable. PlayTimeWavList then ends when the screen
	 * turns on or off.
	 */
	private boolean mbTimeSignalStopByScreenOnOff = false;
	/**
	 * Shows a visible notification during the signal. In ShowTimeSignalNotification it takes
	 * precedence over the LED notification.
	 */
	private boolean mbTimeSignalShowNotification = false;
	/**
	 * Passed on as bThirtyMinuteLong: true speaks 30 as a number of minutes, false uses the half
	 * word.
	 */
	private boolean mbTimeSignal30Pronunciation = false;
	/**
	 * Moves the hourly signal from the on-hour timer to the pre-three-second timer;
	 * SpeakTimeSignal then ignores mode 3 triggers.
	 */
	private boolean mbTimeSignalPre3Sec = false;
	/**
	 * LED flags and color codes feed ShowTimeSignalNotification and the two time signal channels;
	 * the _30 pair belongs to the half-hour signal.
	 */
	private boolean mbTimeSignalLed = true;
	private int mTimeSignalLedColor = 2;
	private boolean mbTimeSignalLed_30 = true;
	private int mTimeSignalLedColor_30 = 6;
	/**
	 * Requests a screen-on wake lock during the signal and enables clock mode 1. The _30 flag does
	 * the same for the half hour.
	 */
	private boolean mbTimeSignalScrTurnOn = false;
	private boolean mbTimeSignalScrTurnOn_30 = false;
	/**
	 * Clock overlay mode read by GetActualShowClockAction. 1 shows the clock only when screen
	 * turn-on is set and the screen is off, 2 always shows it, and any other value never does.
	 */
	private int mTimeSignalShowClock = 1;
	private int mTimeSignalShowClock_30 = 1;
	/**
	 * Notice method for screen-on speaking. With 0 and voice engine 1, TimeSpeak builds TTS text;
	 * otherwise the value goes to VoiceTimeSignalLib.CreateTimeWavList as the kind of
	 * announcement.
	 */
	private int mSpeakTimeNoticeMethod = 0;
	/**
	 * Each on-demand source keeps its own group: no prefix is screen on, Mb the media button, Ds
	 * device shake and As the announcement after an alarm stops. Each group repeats the notice
	 * method, tail, volume control, volume and clock display.
	 */
	private int mSpeakTimeTail = 1;
	private boolean mbSpeakTimeVolumeControl = false;
	private int mSpeakTimeSetVolume = 1;
	private boolean mbSpeakTimeShowClock = false;
	private int mSpeakTimeMbNoticeMethod = 0;
	private int mSpeakTimeMbTail = 1;
	private boolean mbSpeakTimeMbVolumeControl = false;
	private int mSpeakTimeMbSetVolume = 1;
	private boolean mbSpeakTimeMbShowClock = false;
	/**
	 * Button setting from 101 to 111, matched against key codes in MediaButtonEventReceiver. The
	 * default 106 fires for the play/pause, play and pause keys.
	 */
	private int mSpeakTimeMbButtonCode = 106;
	/**
	 * Stored and reloaded. A change unregisters and registers the media button receivers again.
	 */
	private int mSpeakTimeMbPriority = 1;
	/**
	 * When true, headset plug and unplug events switch media-button speaking on and off and save
	 * the result.
	 */
	private boolean mbSpeakTimeMbHeadSetPlug = false;
	private int mSpeakTimeDsNoticeMethod = 0;
	private int mSpeakTimeDsTail = 1;
	private boolean mbSpeakTimeDsVolumeControl = false;
	private int mSpeakTimeDsSetVolume = 1;
	private boolean mbSpeakTimeDsShowClock = false;
	/**
	 * Shake sensitivity from 1 to 20. AccelerometerSensorListener turns a higher level into a
	 * lower threshold.
	 */
	private int mSpeakTimeDsShakeLevel = 11;
	private int mSpeakTimeAsTail = 1;
	private boolean mbSpeakTimeAsVolumeControl = false;
	private int mSpeakTimeAsSetVolume = 1;
	/**
	 * 24 selects 24-hour reading. Any other value reads the hour on a 12-hour dial with AM or PM.
	 */
	private int mTimeFormat = 12;
	/**
	 * In 12-hour reading, a nonzero value speaks hour 0 as 12, so 00:15 becomes 12:15 AM; 0 keeps
	 * it as 0.
	 */
	private int mZeroOrTwelve = 12;
	/**
	 * Seconds the overlay clock stays up; DisplayAnalogClock clamps this to 1 to 30.
	 */
	private int mShowClockTime = 5;
	/**
	 * Transparency in percent from 0 to 99; 0 is fully opaque.
	 */
	private int mShowClockTransparency = 0;
	/**
	 * Silent-mode rule used by every sound path. 3 allows sound in both silent and vibrate mode, 1
	 * only in vibrate mode, and any other value in neither.
	 */
	private int mSpeakCodeInSilentMode = 0;
	/**
	 * Allows sound while a call rings or is active. Every playback loop checks it against
	 * mPhoneState.
	 */
	private boolean mbSpeakWhileUsingPhone = false;
	/**
	 * Adds the exactly word on the hour, in both the Japanese clips and the TTS texts.
	 */
	private boolean mbSpeakChoudoVoice = true;
	/**
	 * Japanese zero reading, passed to the clip builders as the voice variant.
	 */
	private int mZeroPronunciation = 0;
	/**
	 * In vibrate mode without permission to sound, replaces the signal with a vibration instead of
	 * a silent notification.
	 */
	private boolean mbVibOnVibMode = true;
	/**
	 * Audio focus choice. 0 requests none, 1 AUDIOFOCUS_GAIN, 2 AUDIOFOCUS_GAIN_TRANSIENT and 3
	 * AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, as mapped in SendRequestAudioFocus.
	 */
	private int mAudioFocus = 0;
	/**
	 * Passed to the clip builders, which add blank clips between words through
	 * ApendBlankByVoiceInterval.
	 */
	private int mVoiceInterval = 0;
	/**
	 * Thread playing the current announcement or time signal. Non-null means speaking
	 * (IsSpeakingTimeNow). A new announcement polls until it is null, and each such thread sets it
	 * back to null when it finishes.
	 */
	private Thread mTimeWavPlayThread = null;
	/**
	 * Thread playing a sound test or sample. While it is non-null, a start request only raises
	 * mbPlayStopFlag, so a second press stops the first run. Each test thread clears the field
	 * only if it still points to itself.
	 */
	private Thread mTimeWavTestThread = null;
	/**
	 * On-demand announcement threads for screen on, media button and shake. Each receiver branch
	 * refuses to start a second one while its field is set, and the thread clears its own field at
	 * the end.
	 */
	private Thread mSpeakTimeAtScreenOnThread = null;
	private Thread mSpeakTimeByMediaButtonThread = null;
	private Thread mSpeakTimeByDeviceShakeThread = null;
	private Object mTimeWavPlayThreadLockObject = new Object();
	/**
	 * One playback thread per schedule slot 0 to 9. The index is shared with mbSoundStopFlagTable
	 * and with the sound-stop notification id (slot + 300).
	 */
	private Thread [] mPlaySoundThread = new Thread[10];
	private Object mPlaySoundThreadLockObject = new Object();

	/**
	 * Toggle for voice timer tests. PlayOrStopSpecifiedSoundProcess sets it on a first test
	 * request and clears it on a second, and the playback loops stop once it goes false.
	 */
	private boolean mbVoiceTimerTestRunning = false;
	private Object mVoiceTimerTestLockObject = new Object();

	/**
	 * Latest TelephonyManager call state, written by mPhoneStateListener and seeded in
	 * onStartCommand. Every playback loop stops when it is not CALL_STATE_IDLE, unless speaking
	 * during calls is allowed.
	 */
	private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;
	/**
	 * Latest ringer mode from RINGER_MODE_CHANGED_ACTION. Playback loops compare it with the mode
	 * at their start and apply the silent-mode rule again when it changes.
	 */
	private int mRingerMode = AudioManager.RINGER_MODE_NORMAL;

	/**
	 * True only while PlayTimeWavList runs a signal marked stoppable. While it is true, SCREEN_ON
	 * and SCREEN_OFF set mbStopTimeSignalByScreenOnOff and stop TTS.
	 */
	private boolean mbTimeSignalStoppable = false;
	/**
	 * Raised by a screen event during a stoppable signal and cleared when the next stoppable run
	 * starts. PlayTimeWavList and SpeechWithTTSEngine stop when it is true.
	 */
	private boolean mbStopTimeSignalByScreenOnOff = false;
	/**
	 * Set while the service itself turns the screen on, for the clock display or screen turn-on
	 * signals. The next SCREEN_ON event then clears it instead of stopping the signal.
	 */
	private boolean mbSelfScreenTurnedOn = false;
	/**
	 * Lock for the settings mirror and for the shared state that playback loops read: call state,
	 * ringer mode, focus loss and the screen flags.
	 */
	private Object mParameterLockObject = new Object();

	/**
	 * Stop request for test and sample playback and for time signal vibration. TestTimeWavList and
	 * the vibrate loops poll it between clips and during them.
	 */
	private boolean mbPlayStopFlag = false;
	private Object mPlayStopFlagObject = new Object();
	/**
	 * Per-slot stop requests for schedule timer sounds. Trigger 13 (the sound-stop notification)
	 * raises one, and so does a new request for a busy slot; the flag is cleared just before that
	 * slot starts new playback.
	 */
	private boolean[] mbSoundStopFlagTable = new boolean[10];
	private Object mSoundStopFlagObject = new Object();
	/**
	 * Sample now playing, or -1. StartPlaySoundSample compares against it, so tapping the same
	 * sample again stops it instead of restarting it.
	 */
	private int mPlayingSampleSoundCode = -1;

	/**
	 * Kept so UnregisterShakeSensors can remove the listener. It is null when no accelerometer was
	 * found.
	 */
	private SensorManager mSensorManager = null;
	private AccelerometerSensorListener mAccelerometerSensorListener = null;
	/**
	 * Set by the focus listener on AUDIOFOCUS_LOSS and cleared at the start of each playback, so
	 * one lost focus stops only the run in progress.
	 */
	private boolean mbAudioFocusLose = false;

	/**
	 * Shared wake lock, held by WakeUpCPUPowerOn and dropped by ReleaseCPUPowerOn. The per-task
	 * locks from LocalWakeLockCPUPowerOn are separate from it.
	 */
	private PowerManager.WakeLock mPmWakeLock = null;
	private Object mPmWakeLock_LockObject = new Object();
	/**
	 * Held by the time signal, announcement, test and sample threads for their whole run, so those
	 * sounds never overlap. Schedule slot threads do not take it.
	 */
	private Object mPlayWav_LockObject = new Object();

	/**
	 * AudioManager media button registration methods, looked up once per process by reflection.
	 * When the lookup fails they stay null, and the register and unregister helpers do nothing.
	 */
	private static Method mRegisterMediaButtonEventReceiver;
	private static Method mUnregisterMediaButtonEventReceiver;
	/**
	 * RemoteControlReceiver component handed to the reflected registration calls.
	 */
	private static ComponentName mRemoteControlResponder;

	/**
	 * Overlay view currently added to the WindowManager, or null. HideAnalogClock removes it and
	 * recycles the bitmaps below under mAnalogClockView_LockObject.
	 */
	private View mAnalogClockView = null;
	private final Object mAnalogClockView_LockObject = new Object();
	/**
	 * Created in onCreate on the main thread. DisplayAnalogClock posts the WindowManager addView
	 * call to it.
	 */
	private Handler mHandler = null;

	/**
	 * Bitmaps of the clock now on screen. Each DisplayAnalogClock call rebuilds them and
	 * HideAnalogClock recycles them.
	 */
	private Bitmap mbmpAnalogClockBack = null;
	private Bitmap mbmpLongHand = null;
	private Bitmap mbmpShortHand = null;
	private Bitmap mbmpAnalogClockBase = null;

	/**
	 * Posted on mEraseAnalogClockHandler with the show time as delay, and removed before each new
	 * clock, so only the latest clock's timer hides it.
	 */
	private Runnable mEraseClockRunnable = null;
	private Handler mEraseAnalogClockHandler = null;
	private NotificationManager mNM = null;

	/**
	 * stopForegroundCompat uses mStopForeground when it is set, else mSetForeground together with
	 * mNM; with neither set it does nothing. The argument arrays are reused for each reflective
	 * call.
	 */
	private Method mSetForeground = null;
	private Method mStartForeground = null;
	private Method mStopForeground = null;
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];

	/**
	 * 1 selects the system TTS engine. Any other value uses the app's recorded clips.
	 */
	private int mVoiceEngine = 0;
	/**
	 * Rate and pitch in tenths. SpeechWithTTSEngine divides them by 10, so 10 is normal speed and
	 * pitch.
	 */
	private int mVoiceRate = 10;
	private int mVoicePitch = 10;

	/**
	 * TTS engine. It is replaced by InitializeTTS, and by TTSInitListener.onInit on a retry.
	 */
	private TextToSpeech mTextToSpeech = null;
	/**
	 * A single listener instance is reused for every engine the service creates.
	 */
	private TTSInitListener mTTSInitListener = new TTSInitListener();
	/**
	 * True once the engine has initialized and supports the locale language. TimeSpeak refuses TTS
	 * announcements with a toast when it is false.
	 */
	private boolean mbTTSavailable = false;
	/**
	 * Speak parameters. The HashMap goes to speak below Lollipop and the Bundle from Lollipop on;
	 * SetTTSParam clears and refills both together.
	 */
	private HashMap<String, String> mTTSParamHashMap = new HashMap<String, String>();
	private Bundle mTTSParamBundle = new Bundle();
	/**
	 * Count of onDone callbacks since the last speech run began. SpeechWithTTSEngine waits until
	 * it reaches the number of texts queued. onError pins it to DEF_TTS_SPEAK_COMPLETE_MAX, so
	 * that wait ends with -1.
	 */
	private int mTTSspeakCompletedCounter = 0;
	private final Object mTTSParam_LockObject = new Object();
	/**
	 * Raised by StopSpeechTTSEngine and cleared when a speech run starts. SpeechWithTTSEngine
	 * returns 1 when it sees the flag.
	 */
	private boolean mbTTSStopFlag = false;
	/**
	 * Default engine name recorded after the last initialization. CheckAndReCreateTTS rebuilds the
	 * engine when the system default no longer matches it.
	 */
	private String mStrDefaultEngineName = "";
	/**
	 * Set at the end of onInit and cleared before a new engine is built. The init thread and
	 * WaitForTTSReady poll it.
	 */
	private boolean mbTTSListenerInitDone = false;

	/**
	 * Non-null while the TTS initialization thread runs. InitializeTTS checks it under
	 * mInitializeTTSLockObject and refuses a second run.
	 */
	private Thread mTTSInitializeThread = null;
	private final Object mTextToSpeech_LockObject = new Object();
	/**
	 * Retry budget for onInit when the engine field stays null. The counter is raised first and
	 * then compared with the max, so with 4 it recreates the engine on failures 1, 2 and 3,
	 * waiting 500 ms after each.
	 */
	private int mTTSInitialFailCounter = 0;
	private long mTTSInitialFailWaitMS = 500;
	private int mTTSInitialFailMax = 4;

	/**
	 * onInit polls up to 60 times, 50 ms apart (about 3 seconds), so it does not read the engine
	 * field before the creating thread has stored it.
	 */
	private long mTTSCreationWaitMS = 50;
	private int mTTSCreationWaitMax = 60;

	/**
	 * Raised by StartVoiceTest to end a running PlayTimeWavList before its next clip.
	 * PlayTimeWavList clears it on entry.
	 */
	private boolean mbPlayTimeWavBreaker = false;
	private final Object mPlayTimeWavBreak_LockObject = new Object();

	/**
	 * Set on every exit path of SpeakTimeSignalProc, or by its playback thread when done.
	 * SpeakTimeSignalThread waits for it, up to five minutes, before releasing the CPU.
	 */
	private boolean mTimeSignalProcFinished = false;
	private final Object mTimeSignalProcFinishedLockObject = new Object();

	// For BackGroundThread
	private final Object mSetScheduleTimerOnOffLockObject = new Object();
	/**
	 * Each AlarmManager timer kind has its own lock, so a start and a stop issued from different
	 * threads cannot interleave their cancel and set calls.
	 */
	private final Object mSetAlarmTimerOnOffLockObjcet = new Object();
	private final Object mStartStopTimeSignal0TimerLockObjcet = new Object();
	private final Object mStartStopTimeSignal30TimerLockObject = new Object();
	private final Object mStartStopPre3SecTimeSignalTimerLockObject = new Object();

	/**
	 * Guards the check and the assignment of mTTSInitializeThread in InitializeTTS.
	 */
	private final Object mInitializeTTSLockObject = new Object();

	/**
	 * Copies every call state change into mPhoneState under the shared lock. Playback threads read
	 * it between clips to stop during calls.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			synchronized (mParameterLockObject) {
				mPhoneState = state;
			}
		}
	};

	/**
	 * Dispatches the service's registered broadcasts by action. It runs on the main thread, so
	 * longer work is handed to worker threads or to methods that start one.
	 */
	private BroadcastReceiver ServiceEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context fcontext, Intent intent) {
			String action = intent.getAction();
			// A settings screen reports one changed key. SettingsChanged reloads only that field
			// and starts or stops whatever depends on it.
			if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED".equals(action)) {
				String settingName = intent
						.getStringExtra("PARAM_SETTING_NAME");
				SettingsChanged(fcontext, settingName);
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// During a stoppable signal, a SCREEN_ON the service caused itself only consumes
				// mbSelfScreenTurnedOn; any other SCREEN_ON stops the signal and TTS. The
				// screen-on announcement is handled afterwards either way.
				synchronized (mParameterLockObject) {
					if (mbTimeSignalStoppable) {
						if (mbSelfScreenTurnedOn) {
							mbSelfScreenTurnedOn = false;
						} else {
							mbStopTimeSignalByScreenOnOff = true;
							StopSpeechTTSEngine(fcontext);
						}
					}
				}
				// Only one screen-on announcement at a time. While its thread exists, or while any
				// announcement plays, the event releases the shared wake lock and is dropped.
				if (mSpeakTimeAtScreenOnThread != null) {
					ReleaseCPUPowerOn();
					return;
				}

				if (IsSpeakingTimeNow() == true) {
					// Already speaking the time
					ReleaseCPUPowerOn();
					return;
				}

				// The thread clears its own field on exit, which lets the next screen-on event
				// start a new one. Whether the feature is enabled is checked inside
				// SpeakTheTimeAtScreenOnProcess.
				mSpeakTimeAtScreenOnThread = new Thread(new Runnable() {
					@Override
					public void run() {
						SpeakTheTimeAtScreenOnProcess(fcontext);
						if (mSpeakTimeAtScreenOnThread != null){
							mSpeakTimeAtScreenOnThread.interrupt();
							mSpeakTimeAtScreenOnThread = null;
						}
					}
				});
				mSpeakTimeAtScreenOnThread.start();

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Turning the screen off always stops a stoppable signal; there is no self-caused
				// case to skip here.
				synchronized (mParameterLockObject) {
					if (mbTimeSignalStoppable) {
						mbStopTimeSignalByScreenOnOff = true;
						StopSpeechTTSEngine(fcontext);
					}
				}

			} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
				// The locale decides between Japanese and English speech, so both the flag and the
				// TTS language are refreshed.
				CheckAndSetLocale();
				ResetLanguageOfTTSEngine(fcontext);

			} else if (Intent.ACTION_TIME_CHANGED.equals(action)
					|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
				// Every timer was computed from wall-clock time, so a clock or time zone change
				// arms the hourly signals and all enabled schedule and alarm slots again.
				DateChangedProcess(fcontext);

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_TIMER_ONOFF"
					.equals(action)) {
				// Missing extras give -1 and false. SetAlarmTimerOnOff ignores numbers outside 0
				// to 9, so an incomplete intent does nothing.
				int iAlarm_No = intent.getIntExtra(
						"PARAM_ALARM_NO", -1);
				boolean bOn_Off = intent.getBooleanExtra(
						"PARAM_ALARM_STATE", false);
				SetAlarmTimerOnOff(fcontext, iAlarm_No, bOn_Off);

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SCHEDULE_TIMER_ONOFF"
					.equals(action)) {
				int iSch_No = intent.getIntExtra(
						"PARAM_SCHEDULE_NO", -1);
				boolean bOn_Off = intent.getBooleanExtra(
						"PARAM_SCHEDULE_STATE", false);
				SetScheduleTimerOnOff(fcontext, iSch_No, bOn_Off);

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SPEAKTIMEPUSHBUTTON_TAP"
					.equals(action)) {
				// The speak-time button is refused with a toast while an announcement plays. Type
				// 0 falls to the default branch of SpeakTheTimeProcess, which reads the
				// push-button notice method and tail preferences.
				if (IsSpeakingTimeNow() == true) {
					String strMsg = getString(R.string.msg_NowSpeakingTime);
					ShowMessage(strMsg, Toast.LENGTH_SHORT);
					return;
				}

				SpeakTheTimeProcess(fcontext, true, 0);

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SPEAKTIMEWIDGET_TAP"
					.equals(action)) {
				// Widget taps use type 5, which also takes the push-button preferences in
				// SpeakTheTimeProcess.
				if (IsSpeakingTimeNow() == true) {
					String strMsg = getString(R.string.msg_NowSpeakingTime);
					ShowMessage(strMsg, Toast.LENGTH_SHORT);
					return;
				}
				
				SpeakTheTimeProcess(fcontext, true, 5);

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_DEVICE_SHAKEN".equals(action)) {
				// The sensor sends this broadcast for every reading above the threshold. While a
				// shake thread or any announcement runs the events are dropped, so one shake gives
				// one announcement.
				if (mSpeakTimeByDeviceShakeThread != null)
					return;
				if (IsSpeakingTimeNow() == true)
					return;

				mSpeakTimeByDeviceShakeThread = new Thread(new Runnable() {
					@Override
					public void run() {
						SpeakTheTimeByDeviceShakeProcess(fcontext);
						if (mSpeakTimeByDeviceShakeThread != null) {
							mSpeakTimeByDeviceShakeThread.interrupt();
							mSpeakTimeByDeviceShakeThread = null;
						}
					}
				});
				mSpeakTimeByDeviceShakeThread.start();

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SPEAKTIME_ONALARMSTOP"
					.equals(action)) {

				// Speaks the time after an alarm is stopped, as type 3: the alarm tail and volume
				// settings, and STREAM_ALARM when Pref_AlarmStreamType is 1. No toasts are shown.
				SpeakTheTimeProcess(fcontext, false, 3);

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_START_TIMESIGNALSOUNDTEST"
					.equals(action)) {

				// Time signal sound test. Mode 3 is the on-hour signal and 16 the half-hour one,
				// as handled in VoiceTimeSignalSoundTest; a start while a test runs stops it
				// instead.
				int iSoundSelection = intent.getIntExtra(
						"PARAM_SOUNDTEST_MODE", 3);
				StartVoiceTimeSignalSoundTest(fcontext, iSoundSelection);

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_STOP_TIMESIGNALSOUNDTEST"
					.equals(action)) {

				StopVoiceTimeSignalSoundTest(fcontext);

			} else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				// Acts only when the headset option is on. Unplugging (state 0) switches
				// media-button speaking off and any other state switches it on; the value is saved
				// and broadcast so the settings screen can follow.
				int iState = intent.getIntExtra("state", 0);
				boolean blocalMbHeadPlug;
				synchronized (mParameterLockObject) {
					blocalMbHeadPlug = mbSpeakTimeMbHeadSetPlug;
				}
				if (blocalMbHeadPlug == false)
					return;

				boolean bSpeakTimeByMediaButton = true;
				if (iState == 0) {
					bSpeakTimeByMediaButton = false;
				}
				synchronized (mParameterLockObject) {
					mbSpeakTimeByMediaButton = bSpeakTimeByMediaButton;
				}

				SharedPreferences SetPref = getSharedPreferences(
						"VoiceTimeSignal_Pref",
						MODE_PRIVATE);
				SetPref.edit()
						.putBoolean("Pref_SpeakTimeByMediaButton",
								bSpeakTimeByMediaButton).commit();

				SendSpeakTimeByMediaButtonSwitchChanged();

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SOUNDPLAY_SAMPLE"
					.equals(action)) {
				// Plays a sample chosen in a settings list. A missing sound code (-1) is ignored,
				// and the selection code defaults to 1.
				int iSoundCode = intent.getIntExtra(
						"PARAM_SELECTEDSOUND_CODE", -1);
				if (iSoundCode == -1)
					return;
				int iSoundSelection_Code = intent.getIntExtra(
						"PARAM_SOUNDSELECTION_CODE",
						1);
				StartPlaySoundSample(fcontext, iSoundSelection_Code, iSoundCode);

			} else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
				// Playback loops compare this value with the mode they started under.
				int iMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE,
						AudioManager.RINGER_MODE_NORMAL);
				synchronized (mParameterLockObject) {
					mRingerMode = iMode;
				}

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_OSTTSENGINE_VOICETEST".equals(action)) {
				// TTS voice test. StartVoiceTest stops a running announcement instead when one is
				// playing.
				StartVoiceTest(fcontext);

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_OSTTSENGINE_RELOADENGINE".equals(action)) {
				// Reloads the TTS engine on request and shows the result.
				InitializeTTS(fcontext, true);
			}
		}
	};

	/**
	 * Toast handler bound to the looper of the thread that builds the service (the main thread),
	 * so ShowMessage can be called from worker threads. Messages are dropped while the screen is
	 * off.
	 */
	private final Handler ToastMsghandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg == null)
				return true;
			if (VoiceTimeSignalLib.IsScreenOn(mContext) == false)
				return true;
			if (mToast != null)
				mToast.cancel();
			Bundle msgData = msg.getData();
			if (msgData == null)
				return true;
			// The text arrives under the key errormsg, set in ShowMessage.
			String strMsg = msgData.get("errormsg").toString();

			mToast = Toast
					.makeText(mContext, strMsg, miToastLength);
			mToast.show();
			return true;
		}
	});

	/**
	 * Receives key codes forwarded as EVENT_MEDIA_BUTTON_PUSHED and speaks the time when the key
	 * matches the configured button. It is registered only while media-button speaking is on.
	 */
	private BroadcastReceiver MediaButtonEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context fcontext, Intent intent) {
			String action = intent.getAction();
			boolean bActionFired = false;
			int iKeyCode = -1;
			if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_MEDIA_BUTTON_PUSHED".equals(action)) {
				iKeyCode = intent.getIntExtra(
						"PARAM_MEDIA_BUTTON_CODE", -1);
			}
			if (iKeyCode != -1) {
				int iSetButtonCode = 0;
				synchronized (mParameterLockObject) {
					iSetButtonCode = mSpeakTimeMbButtonCode;
				}

				// Match the pressed key against the configured button setting (101-111)
				switch (iKeyCode) {
				// With the default setting 106, KEYCODE_MEDIA_PLAY_PAUSE, KEYCODE_MEDIA_PLAY and
				// KEYCODE_MEDIA_PAUSE all fire, while KEYCODE_MEDIA_NEXT (setting 104) does not.
				// Keys without a case never fire.
				case KeyEvent.KEYCODE_HEADSETHOOK:
					if (iSetButtonCode == 101)
						bActionFired = true;
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					if (iSetButtonCode == 106)
						bActionFired = true;
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY:
					if (iSetButtonCode == 106)
						bActionFired = true;
					break;
				case KeyEvent.KEYCODE_MEDIA_STOP:
					if (iSetButtonCode == 107)
						bActionFired = true;
					break;
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					if (iSetButtonCode == 106)
						bActionFired = true;
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					if (iSetButtonCode == 104)
						bActionFired = true;
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					if (iSetButtonCode == 105)
						bActionFired = true;
					break;
				case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
					if (iSetButtonCode == 102)
						bActionFired = true;
					break;
				case KeyEvent.KEYCODE_MEDIA_REWIND:
					if (iSetButtonCode == 103)
						bActionFired = true;
					break;
				case KeyEvent.KEYCODE_VOLUME_UP:
					if (iSetButtonCode == 111)
						bActionFired = true;
					break;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if (iSetButtonCode == 110)
						bActionFired = true;
					break;
				case KeyEvent.KEYCODE_POWER:
					if (iSetButtonCode == 109)
						bActionFired = true;
					break;
				case KeyEvent.KEYCODE_MUTE:
					if (iSetButtonCode == 108)
						bActionFired = true;
					break;
				default:
					break;
				}
			}

			// Same single-thread guard as the shake path: a press while the media-button thread or
			// another announcement runs is ignored.
			if (bActionFired == true) {
				// Start Speak Time
				if (mSpeakTimeByMediaButtonThread != null)
					return;
				if (IsSpeakingTimeNow() == true)
					return;

				mSpeakTimeByMediaButtonThread = new Thread(new Runnable() {
					@Override
					public void run() {
						SpeakTheTimeByMediaButtonProcess(fcontext);
						if (mSpeakTimeByMediaButtonThread != null){
							mSpeakTimeByMediaButtonThread.interrupt();
							mSpeakTimeByMediaButtonThread = null;
						}

					}
				});
				mSpeakTimeByMediaButtonThread.start();
			}
		}
	};

	/////////////////////////////////
	/// 基本イベント受信メソッド
	/////////////////////////////////
	@Override
	public void onCreate()
	{
		// Sets up everything that does not depend on loaded settings: receivers, version
		// migration, timers, TTS, channels and the foreground notification. Settings fields still
		// hold their initializers here, because onStartCommand loads them afterwards. A wake lock
		// covers the whole method.
		super.onCreate();

		//変数初期化
		PowerManager.WakeLock wl = LocalWakeLockCPUPowerOn(getApplicationContext(), "VoiceTimeSignal:ServiceWakeLock", false);
		// mContext and mHandler must exist before InitializeTTS and DisplayAnalogClock use them.
		mContext = this;
		mHandler = new Handler();

		//イベント監視設定
		IntentFilter iFilter = new IntentFilter();

		iFilter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED");

		iFilter.addAction(Intent.ACTION_SCREEN_ON);
		iFilter.addAction(Intent.ACTION_SCREEN_OFF);

		iFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		iFilter.addAction(Intent.ACTION_TIME_CHANGED);
		iFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

		iFilter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_TIMER_ONOFF");
		iFilter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SPEAKTIMEPUSHBUTTON_TAP");
		iFilter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_START_TIMESIGNALSOUNDTEST");
		iFilter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_STOP_TIMESIGNALSOUNDTEST");
		iFilter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SPEAKTIME_ONALARMSTOP");

		iFilter.addAction(Intent.ACTION_HEADSET_PLUG);

		iFilter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SCHEDULE_TIMER_ONOFF");
		iFilter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_DEVICE_SHAKEN");
		iFilter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SPEAKTIMEWIDGET_TAP");

		iFilter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SOUNDPLAY_SAMPLE");

		iFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);

		iFilter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_OSTTSENGINE_VOICETEST");
		iFilter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_OSTTSENGINE_RELOADENGINE");

		// RECEIVER_NOT_EXPORTED stops other apps from sending the custom actions; system
		// broadcasts such as SCREEN_ON still arrive.
		ContextCompat.registerReceiver(this, ServiceEventReceiver, iFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		//加速度センサ監視(後で必要に応じてregister)
		mAccelerometerSensorListener = new AccelerometerSensorListener();

		//プリファレンス設定取得
		SharedPreferences pref = getSharedPreferences("VoiceTimeSignal_Pref", Activity.MODE_PRIVATE);

		//リモートコントロールレシーバ登録
		mRemoteControlResponder = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());
		// The component and the reflected methods must be ready before onStartCommand can register
		// the media button receiver.
		InitializeRemoteControlRegistrationMethods();

		//サービス駆動のスケジュールタイマセット
		InitialScheduleTimerSet(getApplicationContext());

		//現在の着信モードを取得
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Seeded here because RINGER_MODE_CHANGED_ACTION reports only later changes.
		if(am != null)
		{
			mRingerMode = am.getRingerMode();
		}

		//プリファレンス更新
		int vcode = (int)VoiceTimeSignalLib.GetPackageVersionCode(mContext);
		int old_vcode = pref.getInt("Pref_product_versioncode", 0);
		if(old_vcode != vcode)
		{
			//旧タイマ設定をスケジュールタイマへ移行
			if(old_vcode < 220)
			{
				ConvertPrefTimerToScheduleTimer();
			}

			//音量分離
			if(old_vcode == 240)
			{
				ConvertVolumesFromSystemToMusic(getApplicationContext());

				//廃止調整項目のプリファレンス削除
				pref.edit().remove("Pref_MusicVol_Adjust").commit();
			}

			//消音モード時読み上げ設定を読み上げコードへ変換
			if(old_vcode < 312)
			{
				ConvertSpeakEvenSilentMode();
			}

			//シェイク感度を20段階へ変換
			if(old_vcode <= 314)
			{
				ConvertShakeLevelFrom10To20();
			}

			if(old_vcode <= 504)
			{
				//古いPendingIntentの解除
				ResetOldPendingIntent(mContext);
			}

			//プロダクトバージョンコード更新
			pref.edit().putInt("Pref_product_versioncode", vcode).commit();
		}

		//時計画像を消すRunnnableの生成
		mEraseClockRunnable = new Runnable()
		{
			public void run()
			{
				// Posted with a delay by DisplayAnalogClock on mEraseAnalogClockHandler, which is
				// created just below on the main thread.
				HideAnalogClock(mContext);
			}
		};

		//時計画像を消す用のハンドラ
		mEraseAnalogClockHandler = new Handler();

		//TTSエンジン初期化
		InitializeTTS(mContext, false);

		//通知チャンネル生成（8.0以上）
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// The channels must exist before the foreground notification uses
			// NOTIFCHID_FORESERVICE on Android 8.0 and later.
			CreateAllNotificationChannels(mContext);
		}

		//フォアグラウンドサービスとして開始
		SetSerivceForeground(true);

		// Released only after startForeground, so the whole start-up runs with the CPU held.
		LocalReleaseCPUPowerOn(wl);
	}

	//通知チャンネル生成（8.0以上）（全て）
	private void CreateAllNotificationChannels(Context context)
	{
		// Creates five channels: foreground (default importance, deleted first so it is built
		// fresh), sound stop, the two time signal channels with their LED flag and color, and
		// alarm. When called from onCreate, the LED fields still hold their initializers;
		// ReCreateNotificationChannel applies later changes.
		String notificationChannelName;

		//マネージャの取得
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager == null)
			return;

		//フォアグラウンドサービス用チャンネルを一旦削除
		try
		{
			notificationManager.deleteNotificationChannel("NOTIFCHID_FORESERVICE");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		//フォアグランドサービス
		notificationChannelName = getString(R.string.txt_Notification_Channel_Name_ForeService);
		VoiceTimeSignalLib.CreateNotificationChannel(context, "NOTIFCHID_FORESERVICE", notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT, false, 0, true);

		//音を出す動作の停止通知領域
		notificationChannelName = getString(R.string.txt_Notification_Channel_Name_SoundStop);
		VoiceTimeSignalLib.CreateNotificationChannel(context, "NOTIFCHID_SOUND_STOP", notificationChannelName, NotificationManager.IMPORTANCE_LOW, false, 0, false);

		//時報音読み上げ
		notificationChannelName = getString(R.string.txt_Notification_Channel_Name_TimeSignal_0);
		VoiceTimeSignalLib.CreateNotificationChannel(context, "NOTIFCHID_TIMESIGNAL_0", notificationChannelName, NotificationManager.IMPORTANCE_LOW, mbTimeSignalLed, mTimeSignalLedColor, false);

		notificationChannelName = getString(R.string.txt_Notification_Channel_Name_TimeSignal_30);
		VoiceTimeSignalLib.CreateNotificationChannel(context, "NOTIFCHID_TIMESIGNAL_30", notificationChannelName, NotificationManager.IMPORTANCE_LOW, mbTimeSignalLed_30, mTimeSignalLedColor_30, false);

		//アラーム
		notificationChannelName = getString(R.string.txt_Notification_Channel_Name_Alarm);
		VoiceTimeSignalLib.CreateNotificationChannel(context, "NOTIFCHID_ALARM", notificationChannelName, NotificationManager.IMPORTANCE_LOW, false, 0, false);
	}

	//通知チャンネル再生成（8.0以上）
	private void ReCreateNotificationChannel(Context context, String ChannelId)
	{
		// Light settings of an existing channel cannot be changed, so an LED change deletes and
		// recreates the matching time signal channel. Other channel ids are ignored.
		String notificationChannelName;

		//マネージャの取得
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if(ChannelId.equalsIgnoreCase("NOTIFCHID_TIMESIGNAL_0"))
		{
			//削除
			notificationManager.deleteNotificationChannel("NOTIFCHID_TIMESIGNAL_0");
			//再生成
			notificationChannelName = getString(R.string.txt_Notification_Channel_Name_TimeSignal_0);
			VoiceTimeSignalLib.CreateNotificationChannel(context, "NOTIFCHID_TIMESIGNAL_0", notificationChannelName, NotificationManager.IMPORTANCE_LOW, mbTimeSignalLed, mTimeSignalLedColor, false);
		}
		else if(ChannelId.equalsIgnoreCase("NOTIFCHID_TIMESIGNAL_30"))
		{
			//削除
			notificationManager.deleteNotificationChannel("NOTIFCHID_TIMESIGNAL_30");
			//再生成
			notificationChannelName = getString(R.string.txt_Notification_Channel_Name_TimeSignal_30);
			VoiceTimeSignalLib.CreateNotificationChannel(context, "NOTIFCHID_TIMESIGNAL_30", notificationChannelName, NotificationManager.IMPORTANCE_LOW, mbTimeSignalLed_30, mTimeSignalLedColor_30, false);
		}
	}

	//シェイク感度を10段階から20段階の設定値へ変換
	private void ConvertShakeLevelFrom10To20()
	{
		// Moves the shake level from the 10-step scale to the 20-step one by adding 6 and clamping
		// to 1 to 20. The stored default 5 becomes 11, and 15 would become 21 and is cut to 20.
		int shake_level = 5;
		SharedPreferences pref = getSharedPreferences("VoiceTimeSignal_Pref", Activity.MODE_PRIVATE);

		//現在の設定を取得
		shake_level = pref.getInt("Pref_SpeakTime_Ds_ShakeLevel", 5);

		shake_level += 6;	//10→16、15→21
		if(shake_level < 1)
			shake_level = 1;
		else if(shake_level > 20)
			shake_level = 20;

		//プリファレンス保存（上限は20）
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("Pref_SpeakTime_Ds_ShakeLevel", shake_level);
		editor.commit();
	}

	//音量をSteramSystemからStreamMusicへ変換
	private void ConvertVolumesFromSystemToMusic(Context context)
	{
		// Rescales each saved volume from STREAM_SYSTEM steps to STREAM_MUSIC steps by the ratio
		// of their maximums. With a system max of 7 and a music max of 15 the ratio is about 2.14,
		// so 3 becomes round(6.43) = 6. It stops when either maximum is below 1, avoiding a
		// division by zero; unset volumes (0 or -1) are left alone.
		int maxSystemVol = VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_SYSTEM);
		int maxMusicVol = VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_MUSIC);
		if(maxSystemVol < 1 || maxMusicVol < 1)
			return;

		float ratio = (float)maxMusicVol / maxSystemVol;

		SharedPreferences pref = getSharedPreferences("VoiceTimeSignal_Pref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor;

		//時報音量
		int vol = pref.getInt("Pref_TimeSignal_SetVolume", 0);
		if (vol > 0)
		{
			int newvol = ConvertVolume(vol, ratio, 1, maxMusicVol);
			editor = pref.edit();
			editor.putInt("Pref_TimeSignal_SetVolume", newvol);
			editor.commit();
		}

		//基本時刻読み上げ音量
		vol = pref.getInt("Pref_SpeakTime_SetVolume", 0);
		if (vol > 0)
		{
			int newvol = ConvertVolume(vol, ratio, 1, maxMusicVol);
			editor = pref.edit();
			editor.putInt("Pref_SpeakTime_SetVolume", newvol);
			editor.commit();
		}

		//メディアボタンでの読み上げ音量
		vol = pref.getInt("Pref_SpeakTime_Mb_SetVolume", 0);
		if (vol > 0)
		{
			int newvol = ConvertVolume(vol, ratio, 1, maxMusicVol);
			editor = pref.edit();
			editor.putInt("Pref_SpeakTime_Mb_SetVolume", newvol);
			editor.commit();
		}

		//端末シェイクでの読み上げ音量
		vol = pref.getInt("Pref_SpeakTime_Ds_SetVolume", 0);
		if (vol > 0)
		{
			int newvol = ConvertVolume(vol, ratio, 1, maxMusicVol);
			editor = pref.edit();
			editor.putInt("Pref_SpeakTime_Ds_SetVolume", newvol);
			editor.commit();
		}

		vol = pref.getInt("Pref_SpeakTime_As_SetVolume", 0);
		if (vol > 0)
		{
			int newvol = ConvertVolume(vol, ratio, 1, maxMusicVol);
			editor = pref.edit();
			editor.putInt("Pref_SpeakTime_As_SetVolume", newvol);
			editor.commit();
		}

		//スケジュールタイマーごとの読み上げ音量
		for (int i = 0; i < 10; i++)
		{
			// Only schedule slots of type 1 keep a voice timer volume, so other types are skipped.
			int code = pref.getInt("Pref_Schedule_type_" + Integer.toString(i), -1);
			if (code == 1)
			{
				vol = pref.getInt("Pref_Schedule_VoiceTimer_Volume_" + Integer.toString(i), -1);
				if (vol > 0)
				{
					int newvol = ConvertVolume(vol, ratio, 1, maxMusicVol);
					editor = pref.edit();
					editor.putInt("Pref_Schedule_VoiceTimer_Volume_" + Integer.toString(i), newvol);
					editor.commit();
				}
			}
		}
	}

	/**
	 * Scales and rounds, then clamps to minVol through maxVol. 7 at ratio 2.14 gives 15, within a
	 * music max of 15; a result of 0 is raised to the minimum of 1.
	 */
	private int ConvertVolume(int oldVolume, float ratio, int minVol, int maxVol)
	{
		int newVolume = Math.round(oldVolume * ratio);

		if (newVolume < minVol)
			newVolume = minVol;
		else if (newVolume > maxVol)
			newVolume = maxVol;

		return newVolume;
	}

	//旧タイマ設定を変換してスケジュールタイマとする
	private void ConvertPrefTimerToScheduleTimer()
	{
		// Maps the four old on/off timers into schedule slots 0 to 3 with types 2, 3, 4 and 5,
		// every weekday enabled and both holiday flags off, then removes the old keys. Absent old
		// values take the defaults read here; slot 0, for example, becomes 05:59 and off.
		SharedPreferences pref = getSharedPreferences("VoiceTimeSignal_Pref", Activity.MODE_PRIVATE);
		boolean onTimer, offTimer, onSpeakTimer, offSpeakTimer;
		int onTime_hour, onTime_minute;
		int offTime_hour, offTime_minute;
		int onSpeakTime_hour, onSpeakTime_minute;
		int offSpeakTime_hour, offSpeakTime_minute;

		onTimer = pref.getBoolean("Pref_TimeSignalOnTimer", false);
		onTime_hour = pref.getInt("Pref_TimeSignalOnTimer_hour", 5);
		onTime_minute = pref.getInt("Pref_TimeSignalOnTimer_minute", 59);

		offTimer = pref.getBoolean("Pref_TimeSignalOffTimer", false);
		offTime_hour = pref.getInt("Pref_TimeSignalOffTimer_hour", 21);
		offTime_minute = pref.getInt("Pref_TimeSignalOffTimer_minute", 1);

		onSpeakTimer = pref.getBoolean("Pref_SpeakTimeOnTimer", false);
		onSpeakTime_hour = pref.getInt("Pref_SpeakTimeOnTimer_hour", 22);
		onSpeakTime_minute = pref.getInt("Pref_SpeakTimeOnTimer_minute", 0);

		offSpeakTimer = pref.getBoolean("Pref_SpeakTimeOffTimer", false);
		offSpeakTime_hour = pref.getInt("Pref_SpeakTimeOffTimer_hour", 6);
		offSpeakTime_minute = pref.getInt("Pref_SpeakTimeOffTimer_minute", 0);

		for (int id = 0; id < 4; id++)
		{
			String lowerid = Integer.toString(id);

			switch(id)
			{
			case 0:
				pref.edit().putBoolean("Pref_Schedule_onoff_" + lowerid, onTimer).commit();
				pref.edit().putInt("Pref_Schedule_type_" + lowerid, 2).commit();
				pref.edit().putInt("Pref_Schedule_hour_" + lowerid, onTime_hour).commit();
				pref.edit().putInt("Pref_Schedule_minute_" + lowerid, onTime_minute).commit();
				break;
			case 1:
				pref.edit().putBoolean("Pref_Schedule_onoff_" + lowerid, offTimer).commit();
				pref.edit().putInt("Pref_Schedule_type_" + lowerid, 3).commit();
				pref.edit().putInt("Pref_Schedule_hour_" + lowerid, offTime_hour).commit();
				pref.edit().putInt("Pref_Schedule_minute_" + lowerid, offTime_minute).commit();
				break;
			case 2:
				pref.edit().putBoolean("Pref_Schedule_onoff_" + lowerid, onSpeakTimer).commit();
				pref.edit().putInt("Pref_Schedule_type_" + lowerid, 4).commit();
				pref.edit().putInt("Pref_Schedule_hour_" + lowerid, onSpeakTime_hour).commit();
				pref.edit().putInt("Pref_Schedule_minute_" + lowerid, onSpeakTime_minute).commit();
				break;
			case 3:
				pref.edit().putBoolean("Pref_Schedule_onoff_" + lowerid, offSpeakTimer).commit();
				pref.edit().putInt("Pref_Schedule_type_" + lowerid, 5).commit();
				pref.edit().putInt("Pref_Schedule_hour_" + lowerid, offSpeakTime_hour).commit();
				pref.edit().putInt("Pref_Schedule_minute_" + lowerid, offSpeakTime_minute).commit();
				break;
			}

			pref.edit().putBoolean("Pref_Schedule_mon_" + lowerid, true).commit();
			pref.edit().putBoolean("Pref_Schedule_tue_" + lowerid, true).commit();
			pref.edit().putBoolean("Pref_Schedule_wed_" + lowerid, true).commit();
			pref.edit().putBoolean("Pref_Schedule_thu_" + lowerid, true).commit();
			pref.edit().putBoolean("Pref_Schedule_fri_" + lowerid, true).commit();
			pref.edit().putBoolean("Pref_Schedule_sat_" + lowerid, true).commit();
			pref.edit().putBoolean("Pref_Schedule_sun_" + lowerid, true).commit();
			pref.edit().putBoolean("Pref_Schedule_holiday_" + lowerid, false).commit();
			pref.edit().putBoolean("Pref_Schedule_exholiday_" + lowerid, false).commit();
		}

		//旧設定の削除
		pref.edit().remove("Pref_TimeSignalOnTimer").commit();
		pref.edit().remove("Pref_TimeSignalOnTimer_hour").commit();
		pref.edit().remove("Pref_TimeSignalOnTimer_minute").commit();

		pref.edit().remove("Pref_TimeSignalOffTimer").commit();
		pref.edit().remove("Pref_TimeSignalOffTimer_hour").commit();
		pref.edit().remove("Pref_TimeSignalOffTimer_minute").commit();

		pref.edit().remove("Pref_SpeakTimeOnTimer").commit();
		pref.edit().remove("Pref_SpeakTimeOnTimer_hour").commit();
		pref.edit().remove("Pref_SpeakTimeOnTimer_minute").commit();

		pref.edit().remove("Pref_SpeakTimeOffTimer").commit();
		pref.edit().remove("Pref_SpeakTimeOffTimer_hour").commit();
		pref.edit().remove("Pref_SpeakTimeOffTimer_minute").commit();
	}

	//消音モード時読み上げ設定(真偽値)を読み上げコードへ変換
	private void ConvertSpeakEvenSilentMode()
	{
		// The old boolean becomes code 3 (sound in both silent and vibrate mode) when true and 0
		// when false. The old key is removed afterwards.
		int scode;
		SharedPreferences pref = getSharedPreferences("VoiceTimeSignal_Pref", Activity.MODE_PRIVATE);

		scode = pref.getBoolean("Pref_SpeakEvenSilentMode", false) ? 3 : 0;
		pref.edit().putInt("Pref_SpeakCodeInSilentMode", scode).commit();
		pref.edit().remove("Pref_SpeakEvenSilentMode").commit();
	}

	//電話の着信中、通話中、切断イベント受信リスナー登録
	private void RegisterPhoneState()
	{
		// Registers for call state changes so mPhoneStateListener keeps mPhoneState current for
		// the playback loops. onStartCommand calls this on every start.
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		if(tm != null)
		{
			tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	//電話の着信中、通話中、切断イベント受信リスナー登録解除
	private void UnRegisterPhoneState()
	{
		// LISTEN_NONE ends the callbacks for this listener.
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		if(tm != null)
		{
			tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	//サービス停止
	@Override
	public void onDestroy()
	{
		// Reads both feature flags under the lock and undoes only what they say was registered. It
		// then shuts down TTS even if speech is queued, cancels the enabled schedule and alarm
		// slots, stops call listening and the event receiver, and leaves the foreground.
		boolean bSpeakTimeByMediaButton, bSpeakTimeByDeviceShake;

		//他のスレッドとの共有パラメタ
		synchronized (mParameterLockObject)
		{
			bSpeakTimeByMediaButton = mbSpeakTimeByMediaButton;
			bSpeakTimeByDeviceShake = mbSpeakTimeByDeviceShake;
		}

		//リモートコントローラの登録解除
		if(bSpeakTimeByMediaButton)
			unregisterMediaButtonReceiver();

		//加速度センサリスナーの登録解除
		if(bSpeakTimeByDeviceShake)
			UnregisterShakeSensors(mContext);

		//TTS処理が残っているかも知れないが強制的に破棄
		if(mTextToSpeech != null)
			mTextToSpeech.shutdown();

		//タイマセットの破棄
		TerminateScheduleTimerSet(getApplicationContext());
		//アラームタイマセットの破棄
		TerminateAlarmTimerSet(getApplicationContext());

		//電話着信、接続、切断イベント受信リスナー登録解除
		UnRegisterPhoneState();

		//イベントリスナー登録解除
		unregisterReceiver(ServiceEventReceiver);

		//サービスをフォアグランドから外す
		stopForegroundCompat(R.string.txt_foreground_service_started);

		//基底処理
		super.onDestroy();
	}

	/**
	 * Entry point for every trigger. The first call loads the settings and arms the hourly timers;
	 * each call then dispatches on the PARAM_SERVICE_TRIGGER extra. A null intent or a missing
	 * extra gives 1, which matches no branch, so only the call state and first-start work run. A
	 * wake lock is held until the dispatch returns.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int receivekey = 1;
		PowerManager.WakeLock cpu_power = null;

		cpu_power = this.LocalWakeLockCPUPowerOn(getApplicationContext(), "VoiceTimeSignal:ServiceWakeLock", false);

		if (intent != null) {
			receivekey = intent.getIntExtra("PARAM_SERVICE_TRIGGER" , receivekey);
		}

		// Seeds mPhoneState from the current call state before the listener is registered.
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			int phoneState = tm.getCallState();
			synchronized (mParameterLockObject) {
				mPhoneState = phoneState;
			}
		}
		this.RegisterPhoneState();

		boolean loc_isServiceStarted = true;
		synchronized (mParameterLockObject) {
			loc_isServiceStarted = mServiceStarted;
		}
		SharedPreferences pref = this.getSharedPreferences("VoiceTimeSignal_Pref" , MODE_PRIVATE);
		// First start only. Every setting is copied into its field in one lock hold, so no other
		// thread sees a half-loaded mix.
		if (!loc_isServiceStarted) {
			synchronized (mParameterLockObject) {
				
				mContext = VoiceTimeSignalService.this;

				mServiceStarted = true;
				mbVoiceTimeSignal = pref.getBoolean("Pref_VoiceTimeSignal" , true);
				mbSpeakTimeAtScreenOn = pref.getBoolean("Pref_SpeakTimeAtScreenOn" , false);

				this.mbSpeakTimeByMediaButton = pref.getBoolean("Pref_SpeakTimeByMediaButton" , false);
				if (mbSpeakTimeByMediaButton) {
					// Media button receivers and shake sensors are registered here, while the lock
					// is held, according to the loaded flags.
					this.registerMediaButtonReceiver();
				}
				this.mbSpeakTimeByDeviceShake = pref.getBoolean("Pref_SpeakTimeByDeviceShake" , false);
				this.mbSpeakTimeByDeviceShake = pref.getBoolean("Pref_SpeakTimeByDeviceShake" , false);
				this.mSpeakTimeDsShakeLevel = pref.getInt("Pref_SpeakTime_Ds_ShakeLevel" , 11);
				if (mbSpeakTimeByDeviceShake) {
					this.RegisterShakeSensors(mContext, mSpeakTimeDsShakeLevel);
				} else {
					this.UnregisterShakeSensors(mContext);
				}
				// Stream maximum, used both as the default for unset volumes and as a cap: a
				// stored 20 with a maximum of 15 becomes 15. When the maximum is 0 or less, no cap
				// is applied.
				int maxVolume = VoiceTimeSignalLib.getStreamMaxVolume(mContext , AudioManager.STREAM_MUSIC);
				
				mTimeSignalSound = pref.getInt("Pref_TimeSignal_Sound" , 0);
				mTimeSignalTail = pref.getInt("Pref_TimeSignal_Tail" , 3);
				mTimeSignalSoundCount = pref.getInt("Pref_TimeSignal_SoundCount" , 1);
				mbTimeSignalSpeakHalfHour = pref.getBoolean("Pref_TimeSignal_SpeakHalfHour" , false);
				mbTimeSignalSpecify30minSound = pref.getBoolean("Pref_TimeSignal_Specify30minsound" , false);
				mTimeSignal30minSound = pref.getInt("Pref_TimeSignal_30minsound" , 1);
				mbTimeSignal30Pronunciation = pref.getBoolean("Pref_TimeSignal_30pronunciation", false);
				mbTimeSignalVolumeControl = pref.getBoolean("Pref_TimeSignal_VolumeControl" , false);
				mTimeSignalSetVolume = pref.getInt("Pref_TimeSignal_SetVolume" , maxVolume);
				if (maxVolume > 0) {
					if (mTimeSignalSetVolume > maxVolume) {
						mTimeSignalSetVolume = maxVolume;
					}
				}
				mbTimeSignalPre3Sec = pref.getBoolean("Pref_TimeSignal_Pre3Sec" , false);
				mbTimeSignalLed = pref.getBoolean("Pref_TimeSignal_Led" , true);
				mTimeSignalLedColor = pref.getInt("Pref_TimeSignal_LedColor" , 2);
				mbTimeSignalLed_30 = pref.getBoolean("Pref_TimeSignal_Led30" , true);
				mTimeSignalLedColor_30 = pref.getInt("Pref_TimeSignal_LedColor30" , 6);
				mbTimeSignalScrTurnOn = pref.getBoolean("Pref_TimeSignal_ScrTurnOn" , false);
				mbTimeSignalScrTurnOn_30 = pref.getBoolean("Pref_TimeSignal_ScrTurnOn30" , false);
				mTimeSignalShowClock = pref.getInt("Pref_TimeSignal_ShowClock" , 1);
				mTimeSignalShowClock_30 = pref.getInt("Pref_TimeSignal_ShowClock30" , 1);
				mbTimeSignalStopByScreenOnOff = pref.getBoolean("Pref_TimeSignal_StopByScreenOnOff" , false);
				mbTimeSignalShowNotification = pref.getBoolean("Pref_TimeSignal_ShowNotification" , false);
				mSpeakTimeNoticeMethod = pref.getInt("Pref_SpeakTime_NoticeMethod" , 0);
				mSpeakTimeTail = pref.getInt("Pref_SpeakTime_Tail" , 1);
				mbSpeakTimeVolumeControl = pref.getBoolean("Pref_SpeakTime_VolumeControl" , false);
				mSpeakTimeSetVolume = pref.getInt("Pref_SpeakTime_SetVolume" , maxVolume);
				if (maxVolume > 0) {
					if (mSpeakTimeSetVolume > maxVolume) {
						mSpeakTimeSetVolume = maxVolume;
					}
				}
				mbSpeakTimeShowClock = pref.getBoolean("Pref_SpeakTime_ShowClock" , false);
				mSpeakTimeMbNoticeMethod = pref.getInt("Pref_SpeakTime_Mb_NoticeMethod" , 0);
				mSpeakTimeMbTail = pref.getInt("Pref_SpeakTime_Mb_Tail" , 1);
				mbSpeakTimeMbVolumeControl = pref.getBoolean("Pref_SpeakTime_Mb_VolumeControl" , false);
				mSpeakTimeMbSetVolume = pref.getInt("Pref_SpeakTime_Mb_SetVolume" , maxVolume);
				if (maxVolume > 0) {
					if (mSpeakTimeMbSetVolume > maxVolume) {
						mSpeakTimeMbSetVolume = maxVolume;
					}
				}
				mbSpeakTimeMbShowClock = pref.getBoolean("Pref_SpeakTime_Mb_ShowClock" , false);
				mSpeakTimeMbButtonCode = pref.getInt("Pref_SpeakTime_Mb_ButtonCode" , 106);
				mSpeakTimeMbPriority = pref.getInt("Pref_SpeakTime_Mb_Priority" , 1);
				mbSpeakTimeMbHeadSetPlug = pref.getBoolean("Pref_SpeakTime_Mb_HeadsetPlug" , false);
				mSpeakTimeDsNoticeMethod = pref.getInt("Pref_SpeakTime_Ds_NoticeMethod" , 0);
				mSpeakTimeDsTail = pref.getInt("Pref_SpeakTime_Ds_Tail" , 1);
				mbSpeakTimeDsVolumeControl = pref.getBoolean("Pref_SpeakTime_Ds_VolumeControl" , false);
				mSpeakTimeDsSetVolume = pref.getInt("Pref_SpeakTime_Ds_SetVolume" , maxVolume);
				if (maxVolume > 0) {
					if (mSpeakTimeDsSetVolume > maxVolume) {
						mSpeakTimeDsSetVolume = maxVolume;
					}
				}
				mbSpeakTimeDsShowClock = pref.getBoolean("Pref_SpeakTime_Ds_ShowClock" , false);
				mSpeakTimeAsTail = pref.getInt("Pref_SpeakTime_As_Tail" , 1);
				mbSpeakTimeAsVolumeControl = pref.getBoolean("Pref_SpeakTime_As_VolumeControl" , false);
				mSpeakTimeAsSetVolume = pref.getInt("Pref_SpeakTime_As_SetVolume" , maxVolume);
				if (maxVolume > 0) {
					if (mSpeakTimeAsSetVolume > maxVolume) {
						mSpeakTimeAsSetVolume = maxVolume;
					}
				}
				mTimeFormat = pref.getInt("Pref_TimeFormat" , 12);
				mZeroOrTwelve = pref.getInt("Pref_ZeroOrTwelve" , 12);
				mSpeakCodeInSilentMode = pref.getInt("Pref_SpeakCodeInSilentMode" , 0);
				mbVibOnVibMode = pref.getBoolean("Pref_Vib_On_VibMode", true);
				mbSpeakWhileUsingPhone = pref.getBoolean("Pref_SpeakWhileUsingPhone" , false);

				this.mbSpeakChoudoVoice = pref.getBoolean("Pref_SpeakChoudoVoice" , true);
				this.mVoiceEngine = pref.getInt("Pref_VoiceEngine" , 0);
				this.mVoiceRate = pref.getInt("Pref_VoiceRate", 10);
				this.mVoicePitch = pref.getInt("Pref_VoicePitch", 10);
				this.mVoiceInterval = pref.getInt("Pref_VoiceInterval" , 0);
				this.mZeroPronunciation = pref.getInt("Pref_ZeroPronunciation" , 0);

				mShowClockTime = pref.getInt("Pref_ShowClock_Time" , 5);
				mShowClockTransparency = pref.getInt("Pref_ShowClock_Transparency" , 0);

				mAudioFocus = pref.getInt("Pref_AudioFocus" , 0);
				
				this.CheckAndSetLocale();
			}
			// Arms the on-hour, pre-three-second and half-hour timers according to the loaded
			// flags.
			this.PrepareTimeSignal(mContext);
		}

		// Trigger codes: 90 = stop for settings load, 91 = resume, 3 = time signal,
		// 16 = half-hour signal, 15 = 3 seconds before, 6 = app widget,
		// 9 = settings changed, 10 = voice timer, 13 = stop sound
		if (receivekey == 90) {
			this.StopAllFunctionForLoadSettings();
			this.SendToggleButtonUpdateToMainActivity(mContext, false);
			this.LocalReleaseCPUPowerOn(cpu_power);
			
			this.stopSelf();
			return 0;
		}
		else if (receivekey == 91) {
			// 91: tells the main screen to refresh its toggle buttons.
			this.SendToggleButtonUpdateToMainActivity(mContext, true);
		} else if (receivekey == 3) {

			// From KitKat on, SetAlarmProc sets one-shot exact alarms, so each firing arms the
			// timer again for the next hour. Older versions use setRepeating and need no
			// re-arming.
			this.SpeakTimeSignal(mContext, 3);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				this.ResetTimeSignal0Timer(mContext);
			}
			this.LocalReleaseCPUPowerOn(cpu_power);
			return 0;

		} 
		else if (receivekey == 16) {

			// Half-hour trigger. ResetTimeSignal30Timer arms it again only while the half-hour
			// option is on.
			this.SpeakTimeSignal(mContext , 16);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				this.ResetTimeSignal30Timer(mContext);
			}
			this.LocalReleaseCPUPowerOn(cpu_power);
			return 0;

		} 
		else if (receivekey == 15) {

			// Pre-three-second trigger. It is armed again only while that option is on.
			this.SpeakTimeSignal(mContext, 15);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				this.ResetPre3SecTimeSignalTimer(mContext);
			}
			this.LocalReleaseCPUPowerOn(cpu_power);
			return 0;

		} 
		else if (receivekey == 6) {
			// Only widget type 0 (speak present time) is refreshed; other types and a missing
			// extra do nothing.
			int appWidgetType = -1;
			if (intent != null) {
				appWidgetType = 	intent.getIntExtra("PARAM_APPWIDGET_TYPE" , -1);
				if (appWidgetType == 0) {
					this.UpdateControlViewState(mContext, appWidgetType);
				}
			}
		} 
		else if (receivekey == 9) {
			if (intent != null) {
				String settingsName = intent.getStringExtra("PARAM_SETTING_NAME");
				this.SettingsChanged(mContext, settingsName);
			}
			// Broadcasts EVENT_CPU_RELEASE once the trigger has been handled.
			this.SendCPURelease();
			
		}
		else if (receivekey == 10) {
			// 10: a schedule slot's voice timer. A missing volume extra defaults to the music
			// maximum, at least 1. In test mode the slot's notification sound may play first;
			// RingNotificationSound blocks until it ends, so the timer sound follows it.
			if (intent != null) {
				int soundKind = intent.getIntExtra("PARAM_SCHEDULE_VOICETIMER_SOUND" , -1);
				int soundCount = intent.getIntExtra("PARAM_SCHEDULE_VOICETIMER_COUNT" , 1);
				boolean bSetSoundVolume = intent.getBooleanExtra("PARAM_SCHEDULE_VOICETIMER_SETVOL", false);
				int maxVolume = VoiceTimeSignalLib.getStreamMaxVolume(mContext, AudioManager.STREAM_MUSIC);
				if (maxVolume <= 0) {
					maxVolume = 1;
				}
				int soundVolume = intent.getIntExtra("PARAM_SCHEDULE_VOICETIMER_VOLUME", maxVolume);
				boolean bIsTest = intent.getBooleanExtra("PARAM_SCHEDULE_VOICETIMER_TEST" , false);
				int scheduleNo = intent.getIntExtra("PARAM_SCHEDULE_NO" , -1);

				if (bIsTest) {
					boolean ringNotificationBeforeOfTest = pref.getBoolean("Pref_Schedule_RingNotification_" + Integer.toString(scheduleNo) , 
							false);
					int notificationSound = pref.getInt("Pref_Schedule_NotificationSound_" + Integer.toString(scheduleNo) , 
							32);
					boolean bSetNotificationSoundVolume = pref.getBoolean("Pref_Schedule_SetNotificationVol_" + Integer.toString(scheduleNo) , 
							false);
					int notificationVolume = pref.getInt("Pref_Schedule_NotificationVolume_" + Integer.toString(scheduleNo) , 
							maxVolume);
					if (notificationVolume > maxVolume) {
						notificationVolume = maxVolume;
					}
					
					if (ringNotificationBeforeOfTest) {
						this.RingNotificationSound(mContext, notificationSound, bSetNotificationSoundVolume, notificationVolume);
					}
				}

				this.PlayOrStopSpecifiedSoundProcess(mContext, soundKind, soundCount, bSetSoundVolume ,soundVolume ,bIsTest ,scheduleNo ,AudioManager.STREAM_MUSIC);
			}
			this.SendCPURelease();
			
		} else if (receivekey == 13) {
			// 13: the sound-stop notification was tapped. The slot number is clamped to 0 to 9 and
			// its stop flag raised; that slot's playback thread sees it before the next clip.
			if (intent != null) {
				int stopTableNo = intent.getIntExtra("PARAM_SOUNDSTOP_TABLE_NO" , -1);
				if (stopTableNo < 0) {
					stopTableNo = 0;
				} else if (stopTableNo >= this.mbSoundStopFlagTable.length) {
					stopTableNo = this.mbSoundStopFlagTable.length - 1;
				}
				synchronized (mSoundStopFlagObject) {
					mbSoundStopFlagTable[stopTableNo] = true;
				}
			}
			this.SendCPURelease();
		}
		this.LocalReleaseCPUPowerOn(cpu_power);
		return 0;
	}

	/**
	 * Plays one notification sound on STREAM_MUSIC and blocks until it ends. It reads the call,
	 * silent-mode and focus settings from preferences rather than from the fields, and returns
	 * silently during calls (unless allowed) or when the ringer mode forbids sound.
	 */
	private void RingNotificationSound(Context fcontext , int fiNotificationSound ,
			boolean fbVolumeControl , int fiSetVolume) {
		SharedPreferences pref = fcontext.getSharedPreferences("VoiceTimeSignal_Pref" , MODE_PRIVATE);
		boolean bSpeakWhileUsingPhone = pref.getBoolean("Pref_SpeakWhileUsingPhone" , false);
		int iSpeakTimeSignalInSilentMode = pref.getInt("Pref_SpeakCodeInSilentMode" , 0);
		int iAudioFocus = pref.getInt("Pref_AudioFocus" , 0);

		TelephonyManager tm = (TelephonyManager)fcontext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE && !bSpeakWhileUsingPhone) {
				return;
			}
		}
		AudioManager am = (AudioManager)fcontext.getSystemService(Context.AUDIO_SERVICE);
		if (am == null) {
			return;
		}
		int ringerMode = am.getRingerMode();
		int locAudioStreamNo = AudioManager.STREAM_MUSIC;
		// Silent-mode setting: 3 sounds in silent and vibrate mode, 1 only in vibrate mode
		if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			if (iSpeakTimeSignalInSilentMode != 3 && iSpeakTimeSignalInSilentMode != 1) {
				return;
			}
		} else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			if (iSpeakTimeSignalInSilentMode != 3) {
				return;
			}
		}
		
		int iVolumeControlForAlerm = -1;
		// The volume is capped to the stream maximum, so a setting of 20 on a maximum of 15 plays
		// at 15. Without volume control it stays -1 and the stream volume is left alone.
		if (fbVolumeControl) {
			int maxVolume = VoiceTimeSignalLib.getStreamMaxVolume(fcontext , locAudioStreamNo);
			if (maxVolume > 0 && fiSetVolume > maxVolume) {
				iVolumeControlForAlerm = maxVolume;
			} else {
				iVolumeControlForAlerm = fiSetVolume;
			}
		}

		int trackID = VoiceTimeSignalLib.getVoiceTimerSoundResource(fcontext, fiNotificationSound);
		if (trackID > 0) {
				PlaySoundResouce(fcontext, trackID, locAudioStreamNo, fbVolumeControl, iVolumeControlForAlerm , iAudioFocus);
		}
	}

	/**
	 * Plays a raw resource once on the calling thread, polling every 10 ms until it ends. The
	 * volume changes only when focus was granted or not requested, and is restored one second
	 * after playback; focus is abandoned when it was granted. A resource id below 1 does nothing.
	 */
	private void PlaySoundResouce(Context context, int iResourceID , int locAudioStreamNo ,
			boolean bIsVolumeControl , int iAlermVolume ,
			int iAudioFocus) {

		if (iResourceID < 1) {
			return;
		}

		synchronized (mParameterLockObject) {
			mbAudioFocusLose = false;
		}
		
		boolean bIsVolumeChanged = false;
		int oldVolume = VoiceTimeSignalLib.getCurrentStreamVolume(context , locAudioStreamNo);
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		Object audioListener = null;
		boolean bIsRequestAudioFocus = false;

		if (am != null) {
			if (iAudioFocus != 0) {
				audioListener = this.MakeAudioFocusListener(context);
				bIsRequestAudioFocus = this.SendRequestAudioFocus(am, audioListener, iAudioFocus, locAudioStreamNo);
			} else {
				bIsRequestAudioFocus = true;
			}
			if (bIsVolumeControl && (iAlermVolume >= 0) && (bIsRequestAudioFocus == true)) {
				am.setStreamVolume(locAudioStreamNo, iAlermVolume, 0);
				bIsVolumeChanged = true;
			}
		}

		Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + Integer.toString(iResourceID));

		MediaPlayer mp = new MediaPlayer();
		mp.reset();
		VoiceTimeSignalLib.SetMediaPlayerStreamType(mp ,  locAudioStreamNo);
		mp.setLooping(false);

		try {
			mp.setDataSource(context , uri);
			mp.prepare();

			int iHurryUpAlermChunkTime = 10;
			mp.seekTo(0);
			mp.start();
			// Block until playback has finished
			while (mp.isPlaying() == true) {
				try {
					Thread.sleep(iHurryUpAlermChunkTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mp.stop();
			mp.reset();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached after any exception, so the player is always released before returning.
		mp.release();

		if (am != null) {
			if ((bIsVolumeChanged == true) && (oldVolume >= 0)) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				am.setStreamVolume(locAudioStreamNo, oldVolume, 0);
			}
			if (bIsRequestAudioFocus) {
				AbandonAudioFocus(am, audioListener, locAudioStreamNo , iAudioFocus);
			}
		}
	}

	/**
	 * Tells the main screen either to refresh its toggle buttons (true) or that every function
	 * stopped for a settings load (false).
	 */
	private void SendToggleButtonUpdateToMainActivity(Context fcontext , boolean fbStateOn) {
		String eventName = "";
		if (fbStateOn) {
			eventName = "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_UPDATE_TOGGLE_BUTTONS";
		} else {
			eventName = "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_NOTIFY_ALLSTOP_FORLOADSETTINGS";
		}
		Intent intent = new Intent();
		intent.setAction(eventName);
		fcontext.sendBroadcast(intent);
	}

    /**
     * Wraps setExact and returns 0 on success or -1 when it throws; the exception is only logged.
     * The callers ignore the result.
     */
    private int MySetExact(android.app.AlarmManager alarmManager, int miMode, long triggerAtMillis, PendingIntent pendingIntent) {
        int miRet = -1;

        try {
            alarmManager.setExact(miMode, triggerAtMillis, pendingIntent);
            miRet = 0;
        }
        catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return miRet;
    }

    /**
     * Same wrapper for setExactAndAllowWhileIdle, which may fire while the device is idle.
     */
    private int MySetExactAndAllowWhileIdle(android.app.AlarmManager alarmManager, int miMode, long triggerAtMillis, PendingIntent pendingIntent) {
        int miRet = -1;

        try {
            alarmManager.setExactAndAllowWhileIdle(miMode, triggerAtMillis, pendingIntent);
            miRet = 0;
        }
        catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return miRet;
    }

    /**
     * Picks the alarm call by API level: setExactAndAllowWhileIdle from Marshmallow, setExact from
     * KitKat, and set or setRepeating before that. isRepeatOn and the period matter only on the
     * oldest path; on newer ones each alarm fires once. Without an AlarmManager nothing happens.
     */
    private void SetAlarmProc(Context context, int miMode, long triggerAtMillis, PendingIntent pendingIntent, boolean isRepeatOn, long longkRepeatPeriod_MS) {
        boolean fbUseLegacySet = false;

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            //setExactが使用可能か判断
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //Android 6.0 MarshMallow
                MySetExactAndAllowWhileIdle(am, miMode, triggerAtMillis, pendingIntent);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //Android 4.4 KitKat
                MySetExact(am, miMode, triggerAtMillis, pendingIntent);
            } else {
                fbUseLegacySet = true;
            }

            if (fbUseLegacySet == true) {
                //Android 4.4 KitKat未満
                if (isRepeatOn == true) {
                    am.setRepeating(miMode, triggerAtMillis, longkRepeatPeriod_MS, pendingIntent);
                } else {
                    am.set(miMode, triggerAtMillis, pendingIntent);
                }
            }
        }
    }

    /**
     * Called on first start and on ACTION_LOCALE_CHANGED; it writes the field without taking the
     * parameter lock.
     */
    public void CheckAndSetLocale() {
        mbJapaneseLocale = VoiceTimeSignalLib.isDefaultLocaleJapan();
    }

    /**
     * Rebuilds and pushes the speak-present-time widget with its icon and click intent. Only mode
     * 0 has a widget; other modes do nothing.
     */
    private void UpdateControlViewState(Context context, int miMode) {
        RemoteViews controlView = null;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = null;

        //Mode 0: speak-present-time widget
        if (miMode == 0) {
            componentName = new ComponentName(context, AppWidget_SpeakPresentTime.class);
            controlView = new RemoteViews(context.getPackageName(), R.layout.layout_appwidgetspeakpresenttime);
        }

        if (componentName != null && controlView != null) {
            setAppWidgetIcon(context, controlView, miMode);
            RegisterAppWidgetClickPendingIntent(context, controlView, miMode);
            appWidgetManager.updateAppWidget(componentName, controlView);
        }
    }

    /**
     * Picks the minute-repeater icon when the push-button notice method is 1, then updates the
     * widget itself. UpdateControlViewState updates it again after adding the click intent.
     */
    private void setAppWidgetIcon(Context context, RemoteViews controlView, int miMode) {
        int drawableId = R.drawable.ic_speaktimewidget;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        if (miMode == 0){
            //Notice method 1 means minute repeater
            boolean miMinuteRepeater = getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE).getInt("Pref_SpeakTime_PushButton_NoticeMethod", 0) == 1;

            if (miMinuteRepeater == true) {
                drawableId = R.drawable.ic_speaktimewidget_minuterepeater;
            }

            controlView.setImageViewResource(R.id.ib_SpeakTimeWidget, drawableId);
            ComponentName componentName = new ComponentName(context, AppWidget_SpeakPresentTime.class);
            appWidgetManager.updateAppWidget(componentName, controlView);
        }
    }

    /**
     * A tap broadcasts EVENT_SPEAKTIMEWIDGET_TAP, which ServiceEventReceiver turns into a type 5
     * announcement. Request code 0 and flags 0 give one shared PendingIntent.
     */
    static void RegisterAppWidgetClickPendingIntent(Context context, RemoteViews views, int miMode) {
        if (miMode == 0) {
            views.setOnClickPendingIntent(R.id.ib_SpeakTimeWidget, PendingIntent.getBroadcast(context, 0, new Intent("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SPEAKTIMEWIDGET_TAP"), 0));
        }
    }

    /**
     * Works as a toggle. While an announcement thread exists, it breaks PlayTimeWavList, stops TTS
     * and shows a stop message. Otherwise it speaks now as type 7, which takes only the
     * push-button tail and keeps notice method 0, so TTS is used when the TTS engine is selected.
     */
    private void StartVoiceTest(Context context) {
        boolean bNeedMsg = true;

        if (mTimeWavPlayThread != null) {
            synchronized (mPlayTimeWavBreak_LockObject) {
                mbPlayTimeWavBreaker = true;
            }
            StopSpeechTTSEngine(context);
        }
        else {
            SpeakTheTimeProcess(context, true, 7);
            bNeedMsg = false;
        }

        if (bNeedMsg == true) {
            ShowMessage(getString(R.string.msg_Stop_TTSEngineVoice), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Lollipop and later get the other small icon resource; older versions keep the first one.
     */
    private int GetSoundStopNotification_SmallIconRedId() {
        int smallIconRedId = GetSoundStopNotification_SmallIconRedId_UnderL();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIconRedId = GetSoundStopNotification_SmallIconRedId_OverL();
        }

        return smallIconRedId;
    }

    /**
     * Posts a per-slot notification whose tap stops that slot's sound. Android 8.0 and later need
     * the channel-based builder.
     */
    private void CreateSoundStopNotification(Context context, int miScheduleNo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android 8.0 OREO
            CreateSoundStopNotification_OverO(context, miScheduleNo);
        }
        else {
            CreateSoundStopNotification_UnderO(context, miScheduleNo);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void CreateSoundStopNotification_OverO(Context context, int miScheduleNo) {
        Notification notification = null;
        String ticker = getString(R.string.app_name) + getString(R.string.txt_SoundStop_Notify_Ticker);
        String title = getSoundStopNotificationTitle(context, miScheduleNo);
        String text = getString(R.string.txt_SoundStop_Notify_Message);
        // The id is slot + 300, so each of the ten slots owns one notification; cancelling first
        // replaces any existing one.
        int nid = miScheduleNo + 300;
        int smallIconRedId = GetSoundStopNotification_SmallIconRedId();

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            //Cancel if already exists
            notificationManager.cancel(nid);

            PendingIntent pendingIntent = makeSoundStopPendingIntent(context, miScheduleNo);
            try {

                Bitmap largeBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon_soundstop_timerschedule_notify);

                // Ongoing, so it stays while the sound plays. RemoveSoundStopNotification cancels
                // it when playback ends.
                notification = new Notification.Builder(context, "NOTIFCHID_SOUND_STOP")
                        .setContentTitle(title)
                        .setContentText(text)
                        .setSmallIcon(smallIconRedId)
                        .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .setLargeIcon(largeBmp)
                        .setTicker(ticker)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .setWhen(System.currentTimeMillis())
                        .build();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            //Notify if notification object is created
            if (notification != null) {
                try {
                    notificationManager.notify(nid, notification);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Same notification built with NotificationCompat for versions before 8.0. A builder failure
     * leaves nothing posted.
     */
    private void CreateSoundStopNotification_UnderO(Context context, int miScheduleNo) {
        NotificationCompat.Builder notification = null;
        String ticker = getString(R.string.app_name) + getString(R.string.txt_SoundStop_Notify_Ticker);
        String title = getSoundStopNotificationTitle(context, miScheduleNo);
        String text = getString(R.string.txt_SoundStop_Notify_Message);
        int nid = miScheduleNo + 300;
        int smallIconRedId = GetSoundStopNotification_SmallIconRedId();

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            //Cancel if already exists
            notificationManager.cancel(nid);

            PendingIntent pendingIntent = makeSoundStopPendingIntent(context, miScheduleNo);
            try {

                notification = new NotificationCompat.Builder(context);
                Bitmap largeBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon_soundstop_timerschedule_notify);

                notification.setContentTitle(title);
                notification.setContentText(text);
                notification.setSmallIcon(smallIconRedId);
                notification.setColor(ContextCompat.getColor(context, R.color.colorAccent));
                notification.setLargeIcon(largeBmp);
                notification.setTicker(ticker);
                notification.setContentIntent(pendingIntent);
                notification.setAutoCancel(true);
                notification.setOngoing(true); //ongoing on
                notification.setWhen(System.currentTimeMillis());
            }
            catch (Exception ex) {
                ex.printStackTrace();
                notification = null;
            }

            //Notify if notification object is created
            if (notification != null) {
                try {
                    notificationManager.notify(nid, notification.build());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The title is the timer schedule label, the slot number counted from one, and the sound name
     * for the current engine; slot 0 shows as 1.
     */
    private String getSoundStopNotificationTitle(Context context, int miScheduleNo) {
        String titleStr = "";
        SharedPreferences prefs = null;
        String keyString = "";
        int soundCode = -1;
        String soundTitle = "";

        prefs = getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        //Get soundCode from preferences
        keyString = "Pref_Schedule_VoiceTimer_Sound_" + Integer.toString(miScheduleNo);
        soundCode = prefs.getInt(keyString, -1);

        int voiceEngine;
        synchronized (mParameterLockObject) {
            voiceEngine = mVoiceEngine;
        }

        //Get sound name for the current voice engine
        soundTitle = GetSoundTitle(context, soundCode, voiceEngine);

        titleStr = getString(R.string.txt_SoundStop_Title_TimerSchedule) + Integer.toString(miScheduleNo + 1) + " - " + soundTitle;

        return titleStr;
    }

    /**
     * Falls back to the no-sound text when the library returns an empty name.
     */
    private String GetSoundTitle(Context context, int voiceTimerSoundCode, int voiceEngine) {
        String soundTitle = "";

        soundTitle = VoiceTimeSignalLib.getVoiceTimerSoundName(context, voiceTimerSoundCode, voiceEngine);
        if (soundTitle.equalsIgnoreCase("") == true) {
            soundTitle = context.getString(R.string.txt_schedule_VoiceTimer_No_Sound);
        }

        return soundTitle;
    }

    /**
     * Cancels the slot's notification using the same slot + 300 id.
     */
    private void RemoveSoundStopNotification(Context context, int scheduleNo) {
        int nid = scheduleNo + 300;
        NotificationManager notificationManager = null;

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(nid);
        }
    }

    /**
     * Decides on the calling thread whether this trigger should sound. Mode 15 sounds only with
     * pre-three-second on, and takes the time three seconds ahead; mode 3 only with it off; mode
     * 16 only with the half-hour option on; any other mode always. A skipped trigger only
     * broadcasts the CPU release. A mode 15 alarm at 09:59:57 is spoken as 10:00.
     */
    private void SpeakTimeSignal(Context fcontext, final int fiMode) {
        int fbTimeProcess = 0;//1になった場合、音声を発する必要があるということ
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int fHour = cal.get(Calendar.HOUR_OF_DAY);
        int fMinute = cal.get(Calendar.MINUTE);
        int fAMorPM = cal.get(Calendar.AM_PM);
        boolean fbPre3Sec, fbHalfHour;

        synchronized (mParameterLockObject) {
            fbPre3Sec = mbTimeSignalPre3Sec;
            fbHalfHour = mbTimeSignalSpeakHalfHour;
        }

        if (fiMode == 15) {
            //Pre-3-second signal: speak the time 3 seconds ahead, only when enabled
            if (fbPre3Sec == true) {
                cal.add(Calendar.SECOND, 3);
                fHour = cal.get(Calendar.HOUR_OF_DAY);
                fMinute = cal.get(Calendar.MINUTE);
                fAMorPM = cal.get(Calendar.AM_PM);
                fbTimeProcess = 1;
            }
        }
        else if (fiMode == 3) {
            //On-time signal is skipped when the pre-3-second signal is enabled
            if (fbPre3Sec == false) {
                fbTimeProcess = 1;
            }
        }
        else if (fiMode != 16 || fbHalfHour == true) {
            //Half-hour signal (mode 16) only when enabled
            fbTimeProcess = 1;
        }

        if (fbTimeProcess == 1) {
            final int fiHour = fHour;
            final int fiMinute = fMinute;
            final int fiAMorPM = fAMorPM;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    SpeakTimeSignalThread(fcontext, fiMode, fiHour, fiMinute, fiAMorPM);
                }
            }).start();
        }
        else {
            SendCPURelease();
        }
    }

    /**
     * Synchronized on the service, so it also excludes the on-demand announcement methods that
     * lock the same monitor. It starts the signal and re-arms the timer if it fired late. It then
     * checks the finished flag once a second for at most 300 seconds, broadcasts the CPU release
     * and drops its wake lock.
     */
    private synchronized void SpeakTimeSignalThread(Context context, int fiMode, int fHour, int fMinute, int fAMorPM) {
        PowerManager.WakeLock wl = null;

        wl = LocalWakeLockCPUPowerOn(context, "VoiceTimeSignal:TimeSignalWakeLock", false);

        synchronized (mTimeSignalProcFinishedLockObject) {
            mTimeSignalProcFinished = false;
        }

        SpeakTimeSignalProc(context, fiMode, fHour, fMinute, fAMorPM);

        if (fiMode == 3) {
            SpeakTimeSignal0Adjustment(context);
        }
        else if (fiMode == 16) {
            SpeakTimeSignal30Adjustment(context);
        }
        else if (fiMode == 15) {
            SpeakTimeSignalPre3SecAdjustment(context);
        }

        //テキスト読み上げが終わるおよそ5分待つ
        //処理が終われば即終了する
        for (int k = 0; k < (60 * 5); k++) {
            synchronized (mTimeSignalProcFinishedLockObject) {
                if (mTimeSignalProcFinished == true) {
                    break;
                }
            }
            try {
                Thread.sleep(1000);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
        }

        SendCPURelease();
        LocalReleaseCPUPowerOn(wl);
    }

    /**
     * Slot numbers outside 0 to 9 are ignored. Valid ones run on a new thread, so the AlarmManager
     * calls leave the main thread.
     */
    private void SetScheduleTimerOnOff(Context fcontext, final int fiScheudleNo, final boolean fbOnOff) {
        if (fiScheudleNo >= 0 && fiScheudleNo < 10) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SetScheduleTimerOnOffProc(fcontext, fiScheudleNo, fbOnOff);
                }
            }).start();
        }
    }

    private void SetAlarmTimerOnOff(Context fcontext, final int fiAlarmNo, final boolean fbOnOff) {
        if (fiAlarmNo >= 0 && fiAlarmNo < 10) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SetAlarmTimerOnOffProc(fcontext, fiAlarmNo, fbOnOff);
                }
            }).start();
        }
    }

    /**
     * Arms or cancels a schedule slot's daily alarm. The next trigger is today at the stored HH:MM
     * with seconds zeroed, or tomorrow once that minute has been reached: at 08:30, a setting of
     * 08:30 goes to tomorrow and one of 09:00 to today. Cancel builds an identical PendingIntent,
     * which is how AlarmManager finds the one to remove.
     */
    private void SetScheduleTimerOnOffProc(Context context, int fiScheudleNo, boolean fbOnOff) {
        synchronized (mSetScheduleTimerOnOffLockObject) {
            SharedPreferences preferences = null;
            int HHfromPref = 0, MMfromPref = 0;
            String keyStr = "";
            PendingIntent timerAlarmPendingIntent = null;

            preferences = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
            timerAlarmPendingIntent = makeScheduleTimerPendingIntent(context, fiScheudleNo);

            if (fbOnOff == true) {
                String keyScheduleNoStr = Integer.toString(fiScheudleNo);

                keyStr = "Pref_Schedule_hour_" + keyScheduleNoStr;
                HHfromPref = preferences.getInt(keyStr, 0);

                keyStr = "Pref_Schedule_minute_" + keyScheduleNoStr;
                MMfromPref = preferences.getInt(keyStr, 0);

                int nowHH, nowMM;
                Date nowDate = new Date();
                Calendar nowCal = Calendar.getInstance();

                nowCal.setTime(nowDate);

                nowHH = nowCal.get(Calendar.HOUR_OF_DAY);
                nowMM = nowCal.get(Calendar.MINUTE);

                Calendar cal = nowCal;
                cal.set(Calendar.HOUR_OF_DAY, HHfromPref);
                cal.set(Calendar.MINUTE, MMfromPref);
                cal.set(Calendar.SECOND, 0);

                if (nowHH > HHfromPref ||
                        (nowHH == HHfromPref && nowMM >= MMfromPref)) {
                    //明日
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }

                // The period is one day.
                SetAlarmProc(context, AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), timerAlarmPendingIntent, true, AlarmManager.INTERVAL_DAY);
            } else {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (am != null) {
                    am.cancel(timerAlarmPendingIntent);
                }
            }
        }
    }

    /**
     * Alarm slot version of the schedule logic, using the Pref_Alarm_hour_ and Pref_Alarm_minute_
     * keys and the same today-or-tomorrow rule.
     */
    private void SetAlarmTimerOnOffProc(Context context, int fiAlarmNo, boolean fbOnOff) {
        synchronized (mSetAlarmTimerOnOffLockObjcet) {
            SharedPreferences preferences = null;
            int HHfromPref = 0, MMfromPref = 0;
            String keyStr = "";
            PendingIntent timerAlarmPendingIntent = null;

            preferences = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
            timerAlarmPendingIntent = makeAlarmTimerPendingIntent(context, fiAlarmNo);

            if (fbOnOff == true) {
                String keyAlarmNoStr = Integer.toString(fiAlarmNo);

                keyStr = "Pref_Alarm_hour_" + keyAlarmNoStr;
                HHfromPref = preferences.getInt(keyStr, 0);

                keyStr = "Pref_Alarm_minute_" + keyAlarmNoStr;
                MMfromPref = preferences.getInt(keyStr, 0);

                int nowHH, nowMM;
                Date nowDate = new Date();
                Calendar nowCal = Calendar.getInstance();

                nowCal.setTime(nowDate);

                nowHH = nowCal.get(Calendar.HOUR_OF_DAY);
                nowMM = nowCal.get(Calendar.MINUTE);

                Calendar cal = nowCal;
                cal.set(Calendar.HOUR_OF_DAY, HHfromPref);
                cal.set(Calendar.MINUTE, MMfromPref);
                cal.set(Calendar.SECOND, 0);


                if (nowHH > HHfromPref ||
                        (nowHH == HHfromPref && nowMM >= MMfromPref)) {
                    //明日
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }
                SetAlarmProc(context, AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), timerAlarmPendingIntent, true, AlarmManager.INTERVAL_DAY);
            } else {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (am != null) {
                    am.cancel(timerAlarmPendingIntent);
                }
            }
        }
    }

    /**
     * Separate request code ranges per action: time signal from 1000, schedule from 2000, alarm
     * from 4000, sound stop from 5000. Schedule slot 3 gives 2003; an unknown action gives 0.
     */
    private int makePendingIntentRequestCode(Context context, String unique_action, int incrementalCode) {
        int uniqueId = 0;

        if (unique_action.equalsIgnoreCase("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMESIGNAL_ALARM") == true) {
            uniqueId = incrementalCode + 1000;
        }
        else if (unique_action.equalsIgnoreCase("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMER_SCHEDULE") == true) {
            uniqueId = incrementalCode + 2000;
        }
        else if (unique_action.equalsIgnoreCase("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_ALARM") == true) {
            uniqueId = incrementalCode + 4000;
        }
        else if (unique_action.equalsIgnoreCase("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SOUND_STOP_BY_NOTIFY") == true) {
            uniqueId = incrementalCode + 5000;
        }

        return uniqueId;
    }

    /**
     * Cancels alarms set with the request code 0 and flags 0 intents in the forms built here: two
     * service intents for the hourly signals, and ten each for schedule and alarm broadcasts.
     * AlarmManager cancels only an exactly matching PendingIntent, so each form is rebuilt field
     * for field.
     */
    private void ResetOldPendingIntent(Context context) {
        final AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (am == null) {
            return;
        }
        Intent timerAlarmIntent = null;
        PendingIntent timerAlarmPendingIntent = null;

        timerAlarmIntent = new Intent(context, VoiceTimeSignalService.class);
        timerAlarmIntent.putExtra("PARAM_SERVICE_TRIGGER", 3);
        timerAlarmIntent.setData(Uri.parse("SCHEME://VOICETIMESIGNAL_SERVICE/TIMESIGNAL"));
        timerAlarmPendingIntent = PendingIntent.getService(getApplicationContext(), 0, timerAlarmIntent, 0);
        am.cancel(timerAlarmPendingIntent);

        timerAlarmIntent = new Intent(context, VoiceTimeSignalService.class);
        timerAlarmIntent.putExtra("PARAM_SERVICE_TRIGGER", 15);
        timerAlarmIntent.setData(Uri.parse("SCHEME://VOICETIMESIGNAL_SERVICE/TIMESIGNAL_PRE3SEC"));
        timerAlarmPendingIntent = PendingIntent.getService(getApplicationContext(), 0, timerAlarmIntent, 0);
        am.cancel(timerAlarmPendingIntent);

        for (int m = 0; m < 10; m++) {
            timerAlarmIntent = new Intent(context, TimerAlarmBroadcastReceiver.class);
            timerAlarmIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMER_SCHEDULE");
            timerAlarmIntent.putExtra("PARAM_SCHEDULE_NO", m);
            timerAlarmIntent.setData(makeScheduleTimerUriData(m));
            timerAlarmPendingIntent = PendingIntent.getBroadcast(context, 0, timerAlarmIntent, 0);
            am.cancel(timerAlarmPendingIntent);
        }

        for (int m = 0; m < 10; m++) {
            timerAlarmIntent = new Intent(context, TimerAlarmBroadcastReceiver.class);
            timerAlarmIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_ALARM");
            timerAlarmIntent.putExtra("PARAM_ALARM_NO", m);
            timerAlarmIntent.putExtra("PARAM_ALARM_MODE", 0);
            timerAlarmIntent.setData(makeAlarmTimerUriData(m));
            timerAlarmPendingIntent = PendingIntent.getBroadcast(context, 0, timerAlarmIntent, 0);
            am.cancel(timerAlarmPendingIntent);
        }
    }

    /**
     * On-hour alarm with timer code 0. The half-hour and pre-three-second intents use 30 and 10
     * and their own data URIs, so the three never match each other. FLAG_UPDATE_CURRENT refreshes
     * the extras of an existing one.
     */
    private PendingIntent makeTimeSignalPendingIntent(Context context) {
        Intent timerAlarmIntent = null;
        PendingIntent timerAlarmPendingIntent = null;
        int requestCode = -1;

        timerAlarmIntent = new Intent(context, TimerAlarmBroadcastReceiver.class);
        timerAlarmIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMESIGNAL_ALARM");
        timerAlarmIntent.putExtra("PARAM_TIMER_CODE", 0);
        timerAlarmIntent.setData(makeTimeSignalTimerUriData(0));
        timerAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        requestCode = VoiceTimeSignalLib.makePendingIntentRequestCode(context, "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMESIGNAL_ALARM", 0);
        timerAlarmPendingIntent = PendingIntent.getBroadcast(context, requestCode, timerAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return timerAlarmPendingIntent;
    }

    /**
     * Half-hour alarm, timer code 30.
     */
    private PendingIntent makeTimeSignal30PendingIntent(Context context) {
        Intent timerAlarmIntent = null;
        PendingIntent timerAlarmPendingIntent = null;
        int requestCode = -1;

        timerAlarmIntent = new Intent(context, TimerAlarmBroadcastReceiver.class);
        timerAlarmIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMESIGNAL_ALARM");
        timerAlarmIntent.putExtra("PARAM_TIMER_CODE", 30);
        timerAlarmIntent.setData(makeTimeSignalTimerUriData(30));
        timerAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        requestCode = VoiceTimeSignalLib.makePendingIntentRequestCode(context, "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMESIGNAL_ALARM", 30);
        timerAlarmPendingIntent = PendingIntent.getBroadcast(context, requestCode, timerAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return timerAlarmPendingIntent;
    }

    /**
     * Pre-three-second alarm, timer code 10.
     */
    private PendingIntent makePre3SecTimeSignalPendingIntent(Context context) {
        Intent timerAlarmIntent = null;
        PendingIntent timerAlarmPendingIntent = null;
        int requestCode = -1;

        timerAlarmIntent = new Intent(context, TimerAlarmBroadcastReceiver.class);
        timerAlarmIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMESIGNAL_ALARM");
        timerAlarmIntent.putExtra("PARAM_TIMER_CODE", 10);
        timerAlarmIntent.setData(makeTimeSignalTimerUriData(10));
        timerAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        requestCode = VoiceTimeSignalLib.makePendingIntentRequestCode(context, "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMESIGNAL_ALARM", 10);
        timerAlarmPendingIntent = PendingIntent.getBroadcast(context, requestCode, timerAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return timerAlarmPendingIntent;
    }

    /**
     * Per-slot schedule alarm. The slot appears in both the data URI and the request code, which
     * keeps the ten slots distinct.
     */
    private PendingIntent makeScheduleTimerPendingIntent(Context context, int miScheduleNo) {
        Intent timerAlarmIntent = null;
        PendingIntent timerAlarmPendingIntent = null;
        int requestCode = -1;

        timerAlarmIntent = new Intent(context, TimerAlarmBroadcastReceiver.class);
        timerAlarmIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMER_SCHEDULE");
        timerAlarmIntent.putExtra("PARAM_SCHEDULE_NO", miScheduleNo);
        timerAlarmIntent.setData(makeScheduleTimerUriData(miScheduleNo));

        requestCode = VoiceTimeSignalLib.makePendingIntentRequestCode(context, "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_TIMER_SCHEDULE", miScheduleNo);
        timerAlarmPendingIntent = PendingIntent.getBroadcast(context, requestCode, timerAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return timerAlarmPendingIntent;
    }

    /**
     * Per-slot alarm timer. PARAM_ALARM_MODE 0 matches the form used in ResetOldPendingIntent.
     */
    private PendingIntent makeAlarmTimerPendingIntent(Context context, int miAlaramNo) {
        Intent timerAlarmIntent = null;
        PendingIntent timerAlarmPendingIntent = null;
        int requestCode = -1;

        timerAlarmIntent = new Intent(context, TimerAlarmBroadcastReceiver.class);
        timerAlarmIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_ALARM");
        timerAlarmIntent.putExtra("PARAM_ALARM_NO", miAlaramNo);
        timerAlarmIntent.putExtra("PARAM_ALARM_MODE", 0);
        timerAlarmIntent.setData(makeAlarmTimerUriData(miAlaramNo));

        requestCode = VoiceTimeSignalLib.makePendingIntentRequestCode(context, "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_ALARM", miAlaramNo);
        timerAlarmPendingIntent = PendingIntent.getBroadcast(context, requestCode, timerAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return timerAlarmPendingIntent;
    }

	/**
	 * Tap action of the sound-stop notification: TimerAlarmBroadcastReceiver receives the slot as
	 * PARAM_SOUNDSTOP_TABLE_NO.
	 */
	private PendingIntent makeSoundStopPendingIntent(Context fcontext, int fiCodeNo){
		Intent intent = new Intent(fcontext, TimerAlarmBroadcastReceiver.class);
		intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SOUND_STOP_BY_NOTIFY");
		intent.putExtra("PARAM_SOUNDSTOP_TABLE_NO", fiCodeNo);
		intent.setData(makeSoundStopUriData(fiCodeNo));
		return PendingIntent.getBroadcast(fcontext,
				VoiceTimeSignalLib.makePendingIntentRequestCode(fcontext,
				"jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SOUND_STOP_BY_NOTIFY", fiCodeNo), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private Uri makeTimeSignalTimerUriData(int fiTableNo){
		return Uri.parse("" + "SCHEME://" + "VOICETIMESIGNAL_" + "TIMESIGNALTIMER" + "/" + Integer.toString(fiTableNo) + "/");
	}

	private Uri makeAlarmTimerUriData(int fiTableNo){
		return Uri.parse("" + "SCHEME://" + "VOICETIMESIGNAL_" + "ALARM" + "/" + Integer.toString(fiTableNo) + "/");
	}

	private Uri makeSoundStopUriData(int fiTableNo){
		return Uri.parse("" + "SCHEME://" + "VOICETIMESIGNAL_" + "SOUNDSTOP" + "/" + Integer.toString(fiTableNo) + "/");
	}

	/****************************************************/
	/**** Management Processes of SpeakTime Function ****/
	/****************************************************/
	//画面点灯時の時報読み上げ処理全般
	private synchronized void SpeakTheTimeAtScreenOnProcess(Context fcontex){
		// Synchronized on the service like the other announcement methods. The flag is read again
		// because the setting may have changed since the screen event. Type 1 takes the screen-on
		// notice method, tail, volume and clock settings.
		PowerManager.WakeLock wakelock = LocalWakeLockCPUPowerOn(fcontex, "VoiceTimeSignal:ScreenOnWakeLock", false);

		boolean bAtScreenOn = false;
		synchronized(mParameterLockObject){
			bAtScreenOn = mbSpeakTimeAtScreenOn;
		}
		if(!bAtScreenOn){
			LocalReleaseCPUPowerOn(wakelock);
			return;
		}

		SpeakTheTimeProcess(fcontex, false, 1);

		LocalReleaseCPUPowerOn(wakelock);
	}

	//端末シェイク時の時報読み上げ処理全般
	private synchronized void SpeakTheTimeByDeviceShakeProcess(Context fcontex){
		// Shake version; type 4 uses the shake settings.
		PowerManager.WakeLock wakelock = LocalWakeLockCPUPowerOn(fcontex, "VoiceTimeSignal:DeviceShakeWakeLock", false);

		boolean bAtDeviceShake = false;
		synchronized(mParameterLockObject){
			bAtDeviceShake = mbSpeakTimeByDeviceShake;
		}
		if(!bAtDeviceShake){
			LocalReleaseCPUPowerOn(wakelock);
			return;
		}

		SpeakTheTimeProcess(fcontex, false, 4);

		LocalReleaseCPUPowerOn(wakelock);
	}

	//時刻読み上げ処理共通部
	private void SpeakTheTimeProcess(Context fcontext, boolean bShowMessage, int fSpeakTypeCode){
		// Shared on-demand announcement. fSpeakTypeCode picks the settings: 1 screen on, 2 media
		// button, 3 after an alarm stops, 4 shake, 7 voice test, anything else (0 button, 5
		// widget) the push-button preferences. It applies the silent-mode and call rules, caps the
		// volume, starts playback through TimeSpeak and may show the clock; bShowMessage decides
		// whether toasts appear.
		int nNoticeMethod = 0;
		int nTail = 1;
		boolean bVolumeControl = false;
		boolean bShowClock = false;
		// The starting volume is the music maximum, at least 1; types 1 to 4 overwrite it with
		// their own setting.
		int nAudioMaxSetVolume = VoiceTimeSignalLib.getStreamMaxVolume(fcontext, AudioManager.STREAM_MUSIC);
		int nSetVolume = nAudioMaxSetVolume;
		if(nSetVolume < 1){ nSetVolume = 1; }
		int streamType = AudioManager.STREAM_MUSIC;

		SharedPreferences pref = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Activity.MODE_PRIVATE);

		int nSpeakCodeInSilentMode = 0;
		int nPhoneState = 0;
		boolean bSpeakWhileUsingPhone = false;
		boolean bJapanese = false;
		int nZeroPronunciation = 0;
		int nTimeFormat = 12;
		int nZeroOrTwelve = 12;
		int nIntervalMode = 0;
		// Settings shared by every type are copied in one lock hold.
		synchronized(mParameterLockObject){
			nSpeakCodeInSilentMode = mSpeakCodeInSilentMode;
			nPhoneState = mPhoneState;
			bSpeakWhileUsingPhone = mbSpeakWhileUsingPhone;
			bJapanese = mbJapaneseLocale;
			nZeroPronunciation = mZeroPronunciation;
			nTimeFormat = mTimeFormat;
			nZeroOrTwelve = mZeroOrTwelve;
			nIntervalMode = mVoiceInterval;
		}

		switch(fSpeakTypeCode){
			case 1:
			{
				synchronized(mParameterLockObject){
					bVolumeControl = mbSpeakTimeVolumeControl;
					nSetVolume = mSpeakTimeSetVolume;
					nNoticeMethod = mSpeakTimeNoticeMethod;
					nTail = mSpeakTimeTail;
					bShowClock = mbSpeakTimeShowClock;
				}
				break;
			}
			case 2:
			{
				synchronized(mParameterLockObject){
					bVolumeControl = mbSpeakTimeMbVolumeControl;
					nSetVolume = mSpeakTimeMbSetVolume;
					nNoticeMethod = mSpeakTimeMbNoticeMethod;
					nTail = mSpeakTimeMbTail;
					bShowClock = mbSpeakTimeMbShowClock;
				}
				break;
			}
			case 3:
			{
				synchronized(mParameterLockObject){
					bVolumeControl = mbSpeakTimeAsVolumeControl;
					nSetVolume = mSpeakTimeAsSetVolume;
					nTail = mSpeakTimeAsTail;
				}

				// Alarm announcements can use STREAM_ALARM instead of STREAM_MUSIC.
				if(pref.getInt("Pref_AlarmStreamType", 0) == 1){
					streamType = AudioManager.STREAM_ALARM;
				}
				break;
			}
			case 4:
			{
				synchronized(mParameterLockObject){
					bVolumeControl = mbSpeakTimeDsVolumeControl;
					nSetVolume = mSpeakTimeDsSetVolume;
					nNoticeMethod = mSpeakTimeDsNoticeMethod;
					nTail = mSpeakTimeDsTail;
					bShowClock = mbSpeakTimeDsShowClock;
				}
				break;
			}
			case 7:
			{
				nTail = pref.getInt("Pref_SpeakTime_PushButton_Tail", 1);
				break;
			}
			default:
			{
				nNoticeMethod = pref.getInt("Pref_SpeakTime_PushButton_NoticeMethod", 0);
				nTail = pref.getInt("Pref_SpeakTime_PushButton_Tail", 1);
				break;
			}
		}

		//オーディオシステム取得
		AudioManager am = (AudioManager)fcontext.getSystemService(Context.AUDIO_SERVICE);
		if(am == null){
			if(bShowMessage){
				ShowMessage(getResources().getString(R.string.msg_AudioNotSupport), Toast.LENGTH_LONG);
			}
			return;
		}

		//時刻設定
		Calendar calendarSpeakTime = Calendar.getInstance();
		calendarSpeakTime.setTimeInMillis(System.currentTimeMillis());
		calendarSpeakTime.get(Calendar.MONTH);
		calendarSpeakTime.get(Calendar.DAY_OF_MONTH);
		calendarSpeakTime.get(Calendar.DAY_OF_WEEK);
		int hour = calendarSpeakTime.get(Calendar.HOUR_OF_DAY);		//HOUR_OF_DAY:24H表記/HOUR:12H表記
		int minute = calendarSpeakTime.get(Calendar.MINUTE);
		int nAmPm = calendarSpeakTime.get(Calendar.AM_PM);

		//サイレントモードに関する処理
		int ringerMode = am.getRingerMode();
		// When sound is not allowed, the clock is still shown if that option is on, so the time is
		// shown without sound.
		if(ringerMode == AudioManager.RINGER_MODE_VIBRATE){
			if((nSpeakCodeInSilentMode == 3) || (nSpeakCodeInSilentMode == 1)){
			/**** 読み上げ設定を行う（時報の詳細設定処理へ続く） ****/
			}else{
				if(bShowMessage){
					ShowMessage(getResources().getString(R.string.msg_NoSpeakTimeInVibeMode), Toast.LENGTH_LONG);
				}
				if(bShowClock){
					DisplayClockForSpeakTime(fcontext, hour, minute);
				}
				return;
			}
		}else if(ringerMode == AudioManager.RINGER_MODE_SILENT){
			if(nSpeakCodeInSilentMode == 3){
			/**** 読み上げ設定を行う（時報の詳細設定処理へ続く） ****/
			}else{
				if(bShowMessage){
					ShowMessage(getResources().getString(R.string.msg_NoSpeakTimeInSilentMode), Toast.LENGTH_LONG);
				}
				if(bShowClock){
					DisplayClockForSpeakTime(fcontext, hour, minute);
				}
				return;
			}
		}else{
		/**** 読み上げ設定を行う（時報の詳細設定処理へ続く） ****/
		}

		//通話中に関する処理
		if((nPhoneState != TelephonyManager.CALL_STATE_IDLE) && (!bSpeakWhileUsingPhone)){
			// During a call nothing plays unless that is allowed, and the clock is not shown
			// either.
			return;
		}

		//時報読み上げ詳細設定処理
		int nSetVolumeTimeSignal = -1;
		// Volume cap as elsewhere: with a stream maximum of 15, a setting of 20 becomes 15. -1
		// means the volume is left alone.
		if(bVolumeControl){
			int nSysMaxVolume = VoiceTimeSignalLib.getStreamMaxVolume(fcontext, streamType);
			if((nSysMaxVolume > 0) && (nSetVolume > nSysMaxVolume)){
				nSetVolumeTimeSignal = nSysMaxVolume;
			}else{
				nSetVolumeTimeSignal = nSetVolume;
			}
		}

		// TimeSpeak returns after starting the playback thread, or at once when there is nothing
		// to play, so the clock appears while the time is spoken.
		TimeSpeak(fcontext, nNoticeMethod, hour, minute, nAmPm, nZeroOrTwelve, nTimeFormat, nTail, bVolumeControl, nSetVolumeTimeSignal, bJapanese, bSpeakWhileUsingPhone, nZeroPronunciation, nSpeakCodeInSilentMode, streamType, nIntervalMode);

		if(bShowClock){
			DisplayClockForSpeakTime(fcontext, hour, minute);
		}

		return;
	}

	/******************************************************/
	/**** Process for Displaying Clock on Application ****/
	/******************************************************/
	//時計を表示する処理
	private void DisplayClockForSpeakTime(Context fcontext, int fiHour, int fiMinute){
		//アプリ画面表示指示の状態にする
		int nShowClockTimeAS = 5;
		// Shows the clock with the screen forced on, and marks the screen-on as self-caused so it
		// does not stop a signal. DisplayAnalogClock only posts the overlay to the main handler,
		// so the flag and the screen wake lock are dropped right after posting.
		int nShowClockTransparencyAS = 0;
		synchronized(mParameterLockObject){
			nShowClockTimeAS = mShowClockTime;
			nShowClockTransparencyAS = mShowClockTransparency;
			mbSelfScreenTurnedOn = true;
		}

		//スクリーン点灯
		PowerManager.WakeLock WakeLockDispalyClock = LocalWakeLockCPUPowerOn(fcontext, "VoiceTimeSignal:TimeWavPlayWakeLock", true);

		//時計表示
		DisplayAnalogClock(fcontext, fiHour, fiMinute, nShowClockTimeAS, nShowClockTransparencyAS, false);

		//アプリ画面表示指示の状態を解除
		synchronized(mParameterLockObject){
			mbSelfScreenTurnedOn = false;
		}

		//スクリーン解除
		LocalReleaseCPUPowerOn(WakeLockDispalyClock);

		return;
	}

	/****************************************************************/
	/**** Management Processes of PlayOrStop Sound Voice Function ****/
	/****************************************************************/
	//音声再生停止処理（不定期音声再生用）
	private void PlayOrStopSpecifiedSoundProcess(Context fcontext, int fiCode, int fiPlayCount, boolean fbPlaySetVolume, int fiSetVolume, boolean fbTestMode, int fiTableNo, int fiStreamType){
		// In test mode, a second request stops the running test and returns, while a first one
		// marks it running. The sound then plays with its sound-stop notification.
		if(fbTestMode){
			boolean bTestRunning;
			synchronized(mVoiceTimerTestLockObject){
				bTestRunning = mbVoiceTimerTestRunning;
			}
			if(bTestRunning){
				synchronized(mVoiceTimerTestLockObject){
					mbVoiceTimerTestRunning = false;
				}
				ShowMessage(getString(R.string.msg_schedule_VoiceTimer_Test_Stop), Toast.LENGTH_SHORT);
				return;
			}else{
				synchronized(mVoiceTimerTestLockObject){
					mbVoiceTimerTestRunning = true;
				}
				ShowMessage(getString(R.string.msg_schedule_VoiceTimer_Test_Start), Toast.LENGTH_SHORT);
			}
		}

		PlaySpecifiedSoundProcess(fcontext, fiCode, fiPlayCount, fbPlaySetVolume, fiSetVolume, fbTestMode, true, fiTableNo, fiStreamType);
	}

	//再生処理
	private void PlaySpecifiedSoundProcess(Context fcontext, int fiCode, int fiPlayCount, boolean fbPlaySetVolume, int fiSetVolume, boolean fbTestMode, boolean fbUseNotification, int fiReqTableNo, int fiStreamType){
		// Plays a schedule timer sound in slot fiReqTableNo, clamped to 0 to 9. A busy slot is
		// stopped first: its flag is raised and this call waits, 100 ms at a time, until the old
		// thread clears itself; the flag is then cleared for the new run. Codes 101 to 103
		// vibrate; other codes play clips or the current time.
		if(fiCode < 0){ return; }

		int fiSpeakCodeInSilentMode;
		int nPhoneState;
		boolean fbSpeakWhileUsingPhone;
		int fiVoiceEngine;
		synchronized(mParameterLockObject){
			fiSpeakCodeInSilentMode = mSpeakCodeInSilentMode;
			nPhoneState = mPhoneState;
			fbSpeakWhileUsingPhone = mbSpeakWhileUsingPhone;

			fiVoiceEngine = mVoiceEngine;
		}

		if((nPhoneState != TelephonyManager.CALL_STATE_IDLE) && (!fbSpeakWhileUsingPhone)){
			return;
		}

		int TableNo = 0;
		if(fiReqTableNo < 0){
			TableNo = 0;
		}else if(fiReqTableNo >= mbSoundStopFlagTable.length){
			TableNo = mbSoundStopFlagTable.length - 1;
		}else{
			TableNo = fiReqTableNo;
		}

		Thread PlaySound = null;
		synchronized(mPlaySoundThreadLockObject){
			PlaySound = mPlaySoundThread[TableNo];
		}
		if(PlaySound != null){
			synchronized(mPlaySoundThreadLockObject){
				mbSoundStopFlagTable[TableNo] = true;
			}

			// Waits for the old thread to see its stop flag and remove itself from the slot.
			do{
				ThreadSleep(100);
				synchronized(mPlaySoundThreadLockObject){
					PlaySound = mPlaySoundThread[TableNo];
				}
			}while(PlaySound != null);
		}
		synchronized(mSoundStopFlagObject){
			mbSoundStopFlagTable[TableNo] = false;
		}

		// Vibration codes build a wait and a buzz: 101 waits 1200 ms and vibrates 800 ms, 102
		// vibrates 400 ms and 103 vibrates 200 ms. This path does not check the ringer mode.
		if((fiCode >= 101) && (fiCode <= 103)){
		//1）バイブレータ鳴動処理

			if(fbUseNotification){
				CreateSoundStopNotification(fcontext, TableNo);
			}

			List<Long> vibList = new ArrayList<Long>();
			vibList.clear();

			switch(fiCode){
				case 101:{
					vibList.add((long)1200);
					vibList.add((long)800);
					break;
				}
				case 102:{
					vibList.add((long)1200);
					vibList.add((long)400);
					break;
				}
				case 103:{
					vibList.add((long)1200);
					vibList.add((long)200);
					break;
				}
				default :{
					break;
				}
			}

			if(vibList.size() > 0){
				final List<Long> fVibList = new ArrayList<Long>(vibList);

				Thread PlayThread = null;
				synchronized(mPlaySoundThreadLockObject){
					PlayThread = mPlaySoundThread[TableNo];
				}
				while(PlayThread != null){
					ThreadSleep(100);
					synchronized(mPlaySoundThreadLockObject){
						PlayThread = mPlaySoundThread[TableNo];
					}
				}

				final int fiTableNo = TableNo;
				// The thread removes its own slot entry at the end, which is what waiting callers
				// poll for.
				mPlaySoundThread[TableNo] = new Thread(new Runnable(){
					public void run(){
						Looper.prepare();

						PowerManager.WakeLock WakeLockPlaySound = LocalWakeLockCPUPowerOn(fcontext, "VoiceTimeSignal:VibPlayWakeLock", false);

						PlaySoundVibList(fcontext, fVibList, fiPlayCount, fbSpeakWhileUsingPhone, fbTestMode, fiTableNo);

						fVibList.clear();

						if(fbTestMode){
							synchronized(mVoiceTimerTestLockObject){
								mbVoiceTimerTestRunning = false;
							}
						}

						RemoveSoundStopNotification(fcontext, fiTableNo);

						//スクリーン解除
						LocalReleaseCPUPowerOn(WakeLockPlaySound);
						synchronized(mPlaySoundThreadLockObject){
							if(mPlaySoundThread[fiTableNo] != null){
								mPlaySoundThread[fiTableNo].interrupt();
								mPlaySoundThread[fiTableNo] = null;
							}
						}
					}
				});
				mPlaySoundThread[TableNo].start();
			}
			vibList.clear();
		}else{
		//2）効果音（.wav)処理
			AudioManager am = (AudioManager)fcontext.getSystemService(Context.AUDIO_SERVICE);	//Resourceからシステムサービス取得
			if(am == null){
				if(fbTestMode){
					ShowMessage(getResources().getString(R.string.msg_AudioNotSupport), Toast.LENGTH_LONG);	//システムサービス取得失敗時の表示設定
					synchronized(mVoiceTimerTestLockObject){
						mbVoiceTimerTestRunning = false;
					}
				}
				return;
			}

			int ringerMode = am.getRingerMode();

			// Clips follow the same silent-mode rule as announcements; a test shows the reason and
			// clears its running flag.
			if(ringerMode == AudioManager.RINGER_MODE_VIBRATE){
				if((fiSpeakCodeInSilentMode == 3) || (fiSpeakCodeInSilentMode == 1)){
				/**** 読み上げ設定を行う（wav音声リスト読み上げ処理へ続く） ****/
				}else{
					if(fbTestMode){
						ShowMessage(getResources().getString(R.string.msg_NoSpeakTimeInVibeMode), Toast.LENGTH_LONG);
						synchronized(mVoiceTimerTestLockObject){
							mbVoiceTimerTestRunning = false;
						}
					}
					return;
				}
			}else if(ringerMode == AudioManager.RINGER_MODE_SILENT){
				if(fiSpeakCodeInSilentMode == 3){
				/**** 読み上げ設定を行う（wav音声リスト読み上げ処理へ続く） ****/
				}else{
					if(fbTestMode){
						ShowMessage(getResources().getString(R.string.msg_NoSpeakTimeInSilentMode), Toast.LENGTH_LONG);
						synchronized(mVoiceTimerTestLockObject){
							mbVoiceTimerTestRunning = false;
						}
					}
					return;
				}
			}else{
			/**** 読み上げ設定を行う（wav音声リスト読み上げ処理へ続く） ****/
			}

			//wav命令設定処理
			int nSetVolumeTimeSignal = -1;
			if(fbPlaySetVolume){
				int nSysMaxVolume = VoiceTimeSignalLib.getStreamMaxVolume(fcontext, fiStreamType);
				if((nSysMaxVolume > 0) && (fiSetVolume > nSysMaxVolume)){
					nSetVolumeTimeSignal = nSysMaxVolume;
				}else{
					nSetVolumeTimeSignal = fiSetVolume;
				}
			}

			if(fbUseNotification){
				CreateSoundStopNotification(fcontext, TableNo);
			}

			int codeVoiceSound = VoiceTimeSignalLib.getVoiceTimerSoundResource(fcontext, fiCode);
			List<Integer> timeWavList = new ArrayList<Integer>();
			timeWavList.clear();

			ArrayList<String> TimeSpeechTextList = new ArrayList<String>();
			TimeSpeechTextList.clear();

			// Codes below 1301 are plain timer sounds of one clip. 1301 and above announce the
			// current time as an alarm would, as clips or as TTS text depending on the engine.
			if(fiCode < 1301){
				timeWavList.add(codeVoiceSound);
			}else{
				SharedPreferences pref = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Activity.MODE_PRIVATE);

				int nTimeFormat		= pref.getInt("Pref_TimeFormat", 12);
				int nZeroOrTwelve	= pref.getInt("Pref_ZeroOrTwelve", 12);
				boolean bJapanese	= VoiceTimeSignalLib.isDefaultLocaleJapan();
				int nZeroPronunciation = pref.getInt("Pref_ZeroPronunciation", 0);
				int nIntervalMode = pref.getInt("Pref_VoiceInterval", 0);

				if(fiVoiceEngine != 1){
					timeWavList = VoiceTimeSignalLib.CreateNowTimeWavSoundTableForAlarm(fiCode, timeWavList, nZeroOrTwelve, nTimeFormat, bJapanese, nZeroPronunciation, nIntervalMode);
				}else{
					TimeSpeechTextList = VoiceTimeSignalLib.CreateNowTimeSpeechTextTable(fcontext, fiCode, TimeSpeechTextList, nZeroOrTwelve, nTimeFormat, bJapanese);
				}
			}

			if((timeWavList.size() > 0) || (TimeSpeechTextList.size() > 0)){
				final int fiSetVolume2 = nSetVolumeTimeSignal;

				final List<Integer> ftimeWavList = new ArrayList<Integer>(timeWavList);
				int fiVoiceRate;
				int fiVoicePitch;
				synchronized(mParameterLockObject){
					fiVoiceRate = mVoiceRate;
					fiVoicePitch = mVoicePitch;
				}

				// The TTS text reaches the thread as one string; PlaySoundWavList splits it again
				// with VoiceTimeSignalLib.SeparateSpeechText.
				final String fstrSpeechText = VoiceTimeSignalLib.makeTextFromArrayString(TimeSpeechTextList);

				Thread PlayThread = null;
				synchronized(mPlaySoundThreadLockObject){
					PlayThread = mPlaySoundThread[TableNo];
				}
				while(PlayThread != null){
					ThreadSleep(100);
					synchronized(mPlaySoundThreadLockObject){
						PlayThread = mPlaySoundThread[TableNo];
					}
				}

				final int fiTableNo = TableNo;
				mPlaySoundThread[TableNo] = new Thread(new Runnable(){
					public void run(){
						Looper.prepare();

						PowerManager.WakeLock WakeLockPlaySound = LocalWakeLockCPUPowerOn(fcontext, "VoiceTimeSignal:PlaySoundWakeLock", false);

						PlaySoundWavList(fcontext, ftimeWavList, fiPlayCount, fbPlaySetVolume, fiSetVolume2, fbSpeakWhileUsingPhone, fbTestMode, fiSpeakCodeInSilentMode, fiTableNo, fiStreamType, fstrSpeechText, fiVoiceRate, fiVoicePitch);

						ftimeWavList.clear();

						if(fbTestMode){
							synchronized(mVoiceTimerTestLockObject){
								mbVoiceTimerTestRunning = false;
							}
						}

						RemoveSoundStopNotification(fcontext, fiTableNo);

						//スクリーン解除
						LocalReleaseCPUPowerOn(WakeLockPlaySound);
						synchronized(mPlaySoundThreadLockObject){
							if(mPlaySoundThread[fiTableNo] != null){
								mPlaySoundThread[fiTableNo].interrupt();
								mPlaySoundThread[fiTableNo] = null;
							}
						}
					}
				});
				mPlaySoundThread[TableNo].start();
			}
			timeWavList.clear();
		}
	}

	/**
	 * Vibrates with a pattern: VibrationEffect on Android 8.0 and later, the older vibrate(long[],
	 * int) before that.
	 */
	@SuppressWarnings("deprecation")
	void DoVibrationPattern(Vibrator vibrator, long[] pattern, int repeat) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			DoVibrationPattern_OverO(vibrator, pattern, repeat);
		} else {
			DoVibrationPattern_UnderO(vibrator, pattern, repeat);
		}
	}

	@SuppressLint("NewApi")
	void DoVibrationPattern_OverO(Vibrator vibrator, long[] pattern, int repeat) {
		if(vibrator != null){
			VibrationEffect effect = VibrationEffect.createWaveform(pattern, repeat);
			vibrator.vibrate(effect);
		}
	}

	@SuppressWarnings("deprecation")
	void DoVibrationPattern_UnderO(Vibrator vibrator, long[] pattern, int repeat) {
		if(vibrator != null){
			vibrator.vibrate(pattern, repeat);
		}
	}

	/**
	 * One vibration of timeMS milliseconds at the default amplitude. Both API paths return at once
	 * while the device vibrates on its own.
	 */
	@SuppressWarnings("deprecation")
	void DoVibrationTime(Vibrator vibrator, long timeMS) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			DoVibrationTime_OverO(vibrator, timeMS);
		} else {
			DoVibrationTime_UnderO(vibrator, timeMS);
		}
	}

	@SuppressLint("NewApi")
	void DoVibrationTime_OverO(Vibrator vibrator, long timeMS) {
		if(vibrator != null){
			VibrationEffect effect = VibrationEffect.createOneShot(timeMS, VibrationEffect.DEFAULT_AMPLITUDE);
			vibrator.vibrate(effect);
		}
	}

	@SuppressWarnings("deprecation")
	void DoVibrationTime_UnderO(Vibrator vibrator, long timeMS) {
		if(vibrator != null) {
			vibrator.vibrate(timeMS);
		}
	}

	// メディアボタンによる音声での時刻読み上げ処理
	private synchronized void SpeakTheTimeByMediaButtonProcess(Context context)
	{
		// Media-button version. The flag is read again because the headset option may switch it
		// off between the press and this thread. Type 2 uses the media-button settings.
		PowerManager.WakeLock wakeLock
				= LocalWakeLockCPUPowerOn(context, "VoiceTimeSignal:MediaButtonWakeLock", false);
		// スレッド間のデータを同期
		boolean bSpeakTimeByMediaButton;
		synchronized (mParameterLockObject)
		{
			bSpeakTimeByMediaButton = mbSpeakTimeByMediaButton;
		}
		if (bSpeakTimeByMediaButton == false) {
			LocalReleaseCPUPowerOn(wakeLock);
			return;
		}
		SpeakTheTimeProcess(context, false, 2);
		LocalReleaseCPUPowerOn(wakeLock);
	}

	// <<< 一定時刻の報時処理 >>>
	// 【引数】
	// Context context コンテキスト
	// int nNoticeMethod 通知方法（時報の種類。0かつ音声エンジンがTTSのときはTTSで読み上げ）
	// int nHour 時
	// int nMinute 分
	// int nAmPm 午前・午後 (Calendar.AM_PM 0:午前 1:午後)
	// int nZeroOrTwelve 12時間表示での0時の読み方 (0:0時 0以外:12時)
	// int nTimeFormat 時刻の形式 (24:24時間表示 それ以外:12時間表示)
	// int nTail 語尾の種類
	// boolean bChangeVolume 音量の一時変更
	// int nVolume 変更後の音量
	// boolean bJapanese 日本語で読み上げる (true：日本語)
	// boolean speakWhileUsingPhone  着信時読み上げ停止解除 (true：解除)
	// int nZeroPronunciation 0の読み方（日本語音声の種類）
	// int speakCodeInSilentMode サイレントモード時の読み上げ方法
	// int nStreamID 音量の種類
	//                   (STREAM_VOICE_CALL/STREAM_MUSIC/STREAM_RING などのいづれか)
	// int nVoiceInterval 音声の間隔
	private void TimeSpeak(Context context, int nNoticeMethod, int nHour, int nMinute, int nAmPm,
						   int nZeroOrTwelve, int nTimeFormat, int nTail,
						   boolean bChangeVolume, int nVolume, boolean bJapanese, boolean speakWhileUsingPhone,
						   int nZeroPronunciation, int speakCodeInSilentMode, int nStreamID, int nVoiceInterval
	)
	{
		// Builds the announcement (TTS text or clip ids) on the caller's thread and starts one
		// playback thread. It first waits, 100 ms at a time, until any earlier playback thread has
		// cleared mTimeWavPlayThread, so announcements never overlap and the caller blocks for
		// that long.
		int nVoiceEngine;
		boolean bTTSavailable;

		// スレッド間のデータを同期
		synchronized (mParameterLockObject)
		{
			nVoiceEngine = mVoiceEngine;
			bTTSavailable = mbTTSavailable;
		}

		List<Integer> wavList = new ArrayList<Integer>();	// 時報処理にて与えられた音声リスト
		ArrayList<String> speechList = new ArrayList<>();	// TTSにて読み上げるテキストリスト
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Today's month (counted from 1 here), date and weekday are passed to the list builders.
		int nToDayMonth = cal.get(Calendar.MONTH) + 1;
		int nToDayDate = cal.get(Calendar.DATE);
		int nToDayDay = cal.get(Calendar.DAY_OF_WEEK);
		// TTS is used only for nNoticeMethod 0. Other modes build a resource list even when the TTS
		// engine is selected.
		if ((nNoticeMethod == 0)
				&& (nVoiceEngine == 1))	// 音声エンジンがTTSの場合
		{
			// 読み上げるテキストリストを作成
			if (bTTSavailable == false) {
				ShowMessage(getString(R.string.msg_TextToSpeech_UnAvailable), Toast.LENGTH_LONG);
				return;
			}
			speechList = VoiceTimeSignalLib.CreateTimeSpeechText(
					context,
					nToDayMonth, nToDayDate, nToDayDay,
					nHour, nMinute, nAmPm,
					nZeroOrTwelve, nTimeFormat, nTail,
					false,
					false,
					false,
					bJapanese,
					0,
					0
			);

		} else {
			// 音声リストを作成する
			wavList = VoiceTimeSignalLib.CreateTimeWavList(
					nNoticeMethod, //時報の種類
					nToDayMonth, nToDayDate, nToDayDay,
					nHour, nMinute, nAmPm,
					nZeroOrTwelve, nTimeFormat, nTail,
					false,
					false,
					false,
					bJapanese,
					nZeroPronunciation,
					nVoiceInterval,
					0,
					0
			);
		}
		if ((wavList.size() > 0) || (speechList.size() > 0)) {
			// The thread gets its own copy, because wavList is cleared as soon as this method
			// returns.
			List<Integer> wavList_copy
					= new ArrayList<>(wavList);	//現在の音声リストのコピー
			int nVoiceRate;
			int nVoicePitch;

			// スレッド間のデータを同期
			synchronized (mParameterLockObject)
			{
				nVoiceRate = mVoiceRate;
				nVoicePitch = mVoicePitch;
			}
			String strSpeechText
					= VoiceTimeSignalLib.makeTextFromArrayString(speechList);

			// 時刻読み上げを再生させるスレッドの処理
			// (スレッド実体は既に音声再生中なら音声再生終了を待つ)
			Thread playThread = null;
			// スレッド間のデータを同期
			synchronized (mTimeWavPlayThreadLockObject) {
				playThread = mTimeWavPlayThread;
			}
			while (playThread != null) {
				// スレッド終了待ち
				ThreadSleep(100);
				// スレッド間のデータを同期
				synchronized (mTimeWavPlayThreadLockObject) {
					playThread = mTimeWavPlayThread;
				}
			}
			// The thread takes mPlayWav_LockObject for its whole run, so it also waits out any
			// test, sample or signal playback. Announcements are not stoppable by screen events,
			// since bStoppable is false.
			mTimeWavPlayThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					// この同期呼び出しにおいて再生終了(音声再生ロック解除)まで待たれる
					synchronized (mPlayWav_LockObject) {
						PowerManager.WakeLock wakeLock
								= LocalWakeLockCPUPowerOn(context, "VoiceTimeSignal:TimeWavPlayWakeLock", false);
						PlayTimeWavList(
								context,
								wavList_copy, bChangeVolume, nVolume, speakWhileUsingPhone, false,
								speakCodeInSilentMode, nStreamID, strSpeechText, nVoiceRate, nVoicePitch);
						wavList_copy.clear();
						LocalReleaseCPUPowerOn(wakeLock);
						// 再生処理終了後はスレッドの強制終了を行う
						if (mTimeWavPlayThread != null) {
							mTimeWavPlayThread.interrupt();
							synchronized (mTimeWavPlayThreadLockObject) {
								mTimeWavPlayThread = null;
							}
						}
					}
				}
			});
			mTimeWavPlayThread.start();
		}
		wavList.clear();
	}

	/**
	 * サイレントモード対応のメロディーウェーブファイル再生処理
	 * （再生中はオーディオフォーカスを確保する）
	 *
	 * @param context        　　       コンテキスト
	 * @param iResIds       　再生する音のID配列
	 * @param PlayTimes      　音の再生回数（１以下で指定された場合は再生しない）.
	 * @param bVolumeChange  　音量の変更（音声再生時の一時的な変更）
	 * @param nVolume        　変更後の音量　（-1の場合は変更しない）
	 * @param speakWhileUsingPhone   電話中の再生
	 * @param bVoiceTimerTest        音声時報サービスの試し時報設定画面呼び出し状態
	 * @param speakCodeInSilentMode  サイレントモード時の読み上げ方法
	 * @param soundStopFlagIndex   	 停止	フラグ配列へのインデックス
	 * @param nStreamID       		音の種類 (voice/music/alarm)
	 * @param speechText     TTS使用時の読み上げテキスト
	 * @param nVoiceRate           読み上げ速度
	 * @param nVoicePitch          読み上げ音程
	 */
	private void PlaySoundWavList(
				Context context, List<Integer> iResIds, int PlayTimes, boolean bVolumeChange, int nVolume,
				boolean speakWhileUsingPhone, boolean bVoiceTimerTest, int speakCodeInSilentMode,
				int soundStopFlagIndex, int nStreamID, String speechText, int nVoiceRate, int nVoicePitch)
	{
		// 読み上げテキストも音声再生もなし→そのままリターン
		if((PlayTimes < 1) && (speechText.length() < 1)){return;}

		// Plays the clip list PlayTimes times with a 500 ms pause after each round, then the TTS
		// text PlayTimes times. Before each clip or round it stops on a call, a ringer change the
		// silent-mode rule forbids, lost focus, the slot's stop flag or, in test mode, a cleared
		// test flag. PlayTimes 2 with clips a and b gives a, b, pause, a, b, pause.
		int listMax = iResIds.size();
		// 音声再生リスト内にデータ無し　かつ　読み上げテキスト無しは処理を行わない
		if((listMax < 1) && (speechText.length() < 1)){return;}

		if (soundStopFlagIndex < 0) {soundStopFlagIndex = 0;}	// 停止フラグインデックスがマイナスならゼロに
		if (soundStopFlagIndex >= mbSoundStopFlagTable.length) {	// 停止フラグインデックスが段落数を超えてたら
			soundStopFlagIndex = mbSoundStopFlagTable.length - 1;	// 最後の段落の停止フラグインデックスに上書き
		}

		boolean audioFocusOK = true;
		Object focusListener = null;
		int audioFocus;
		// スレッド間のデータを同期
		synchronized (mParameterLockObject)
		{
			audioFocus = mAudioFocus;
			mbAudioFocusLose = false;
		}
		// Volume before any change, restored at the end. A negative value means it could not be
		// read, and nothing is restored.
		int nPreviousVolume = VoiceTimeSignalLib.getCurrentStreamVolume(context, nStreamID);
		boolean bChangedVolume = false;
		// オーディオフォーカス処理、音量一時変更
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if(audioManager != null) {
			if(audioFocus != 0){	// 0: オーディオフォーカスを取得しない
				focusListener = MakeAudioFocusListener(context);
				if(SendRequestAudioFocus(audioManager, focusListener,
						audioFocus, nStreamID) == false){
					audioFocusOK = false;
				}
			}

			if (bVolumeChange && (nVolume >= 0)
					&& audioFocusOK)
			{
				audioManager.setStreamVolume(nStreamID, nVolume, 0);
				bChangedVolume = true;
			}
		}

		// Ringer mode at the start. A change during playback applies the silent-mode rule again,
		// and an allowed change becomes the new reference.
		int ringerMode;
		// スレッド間のデータを同期
		synchronized (mParameterLockObject)
		{
			ringerMode = mRingerMode;
		}

		ArrayList<String> speechList = new ArrayList<>();	// TTSにて読み上げるテキストリスト
		if(speechText.length() > 0){
			speechList = VoiceTimeSignalLib.SeparateSpeechText(
					context, speechText, speechList);
		}

		// 音声再生処理
		int iIndex = 0;
		int phoneState;
		int nowRingerMode;
		boolean audioFocusLose;
		boolean soundStopFlag;
		boolean stopPlay = false;

		if((PlayTimes > 0) && (listMax > 0)){
			List<String> resUriList = new ArrayList<String>();
			for(int resIndex = 0; resIndex < listMax; resIndex++){
				int resId = iResIds.get(resIndex);
				resUriList.add("android.resource://" + getPackageName() + "/" + Integer.toString(resId));
			}

			// MediaPlayerオブジェクトの作成 <<<
			MediaPlayer mpPlayer = new MediaPlayer();
			// One player is reused for every clip; stop and reset after each clip let
			// setDataSource accept the next one.
			VoiceTimeSignalLib.SetMediaPlayerStreamType(mpPlayer, nStreamID);
			mpPlayer.setLooping(false);
			// >>>

			// 再生ループ
			for(iIndex = 0; iIndex < (PlayTimes); iIndex++){
				for(int paramIndex = 0; paramIndex < listMax; paramIndex++){
					// スレッド間のデータを同期
					synchronized (mParameterLockObject)
					{
						phoneState = mPhoneState;
						nowRingerMode = mRingerMode;
						audioFocusLose = mbAudioFocusLose;
					}
					if(	(phoneState == TelephonyManager.CALL_STATE_IDLE)
							|| speakWhileUsingPhone)
					{
						if(ringerMode != nowRingerMode){
							// マナーモード/サイレントモードへ変わったときの読み上げ可否
							if(	((nowRingerMode == AudioManager.RINGER_MODE_VIBRATE)
									&& ((speakCodeInSilentMode != 3)
									&& (speakCodeInSilentMode != 1)))
									|| ((nowRingerMode == AudioManager.RINGER_MODE_SILENT)
									&& (speakCodeInSilentMode != 3)))
							{
								stopPlay = true;
								break;
							}
							ringerMode = nowRingerMode;
						}
						if(audioFocusLose == false){
							// スレッド間のデータを同期
							synchronized (mSoundStopFlagObject)
							{
								soundStopFlag
										= mbSoundStopFlagTable[soundStopFlagIndex];
							}
							if(soundStopFlag == false){
								if(bVoiceTimerTest){
									// スレッド間のデータを同期
									synchronized (mVoiceTimerTestLockObject)
									{
										if(mbVoiceTimerTestRunning == false){
											stopPlay = true;
											break;
										}
									}
								}
								String strUri = resUriList.get(paramIndex);
								try {
									// 音声再生時
									mpPlayer.setDataSource(context, Uri.parse(strUri));
									mpPlayer.prepare();
									mpPlayer.seekTo(0);	// 再生開始位置  ミリ秒
									mpPlayer.start();		// 再生開始
									while (mpPlayer.isPlaying()){
										try {
											Thread.sleep(10);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									mpPlayer.stop();
									mpPlayer.reset();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}else{
								stopPlay = true;
								break;
							}
						}else{
							stopPlay = true;
							break;
						}
					}else{
						stopPlay = true;
						break;
					}
				}
				// stopPlay set inside the clip loop only leaves that loop, so it is checked here
				// to end the remaining rounds.
				if(stopPlay){
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mpPlayer.release();
			resUriList.clear();
		}

		// TTS runs only if the clips were not stopped. Each round runs the same checks, then
		// SpeechWithTTSEngine blocks until the text is spoken or stopped; -1 means the engine
		// reported an error.
		if((stopPlay == false) && (speechList.size() > 0)){
			CheckAndReCreateTTS(context);
			SetParametersOfTTSEngine(true, nStreamID, false, 1.0f);

			// TTSの再生
			for(iIndex = 0; iIndex < (PlayTimes); iIndex++){
				// スレッド間のデータを同期
				synchronized (mParameterLockObject)
				{
					phoneState = mPhoneState;
					nowRingerMode = mRingerMode;
					audioFocusLose = mbAudioFocusLose;
				}
				if(	(phoneState != TelephonyManager.CALL_STATE_IDLE)
						&& !speakWhileUsingPhone)
				{
					break;
				}
				if(ringerMode != nowRingerMode){
					if(	((nowRingerMode == AudioManager.RINGER_MODE_VIBRATE)
							&& ((speakCodeInSilentMode != 3)
							&& (speakCodeInSilentMode != 1)))
							|| ((nowRingerMode == AudioManager.RINGER_MODE_SILENT)
							&& (speakCodeInSilentMode != 3)))
					{
						break;
					}
					ringerMode = nowRingerMode;
				}
				if(audioFocusLose){
					break;
				}
				// スレッド間のデータを同期
				synchronized (mSoundStopFlagObject)
				{
					soundStopFlag = mbSoundStopFlagTable[soundStopFlagIndex];
				}
				if(soundStopFlag){
					break;
				}
				if(bVoiceTimerTest){
					// スレッド間のデータを同期
					synchronized (mVoiceTimerTestLockObject)
					{
						if(mbVoiceTimerTestRunning == false){
							break;
						}
					}
				}
				if(SpeechWithTTSEngine(context, speechList, nVoiceRate, nVoicePitch,
						speakWhileUsingPhone, false, speakCodeInSilentMode, true) == -1){
					ShowMessage(context.getString(R.string.msg_TextToSpeech_Error), Toast.LENGTH_LONG);
					break;
				}
				if(stopPlay){
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// オーディオフォーカス処理、音量を元に戻す
		if(audioManager != null){
			// The volume goes back one second after the sound ends, and focus is released only if
			// it was granted.
			if(  (bChangedVolume)
					&& (nPreviousVolume >= 0))
			{
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				audioManager.setStreamVolume(nStreamID, nPreviousVolume, 0);
			}
			if(audioFocusOK){
				AbandonAudioFocus(audioManager, focusListener,
						nStreamID, audioFocus);
			}
		}
	}

	/**
	 * バイブレーションの振動再生実行
	 *  バイブ以外の時間調整も兼ねる
	 *
	 * @param context        　　  コンテキスト
	 * @param nTimes_List    　振動による待機時間（ミリ秒）
	 * @param PlayTimes      　音の再生回数（１以下で指定された場合は再生しない）.
	 * @param speakWhileUsingPhone   電話中の再生
	 * @param bVoiceTimerTest        音声時報サービスの試し時報設定画面呼び出し状態
	 * @param soundStopFlagIndex   停止フラグ配列へのインデックス
	 */
	private void PlaySoundVibList(
			Context context, List<Long> nTimes_List, int PlayTimes,
			boolean speakWhileUsingPhone, boolean bVoiceTimerTest, int soundStopFlagIndex)
	{
		// 音声再生回数の指定がなし指定の場合は再生しない。
		if(PlayTimes < 1){return;}

		// Entries alternate: the first waits (sleeps), the next vibrates, and so on, with the
		// alternation carried across rounds. vibrate returns at once, so with [1200, 800] the next
		// 1200 ms wait starts while the 800 ms buzz is still running. A call or the slot's stop
		// flag ends it between entries.
		int listMax = nTimes_List.size();
		// 音声再生リスト内にデータ無しは処理を行わない
		if(listMax < 1){return;}

		// バイブレーターが取得できない場合は処理しない
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if(vibrator == null){return;}

		if (soundStopFlagIndex < 0) {soundStopFlagIndex = 0;}	// 停止フラグインデックスがマイナスならゼロに
		if (soundStopFlagIndex >= mbSoundStopFlagTable.length) {	// 停止フラグインデックスが段落数を超えてたら
			soundStopFlagIndex = mbSoundStopFlagTable.length - 1;	// 最後の段落の停止フラグインデックスに上書き
		}

		// 処理パラメータ
		boolean vibing = false;	// バイブレーション動作中か判定
		int phoneState;
		boolean soundStopFlag;
		boolean stopMakeVib = false;
		for(int iIndex = 0; iIndex < (PlayTimes); iIndex++){
			for(int paramIndex = 0; paramIndex < listMax; paramIndex++){
				// スレッド間のデータを同期
				synchronized (mParameterLockObject)
				{
					phoneState = mPhoneState;
				}

				if(	(phoneState == TelephonyManager.CALL_STATE_IDLE)
						|| speakWhileUsingPhone)
				{
					// スレッド間のデータを同期
					synchronized (mSoundStopFlagObject)
					{
						soundStopFlag = mbSoundStopFlagTable[soundStopFlagIndex];
					}

					if(soundStopFlag == false){
						if(bVoiceTimerTest){
							// スレッド間のデータを同期
							synchronized (mVoiceTimerTestLockObject)
							{
								if(mbVoiceTimerTestRunning == false){
									stopMakeVib = true;
									break;
								}
							}
						}
						long nTime = nTimes_List.get(paramIndex);
						if(vibing == false){
							try {
								// 振動の間の待機
								Thread.sleep(nTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							vibing = true;
						}else{
							DoVibrationTime(vibrator, nTime);
							// 1段で1振動の時もここで振動の区切りを作る
							vibing = false;
						}
					}else{
						stopMakeVib = true;
						break;
					}

				}else{
					stopMakeVib = true;
					break;
				}
			}
			if(stopMakeVib == true){
				break;
			}
		}
	}
    
    /**
     * Plays the time signal clips once, then the TTS text, on the calling thread. Between clips it
     * stops for StartVoiceTest, a call (unless allowed), a ringer change the silent-mode rule
     * forbids, lost focus or, when bStoppable, a screen on or off. During a clip only the screen
     * flag is polled. Volume and focus are handled as in PlaySoundWavList.
     */
    private void PlayTimeWavList(final Context context, final List<Integer> timeWavList, final boolean bVoiceVolumeChange, final int iVoiceVolume,
                                    final boolean bPlayDuringCall, final boolean bStoppable, final int iSpeakCodeInSilentMode, final int iStreamType,
                                    final String speechText, final int iVoiceRate, final int iVoicePitch) {
        ArrayList<String> speechList = new ArrayList<String>();
        int lastStreamVolume = (-1);
        int size;
        int i;
        synchronized (mPlayTimeWavBreak_LockObject) {
            mbPlayTimeWavBreaker = false;
        }
        //  Mark whether the time signal can be stopped.
        if (bStoppable) {
            synchronized (mParameterLockObject) {
                mbTimeSignalStoppable = true;
                mbStopTimeSignalByScreenOnOff = false;
            }
        } else {
            synchronized (mParameterLockObject) {
                mbTimeSignalStoppable = false;
            }
        }
        size = timeWavList.size();
        if ((size >= 1) || (speechText.length() >= 1)) {
            int iAudioFocus = 0;
            synchronized (mParameterLockObject) {
                iAudioFocus = mAudioFocus;
                mbAudioFocusLose = false;
            }
            // Read before the change so it can be restored afterwards; -1 means unknown, and
            // nothing is restored.
            lastStreamVolume = VoiceTimeSignalLib.getCurrentStreamVolume(context, iStreamType);
            boolean bAudioFocusGranted = true;
            boolean bChangedVolume = false;
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            Object audioFocusChangeListener = null;
            if (audioManager != null) {
                if (iAudioFocus != 0) {
                    audioFocusChangeListener = MakeAudioFocusListener(context);
                    if (SendRequestAudioFocus(audioManager, audioFocusChangeListener, iAudioFocus, iStreamType) == true) {
                        bAudioFocusGranted = true;
                    } else {
                        bAudioFocusGranted = false;
                    }
                } else {
                    bAudioFocusGranted = true;
                }
                //  Change the volume of sound.
                if (bVoiceVolumeChange) {
                    if (iVoiceVolume >= 0) {
                        if (bAudioFocusGranted == true) {
                            audioManager.setStreamVolume(iStreamType, iVoiceVolume, 0);
                            bChangedVolume = true;
                        }
                    }
                }
            }
            speechList.clear();
            if (speechText.length() > 0) {
                speechList = VoiceTimeSignalLib.SeparateSpeechText(context, speechText, speechList);
            } else {
                speechList.clear();
            }
            boolean bStopTimeSignal = false;
            if (size > 0) {
                final List<String> uriList = new ArrayList<String>();
                for (i = 0; i < size; i++) {
                    final int iWavId = timeWavList.get(i);
                    String strUri = "android.resource://" + getPackageName() + "/" + Integer.toString(iWavId);
                    uriList.add(strUri);
                }
                int iRingerMode = AudioManager.RINGER_MODE_NORMAL;
                synchronized (mParameterLockObject) {
                    iRingerMode = mRingerMode;
                }
                MediaPlayer mpPlayer = new MediaPlayer();
                VoiceTimeSignalLib.SetMediaPlayerStreamType(mpPlayer, iStreamType);
                mpPlayer.setLooping(false);
                for (i = 0; i < size; i++) {
                    boolean bPlayTimeWavBreaker = false;
                    synchronized (mPlayTimeWavBreak_LockObject) {
                        bPlayTimeWavBreaker = mbPlayTimeWavBreaker;
                    }
                    if (bPlayTimeWavBreaker) {
                        bStopTimeSignal = true;
                        break;
                    }
                    int iPhoneState = TelephonyManager.CALL_STATE_IDLE;
                    int iRingerModeCur = AudioManager.RINGER_MODE_NORMAL;
                    boolean bAudioFocusLose = false;
                    synchronized (mParameterLockObject) {
                        iPhoneState = mPhoneState;
                        iRingerModeCur = mRingerMode;
                        bAudioFocusLose = mbAudioFocusLose;
                    }
                    if ((iPhoneState != TelephonyManager.CALL_STATE_IDLE) && (bPlayDuringCall == false)) {
                        bStopTimeSignal = true;
                        break;
                    } else {
                        if (iRingerMode == iRingerModeCur) {
                        } else {
                            if (iRingerModeCur == AudioManager.RINGER_MODE_SILENT) {
                                //  In silent mode only signal type 3 goes on.
                                if (iSpeakCodeInSilentMode != 3) {
                                    bStopTimeSignal = true;
                                    break;
                                }
                            } else if (iRingerModeCur == AudioManager.RINGER_MODE_VIBRATE) {
                                //  In vibrate mode only signal types 1 and 3 go on.
                                if ((iSpeakCodeInSilentMode != 3) && (iSpeakCodeInSilentMode != 1)) {
                                    bStopTimeSignal = true;
                                    break;
                                }
                            }
                        }
                        if (bAudioFocusLose) {
                            bStopTimeSignal = true;
                            break;
                        } else {
                            boolean bStopByScreenOnOff = false;
                            if (bStoppable) {   //  Stopped by turning the screen on or off.
                                synchronized (mParameterLockObject) {
                                    bStopByScreenOnOff = mbStopTimeSignalByScreenOnOff;
                                }
                            }
                            if (bStopByScreenOnOff) {
                                bStopTimeSignal = true;
                                break;
                            } else {
                                String strUri = uriList.get(i);
                                try {
                                    mpPlayer.setDataSource(context, Uri.parse(strUri));
                                    mpPlayer.prepare();
                                    mpPlayer.seekTo(0);
                                    mpPlayer.start();
                                    //  Wait until the playback is completed.
                                    while (mpPlayer.isPlaying() == true) {
                                        ThreadSleep(10);
                                        if (bStoppable) {
                                            synchronized (mParameterLockObject) {
                                                bStopByScreenOnOff = mbStopTimeSignalByScreenOnOff;
                                            }
                                            // Leaving the wait ends only the current clip; the
                                            // next pass sees the same flag and leaves the list.
                                            if (bStopByScreenOnOff) {
                                                bStopTimeSignal = true;
                                                break;
                                            }
                                        }
                                    }
                                    mpPlayer.stop();
                                    mpPlayer.reset();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // An accepted ringer change becomes the new reference, so each
                                // change is judged once.
                                iRingerMode = iRingerModeCur;
                            }
                        }
                    }
                }
                mpPlayer.release();
                uriList.clear();
            }
            //  Play the speech.
            if (bStopTimeSignal == false) {
                // TTS follows the clips only when nothing stopped them. With the TTS engine and
                // voice type 0 the clip list holds at most the pre-three-second clip, so the time
                // itself is spoken here.
                if (speechList.size() > 0) {
                    //  Initializes TTS engine and Set the parameters.
                    CheckAndReCreateTTS(context);
                    SetParametersOfTTSEngine(true, iStreamType, false, 1.0f);
                    //  Play the speech.
                    int iRet = SpeechWithTTSEngine(context, speechList, iVoiceRate, iVoicePitch, bPlayDuringCall, bStoppable,  iSpeakCodeInSilentMode, true);
                    if (iRet == TextToSpeech.ERROR) {
                        ShowMessage(context.getString(R.string.msg_TextToSpeech_Error), Toast.LENGTH_LONG);
                    }
                }
            }
            //  Restore the volume.
            if (audioManager != null) {
                if (bChangedVolume) {
                    if (lastStreamVolume >= 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        audioManager.setStreamVolume(iStreamType, lastStreamVolume, 0);
                    }
                }
                //  Release audio focus.
                if (bAudioFocusGranted == true) {
                    AbandonAudioFocus(audioManager, audioFocusChangeListener, iStreamType, iAudioFocus);
                }
            }
        } else {
            return;
        }
        // Clears the stoppable mark so screen events no longer affect later sounds.
        synchronized (mParameterLockObject) {
            mbTimeSignalStoppable = false;
        }
    }

    /**
     * Plays a time signal vibration list as built by CreateTimeSignalVibList: even entries wait
     * and odd entries vibrate. A call (unless allowed) raises mbPlayStopFlag and ends the list,
     * and so does a stop request.
     */
    private void PlayTimeVibrate(final Context context, final List<Long> timeVibrateList, final boolean bPlayDuringCall) {
        boolean bSleep = false;
        // Cleared on entry so a stop left over from an earlier test or call does not end this signal.
        synchronized (mPlayStopFlagObject) {
            mbPlayStopFlag = false;
        }
        int size;
        size = timeVibrateList.size();
        if (size < 1) {
            return;
        }
        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        } else {
            boolean bStop = false;

            for (int i = 0; i < size; i++) {
                int iPhoneState = TelephonyManager.CALL_STATE_IDLE;
                synchronized (mParameterLockObject) {
                    iPhoneState = mPhoneState;
            }
                if ((iPhoneState != TelephonyManager.CALL_STATE_IDLE) && (bPlayDuringCall == false)) {
                    synchronized (mPlayStopFlagObject) {
                        mbPlayStopFlag = true;
                    }
                    bStop = true;
                    break;
                } else {
                    synchronized (mPlayStopFlagObject) {
                        bStop = mbPlayStopFlag;
                    }
                    if (bStop) {
                        break;
                    } else {
                        final long lTime = timeVibrateList.get(i);
                        if (bSleep) {
                            DoVibrationTime(vibrator, lTime);
                            bSleep = false;
                        } else {
                            try {
                                Thread.sleep(lTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            bSleep = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Test and sample version of PlayTimeWavList. It returns 0 when everything played and -1 when
     * stopped. Stop requests come through mbPlayStopFlag, which is also polled during a clip, and
     * waits use TestThreadSleep. The volume changes whenever iVoiceVolume is 0 or more, so callers
     * pass -1 to keep it.
     */
    private int TestTimeWavList(final Context context, final List<Integer> waveList, final int iVoiceVolume,
                                final boolean bPlayDuringCall, final int iSpeakCodeInSilentMode, final int iStreamType, final String speechText,
                                final int iVoiceRate, final int iVoicePitch) {
        ArrayList<String> speechList = new ArrayList<String>();
        int iRet = 0;
        int size;
        int i;
        int lastStreamVolume = (-1);
        //  Get the size of the array.
        size = waveList.size();
        if ((size < 1) && (speechText.length() < 1)) {
            return iRet;
        } else {
            int iAudioFocus = 0;
            synchronized (mParameterLockObject) {
                iAudioFocus = mAudioFocus;
                mbAudioFocusLose = false;
            }
            lastStreamVolume = VoiceTimeSignalLib.getCurrentStreamVolume(context, iStreamType);
            boolean bAudioFocusGranted = true;
            boolean bChangedVolume = false;
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            Object audioFocusChangeListener = null;
            if (audioManager != null) {
                if (iAudioFocus != 0) {
                    audioFocusChangeListener = MakeAudioFocusListener(context);
                    if (SendRequestAudioFocus(audioManager, audioFocusChangeListener, iAudioFocus, iStreamType) == true) {
                        bAudioFocusGranted = true;
                    } else {
                        bAudioFocusGranted = false;
                    }
                } else {
                    bAudioFocusGranted = true;
                }
                //  Change the volume of sound.
                if (iVoiceVolume >= 0) {
                    if (bAudioFocusGranted == true) {
                        audioManager.setStreamVolume(iStreamType, iVoiceVolume, 0);
                        bChangedVolume = true;
                    }
                }
            }
            //  Current ringer mode.
            int iRingerMode = AudioManager.RINGER_MODE_NORMAL;
            synchronized (mParameterLockObject) {
                iRingerMode = mRingerMode;
            }
            //  Split the speech text.
            speechList.clear();
            if (speechText.length() > 0) {
                speechList = VoiceTimeSignalLib.SeparateSpeechText(context, speechText, speechList);
            } else {
                speechList.clear();
            }
            if (size > 0) {
                final List<String> uriList = new ArrayList<String>();
                for (i = 0; i < size; i++) {
                    final int iWavId = waveList.get(i);
                    final String strUri = "android.resource://" + getPackageName() + "/" + Integer.toString(iWavId);
                    uriList.add(strUri);
                }
                MediaPlayer mpPlayer = new MediaPlayer();
                VoiceTimeSignalLib.SetMediaPlayerStreamType(mpPlayer, iStreamType);
                mpPlayer.setLooping(false);
                for (i = 0; i < size; i++) {
                    int iPhoneState = TelephonyManager.CALL_STATE_IDLE;
                    int iRingerModeCur = AudioManager.RINGER_MODE_NORMAL;
                    boolean bAudioFocusLose = false;
                    synchronized (mParameterLockObject) {
                        iPhoneState = mPhoneState;
                        iRingerModeCur = mRingerMode;
                        bAudioFocusLose = mbAudioFocusLose;
                    }
                    if ((iPhoneState != TelephonyManager.CALL_STATE_IDLE) && (bPlayDuringCall == false)) {
                        iRet = (-1);
                        synchronized (mPlayStopFlagObject) {
                            mbPlayStopFlag = true;
                        }
                        break;
                    } else {
                        if (iRingerMode == iRingerModeCur) {
                        } else {
                            if (iRingerModeCur == AudioManager.RINGER_MODE_SILENT) {
                                //  In silent mode only signal type 3 goes on.
                                if (iSpeakCodeInSilentMode != 3) {
                                    iRet = (-1);
                                    synchronized (mPlayStopFlagObject) {
                                        mbPlayStopFlag = true;
                                    }
                                    break;
                                }
                            } else if (iRingerModeCur == AudioManager.RINGER_MODE_VIBRATE) {
                                //  In vibrate mode only signal types 1 and 3 go on.
                                if ((iSpeakCodeInSilentMode != 3) && (iSpeakCodeInSilentMode != 1)) {
                                    iRet = (-1);
                                    synchronized (mPlayStopFlagObject) {
                                        mbPlayStopFlag = true;
                                    }
                                    break;
                                }
                            }
                        }
                        if (bAudioFocusLose == true) {
                            synchronized (mPlayStopFlagObject) {
                                mbPlayStopFlag = true;
                            }
                            iRet = (-1);
                            break;
                        } else {

                            boolean bStop = false;
                            synchronized (mPlayStopFlagObject) {
                                bStop = mbPlayStopFlag;
                            }
                            if (bStop) {
                                iRet = (-1);
                                break;
                            } else {
                                final String strUri = uriList.get(i);
                                try {
                                    mpPlayer.setDataSource(context, Uri.parse(strUri));
                                    mpPlayer.prepare();
                                    mpPlayer.seekTo(0);
                                    mpPlayer.start();
                                    //  Wait until the playback is completed.
                                    while (mpPlayer.isPlaying() == true) {
                                        synchronized (mPlayStopFlagObject) {
                                            bStop = mbPlayStopFlag;
                                        }
                                        if (bStop) {
                                            iRet = (-1);
                                            break;
                                        } else {
                                            TestThreadSleep(10);
                                        }
                                    }
                                    mpPlayer.stop();
                                    mpPlayer.reset();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                iRingerMode = iRingerModeCur;
                            }
                        }
                    }
                }
                mpPlayer.release();
                uriList.clear();
            }
            //  Play the speech.
            if (iRet == 0) {
                if (speechList.size() > 0) {
                    //  Initializes TTS engine and Set the parameters.
                    CheckAndReCreateTTS(context);
                    SetParametersOfTTSEngine(true, iStreamType, false, 1.0f);
                    //  Play the speech.
                    int iSpeechRet = SpeechWithTTSEngine(context, speechList, iVoiceRate, iVoicePitch, bPlayDuringCall, false,  iSpeakCodeInSilentMode, true);
                    if (iSpeechRet == TextToSpeech.ERROR) {
                        ShowMessage(context.getString(R.string.msg_TextToSpeech_Error), Toast.LENGTH_LONG);
                    }
                }
            }
            //  Restore the volume.
            if (audioManager != null) {
                if (bChangedVolume) {
                    if (lastStreamVolume >= 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        audioManager.setStreamVolume(iStreamType, lastStreamVolume, 0);
                    }
                }
                //  Release audio focus.
                if (bAudioFocusGranted == true) {
                    // Unlike the other sound paths, focus is abandoned here only when it was
                    // actually requested.
                    if (iAudioFocus != 0) {
                        AbandonAudioFocus(audioManager, audioFocusChangeListener, iStreamType, iAudioFocus);
                    }
                }
            }
        }
        return iRet;
    }

    /**
     * Only a permanent loss raises mbAudioFocusLose; transient losses and ducking let playback go
     * on.
     */
    private Object MakeAudioFocusListener(final Context context) {
        return new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    synchronized (mParameterLockObject) {
                        mbAudioFocusLose = true;
                    }
                }
            }
        };
    }

    /**
     * Maps the focus setting to a duration hint: 1 GAIN, 2 GAIN_TRANSIENT, 3
     * GAIN_TRANSIENT_MAY_DUCK; any other value returns false. It returns true only when the
     * request is granted, and on 8.0 and later a request that cannot be built also gives false.
     */
    private boolean SendRequestAudioFocus(final AudioManager audioManager, final Object audioFocusChangeListener, final int iAudioFocus, final int iStreamType) {
        boolean bSuccess = false;
        int iDurationHint = AudioManager.AUDIOFOCUS_GAIN;
        switch (iAudioFocus) {
            case 1:
                iDurationHint = AudioManager.AUDIOFOCUS_GAIN;
                break;
            case 2:
                iDurationHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
                break;
            case 3:
                iDurationHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
                break;
            default:
                return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest audioFocusRequest = CreateAudioFocusRequest(iStreamType, iDurationHint, (AudioManager.OnAudioFocusChangeListener)audioFocusChangeListener);
            if (audioFocusRequest != null){
                if (RequestAudioFocus_OverO(audioManager, audioFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    bSuccess = true;
                } else {
                    bSuccess = false;
                }
            }
        } else {
            if (RequestAudioFocus_UnderO(audioManager, audioFocusChangeListener, iStreamType, iDurationHint) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                bSuccess = true;
            } else {
                bSuccess = false;
            }
        }
        return bSuccess;
    }

    private int RequestAudioFocus_OverO(final AudioManager audioManager, final AudioFocusRequest audioFocusRequest) {
        int iResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        if (audioManager != null) {
            iResult = audioManager.requestAudioFocus(audioFocusRequest);
        }
        return iResult;
    }

    private int RequestAudioFocus_UnderO(final AudioManager audioManager, final Object audioFocusChangeListener, final int iStreamType, final int iDurationHint) {
        int iResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        if (audioManager != null) {
            iResult = audioManager.requestAudioFocus((AudioManager.OnAudioFocusChangeListener)audioFocusChangeListener, iStreamType, iDurationHint);
        }
        return iResult;
    }

    /**
     * Abandons focus through the matching API. On 8.0 and later a new AudioFocusRequest is built
     * around the same listener; before that the listener alone is passed.
     */
    private void AbandonAudioFocus(final AudioManager audioManager, final Object audioFocusChangeListener, final int iStreamType, final int iAudioFocus) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AbandonAudioFocus_OverO(audioManager, audioFocusChangeListener, iStreamType, iAudioFocus);
        } else {
            AbandonAudioFocus_UnderO(audioManager, audioFocusChangeListener);
        }
    }

    private void AbandonAudioFocus_OverO(final AudioManager audioManager, final Object audioFocusChangeListener, final int iStreamType, final int iAudioFocus) {
        AudioFocusRequest audioFocusRequest = CreateAudioFocusRequest(iStreamType, iAudioFocus, (AudioManager.OnAudioFocusChangeListener)audioFocusChangeListener);
        if (audioFocusRequest != null){
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        }
    }

    /**
     * Without a listener there is nothing to abandon on older versions.
     */
    private void AbandonAudioFocus_UnderO(final AudioManager audioManager, final Object audioFocusChangeListener) {
        if ( (audioManager != null) && (audioFocusChangeListener != null) ) {
            audioManager.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener)audioFocusChangeListener);
        }
    }

    /**
     * Describes the sound as speech, with USAGE_ALARM for STREAM_ALARM and USAGE_MEDIA for every
     * other stream, and without delayed focus gain. It returns null if building fails.
     */
    private AudioFocusRequest CreateAudioFocusRequest(final int iStreamType, final int iDurationHint, final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener){
        int iUsageType = AudioAttributes.USAGE_MEDIA;
        switch (iStreamType) {
            case AudioManager.STREAM_MUSIC:
                iUsageType = AudioAttributes.USAGE_MEDIA;
                break;
            case AudioManager.STREAM_ALARM:
                iUsageType = AudioAttributes.USAGE_ALARM;
                break;
            case AudioManager.STREAM_NOTIFICATION:
                iUsageType = AudioAttributes.USAGE_MEDIA;
                break;
            default:
                break;
        }
        AudioFocusRequest audioFocusRequest = null;
        try {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(iUsageType)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            audioFocusRequest = new AudioFocusRequest.Builder(iDurationHint)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(false)
                    .setOnAudioFocusChangeListener(audioFocusChangeListener)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audioFocusRequest;
    }

    /**
     * Vibration for the time signal test. It does not clear mbPlayStopFlag itself;
     * VoiceTimeSignalSoundTest clears it before starting the thread.
     */
    private void TestTimeVibrate(final Context context, final List<Long> timeVibrateList, final boolean bPlayDuringCall) {
        boolean bSleep = false;
        int size;
        size = timeVibrateList.size();
        if (size < 1) {
            return;
        }
        final Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        } else {
            boolean bStop = false;

            for (int i = 0; i < size; i++) {
                int iPhoneState = TelephonyManager.CALL_STATE_IDLE;
                synchronized (mParameterLockObject) {
                    iPhoneState = mPhoneState;
            }
                if ((iPhoneState != TelephonyManager.CALL_STATE_IDLE) && (bPlayDuringCall == false)) {
                    synchronized (mPlayStopFlagObject) {
                        mbPlayStopFlag = true;
                    }
                    bStop = true;
                    break;
                } else {
                    synchronized (mPlayStopFlagObject) {
                        bStop = mbPlayStopFlag;
                    }
                    if (bStop) {
                        break;
                    } else {
                        final long lTime = timeVibrateList.get(i);
                        if (bSleep) {
                            DoVibrationTime(vibrator, lTime);
                            bSleep = false;
                        } else {
                            try {
                                Thread.sleep(lTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            bSleep = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads only the field for the reported key, matched ignoring case; unknown keys are
     * ignored. Some keys also act: voice signal on/off arms timers again, media button and shake
     * register or unregister, half hour and pre-three-second swap timers, LED keys rebuild
     * channels on 8.0 and later, and the push-button notice method refreshes the widget.
     */
    private void SettingsChanged(Context context, String key) {
        SharedPreferences data = context.getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
        if (key.equalsIgnoreCase("Pref_VoiceTimeSignal")) {
            synchronized (mParameterLockObject) {
                mbVoiceTimeSignal = data.getBoolean("Pref_VoiceTimeSignal", true);
            }
            PrepareTimeSignal(context);
        } else if (key.equalsIgnoreCase("Pref_SpeakTimeAtScreenOn")) {
            synchronized (mParameterLockObject) {
                mbSpeakTimeAtScreenOn = data.getBoolean("Pref_SpeakTimeAtScreenOn", false);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTimeByMediaButton")) {
            boolean byMediaButton;
            synchronized (mParameterLockObject) {
                byMediaButton = mbSpeakTimeByMediaButton = data.getBoolean("Pref_SpeakTimeByMediaButton", false);
            }
            // フラグ変更に応じて、MediaButtonReceiver を登録／登録解除
            if (byMediaButton) {
                registerMediaButtonReceiver();
            } else {
                unregisterMediaButtonReceiver();
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTimeByDeviceShake")) {
            boolean byDeviceShake;
            int shakeLevel;
            synchronized (mParameterLockObject) {
                byDeviceShake = mbSpeakTimeByDeviceShake = data.getBoolean("Pref_SpeakTimeByDeviceShake", false);
                shakeLevel = mSpeakTimeDsShakeLevel;
            }
            // フラグ変更に応じて、加速度センサー登録／登録解除
            if (byDeviceShake) {
                RegisterShakeSensors(mContext, shakeLevel);
            } else {
                UnregisterShakeSensors(mContext);
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_Tail")) {
            synchronized (mParameterLockObject) {
                mTimeSignalTail = data.getInt("Pref_TimeSignal_Tail", 3);
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_Sound")) {
            synchronized (mParameterLockObject) {
                mTimeSignalSound = data.getInt("Pref_TimeSignal_Sound", 0);
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_SoundCount")) {
            synchronized (mParameterLockObject) {
                mTimeSignalSoundCount = data.getInt("Pref_TimeSignal_SoundCount", 1);
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_SpeakHalfHour")) {
            boolean speakHalfHour;
            boolean voiceTimeSignal;
            synchronized (mParameterLockObject) {
                speakHalfHour = mbTimeSignalSpeakHalfHour = data.getBoolean("Pref_TimeSignal_SpeakHalfHour", false);
                voiceTimeSignal = mbVoiceTimeSignal;
            }
            // 30分のタイマーを開始／停止
            if (voiceTimeSignal) {
                if (speakHalfHour) {
                    StartTimeSignal30Timer(context);
                } else {
                    StopTimeSignal30Timer(context);
                }
            }

        } else if (key.equalsIgnoreCase("Pref_TimeSignal_Specify30minsound")) {
            synchronized (mParameterLockObject) {
                mbTimeSignalSpecify30minSound = data.getBoolean("Pref_TimeSignal_Specify30minsound", false);
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_30minsound")) {
            synchronized (mParameterLockObject) {
                mTimeSignal30minSound = data.getInt("Pref_TimeSignal_30minsound", 1);
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_30pronunciation")) {
            synchronized (mParameterLockObject) {
                mbTimeSignal30Pronunciation = data.getBoolean("Pref_TimeSignal_30pronunciation", false);
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_VolumeControl")) {
            synchronized (mParameterLockObject) {
                mbTimeSignalVolumeControl = data.getBoolean("Pref_TimeSignal_VolumeControl", false);
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_SetVolume")) {
            synchronized (mParameterLockObject) {
                // Volumes are stored here without a cap; the cap to the stream maximum is applied
                // when the sound plays.
                int maxVolume = VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_MUSIC);
                if (maxVolume < 1) {
                    maxVolume = 1;
                }
                mTimeSignalSetVolume = data.getInt("Pref_TimeSignal_SetVolume", maxVolume);
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_StopByScreenOnOff")) {
            synchronized (mParameterLockObject) {
                mbTimeSignalStopByScreenOnOff = data.getBoolean("Pref_TimeSignal_StopByScreenOnOff", false);
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_ShowNotification")) {
            synchronized (mParameterLockObject) {
                mbTimeSignalShowNotification = data.getBoolean("Pref_TimeSignal_ShowNotification", false);
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_Pre3Sec")) {
            boolean pre3Sec;
            boolean voiceTimeSignal;
            synchronized (mParameterLockObject) {
                pre3Sec = mbTimeSignalPre3Sec = data.getBoolean("Pref_TimeSignal_Pre3Sec", false);
                voiceTimeSignal = mbVoiceTimeSignal;
            }
            // 3秒前タイマーと0秒タイマーを切り替え
            if (voiceTimeSignal) {
                // Only one of the on-hour and pre-three-second timers runs at a time. With the
                // voice signal off nothing is armed, and PrepareTimeSignal picks the right timer
                // when it is turned on.
                if (pre3Sec) {
                    StopTimeSignal0Timer(context);
                    StartPre3SecTimeSignalTimer(context);
                } else {
                    StopPre3SecTimeSignalTimer(context);
                    StartTimeSignal0Timer(context);
                }
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_Led")) {
            synchronized (mParameterLockObject) {
                mbTimeSignalLed = data.getBoolean("Pref_TimeSignal_Led", true);
            }
            // Android 8以上の場合
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ReCreateNotificationChannel(mContext, "NOTIFCHID_TIMESIGNAL_0");
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_LedColor")) {
            synchronized (mParameterLockObject) {
                mTimeSignalLedColor = data.getInt("Pref_TimeSignal_LedColor", 2);
            }
            // Android 8以上の場合
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ReCreateNotificationChannel(mContext, "NOTIFCHID_TIMESIGNAL_0");
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_ScrTurnOn")) {
            synchronized (mParameterLockObject) {
                mbTimeSignalScrTurnOn = data.getBoolean("Pref_TimeSignal_ScrTurnOn", false);
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_ShowClock")) {
            synchronized (mParameterLockObject) {
                mTimeSignalShowClock = data.getInt("Pref_TimeSignal_ShowClock", 1);
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_Led30")) {
            synchronized (mParameterLockObject) {
                mbTimeSignalLed_30 = data.getBoolean("Pref_TimeSignal_Led30", true);
            }
            // Android 8以上の場合
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ReCreateNotificationChannel(mContext, "NOTIFCHID_TIMESIGNAL_30");
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_LedColor30")) {
            synchronized (mParameterLockObject) {
                mTimeSignalLedColor_30 = data.getInt("Pref_TimeSignal_LedColor30", 6);
            }
            // Android 8以上の場合
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ReCreateNotificationChannel(mContext, "NOTIFCHID_TIMESIGNAL_30");
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_ScrTurnOn30")) {
            synchronized (mParameterLockObject) {
                mbTimeSignalScrTurnOn_30 = data.getBoolean("Pref_TimeSignal_ScrTurnOn30", false);
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_ShowClock30")) {
            synchronized (mParameterLockObject) {
                mTimeSignalShowClock_30 = data.getInt("Pref_TimeSignal_ShowClock30", 1);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_NoticeMethod")) {
            synchronized (mParameterLockObject) {
                mSpeakTimeNoticeMethod = data.getInt("Pref_SpeakTime_NoticeMethod", 0);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_Tail")) {
            synchronized (mParameterLockObject) {
                mSpeakTimeTail = data.getInt("Pref_SpeakTime_Tail", 1);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_VolumeControl")) {
            synchronized (mParameterLockObject) {
                mbSpeakTimeVolumeControl = data.getBoolean("Pref_SpeakTime_VolumeControl", false);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_SetVolume")) {
            synchronized (mParameterLockObject) {
                int maxVolume = VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_MUSIC);
                if (maxVolume < 1) {
                    maxVolume = 1;
                }
                mSpeakTimeSetVolume = data.getInt("Pref_SpeakTime_SetVolume", maxVolume);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_ShowClock")) {
            synchronized (mParameterLockObject) {
                mbSpeakTimeShowClock = data.getBoolean("Pref_SpeakTime_ShowClock", false);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_Mb_NoticeMethod")) {
            synchronized (mParameterLockObject) {
                mSpeakTimeMbNoticeMethod = data.getInt("Pref_SpeakTime_Mb_NoticeMethod", 0);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_Mb_Tail")) {
            synchronized (mParameterLockObject) {
                mSpeakTimeMbTail = data.getInt("Pref_SpeakTime_Mb_Tail", 1);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_Mb_VolumeControl")) {
            synchronized (mParameterLockObject) {
                mbSpeakTimeMbVolumeControl = data.getBoolean("Pref_SpeakTime_Mb_VolumeControl", false);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_Mb_SetVolume")) {
            synchronized (mParameterLockObject) {
                int maxVolume = VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_MUSIC);
                if (maxVolume < 1) {
                    maxVolume = 1;
                }
                mSpeakTimeMbSetVolume = data.getInt("Pref_SpeakTime_Mb_SetVolume", maxVolume);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_Mb_ShowClock")) {
            synchronized (mParameterLockObject) {
                mbSpeakTimeMbShowClock = data.getBoolean("Pref_SpeakTime_Mb_ShowClock", false);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_Mb_ButtonCode")) {
            synchronized (mParameterLockObject) {
                mSpeakTimeMbButtonCode = data.getInt("Pref_SpeakTime_Mb_ButtonCode", 106);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_Mb_Priority")) {
            synchronized (mParameterLockObject) {
                mSpeakTimeMbPriority = data.getInt("Pref_SpeakTime_Mb_Priority", 1);
            }
            unregisterMediaButtonReceiver();
            registerMediaButtonReceiver();
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_Mb_HeadsetPlug")) {
            synchronized (mParameterLockObject) {
                mbSpeakTimeMbHeadSetPlug = data.getBoolean("Pref_SpeakTime_Mb_HeadsetPlug", false);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_Ds_NoticeMethod")) {
            synchronized (mParameterLockObject) {
                mSpeakTimeDsNoticeMethod = data.getInt("Pref_SpeakTime_Ds_NoticeMethod", 0);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_Ds_Tail")) {
            synchronized (mParameterLockObject) {
                mSpeakTimeDsTail = data.getInt("Pref_SpeakTime_Ds_Tail", 1);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_Ds_VolumeControl")) {
            synchronized (mParameterLockObject) {
                mbSpeakTimeDsVolumeControl = data.getBoolean("Pref_SpeakTime_Ds_VolumeControl", false);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_Ds_SetVolume")) {
            synchronized (mParameterLockObject) {
                int maxVolume = VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_MUSIC);
                if (maxVolume < 1) {
                    maxVolume = 1;
                }
                mSpeakTimeDsSetVolume = data.getInt("Pref_SpeakTime_Ds_SetVolume", maxVolume);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_Ds_ShowClock")) {
            synchronized (mParameterLockObject) {
                mbSpeakTimeDsShowClock = data.getBoolean("Pref_SpeakTime_Ds_ShowClock", false);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_Ds_ShakeLevel")) {
            // Clamped to 1 to 20 before it reaches the field and the listener; the new level
            // applies from the next sensor reading without registering again.
            int level = data.getInt("Pref_SpeakTime_Ds_ShakeLevel", 11);
            if (level < 1) {
                level = 1;
            } else if (level > 20) {
                level = 20;
            }
            synchronized (mParameterLockObject) {
                mSpeakTimeDsShakeLevel = level;
            }
            // シェイク検出のレベルを変更
            mAccelerometerSensorListener.SetShakeLevel(level);
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_As_Tail")) {
            synchronized (mParameterLockObject) {
                mSpeakTimeAsTail = data.getInt("Pref_SpeakTime_As_Tail", 1);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_As_VolumeControl")) {
            synchronized (mParameterLockObject) {
                mbSpeakTimeAsVolumeControl = data.getBoolean("Pref_SpeakTime_As_VolumeControl", false);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_As_SetVolume")) {
            synchronized (mParameterLockObject) {
                // 音量設定AS
                int maxVolume = VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_MUSIC);
                if (maxVolume < 1) {
                    maxVolume = 1;
                }
                mSpeakTimeAsSetVolume = data.getInt("Pref_SpeakTime_As_SetVolume", maxVolume);
            }
        } else if (key.equalsIgnoreCase("Pref_TimeFormat")) {
            synchronized (mParameterLockObject) {
                mTimeFormat = data.getInt("Pref_TimeFormat", 12);
            }
        } else if (key.equalsIgnoreCase("Pref_ZeroOrTwelve")) {
            synchronized (mParameterLockObject) {
                mZeroOrTwelve = data.getInt("Pref_ZeroOrTwelve", 12);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakCodeInSilentMode")) {
            synchronized (mParameterLockObject) {
                mSpeakCodeInSilentMode = data.getInt("Pref_SpeakCodeInSilentMode", 0);
            }
        } else if (key.equalsIgnoreCase("Pref_Vib_On_VibMode")) {
            synchronized (mParameterLockObject) {
                mbVibOnVibMode = data.getBoolean("Pref_Vib_On_VibMode", true);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakWhileUsingPhone")) {
            synchronized (mParameterLockObject) {
                mbSpeakWhileUsingPhone = data.getBoolean("Pref_SpeakWhileUsingPhone", false);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakChoudoVoice")) {
            synchronized (mParameterLockObject) {
                mbSpeakChoudoVoice = data.getBoolean("Pref_SpeakChoudoVoice", true);
            }
        } else if (key.equalsIgnoreCase("Pref_VoiceEngine")) {
            synchronized (mParameterLockObject) {
                mVoiceEngine = data.getInt("Pref_VoiceEngine", 0);
            }
        } else if (key.equalsIgnoreCase("Pref_VoiceRate")) {
            synchronized (mParameterLockObject) {
                mVoiceRate = data.getInt("Pref_VoiceRate", 10);
            }
        } else if (key.equalsIgnoreCase("Pref_VoicePitch")) {
            synchronized (mParameterLockObject) {
                mVoicePitch = data.getInt("Pref_VoicePitch", 10);
            }
        } else if (key.equalsIgnoreCase("Pref_VoiceInterval")) {
            synchronized (mParameterLockObject) {
                mVoiceInterval = data.getInt("Pref_VoiceInterval", 0);
            }
        } else if (key.equalsIgnoreCase("Pref_ZeroPronunciation")) {
            synchronized (mParameterLockObject) {
                mZeroPronunciation = data.getInt("Pref_ZeroPronunciation", 0);
            }
        } else if (key.equalsIgnoreCase("Pref_ShowClock_Time")) {
            synchronized (mParameterLockObject) {
                mShowClockTime = data.getInt("Pref_ShowClock_Time", 5);
            }
        } else if (key.equalsIgnoreCase("Pref_ShowClock_Transparency")) {
            synchronized (mParameterLockObject) {
                mShowClockTransparency = data.getInt("Pref_ShowClock_Transparency", 0);
            }
        } else if (key.equalsIgnoreCase("Pref_AudioFocus")) {
            synchronized (mParameterLockObject) {
                mAudioFocus = data.getInt("Pref_AudioFocus", 0);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTime_PushButton_NoticeMethod")) {
            UpdateControlViewState(context, 0);
        }
    }

	/////////////////////////////////////////////////
	// 関数群
	private void StopAllFunctionForLoadSettings(){
		// Trigger 90. It unregisters media button and shake, turns the main features off in memory
		// only (preferences keep their values), and cancels all ten schedule and alarm slots on
		// worker threads. The hourly alarms are not cancelled here; while mbVoiceTimeSignal is
		// false, SpeakTimeSignalProc returns without sound.
		boolean bSpeakTimeByMediaButton = false;
		boolean bSpeakTimeByDeviceShake = false;
		synchronized(mParameterLockObject){
			bSpeakTimeByMediaButton = mbSpeakTimeByMediaButton;
			bSpeakTimeByDeviceShake = mbSpeakTimeByDeviceShake;
		}
		if(bSpeakTimeByMediaButton){
			unregisterMediaButtonReceiver();
		}
		if(bSpeakTimeByDeviceShake){
			UnregisterShakeSensors(mContext);
		}
		synchronized(mParameterLockObject){
			mbVoiceTimeSignal = false;			// 時報モードを無効化
		}
		synchronized(mParameterLockObject){
			mbSpeakTimeAtScreenOn = false;		// スクリーンON時に時刻を読み上げるフラグを無効化
		}
		synchronized(mParameterLockObject){
			mbSpeakTimeByMediaButton = false;
		}
		synchronized(mParameterLockObject){
			mbSpeakTimeByDeviceShake = false;
		}
		for(int i=0; i<10; i++){
			SetAlarmTimerOnOff(mContext, i, false);
		}
		for(int i=0; i<10; i++){
			SetScheduleTimerOnOff(mContext, i, false);
		}
	}
	
	/**
	 * Posts the text to ToastMsghandler, so any thread may call this; the toast appears on the
	 * main thread.
	 */
	private void ShowMessage(String aErrorMsg, int aLength){
		// トーストの表示
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("errormsg", aErrorMsg);
		msg.setData(b);
		miToastLength = aLength;
		ToastMsghandler.sendMessage(msg);
	}
	
	/**
	 * Sleeps and swallows interruption. Playback threads use it for their polling delays.
	 */
	private void ThreadSleep(long aSleepTime){
		try {
			Thread.sleep(aSleepTime);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Waits on the test thread's monitor instead of sleeping, returning early if that object is
	 * notified. With no test thread it returns at once without waiting.
	 */
	private void TestThreadSleep(long aSleepTime){
		Thread testThread = mTimeWavTestThread;
		if(testThread!=null){
			try {
				// wait() にはモニタの保持が必要
				synchronized(testThread){
					if(aSleepTime>0){
						testThread.wait(aSleepTime);
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Arms every schedule and alarm slot whose on/off preference is true; each slot is armed on
	 * its own thread.
	 */
	private void InitialScheduleTimerSet(Context context){
		SharedPreferences pref = getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
		// スケジュールタイマーの設定
		for(int i=0; i<10; i++){
			boolean bScheduleOnOff = pref.getBoolean("Pref_Schedule_onoff_"+Integer.toString(i), false);
			if(bScheduleOnOff==true){
				SetScheduleTimerOnOff(context, i, true);
			}
		}
		// アラームタイマーの設定
		for(int i=0; i<10; i++){
			boolean bAlarmOnOff = pref.getBoolean("Pref_Alarm_onoff_"+Integer.toString(i), false);
			if(bAlarmOnOff==true){
				SetAlarmTimerOnOff(context, i, true);
			}
		}
	}
	
	/** スケジュールタイマーの終了 **/
	private void TerminateScheduleTimerSet(Context context){
		// Only slots marked on in preferences are cancelled.
		SharedPreferences pref = getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
		// スケジュールタイマーの設定
		for(int i=0; i<10; i++){
			boolean bScheduleOnOff = pref.getBoolean("Pref_Schedule_onoff_"+Integer.toString(i), false);
			if(bScheduleOnOff==true){
				SetScheduleTimerOnOff(context, i, false);
			}
		}
	}
	
	/** アラームタイマーの終了 **/
	private void TerminateAlarmTimerSet(Context context){
		SharedPreferences pref = getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
		// アラームタイマーの設定
		for(int i=0; i<10; i++){
			boolean bAlarmOnOff = pref.getBoolean("Pref_Alarm_onoff_"+Integer.toString(i), false);
			if(bAlarmOnOff==true){
				SetAlarmTimerOnOff(context, i, false);
			}
		}
	}
	
	private Uri makeScheduleTimerUriData(int aIndex){
		StringBuffer sb = new StringBuffer();
		sb =sb.append("SCHEME://VOICETIMESIGNAL/")
		.append(Integer.toString(aIndex)).append("/");
		return Uri.parse(sb.toString());
	}
	
	/** 時報の準備 **/
	private void PrepareTimeSignal(Context context){
		// Brings the three hourly timers in line with the flags. All are off when the voice signal
		// is off. Otherwise exactly one of the on-hour and pre-three-second timers is armed, plus
		// the half-hour timer when that option is on. Cancelling a timer that is not set does
		// nothing, so no checks are needed.
		boolean bVoiceTimeSignal = false;
		boolean bTimeSignalSpeakHalfHour = false;
		boolean bTimeSignalPre3Sec = false;
		
		synchronized(mParameterLockObject){
			bVoiceTimeSignal = mbVoiceTimeSignal;
			bTimeSignalSpeakHalfHour = mbTimeSignalSpeakHalfHour;
			bTimeSignalPre3Sec = mbTimeSignalPre3Sec;
		}
        if(bVoiceTimeSignal==false){		// 時報モードが無効
        	StopTimeSignal0Timer(context);
        	StopTimeSignal30Timer(context);
        	StopPre3SecTimeSignalTimer(context);
		}else{								// 時報モードが有効
			if(bTimeSignalPre3Sec==true){	// 3秒前から発声
				StartPre3SecTimeSignalTimer(context);
				StopTimeSignal0Timer(context);
			}else{							// 0秒前から発声
				StopPre3SecTimeSignalTimer(context);
				StartTimeSignal0Timer(context);
			}
			if(bTimeSignalSpeakHalfHour==true){		// 30分の時報を発声
				StartTimeSignal30Timer(context);
	        }else{	// 30分の時報を発声しない
	        	StopTimeSignal30Timer(context);
	        }
		}
	}
	/** 時報を再設定(0分 00秒) **/
	private void ResetTimeSignal0Timer(Context context){
		// Cancels and arms again, computing the next top of the hour from now.
		StopTimeSignal0Timer(context);
		StartTimeSignal0Timer(context);
	}
	/** 時報を再設定(30分 00秒) **/
	private void ResetTimeSignal30Timer(Context context){
		// Arms the half-hour timer again only while that option is on.
		boolean bTimeSignalSpeakHalfHour = false;
		synchronized(mParameterLockObject){
			bTimeSignalSpeakHalfHour = mbTimeSignalSpeakHalfHour;
		}
		StopTimeSignal30Timer(context);
		if(bTimeSignalSpeakHalfHour){
			StartTimeSignal30Timer(context);
		}
	}
	/**
	 * Arms the pre-three-second timer again only while that option is on.
	 */
	private void ResetPre3SecTimeSignalTimer(Context context){
		boolean bTimeSignalPre3Sec = false;
		synchronized(mParameterLockObject){
			bTimeSignalPre3Sec = mbTimeSignalPre3Sec;
		}
		StopPre3SecTimeSignalTimer(context);
		if(bTimeSignalPre3Sec){
			StartPre3SecTimeSignalTimer(context);
		}
	}
	/** 時報を開始 **/	
	private void StartTimeSignal0Timer(Context context){
		// Next top of the hour: minutes, seconds and milliseconds are zeroed and one hour added,
		// so 10:25:40 gives 11:00:00.000, and exactly 10:00:00.000 also gives 11:00.
		synchronized(mStartStopTimeSignal0TimerLockObjcet){
			PendingIntent AlarmOperation = makeTimeSignalPendingIntent(context);
			// 現在時刻取得
			Date nowDate = new Date();
			Calendar cNextTime = Calendar.getInstance();	// 次に時報を鳴らす時刻
			cNextTime.setTime(nowDate);		// 現在時刻取得
			int iNowAlarmMinute = cNextTime.get(Calendar.MINUTE);
			int iNowAlarmSecond = cNextTime.get(Calendar.SECOND);
			// 一時間後の時刻設定(0分0秒)
			cNextTime.set(Calendar.MINUTE,0);	// 0分
			cNextTime.set(Calendar.SECOND,0);	// 0秒に設定
			cNextTime.set(Calendar.MILLISECOND,0);
			cNextTime.add(Calendar.HOUR_OF_DAY,  1);
			
			SetAlarmProc(context, AlarmManager.RTC_WAKEUP, cNextTime.getTimeInMillis(), AlarmOperation, true, AlarmManager.INTERVAL_HOUR);
		}
	}

	private void StopTimeSignal0Timer(Context context){
		synchronized(mStartStopTimeSignal0TimerLockObjcet){
			PendingIntent AlarmOperation = makeTimeSignalPendingIntent(context);
			AlarmManager mAlarm = (AlarmManager)context.getSystemService(ALARM_SERVICE);
			if(mAlarm!=null){
				mAlarm.cancel(AlarmOperation);	// タイマー停止
			}
		}
	}
	/** 30分の時報を開始 **/	
	private void StartTimeSignal30Timer(Context context){
		// Next half hour: 10:10 gives 10:30, and 10:45 gives 11:30, because minutes of 30 or more
		// add an hour.
		synchronized(mStartStopTimeSignal30TimerLockObject){
			PendingIntent AlarmOperation = makeTimeSignal30PendingIntent(context);
			// 現在時刻取得
			Date nowDate = new Date();
			Calendar cNextTime = Calendar.getInstance();	// 次に時報を鳴らす時刻
			cNextTime.setTime(nowDate);		// 現在時刻取得
			int iNowAlarmMinute = cNextTime.get(Calendar.MINUTE);
			int iNowAlarmSecond = cNextTime.get(Calendar.SECOND);
			// 30分0秒の時刻設定
			cNextTime.set(Calendar.MINUTE,30);	// 30分
			cNextTime.set(Calendar.SECOND,0);	// 0秒に設定
			cNextTime.set(Calendar.MILLISECOND,0);
			if(iNowAlarmMinute>=30){	// 現時刻が30分以上の場合は1時間後に
				cNextTime.add(Calendar.HOUR_OF_DAY,  1);
			}
			SetAlarmProc(context, AlarmManager.RTC_WAKEUP, cNextTime.getTimeInMillis(), AlarmOperation, true, AlarmManager.INTERVAL_HOUR);
		}
	}

	/** 30分の時報を停止 **/	
	private void StopTimeSignal30Timer(Context context){
		synchronized(mStartStopTimeSignal30TimerLockObject){
			PendingIntent AlarmOperation = makeTimeSignal30PendingIntent(context);
			AlarmManager mAlarm = (AlarmManager)context.getSystemService(ALARM_SERVICE);
			if(mAlarm!=null){
				mAlarm.cancel(AlarmOperation);	// タイマー停止
			}
		}
	}
	/**
	 * Three seconds before the next top of the hour: 10:25 gives 10:59:57. From xx:59:55 on one
	 * more hour is added, so 10:59:56 gives 11:59:57 rather than the signal one second away.
	 */
	private void StartPre3SecTimeSignalTimer(Context context){
		synchronized(mStartStopPre3SecTimeSignalTimerLockObject){
			PendingIntent AlarmOperation = makePre3SecTimeSignalPendingIntent(context);
			// 現在時刻取得
			Date nowDate = new Date();
			Calendar cNextTime = Calendar.getInstance();	// 次に時報を鳴らす時刻
			cNextTime.setTime(nowDate);		// 現在時刻取得
			int iNowAlarmMinute = cNextTime.get(Calendar.MINUTE);
			int iNowAlarmSecond = cNextTime.get(Calendar.SECOND);
			// 一時間後の時刻設定(0分0秒)
			cNextTime.set(Calendar.MINUTE,0);
			cNextTime.set(Calendar.SECOND,0);	// 0秒に設定
			cNextTime.set(Calendar.MILLISECOND,0);
			cNextTime.add(Calendar.HOUR_OF_DAY,  1);
			cNextTime.add(Calendar.SECOND,  -3);	// 3秒前
			if((iNowAlarmMinute>=59)&&(iNowAlarmSecond>=55)){	// 59分55秒以降の場合は次回のタイマーに回す
				cNextTime.add(Calendar.HOUR_OF_DAY,  1);
			}
			SetAlarmProc(context, AlarmManager.RTC_WAKEUP, cNextTime.getTimeInMillis(), AlarmOperation, true, AlarmManager.INTERVAL_HOUR);
		}
	}
	private void StopPre3SecTimeSignalTimer(Context context){
		synchronized(mStartStopPre3SecTimeSignalTimerLockObject){
			PendingIntent AlarmOperation = makePre3SecTimeSignalPendingIntent(context);
			AlarmManager mAlarm = (AlarmManager)context.getSystemService(ALARM_SERVICE);
			if(mAlarm!=null){
				mAlarm.cancel(AlarmOperation);	// タイマー停止
			}
		}
	}


	/**
	 * Runs one time signal for the given mode and time. It copies the settings, then returns
	 * early, marking the run finished, when the signal is off, for mode 16 without the half-hour
	 * option, or during a call. Codes 101 and up vibrate. Otherwise the ringer mode decides
	 * between sound, vibration only or notification only, and a playback thread is started. Every
	 * exit sets mTimeSignalProcFinished, directly or from that thread.
	 */
	private void SpeakTimeSignalProc(Context fcontext,int fiMode,int fHour,int fMinute,int fAmPm){

		VoiceTimeSignalLib.getStreamMaxVolume(fcontext,AudioManager.STREAM_MUSIC);

		boolean fbVoiceTimeSignal,fbTimeSignalSpeakHalfHour;
		boolean fbTimeSignalSpecify30minSound,fbTimeSignalVolumeControl,fbTimeSignalStopByScreenOnOff;
		boolean fbTimeSignal30Pronunciation;
		boolean fbSpeakWhileUsingPhone,fbVibOnVibMode;
		int fiSpeakCodeInSilentMode,fiPhoneState,fTimeSignalSound,fTimeSignal30minSound,fTimeSignalSetVolume;
		int fShowClockMode,fShowClockTime,fShowClockTransparency;
		int fiVoiceEngine;
		synchronized (mParameterLockObject) {
			fbVoiceTimeSignal = mbVoiceTimeSignal;
			fiSpeakCodeInSilentMode = mSpeakCodeInSilentMode;
			fiPhoneState = mPhoneState;

			fbSpeakWhileUsingPhone = mbSpeakWhileUsingPhone;
			fbTimeSignalSpeakHalfHour = mbTimeSignalSpeakHalfHour;
			fbTimeSignalSpecify30minSound = mbTimeSignalSpecify30minSound;
			fTimeSignalSound = mTimeSignalSound;
			fTimeSignal30minSound = mTimeSignal30minSound;
			fbTimeSignalVolumeControl = mbTimeSignalVolumeControl;
			fTimeSignalSetVolume = mTimeSignalSetVolume;
			fbTimeSignalStopByScreenOnOff = mbTimeSignalStopByScreenOnOff;
			fbTimeSignal30Pronunciation = mbTimeSignal30Pronunciation;
			fbVibOnVibMode = mbVibOnVibMode;
			
			//アナログ時計表示時間
			fShowClockTime = mShowClockTime;
			//アナログ時計表示不透明度
			fShowClockTransparency = mShowClockTransparency;
        	//音声合成エンジン
        	fiVoiceEngine = mVoiceEngine;
		}

		//声による時報：設定されていなければ行わない
		if (fbVoiceTimeSignal == false) {				
			synchronized(mTimeSignalProcFinishedLockObject) {
				mTimeSignalProcFinished = true;
			}
			return;
		}

		boolean fbTimeSignalLed,fbTimeSignalScrTurnOn;
		int fTimeSignalLedColor;
		long fVibLength;		//マナーモード時のバイブの長さ
		// The half-hour signal may use its own sound, its own LED and clock settings, and a
		// shorter 250 ms vibration instead of 500 ms.
		if (fiMode==16){
			//30分の時報条件設定がおこなわれていない場合は以降の処理を行わない
			if (fbTimeSignalSpeakHalfHour == false){
				synchronized(mTimeSignalProcFinishedLockObject) {
					mTimeSignalProcFinished = true;
				}
				return;			
			}
			//30分の時報音を利用する設定の場合（ノーマル時報音）
			if (fbTimeSignalSpecify30minSound==true){
				fTimeSignalSound=fTimeSignal30minSound;
			}
			synchronized(mParameterLockObject) {
				fbTimeSignalLed = mbTimeSignalLed_30;
				fTimeSignalLedColor = mTimeSignalLedColor_30;
				fbTimeSignalScrTurnOn = mbTimeSignalScrTurnOn_30;
				fShowClockMode = mTimeSignalShowClock_30;
			}
			fVibLength = 250;
		}else{
			synchronized(mParameterLockObject) {
				fbTimeSignalLed = mbTimeSignalLed;
				fTimeSignalLedColor = mTimeSignalLedColor;
				fbTimeSignalScrTurnOn = mbTimeSignalScrTurnOn;
				fShowClockMode = mTimeSignalShowClock;
			}
			fVibLength = 500;
		}
		//着信中、通話中に発声しない設定の場合
		if (fiPhoneState != TelephonyManager.CALL_STATE_IDLE){
			if (fbSpeakWhileUsingPhone==false){
				synchronized(mTimeSignalProcFinishedLockObject) {
					mTimeSignalProcFinished = true;
				}
				return;
			}
		}

        //時報前に無音３秒を追加するか？
        boolean fbPre3SecondsSound = (fiMode==15);
		
		int fiTimeFormat;
		int fiZeroOrTwelve;
		boolean fbSpeakWhileUsingPhone_1;
		int fiTimeSignalTail;
		int fiTimeSignalSoundCount;
        int fiZeroPronunciation;
        int fiVoiceInterval = 0;

		synchronized(mParameterLockObject){
			fiTimeFormat = mTimeFormat;
			fiZeroOrTwelve = mZeroOrTwelve;
			fbSpeakWhileUsingPhone_1 = fbSpeakWhileUsingPhone;
			fiTimeSignalTail=mTimeSignalTail;
        	fiTimeSignalSoundCount=mTimeSignalSoundCount;										//ノーマル時報音連打回数
        	fiZeroPronunciation=mZeroPronunciation;
        	fiVoiceInterval=mVoiceInterval;
		}
		int fiTimeSignalShowMode = fShowClockMode;
		//時報音がバイブパターン指定の場合
		if (fTimeSignalSound>=101){

			// A pre-three-second trigger in vibration mode waits the three seconds first, so the
			// vibration starts at the hour.
			if (fbPre3SecondsSound==true){
				ThreadSleep(3000);	//３秒待ってから開始
			}

			List<Long> timeVibList = CreateTimeSignalVibList(fTimeSignalSound,fHour,fMinute,fiTimeSignalSoundCount);
			if (timeVibList.size()>0){
				boolean fbSpeakThreadExist_3=false;			//時報再生スレッドオブジェクトが存在する場合はtrue
		
	        	synchronized(mTimeWavPlayThreadLockObject) {
	        		if (mTimeWavPlayThread==null){fbSpeakThreadExist_3=false;}else{fbSpeakThreadExist_3=true;}
	        	}
	        	// Waits for any earlier playback thread to finish before claiming
	        	// mTimeWavPlayThread.
	        	while (fbSpeakThreadExist_3==true){
	        		ThreadSleep(100);		//0.1秒おきに調べる
	            	synchronized(mTimeWavPlayThreadLockObject) {
	            		//再生が終われば音声再生スレッドは自分でnullを代入してくれる↓
	            		if (mTimeWavPlayThread==null){fbSpeakThreadExist_3=false;}else{fbSpeakThreadExist_3=true;}
	            	}
	       		}
				final List<Long> fTimeVibList = new ArrayList<>(timeVibList);
				final int fiMode2 = fiMode;
				final int fiHour2 = fHour;
				final int fiMinute2 = fMinute;

		      	final boolean fbTurnOnLed2 = fbTimeSignalLed;
		      	final int fLedColor2 = fTimeSignalLedColor;
		      	final boolean fbTimeSignalScrTurnOn2 = fbTimeSignalScrTurnOn;

		      	final boolean fbSpeakWhileUsingPhone2 = fbSpeakWhileUsingPhone_1;
		      	final int fiTmpShowClockMode = fiTimeSignalShowMode;
		      	final int fiClockTime = fShowClockTime;
		      	final int fiClockTransparency = fShowClockTransparency;

		      	final Context fcontext1 = fcontext;
		      	//スレッド開始
				mTimeWavPlayThread = new Thread(new Runnable(){
                    @Override
					public void run(){
						Looper.prepare();

				        synchronized(mPlayWav_LockObject){
							//タイムシグナルの再生を開始する前に
                            ShowTimeSignalNotification(fcontext1,fiMode2,fiHour2,fiMinute2,fbTurnOnLed2,fLedColor2,false);

					      	//強制的に起動が必要？
					      	if (fbTimeSignalScrTurnOn2 == true){
					      		synchronized(mParameterLockObject) {
									mbSelfScreenTurnedOn = true;
								}
					      	}

            	    		//アナログ時計を表示するか？
    						boolean fdisplayAnalogClock2 = GetActualShowClockAction(
    								fbTimeSignalScrTurnOn2,fiTmpShowClockMode);

							//WakeLock発動
                            PowerManager.WakeLock wakeLockCpuPowerCheckTimeWavPlay_1 = LocalWakeLockCPUPowerOn(fcontext1,
                                    "VoiceTimeSignal:TimeWavPlayWakeLock", fbTimeSignalScrTurnOn2);

			        	    //アナログ時計を表示するか？
		    				if (fdisplayAnalogClock2 == true){
								DisplayAnalogClock(fcontext1,
										fiHour2,fiMinute2,fiClockTime,fiClockTransparency,false);
			        		}
			        		
		            		// The vibration runs on this thread. The notification is hidden and
		            		// the run marked finished only after it returns.
		            		PlayTimeVibrate(fcontext1,fTimeVibList,fbSpeakWhileUsingPhone2);
		            		
							fTimeVibList.clear();

		            		//時報時のLED通知を消灯
	                  		HideTimeSignalNotification(fcontext1);

					      	//強制的に解除が必要？
					      	if (fbTimeSignalScrTurnOn2 == true){
					      		synchronized(mParameterLockObject) {
									mbSelfScreenTurnedOn = false;
								}
					      	}						
							synchronized(mTimeSignalProcFinishedLockObject) {
								mTimeSignalProcFinished = true;
							}
							//WAKELOCK解除
							LocalReleaseCPUPowerOn(wakeLockCpuPowerCheckTimeWavPlay_1);

							//自分自身を終了させる↓
							if (mTimeWavPlayThread != null) {
								mTimeWavPlayThread.interrupt();
					        	synchronized(mTimeWavPlayThreadLockObject) {
					        		mTimeWavPlayThread = null;
					        	}
							}
				        }
					}
				});
				mTimeWavPlayThread.start();

            }else{
	            synchronized(mTimeSignalProcFinishedLockObject) {
					mTimeSignalProcFinished = true;
				}
			}
			timeVibList.clear();
		}else{
			boolean fbVibrateChange=false;									//バイブのみで時報するとtrue
			int fiSetVolume = fTimeSignalSetVolume;						//時報用の音量
			boolean fbVibOnVibMode2 = fbVibOnVibMode;					//マナーモード時にバイブに置き換える？
        	AudioManager audioManager = (AudioManager)fcontext.getSystemService(Context.AUDIO_SERVICE);

            if (audioManager == null){
        		//問題があるので終了させる
    			synchronized(mTimeSignalProcFinishedLockObject) {
					mTimeSignalProcFinished = true;
				}
            	return;
            }

			// Ringer rules. In vibrate mode with a code other than 1 or 3, the signal either
			// becomes a vibration (Pref_Vib_On_VibMode) or only shows the notification and clock
			// for a second. In silent mode with a code other than 3, it only shows them.
			int fRingerMode = audioManager.getRingerMode();
			//マナーモード時
    		if (fRingerMode == AudioManager.RINGER_MODE_VIBRATE){
    			if ( (fiSpeakCodeInSilentMode != 3)	&&
	    		    (fiSpeakCodeInSilentMode != 1) ){
    					if (fbVibOnVibMode2 == true){
    						//バイブのみで時報する
    						fbVibrateChange = true;
    					}else{
    						//発声せずに通知のみ行う
    						if (fbPre3SecondsSound==true){
    							ThreadSleep(3000);
    						}
    						ShowTimeSignalNotification(fcontext,fiMode,fHour,fMinute,fbTimeSignalLed,fTimeSignalLedColor,false);
    						if (fbTimeSignalScrTurnOn == true){
    							synchronized(mParameterLockObject) {
    								mbSelfScreenTurnedOn = true;
    							}
    						}
    						boolean fdisplayAnalogClock = GetActualShowClockAction(fbTimeSignalScrTurnOn,fiTimeSignalShowMode);
    						PowerManager.WakeLock wakeLockCpuPower = LocalWakeLockCPUPowerOn(fcontext,
    								"VoiceTimeSignal:TimeWavPlayWakeLock", fbTimeSignalScrTurnOn);
    						if (fdisplayAnalogClock == true){
    							DisplayAnalogClock(fcontext,fHour,fMinute,fShowClockTime,fShowClockTransparency,false);
    						}
    						// Notification and clock stay up for one second on the caller's
    						// thread; there is no sound and no playback thread.
    						ThreadSleep(1000);
    						HideTimeSignalNotification(fcontext);
    						if (fbTimeSignalScrTurnOn == true){
    							synchronized(mParameterLockObject) {
    								mbSelfScreenTurnedOn = false;
    							}
    						}
	    					synchronized(mTimeSignalProcFinishedLockObject) {
								mTimeSignalProcFinished = true;
							}
    						LocalReleaseCPUPowerOn(wakeLockCpuPower);
                    		return;
    					}
    				}
    			}else{
    				//サイレントモード時
    				if ( (fRingerMode == AudioManager.RINGER_MODE_SILENT)	&&
    				    (fiSpeakCodeInSilentMode != 3) ){
    					//発声せずに通知のみ行う
    					if (fbPre3SecondsSound==true){
    						ThreadSleep(3000);
    					}
    					ShowTimeSignalNotification(fcontext,fiMode,fHour,fMinute,fbTimeSignalLed,fTimeSignalLedColor,false);
    					if (fbTimeSignalScrTurnOn == true){
    						synchronized(mParameterLockObject) {
    							mbSelfScreenTurnedOn = true;
    						}
    					}
    					boolean fdisplayAnalogClock = GetActualShowClockAction(fbTimeSignalScrTurnOn,fiTimeSignalShowMode);
    					PowerManager.WakeLock wakeLockCpuPower = LocalWakeLockCPUPowerOn(fcontext,
    							"VoiceTimeSignal:TimeWavPlayWakeLock", fbTimeSignalScrTurnOn);
    					if (fdisplayAnalogClock == true){
    						DisplayAnalogClock(fcontext,fHour,fMinute,fShowClockTime,fShowClockTransparency,false);
    					}
    					ThreadSleep(1000);
    					HideTimeSignalNotification(fcontext);
    					if (fbTimeSignalScrTurnOn == true){
    						synchronized(mParameterLockObject) {
    							mbSelfScreenTurnedOn = false;
    						}
    					}
    					synchronized(mTimeSignalProcFinishedLockObject) {
							mTimeSignalProcFinished = true;
						}
    					LocalReleaseCPUPowerOn(wakeLockCpuPower);
                		return;
    				}
				}

			//実行に移す際の音量
			//fVolume が　-1の場合は音量コントロールしない
			int fVolume = fiSetVolume;
			// -1 tells PlayTimeWavList to leave the volume alone. A setting above the stream
			// maximum is cut to the maximum.
			if (fbTimeSignalVolumeControl==false){
				fVolume=-1;
			}else{
				//コントロールする場合
				int fitmpVolume = VoiceTimeSignalLib.getStreamMaxVolume(fcontext,AudioManager.STREAM_MUSIC);
				if (fitmpVolume>0){
					if ((fiSetVolume>fitmpVolume)){
						//端末の最大音量を超えるときは最大音量に抑える
						fVolume = fitmpVolume;	
					}						
				}
			}

			//本番実行開始
			final boolean fbVibrateRealPlay = fbVibrateChange;	//ブルブルのみを実行させるか？
			final int fiVolume= fVolume;						//実機の音量
			
            new ArrayList<String>().clear();
            final ArrayList<String> ftimeSpeechList = new ArrayList<>();
		
			// Builds clip ids, or TTS text into ftimeSpeechList when the TTS engine is selected.
			final List<Integer> timeWavIdList = CreateTimeSignalWavList(
					fiVoiceEngine,ftimeSpeechList,fTimeSignalSound,fHour,fMinute,fAmPm,fiZeroOrTwelve,fiTimeFormat,
					fiTimeSignalTail,fiTimeSignalSoundCount,fiZeroPronunciation,fiVoiceInterval,fbTimeSignal30Pronunciation);
			// A pre-three-second signal puts that clip at the head of the list, so it plays before
			// the time.
			if (fbPre3SecondsSound==true){
				timeWavIdList.add(0, VoiceTimeSignalLib.getTimeSignalPre3SecSoundResource(1));
			}

			if ( (timeWavIdList.size()>0)	||	(ftimeSpeechList.size()>0) ){
				boolean fbSpeakThreadExist_3=false;			//時報再生スレッドオブジェクトが存在する場合はtrue
		
	        	synchronized(mTimeWavPlayThreadLockObject) {
	        		if (mTimeWavPlayThread==null){fbSpeakThreadExist_3=false;}else{fbSpeakThreadExist_3=true;}
	        	}
	        	while (fbSpeakThreadExist_3==true){
	        		ThreadSleep(100);		//0.1秒おきに調べる
	            	synchronized(mTimeWavPlayThreadLockObject) {
	            		//再生が終われば音声再生スレッドは自分でnullを代入してくれる↓
	            		if (mTimeWavPlayThread==null){fbSpeakThreadExist_3=false;}else{fbSpeakThreadExist_3=true;}
	            	}
	       		}

				final List<Integer> ftimeWavList = new ArrayList<>(timeWavIdList);
				final int fiVoiceRate;
				final int fiVoicePitch;
				synchronized(mParameterLockObject){
					fiVoiceRate = mVoiceRate;
					fiVoicePitch = mVoicePitch;
				}
				final String fstrSpeechText = VoiceTimeSignalLib.makeTextFromArrayString(ftimeSpeechList);
				final int fiMode3 = fiMode;
				final int fiHour3 = fHour;
				final int fiMinute3 = fMinute;

		      	final boolean fbVibrateOnly = fbVibrateRealPlay;

                final boolean fbTurnOnLed2 = fbTimeSignalLed;
                final int fLedColor2 = fTimeSignalLedColor;
		      	final boolean fbTimeSignalScrTurnOn2 = fbTimeSignalScrTurnOn;

		      	final boolean fbSpeakWhileUsingPhone2 = fbSpeakWhileUsingPhone_1;
		      	final boolean fbStopByShutDown2 = fbTimeSignalStopByScreenOnOff;
                
		      	final int fiSpeakCodeInSilentMode2 = fiSpeakCodeInSilentMode;
		      	final int fTmpShowClockMode = fiTimeSignalShowMode;
		      	final int fiClockTime = fShowClockTime;
		      	final int fiClockTransparency = fShowClockTransparency;
		      	final long flVibLength = fVibLength;

		      	final Context fcontext1 = fcontext;

		      	//スレッド開始
				mTimeWavPlayThread = new Thread(new Runnable(){
                    @Override
					public void run(){
						Looper.prepare();

				        synchronized(mPlayWav_LockObject){
				        	// A vibration-only pre-three-second run has no lead clip, so it waits
				        	// three seconds instead.
				        	if ((fbVibrateOnly == true) && (fbPre3SecondsSound == true)){
				        		ThreadSleep(3000);
				        	}
							//タイムシグナルの再生を開始する前に
                            ShowTimeSignalNotification(fcontext1,fiMode3,fiHour3,fiMinute3,fbTurnOnLed2,fLedColor2,false);

					      	//強制的に起動が必要？
					      	if (fbTimeSignalScrTurnOn2 == true){
					      		synchronized(mParameterLockObject) {
									mbSelfScreenTurnedOn = true;
								}
					      	}

		    	    		//アナログ時計を表示するか？
    						boolean fdisplayAnalogClock2 = GetActualShowClockAction(
    								fbTimeSignalScrTurnOn2,fTmpShowClockMode);

							//WakeLock発動
                            PowerManager.WakeLock wakeLockCpuPowerCheckTimeWavPlay_1 = LocalWakeLockCPUPowerOn(fcontext1,
                                    "VoiceTimeSignal:TimeWavPlayWakeLock", fbTimeSignalScrTurnOn2);

                            //アナログ時計を表示するか？
		    				if (fdisplayAnalogClock2 == true){
								DisplayAnalogClock(fcontext1,
										fiHour3,fiMinute3,fiClockTime,fiClockTransparency,fbPre3SecondsSound);			
			        		}

							// Plays on STREAM_MUSIC. bStoppable comes from the stop-by-screen
							// option, so a screen on or off can cut this signal short.
							if (fbVibrateOnly == false){
	                            PlayTimeWavList(fcontext1,ftimeWavList,fbTimeSignalVolumeControl,fiVolume,
	                                    fbSpeakWhileUsingPhone2,fbStopByShutDown2,fiSpeakCodeInSilentMode2,
										AudioManager.STREAM_MUSIC,fstrSpeechText,fiVoiceRate,fiVoicePitch);
							}else{
								// Vibrate-mode replacement: one buzz of 500 ms on the hour or 250
								// ms on the half hour, then one second before the notification is
								// hidden.
								VibrateOnVibeMode(fcontext1,flVibLength);
								ThreadSleep(1000);
			    	    	}

							ftimeWavList.clear();

		            		//時報時のLED通知を消灯
		            		HideTimeSignalNotification(fcontext1);

					      	//強制的に解除が必要？
					      	if (fbTimeSignalScrTurnOn2 == true){
					      		synchronized(mParameterLockObject) {
									mbSelfScreenTurnedOn = false;
								}
					      	}

							synchronized(mTimeSignalProcFinishedLockObject) {
								mTimeSignalProcFinished = true;
							}
							//WAKELOCK解除
							LocalReleaseCPUPowerOn(wakeLockCpuPowerCheckTimeWavPlay_1);

							//自分自身を終了させる↓
							if (mTimeWavPlayThread != null) {
								mTimeWavPlayThread.interrupt();
					        	synchronized(mTimeWavPlayThreadLockObject) {
					        		mTimeWavPlayThread = null;
					        	}
							}
				        }
					}
				});
				mTimeWavPlayThread.start();
			}else{
	            synchronized(mTimeSignalProcFinishedLockObject) {
					mTimeSignalProcFinished = true;
				}
			}
			timeWavIdList.clear();
			ftimeSpeechList.clear();
		}
	}


	// 時報通知領域表示、時報LED点灯
	private void ShowTimeSignalNotification(Context context, int iSignalMode, int hh, int mm, boolean bTurnOnLed, int ledColorCode, boolean bSoundTest)
	{
		// 通知領域に表示 or 時報LED点灯 どちらもOFFなら何もしない
		boolean bTimeSignalShowNotification = false;
		// Posts either a visible notification or an LED notification, never both: the
		// show-notification option wins, and mode 16 checks the half-hour LED flag. The message is
		// the pre-text, the time as HH:MM (9:05 gives 09:05) and the post-text. ledColorCode comes
		// from the caller, not from the fields.
		boolean bTimeSignalLed = false;
		boolean bTimeSignalLed_30 = false;

		synchronized(mParameterLockObject) {
			bTimeSignalShowNotification = mbTimeSignalShowNotification;
			bTimeSignalLed = mbTimeSignalLed;
			bTimeSignalLed_30 = mbTimeSignalLed_30;
		}

		int mode = 0;

		// Mode 16 is the 30-minute signal: it is gated by mbTimeSignalLed_30 and posts on channel
		// NOTIFCHID_TIMESIGNAL_30. Modes 15 and all others use the on-the-hour flags and channel
		// NOTIFCHID_TIMESIGNAL_0.
		if (iSignalMode == 16)
		{
			if (bTimeSignalShowNotification == true)
				mode = 0;
			else if (bTimeSignalLed_30 == true)
				mode = 1;
			else
				return;
		}
		else
		{
			if (bTimeSignalShowNotification == true)
				mode = 0;
			else if ( bTimeSignalLed == true)
				mode = 1;
			else
				return;
		}

		if (mode == 1)
		{
			TurnOnLedLight(context, iSignalMode, ledColorCode);
		}
		else
		{
			NotificationManager notificationManager = null;

			String strTicker = "";
			String strTitle = "";
			String strMessages = "";
			String strPreMessage = "";
			String strPostMessage = "";

			String strChannelId = "";

			switch (iSignalMode) {
				case 15:
					strTicker = getString(R.string.txt_TimeSignalNotification_TimeSignalPre3Sec);
					strTitle = getString(R.string.txt_TimeSignalNotification_TimeSignalPre3Sec);
					strPreMessage = getString(R.string.txt_TimeSignalNotification_PreMessageTimeSignal);
					strPostMessage = getString(R.string.txt_TimeSignalNotification_PostMessageTimeSignal);
					strChannelId = "NOTIFCHID_TIMESIGNAL_0";
					break;
				case 16:
					strTicker = getString(R.string.txt_TimeSignalNotification_TimeSignal);
					strTitle = getString(R.string.txt_TimeSignalNotification_TimeSignal);
					strPreMessage = getString(R.string.txt_TimeSignalNotification_PreMessageTimeSignal);
					strPostMessage = getString(R.string.txt_TimeSignalNotification_PostMessageTimeSignal);
					strChannelId = "NOTIFCHID_TIMESIGNAL_30";
					break;
				default:
					strTicker = getString(R.string.txt_TimeSignalNotification_TimeSignal);
					strTitle = getString(R.string.txt_TimeSignalNotification_TimeSignal);
					strPreMessage = getString(R.string.txt_TimeSignalNotification_PreMessageTimeSignal);
					strPostMessage = getString(R.string.txt_TimeSignalNotification_PostMessageTimeSignal);
					strChannelId = "NOTIFCHID_TIMESIGNAL_0";
					break;
			}

			if (bSoundTest)
				strTitle += getString(R.string.txt_TimeSignalNotification_TestMode);
			strMessages = strPreMessage + String.format(Locale.US, "%02d:%02d", hh, mm) + strPostMessage;


			context.getResources();


			// Get the notification manager serivce.
			notificationManager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (notificationManager == null)
				return;

			// Id 1000 is shared by the time signal notification and the LED notification;
			// cancelling first makes the new one appear fresh.
			notificationManager.cancel(1000);

			// Now we need to create the Pending Intent.
			Intent activityIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Create the actual notification to be displayed.
			try
			{
				Notification notification = null;

				notification = CreateTimeSignalNotification(
						context, strChannelId, strTitle, strMessages, R.drawable.ic_timesignal_notification_small,
						contentIntent, BitmapFactory.decodeResource(getResources(), R.drawable.ic_voicetimesignal), strTicker
				);

				if (notification != null)
				{
					notificationManager.notify(1000, notification); // now send this notification out for display.
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Channel-based builder from 8.0 on and NotificationCompat before; both auto-cancel and are
	 * not ongoing.
	 */
	private Notification CreateTimeSignalNotification(
			Context context,
			String chanelId,
			String title,
			String contentText,
			int smallIconResId,
			PendingIntent pendingIntent,
			Bitmap largeIcon,
			String tickerText
	){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			//API26未満のAndroidバージョン用
			return CreateTimeSignalNotification_UnderO(context, title, contentText, smallIconResId, pendingIntent, largeIcon, tickerText);
		}

		return CreateTimeSignalNotification_OverO(context, chanelId, title, contentText, smallIconResId, pendingIntent, largeIcon, tickerText);
	}

	@TargetApi(Build.VERSION_CODES.O)
	private Notification CreateTimeSignalNotification_OverO(
			Context context,
			String chanelId,
			String title,
			String contentText,
			int smallIconResId,
			PendingIntent pendingIntent,
			Bitmap largeIcon,
			String tickerText
	)
	{
		Notification.Builder notificationBuilder =
				new Notification.Builder(context, chanelId)
						.setContentTitle(title)
						.setContentText(contentText)
						.setSmallIcon(smallIconResId)
						.setColor(ContextCompat.getColor(context, R.color.colorAccent))
						.setContentIntent(pendingIntent)
						.setLargeIcon(largeIcon)
						.setTicker(tickerText)
						.setWhen(System.currentTimeMillis())
						.setOngoing(false)
						.setAutoCancel(true)
				;

		return notificationBuilder.build();
	}

	private Notification CreateTimeSignalNotification_UnderO(
			Context context,
			String title,
			String contentText,
			int smallIconResId,
			PendingIntent pendingIntent,
			Bitmap largeIcon,
			String tickerText
	)
	{
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(contentText);
		notificationBuilder.setSmallIcon(smallIconResId);
		notificationBuilder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
		notificationBuilder.setContentIntent(pendingIntent);
		notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
		notificationBuilder.setLargeIcon(largeIcon);
		notificationBuilder.setTicker(tickerText);
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setOngoing(false);
		notificationBuilder.setAutoCancel(true);

		return notificationBuilder.build();
	}


	// LED点灯
	private void TurnOnLedLight( Context context, int iSignalMode, int ledColorCode)
	{
		// Posts the LED notification on id 1000. A null notification, which happens while the
		// screen is on with 8.0 and later, posts nothing.
		NotificationManager notificationManager = null;

		// Get the notification manager serivce.
		notificationManager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager == null)
			return;

		Notification notification = CreateLedOnNotification(context, iSignalMode, ledColorCode);
		if (notification == null)
			return;

		try {
			notificationManager.notify(1000, notification);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Before 8.0 the light color is set on the notification itself. From 8.0 it comes from the
	 * channel, created with the LED flag and color, so ledColorCode is not passed on.
	 */
	private Notification CreateLedOnNotification(Context context, int iSignalMode, int ledColorCode)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			//API26未満のAndroidバージョン用
			return CreateLedOnNotification_UnderO(context, iSignalMode, ledColorCode);
		}

		return CreateLedOnNotification_OverO(context, iSignalMode);
	}

	@TargetApi(Build.VERSION_CODES.O)
	private Notification CreateLedOnNotification_OverO(
			Context context,
			int iSignalMode
	) {
		// Returns null while the screen is on, so no LED notification is posted then. The
		// notification has a transparent small icon and is also posted here on id 1000, so
		// TurnOnLedLight posts the same id a second time.
		Notification notification = null;

		if (VoiceTimeSignalLib.IsScreenOn(context))
		{
			return notification;
		}

		String strChannelId = "";
		switch (iSignalMode) {
			case 15:
				strChannelId = "NOTIFCHID_TIMESIGNAL_0";
				break;
			case 16:
				strChannelId = "NOTIFCHID_TIMESIGNAL_30";
				break;
			default:
				strChannelId = "NOTIFCHID_TIMESIGNAL_0";
				break;
		}


		try
		{
			Notification.Builder notificationBuilder =
					new Notification.Builder(context, strChannelId)
							.setSmallIcon(R.drawable.alltranslucent);

			notification = notificationBuilder.build();
		}
		catch (Exception ex)
		{
			notification = new Notification();
		}
		if( notification != null)
		{
			try {
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				notificationManager.notify(1000, notification);
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
		}

		return notification;
	}


	private Notification CreateLedOnNotification_UnderO(
			Context context,
			int iSignalMode,
			int ledColorCode
	)
	{
		// ledOnMS 1000 with ledOffMS 0 keeps the light on steadily until
		// HideTimeSignalNotification cancels id 1000. A builder failure falls back to a bare
		// Notification.
		Notification notification = null;

		try
		{
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

			notificationBuilder.setSmallIcon(R.drawable.alltranslucent);

			notification = notificationBuilder.build();

		}
		catch (Exception ex)
		{
			notification = new Notification();
		}
		if( notification != null)
		{
			try
			{
				notification.ledARGB = VoiceTimeSignalLib.GetColorFromColorCodeForLED(ledColorCode);
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				notification.ledOnMS = 1000;	// 1000ms LEDをON
				notification.ledOffMS = 0;		// 0ms LEDをOFF
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return notification;
	}


	private void HideTimeSignalNotification(Context context)
	{
		// Cancelling id 1000 removes either the visible notification or the LED one.
		NotificationManager notificationManager = null;

		// Get the notification manager serivce.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager == null)
			return;

		notificationManager.cancel(1000);
	}


	// 時報バイブON
	private void VibrateOnVibeMode(Context context, long vibeTime)
	{
		// One vibration of vibeTime ms; a length of 0 or less does nothing.
		Vibrator vibrator =(Vibrator)getSystemService(VIBRATOR_SERVICE);
		if (vibrator == null)
			return;

		if (vibeTime > 0)
			DoVibrationTime(vibrator, vibeTime);

	}



	private void SpeakTimeSignal0Adjustment(Context context)
	{
		// Arms the hourly timer again when the signal fired outside its window, meaning any minute
		// other than 0 or more than 15 seconds late. Firing at 10:00:20 arms it again for
		// 11:00:00.
		Date currentTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentTime);
		int vvmm = calendar.get(Calendar.MINUTE);
		int vvss = calendar.get(Calendar.SECOND);

		// 00分の時報時刻から外れていればタイマーを再設定
		if( vvmm != 0 || vvss > 15 )
			ResetTimeSignal0Timer(context);
	}

	private void SpeakTimeSignal30Adjustment(Context context)
	{
		// Same check for the half-hour timer: minute 30 with at most 15 seconds.
		Date currentTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentTime);
		int vvmm = calendar.get(Calendar.MINUTE);
		int vvss = calendar.get(Calendar.SECOND);

		// 30分の時報時刻から外れていればタイマーを再設定
		if( vvmm != 30 || vvss > 15 )
			ResetTimeSignal30Timer(context);
	}

	private void SpeakTimeSignalPre3SecAdjustment(Context context)
	{
		// Accepts minute 59 or 0 with seconds 57 to 59 or 0 to 12, the window around hh:59:57; any
		// other time arms the timer again. 10:59:58 is kept, while 10:59:30 and 11:00:20 are armed
		// again.
		Date currentTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentTime);
		int vvmm = calendar.get(Calendar.MINUTE);
		int vvss = calendar.get(Calendar.SECOND);

		// 3秒前時報の時刻から外れていればタイマーを再設定
		if( (vvmm != 59 && vvmm != 0) || (vvss < 57 && vvss > 12))
			ResetPre3SecTimeSignalTimer(context);
	}


	// 時報 発声用リスト生成
	private List<Integer> CreateTimeSignalWavList(
			int TtsEngineType,			// 音声エンジン種別(1なら読み上げ文字列を生成)
			ArrayList<String> stringList,// 音声エンジン用読み上げ文字列
			int voiceType,				// 時報音種別(0なら時刻読み上げ)
			int hh,						// 時
			int mm,						// 分
			int ampm,					// 0=am,1=pm (時間表記が24Hの場合は単純に無視)
			int baseNumber,				// 0以外なら0時を12時とする(12時間表記時)
			int timeNotation,			// 時間表記  24 - 24時間表記
			int outputTail,				// 読み上げ末尾
			int hourFlag,				// 時報回数 0 - 毎回1回 それ以外 - 時の回数と同数
			int voiceVariant,			// 時報アナウンス種別
			int soundInterval,			// 単語間の間隔
			boolean bThirtyMinuteLong	// 30分の読上げが「30分」ならtrue「半」ならfalse
	){

		// Fills stringList with TTS text (cleared first, since it is the caller's list) or returns
		// clip ids. Voice type 0 speaks the time; any other type repeats a chime.
		stringList.clear();

		List<Integer> wavIdList = new ArrayList<Integer>();


		if (voiceType == 0)
		{
			if (TtsEngineType != 1)
			{
				// ***wav再生用
				if (mbJapaneseLocale == true)
				{
					// 日本語
					if (timeNotation != 24)
					{
						if  (ampm == 0)
							wavIdList.add(R.raw.jihou_gozen);
						else
							wavIdList.add(R.raw.jihou_gogo);

						VoiceTimeSignalLib.ApendBlankByVoiceInterval(wavIdList, soundInterval);

						// 12-hour conversion: 13 becomes 1, and 12 becomes 0, which turns into 12
						// when baseNumber is nonzero.
						if (hh > 11)
							hh -= 12;

						if ((hh == 0) && (baseNumber != 0))
							hh = 12;

						VoiceTimeSignalLib.addHourWavResourceId_Jp(wavIdList, hh, voiceVariant, soundInterval);
					}
					else
					{
						VoiceTimeSignalLib.addHourWavResourceId_Jp(wavIdList, hh, voiceVariant, soundInterval);
					}

					// Japanese order is AM or PM, hour, then minute. At minute 0 the optional
					// exactly clip is added; at 30 either the half clip or the 30 minutes clip.
					if (mm == 0) {

						boolean bSpeakChoudoVoice = true;

						synchronized(mParameterLockObject) {
							bSpeakChoudoVoice = mbSpeakChoudoVoice;
						}

						if (bSpeakChoudoVoice == true)
						{
							wavIdList.add(R.raw.jihou_choudo);
							VoiceTimeSignalLib.ApendBlankByVoiceInterval(wavIdList, soundInterval);
						}
					}
					else if( mm == 30 )
					{
						if( bThirtyMinuteLong )
							wavIdList.add(R.raw.jihou_30pun);
						else
							wavIdList.add(R.raw.jihou_han);

						VoiceTimeSignalLib.ApendBlankByVoiceInterval(wavIdList, soundInterval);
					}
					else
					{
						VoiceTimeSignalLib.addMinuteWavResourceId_Jp(wavIdList, mm, voiceVariant, soundInterval);
					}
				}
				else if (timeNotation != 24)
				{
					// 英語 12時間表記
					if (hh > 11)
						hh -= 12;

					if ((hh == 0) && (baseNumber != 0))
						hh = 12;

					VoiceTimeSignalLib.addHourWavResourceId_En(wavIdList, hh, soundInterval);

					// At 0:00 in 12-hour form with the hour still 0 (baseNumber 0), the minute
					// part is a single zero clip instead of a minute number.
					if ((hh == 0) && (mm == 0))
					{
						wavIdList.add(R.raw.e_num_0_01);
						VoiceTimeSignalLib.ApendBlankByVoiceInterval(wavIdList, soundInterval);
					}
					else
					{
						VoiceTimeSignalLib.addMinuteWavResourceId_En(wavIdList, mm, soundInterval);
					}

					if  (ampm == 0)
						wavIdList.add(R.raw.e_am);
					else
						wavIdList.add(R.raw.e_pm);

					VoiceTimeSignalLib.ApendBlankByVoiceInterval(wavIdList, soundInterval);
				}
				else
				{
					// 英語 24時間表記
					VoiceTimeSignalLib.addHourWavResourceId_En(wavIdList, hh, soundInterval);

					if ((hh == 0) && (mm == 0))
						wavIdList.add(R.raw.e_num_0_01);
					else
						VoiceTimeSignalLib.addMinuteWavResourceId_En(wavIdList, mm, soundInterval);
				}

				//Tail
				VoiceTimeSignalLib.addTailWavResourceId(wavIdList, outputTail, 0, 0, mbJapaneseLocale, soundInterval);
			}
			else
			{
				// ***音声合成エンジン用 読み上げ文字列
				if (mbJapaneseLocale == true)
				{
					// 日本語
					if (timeNotation != 24)
					{
						if  (ampm == 0)
							stringList.add(getString(R.string.txt_SpeechText_AM));
						else
							stringList.add(getString(R.string.txt_SpeechText_PM));

						if (hh > 11)
							hh -= 12;

						if ((hh == 0) && (baseNumber != 0))
							hh = 12;

						stringList.add(Integer.toString(hh) + getString(R.string.txt_SpeechText_Hour));
					}
					else
					{
						stringList.add(Integer.toString(hh) + getString(R.string.txt_SpeechText_Hour));
					}

					if (mm == 0) {

						boolean bSpeakChoudoVoice = true;

						synchronized(mParameterLockObject) {
							bSpeakChoudoVoice = mbSpeakChoudoVoice;
						}

						if (bSpeakChoudoVoice == true)
							stringList.add(getString(R.string.txt_SpeechText_Chodo));
					}
					else {
						if( mm == 30 )
						{
							if( bThirtyMinuteLong )
								stringList.add(Integer.toString(mm) + getString(R.string.txt_SpeechText_Minute));
							else
								stringList.add(getString(R.string.txt_SpeechText_Han));
						}else
						{
							stringList.add(Integer.toString(mm) + getString(R.string.txt_SpeechText_Minute));
						}
					}
				}
				else//英語
				{
					String strHour= "";
					String strAMPM = "";
					String strMinute = "";
					String strChodo = "";
					String strHundredHours = "";

					if (timeNotation != 24)
					{
						if (hh > 11)
							hh -= 12;

						if ((hh == 0) && (baseNumber != 0))
							hh = 12;

						strHour = Integer.toString(hh) + getString(R.string.txt_SpeechText_Hour);

						if  (ampm == 0)
							strAMPM = getString(R.string.txt_SpeechText_AM);
						else
							strAMPM = getString(R.string.txt_SpeechText_PM);
					}
					else
					{
						strHour = Integer.toString(hh) + getString(R.string.txt_SpeechText_Hour);

						if (mm == 0) {
							strHundredHours = getString(R.string.txt_SpeechText_HundredHours);
						}
					}


					// English text. Minutes are two digits, so 5 gives 05. At 30 with the short
					// form, the half word goes first and the digits are dropped. In 24-hour form
					// on the hour, the hundred-hours word replaces the minutes and AM or PM.
					String strMM = String.format(Locale.US, "%02d", mm);

					if (mm == 0) {
						boolean bSpeakChoudoVoice = true;

						synchronized(mParameterLockObject) {
							bSpeakChoudoVoice = mbSpeakChoudoVoice;
						}

						if (bSpeakChoudoVoice == true)
							strChodo = getString(R.string.txt_SpeechText_Chodo);
					}
					else {
						if( mm == 30 )
						{
							if( !bThirtyMinuteLong )
							{
								strMinute = getString(R.string.txt_SpeechText_Han);
								strMM = "";
							}
						}
					}

					if( strMinute.length() > 0 )
						stringList.add(strMinute);
					stringList.add(strHour);
					if( strHundredHours.length() > 0 )
						stringList.add(strHundredHours);
					else
					{
						if( strMM.length() > 0 )
							stringList.add(strMM);
						if( strAMPM.length() > 0 )
							stringList.add(strAMPM);
					}
					if( strChodo.length() > 0 )
						stringList.add(strChodo);
				}

				//Tail
				String strTail = VoiceTimeSignalLib.getTail_Text(
						mContext,
						outputTail,
						0,
						0,
						mbJapaneseLocale
				);

				if( strTail.length() > 0 )
					stringList.add(strTail);
			}
		}
		else
		{
			// ***時報音
			int wavId = VoiceTimeSignalLib.getTimeSignalSoundResource(voiceType);

			int nCount = 0; // 鳴らす回数
			// Chime count: one when the minute is 29 to 58 or hourFlag is 0, otherwise the hour on
			// a 12-hour dial, so 0 gives 12, 15 gives 3 and 9 gives 9.
			if (Is30minuteForJustTimeSignal(mm) == true || hourFlag == 0)
			{
				nCount = 1;
			}
			else
			{
				if (hh == 0)  nCount = 12;
				else if (hh >= 13) nCount = hh-12;
				else nCount = hh;
			}

			// This chime has a lead-in clip that plays once before the repeats.
			if ( wavId == R.raw.snd_01_machine_hatotokei)
			{
				wavIdList.add(R.raw.snd_01_machine_hatotokei_pre);// 先行音

				for (int i = 0; i < nCount; ++i)
				{
					wavIdList.add(wavId);
				}

			}
			else
			{
				for (int i = 0; i < nCount; ++i)
				{
					wavIdList.add(wavId);
				}
			}
		}

		return wavIdList;
	}


	/**
	 * Pairs of a 1200 ms wait and a vibration of 800, 400 or 200 ms for codes 101, 102 and 103,
	 * repeated by the chime count rule. At 15:00 with code 101 and hourFlag 1 this gives [1200,
	 * 800] three times. Other codes give an empty list.
	 */
	private List<Long> CreateTimeSignalVibList(int voiceType, int hh, int mm, int hourFlag) {
		List<Long> vibList = new ArrayList<>();
		vibList.clear();

		long ONTIME;

		switch (voiceType) {
			case 101:
				ONTIME = 800;
				break;
			case 102:
				ONTIME = 400;
				break;
			case 103:
				ONTIME = 200;
				break;
			default:
				return vibList;
		}

		int nCount = 0;
		boolean bJust30Minutes = Is30minuteForJustTimeSignal(mm);

		if (bJust30Minutes || hourFlag == 0) {
			nCount = 1;
		} else {
			if (hh == 0) nCount = 12;
			else if (hh >= 13) nCount = hh - 12;
			else nCount = hh;
		}

		for (int i = 0; i < nCount; i++) {
			vibList.add(1200L);
			vibList.add(ONTIME);
		}

		return vibList;
	}

	private void StartVoiceTimeSignalSoundTest(Context context, int voiceType)
	{
		// Toggle: while a test thread exists only its stop flag is raised; otherwise the test
		// starts with the current hour and minute.
		if (mTimeWavTestThread != null)
		{
			synchronized (mPlayStopFlagObject)
			{
				mbPlayStopFlag = true;
			}
		}
		else
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());

			final int hh = calendar.get(Calendar.HOUR_OF_DAY);
			final int mm = calendar.get(Calendar.MINUTE);

			VoiceTimeSignalSoundTest(context, voiceType, hh, mm);
		}
	}


	private boolean StopVoiceTimeSignalSoundTest(Context context)
	{
		// Returns true when a test was running and has been told to stop, including its TTS.
		if (mTimeWavTestThread != null)
		{
			synchronized (mPlayStopFlagObject)
			{
				mbPlayStopFlag = true;
			}

			StopSpeechTTSEngine(context);

			ShowMessage( context.getResources().getString(R.string.msg_StopTestSound), Toast.LENGTH_SHORT);
			return true;
		}
		else
		{
			return false;
		}
	}


	private void StartPlaySoundSample(Context context, int timeSignalType, int resourceId)
	{
		// Stops any running test or sample first. Tapping the sample that is already playing only
		// stops it and resets the code to -1; another sample starts after the stop.
		if (mTimeWavTestThread != null)
		{
			synchronized (mPlayStopFlagObject)
			{
				mbPlayStopFlag = true;
			}

			mTimeWavTestThread.interrupt();
			mTimeWavTestThread = null;


			if(resourceId  == mPlayingSampleSoundCode)
			{
				mPlayingSampleSoundCode = -1;
				return;
			}
		}

		mPlayingSampleSoundCode = resourceId;
		PlaySoundSample(context, timeSignalType, resourceId);
	}

    /**
     * Plays the signal that would come next, with the current settings, on a test thread. Mode 16
     * rounds to the next half hour or top of the hour (10:10 gives 10:30, 10:40 gives 11:00, 23:40
     * gives 0:00). Other modes round up to the next top of the hour (10:10 gives 11:00, 10:00
     * stays). Notifications are marked as tests.
     */
    private void VoiceTimeSignalSoundTest(Context fcontext, final int fiMode, int testHour, int testMinute) {
        List<Integer> timeWavList = new ArrayList<Integer>();
        int speakCode = 0;
        int phoneState = 0;
        boolean bSpeakWhileUsingPhone;
        boolean bTimeSignalSpecify30minSound;
        int timeSignal30minSound = 0;
        int timeSignalSound = 0;
        int showClockTime;
        int showClockTransparency;

        boolean fbScrTurnOn;
        int fShowClock;
        int voiceEngine;
        boolean bTimeSignalVolumeControl;
        int timeSignalSetVolume;
        boolean bTimeSignal30Pronunciation;
        boolean bVibOnVibMode;
        synchronized (mParameterLockObject) {
            speakCode = mSpeakCodeInSilentMode;
            phoneState = mPhoneState;
            bSpeakWhileUsingPhone = mbSpeakWhileUsingPhone;
            bTimeSignalSpecify30minSound = mbTimeSignalSpecify30minSound;
            timeSignalSound = mTimeSignalSound;
            timeSignal30minSound = mTimeSignal30minSound;
            bTimeSignalVolumeControl = mbTimeSignalVolumeControl;
            timeSignalSetVolume = mTimeSignalSetVolume;
            bTimeSignal30Pronunciation = mbTimeSignal30Pronunciation;
            bVibOnVibMode = mbVibOnVibMode;

            showClockTime = mShowClockTime;
            showClockTransparency = mShowClockTransparency;

            voiceEngine = mVoiceEngine;
        }

        if ((phoneState != TelephonyManager.CALL_STATE_IDLE) && !bSpeakWhileUsingPhone) {
            return; //通话中设定なし、通话中
        }

        int nHour24;

        int nAmPm;       //0:am 1:pm

        nHour24 = testHour;

        int nMin = testMinute;

        // AM or PM is taken from the current hour, before the rounding below.
        if (testHour < 12) {
            nAmPm = 0;
        } else {
            nAmPm = 1;
        }

        boolean bTurnOnLed;
        int ledColor;
        boolean bTimeSignalPre3Sec;
        long vibLength;
        if (fiMode == 16) {     //30分の時報
            if (0 <= nMin && nMin < 30) {
                nMin = 30;
            } else {
                nMin = 0;
                if (23 <= nHour24) {
                    nHour24 = 00;
                } else {
                    nHour24++;
                }
            }

            if (bTimeSignalSpecify30minSound) {
                timeSignalSound = timeSignal30minSound; //標準时报音の替わりに付加アラームの音
            }

            synchronized (mParameterLockObject) {
                bTurnOnLed = mbTimeSignalLed_30;
                ledColor = mTimeSignalLedColor_30;
                fbScrTurnOn = mbTimeSignalScrTurnOn_30;
                fShowClock = mTimeSignalShowClock_30;
                // The half-hour test never adds the pre-three-second clip.
                bTimeSignalPre3Sec = false;
                vibLength = 250L;
            }
        } else {
            if (nMin > 0) {
                nHour24++;
            }
            if (nHour24 > 23) {
                nHour24 = 0;
            }

            synchronized (mParameterLockObject) {
                bTurnOnLed = mbTimeSignalLed;
                ledColor = mTimeSignalLedColor;
                fbScrTurnOn = mbTimeSignalScrTurnOn;
                fShowClock = mTimeSignalShowClock;
                bTimeSignalPre3Sec = mbTimeSignalPre3Sec;
                vibLength = 500L;
            }
            nMin = 0;
        }
        boolean vibrateOnly = false;

        String speechText;

        //時報の種类を表示するために､ここで名前を取得しておく
        String createTimeSignalSoundName = VoiceTimeSignalLib.getTimeSignalSoundName(fcontext, timeSignalSound);

        int TimeFormat;
        int ZeroOrTwelve;
        int TimeSignalTail;
        int SoundCount;
        int zeroPronunciation;
        int voiceInterval;
        //時報設定値を読み込む、ロックした上で
        synchronized (mParameterLockObject) {
            TimeFormat = mTimeFormat;
            ZeroOrTwelve = mZeroOrTwelve;
            TimeSignalTail = mTimeSignalTail;
            SoundCount = mTimeSignalSoundCount;
            zeroPronunciation = mZeroPronunciation;
            voiceInterval = mVoiceInterval;
        }

        if (timeSignalSound >= 101) {
            //时报読上をバイブレーションだけ行う
            List<Long> vibTimeList = CreateTimeSignalVibList(timeSignalSound, nHour24, nMin, SoundCount);
            if (vibTimeList.size() > 0) {
                synchronized (mPlayStopFlagObject) {
                    mbPlayStopFlag = false;
                }

                final List<Long> ftimeVibList = new ArrayList<Long>(vibTimeList);

                final int fHour = nHour24;
                final int fMinute = nMin;
                final boolean fbTurnOnLed = bTurnOnLed;
                final int fLedColor = ledColor;
                final boolean fbSpeakWhileUsingPhone = bSpeakWhileUsingPhone;
                final int fShowClockTime = showClockTime;
                final int fShowClockTransparency = showClockTransparency;

                Thread testThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        synchronized (mPlayWav_LockObject) {
                            //画面点灯、ステータスバー表示がチェック済み时は表示を行う。
                            boolean bDispClock = GetActualShowClockAction(fbScrTurnOn, fShowClock);
                            ShowTimeSignalNotification(fcontext, fiMode, fHour, fMinute, fbTurnOnLed, fLedColor, true);

                            PowerManager.WakeLock AdjustWakeLock = LocalWakeLockCPUPowerOn(fcontext, "VoiceTimeSignal:TimeWavTestWakeLock", false);

                            if (bDispClock == true) {
                                DisplayAnalogClock(fcontext, fHour, fMinute, fShowClockTime, fShowClockTransparency, false);
                            }

                            TestTimeVibrate(fcontext, ftimeVibList, fbSpeakWhileUsingPhone);

                            ftimeVibList.clear();

                            HideTimeSignalNotification(fcontext);

                            LocalReleaseCPUPowerOn(AdjustWakeLock);

                            if (mTimeWavTestThread == Thread.currentThread()) {
                                mTimeWavTestThread.interrupt();
                                mTimeWavTestThread = null;
                            }
                        }
                    }
                });
                mTimeWavTestThread = testThread;
                testThread.start();
            }

            vibTimeList.clear();

        } else {
            //時報をスピーカーから読上する｡音声エンジンを使う
            final int fMinute = nMin;
            final int fHour = nHour24;

            AudioManager audioMgr = (AudioManager) fcontext.getSystemService(Context.AUDIO_SERVICE);
            if (audioMgr == null) {
                ShowMessage(fcontext.getResources().getString(R.string.msg_AudioNotSupport), Toast.LENGTH_LONG);
                return;
            }

            //任意设定する音量の有効性チェック(现在Volume >= 0)
            int NewVolume = -1;
            int CurrentVolume;
            String fstrVolumeWarn = "";

            int ringerMode = audioMgr.getRingerMode();

            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                if (speakCode != 3 && speakCode != 1) {
                    if (!bVibOnVibMode) {
                        ShowMessage(fcontext.getResources().getString(R.string.msg_NoSpeakTimeInVibeMode), Toast.LENGTH_LONG);
                        boolean bDispClock = GetActualShowClockAction(fbScrTurnOn, fShowClock);
                        ShowTimeSignalNotification(fcontext, fiMode, fHour, fMinute, bTurnOnLed, ledColor, true);
                        if (bDispClock == true) {
                            DisplayAnalogClock(fcontext, fHour, fMinute, showClockTime, showClockTransparency, false);
                        }
                        ThreadSleep(1000L);
                        HideTimeSignalNotification(fcontext);
                        return;
                    } else {
                        vibrateOnly = true;
                    }
                }
            } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                if (speakCode != 3) {
                    ShowMessage(fcontext.getResources().getString(R.string.msg_NoSpeakTimeInSilentMode), Toast.LENGTH_LONG);
                    boolean bDispClock = GetActualShowClockAction(fbScrTurnOn, fShowClock);
                    ShowTimeSignalNotification(fcontext, fiMode, fHour, fMinute, bTurnOnLed, ledColor, true);
                    if (bDispClock == true) {
                        DisplayAnalogClock(fcontext, fHour, fMinute, showClockTime, showClockTransparency, false);
                    }
                    ThreadSleep(1000L);
                    HideTimeSignalNotification(fcontext);
                    return;
                }
            }

            if (bTimeSignalVolumeControl == false) {
                NewVolume = -1;
                CurrentVolume = VoiceTimeSignalLib.getCurrentStreamVolume(fcontext, AudioManager.STREAM_MUSIC);
                if (CurrentVolume == 0) {
                    fstrVolumeWarn = getString(R.string.msg_CurretVolume_Zero);
                }
            } else {
                int nMax = VoiceTimeSignalLib.getStreamMaxVolume(fcontext, AudioManager.STREAM_MUSIC);
                if (nMax > 0) {
                    if (timeSignalSetVolume > nMax) {
                        NewVolume = nMax;
                    } else {
                        NewVolume = timeSignalSetVolume;
                    }
                } else {
                    NewVolume = timeSignalSetVolume;
                }

                if (NewVolume == 0) {
                    fstrVolumeWarn = getString(R.string.msg_Volume_Specified_Zero);
                }
            }

            timeWavList.clear();

            ArrayList<String> speechTextArray = new ArrayList<String>();

            int fShowClockTime = showClockTime;
            int fShowClockTransParency = showClockTransparency;
            int fiSpeakCodeInSilentMode = speakCode;

            timeWavList = CreateTimeSignalWavList(
                    voiceEngine,
                    speechTextArray,
                    timeSignalSound,
                    nHour24,
                    nMin,
                    nAmPm,
                    ZeroOrTwelve,
                    TimeFormat,
                    TimeSignalTail,
                    SoundCount,
                    zeroPronunciation,
                    voiceInterval,
                    bTimeSignal30Pronunciation);

            //時報前3秒秒読み
            final boolean fbTimeSignalPre3Sec = bTimeSignalPre3Sec;
            if (fbTimeSignalPre3Sec) {
                //秒読みの音声コードをリストの最初に追加
                timeWavList.add(0, VoiceTimeSignalLib.getTimeSignalPre3SecSoundResource(1));
            }

            speechText = createTimeSignalSoundName + String.format(Locale.US, " (%02d:%02d)", fHour, fMinute);

            //音量设定値に文言が付加されていたら付け足す
            if (fstrVolumeWarn.equalsIgnoreCase("") == false) {
                speechText = speechText + "\n\n" + fstrVolumeWarn;
            }


            ShowMessage(speechText, Toast.LENGTH_SHORT);

            if ((timeWavList.size() > 0) || (speechTextArray.size() > 0)) {
                //以下音声読上
                synchronized (mPlayStopFlagObject) {
                    mbPlayStopFlag = false;
                }

                final List<Integer> ftimeWavList = new ArrayList<Integer>(timeWavList);
                final boolean fbDispClock = fbScrTurnOn;

                //VoiceRate, VoicePithの値を保存
                int fiVoiceRate;
                int fiVoicePitch;
                synchronized (mParameterLockObject) {
                    fiVoiceRate = mVoiceRate;
                    fiVoicePitch = mVoicePitch;
                }
                //読み上げテキストの取得
                String fstrSpeechText = VoiceTimeSignalLib.makeTextFromArrayString(speechTextArray);

                boolean fbTurnOnLed = bTurnOnLed;
                int fLedColor = ledColor;
                boolean fbVibrateOnly = vibrateOnly;
                int fVolume = NewVolume;

                boolean fbSpeakWhileUsingPhone = bSpeakWhileUsingPhone;

                final long flVibLength = vibLength;

                Thread testThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        synchronized (mPlayWav_LockObject) {
                            //画面点灯、ステータスバー表示がチェック済み时は表示を行う。
                            boolean bDispClock = GetActualShowClockAction(fbDispClock, fShowClock);
                            ShowTimeSignalNotification(fcontext, fiMode, fHour, fMinute, fbTurnOnLed, fLedColor, true);

                            PowerManager.WakeLock AdjustWakeLock = LocalWakeLockCPUPowerOn(fcontext, "VoiceTimeSignal:TimeWavTestWakeLock", false);

                            if (bDispClock) {
                                DisplayAnalogClock(fcontext, fHour, fMinute, fShowClockTime, fShowClockTransParency, fbTimeSignalPre3Sec);
                            }

                            if (!fbVibrateOnly) {
                                TestTimeWavList(fcontext, ftimeWavList, fVolume, fbSpeakWhileUsingPhone, fiSpeakCodeInSilentMode, AudioManager.STREAM_MUSIC, fstrSpeechText, fiVoiceRate, fiVoicePitch);
                            } else {
                                VibrateOnVibeMode(fcontext, flVibLength);
                            }

                            ftimeWavList.clear();

                            HideTimeSignalNotification(fcontext);

                            LocalReleaseCPUPowerOn(AdjustWakeLock);

                            if (mTimeWavTestThread == Thread.currentThread()) {
                                mTimeWavTestThread.interrupt();
                                mTimeWavTestThread = null;
                            }
                        }
                    }
                });
                mTimeWavTestThread = testThread;
                testThread.start();
            }
            timeWavList.clear();

        }

    }

    private boolean GetActualShowClockAction(boolean fbScrTurnOn, int showClock) {

        //default action
        boolean bDispClock = false;

        switch (showClock) {
            case 1:     //画面点灯が有効で、画面が消灯しているときに表示
                if (fbScrTurnOn) {
                    PowerManager AdjustPowerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if (!VoiceTimeSignalLib.IsScreenOn(mContext)) {
                        bDispClock = true;
                    }
                }
                break;

            case 2:     //常に表示
                bDispClock = true;
                break;

            default:        //表示しない
                break;
        }

        return bDispClock;
    }


    private void PlaySoundSample(final Context fcontext, int fiMode, int fiTimeSignalSoundID) {
        List<Integer> timeWavList = new ArrayList<Integer>();
        timeWavList.clear();
        ArrayList<String> speechTextArray = new ArrayList<String>();
        speechTextArray.clear();

        int SpeakCode;
        int phoneState;
        boolean bSpeakWhileUsingPhone;
        boolean bSpeakHalfHour;


        int TimeFormat;
        int ZeroOrTwelve;
        int TimeSignalTail;

        int zeroPronunciation;

        int voiceEngine;
        int voiceInterval;
        synchronized (mParameterLockObject) {
            SpeakCode = mSpeakCodeInSilentMode;
            bSpeakHalfHour = mbTimeSignalSpeakHalfHour;

            phoneState = mPhoneState;
            bSpeakWhileUsingPhone = mbSpeakWhileUsingPhone;

            TimeFormat = mTimeFormat;
            ZeroOrTwelve = mZeroOrTwelve;

            TimeSignalTail = mTimeSignalTail;

            zeroPronunciation = mZeroPronunciation;

            voiceInterval = mVoiceInterval;

            voiceEngine = mVoiceEngine;
        }

        if ((phoneState != TelephonyManager.CALL_STATE_IDLE) && !bSpeakWhileUsingPhone) {
            return; //通话中での设定が未设定时にreturnで復帰
        }

        if (fiTimeSignalSoundID == 1000) {
            String guideComment =
                    fcontext.getResources().getString(R.string.msg_playsoundsample_randomselected);
            ShowMessage(guideComment, Toast.LENGTH_LONG);
            return;
        } else if ((101 <= fiTimeSignalSoundID) && (fiTimeSignalSoundID <= 103)) {
            //時報読上をバイブレーションだけ行う
            Vibrator vibrater;
            vibrater = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrater == null) {
                return;
            }

            long sampleVibLengthMs = 200;
            switch (fiTimeSignalSoundID) {
                case 101:
                    sampleVibLengthMs = 800;
                    break;
                case 102:
                    sampleVibLengthMs = 400;
                    break;
                default:
                    sampleVibLengthMs = 200;
                    break;
            }

            //画面をサンプル再生時の画像に切り替える
            sendSmaplePlayImageChange(true);

            DoVibrationTime(vibrater, sampleVibLengthMs);

            //元の画像に切り替える
            sendSmaplePlayImageChange(false);

            return;

        } else if ((0 <= fiTimeSignalSoundID) && (fiTimeSignalSoundID < 101)) {
            //現在時刻による時報音
            int nHour;
            int nMin;
            int nAmPm;       //0:am 1:pm

            //现在时刻取得
            final Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            nHour = mCalendar.get(Calendar.HOUR_OF_DAY);
            nMin = mCalendar.get(Calendar.MINUTE);
            nAmPm = mCalendar.get(Calendar.AM_PM);  //0:am 1:pm

            if (bSpeakHalfHour) {
                if ((0 <= nMin) && (nMin < 30)) {
                    nMin = 30;
                } else {
                    nMin = 0;
                    if (23 <= nHour) {
                        nHour = 00;
                    } else {
                        nHour++;
                    }
                }
            } else {
                if (nMin > 0) {
                    nHour++;
                }
                if (nHour > 23) {
                    nHour = 0;
                }
                nMin = 0;
            }

            speechTextArray.clear();

            timeWavList = CreateTimeSignalWavList(
                    voiceEngine,
                    speechTextArray,
                    fiTimeSignalSoundID,
                    nHour,
                    nMin,
                    nAmPm,
                    ZeroOrTwelve,
                    TimeFormat,
                    TimeSignalTail,
                    0,
                    zeroPronunciation,
                    voiceInterval,
                    true);

        } else if ((1301 <= fiTimeSignalSoundID) && (fiTimeSignalSoundID <= 1305)) {
            //アラーム用の現在時刻読上
            boolean bJapanSoundSet = VoiceTimeSignalLib.isDefaultLocaleJapan();
            if (voiceEngine != 1) {
                //WAVの場合
                timeWavList = VoiceTimeSignalLib.CreateNowTimeWavSoundTableForAlarm(fiTimeSignalSoundID, timeWavList, ZeroOrTwelve, TimeFormat, bJapanSoundSet, zeroPronunciation, voiceInterval);
            } else {
                //TTSの場合
                speechTextArray = VoiceTimeSignalLib.CreateNowTimeSpeechTextTable(fcontext, fiTimeSignalSoundID, speechTextArray, ZeroOrTwelve, TimeFormat, bJapanSoundSet);
            }
        } else {
            //時刻なしタイマー音

            //サンプル音再生 音源idの取得
            int nWavId = VoiceTimeSignalLib.getVoiceTimerSoundResource(fcontext, fiTimeSignalSoundID);
            timeWavList.clear();
            timeWavList.add(nWavId);

        }

        AudioManager audioMgr = (AudioManager) fcontext.getSystemService(Context.AUDIO_SERVICE);
        if (audioMgr == null) {
            ShowMessage(fcontext.getResources().getString(R.string.msg_AudioNotSupport), Toast.LENGTH_LONG);
            return;
        }

        int ringerMode = audioMgr.getRingerMode();

        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            if ((SpeakCode != 3) && (SpeakCode != 1)) {
                ShowMessage(fcontext.getResources().getString(R.string.msg_NoSpeakTimeInVibeMode), Toast.LENGTH_LONG);
                return;
            }
        } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            if (SpeakCode != 3) {
                ShowMessage(fcontext.getResources().getString(R.string.msg_NoSpeakTimeInSilentMode), Toast.LENGTH_LONG);
                return;
            }
        }

        int CurrentVolume;
        String fstrVolumeWarn = "";
        CurrentVolume = VoiceTimeSignalLib.getCurrentStreamVolume(fcontext, AudioManager.STREAM_MUSIC);
        if (CurrentVolume == 0) {
            fstrVolumeWarn = getString(R.string.msg_CurretVolume_Zero);
            ShowMessage(fstrVolumeWarn, Toast.LENGTH_SHORT);
        }

        if ((timeWavList.size() > 0) || (speechTextArray.size() > 0)) {
            //以下音声読上
            synchronized (mPlayStopFlagObject) {
                mbPlayStopFlag = false;
            }

            final List<Integer> ftimeWavList = new ArrayList<Integer>(timeWavList);

            //VoiceRate, VoicePithの値を保存
            int fiVoiceRate;
            int fiVoicePitch;
            synchronized (mParameterLockObject) {
                fiVoiceRate = mVoiceRate;
                fiVoicePitch = mVoicePitch;
            }
            //読み上げテキストの取得
            String fstrSpeechText = VoiceTimeSignalLib.makeTextFromArrayString(speechTextArray);

            boolean fbSpeakWhileUsingPhone = bSpeakWhileUsingPhone;
            int fiSpeakCodeInSilentMode = SpeakCode;
            Thread testThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    synchronized (mPlayWav_LockObject) {
                        PowerManager.WakeLock AdjustWakeLock = LocalWakeLockCPUPowerOn(fcontext, "VoiceTimeSignal:TimeWavTestWakeLock", false);
                        sendSmaplePlayImageChange(true);

                        TestTimeWavList(fcontext, ftimeWavList, -1, fbSpeakWhileUsingPhone, fiSpeakCodeInSilentMode, AudioManager.STREAM_MUSIC, fstrSpeechText, fiVoiceRate, fiVoicePitch);

                        ftimeWavList.clear();

                        sendSmaplePlayImageChange(false);
                        LocalReleaseCPUPowerOn(AdjustWakeLock);

                        if (mTimeWavTestThread == Thread.currentThread()) {
                            mTimeWavTestThread.interrupt();
                            mTimeWavTestThread = null;
                        }
                    }
                }
            });
            mTimeWavTestThread = testThread;
            testThread.start();

            timeWavList.clear();
        }
    }

    private void sendSmaplePlayImageChange(boolean bStart) {
        Intent intent = new Intent();
        intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SOUNDPLAY_IMAGECHANGE");
        intent.putExtra("PARAM_SOUNDPLAY_IMAGEONOFF", bStart);
        sendBroadcast(intent);
    }

    private void DateChangedProcess(Context fcontext) {
        //タイマー起动情報のセット
        PrepareTimeSignal(fcontext);
        ScheduleTimerRefresh(fcontext);
        AlarmTimerRefresh(fcontext);

    }

	private void ScheduleTimerRefresh(Context context) {
		// 定時告知タイマー
		SharedPreferences				settings						= context.getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
		for(int iterator = 0; iterator < 10; iterator++) {
			if(settings.getBoolean("Pref_Schedule_onoff_" + Integer.toString(iterator), false) == true) {
				SetScheduleTimerOnOffProc(context, iterator, false);				// タイマーOFF
				SetScheduleTimerOnOffProc(context, iterator, true);					// タイマーON
			}
		}
	}

	private void AlarmTimerRefresh(Context context) {
		// アラームタイマー
		SharedPreferences				settings						= context.getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
		for(int iterator = 0; iterator < 10; iterator++) {
			if(settings.getBoolean("Pref_Alarm_onoff_" + Integer.toString(iterator), false) == true) {
				SetAlarmTimerOnOffProc(context, iterator, false);				// タイマーOFF
				SetAlarmTimerOnOffProc(context, iterator, true);				// タイマーON
			}
		}
	}

	boolean IsSpeakingTimeNow() {
		boolean				bSpeaking	= false;

		synchronized (mTimeWavPlayThreadLockObject) {												// ▽排他処理開始
			if(mTimeWavPlayThread != null) {
				bSpeaking	= true;
			} else {
				bSpeaking	= false;
			}
		}																							// △排他処理終了
		return bSpeaking;
	}

	public void RegisterShakeSensors(Context context, int shakeSensitivity) {
		mSensorManager				= (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		if(mSensorManager == null) {
			ShowMessage(context.getResources().getString(R.string.msg_doesnt_support_accelerometersensor), Toast.LENGTH_SHORT);
			return;
		}
		List					sensorList			= mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if(sensorList.size() > 0) {
			Sensor						sensor				= (Sensor)sensorList.get(0);					// 加速度センサ
			mAccelerometerSensorListener.SetShakeLevel(shakeSensitivity);
			mSensorManager.registerListener(mAccelerometerSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			mSensorManager = null;																		// 加速度センサ無し端末
			ShowMessage(context.getResources().getString(R.string.msg_doesnt_support_accelerometersensor), Toast.LENGTH_SHORT);
		}
	}			// RegisterShakeSensors()

	private void UnregisterShakeSensors(Context context) {
		if(mSensorManager != null) {
			mSensorManager.unregisterListener(mAccelerometerSensorListener);
		}
	}

	// TTSエンジン?の言語をロケール設定に応じて変更する
	public void ResetLanguageOfTTSEngine(Context context) {
		int					isLangAvailable			= TextToSpeech.LANG_MISSING_DATA;
		Locale				ttsLocale				= Locale.ENGLISH;

		// 既存のTTSエンジンの言語を設定
		if(mbJapaneseLocale == true) {
			ttsLocale = Locale.JAPANESE;
		}
		isLangAvailable = mTextToSpeech.isLanguageAvailable(ttsLocale);
		if (isLangAvailable >= TextToSpeech.LANG_AVAILABLE) {
			mTextToSpeech.setLanguage(ttsLocale);
			mbTTSavailable = true;
		} else {
			mbTTSavailable = false;												// TTSエンジン状態不一致のため、TTSエンジンを利用不可とする
		}

		SharedPreferences settings = getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
		settings.edit()
		.putBoolean("Pref_Temp_TTSEngine_Available", mbTTSavailable).commit();	// TTSエンジンの利用可能・不可状態をセーブ
	}	// ResetLanguageOfTTSEngine()

	// TTSエンジン?が無い、またはデフォルトエンジンが変わっていれば再作成する
	private void CheckAndReCreateTTS(Context context) {
		boolean		bNeedRecreateTTS			= true;
		if(mTextToSpeech != null) {
			String		systemDefaultEngineName		= mTextToSpeech.getDefaultEngine();
			String		defaultEngineName			= "";
			synchronized (mParameterLockObject) {
				defaultEngineName	= mStrDefaultEngineName;
			}												// △共用パラメータ保護終了
			if(systemDefaultEngineName != null && systemDefaultEngineName.compareToIgnoreCase(defaultEngineName) == 0) {
				bNeedRecreateTTS	= false;
			}
		}
		// TTSエンジンの再作成
		if(bNeedRecreateTTS == true) {
			InitializeTTS(context, false);
			// エンジン初期化完了待ち
			WaitForTTSReady(context);
		}
	}

	// TTSエンジン初期化完了待ち
	private void WaitForTTSReady(Context context) {
		int					Iterator				= 0;
		boolean				mbTTSInitDone			= false;
		for(Iterator = 0; Iterator < VoiceTimeSignal.DEF_TTS_PREPARE_WAIT_COUNT; Iterator++) {						// TTSエンジン初期化完了を待つ
			synchronized (mTTSParam_LockObject) {
				mbTTSInitDone						= mbTTSListenerInitDone;
			}
			if(mbTTSInitDone == true) {
				// 初期化完了
				break;
			}
			// TTSエンジン初期化完了待ちの為スリープ
			ThreadSleep(VoiceTimeSignal.DEF_TTS_PREPARE_WAIT_PERIOD);
		}
	}	// WaitForTTSReady()

	// TTSエンジンの(再)初期化を専用スレッドで行う
	private void InitializeTTS(final Context context, final boolean fShowResultMessage) {
		synchronized (mInitializeTTSLockObject) {										// ▽排他制御
			// 既にTTSエンジン初期化を行っていたら、実行できない旨メッセージを表示させる
			if(mTTSInitializeThread != null) {
				if(fShowResultMessage == true) {
					String		Message				= context.getString(R.string.msg_ReloadEngine_AlreadyRunning);
					ShowMessage(Message, Toast.LENGTH_SHORT);
				}
			} else {
				StopSpeechTTSEngine(context);															// TTSエンジン停止
				synchronized (mParameterLockObject) {
					mbTTSListenerInitDone	= false;
				}																						// △共用パラメータ保護終了
				// 既存TTSエンジンの名称を取得し、TTSエンジンのインスタンス作成
				mTTSInitializeThread = new Thread(new Runnable() {
					@Override public void run() {
						int				iterator				= 0;
						boolean			mbTTSInitDone			= false;
						synchronized (mTextToSpeech_LockObject) {										// ▽mTextToSpeechの保護
							if(mTextToSpeech != null) {
								mTextToSpeech.shutdown();
								mTextToSpeech	= null;
							}
							// TTSエンジンの再作成
							mTextToSpeech = new TextToSpeech(mContext, mTTSInitListener);		// TTSエンジンのデフォルトはシステム標準設定
						}																				// ▲mTextToSpeech保護の終了

						// TTSエンジン初期化完了待ち
						mTTSParamHashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "VoiceTimeSignal_ServiceTTS");
						for(iterator = 0; iterator < VoiceTimeSignal.DEF_TTS_INITIALIZE_WAIT_COUNT; iterator++) {						// TTSエンジン初期化完了を待つ
							synchronized (mParameterLockObject) {
								mbTTSInitDone						= mbTTSListenerInitDone;
							}
							if(mbTTSInitDone == true) {						// 初期化完了
								break;
							}
							// TTSエンジン初期化完了待ちの為スリープ
							ThreadSleep(VoiceTimeSignal.DEF_TTS_INITIALIZE_WAIT_PERIOD);
						}
						// 既存のTTSエンジンの名称の取得
						String				defaultEngineName		= mTextToSpeech.getDefaultEngine();						// 既存のTTSエンジンの名称の取得
						synchronized (mParameterLockObject) {
							mStrDefaultEngineName	= defaultEngineName;
						}																// △共用パラメータ保護終了
						// 既存のTTSエンジンの言語を設定
						ResetLanguageOfTTSEngine(context);
						if(fShowResultMessage == true) {
							String		message				= "";
							boolean		mbTTSAvailable		= false;
							synchronized (mParameterLockObject) {
								mbTTSAvailable	= mbTTSavailable;
							}														// △共用パラメータ保護終了

							if(mbTTSAvailable == true) {													// TTSが利用可能?
								message = getString(R.string.msg_ReloadEngine_Success);							// 組み込みエンジン情報再読み込みに成功
							} else {
								message = getString(R.string.msg_TTSVoiceEngine_NotAbvailable);					// 組み込みエンジン情報が利用出来ない
							}
							ShowMessage(message, Toast.LENGTH_SHORT);
						}
						// 再読み込み処理終了
						Intent event = new Intent();
						event.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_OSTTSENGINE_RELOADRETURN");
						sendBroadcast(event);
						// TTSエンジン初期化専用スレッドを終了させる
						mTTSInitializeThread.interrupt();
						mTTSInitializeThread = null;							// プロセススレッド終了のお知らせ
					}
				});
				mTTSInitializeThread.start();								// TTSエンジンの再読み込み処理の開始
			}
		}																		// ▲排他制御終了
	}	// InitializeTTS()

	private void SetParametersOfTTSEngine(boolean bSetStreamType, int iTTSAudioStream, boolean bSetVolume, float volume) {
		if(mTTSInitListener != null) {
			mTTSInitListener.SetTTSParam(bSetStreamType, iTTSAudioStream, bSetVolume, volume);
		}
	}

	// TTSエンジンでテキストを順に発声し、発声完了または中断まで待つ
	// 戻り値 : 0=発声完了, 1=中断, -1=発声完了通知の異常, その他=SpeechText()の戻り値
	private int SpeechWithTTSEngine(Context context, ArrayList<String> textString, int voiceRate, int defPitch, boolean onCallSpeech, boolean bStopByScreenOnOff, int speakCodeInSilentMode, boolean ringerSilent) {
		int					saveRingerMode							= AudioManager.RINGER_MODE_NORMAL;		// 発声開始時のリンガーモード
		int					textStringSize							= 0;									// 発声するテキストの数
		int					iterator								= 0;
		int					result									= 0;
		textStringSize	= textString.size();
		// 比較対象の設定
		synchronized (mParameterLockObject) {											// ▽共用パラメータ保護
			saveRingerMode		= mRingerMode;
		}																		// △共用パラメータ保護終了
		if(mTTSInitListener != null) {
			if(textStringSize > 0) {
				// Settings are tenths: voiceRate 10 gives rate 1.0 and 15 gives 1.5. defPitch maps
				// the same way.
				float				ttsSpeed			= ((float)voiceRate / 10.0F);
				mTextToSpeech.setSpeechRate(ttsSpeed);	// TTSエンジンの読込速度設定
				float				ttsPitch			= ((float)defPitch / 10.0F);
				mTextToSpeech.setPitch(ttsPitch);		// TTSエンジンの声質の設定
				synchronized (mTTSParam_LockObject) {											// ▽TTSのパラメータ保護開始
					mTTSspeakCompletedCounter	= 0;
					mbTTSStopFlag				= false;
				}																// △TTSのパラメータ保護完了
				String				createTextString	= textString.get(0);
				// TTSエンジンで音声発声
				result = mTTSInitListener.SpeechText(createTextString, true);											// 先頭の音声発声のみキューの開始をクリアする設定
				if(result == TextToSpeech.SUCCESS) {
					// 次の文章をTTSエンジンに出力して待たせる
					for(iterator = 1; iterator < textStringSize; iterator++) {
						// 発声間の無音時間(読込速度が速いほど短い)
						mTTSInitListener.SilentTime((long)((2.0F - ttsSpeed) * 300.0F));
						// 音声発声
						createTextString = textString.get(iterator);
						result = mTTSInitListener.SpeechText(createTextString, false);									// 次の音声発声をそのままキューに追加
						if(result != TextToSpeech.SUCCESS) {
							break;
						}
					}
				}
				if(result == TextToSpeech.SUCCESS) {
					// TTSエンジンでの音声発声が終了するまで待つ
					for(iterator = 0; iterator < 600; iterator++) {	// 終了または停止を待つ
						int				utteranceCompletedCount		= 0;
						boolean			mbTTSStopState						= false;
						synchronized (mTTSParam_LockObject) {								// ▽TTSのパラメータ保護開始
							utteranceCompletedCount	= mTTSspeakCompletedCounter;
							mbTTSStopState					= mbTTSStopFlag;
						}															// △TTSのパラメータ保護完了
						if(utteranceCompletedCount >= textStringSize) {
							if(utteranceCompletedCount >= VoiceTimeSignal.DEF_TTS_SPEAK_COMPLETE_MAX) {	// 発声完了通知の数が異常
								result = -1;
							}
							break;
						}
						if(mbTTSStopState == true) {
							result = 1;
							break;
						}
						{
							int				phoneState							= TelephonyManager.CALL_STATE_IDLE;
							int				ringerMode							= AudioManager.RINGER_MODE_NORMAL;
							boolean			audioFocusLose						= false;
							synchronized (mParameterLockObject) {									// ▽共用パラメータ保護
								phoneState		= mPhoneState;
								ringerMode		= mRingerMode;
								audioFocusLose	= mbAudioFocusLose;
							}																// △共用パラメータ保護完了
							if((phoneState != TelephonyManager.CALL_STATE_IDLE) && (onCallSpeech != true)) {			// 着信中またはオフフック中
								// 通話中の発声が許可されていない
								mTTSInitListener.StopSpeech();
								result = 1;
								break;
							}
							if(saveRingerMode != ringerMode) {									// マナーモード変化?
								if(ringerMode == AudioManager.RINGER_MODE_VIBRATE) {						// バイブレーションモード?
									// Vibrate mode stops speech unless speakCodeInSilentMode is 1 or 3.
									// Silent mode below stops it unless the level is 3. A change
									// back to normal only updates saveRingerMode.
									if((speakCodeInSilentMode != 3) && (speakCodeInSilentMode != 1)) {
										mTTSInitListener.StopSpeech();
										result = 1;
										break;
									}
								} else if(ringerMode == AudioManager.RINGER_MODE_SILENT) {								// サイレントモード?
									if(speakCodeInSilentMode != 3) {
										mTTSInitListener.StopSpeech();
										result = 1;
										break;
									}
								}
								saveRingerMode = ringerMode;												// リンガーモード変化を記憶
							}
							if(audioFocusLose != false) {
								mTTSInitListener.StopSpeech();
								result = 1;
								break;
							}
						}
						if(bStopByScreenOnOff == true) {
							// スクリーンON/OFFによる中断を判定する場合
							{
								boolean				stopByScreenOnOff	= false;
								synchronized (mParameterLockObject) {								// ▽共用パラメータ保護
									stopByScreenOnOff	= mbStopTimeSignalByScreenOnOff;
								}															// △共用パラメータ保護完了
								if(stopByScreenOnOff != false) {										// スクリーンON/OFFで中断
									mTTSInitListener.StopSpeech();
									result = 1;
									break;
								}
							}
						}
						// スリープ
						ThreadSleep(100L);
					}
				}
			}
		}
		return result;
	}	// SpeechWithTTSEngine()

	// TTSエンジン?の発声停止
	private void StopSpeechTTSEngine(Context context) {
		if(mTTSInitListener != null){
			mTTSInitListener.StopSpeech();
			synchronized (mTTSParam_LockObject) {								// ▽TTSのパラメータ保護開始
				mbTTSStopFlag		= true;							// TTSの発声停止を要求する
			}															// △TTSのパラメータ保護完了
		}
	}	// StopSpeechTTSEngine()

	// CPUの電源をオンにするためのウェイクロックまたはウェイクアップ処理を行う
	private PowerManager.WakeLock LocalWakeLockCPUPowerOn(Context context, String wkLockTag, boolean screenOn) {
		PowerManager.WakeLock wakeLock = null;
		PowerManager powerManager = (context != null ? (PowerManager) context.getSystemService(Context.POWER_SERVICE) : null);
		if(powerManager != null) {
			wakeLock = powerManager.newWakeLock(GetWakeMode(context, screenOn), wkLockTag);
			wakeLock.setReferenceCounted(false);							// 参照カウントを行わない
			wakeLock.acquire(1800000L);				// 30分
		}

		return wakeLock;
	}

	private int GetWakeMode(Context context, boolean screenOn) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			return GetWakeMode_OverOMR1(context, screenOn);
		}
		{
			return GetWakeMode_UnderOMR1(context, screenOn);
		}
	}

	private int GetWakeMode_OverOMR1(Context context, boolean screenOn) {
		boolean screenOnFlag = screenOn;
		int mode = (screenOnFlag ? (PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP) : PowerManager.PARTIAL_WAKE_LOCK);

		if (screenOnFlag) {
			StartScreenOnActivity_OverOMR1(context);
		}

		return mode;
	}

	private void StartScreenOnActivity_OverOMR1(Context context) {
		Intent dummy_Intent = new Intent(context, Activity_Dummy_ScreenOn.class);
		dummy_Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dummy_Intent);
	}

	private void LocalReleaseCPUPowerOn(PowerManager.WakeLock wakeLock) {
		if(wakeLock != null) {
			if(wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	// CPUの電源をオンにするためのウェイクロックの確保
	private void WakeUpCPUPowerOn(Context context) {
		synchronized (mPmWakeLock_LockObject) {							// ▽排他保護
			// CPUの電源をオンにするためのウェイクロックの確保
			if(mPmWakeLock == null){
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				if(powerManager != null) {
					mPmWakeLock		= powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VoiceTimeSignal:WakeLock");
				}
			}
			if(mPmWakeLock != null) {
				mPmWakeLock.setReferenceCounted(false);					// 参照カウントを行わない
				mPmWakeLock.acquire(1800000L);	// 30分
			}
		}																// △排他保護終了
	}	// WakeUpCPUPowerOn()

	// CPUの電源をオンにするためのウェイクロックの解放
	private void ReleaseCPUPowerOn() {
		synchronized (mPmWakeLock_LockObject) {							// ▽排他保護
			// CPUの電源をオンにするためのウェイクロックの解除
			if(mPmWakeLock != null) {
				if(mPmWakeLock.isHeld()) {
					mPmWakeLock.release();
				}
				mPmWakeLock		= null;
			}
		}																// △排他保護
	}

	// メディアボタン押下による音声時報のON/OFF変化を通知する
	private void SendSpeakTimeByMediaButtonSwitchChanged() {
		Intent				event								= new Intent();
		event.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_STATUS_CHANGED_BYEVENT");
		event.putExtra("PARAM_SETTING_NAME", "Pref_SpeakTimeByMediaButton");	// ONOFF変化イベント
		sendBroadcast(event);
	}

	/************************************************************************************/
	/* 以降リモートコントロールAPI                                                          */
	/************************************************************************************/

	private void InitializeRemoteControlRegistrationMethods() {
		try {
			if(mRegisterMediaButtonEventReceiver == null) {
				mRegisterMediaButtonEventReceiver = AudioManager.class.getMethod("registerMediaButtonEventReceiver", new Class[] {ComponentName.class});
			}
			if(mUnregisterMediaButtonEventReceiver == null) {
				mUnregisterMediaButtonEventReceiver = AudioManager.class.getMethod("unregisterMediaButtonEventReceiver", new Class[] {ComponentName.class});
			}
		} catch (NoSuchMethodException nsme) {
			nsme.printStackTrace();
		} catch (SecurityException se) {
			se.printStackTrace();
		}
	}

	private void registerMediaButtonReceiver() {
		RegisterMediaButtonEventReceiver();
		// メディアボタン押下イベントのBroadcastReceiver登録
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_MEDIA_BUTTON_PUSHED");	// メディアボタン押下イベント
		ContextCompat.registerReceiver(this, MediaButtonEventReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}	// registerMediaButtonReceiver()

	private void unregisterMediaButtonReceiver() {
		UnregisterMediaButtonEventReceiver();
		// メディアボタン押下イベントのBroadcastReceiver登録解除
		try {
			unregisterReceiver(MediaButtonEventReceiver);
		} catch(Exception exception) {
			// ひとまず無視
		}
	}	// unregisterMediaButtonReceiver()

	private void RegisterMediaButtonEventReceiver() {
		if(mRegisterMediaButtonEventReceiver == null) return;
		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if(audioManager != null) mRegisterMediaButtonEventReceiver.invoke(audioManager, mRemoteControlResponder);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}	// RegisterMediaButtonEventReceiver()

	private void UnregisterMediaButtonEventReceiver() {
		if(mUnregisterMediaButtonEventReceiver == null) return;
		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if(audioManager != null) mUnregisterMediaButtonEventReceiver.invoke(audioManager, mRemoteControlResponder);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}	// UnregisterMediaButtonEventReceiver()

    // 抽象メソッドの実装
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

    // 独自メソッド
    /// 時刻の表示
    private void DisplayAnalogClock(Context a_Context, int a_miHourVal, int a_miMinuteVal, int miClockShowTime, int iTransparency, boolean a_bDelay3Sec)
    {
		///// 引数の不正値を補正
		if(miClockShowTime < 1){
			miClockShowTime = 1;
		}else if(miClockShowTime > 30){
			miClockShowTime = 30;
		}
		
		if(iTransparency < 0){
			iTransparency = 0;
		}else if(iTransparency > 99){
			iTransparency = 99;
		}
		
		///// 表示中の時計を消去
		HideAnalogClock(a_Context);
		
		///// 時計表示
		synchronized(mAnalogClockView_LockObject){
			final Context context = a_Context;
			final WindowManager wm = (WindowManager)(context.getSystemService(Context.WINDOW_SERVICE));
			int overlayType = GetOverlayType();
			final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT
					,LayoutParams.WRAP_CONTENT
					,overlayType,LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_LAYOUT_IN_SCREEN|LayoutParams.FLAG_NOT_TOUCH_MODAL|LayoutParams.FLAG_LAYOUT_INSET_DECOR
					,PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			lp.x = 0;
			lp.y = 0;
			// iTransparency is kept to 0..99, so alpha runs from 1.0 to 0.01 and the clock never
			// becomes fully invisible. For example, 30 gives 0.7.
			lp.alpha = (float)(100 - iTransparency) / (float)100;
			
			///// 背景画像と、長針・短針の作成
				/// 背景のBitmap作成
			mbmpAnalogClockBack = BitmapFactory.decodeResource(getResources(), R.drawable.analogclock_00);
			int ibmpAnalogClockWidth = mbmpAnalogClockBack.getWidth();
			int ibmpAnalogClockHeight = mbmpAnalogClockBack.getHeight();

				/// 長短針のBitmapと、回転角度の作成
			float fLongHandRotate = GetLongHandAngle(a_Context, a_miMinuteVal);
			float fShortHandRotate = GetShortHandAngle(a_Context, a_miHourVal, a_miMinuteVal);
			try{
				mbmpLongHand = BitmapFactory.decodeResource(getResources(), R.drawable.longhand_00);
				mbmpShortHand = BitmapFactory.decodeResource(getResources(), R.drawable.shorthand_00);
			}catch(OutOfMemoryError e){
				ShowMessage(getString(R.string.msg_CannotShowClock_OutOfMemory), Toast.LENGTH_LONG);
				return;
			}

			int ibmpLongHandWidth_Before = mbmpLongHand.getWidth();
			int ibmpLongHandHeight_Before = mbmpLongHand.getHeight();
			int ibmpShortHandWidth_Before = mbmpShortHand.getWidth();
			int ibmpShortHandHeight_Before = mbmpShortHand.getHeight();
			Matrix mtxLongHand = new Matrix();
			Matrix mtxShortHand = new Matrix();
			mtxLongHand.postRotate(fLongHandRotate, ibmpLongHandWidth_Before / 2.0f, ibmpLongHandHeight_Before / 2.0f);
			mtxShortHand.postRotate(fShortHandRotate, ibmpShortHandWidth_Before / 2.0f, ibmpShortHandHeight_Before / 2.0f);
			
				/// 長短針の回転
			try{
				mbmpLongHand = Bitmap.createBitmap(mbmpLongHand, 0, 0, ibmpLongHandWidth_Before, ibmpLongHandHeight_Before, mtxLongHand, true);
				mbmpShortHand = Bitmap.createBitmap(mbmpShortHand, 0, 0, ibmpShortHandWidth_Before, ibmpShortHandHeight_Before, mtxShortHand, true);
			}catch(OutOfMemoryError e){
				ShowMessage(getString(R.string.msg_CannotShowClock_OutOfMemory), Toast.LENGTH_LONG);
				return;
			}

			int ibmpLongHandWidth_After = mbmpLongHand.getWidth();
			int ibmpLongHandHeight_After = mbmpLongHand.getHeight();
			int ibmpShortHandWidth_After = mbmpShortHand.getWidth();
			int ibmpShortHandHeight_After = mbmpShortHand.getHeight();
			
				/// xy補正量
			int iAWMLongHandDeltaX = 0;
			int iAWMLongHandDeltaY = 0;
			int iAWMShortHandDeltaX = 0;
			int iAWMShortHandDeltaY = 0;
			
			if(ibmpLongHandWidth_After > ibmpLongHandWidth_Before){
				iAWMLongHandDeltaX = (int)((ibmpLongHandWidth_After - ibmpLongHandWidth_Before) / (float)2);
			}
			if(ibmpLongHandHeight_After > ibmpLongHandHeight_Before){
				iAWMLongHandDeltaY = (int)((ibmpLongHandHeight_After - ibmpLongHandHeight_Before) / (float)2);
			}
			if(ibmpShortHandWidth_After > ibmpShortHandWidth_Before){
				iAWMShortHandDeltaX = (int)((ibmpShortHandWidth_After - ibmpShortHandWidth_Before) / (float)2);
			}
			if(ibmpShortHandHeight_After > ibmpShortHandHeight_Before){
				iAWMShortHandDeltaY = (int)((ibmpShortHandHeight_After - ibmpShortHandHeight_Before) / (float)2);
			}
			
			try{
				mbmpLongHand = Bitmap.createBitmap(mbmpLongHand, iAWMLongHandDeltaX, iAWMLongHandDeltaY
						, ibmpLongHandWidth_Before, ibmpLongHandHeight_Before);
				mbmpShortHand = Bitmap.createBitmap(mbmpShortHand, iAWMShortHandDeltaX, iAWMShortHandDeltaY
						, ibmpShortHandWidth_Before, ibmpShortHandHeight_Before);
			}catch(OutOfMemoryError e){
				ShowMessage(getString(R.string.msg_CannotShowClock_OutOfMemory), Toast.LENGTH_LONG);
				return;
			}
			
				/// 最終的な時計表示Bitmap（mbmpAnalogClockBase）を作成
			try{
				mbmpAnalogClockBase = Bitmap.createBitmap(mbmpAnalogClockBack.getWidth(),mbmpAnalogClockBack.getHeight(),mbmpAnalogClockBack.getConfig());
			}catch(OutOfMemoryError e){
				ShowMessage(getString(R.string.msg_CannotShowClock_OutOfMemory), Toast.LENGTH_LONG);
				return;
			}
			Canvas objCanvas = new Canvas(mbmpAnalogClockBase);
			
			objCanvas.drawBitmap(mbmpAnalogClockBack, 0, 0, null);
			objCanvas.drawBitmap(mbmpLongHand, 0, 0, null);
			objCanvas.drawBitmap(mbmpShortHand, 0, 0, null);

				/// 画面幅から１０％マージンして正方形表示領域を作成
			Display disp = wm.getDefaultDisplay();
			Point ptDisp = new Point();
			disp.getSize(ptDisp);
			
			float fDisplayRate = 0.9f;
			final int iClockX;
			final int iClockY;
			int iClockWidth = 0;
			float fClockRateWidth;
			float fClockRateHeight;
			Matrix mtxClock = new Matrix();

				/// サイズ取得
			if(ptDisp.x < ptDisp.y){
				iClockWidth = ptDisp.x;
			}else{
				iClockWidth = ptDisp.y;
			}
			iClockWidth = (int)(iClockWidth * fDisplayRate);
			
			iClockX = (int)((ptDisp.x - iClockWidth) / (float)2);
			iClockY = (int)((ptDisp.y - iClockWidth) / (float)2);
			
			fClockRateWidth = (float)iClockWidth / (float)ibmpAnalogClockWidth;
			fClockRateHeight = (float)iClockWidth / (float)ibmpAnalogClockHeight;
			mtxClock.setScale(fClockRateWidth, fClockRateHeight);
			
				/// 時計画像の作成
			try{
				mbmpAnalogClockBack = Bitmap.createBitmap(mbmpAnalogClockBase,0 ,0, ibmpAnalogClockWidth, ibmpAnalogClockHeight, mtxClock, true);
			}catch(OutOfMemoryError e){
				ShowMessage(getString(R.string.msg_CannotShowClock_OutOfMemory), Toast.LENGTH_LONG);
				return;
			}

			LayoutInflater li = LayoutInflater.from(context);
			final View layoutView = li.inflate(R.layout.layout_dummy,null);
			final BitmapDrawable drableAnalogClock = new BitmapDrawable(a_Context.getResources(), mbmpAnalogClockBack);

			lp.x = iClockX;
			lp.y = iClockY;
			final boolean fbDelay3Sec = a_bDelay3Sec;
			long lShowTimeMs = (long)miClockShowTime * (long)1000;
			
			mHandler.post(new Runnable()
			{
				public void run()
				{
					// With fbDelay3Sec set, this sleeps inside the handler's thread for 3 seconds before
					// the clock appears.
					if(fbDelay3Sec)	ThreadSleep(3000);	//< 表示前に3秒間スリープ
					mEraseAnalogClockHandler.removeCallbacks(mEraseClockRunnable);
					mAnalogClockView = layoutView;
					VoiceTimeSignalLib.SetImageViewBackground(mAnalogClockView, drableAnalogClock);
					
					mAnalogClockView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							HideAnalogClock(context);
						}
					});
					mAnalogClockView.setVisibility(View.VISIBLE);
					
					try{
						wm.addView(mAnalogClockView,lp);
					}catch(Exception e){
						e.printStackTrace();
					}

					mEraseAnalogClockHandler.postDelayed(mEraseClockRunnable, lShowTimeMs);
				}
			});
		}
    }
    
	/// OSのバージョンによって異なるオーバーレイ定数を自動選択する
	private int GetOverlayType()
	{
		int iAutoDetectedValue;
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			iAutoDetectedValue = this.GetOverlayType_OverO();
		}else{
			iAutoDetectedValue = this.GetOverlayType_UnderO();
		}
		
		return iAutoDetectedValue;
	}

    /// 現在の分から長針の角度を取得
    private float GetLongHandAngle(Context a_Context, int a_miMinuteVal)
    {
		return (float)(a_miMinuteVal % 60) * 6f;
    }

    /// 現在の時分から短針の角度を取得
    private float GetShortHandAngle(Context a_Context, int a_miHourVal, int a_miMinuteVal)
    {
		return (float)((a_miHourVal % 12) * 60 + (a_miMinuteVal % 60)) * 0.5f;
    }
    
    /// 時計を消去
    private void HideAnalogClock(Context a_Context)
    {
		/// アナログクロックの消去
		synchronized(mAnalogClockView_LockObject){
			if(mAnalogClockView != null){
				WindowManager wm = (WindowManager)(a_Context.getSystemService(Context.WINDOW_SERVICE));
				try{
					wm.removeView(mAnalogClockView);
				}catch(Exception e){}
				
				///// ImageViewのBitmap削除
				VoiceTimeSignalLib.SetImageViewBackground(mAnalogClockView, null);
				mAnalogClockView = null;
				
				///// Bitmapのリサイクル
				if(mbmpAnalogClockBack != null && mbmpAnalogClockBack.isRecycled() == false){
					mbmpAnalogClockBack.recycle();
				}
				if(mbmpLongHand != null && mbmpLongHand.isRecycled() == false){
					mbmpLongHand.recycle();
				}
				if(mbmpShortHand != null && mbmpShortHand.isRecycled() == false){
					mbmpShortHand.recycle();
				}
				if(mbmpAnalogClockBase != null && mbmpAnalogClockBase.isRecycled() == false){
					mbmpAnalogClockBase.recycle();
				}
			}
		}
    }
    
    /// 必須メソッド
    	/// SERVISE系
    private void invokeMethod(Method a_Method, Object[] a_ObjArray)
	{
		try{
			a_Method.invoke(this, a_ObjArray);
		}catch(InvocationTargetException e){
			e.printStackTrace();
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}
	}
    	
		/// NOTIFY系
	public void SetSerivceForeground(boolean a_bForeground, int a_iNotifyID, Notification a_Notification)
	{
		if(a_bForeground)
		{
			startForeground(a_iNotifyID, a_Notification);
		}else{
			stopForeground(true);
		}
	}

	private void stopForegroundCompat(int a_iNotifyID)
	{
		if(mStopForeground != null)
		{
			mStopForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mStopForeground, mStopForegroundArgs);
		}else if(mSetForeground != null){
			mNM.cancel(a_iNotifyID);
			mSetForegroundArgs[0] = Boolean.FALSE;
			invokeMethod(mSetForeground, mSetForegroundArgs);
		}
	}

	private void SetSerivceForeground(boolean a_bForeground)
	{
		SetSerivceForeground(a_bForeground, 2000, MakeForegroundServiceNotification(this));
	}
	
	private Notification MakeForegroundServiceNotification(Context a_Context)
	{
		Notification objNotification = null;

		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			objNotification = MakeForegroundServiceNotification_UnderO(a_Context);
		}else{
			objNotification = MakeForegroundServiceNotification_OverO(a_Context);
		}

		return objNotification;
	}

	private Notification MakeForegroundServiceNotification_OverO(Context a_Context)
	{
		///// スコアステータスバーに設定する
		// 通知表示をクリックした際に実行するIntentの設定
		// 既にActivityが実行中の場合は実行中のActivityを表示。そうでなければActivityを新規に起動
		Intent notificationIntent = new Intent(this, VoiceTimeSignal.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(a_Context, 0, notificationIntent, 0);
		
		// 通知領域に表示するテキストとアイコン
		CharSequence contentTitle = this.getText(R.string.app_name);
		CharSequence contentText  = this.getText(R.string.txt_foreground_service_started);

			// 右側のアイコン
		Resources res = a_Context.getResources();
		Bitmap NotificationIcon = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
		Notification objNotification = null;

		try
		{
			objNotification = new Notification.Builder(this.mContext, "NOTIFCHID_FORESERVICE")
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setSmallIcon(R.drawable.ic_foreservice_notification_small)
				.setContentIntent(contentIntent)
				.setLargeIcon(NotificationIcon)
				.setTicker("")
				.setWhen(0)
				.setOngoing(true)
				.build();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return objNotification;
	}
	
	private Notification MakeForegroundServiceNotification_UnderO(Context a_Context)
	{
		///// スコアステータスバーに設定する
		// 通知表示をクリックした際に実行するIntentの設定
		// 既にActivityが実行中の場合は実行中のActivityを表示。そうでなければActivityを新規に起動
		Intent notificationIntent = new Intent(this, VoiceTimeSignal.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(a_Context, 0, notificationIntent, 0);
		
		// 通知領域に表示するテキストとアイコン
		CharSequence contentTitle = this.getText(R.string.app_name);
		CharSequence contentText  = this.getText(R.string.txt_foreground_service_started);

			// 右側のアイコン
		Resources res = a_Context.getResources();
		Bitmap NotificationIcon = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);

		Notification objNotification = null;

		try
		{
			NotificationCompat.Builder nc;
				
				/// 通知領域におけるアイコンの設定
			nc = new NotificationCompat.Builder(this.mContext)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setSmallIcon(R.drawable.alltranslucent)
				.setContentIntent(contentIntent)
				.setPriority(Notification.PRIORITY_MIN)
				.setLargeIcon(NotificationIcon)
				.setTicker("")
				.setWhen(0)
				.setOngoing(true);
			objNotification = nc.build();
			
				/// 通知領域右側のアイコンを隠す
			int resIconId = res.getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
			if(resIconId != 0 && objNotification.contentView != null){
				objNotification.contentView.setViewVisibility(resIconId, View.INVISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return objNotification;
	}

	/////  CPUパワーロック解除
	private void SendCPURelease()
	{
		Intent it = new Intent();
		it.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_CPU_RELEASE");
		sendBroadcast(it);
	}

	/// OSのバージョンによって異なるオーバーレイ定数
	private int GetOverlayType_OverO(){ return LayoutParams.TYPE_APPLICATION_OVERLAY; }
	private int GetOverlayType_UnderO(){ return LayoutParams.TYPE_SYSTEM_ERROR; }

	/// 通知バー用アイコン（不透明）
	private int GetSoundStopNotification_SmallIconRedId_OverL(){ return R.drawable.ic_soundstop_notification_small; }
	private int GetSoundStopNotification_SmallIconRedId_UnderL(){ return R.drawable.ic_icon_soundstop_notify_smallicon; }

	/// WAKE_MODEの取得（画面点灯するかどうかで切り替え）
	private int GetWakeMode_UnderOMR1(Context a_Context, boolean a_bForeground)
	{
		if(a_bForeground){
			return PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
		}else{
			return PowerManager.PARTIAL_WAKE_LOCK;
		}
	}
	
	//!< 29分以上59分未満かどうか
	private boolean Is30minuteForJustTimeSignal(int a_miMinuteVal)
	{
		boolean bIs30minuteForJustTimeSignal = false;
		
		if(a_miMinuteVal >= 29 && a_miMinuteVal < 59)
		{
			bIs30minuteForJustTimeSignal = true;
		}
		return bIs30minuteForJustTimeSignal;
	}

	class TTSInitListener implements TextToSpeech.OnInitListener {

		@Override
		synchronized public void onInit(int status) {
		
			int TTSCreationCounter = 0;
			while (mTextToSpeech == null) {		// to avoid NULL-reference error in multi-sync exculude.
				TTSCreationCounter++;
				if (TTSCreationCounter > mTTSCreationWaitMax) break;
				ThreadSleep(mTTSCreationWaitMS);
			}

			// the TextToSpeech instance is still missing: retry its creation a limited number of times
			if (mTextToSpeech == null) {
				mTTSInitialFailCounter++;
				if (mTTSInitialFailCounter < mTTSInitialFailMax) {
					// retry TTS creation
					mTextToSpeech = new TextToSpeech(mContext, mTTSInitListener);
					ThreadSleep(mTTSInitialFailWaitMS);
				}
				return;
			}

			synchronized (mTTSParam_LockObject) {
				mbTTSListenerInitDone = false;
			}

			// Check if TextToSpeech supports the device locale (Japanese or English).
			boolean bTTSavailable = false;
			if (status == TextToSpeech.SUCCESS) {

				Locale myLocale = Locale.ENGLISH;
				if (mbJapaneseLocale) {
					myLocale = Locale.JAPANESE;
				}
				synchronized (mTextToSpeech_LockObject) {
					if (mTextToSpeech.isLanguageAvailable(myLocale) >= TextToSpeech.LANG_AVAILABLE) {
						mTextToSpeech.setLanguage(myLocale);
						bTTSavailable = true;
					}
				}

				synchronized (mParameterLockObject) {
					mbTTSavailable = bTTSavailable;
				}
				
				SetUtteranceProgressListenerOverICS();
			
			} else {
				synchronized (mParameterLockObject) {
					mbTTSavailable = bTTSavailable;
				}
			}

			// save as a temporary setting data to preference
			SharedPreferences prefTemp = getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
			Editor editTemp = prefTemp.edit();
			editTemp.putBoolean("Pref_Temp_TTSEngine_Available", bTTSavailable);
			editTemp.commit();

			synchronized (mTTSParam_LockObject) {	// mark initialization as done
				mbTTSListenerInitDone = true;
			}

		}

		@SuppressLint("NewApi")
		private void SetUtteranceProgressListenerOverICS() {
			synchronized (mTextToSpeech_LockObject) {
				mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

					@Override
					public void onDone(String utteranceId) {
						synchronized (mTTSParam_LockObject) {
							mTTSspeakCompletedCounter++;
						}
					}

					@Override
					public void onError(String utteranceId) {
						synchronized (mTTSParam_LockObject) {
							mTTSspeakCompletedCounter = VoiceTimeSignal.DEF_TTS_SPEAK_COMPLETE_MAX;
						}
					}

					@Override
					public void onError(String utteranceId, int errorCode) {
						super.onError(utteranceId, errorCode);
						synchronized (mTTSParam_LockObject) {
							mTTSspeakCompletedCounter = VoiceTimeSignal.DEF_TTS_SPEAK_COMPLETE_MAX;
						}
					}

					@Override
					public void onStart(String utteranceId) {
					}
				});
			}
		}
		
		@SuppressWarnings("deprecation")
		private void SetUtteranceProgressListenerUnderICS() {
			synchronized (mTextToSpeech_LockObject) {
				mTextToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
	
					@Override
					public void onUtteranceCompleted(String utteranceId) {
						synchronized (mTTSParam_LockObject) {
							mTTSspeakCompletedCounter++;
						}
					}
				});
			}
		}

		synchronized private int SpeechText(String inTalkText, boolean bInterrupt) {

			int TTSSpeechReturnCode = TextToSpeech.ERROR;

			if ((mTextToSpeech == null) || (inTalkText.length() <= 0)) return TTSSpeechReturnCode;
			
			// 割り込み音声指定の場合は現在再生中の音声をストップして再生開始
			int iQueueMode = TextToSpeech.QUEUE_ADD;
			if (bInterrupt) {
				if (mTextToSpeech.isSpeaking() ) {
					mTextToSpeech.stop();
				}
				iQueueMode = TextToSpeech.QUEUE_FLUSH;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Android OS 5.0以上用のtext-to-speech処理
				TTSSpeechReturnCode = SpeachTextOverLollipop(inTalkText, iQueueMode);
			} else {
				// Android OS 4.4以下用のtext-to-speech処理
				TTSSpeechReturnCode = SpeachTextUnderLollipop(inTalkText, iQueueMode);
			}

			return TTSSpeechReturnCode;
		}
		
		@SuppressWarnings("deprecation") 
		private int SpeachTextUnderLollipop(String utterString, int iQueueMode) {

			int resultCode = TextToSpeech.ERROR;
			// pass the parameters only when any are set
			if (mTTSParamHashMap.size() > 0) {
				resultCode = mTextToSpeech.speak(utterString, iQueueMode, mTTSParamHashMap);
			} else {
				resultCode = mTextToSpeech.speak(utterString, iQueueMode, null);
			}
			
			return resultCode;
			
		}

		@SuppressLint("NewApi")
		private int SpeachTextOverLollipop(String utterString, int iQueueMode) {

			int resultCode = TextToSpeech.ERROR;
			// pass the parameters only when any are set
			if (mTTSParamBundle.size() > 0) {
				resultCode = mTextToSpeech.speak(utterString, iQueueMode, mTTSParamBundle, "VoiceTimeSignal_ServiceTTS");
			} else {
				resultCode = mTextToSpeech.speak(utterString, iQueueMode, null, "VoiceTimeSignal_ServiceTTS");
			}
			
			return resultCode;
			
		}

		synchronized private void SetTTSParam(boolean bSetStreamType, int streamType, boolean bSetVolume, float volume) {

			mTTSParamBundle.clear();
			mTTSParamHashMap.clear();
			mTTSParamHashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "VoiceTimeSignal_ServiceTTS");
			
			if (bSetStreamType) {
				mTTSParamHashMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(streamType));
				mTTSParamBundle.putString(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(streamType));
			}
			
			if (bSetVolume) {
				mTTSParamHashMap.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, Float.toString(volume));
				mTTSParamBundle.putString(TextToSpeech.Engine.KEY_PARAM_VOLUME, Float.toString(volume));
			}
			
		}

		@SuppressLint("NewApi")
		synchronized private void SilentTime(long duration) {
			
			if (duration <= 0) return;		// do nothing

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// SDK version 5.0 and over has other named funcion.
				mTextToSpeech.playSilentUtterance(duration, TextToSpeech.QUEUE_ADD, null);
			} else {
				mTextToSpeech.playSilence(duration, TextToSpeech.QUEUE_ADD, null);
			}

		}

		synchronized private void StopSpeech() {
			if (mTextToSpeech != null) {
				if (mTextToSpeech.isSpeaking()) mTextToSpeech.stop();
			}
		}
		
	}
	
	class AccelerometerSensorListener implements SensorEventListener {

		// Shaking-detection parameters (set threshold value for each user operation).
		int		mShakeLevel = 11;
		float	mGravity[] = { 0.0F, 0.0F, 0.0F };
		// shake threshold for each level
		float	mShakeTable[] = {
				0.10f, 0.25f, 0.50f,  0.75f,  1.00f,	// Level 01-05
				3.50f, 6.00f, 8.50f, 11.00f, 13.50f,	// Level 06-10
			   16.00f, 18.50f, 21.00f, 23.50f, 26.00f,	// Level 11-15
				31.0f, 41.0f, 56.0f, 76.0f, 101.00f		// Level 16-20
			};

		public void SetShakeLevel(int iShakeLevel) {
			
			if ( iShakeLevel < 1 ) {				// clamp to the range 1-20
				iShakeLevel = 1;
			} else if ( iShakeLevel > 20) {
				iShakeLevel = 20;
			}

			// higher level means a lower threshold
			mShakeLevel = 20 - iShakeLevel + 1;

			return;
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			// have nothing to do here.
		}

		public void onSensorChanged(SensorEvent event) {
	
			Sensor sensor = event.sensor;

			switch (sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:
					if (IsShakeDetected(event)) {
						Intent	sendIntent = new Intent();
						sendIntent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_DEVICE_SHAKEN");
						sendBroadcast(sendIntent);
					}
				break;
				default:
				break;
			}
			
		}

		private boolean IsShakeDetected(SensorEvent event) {
		
			float fShakeLimit = 0;
			int iShakeLevel = mShakeLevel;
			if ((iShakeLevel > mShakeTable.length)) {	// clamp to the table range
				iShakeLevel = mShakeTable.length - 1;
			} else if (iShakeLevel <= 0) {
				iShakeLevel = 0;
			} else {
				iShakeLevel -= 1;	// adjust cause Android-array starts from 0 (Zero)
			}
			fShakeLimit = mShakeTable[iShakeLevel];
			
			if (ShakenValueFromSensor(event) > fShakeLimit) {
				return true;
			}

			return false;
		}

		// low-pass filter to estimate gravity, then sum of the absolute remaining acceleration
		private float ShakenValueFromSensor(SensorEvent event)
		{
			mGravity[0] = event.values[0] * 0.1F + mGravity[0] * 0.9F;
			mGravity[1] = event.values[1] * 0.1F + mGravity[1] * 0.9F;
			mGravity[2] = event.values[2] * 0.1F + mGravity[2] * 0.9F;
			
			float X = event.values[0] - mGravity[0];
			float Y = event.values[1] - mGravity[1];
			float Z = event.values[2] - mGravity[2];

			return Math.abs(X) + Math.abs(Y) + Math.abs(Z);
		}

	}

}
