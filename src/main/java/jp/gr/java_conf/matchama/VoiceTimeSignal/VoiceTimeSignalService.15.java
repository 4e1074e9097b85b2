package jp.gr.java_conf.matchama.VoiceTimeSignal;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import java.util.HashMap;
import java.util.Locale;

public class VoiceTimeSignalService extends Service {

	private Context					mContext = null;

	// TextToSpeech-related class fields
	private TextToSpeech			mTextToSpeech = null;
	private TTSInitListener			mTTSInitListener = new TTSInitListener();
	private HashMap<String, String>	mTTSParamHashMap = new HashMap<>();
	private Bundle					mTTSParamBundle = new Bundle();
	private int						mTTSspeakCompletedCounter = 0;
	private final Object mTextToSpeech_LockObject = new Object();

	class TTSInitListener implements TextToSpeech.OnInitListener {

		@Override
		synchronized public void onInit(int status) {
		
			int TTSCreationCounter = 0;
			// onInit can arrive before the constructor's result is stored in mTextToSpeech, so
			// wait up to 60 × 50 ms = 3 s for the field to be set before giving up.
			while (mTextToSpeech == null) {		// to avoid NULL-reference error in multi-sync exculude.
				TTSCreationCounter++;
				if (TTSCreationCounter > mTTSCreationWaitMax) break;
				ThreadSleep(mTTSCreationWaitMS);
			}

			// the TextToSpeech instance is still missing: retry its creation a limited number of times
			if (mTextToSpeech == null) {
				mTTSInitialFailCounter++;
				// With a maximum of 4, the counter reaches 1, 2 and 3 on retries, so there are at
				// most three re-creations. Each one reuses this listener, so its onInit comes back
				// here.
				if (mTTSInitialFailCounter < mTTSInitialFailMax) {
					// retry TTS creation
					mTextToSpeech = new TextToSpeech(mContext, mTTSInitListener);
					ThreadSleep(mTTSInitialFailWaitMS);
				}
				return;
			}

			synchronized (mTTSParam_LockObject) {
				// Cleared before the language check and set again only after the preference is
				// committed. Anyone polling this flag therefore never sees "done" while the stored
				// availability is stale.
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
					// Non-negative results mean the language, country or variant is available.
					// Negative results mean the data is missing or the language is not supported.
					if (mTextToSpeech.isLanguageAvailable(myLocale) >= 0) {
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
			// commit() writes synchronously, so the value is on disk before the done flag is
			// raised.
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

		/**
		 * Shares the listener's monitor with onInit, so speaking blocks while initialization
		 * (including its 3 s wait) is still running.
		 */
		synchronized private int SpeechText(String inTalkText, boolean bInterrupt) {

			int TTSSpeechReturnCode = TextToSpeech.ERROR;

			// A missing engine or empty text returns ERROR without queuing anything. Null text
			// throws.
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

			// Both parameter sets are rebuilt from scratch, so any option not requested here falls
			// back to the engine default.
			mTTSParamBundle.clear();
			mTTSParamHashMap.clear();
			// The utterance ID is always present, so the HashMap is never empty after this call.
			// On older APIs the progress callbacks only fire for utterances that carry an ID.
			mTTSParamHashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "VoiceTimeSignal_ServiceTTS");
			
			if (bSetStreamType) {
				mTTSParamHashMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(streamType));
				mTTSParamBundle.putString(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(streamType));
			}
			
			if (bSetVolume) {
				// Volume is passed as a string and is expected in the range 0.0 to 1.0.
				mTTSParamHashMap.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, Float.toString(volume));
				mTTSParamBundle.putString(TextToSpeech.Engine.KEY_PARAM_VOLUME, Float.toString(volume));
			}
			
		}

		@SuppressLint("NewApi")
		synchronized private void SilentTime(long duration) {
			
			// Duration is in milliseconds and is queued after any pending speech.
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
	
	private boolean		mbJapaneseLocale = true;		// flag to judge if device-Locale is Japanese.
	private Object 		mParameterLockObject = new Object();

	// Audio-settings parameters
	private boolean		mbTTSavailable = false;
	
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
					// A broadcast is sent for every sample above the threshold, so one shake can
					// produce several.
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
			// The default of 11 reads index 10, giving a threshold of 16.00. A value of exactly 20
			// goes to the last branch and reads index 19.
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
			// This is a low-pass filter with weight 0.1. Because mGravity starts at zero, a device
			// at rest with 9.81 on one axis first yields 9.81 − 0.981 ≈ 8.83, and the value only
			// settles after dozens of samples.
			mGravity[0] = event.values[0] * 0.1F + mGravity[0] * 0.9F;
			mGravity[1] = event.values[1] * 0.1F + mGravity[1] * 0.9F;
			mGravity[2] = event.values[2] * 0.1F + mGravity[2] * 0.9F;
			
			float X = event.values[0] - mGravity[0];
			float Y = event.values[1] - mGravity[1];
			float Z = event.values[2] - mGravity[2];

			return Math.abs(X) + Math.abs(Y) + Math.abs(Z);
		}

	}

	// TextToSpeech-returning status
	private boolean	mbTTSListenerInitDone = false;
	private final Object mTTSParam_LockObject = new Object();
		
	private int		mTTSInitialFailCounter = 0;				// count up each time TTS service is fail to initialize.
	private long	mTTSInitialFailWaitMS = 500;			// (ms) wait time to retry TTS initializing
	private int     mTTSInitialFailMax = 4;					// TTS failed initialize maximum (if exceeded, stop process)
	private long	mTTSCreationWaitMS = 50;				// (ms) wait time unit to confirm TTS instance creation is done
	private int     mTTSCreationWaitMax = 60;				// waiting TTS instance creation maximum (= 50ms x 60 times)

}
