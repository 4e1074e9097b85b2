package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VoiceTimeSignalService extends Service {
    private boolean mbSpeakTimeByMediaButton = false;
    private int mAudioFocus = 0;
	private Thread mTimeWavPlayThread = null;
    private Object mTimeWavPlayThreadLockObject = new Object();
    private Object mVoiceTimerTestLockObject = new Object();
    private boolean mbVoiceTimerTestRunning = false;
    private int mPhoneState = 0;
    private int mRingerMode = AudioManager.RINGER_MODE_NORMAL;
    /**
     * Guards the phone state, ringer mode, focus, engine and voice parameter fields that the
     * playback threads read.
     */
    private Object mParameterLockObject = new Object();
	/**
	 * One stop flag per index. Callers' indices are clamped to 0..9, and the flags are read only
	 * under mSoundStopFlagObject.
	 */
	private boolean[] mbSoundStopFlagTable = new boolean[10];
    private Object mSoundStopFlagObject = new Object();
    private boolean mbAudioFocusLose = false;
	private Object mPlayWav_LockObject = new Object();
	private int mVoiceEngine = 0;
    private int mVoiceRate = 10;
    private int mVoicePitch = 10;
	private boolean mbTTSavailable = false;

	/**
	 * Android O (API 26) introduced VibrationEffect, so older devices fall back to the deprecated
	 * vibrate overloads.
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
			// A repeat of -1 plays the pattern once. Any other value is the pattern index to loop
			// back to.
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
		// The wake lock is taken before the flag check and released on both return paths.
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
	// int nTimeMode 時間指示内容
	// int nHour 時
	// int nMinute 分
	// int nHHRR12H 0:24時間表示 1:12時間表示
	// int timeFormat1
	// int timeFormat2
	// int timeFormat3
	// boolean bChangeVolume 音量の一時変更
	// int nVolume 変更後の音量
	// boolean bListOption 読み上げリスト作成時の指定
	// boolean speakWhileUsingPhone  着信時読み上げ停止解除 (true：解除)
	// int wavMode 音声の種類
	// int speakCodeInSilentMode サイレントモード時の読み上げ方法
	// int nStreamID 音量の種類
	//                   (STREAM_VOICE_CALL/STREAM_MUSIC/STREAM_RING などのいづれか)
	// int nWavVariants 音声の振り分けパラメータ
	private void TimeSpeak(Context context, int nTimeMode, int nHour, int nMinute, int nHHRR12H,
						   int timeFormat1, int timeFormat2, int timeFormat3,
						   boolean bChangeVolume, int nVolume, boolean bListOption, boolean speakWhileUsingPhone,
						   int wavMode, int speakCodeInSilentMode, int nStreamID, int nWavVariants
	)
	{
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
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
		int nToDayMonth = cal.get(Calendar.MONTH) + 1;
		int nToDayDate = cal.get(Calendar.DATE);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
		int nToDayDay = cal.get(Calendar.DAY_OF_WEEK);
		// TTS is used only for nTimeMode 0. Other modes build a resource list even when the TTS
		// engine is selected.
		if ((nTimeMode == 0)
				&& (nVoiceEngine == 1))	// 音声エンジンがTTSの場合
		{
			// 読み上げるテキストリストを作成
			if (bTTSavailable == false) {
				// With TTS selected but unavailable, nothing is played.
				ShowMessage(getString(R.string.msg_TextToSpeech_UnAvailable), Toast.LENGTH_LONG);
				return;
			}
			speechList = VoiceTimeSignalLib.CreateTimeSpeechText(
					context,
					nToDayMonth, nToDayDate, nToDayDay,
					nHour, nMinute, nHHRR12H,
					timeFormat1, timeFormat2, timeFormat3,
					false,
					false,
					false,
					bListOption,
					0,
					0
			);

		} else {
			// 音声リストを作成する
			wavList = VoiceTimeSignalLib.CreateTimeWavList(
					nTimeMode, //時報の種類
					nToDayMonth, nToDayDate, nToDayDay,
					nHour, nMinute, nHHRR12H,
					timeFormat1, timeFormat2, timeFormat3,
					false,
					false,
					false,
					bListOption,
					wavMode,
					nWavVariants,
					0,
					0
			);
		}
		// Only one of the two lists is filled, so this checks both.
		if ((wavList.size() > 0) || (speechList.size() > 0)) {
			// The play thread gets its own copy because wavList is cleared at the end of this
			// method while playback may still be running.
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
			// Polls every 100 ms until the previous play thread clears mTimeWavPlayThread, so only
			// one announcement is queued at a time.
			while (playThread != null) {
				// スレッド終了待ち
				ThreadSleep(100);
				// スレッド間のデータを同期
				synchronized (mTimeWavPlayThreadLockObject) {
					playThread = mTimeWavPlayThread;
				}
			}
			mTimeWavPlayThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Gives this worker thread a Looper for code it calls that needs one.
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

		int listMax = iResIds.size();
		// 音声再生リスト内にデータ無し　かつ　読み上げテキスト無しは処理を行わない
		if((listMax < 1) && (speechText.length() < 1)){return;}

		// Clamps the index into the ten-entry stop flag table. For example, -3 becomes 0 and 12
		// becomes 9.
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
			// Resets the focus-lost flag before a new request, so a loss from an earlier playback
			// cannot stop this one.
			mbAudioFocusLose = false;
		}
		int nPreviousVolume = VoiceTimeSignalLib.getCurrentStreamVolume(context, nStreamID);
		boolean bChangedVolume = false;
		// オーディオフォーカス処理、音量一時変更
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if(audioManager != null) {
			// An mAudioFocus of 0 skips the focus request.
			if(audioFocus != 0){	// 0: オーディオフォーカスを取得しない
				focusListener = MakeAudioFocusListener(context);
				if(SendRequestAudioFocus(audioManager, focusListener,
						audioFocus, nStreamID) == false){
					audioFocusOK = false;
				}
			}

			// The volume is changed only when focus was granted or not requested. The later
			// restore depends on bChangedVolume being set here.
			if (bVolumeChange && (nVolume >= 0)
					&& audioFocusOK)
			{
				audioManager.setStreamVolume(nStreamID, nVolume, 0);
				bChangedVolume = true;
			}
		}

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
						// The ringer mode is checked only when it changes during playback. A mode
						// already set when playback starts does not stop it. Vibrate mode stops
						// playback unless speakCodeInSilentMode is 1 or 3, and silent mode stops
						// it unless the code is 3.
						if(ringerMode != nowRingerMode){
							// マナーモード/サイレントモードへ変わったときの読み上げ可否
							if(	((nowRingerMode == AudioManager.RINGER_MODE_VIBRATE)
									&& ((speakCodeInSilentMode != 3)
									&& (speakCodeInSilentMode != 1)))
									|| ((nowRingerMode == AudioManager.RINGER_MODE_SILENT)
									&& (speakCodeInSilentMode != 3)))
							{
								stopPlay = true;
								// This break leaves only the inner loop. The stopPlay check after
								// it leaves the repeat loop.
								break;
							}
							// Remembers the accepted mode so the same change is not evaluated
							// again.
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
									// Blocks this thread until the clip finishes, checking every
									// 10 ms. An interrupt is only logged and does not end the
									// wait.
									while (mpPlayer.isPlaying()){
										try {
											Thread.sleep(10);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									mpPlayer.stop();
									// reset returns the shared player to the idle state, so
									// setDataSource can be called for the next resource.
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
				if(stopPlay){
					break;
				}
				try {
					// A 500 ms gap follows every repetition, including the last.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mpPlayer.release();
			resUriList.clear();
		}

		// TTS speaks only if resource playback was not stopped. Because it also loops PlayTimes
		// times, a PlayTimes below 1 speaks nothing even when text is given.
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
				// A return of -1 shows an error and ends the remaining repetitions.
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
			// Restores the volume only if this method changed it and the earlier read gave a valid
			// value (0 or more). The 1 s pause comes before the restore.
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
			// Also runs when no focus was requested (audioFocus 0), in which case focusListener is
			// still null.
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

		int listMax = nTimes_List.size();
		// 音声再生リスト内にデータ無しは処理を行わない
		if(listMax < 1){return;}

		// バイブレーターが取得できない場合は処理しない
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if(vibrator == null){return;}

		// Same clamp as in PlaySoundWavList: out-of-range indices map to 0 or 9.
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
			// Each list entry alternates between a wait and a vibration, and vibing carries over
			// between repetitions. For example, [500, 200, 300, 200] waits 500 ms, vibrates 200
			// ms, waits 300 ms, then vibrates 200 ms. With an odd length such as [500, 200, 300],
			// the second round starts with a vibration: vibrate 500, wait 200, vibrate 300.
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
							// Vibrator.vibrate returns without waiting, so the next wait entry is
							// timed from the start of this vibration, not its end.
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
}
