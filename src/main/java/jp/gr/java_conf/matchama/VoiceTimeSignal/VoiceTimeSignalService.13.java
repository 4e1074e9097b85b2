package jp.gr.java_conf.matchama.VoiceTimeSignal;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.widget.Toast;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VoiceTimeSignalService extends Service {
	private Context			mContext							= null;
	private boolean			mbJapaneseLocale					= true;

	private Thread					mTimeWavPlayThread				= null;
	private Object					mTimeWavPlayThreadLockObject	= new Object();	// 音声再生スレッドのロックオブジェクト

	private int		mPhoneState		= TelephonyManager.CALL_STATE_IDLE;
	private int		mRingerMode		= AudioManager.RINGER_MODE_NORMAL;
	private boolean	mbStopTimeSignalByScreenOnOff = false;							// true=スクリーンON/OFFイベントで音声時報を中断
	private Object	mParameterLockObject = new Object();
	private SensorManager						mSensorManager							= null;
	private AccelerometerSensorListener			mAccelerometerSensorListener			= null;
	private boolean								mbAudioFocusLose						= false;

	// CPUのスリープ防止のウェイクロックのオブジェクト
	private PowerManager.WakeLock	mPmWakeLock				= null;
	private Object					mPmWakeLock_LockObject	= new Object();			// 上記ウェイクロック用オブジェクト

	// TTSエンジンのオブジェクト
	private TextToSpeech			mTextToSpeech			= null;					// TTSエンジンのオブジェクト
	private TTSInitListener			mTTSInitListener		= new TTSInitListener();	// TTSエンジン初期化完了イベントのリスナ
	private boolean					mbTTSavailable			= false;					// true=TTSエンジンを利用可能
	private HashMap<String, String> mTTSParamHashMap		= new HashMap<String, String>();
	private int						mTTSspeakCompletedCounter	= 0;			// TTSの発声完了を受け取ったらインクリメントする
	private final Object			mTTSParam_LockObject	= new Object();			// TTSのパラメータコントロール用ロックオブジェクト
	private boolean					mbTTSStopFlag			= false;				// true=TTSの発声を停止する
	private String					mStrDefaultEngineName	= "";
	private boolean					mbTTSListenerInitDone	= false;				// TTSエンジンのOnInitListenerによる初期化が終了したらtrueとする
	private Thread					mTTSInitializeThread	= null;					// TTSエンジンの初期化専用スレッド
	private final Object			mTextToSpeech_LockObject	= new Object();		// mTextToSpeechのオブジェクト保護用
	private final Object			mInitializeTTSLockObject	= new Object();		// InitializeTTSメソッド保護用

	private void ScheduleTimerRefresh(Context context) {
		// 定時告知タイマー
		SharedPreferences				settings						= context.getSharedPreferences("VoiceTimeSignal_Pref", 0);
		// Only enabled slots 0 to 9 are touched. Switching each one off and then on re-arms it
		// from its current settings.
		for(int iterator = 0; iterator < 10; iterator++) {
			if(settings.getBoolean("Pref_Schedule_onoff_" + Integer.toString(iterator), false) == true) {
				SetScheduleTimerOnOffProc(context, iterator, false);				// タイマーOFF
				SetScheduleTimerOnOffProc(context, iterator, true);					// タイマーON
			}
		}
	}

	private void AlarmTimerRefresh(Context context) {
		// アラームタイマー
		SharedPreferences				settings						= context.getSharedPreferences("VoiceTimeSignal_Pref", 0);
		// The same off/on re-arm applies to alarm slots 0 to 9.
		for(int iterator = 0; iterator < 10; iterator++) {
			if(settings.getBoolean("Pref_Alarm_onoff_" + Integer.toString(iterator), false) == true) {
				SetAlarmTimerOnOffProc(context, iterator, false);				// タイマーOFF
				SetAlarmTimerOnOffProc(context, iterator, true);				// タイマーON
			}
		}
	}

	boolean IsSpeakingTimeNow() {
		boolean				rdefbool	= false;

		synchronized (mTimeWavPlayThreadLockObject) {												// ▽排他処理開始
			// A non-null playback thread is what counts as "speaking now".
			if(mTimeWavPlayThread != null) {
				rdefbool	= true;
			} else {
				rdefbool	= false;
			}
		}																							// △排他処理終了
		return rdefbool;
	}

	public void RegisterShakeSensors(Context context, int shakeSensitivity) {
		mSensorManager				= (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		if(mSensorManager == null) {
			ShowMessage(context.getResources().getString(R.string.msg_doesnt_support_accelerometersensor), Toast.LENGTH_SHORT);
			return;
		}
		// Only the first accelerometer is used. mAccelerometerSensorListener must already be set
		// when a sensor exists.
		List					sensorList			= mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if(sensorList.size() > 0) {
			Sensor						sensor				= (Sensor)sensorList.get(0);					// 加速度センサ
			mAccelerometerSensorListener.SetShakeLevel(shakeSensitivity);
			mSensorManager.registerListener(mAccelerometerSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			// Clearing the manager makes UnregisterShakeSensors a no-op on devices without an
			// accelerometer.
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
		// Japanese is used when mbJapaneseLocale is set, otherwise English. mTextToSpeech must be
		// non-null.
		int					isLangAvailable			= TextToSpeech.LANG_MISSING_DATA;
		Locale				ttsLocale				= Locale.ENGLISH;

		// 既存のTTSエンジンの言語を設定
		if(mbJapaneseLocale == true) {
			ttsLocale = Locale.JAPANESE;
		}
		isLangAvailable = mTextToSpeech.isLanguageAvailable(ttsLocale);
		// Values of LANG_AVAILABLE or higher also cover country and variant matches. Negative
		// values (missing data, unsupported) make the engine unusable.
		if (isLangAvailable >= TextToSpeech.LANG_AVAILABLE) {
			mTextToSpeech.setLanguage(ttsLocale);
			mbTTSavailable = true;
		} else {
			mbTTSavailable = false;												// TTSエンジン状態不一致のため、TTSエンジンを利用不可とする
		}

		// The result is persisted under Pref_Temp_TTSEngine_Available every time, including when
		// it is false.
		SharedPreferences settings = getSharedPreferences("VoiceTimeSignal_Pref", 0);
		settings.edit()
		.putBoolean("Pref_Temp_TTSEngine_Available", mbTTSavailable).commit();	// TTSエンジンの利用可能・不可状態をセーブ
	}	// ResetLanguageOfTTSEngine()

	// TTSエンジン?が無い、またはデフォルトエンジンが変わっていれば再作成する
	private void CheckAndReCreateTTS(Context context) {
		// True means the engine must be rebuilt: there is none yet, the system default engine is
		// null, or its name differs, ignoring case, from the one recorded at the last
		// initialization.
		boolean		alreadyCreateTTS			= true;
		if(mTextToSpeech != null) {
			String		systemDefaultEngineName		= mTextToSpeech.getDefaultEngine();
			String		defaultEngineName			= "";
			synchronized (mParameterLockObject) {
				defaultEngineName	= mStrDefaultEngineName;
			}												// △共用パラメータ保護終了
			if(systemDefaultEngineName != null && systemDefaultEngineName.compareToIgnoreCase(defaultEngineName) == 0) {
				alreadyCreateTTS	= false;
			}
		}
		// TTSエンジンの再作成
		if(alreadyCreateTTS == true) {
			InitializeTTS(context, false);
			// エンジン初期化完了待ち
			WaitForTTSReady(context);
		}
	}

	// TTSエンジン初期化完了待ち
	private void WaitForTTSReady(Context context) {
		// This is a bounded wait of DEF_TTS_PREPARE_WAIT_COUNT * DEF_TTS_PREPARE_WAIT_PERIOD. It
		// returns the same way whether or not the engine became ready.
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
		// Only one initialization thread may exist at a time. A second call does nothing except
		// show a message when fShowResultMessage is true.
		synchronized (mInitializeTTSLockObject) {										// ▽排他制御
			// 既にTTSエンジン初期化を行っていたら、実行できない旨メッセージを表示させる
			if(mTTSInitializeThread != null) {
				if(fShowResultMessage == true) {
					String		Message				= context.getString(R.string.msg_ReloadEngine_AlreadyRunning);
					ShowMessage(Message, Toast.LENGTH_SHORT);
				}
			} else {
				// Speech is stopped and the ready flag cleared before the new thread starts, so
				// waiters cannot see the old engine's ready state.
				StopSpeechTTSEngine(context);															// TTSエンジン停止
				synchronized (mParameterLockObject) {
					mbTTSListenerInitDone	= false;
				}																						// △共用パラメータ保護終了
				// 既存TTSエンジンの名称を取得し、TTSエンジンのインスタンス作成
				mTTSInitializeThread = new Thread(new Runnable() {
					@Override public void run() {
						int				iterator				= 0;
						boolean			mbTTSInitDone			= false;
						// The old engine is shut down and replaced under mTextToSpeech_LockObject.
						// The new one is built on mContext, not on the context argument.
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
						// The wait is bounded by DEF_TTS_INITIALIZE_WAIT_COUNT polls. On timeout
						// the engine name and language are still read and set.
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
						// This broadcast is sent whether or not the engine became usable.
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

	private void SetParametersOfTTSEngine(boolean fMediaPlayerStreamMode, int iTTSAudioStream, boolean fMediaPlayerBootMode, float fTTSSpeed) {
		if(mTTSInitListener != null) {
			mTTSInitListener.SetTTSParam(fMediaPlayerStreamMode, iTTSAudioStream, fMediaPlayerBootMode, fTTSSpeed);
		}
	}

	// TTSエンジンでテキストを順に発声し、発声完了または中断まで待つ
	// 戻り値 : 0=発声完了, 1=中断, -1=発声完了通知の異常, その他=SpeechText()の戻り値
	private int SpeechWithTTSEngine(Context context, ArrayList<String> textString, int defTimer, int defPitch, boolean onCallSpeech, boolean screenStatus, int timeSignalLevel, boolean ringerSilent) {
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
				// Settings are tenths: defTimer 10 gives rate 1.0 and 15 gives 1.5. defPitch maps
				// the same way.
				float				ttsSpeed			= (float)((float)defTimer / 10.0F);
				mTextToSpeech.setSpeechRate(ttsSpeed);	// TTSエンジンの読込速度設定
				float				ttsPitch			= (float)((float)defPitch / 10.0F);
				mTextToSpeech.setPitch(ttsPitch);		// TTSエンジンの声質の設定
				synchronized (mTTSParam_LockObject) {											// ▽TTSのパラメータ保護開始
					// The counter and stop flag are cleared before the first text is queued, so
					// the wait loop counts only this call's completions and ignores earlier stop
					// requests.
					mTTSspeakCompletedCounter	= 0;
					mbTTSStopFlag				= false;
				}																// △TTSのパラメータ保護完了
				String				createTextString	= textString.get(0);
				// TTSエンジンで音声発声
				result = mTTSInitListener.SpeechText(createTextString, true);											// 先頭の音声発声のみキューの開始をクリアする設定
				if(result == 0) {
					// 次の文章をTTSエンジンに出力して待たせる
					for(iterator = 1; iterator < textStringSize; iterator++) {
						// 発声間の無音時間(読込速度が速いほど短い)
						mTTSInitListener.SilentTime((long)((2.0F - ttsSpeed) * 300.0F));
						// 音声発声
						createTextString = textString.get(iterator);
						result = mTTSInitListener.SpeechText(createTextString, false);									// 次の音声発声をそのままキューに追加
						if(result != 0) {
							break;
						}
					}
				}
				if(result == 0) {
					// TTSエンジンでの音声発声が終了するまで待つ
					for(iterator = 0; iterator < 600; iterator++) {	// 終了または停止を待つ
						int				mbTTSutteranceCompletedCount		= 0;
						boolean			mbTTSStopState						= false;
						synchronized (mTTSParam_LockObject) {								// ▽TTSのパラメータ保護開始
							mbTTSutteranceCompletedCount	= mTTSspeakCompletedCounter;
							mbTTSStopState					= mbTTSStopFlag;
						}															// △TTSのパラメータ保護完了
						// Speaking is finished once one completion has been counted per queued
						// text. A count at or above DEF_TTS_SPEAK_COMPLETE_MAX is reported as -1
						// instead of 0.
						if(mbTTSutteranceCompletedCount >= textStringSize) {
							if(mbTTSutteranceCompletedCount >= VoiceTimeSignal.DEF_TTS_SPEAK_COMPLETE_MAX) {	// 発声完了通知の数が異常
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
							// A ringing or off-hook call stops speech unless onCallSpeech allows
							// speaking during calls.
							if((phoneState != TelephonyManager.CALL_STATE_IDLE) && (onCallSpeech != true)) {			// 着信中またはオフフック中
								// 通話中の発声が許可されていない
								mTTSInitListener.StopSpeech();
								result = 1;
								break;
							}
							// Only a change from the ringer mode seen at start, or at the last
							// change, is acted on. So a device already in vibrate or silent mode
							// keeps speaking.
							if(saveRingerMode != ringerMode) {									// マナーモード変化?
								if(ringerMode == AudioManager.RINGER_MODE_VIBRATE) {						// バイブレーションモード?
									// Vibrate mode stops speech unless timeSignalLevel is 1 or 3.
									// Silent mode below stops it unless the level is 3. A change
									// back to normal only updates saveRingerMode.
									if((timeSignalLevel != 3) && (timeSignalLevel != 1)) {
										mTTSInitListener.StopSpeech();
										result = 1;
										break;
									}
								} else if(ringerMode == AudioManager.RINGER_MODE_SILENT) {								// サイレントモード?
									if(timeSignalLevel != 3) {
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
						// The screen on/off stop flag is honoured only when the caller asks for
						// it.
						if(screenStatus == true) {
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
		// The stop flag makes the wait loop in SpeechWithTTSEngine return 1 on its next poll.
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
		// O_MR1 and later turn the screen on by launching an activity. Older versions use
		// GetWakeMode_UnderOMR1.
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

		// Computing the mode also launches the screen-on activity as a side effect.
		if (screenOnFlag) {
			StartScreenOnActivity_OverOMR1(context);
		}

		return mode;
	}

	private void StartScreenOnActivity_OverOMR1(Context context) {
		Intent dummy_Intent = new Intent(context, Activity_Dummy_ScreenOn.class);
		// NEW_TASK is required to start an activity from a service context.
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
		// One lock object is reused. Since it is not reference counted, each call restarts the
		// 30-minute timeout, and a single release frees it.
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
				// Clearing the field makes the next WakeUpCPUPowerOn create a fresh lock.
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
	static private Method				mRegisterMediaButtonEventReceiver		= null;
	static private Method				mUnregisterMediaButtonEventReceiver		= null;
	static private ComponentName		mRemoteControlResponder					= null;

	/**
	 * The lookups are cached in static fields. If a method is not found it stays null, and
	 * register/unregister become no-ops.
	 */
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
		registerReceiver(MediaButtonEventReceiver, filter);
	}	// registerMediaButtonReceiver()

	private void unregisterMediaButtonReceiver() {
		UnregisterMediaButtonEventReceiver();
		// メディアボタン押下イベントのBroadcastReceiver登録解除
		try {
			// unregisterReceiver throws when the receiver is not registered. Swallowing that makes
			// repeated unregistering harmless.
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
}
