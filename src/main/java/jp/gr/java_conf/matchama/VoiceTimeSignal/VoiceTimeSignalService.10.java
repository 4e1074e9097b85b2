package jp.gr.java_conf.matchama.VoiceTimeSignal;
import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import java.util.ArrayList;
import java.util.List;

public class VoiceTimeSignalService extends Service {

	//時報設定項目
	private boolean mbVoiceTimeSignal = true;
	private int mTimeSignalSound = 0;
	private int mTimeSignalTail=3;				//語尾
	private int mTimeSignalSoundCount = 1;		//ノーマル時報音連打回数 or バイブ回数
	private boolean mbTimeSignalSpeakHalfHour=false;		//30分毎に時報する？
	private boolean mbTimeSignalSpecify30minSound=false;	//30分毎に時報するときの時報音を別に設定する？
	private int mTimeSignal30minSound =1;					//30分毎に時報するときの時報音
	private boolean mbTimeSignalVolumeControl=false;		//音量コントロールする？
	private int mTimeSignalSetVolume=1;						//指定時の音量
	private boolean mbTimeSignalStopByScreenOnOff=false;	//時報中に画面ON/OFFで時報を止める？
	private boolean mbTimeSignal30Pronunciation=false;		//時報で、”30”を”さんじゅう”か”さん〇”のどちらで発声するか？

	private boolean mbTimeSignalLed=true;			//時報時にLEDを光らせる？
	private int mTimeSignalLedColor=2;				//時報時のLED点灯色
	private boolean mbTimeSignalLed_30=true;		//30分の時報時にLEDを光らせる？
	private int mTimeSignalLedColor_30 =6;			//30分の時報時のLED点灯色
	
	private boolean mbTimeSignalScrTurnOn=false;	//時報時に画面をONさせる？
	private boolean mbTimeSignalScrTurnOn_30=false;	//30分の時報時に画面をONさせる？
	
	private int mTimeSignalShowClock=1;				//時報時にアナログ時計を表示するか？
	private int mTimeSignalShowClock_30=1;			//30分の時報時にアナログ時計を表示するか？
	private int mTimeFormat=12;				//12、24
	private int mZeroOrTwelve=12;			//0、12
	
	private int mShowClockTime=5;			//アナログ時計表示時間
	private int mShowClockTransparency = 0;	//アナログ時計表示不透明度
	
	private int mSpeakCodeInSilentMode=0;	//時報時間帯サイレントモード時の発声動作
	private boolean mbSpeakWhileUsingPhone=false;	//着信中、通話中の時間帯に時報を発声させるか？
	private int mZeroPronunciation=0;				//時報の時刻の一桁の0の発声
	private boolean mbVibOnVibMode=true;	//マナーモード時に時報の代わりにバイブを発動する？

	private int mVoiceInterval = 0;
	
	//アプリケーション全体で共有するもの
	private Thread mTimeWavPlayThread = null;			//時報音再生スレッド
	private Object mTimeWavPlayThreadLockObject = new Object();
	private int mPhoneState = 0;					//着電状態、通話状態
	
	//このアプリ自身が時報のために画面をONにしている間true
	private boolean mbSelfScreenTurnedOn = false;

	private Object mParameterLockObject = new Object();
	private Object mPlayWav_LockObject = new Object();
	private int mVoiceEngine=0;				//音声合成エンジン
	private int mVoiceRate=10;				//音声速度調整値
	private int mVoicePitch=10;				//音階調整値

	//時報処理の終了フラグ
	private boolean mTimeSignalProcFinished = false;
	//プロセスフラグ操作用オブジェクト
	private final Object mTimeSignalProcFinishedLockObject = new Object();


	/**
	 * Plays one time signal for the given hour and minute. Settings are read once under
	 * mParameterLockObject, so a change made mid-signal does not affect this run. fiMode 16 uses
	 * the half-hour settings. fiMode 15 adds a 3-second lead-in. Every exit path, including the
	 * early returns, must set mTimeSignalProcFinished to true.
	 */
	private void SpeakTimeSignalProc(Context fcontext,int fiMode,int fHour,int fMinute,int fSecond){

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
		// Mode 16 is the half-hour signal. It is skipped unless half-hour signals are on, uses the
		// _30 LED, screen and clock settings, and vibrates for 250 ms instead of 500 ms.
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
				// The half-hour sound replaces the normal sound for this run only. The field
				// itself is unchanged.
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
		if (fiPhoneState != 0){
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

			if (fbPre3SecondsSound==true){
				// In the pattern path, the lead-in is a 3-second wait on the calling thread,
				// before the wait for the previous worker.
				ThreadSleep(3000);	//３秒待ってから開始
			}

			// Sound codes 101 and up are vibration patterns rather than sounds.
			List<Long> timeVibList = CreateTimeSignalVibList(fTimeSignalSound,fHour,fMinute,fiTimeSignalSoundCount);
			if (timeVibList.size()>0){
				boolean fbSpeakThreadExist_3=false;			//時報再生スレッドオブジェクトが存在する場合はtrue
		
	        	synchronized(mTimeWavPlayThreadLockObject) {
	        		if (mTimeWavPlayThread==null){fbSpeakThreadExist_3=false;}else{fbSpeakThreadExist_3=true;}
	        	}
	        	// Polls every 100 ms, with no time limit, until the previous worker has set
	        	// mTimeWavPlayThread to null.
	        	while (fbSpeakThreadExist_3==true){
	        		ThreadSleep(100);		//0.1秒おきに調べる
	            	synchronized(mTimeWavPlayThreadLockObject) {
	            		//再生が終われば音声再生スレッドは自分でnullを代入してくれる↓
	            		if (mTimeWavPlayThread==null){fbSpeakThreadExist_3=false;}else{fbSpeakThreadExist_3=true;}
	            	}
	       		}
				// The worker gets its own copy, because timeVibList is cleared on this thread
				// right after the worker starts.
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
						// Gives the worker thread its own message queue, so code on it can create
						// a Handler.
						Looper.prepare();

				        // mPlayWav_LockObject serialises the playback bodies of the workers.
				        synchronized(mPlayWav_LockObject){
							//タイムシグナルの再生を開始する前に
                            ShowTimeSignalNotification(fcontext1,fiMode2,fiHour2,fiMinute2,fbTurnOnLed2,fLedColor2,false);

					      	//強制的に起動が必要？
					      	if (fbTimeSignalScrTurnOn2 == true){
					      		synchronized(mParameterLockObject) {
									// mbSelfScreenTurnedOn stays true only while this signal
									// forces the screen on, and is reset after playback.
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
							// The finished flag is set before the wake lock is released and before
							// mTimeWavPlayThread is cleared. A waiter may see the flag while the
							// thread field is still non-null.
							synchronized(mTimeSignalProcFinishedLockObject) {
								mTimeSignalProcFinished = true;
							}
							//WAKELOCK解除
							LocalReleaseCPUPowerOn(wakeLockCpuPowerCheckTimeWavPlay_1);

							//自分自身を終了させる↓
							if (mTimeWavPlayThread != null) {
								// This only sets the worker's own interrupt flag. The thread ends
								// when run() returns.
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
			int fiAudioMode = fTimeSignalSetVolume;						//時報用の音量
			boolean fbVibOnVibMode2 = fbVibOnVibMode;					//マナーモード時にバイブに置き換える？
        	AudioManager updateExternalAudioManager = (AudioManager)fcontext.getSystemService(Context.AUDIO_SERVICE);

            if (updateExternalAudioManager == null){
        		//問題があるので終了させる
    			synchronized(mTimeSignalProcFinishedLockObject) {
					mTimeSignalProcFinished = true;
				}
            	return;
            }

			int fAlertHornVolume = updateExternalAudioManager.getRingerMode();
			//マナーモード時
    		if (fAlertHornVolume == AudioManager.RINGER_MODE_VIBRATE){
    			// In vibrate mode, speech still goes ahead only for silent-mode codes 1 and 3; in
    			// silent mode, only code 3 lets it go ahead. Otherwise the signal becomes
    			// vibration-only (when mbVibOnVibMode is set) or notification-only.
    			if ( (fiSpeakCodeInSilentMode != 3)	&&
	    		    (fiSpeakCodeInSilentMode != 1) ){
    					if (fbVibOnVibMode2 == true){
    						//バイブのみで時報する
    						fbVibrateChange = true;
    					}else{
    						//発声せずに通知のみ行う
    						if (fbPre3SecondsSound==true){
    							// The notification-only path runs on the calling thread and does
    							// not wait for a running playback worker.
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
    						// Keeps the notification and clock up for 1 second before hiding them.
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
    				if ( (fAlertHornVolume == AudioManager.RINGER_MODE_SILENT)	&&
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
			//fAudioMode が　-1の場合は音量コントロールしない
			int fAudioMode = fiAudioMode;
			// A volume of -1 means the stream volume is left as it is.
			if (fbTimeSignalVolumeControl==false){
				fAudioMode=-1;
			}else{
				//コントロールする場合
				int fitmpVolume = VoiceTimeSignalLib.getStreamMaxVolume(fcontext,AudioManager.STREAM_MUSIC);
				// If the maximum is not positive, the requested volume is kept unclamped. Example:
				// requested 20 with a maximum of 15 gives 15.
				if (fitmpVolume>0){
					if ((fiAudioMode>fitmpVolume)){
						//端末の最大音量を超えるときは最大音量に抑える
						fAudioMode = fitmpVolume;	
					}						
				}
			}

			//本番実行開始
			final boolean fbVibrateRealPlay = fbVibrateChange;	//ブルブルのみを実行させるか？
			final int fiVolume= fAudioMode;						//実機の音量
			
            new ArrayList<String>().clear();
            final ArrayList<String> ftimeSpeechList = new ArrayList<>();
		
			// Besides returning the sound resource ids, this fills ftimeSpeechList with the text
			// to be spoken.
			final List<Integer> timeWavIdList = CreateTimeSignalWavList(
					fiVoiceEngine,ftimeSpeechList,fTimeSignalSound,fHour,fMinute,fSecond,fiZeroOrTwelve,fiTimeFormat,
					fiTimeSignalTail,fiTimeSignalSoundCount,fiZeroPronunciation,fiVoiceInterval,fbTimeSignal30Pronunciation);
			if (fbPre3SecondsSound==true){
				// The 3-second lead-in goes first, at index 0, ahead of the chime and voice.
				timeWavIdList.add(0, VoiceTimeSignalLib.getTimeSignalPre3SecSoundResource(1));
			}

			// The worker starts if there is either sound or speech. With neither, only the
			// finished flag is set.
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

				// The worker gets its own copy, because timeWavIdList is cleared on this thread
				// right after the worker starts.
				final List<Integer> ftimeWavList = new ArrayList<>(timeWavIdList);
				final int fiVoiceRate;
				final int fiVoicePitch;
				synchronized(mParameterLockObject){
					fiVoiceRate = mVoiceRate;
					fiVoicePitch = mVoicePitch;
				}
				// The text must be built here, because ftimeSpeechList is cleared once the worker
				// has started and may already be empty when the worker runs.
				final String fstrSpeechText = VoiceTimeSignalLib.makeTextFromArrayString(ftimeSpeechList);
				final int fiMode3 = fiMode;
				final int fiHour3 = fHour;
				final int fiMinute3 = fMinute;

		      	final boolean fbTempTestMode = fbVibrateRealPlay;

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
				        	// Vibration-only playback ignores the wav list, so the lead-in becomes
				        	// a plain 3-second wait.
				        	if ((fbTempTestMode == true) && (fbPre3SecondsSound == true)){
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
								// Only this path passes the lead-in flag, so the clock can allow
								// for the 3-second delay.
								DisplayAnalogClock(fcontext1,
										fiHour3,fiMinute3,fiClockTime,fiClockTransparency,fbPre3SecondsSound);			
			        		}

							if (fbTempTestMode == false){
	                            PlayTimeWavList(fcontext1,ftimeWavList,fbTimeSignalVolumeControl,fiVolume,
	                                    fbSpeakWhileUsingPhone2,fbStopByShutDown2,fiSpeakCodeInSilentMode2,
										3,fstrSpeechText,fiVoiceRate,fiVoicePitch);
							}else{
								// Vibrates for 250 ms for half-hour signals and 500 ms otherwise,
								// then holds for 1 second.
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

}
