package jp.gr.java_conf.matchama.VoiceTimeSignal;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;
import java.lang.reflect.Method;
import java.util.HashMap;

// TimerService:Time SignalTimer and StartupService
public class VoiceTimeSignalService extends Service {
	// Constants
	private static final String METHOD_STARTFOREGROUND = "startForeground";
	private static final String METHOD_STOPFOREGROUND = "stopForeground";
	private static final String METHOD_SETFOREGROUND = "setForeground";
	/**
	 * Parameter lists used to look up the foreground methods by reflection. They must match the
	 * argument arrays below in length and type.
	 */
	private static final Class<?>[] mSetForegroundSignature = new Class<?>[] {
			boolean.class};
	private static final Class<?>[] mStartForegroundSignature = new Class<?>[] {
			int.class, Notification.class};
	private static final Class<?>[] mStopForegroundSignature = new Class<?>[] {  
			boolean.class};

	// Member
	private Context mContext = null;
	private Toast mToast = null;
	private int miToastLength = 0;

	private boolean mbJapaneseLocale = true;
	private boolean mServiceStarted = false;

	private boolean mbVoiceTimeSignal = true;
	private boolean mbSpeakTimeAtScreenOn = false;
	private boolean mbSpeakTimeByMediaButton = false;
	private boolean mbSpeakTimeByDeviceShake = false;
	private int mTimeSignalSound = 0;
	private int mTimeSignalTail = 3;
	private int mTimeSignalSoundCount = 1;
	private boolean mbTimeSignalSpeakHalfHour = false;
	private boolean mbTimeSignalSpecify30minSound = false;
	private int mTimeSignal30minSound = 1;
	private boolean mbTimeSignalVolumeControl = false;
	private int mTimeSignalSetVolume = 1;
	private boolean mbTimeSignalStopByScreenOnOff = false;
	private boolean mbTimeSignalShowNotification = false;
	private boolean mbTimeSignal30Pronunciation = false;
	private boolean mbTimeSignalPre3Sec = false;
	private boolean mbTimeSignalLed = true;
	private int mTimeSignalLedColor = 2;
	private boolean mbTimeSignalLed_30 = true;
	private int mTimeSignalLedColor_30 = 6;
	private boolean mbTimeSignalScrTurnOn = false;
	private boolean mbTimeSignalScrTurnOn_30 = false;
	private int mTimeSignalShowClock = 1;
	private int mTimeSignalShowClock_30 = 1;
	private int mSpeakTimeNoticeMethod = 0;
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
	 * The default 106 matches the play, pause and play/pause keys in the media-button receiver.
	 */
	private int mSpeakTimeMbButtonCode = 106;
	private int mSpeakTimeMbPriority = 1;
	private boolean mbSpeakTimeMbHeadSetPlug = false;
	private int mSpeakTimeDsNoticeMethod = 0;
	private int mSpeakTimeDsTail = 1;
	private boolean mbSpeakTimeDsVolumeControl = false;
	private int mSpeakTimeDsSetVolume = 1;
	private boolean mbSpeakTimeDsShowClock = false;
	private int mSpeakTimeDsShakeLevel = 11;
	private int mSpeakTimeAsTail = 1;
	private boolean mbSpeakTimeAsVolumeControl = false;
	private int mSpeakTimeAsSetVolume = 1;
	private int mTimeFormat = 12;
	private int mZeroOrTwelve = 12;
	private int mShowClockTime = 5;
	private int mShowClockTransparency = 0;
	private int mSpeakCodeInSilentMode = 0;
	private boolean mbSpeakWhileUsingPhone = false;
	private boolean mbSpeakChoudoVoice = true;
	private int mZeroPronunciation = 0;
	private boolean mbVibOnVibMode = true;
	private int mAudioFocus = 0;
	private int mVoiceInterval = 0;
	private Thread mTimeWavPlayThread = null;
	private Thread mTimeWavTestThread = null;
	private Thread mSpeakTimeAtScreenOnThread = null;
	private Thread mSpeakTimeByMediaButtonThread = null;
	private Thread mSpeakTimeByDeviceShakeThread = null;
	private Object mTimeWavPlayThreadLockObject = new Object();
	/**
	 * Capacity 10, so any index into these sound threads must be 0 to 9.
	 */
	private Thread [] mPlaySoundThread = new Thread[10];
	private Object mPlaySoundThreadLockObject = new Object();

	private boolean mbVoiceTimerTestRunning = false;
	private Object mVoiceTimerTestLockObject = new Object();

	/**
	 * Assumed idle and normal ringer mode until the first phone-state callback or ringer broadcast
	 * updates them.
	 */
	private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;
	private int mRingerMode = AudioManager.RINGER_MODE_NORMAL;

	private boolean mbTimeSignalStoppable = false;
	private boolean mbStopTimeSignalByScreenOnOff = false;
	private boolean mbSelfScreenTurnedOn = false;
	private Object mParameterLockObject = new Object();

	private boolean mbPlayStopFlag = false;
	private Object mPlayStopFlagObject = new Object();
	/**
	 * Also fixed at 10 entries. Valid indexes are 0 to 9.
	 */
	private boolean[] mbSoundStopFlagTable = new boolean[10];
	private Object mSoundStopFlagObject = new Object();
	/**
	 * -1 means no sample sound is playing.
	 */
	private int mPlayingSampleSoundCode = -1;

	private SensorManager mSensorManager = null;
	private AccelerometerSensorListener mAccelerometerSensorListener = null;
	private boolean mbAudioFocusLose = false;

	private PowerManager.WakeLock mPmWakeLock = null;
	private Object mPmWakeLock_LockObject = new Object();
	private Object mPlayWav_LockObject = new Object();

	private static Method mRegisterMediaButtonEventReceiver;
	private static Method mUnregisterMediaButtonEventReceiver;
	private static ComponentName mRemoteControlResponder;

	@SuppressWarnings("unused")
	private View mAnalogClockView = null;
	@SuppressWarnings("unused")
	private final Object mAnalogClockView_LockObject = new Object();
	@SuppressWarnings("unused")
	private Handler mHandler = null;

	@SuppressWarnings("unused")
	private Bitmap mbmpAnalogClockBack = null;
	@SuppressWarnings("unused")
	private Bitmap mbmpLongHand = null;
	@SuppressWarnings("unused")
	private Bitmap mbmpShortHand = null;
	@SuppressWarnings("unused")
	private Bitmap mbmpAnalogClockBase = null;

	@SuppressWarnings("unused")
	private Runnable mEraseClockRunnable = null;
	@SuppressWarnings("unused")
	private Handler mEraseAnalogClockHandler = null;
	private NotificationManager mNM = null;

	private Method mSetForeground = null;
	private Method mStartForeground = null;
	private Method mStopForeground = null;
	/**
	 * Sized to their signatures: one boolean, then int plus Notification, then one boolean.
	 */
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];

	private int mVoiceEngine = 0;
	private int mVoiceRate = 10;
	private int mVoicePitch = 10;

	private TextToSpeech mTextToSpeech = null;
	private TTSInitListener mTTSInitListener = new TTSInitListener();
	private boolean mbTTSavailable = false;
	private HashMap<String, String> mTTSParamHashMap = new HashMap<String, String>();
	private Bundle mTTSParamBundle = new Bundle();
	private int mTTSspeakCompletedCounter = 0;
	private final Object mTTSParam_LockObject = new Object();
	private boolean mbTTSStopFlag = false;
	private String mStrDefaultEngineName = "";
	private boolean mbTTSListenerInitDone = false;

	private Thread mTTSInitializeThread = null;
	private final Object mTextToSpeech_LockObject = new Object();
	private int mTTSInitialFailCounter = 0;
	/**
	 * Fail wait 500 ms with a maximum of 4. If every wait is used, that is 4 × 500 = 2000 ms.
	 */
	private long mTTSInitialFailWaitMS = 500;
	private int mTTSInitialFailMax = 4;

	/**
	 * Creation wait 50 ms with a maximum of 60. If every wait is used, that is 50 × 60 = 3000 ms.
	 */
	private long mTTSCreationWaitMS = 50;
	private int mTTSCreationWaitMax = 60;

	private boolean mbPlayTimeWavBreaker = false;
	private final Object mPlayTimeWavBreak_LockObject = new Object();

	private boolean mTimeSignalProcFinished = false;
	private final Object mTimeSignalProcFinishedLockObject = new Object();

	// For BackGroundThread
	private final Object mSetScheduleTimerOnOffLockObject = new Object();
	private final Object mSetAlarmTimerOnOffLockObjcet = new Object();
	private final Object mStartStopTimeSignal0TimerLockObjcet = new Object();
	private final Object mStartStopTimeSignal30TimerLockObject = new Object();
	private final Object mStartStopPre3SecTimeSignalTimerLockObject = new Object();

	private final Object mInitializeTTSLockObject = new Object();

	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Written under the parameter lock, the same lock readers of these settings use.
			synchronized (mParameterLockObject) {
				mPhoneState = state;
			}
		}
	};

	private BroadcastReceiver ServiceEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context fcontext, Intent intent) {
			String action = intent.getAction();
			// PARAM_SETTING_NAME may be null if the sender omits it. It is passed through
			// unchanged.
			if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SETTING_CHANGED".equals(action)) {
				String stringExtra = intent
						.getStringExtra("PARAM_SETTING_NAME");
				SettingsChanged(fcontext, stringExtra);
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				synchronized (mParameterLockObject) {
					// A screen change stops the time signal only while it is marked stoppable. A
					// screen-on that the service caused itself is absorbed once here, because the
					// flag is cleared as it is consumed.
					if (mbTimeSignalStoppable) {
						if (mbSelfScreenTurnedOn) {
							mbSelfScreenTurnedOn = false;
						} else {
							mbStopTimeSignalByScreenOnOff = true;
							StopSpeechTTSEngine(fcontext);
						}
					}
				}
				// This early exit and the one below call ReleaseCPUPowerOn before returning. The
				// thread path does not call it at this point.
				if (mSpeakTimeAtScreenOnThread != null) {
					ReleaseCPUPowerOn();
					return;
				}

				if (IsSpeakingTimeNow() == true) {
					// Already speaking the time
					ReleaseCPUPowerOn();
					return;
				}

				// A non-null thread field is the only guard against a second concurrent screen-on
				// speech. The runnable clears the field itself when done, so the next screen-on
				// can start a new one.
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
				// Unlike screen-on, screen-off has no self-turned-on exception. It always stops a
				// stoppable signal.
				synchronized (mParameterLockObject) {
					if (mbTimeSignalStoppable) {
						mbStopTimeSignalByScreenOnOff = true;
						StopSpeechTTSEngine(fcontext);
					}
				}

			} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
				// The locale is re-read first, then the TTS language is reset.
				CheckAndSetLocale();
				ResetLanguageOfTTSEngine(fcontext);

			} else if (Intent.ACTION_TIME_CHANGED.equals(action)
					|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
				DateChangedProcess(fcontext);

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_TIMER_ONOFF"
					.equals(action)) {
				// A missing alarm number is passed on as -1, and a missing state as off. Schedule
				// events below follow the same rule.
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
				// Button and widget taps report "already speaking" to the user. The device-shake
				// and media-button paths ignore the request silently. The alarm-stop path performs
				// no busy check.
				if (IsSpeakingTimeNow() == true) {
					String strMsg = getString(R.string.msg_NowSpeakingTime);
					ShowMessage(strMsg, 0);
					return;
				}

				SpeakTheTimeProcess(fcontext, true, 0);

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SPEAKTIMEWIDGET_TAP"
					.equals(action)) {
				if (IsSpeakingTimeNow() == true) {
					String strMsg = getString(R.string.msg_NowSpeakingTime);
					ShowMessage(strMsg, 0);
					return;
				}
				
				SpeakTheTimeProcess(fcontext, true, 5);

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_DEVICE_SHAKEN".equals(action)) {
				// Same single-thread guard as screen-on. The shake thread clears its own field
				// when it finishes.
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

				SpeakTheTimeProcess(fcontext, false, 3);

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_START_TIMESIGNALSOUNDTEST"
					.equals(action)) {

				int iSoundSelection = intent.getIntExtra(
						"PARAM_SOUNDTEST_MODE", 3);
				StartVoiceTimeSignalSoundTest(fcontext, iSoundSelection);

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_STOP_TIMESIGNALSOUNDTEST"
					.equals(action)) {

				StopVoiceTimeSignalSoundTest(fcontext);

			} else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				int iState = intent.getIntExtra("state", 0);
				boolean blocalMbHeadPlug;
				synchronized (mParameterLockObject) {
					blocalMbHeadPlug = mbSpeakTimeMbHeadSetPlug;
				}
				if (blocalMbHeadPlug == false)
					return;

				boolean bSpeakTimeByMediaButton = true;
				// Extra "state" 0 means unplugged. Plugging in turns speak-by-media-button on and
				// unplugging turns it off, but only when headset-plug control is enabled.
				if (iState == 0) {
					bSpeakTimeByMediaButton = false;
				}
				synchronized (mParameterLockObject) {
					mbSpeakTimeByMediaButton = bSpeakTimeByMediaButton;
				}

				// Persisted with commit(), which writes synchronously, before others are notified.
				// Anyone reacting to the notification then reads the new value.
				SharedPreferences SetPref = getSharedPreferences(
						"VoiceTimeSignal_Pref",
						MODE_PRIVATE);
				SetPref.edit()
						.putBoolean("Pref_SpeakTimeByMediaButton",
								bSpeakTimeByMediaButton).commit();

				SendSpeakTimeByMediaButtonSwitchChanged();

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SOUNDPLAY_SAMPLE"
					.equals(action)) {
				int iSoundCode = intent.getIntExtra(
						"PARAM_SELECTEDSOUND_CODE", -1);
				// -1 marks a missing sound code, and the request is ignored. A missing selection
				// code falls back to 1.
				if (iSoundCode == -1)
					return;
				int iSoundSelection_Code = intent.getIntExtra(
						"PARAM_SOUNDSELECTION_CODE",
						1);
				StartPlaySoundSample(fcontext, iSoundSelection_Code, iSoundCode);

			} else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
				int iMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE,
						AudioManager.RINGER_MODE_NORMAL);
				synchronized (mParameterLockObject) {
					mRingerMode = iMode;
				}

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_OSTTSENGINE_VOICETEST".equals(action)) {
				StartVoiceTest(fcontext);

			} else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_OSTTSENGINE_RELOADENGINE".equals(action)) {
				InitializeTTS(fcontext, true);
			}
		}
	};

	/**
	 * Built during field initialisation, so it binds to the looper of the thread that creates the
	 * service.
	 */
	private final Handler ToastMsghandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg == null)
				return true;
			// Messages that arrive while the screen is off are dropped, not queued.
			if (VoiceTimeSignalLib.IsScreenOn(mContext) == false)
				return true;
			// The previous toast is cancelled so only one message is on screen at a time.
			if (mToast != null)
				mToast.cancel();
			Bundle msgData = msg.getData();
			if (msgData == null)
				return true;
			// Senders must put an "errormsg" entry in the message bundle. The entry is read
			// without a presence check.
			String strMsg = msgData.get("errormsg").toString();

			mToast = Toast
					.makeText(mContext, strMsg, miToastLength);
			mToast.show();
			return true;
		}
	});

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
			// iKeyCode stays -1 for another action or a missing extra, so nothing fires.
			if (iKeyCode != -1) {
				int iSetButtonCode = 0;
				synchronized (mParameterLockObject) {
					iSetButtonCode = mSpeakTimeMbButtonCode;
				}

				// Match the pressed key against the configured button setting (101-111)
				switch (iKeyCode) {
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

}
