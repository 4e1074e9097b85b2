package jp.gr.java_conf.matchama.VoiceTimeSignal;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VoiceTimeSignalService extends Service {

	//Private Members
	private boolean mbJapaneseLocale = true;	//ロケール(日本語、日本以外)の状態

	//For Speak Time At Screen On
	private boolean mbSpeakTimeAtScreenOn = false;			//スクリーンONイベント(=スクリーンオフ解除)時に時刻読み上げを実行するか否か
	private boolean mbSpeakTimeByDeviceShake = false;		//端末をシェイクして時刻読み上げを実行するか否か

	//For Speak Time
	private int mSpeakTimeNoticeMethod = 0;		//時刻読み上げ時の警告方法(0:なし 1:適用する)

	private int mSpeakTimeTail = 1;			//時刻読み上げの末尾(0「何もつけない」　1「ちょうど!」)

	private boolean mbSpeakTimeVolumeControl = false;		//時刻読み上げ時にシステムボリュームを制御するか否か
	private int mSpeakTimeSetVolume = 1;					//時刻読み上げ時に設定するシステムボリューム

	private boolean mbSpeakTimeShowClock = false;	//時刻読み上げ時に画面に時計を表示するか否か

	//For Speak Time in the middle
	private int mSpeakTimeMbNoticeMethod = 0;			//分単位時刻読み上げ時の警告方法(0:なし 1:適用する)

	private int mSpeakTimeMbTail = 1;			//分単位時刻読み上げの末尾(0「何もつけない」　1「ちょうど!」)

	private boolean mbSpeakTimeMbVolumeControl = false;		//分単位時刻読み上げ時にシステムボリュームを制御するか否か
	private int mSpeakTimeMbSetVolume = 1;					//分単位時刻読み上げ時に設定するシステムボリューム

	private boolean mbSpeakTimeMbShowClock = false;	//分単位時刻読み上げ時に画面に時計を表示するか否か

	//For Speak Time At Device Shake
	private int mSpeakTimeDsNoticeMethod = 0;			//時刻読み上げ時の警告方法(0:なし 1:適用する)

	private int mSpeakTimeDsTail = 1;			//時刻読み上げの末尾(0「何もつけない」　1「ちょうど!」)

	private boolean mbSpeakTimeDsVolumeControl = false;		//時刻読み上げ時にシステムボリュームを制御するか否か
	private int mSpeakTimeDsSetVolume = 1;					//時刻読み上げ時に設定するシステムボリューム

	private boolean mbSpeakTimeDsShowClock = false;	//時刻読み上げ時に画面に時計を表示するか否か

	//For Speak Time As
	private int mSpeakTimeAsTail = 1;			//時刻読み上げの末尾(0「何もつけない」　1「ちょうど!」)

	private boolean mbSpeakTimeAsVolumeControl = false;		//時刻読み上げ時にシステムボリュームを制御するか否か
	private int mSpeakTimeAsSetVolume = 1;					//時刻読み上げ時に設定するシステムボリューム

	//For Time format
	private int mTimeFormat = 12;				//時刻読み上げの時間の読み方(12：12時間制　24：24時間制)
	private int mZeroOrTwelve = 12;				//時刻読み上げで正時の場合を"0時"/"12時"どちらで読み上げるか(0or12)

	//For Show Clock On Speak Time
	private int mShowClockTime = 5;										//時報時刻読み上げ時に時計を表示する時間(単位:秒)
	private int mShowClockTransparency = 0;								//時報時刻読み上げ時に表示する時計の透明度設定値

	//For Speak Code settings in SilentMode
	private int mSpeakCodeInSilentMode = 0;								//サイレントモードの設定値
	private boolean mbSpeakWhileUsingPhone = false;						//通話中に読み上げるかどうか

	private int mZeroPronunciation = 0;
	private int mVoiceInterval = 0;

	//For Play Sound Thread
	private Thread[] mPlaySoundThread = new Thread[10];
	private Object mPlaySoundThreadLockObject = new Object();

	//For Voice Timer Test
	private boolean mbVoiceTimerTestRunning = false;
	private Object mVoiceTimerTestLockObject = new Object();

	//For System
	private int mPhoneState = 0;						//通話中かどうかの状態
	/**
	 * Set only while the service itself shows the clock, so a screen-on it causes can be told
	 * apart from one the user causes.
	 */
	private boolean mbSelfScreenTurnedOn = false;		//アラームによる画面点灯などアプリ自身による画面点灯か否かの状態

	//For Parameters lock object
	private Object mParameterLockObject = new Object();

	//For Sound Stop
	private boolean[] mbSoundStopFlagTable = new boolean[10];
	private Object mSoundStopFlagObject = new Object();

	//Genelal Variable
	private int mVoiceEngine = 0;	//1:TTS
	private int mVoiceRate = 10;	//TTS Only
	private int mVoicePitch = 10;	//TTS Only

	/**
	 * Builds the broadcast that stops the sound playing in table slot fiCodeNo. Both the request
	 * code and the data URI vary with the slot, so each slot gets its own PendingIntent, and
	 * FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
	 */
	private PendingIntent makeSoundStopPendingIntent(Context fcontext, int fiCodeNo){
		Intent intent = new Intent(fcontext, TimerAlarmBroadcastReceiver.class);
		intent.setAction("jp.gr.java_conf.example.VoiceTimeSignal.alarm.galaxy.EVENT_SOUND_STOP_BY_NOTIFY");
		intent.putExtra("PARAM_SOUNDSTOP_TABLE_NO", fiCodeNo);
		intent.setData(makeSoundStopUriData(fiCodeNo));
		return PendingIntent.getBroadcast(fcontext,
				VoiceTimeSignalLib.makePendingIntentRequestCode(fcontext,
				"jp.gr.java_conf.example.VoiceTimeSignal.alarm.galaxy.EVENT_SOUND_STOP_BY_NOTIFY", fiCodeNo), intent,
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
		// The CPU wake lock is taken before the setting is checked and is released on both the
		// early return and the normal path.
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
		int nNoticeMethod = 0;
		int nTail = 1;
		boolean bVolumeControl = false;
		boolean bShowClock = false;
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
		// The shared settings are read once under the lock, so one announcement uses a consistent
		// set even if the settings change during it.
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

		// Type codes: 1 screen on, 2 Mb settings, 3 As settings, 4 device shake, 7 and other
		// values push-button preferences. Type 3 never shows the clock and keeps notice method 0.
		// Only type 3 may switch to the alarm stream.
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
		// When speech is blocked by the ringer mode, the clock is still shown if enabled. Only the
		// spoken part is skipped.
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
		if((nPhoneState != 0) && (!bSpeakWhileUsingPhone)){
			return;
		}

		//時報読み上げ詳細設定処理
		int nSetVolumeTimeSignal = -1;
		if(bVolumeControl){
			int nSysMaxVolume = VoiceTimeSignalLib.getStreamMaxVolume(fcontext, streamType);
			if((nSysMaxVolume > 0) && (nSetVolume > nSysMaxVolume)){
				nSetVolumeTimeSignal = nSysMaxVolume;
			}else{
				nSetVolumeTimeSignal = nSetVolume;
			}
		}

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
		int nShowClockTransparencyAS = 0;
		synchronized(mParameterLockObject){
			nShowClockTimeAS = mShowClockTime;
			nShowClockTransparencyAS = mShowClockTransparency;
			// The flag is set before the screen wake lock is taken, so the screen-on this causes
			// is already marked as self-caused. It is cleared again before the lock is released.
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
		// In test mode a call acts as a toggle. A call while a test runs only clears the running
		// flag, shows the stop message and starts nothing.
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

		if((nPhoneState != 0) && (!fbSpeakWhileUsingPhone)){
			return;
		}

		// Out-of-range table numbers are clamped rather than rejected: -2 becomes slot 0 and 12
		// becomes slot 9 with the length of 10.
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
		// A slot that is still busy is asked to stop, then polled every 100 ms until its thread
		// clears the slot. This blocks the caller for as long as that playback takes to end.
		if(PlaySound != null){
			synchronized(mPlaySoundThreadLockObject){
				mbSoundStopFlagTable[TableNo] = true;
			}

			do{
				ThreadSleep(100);
				synchronized(mPlaySoundThreadLockObject){
					PlaySound = mPlaySoundThread[TableNo];
				}
			}while(PlaySound != null);
		}
		// The stop flag is cleared only after the old thread has gone, so the new playback is not
		// stopped as soon as it starts.
		synchronized(mSoundStopFlagObject){
			mbSoundStopFlagTable[TableNo] = false;
		}

		if((fiCode >= 101) && (fiCode <= 103)){
		//1）バイブレータ鳴動処理

			if(fbUseNotification){
				CreateSoundStopNotification(fcontext, TableNo);
			}

			List<Long> vibList = new ArrayList<Long>();
			vibList.clear();

			// All three codes start with 1200, and only the second value differs (800, 400 or
			// 200). Any code outside 101 to 103 leaves the list empty, so nothing plays.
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
				// A copy is handed to the thread because vibList is cleared right after the thread
				// starts.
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
				mPlaySoundThread[TableNo] = new Thread(new Runnable(){
					public void run(){
						// Each worker is a new thread, so Looper.prepare runs once per thread, as
						// it must.
						Looper.prepare();

						PowerManager.WakeLock WakeLockPlaySound = LocalWakeLockCPUPowerOn(fcontext, "VoiceTimeSignal:VibPlayWakeLock", false);

						PlaySoundVibList(fcontext, fVibList, fiPlayCount, fbSpeakWhileUsingPhone, fbTestMode, fiTableNo);

						fVibList.clear();

						// Resets the test flag, so the next test request starts a new test instead
						// of toggling one off.
						if(fbTestMode){
							synchronized(mVoiceTimerTestLockObject){
								mbVoiceTimerTestRunning = false;
							}
						}

						RemoveSoundStopNotification(fcontext, fiTableNo);

						//スクリーン解除
						LocalReleaseCPUPowerOn(WakeLockPlaySound);
						// Clearing the slot is the last step and is what ends the polling loops of
						// later requests for this table number. Every path through run() has to
						// reach it.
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
				// Every early return in test mode clears the running flag. Otherwise the next test
				// press would be taken as a stop.
				if(fbTestMode){
					ShowMessage(getResources().getString(R.string.msg_AudioNotSupport), Toast.LENGTH_LONG);	//システムサービス取得失敗時の表示設定
					synchronized(mVoiceTimerTestLockObject){
						mbVoiceTimerTestRunning = false;
					}
				}
				return;
			}

			int ringerMode = am.getRingerMode();

			// Vibrate mode plays only for silent-mode codes 1 and 3. Silent mode plays only for
			// code 3. Any other ringer mode always plays.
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
			// A volume of -1 means leave the system volume alone. A request above the stream
			// maximum is capped, so 20 with a maximum of 15 becomes 15. A maximum of 0 or less
			// leaves the request as given.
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

			// Codes below 1301 play one fixed resource. Higher codes build the spoken time: wav
			// clips, or text when the engine is 1 (TTS).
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

			// Nothing starts when both lists are empty, and no thread is left in the slot then.
			// Any notification made above also stays up.
			if((timeWavList.size() > 0) || (TimeSpeechTextList.size() > 0)){
				final int fiSetVolume2 = nSetVolumeTimeSignal;

				// Copied for the same reason as fVibList: timeWavList is cleared after the thread
				// starts.
				final List<Integer> ftimeWavList = new ArrayList<Integer>(timeWavList);
				int fiVoiceRate;
				int fiVoicePitch;
				synchronized(mParameterLockObject){
					fiVoiceRate = mVoiceRate;
					fiVoicePitch = mVoicePitch;
				}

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

}
