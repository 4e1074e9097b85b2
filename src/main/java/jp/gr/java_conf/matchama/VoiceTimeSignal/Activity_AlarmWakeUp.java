/*
 * Shows the full-screen alarm screen. It wakes and unlocks the display, plays either a fixed alarm
 * clip or a spoken time signal in repeated rounds, and lets the user stop or snooze. onCreate
 * reads the per-alarm settings keyed by the alarm number, posts a notification and starts
 * vibration. It then starts a background thread that waits for text-to-speech setup and calls
 * StartAlarm. From there the MediaPlayer completion listener drives playback: it steps through
 * mTimeWavList, hands text to the TTS engine when mTimeTextList is filled, and sleeps the alarm
 * interval between rounds, while a per-minute timer rebuilds both lists. Flags and lists shared
 * across these threads are guarded by mParameterLockObject and the player by
 * mMediaPlayerLockObject. Call-state and ringer-mode changes pause or resume the sound.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_AlarmWakeUp extends AppCompatActivity {

	/**
	 * Pause between rounds of playback, picked from VoiceTimeSignal.DEF_ALARM_INTERVAL_MILLISEC by
	 * the stored interval code after it is clamped to 0..4; the completion listener reads it under
	 * mParameterLockObject before sleeping.
	 */
	private long					mAlarmIntervalMilliSec;
	private Context					mContext						= null;
	private Toast					mAlarmToast						= null;
	private int						miAlarmToastLength				= 0;
	private int						mAlarmNo						= 0;
	
	/**
	 * Set from the PARAM_ALARM_TEST extra; when true the snooze button is disabled, the
	 * CPU-release broadcast is not sent, and finishing uses plain finish() instead of removing the
	 * task.
	 */
	private boolean					mbAlarmTest						= false;
	
	/**
	 * Acquired in WakeUpScreenOn during onCreate and released in ReleaseScreenOn at the end of
	 * onDestroy.
	 */
	private PowerManager.WakeLock   mPmWakeLock                     = null;
	private String					DEF_ALARMWAKEUP_STRING_TAG		= "VoiceTimeSignal_AlarmWakeUp";
	
	private MediaPlayer		mMp						= null;
	private Vibrator		mVibrator				= null;
	private Thread			mStartAlarmSoundThread	= null;
	/**
	 * Stream volume captured by StartAlarm before it overwrites the volume; StopAlarm restores it
	 * only when it is 0 or more, so the initial -1 means nothing was captured and nothing is
	 * restored.
	 */
	private	int				mVolumeSave				= -1;
	private Thread			mVolumeUpThread			= null;
	private Timer			mVolumeUpTimer			= null;
	
	private NotificationManager 	mNotificationManager 		= null;
	
	/**
	 * True from the end of onCreate until a stop or snooze path clears it; the completion listener
	 * only starts the next clip, and the TTS wait loop only keeps waiting, while it is true, and
	 * onDestroy only calls StopAlarm when it is still true.
	 */
	private boolean			mbAlarmRunning			= false;
	private Object			mParameterLockObject	= new Object();
	private	Timer			mTimeDisplayTimer			= null;
	
	// アラーム一時停止制御
	private int				mPhoneState				= TelephonyManager.CALL_STATE_IDLE;
	/**
	 * Updated by the ringer-mode broadcast and read by ShouldChangePauseOrRestart; the initial
	 * value is replaced in onCreate when an AudioManager is available.
	 */
	private int				mRingerMode				= AudioManager.RINGER_MODE_NORMAL;
	/**
	 * Set by PauseAlarmSound and cleared by RestartAlarmSound; while true, StartAlarm, the
	 * completion listener and PlayShortSilentWav prepare players but do not start them.
	 */
	private boolean			mbAlarmPausing			= false;
	
	private Handler				mHandler							= null;
	private boolean				mbJapaneseLocale					= true;
	private int					mTimeFormat							= 12;
	private int					mZeroOrTwelve						= 12;
	/**
	 * Raw resource ids played in order, one MediaPlayer per entry; TimeWavUpdateProcess and
	 * StartAlarm replace the list object wholesale, so readers must take it under
	 * mParameterLockObject.
	 */
	List<Integer>				mTimeWavList						= null;
	/**
	 * Index into mTimeWavList of the clip currently loaded; reset to 0 at the start of each round.
	 */
	private int					mWavCounter							= 0;
	private Context				mMpContext							= null;
	private Thread				mTimeWavUpdateThread				= null;
	private Timer				mTimeWavUpdateTimer					= null;
	/**
	 * The completion listener waits while this is 1 and resets it to 0 once the update has
	 * finished, so a list swap never happens halfway through a round.
	 */
	private int					mTimeWavUpdateState					= 0;
	/*
		0 = 待機状態
		1 = 時報音声更新中
		2 = 時報音声更新完了
	*/
	private boolean				mbTimeWavSpeakingFlag				= false;
	private Object				mMediaPlayerLockObject				= new Object();	
	/**
	 * Snooze setting for this alarm; when false, the snooze paths of the keys and the screen
	 * on/off gesture stop the alarm instead.
	 */
	private boolean				mbSnooze							= true;
	private Timer				mAlarmStopperTimer					= null;
	private Thread				mAlarmStopperThread					= null;
	private Object				mTimerLockObject					= new Object();
	private int					mVoiceInterval						= 0;
	private int					mZeroPronunciation					= 0;	
	/**
	 * The stop slider starts at this value; the stop button is enabled only when the slider
	 * reaches DEF_ENABLE_SEEKBAR_MAX.
	 */
	private int					DEF_ENABLE_SEEKBAR_INITIAL			= 0;
	private int					DEF_ENABLE_SEEKBAR_MAX				= 20;
	private int					mAlarmSound							= -1;
	/**
	 * True during the three-second window after a first screen on or off event; a second event
	 * inside the window triggers snooze or stop.
	 */
	private boolean				mbAlarmStopByScreenFlashStatus		= false;
	private Object				mAlarmStopByScreenFlashLockObject	= new Object();
	private Timer				mAlarmStopByScreenFlashTimer		= null;
	private boolean				mbAlarmEvenSilentMode				= true;
	/**
	 * Player and TTS volume from 0 to 1. With fade-in it starts at 0.01 and each tick adds
	 * mfVolumeUpUnit, so 20 ticks take it to 1.01, clamped to 1.0.
	 */
	private float				mfAlarmVolumeRatio					= (float)1.0;
	private float				mfVolumeUpUnit						= (float)0.05;
	/**
	 * 1 selects STREAM_ALARM for the player and TTS; any other value uses STREAM_MUSIC.
	 */
	private int					mAlarmStreamType					= 0;
	private boolean				mShakeDetectable					= false;
	private long				WAITINGTIMEFORDETECTSHAKE			= 3000;
	/**
	 * Cleared just before the alarm-sound thread starts and set once StartAlarm returns on that
	 * thread, whether or not playback actually began.
	 */
	private boolean				mbAlarmSoundPrepared				= false;
	private long				WAITTIMEFORALARMSOUNDPREPARED		= 200;
	private int					WAITCOUNTFORALARMSOUNDPREPARED		= 35;
	private AlarmPhoneStateListener mAlarmPhoneStateListener    	= new AlarmPhoneStateListener();
	
	ArrayList<String>			mTimeTextList					= null;
	private int					mVoiceEngine					= 0;
	/**
	 * Divided by 10 before being passed to the TTS engine, so a stored 15 gives a speech rate of
	 * 1.5; mVoicePitch below is scaled the same way.
	 */
	private int					mVoiceRate						= 10; 				// 1.0
	private int					mVoicePitch						= 10;				// 1.0
	private TextToSpeech		mAlarmTextToSpeech 				= null;
	private AlarmTTSInitListener mAlarmTTSInitListener			= new AlarmTTSInitListener();
	private boolean				mbAlarmTTSavailable				= false;
	/**
	 * TTS parameters rebuilt by SetTTSParam: the map is passed to the pre-Lollipop speak call and
	 * the Bundle to the Lollipop and later one.
	 */
	private HashMap<String,String> mAlarmTTSParamHashMap		= new HashMap<String,String>();
	private Bundle				mAlarmTTSParamBundle			= new Bundle();
	/**
	 * Counts finished utterances through onDone; an error jumps it to DEF_TTS_SPEAK_COMPLETE_MAX
	 * so the wait loop in SpeechWithAlarmTTSEngine ends at once.
	 */
	private int					mAlarmTTSspeakCompletedCounter	= 0;
	private final Object		mAlarmTTSParam_LockObject       = new Object();
	private final Object		mTTSspeechStatus_LockObject     = new Object();
	/**
	 * Cycles NOSPEECH to SPEECHING when the completion listener launches a speech thread, to
	 * ENDSPEECH when that thread finishes, and back to NOSPEECH when the listener closes the
	 * round.
	 */
	private int					mTTSspeechStatus				= VoiceTimeSignal.DEF_TTS_STATUS_NOSPEECH;
	private Thread				mTTSAlarmSpeechThread			= null;
	/**
	 * Set by StopSpeechTTSEngine and cleared at the start of each speech; the speech wait loop
	 * returns 1 as soon as it sees it.
	 */
	private boolean				mbTTSStopFlag					= false;
	/**
	 * Cleared by CreateTTS and set at the very end of onInit, after availability has been
	 * recorded; WaitForTTSReady polls it.
	 */
	private boolean				mbTTSListenerInitDone			= false;

    /**
     * Builds the alarm screen and starts the alarm. The order matters: the screen is woken first,
     * settings are read and clamped, the notification and controls are set up, the TTS engine is
     * created, the running flag is set, and only then do vibration and the alarm-sound thread
     * start, because the thread waits on the TTS engine and the completion chain checks
     * mbAlarmRunning.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {	
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.layout_alarmwakeup);
    	mContext = this;
    	// Created on the UI thread so timer threads can post view updates through
    	// SetTextViaHandler.
    	mHandler = new Handler(); // UIスレッドのHandlerオブジェクト生成
		// Runs before setting up anything else, so the display is turned on and the lock screen is
		// bypassed while the rest of onCreate runs.
		WakeUpScreenOn(mContext);
		mbJapaneseLocale = VoiceTimeSignalLib.isDefaultLocaleJapan();
    	
    	// 電話着信状態
		TelephonyManager telManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if(telManager != null)
		{
			// The initial call state lets ShouldChangePauseOrRestart pause the alarm straight away
			// if a call is already active when the alarm fires.
			int iPhoneState = telManager.getCallState();
			synchronized(mParameterLockObject)
			{
				mPhoneState = iPhoneState;
			}
		}
		
		// マナーモード状態
		AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		if(audioManager != null)
		{
			mRingerMode = audioManager.getRingerMode();	// SILENT = 0, VIBRATE = 1, NORMAL = 2 
		}
    	
		// ブロードキャスト受信Intent
		IntentFilter intentFilterReceiver = new IntentFilter();
		// The stop action is what the notification's PendingIntent broadcasts; the screen and
		// ringer actions feed the screen-flash gesture and the silent-mode pause.
		intentFilterReceiver.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_STOP");
		intentFilterReceiver.addAction(Intent.ACTION_SCREEN_ON);
	    intentFilterReceiver.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilterReceiver.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		// Registered as not exported, so only broadcasts from this app, including its own
		// notification, reach it; onDestroy unregisters it.
		ContextCompat.registerReceiver(this, AlarmWakeUpEventReceiver, intentFilterReceiver, ContextCompat.RECEIVER_NOT_EXPORTED);
		
    	// Preference初期化
		Intent AlarmWakeUpIntent = getIntent();
		// The alarm number is the suffix of each per-alarm preference key, so alarm 3 reads keys
		// such as Pref_Alarm_hour_3.
		mAlarmNo = AlarmWakeUpIntent.getIntExtra("PARAM_ALARM_NO", 0);
		String strAlarm = Integer.toString(mAlarmNo);
		mbAlarmTest = AlarmWakeUpIntent.getBooleanExtra("PARAM_ALARM_TEST", false);
		
		mTimeWavList = new ArrayList<Integer>();
		mTimeTextList = new ArrayList<String>();
		
		SharedPreferences SharedPreferencesAlarmWakeUp = getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
    	int iHour = SharedPreferencesAlarmWakeUp.getInt("Pref_Alarm_hour_" + strAlarm, 0);
    	int iMinute = SharedPreferencesAlarmWakeUp.getInt("Pref_Alarm_minute_" + strAlarm, 0);
    	// Formats the set alarm time, for example hour 7 and minute 5 become [07:05].
    	String strAlarmTimeMessage = String.format(Locale.US, "[%02d:%02d]", iHour, iMinute);
		
    	// 表示時刻
    	final String strNowTime = TimeDisplay(mContext);
    	
    	// タイマー作成(１分毎更新)
    	Calendar calNow = Calendar.getInstance();	// 現在時刻を取得
		Date dateNow = new Date();
		calNow.setTime(dateNow);
		Calendar cal = Calendar.getInstance();

    	cal.setTime(dateNow);
    	cal.set(Calendar.SECOND, 0);
    	cal.set(Calendar.MILLISECOND, 0);
    	cal.add(Calendar.MINUTE, 1);
    	// Delay to the next whole minute, for example at 07:05:42.300 the target is 07:06:00.000,
    	// giving 17,700 ms, after which the clock refreshes every 60 s.
    	long lnextUpdateTime = cal.getTimeInMillis() - calNow.getTimeInMillis();
    	synchronized(mTimerLockObject)
    	{
    		// Non-daemon timer; onDestroy cancels it under the same lock.
    		mTimeDisplayTimer = new Timer(false);
    		mTimeDisplayTimer.schedule(
    			new TimerTask()
    			{
					@Override
					public void run()
					{
						TimeDisplay(mContext);			
					}
    			}
    		, lnextUpdateTime,  60 * 1000 );
    	}
    	
    	// タイトル表示
    	TextView tvTitle = findViewById(R.id.tv_AlarmWakeUp_Title);
		Boolean bAddAlarmName = SharedPreferencesAlarmWakeUp.getBoolean("Pref_Alarm_enable_alarmname_" + strAlarm, false);
		// The stored alarm name is shown only when enabled; otherwise the title view is removed
		// from the layout.
		if(bAddAlarmName == true)
		{
			String strDefaultAlarmName = VoiceTimeSignalLib.GetDefaultAlarmName(mContext, mAlarmNo);
			String strNewAlarmName = SharedPreferencesAlarmWakeUp.getString("Pref_Alarm_alarmname_" + strAlarm, strDefaultAlarmName);
			
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(strNewAlarmName);
			tvTitle.setSelected(true);	//	Marqueeを動作させる
		}
		else
		{
			tvTitle.setVisibility(View.GONE);
		}

		// アラーム音表示
		
		mAlarmSound = SharedPreferencesAlarmWakeUp.getInt("Pref_Alarm_sound_" + strAlarm, -1);
		TextView tvAlarmSoundView = findViewById(R.id.tv_AlarmWakeUp_Name);
	    String strName = strAlarmTimeMessage + " - " + Activity_AlarmList.getSoundNameFromAlarmSoundCode(mContext, mAlarmSound);
	    tvAlarmSoundView.setText(strName);
		
		// アラーム情報取得と表示
		
		// フェードイン
		boolean bFadeing = SharedPreferencesAlarmWakeUp.getBoolean("Pref_Alarm_fadein_" + strAlarm, false);
		int iFadeSpeed = SharedPreferencesAlarmWakeUp.getInt("Pref_Alarm_fadeinspeed_" + strAlarm, 3);
		// Fade speed is kept in 1..5 because StartAlarm turns it into a 1 to 5 second tick
		// interval.
		if (iFadeSpeed < 1)
		{
			iFadeSpeed = 1;
		} 
		else if (iFadeSpeed > 5)
		{
			iFadeSpeed = 5;
		}
		// 最大音量
		int iVolume = SharedPreferencesAlarmWakeUp.getInt("Pref_Alarm_volume_" + strAlarm, -1);
	    // バイブレータ
		boolean bVibrate = SharedPreferencesAlarmWakeUp.getBoolean("Pref_Alarm_vibrate_" + strAlarm, false);
		// LED点灯
		boolean bEanbeLight = SharedPreferencesAlarmWakeUp.getBoolean("Pref_Alarm_ledlight_" + strAlarm, false);
		int iLEDColor = SharedPreferencesAlarmWakeUp.getInt("Pref_Alarm_ledcolor_" + strAlarm, 2);
		
		// スヌーズ
		mbSnooze = SharedPreferencesAlarmWakeUp.getBoolean("Pref_Alarm_snooze_" + strAlarm, true);
		int iSnoozeTime = SharedPreferencesAlarmWakeUp.getInt("Pref_Alarm_snoozetime_" + strAlarm, 10);
		// Snooze minutes are clamped to 1..30; here the value only goes into the snooze note text.
		if (iSnoozeTime < 1)
		{
			iSnoozeTime = 1;
		} 
		else if (iSnoozeTime > 30)
		{
			iSnoozeTime = 30;
		}
		// 時報更新間隔
		int iAlarmInetrvalCode = SharedPreferencesAlarmWakeUp.getInt("Pref_Alarm_intervalcode_" + strAlarm, 2);
		// Clamped so the code is a valid index into DEF_ALARM_INTERVAL_MILLISEC.
		if (iAlarmInetrvalCode < 0)
		{
			iAlarmInetrvalCode = 0;
		}
		else if(iAlarmInetrvalCode > 4)
		{
			iAlarmInetrvalCode = 4;
		}
		mAlarmIntervalMilliSec = VoiceTimeSignal.DEF_ALARM_INTERVAL_MILLISEC[iAlarmInetrvalCode];
		
		// 音を鳴らす必要があるときかつサイレントモードのとき
		mbAlarmEvenSilentMode = SharedPreferencesAlarmWakeUp.getBoolean("Pref_AlarmEvenSilentMode", true);
		// When silent-mode alarms are off and the ringer is not normal, no sound thread is started
		// and a note is shown instead.
		boolean bPlayableAlarmSound = CheckPlayableAlarmSound(mbAlarmEvenSilentMode);
		String strNote = "";
		if(bPlayableAlarmSound == false)
		{
			strNote = this.getString(R.string.txt_Title_AlarmWakeUp_Note);
		}
		
		TextView tvAlarmNote = (TextView) findViewById(R.id.tv_AlarmWakeUp_Note);
		tvAlarmNote.setText(strNote);
		
		// Fullscreen Info
		boolean bUse_SliderBar_To_Stop= SharedPreferencesAlarmWakeUp.getBoolean("Pref_Alarm_usesliderbartostop_" + strAlarm, true);
		mTimeFormat = SharedPreferencesAlarmWakeUp.getInt("Pref_TimeFormat", 12);
		mZeroOrTwelve = SharedPreferencesAlarmWakeUp.getInt("Pref_ZeroOrTwelve", 12);
		mVoiceEngine	= SharedPreferencesAlarmWakeUp.getInt("Pref_VoiceEngine", 0);
    	mVoiceRate 	= SharedPreferencesAlarmWakeUp.getInt("Pref_VoiceRate", 10);
    	mVoicePitch 	= SharedPreferencesAlarmWakeUp.getInt("Pref_VoicePitch", 10);
    	mVoiceInterval = SharedPreferencesAlarmWakeUp.getInt("Pref_VoiceInterval", 0);
    	mZeroPronunciation = SharedPreferencesAlarmWakeUp.getInt("Pref_ZeroPronunciation", 0);
		mAlarmStreamType = SharedPreferencesAlarmWakeUp.getInt("Pref_AlarmStreamType", 0);
	    
   		// Preferenceから取得した値をチェックする
		// 最大音量
		if(iVolume > 0)	// 0は音を出さないので
    	{
			// A positive stored volume is capped at the chosen stream's maximum; -1 passes through
			// unchanged and StartAlarm turns it into the maximum.
			int iStreamMaxVolume = 0;
			if(mAlarmStreamType == 1)
			{
				iStreamMaxVolume = VoiceTimeSignalLib.getStreamMaxVolume(mContext, AudioManager.STREAM_ALARM);
			}
			else
			{
				iStreamMaxVolume = VoiceTimeSignalLib.getStreamMaxVolume(mContext, AudioManager.STREAM_MUSIC);
			}
			if(iVolume > iStreamMaxVolume)
    		{
				iVolume = iStreamMaxVolume;
    		}
    	}
	    
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);	// アプリケーション通知取得
		
	    String strTitlebarString = getString(R.string.txt_Alarm_Notify_Ticker) + " : " + strNowTime;
	    String strNotifyString = getString(R.string.app_name) + getString(R.string.txt_Alarm_Notify_Title_Sub);
	    String strMessageString = getString(R.string.txt_Alarm_Notify_Message) + " : " + strNowTime;
	    
	    // LED無効時は色コードを0とする
	    if(bEanbeLight == false)
	    {
	    	iLEDColor = 0;
	    }
	    
	    // On Oreo and later the LED setting lives on the channel, so the channel is rebuilt before
	    // the notification is posted.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	    {
	    	ReCreateAlarmNotificationChannel(mContext, bEanbeLight, iLEDColor);
	    }
	    // Ticker, title and message all carry the current time from TimeDisplay.
	    MakeNotificationBar(mContext, strTitlebarString, strNotifyString, strMessageString, iLEDColor);
		
	    SeekBar sbEnableStop = (SeekBar)findViewById(R.id.sb_EnableStop);
	    sbEnableStop.setProgress(DEF_ENABLE_SEEKBAR_INITIAL);
	    // Progress is set before the maximum; later code sets the progress again once the slider
	    // mode is known.
	    sbEnableStop.setMax(DEF_ENABLE_SEEKBAR_MAX);
	    
	    // The stop button is enabled only while the slider sits at its maximum of 20; any other
	    // position disables it again.
	    sbEnableStop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				Button btnStop = (Button) findViewById(R.id.btn_AlarmStop);
				if (progress == DEF_ENABLE_SEEKBAR_MAX)
				{
					btnStop.setEnabled(true);
				} 
				else
				{
					btnStop.setEnabled(false);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0)
			{
			}
		});

		Button btnStop = (Button) findViewById(R.id.btn_AlarmStop);
		// Stopping speaks the time if the preferences allow it (bCloseApp true), then clears the
		// running flag before finishing.
		btnStop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StopAlarm(mContext, true);	
		    	
		    	synchronized(mParameterLockObject)
		    	{
		    		mbAlarmRunning = false;
		    	}
				
				// システムKeyLock解除を元に戻す
				ActivityFinishAndRemoveTask(mContext);
			}
		});

		Button btnSnooze = (Button) findViewById(R.id.btn_AlarmSnooze);
		// Snooze stops the sound without speaking the time, starts the snoozing screen and
		// finishes this one.
		btnSnooze.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				synchronized(mParameterLockObject)
				{
					mShakeDetectable = false;
				}
				Snooze(mContext, mAlarmNo);
			}
		});
		
		TextView tvTap2Stop_Note = (TextView) findViewById(R.id.tv_AlarmWakeUp_Stop_Note);
		// With slider mode on, the user must drag the slider to 20 before Stop works; with it off,
		// the slider is pinned at the maximum and Stop is enabled at once.
		if (bUse_SliderBar_To_Stop == true)
		{
			sbEnableStop.setProgress(DEF_ENABLE_SEEKBAR_INITIAL);
			sbEnableStop.setEnabled(true);
			btnStop.setEnabled(false);
			tvTap2Stop_Note.setText(R.string.txt_Title_AlarmWakeUp_Stop_Note_Sliderbar);
		} 
		else
		{
			sbEnableStop.setProgress(DEF_ENABLE_SEEKBAR_MAX);
			sbEnableStop.setEnabled(false);
			btnStop.setEnabled(true);
			tvTap2Stop_Note.setText(R.string.txt_Title_AlarmWakeUp_Stop_Note_NoSliderbar);
		}
		
		TextView tvTap2Snooze_Note = (TextView) findViewById(R.id.tv_AlarmWakeUp_Snooze_Note);
		
		// A test alarm never snoozes; otherwise the snooze setting decides whether the button is
		// enabled and which note is shown.
		if(mbAlarmTest == true)
		{
			btnSnooze.setEnabled(false);
			tvTap2Snooze_Note.setText(R.string.txt_Title_AlarmWakeUp_Snooze_TestExplain);
		}
		else if(mbSnooze == false)
		{
			btnSnooze.setEnabled(false);
			tvTap2Snooze_Note.setText(R.string.txt_Title_AlarmWakeUp_Snooze_NoteNoSnooze);
		}
		else
		{
			btnSnooze.setEnabled(true);
			String strExplain = getString(R.string.txt_Title_AlarmWakeUp_Snooze_Note) + Integer.toString(iSnoozeTime) + getString(R.string.txt_Title_AlarmWakeUp_Snooze_Post);
			tvTap2Snooze_Note.setText(strExplain);
		}

		// The engine is created before the sound thread starts, because that thread blocks in
		// WaitForTTSReady until onInit has run.
		CreateTTS(mContext);

		// システムKeyLock解除
		DisableKeyGuard(mContext);

    	// アラーム実行中フラグ
    	synchronized(mParameterLockObject)
    	{
    		// Set before vibration and sound start, so the completion listener and the TTS wait
    		// loop treat the alarm as active.
    		mbAlarmRunning = true;
    	}
    	
		// バイブパターン(OFF/ONの順でミリ秒指定、繰り返し再生)
		long[] pattern = {250, 1000, 250, 1000, 250, 1000};
		//Vibratorオブジェクトを取得する
		if(bVibrate == true)
		{
			// Vibration repeats from index 0 of the pattern until PrepareFinish cancels the
			// vibrator.
			mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				Vibration_OverO(pattern);
			}
			else
			{
				Vibration_UnderO(pattern);
			}
		}
		else
		{
			mVibrator = null;	
		}
    	    	
    	// スレッドでアラーム音開始
    	synchronized(mParameterLockObject)
    	{
    		// Cleared before the thread starts; the thread sets it after StartAlarm returns.
    		mbAlarmSoundPrepared = false;
    	}
    	
    	// Sound is started on a separate thread because StartAlarm waits for TTS setup, sleeps a
    	// second and prepares media synchronously.
    	if(bPlayableAlarmSound == true)
    	{
	    	final int fiVolume = iVolume;	// アラーム音量
			final int fFadeinSpeed = iFadeSpeed;
			final boolean fFadeing = bFadeing;
			mStartAlarmSoundThread = new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						// TTSの準備ができるのをまつ。
						WaitForTTSReady(mContext);
						
						// When the TTS engine was chosen but onInit found it unusable, or setup
						// timed out, the alarm falls back to the recorded voice clips.
						if(mVoiceEngine == 1)
						{
							boolean bAvailable = false;
							synchronized(mAlarmTTSParam_LockObject)
							{
								bAvailable = mbAlarmTTSavailable;
							}	
							if(bAvailable == false)
							{
								mVoiceEngine = 0;
							}
						}
						// An empty path, no combination sound and a combination code of 0 are
						// passed, so only the main alarm sound is used.
						StartAlarm(mContext, mAlarmSound, "", fiVolume, fFadeing, fFadeinSpeed, false, 0, mbAlarmEvenSilentMode);	
						synchronized(mParameterLockObject)
						{
							mbAlarmSoundPrepared = true;	
						}
					}
				}
			);
			mStartAlarmSoundThread.start();
    	}
		
		// Only a real alarm sends the CPU-release broadcast.
		if(mbAlarmTest == false)
		{
			SendCPURelease();
		}
    }
    
    /**
     * Oreo and later: a waveform effect with repeat index 0 loops the whole pattern.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void Vibration_OverO(long[] pattern)
    {
    	if(mVibrator != null)
    	{
	    	VibrationEffect vibEffect = VibrationEffect.createWaveform(pattern, 0);
	    	mVibrator.vibrate(vibEffect);
    	}	
    }
    
    /**
     * Before Oreo: the same pattern and repeat index are passed to the older vibrate call.
     */
    @SuppressWarnings("deprecation")
	private void Vibration_UnderO(long[] pattern)
    {
    	if(mVibrator != null)
    	{
	    	mVibrator.vibrate(pattern, 0);
    	}
    }
    
    /**
     * The call-state listener is only registered while the activity is in the foreground.
     */
    @Override
    protected void onResume()
    {
    	RegisterPhoneState();
    	super.onResume();
    }
    
    /**
     * After unregistering, call-state changes no longer reach mPhoneState until the next onResume.
     */
    @Override
    protected void onPause()
    {
    	UnRegisterPhoneState();
    	super.onPause();
    }
    
    /**
     * Tears down in order: the receiver, the clock timer, the alarm if still running (without
     * speaking the time), the remaining timers and players, the lock-screen flags, the TTS engine
     * and finally the wake lock.
     */
    @Override
    protected void onDestroy()
    {    
		// ブロードキャストレシーバ解除
		unregisterReceiver(AlarmWakeUpEventReceiver);
    	
    	// The clock timer is cancelled under the same lock that created it.
    	synchronized(mTimerLockObject)
    	{
    		if(mTimeDisplayTimer != null)
    		{
    			mTimeDisplayTimer.cancel();
    			mTimeDisplayTimer.purge();
    			mTimeDisplayTimer = null;
    		}
    	}

    	boolean bAlarmRunning = false;
    	
    	synchronized(mParameterLockObject)
    	{
    		bAlarmRunning = mbAlarmRunning;
    	}
    	
    	// Only a still-running alarm is stopped here; the stop and snooze paths have already
    	// cleared the flag.
    	if(bAlarmRunning == true)
    	{
			StopAlarm(mContext, false);
			synchronized(mParameterLockObject)
			{
				mbAlarmRunning = false;	
			}
    	}

		// PrepareFinish nulls each resource after releasing it, so running it again after
		// StopAlarm has no further effect on those.
		PrepareFinish();
		// Undoes the show-when-locked setup made in WakeUpScreenOn and DisableKeyGuard.
		ClearShowWhenLockedAndDismissKeyGuard();
		
		// The engine is shut down after PrepareFinish has stopped any speech.
		if(mAlarmTextToSpeech != null)
		{
			mAlarmTextToSpeech.shutdown();
		}

        // The wake lock is released last, so the screen stays on through the teardown.
        ReleaseScreenOn();
    	super.onDestroy();
    }
    
    /**
     * A channel's light settings cannot be changed once it exists, so the alarm channel is deleted
     * and created again with the current LED choice at low importance.
     */
    @TargetApi(Build.VERSION_CODES.O)
	private void ReCreateAlarmNotificationChannel(Context context, boolean bEnableLight, int iLightColorCode)
    {
    	//--------------------------------------------------
		// NotificationChannel コンテキスト作成
		//--------------------------------------------------
		NotificationManager notificationmanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
		// Without a NotificationManager the channel is left as it is.
		if(notificationmanager != null)
		{
	    	// 一旦念のため、消す
	    	notificationmanager.deleteNotificationChannel("NOTIFCHID_ALARM");
	    	
	    	// アラーム通知バー
	    	VoiceTimeSignalLib.CreateNotificationChannel(
	    			context,
    				"NOTIFCHID_ALARM",
    				getString(R.string.txt_Notification_Channel_Name_Alarm),
    				NotificationManager.IMPORTANCE_LOW,
    				bEnableLight,
    				iLightColorCode,
    				false
    		);
		}
    }
    
    /**
     * A test alarm only finishes this activity; a real alarm removes its task as well on Lollipop
     * and later, so the screen does not linger in recents.
     */
    private void ActivityFinishAndRemoveTask(Context context)
    {
    	if(mbAlarmTest ==true)
    	{
			finish();
    	}
    	else
    	{
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        	{
        		finishAndRemoveTask();
        	}
        	else
        	{
        		finish();
        	}
    	}
    }
    
    /**
     * Shuts down any earlier engine, clears the init flag so WaitForTTSReady waits for the new
     * onInit, and starts creating a new engine.
     */
    private void CreateTTS(Context context)
    {
    	if(mAlarmTextToSpeech != null)
		{
    		mAlarmTextToSpeech.shutdown();
    		mAlarmTextToSpeech = null;
		}
    	
		synchronized(mAlarmTTSParam_LockObject)
		{
			mbTTSListenerInitDone = false;
		}
		
		// Engine creation is asynchronous; AlarmTTSInitListener.onInit reports the result later.
		mAlarmTextToSpeech = new TextToSpeech(mContext, mAlarmTTSInitListener); 
		// SetTTSParam later clears this map and puts its own utterance id.
		mAlarmTTSParamHashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "VoiceTimeSignal_ServiceTTS");
    }
    
    /**
     * Broadcasts the finish-wait-spinner action from this app.
     */
    private void SendFinishWaitSpinnerIntent()
	{
	    Intent intent = new Intent();
	    intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
	    mContext.sendBroadcast(intent);
	}

    
	/**
	 * Polls the init flag up to DEF_TTS_PREPARE_WAIT_COUNT times, sleeping
	 * DEF_TTS_PREPARE_WAIT_PERIOD between tries, and returns either way; the caller checks
	 * mbAlarmTTSavailable afterwards.
	 */
	private void WaitForTTSReady(Context context)
	{
		// TTSの準備ができるのをまつ。ただし、タイムオーバーの場合は諦める。
		int iCount = 0;
		// Reading the flag under the same lock that onInit writes keeps the check consistent with
		// the availability flag set just before it.
		for(iCount = 0; iCount < VoiceTimeSignal.DEF_TTS_PREPARE_WAIT_COUNT; iCount++)
		{
			boolean bTTSListenerInitDone = false;
			synchronized(mAlarmTTSParam_LockObject)
			{
				bTTSListenerInitDone = mbTTSListenerInitDone;
			}
			if(bTTSListenerInitDone == true)
			{
				break;
			}
			ThreadSleep(VoiceTimeSignal.DEF_TTS_PREPARE_WAIT_PERIOD);
		}
	}
	
	/**
	 * Returns -1 when the alarm should pause, 1 when it should resume and 0 for no change. The
	 * inputs are read as one snapshot under the lock. Example: with silent-mode alarms off, the
	 * ringer set to vibrate and nothing paused, it returns -1; once the ringer is back to normal
	 * and no call is active, it returns 1.
	 */
	synchronized private int ShouldChangePauseOrRestart()
	{
		boolean bAlarmPausing = false;
		int iPhoneState = 0;
		int iRingerMode = 0;
		boolean bAlarmEvenSilentMode = false;
		synchronized(mParameterLockObject)
		{
			bAlarmPausing = mbAlarmPausing;
			iPhoneState = mPhoneState;
			iRingerMode = mRingerMode;
			bAlarmEvenSilentMode = mbAlarmEvenSilentMode; 
		}
		
		// When silent-mode alarms are off, a non-normal ringer is checked first and pauses the
		// alarm just as an active call does.
		if(bAlarmEvenSilentMode == false)
		{
			if(iRingerMode != AudioManager.RINGER_MODE_NORMAL)
			{
				if(bAlarmPausing == false)
				{
					return -1;
				}
				else
				{
					return 0;	
				}
			}
			
			if(iPhoneState != TelephonyManager.CALL_STATE_IDLE)
			{
				if(bAlarmPausing == false)
				{
					return -1;
				}
				else
				{
					return 0;	
				}
			}
			
			if(bAlarmPausing == true)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		else
		{
			// サイレントモードも無条件で鳴らすときは電話着信のみ気にすればよい
			if(iPhoneState != TelephonyManager.CALL_STATE_IDLE)
			{
				// With silent-mode alarms on, the ringer mode is ignored and only an active call
				// pauses the alarm.
				if(bAlarmPausing == false)
				{
					return -1;
				}
				else
				{
					return 0;	
				}
			}
			
			if(bAlarmPausing == true)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		
	}
	
	/**
	 * Negative pauses, positive resumes and zero does nothing, matching the result of
	 * ShouldChangePauseOrRestart.
	 */
	private void AlarmStateChange(int iCondition)
	{
		if(iCondition < 0)
		{
			PauseAlarmSound();
		}
		else if(iCondition > 0)
		{
			RestartAlarmSound();
		}
	}
	
	/**
	 * Pauses only a playing player, then sets the paused flag so the completion chain prepares
	 * later players without starting them.
	 */
	private void PauseAlarmSound()
	{
		synchronized(mMediaPlayerLockObject)
		{
			if(mMp != null)
			{
				if(mMp.isPlaying() == true)
				{
					mMp.pause();
				}
			}
		}
		
		// Setting the flag even when nothing is playing keeps a player that is still being
		// prepared from starting.
		synchronized(mParameterLockObject)
		{
			mbAlarmPausing = true;
		}
			
	}
	
	/**
	 * A fixed alarm clip (no text list) simply resumes where it paused; a time-signal alarm
	 * restarts its round from the first clip on a new player.
	 */
	private void RestartAlarmSound()
	{
		synchronized(mMediaPlayerLockObject)
		{
			if(mMp != null)
			{
				// An empty text list means recorded clips, so the paused player is started again
				// in place.
				if(mTimeTextList.size() < 1)
				{
					mMp.start();
				}
				else if(mTimeWavList.size() > 0)
				{
					// 再生の仕切り直し
					Uri uri = null;
					// The round restarts at index 0, so a spoken time is repeated from its
					// beginning rather than from the paused clip.
					synchronized(mParameterLockObject)
					{
						mWavCounter = 0;
						int resid = mTimeWavList.get(mWavCounter);
						uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + Integer.toString(resid));
					}
					
					int streamType = AudioManager.STREAM_MUSIC;
					synchronized(mMediaPlayerLockObject)
					{
						if(mMp != null)
						{
							mMp.release();
							mMp = null;
						}
						// Nesting the lock here is fine because Java monitors are reentrant and
						// the outer block already holds mMediaPlayerLockObject.
						mMp = new MediaPlayer();
						
						if(mAlarmStreamType == 1)
						{
							streamType = AudioManager.STREAM_ALARM;
						}
						try
						{
							VoiceTimeSignalLib.SetMediaPlayerStreamType(mMp, streamType);
							mMp.setDataSource(mContext, uri);
							mMp.prepare();
							mMp.setVolume(mfAlarmVolumeRatio, mfAlarmVolumeRatio);
							SetParametersOfAlarmTTSEngine(true, streamType, true, mfAlarmVolumeRatio);
							mMp.setLooping(false);
							mMp.seekTo(0);
							mMp.setOnCompletionListener(AlarmMediaPlayerCompletionListener);
							mMp.start();
						} 
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		// Cleared even when mMp is null, so later players start normally.
		synchronized(mParameterLockObject)
		{
			mbAlarmPausing = false;
		}
	}
	
	/**
	 * Listens only for call-state changes, delivered to AlarmPhoneStateListener.
	 */
	private void RegisterPhoneState()
	{
		TelephonyManager telManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if(telManager != null)
		{
			telManager.listen(mAlarmPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	/**
	 * LISTEN_NONE removes every subscription of this listener.
	 */
	private void UnRegisterPhoneState()
	{
		TelephonyManager telManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if(telManager != null)
		{
			telManager.listen(mAlarmPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

    /**
     * Records the new call state, then asks ShouldChangePauseOrRestart whether it should pause or
     * resume the sound.
     */
    class AlarmPhoneStateListener extends PhoneStateListener
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
        	// The state is stored before the check, because ShouldChangePauseOrRestart reads it
        	// from the field.
        	synchronized(mParameterLockObject)
        	{
        		mPhoneState = state;
        	}
            /*
             * CALL_STATE_IDLE
             * 電話をしていない、または電話をしても動作に問題ない状態
             * CALL_STATE_RINGING
             * 電話の呼び出し中
             * CALL_STATE_OFFHOOK
             * 電話に出ている、またはそれと同様の操作をしている最中
             */
      	  switch(state)
          {      
          	case TelephonyManager.CALL_STATE_IDLE:
          	case TelephonyManager.CALL_STATE_RINGING:
          	case TelephonyManager.CALL_STATE_OFFHOOK:
          	{
          		// All three call states go through the same check; for example ringing while
          		// playing gives -1, and idle again while paused gives 1.
          		int iCondition = ShouldChangePauseOrRestart();
          		if(iCondition != 0)
          		{
          			AlarmStateChange(iCondition);
          		}
          		break;
          	}
          }
        }
    }
    
    /**
     * Treats two screen on or off events within three seconds as a snooze or stop gesture when
     * Pref_SnoozeByScreenFlash is on. The first event arms a 3000 ms timer that closes the window;
     * a second event inside the window cancels it and acts.
     */
    private void CheckScreenOnOffAlarmStop(Context context)
    {
    	SharedPreferences SharedPreferencesAlarmWakeUp = context.getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
    	boolean bSnoozeByOnOff = SharedPreferencesAlarmWakeUp.getBoolean("Pref_SnoozeByScreenFlash", false);
    	// With the gesture preference off, screen events are ignored.
    	if(bSnoozeByOnOff == false)
    	{
    		return;
    	}
    	
    	boolean bAlarmStopByScreenFlashStatus = false;
    	synchronized(mAlarmStopByScreenFlashLockObject)
    	{
    		bAlarmStopByScreenFlashStatus = mbAlarmStopByScreenFlashStatus;
    	}
    	// First event: open the window and schedule its closing.
    	if(bAlarmStopByScreenFlashStatus == false)
    	{
    		synchronized(mAlarmStopByScreenFlashLockObject)
    		{
        		// The timer is created under the lock, but it is scheduled after the lock is
        		// released.
        		mAlarmStopByScreenFlashTimer = new Timer(false);
        		mbAlarmStopByScreenFlashStatus = true;
    		}
    		mAlarmStopByScreenFlashTimer.schedule(
    			new TimerTask()
    			{	
					@Override
					public void run()
					{
						synchronized(mAlarmStopByScreenFlashLockObject)
				    	{
							mbAlarmStopByScreenFlashStatus = false;
				    	}
					}
    			}
    		, 3000);  
    	}
    	else
    	{
			// Second event inside the window: the pending close is cancelled before acting.
			if(mAlarmStopByScreenFlashTimer != null)
			{
				try
				{
					mAlarmStopByScreenFlashTimer.cancel();
					mAlarmStopByScreenFlashTimer.purge();
					mAlarmStopByScreenFlashTimer = null;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}	
			}
	    	synchronized(mAlarmStopByScreenFlashLockObject)
	    	{
	    		mbAlarmStopByScreenFlashStatus = false;
			}
	    	
			boolean	bAlarmRunning = false;
			
			synchronized(mParameterLockObject)
			{
				bAlarmRunning = mbAlarmRunning;
			}
			
			// Only a running alarm reacts; a test alarm stops and speaks the time, a real one
			// snoozes or stops according to its snooze setting.
			if(bAlarmRunning == true)
			{
				if(mbAlarmTest == true)
				{
					StopAlarm(mContext, true);
			    	
			    	synchronized(mParameterLockObject)
			    	{
			    		mbAlarmRunning = false;
			    	}
			    	
					ActivityFinishAndRemoveTask(context);
				}
				else
				{
					// スヌーズに
					synchronized(mParameterLockObject)
					{
						mShakeDetectable = false;
					}
					// Snoozing stops the sound without speaking the time; stopping may speak it.
					if(mbSnooze == true)
					{
						Snooze(mContext, mAlarmNo);
					}
					else
					{
						StopAlarm(mContext, true);	
				    	
				    	synchronized(mParameterLockObject)
				    	{
				    		mbAlarmRunning = false;
				    	}
						
						// システムKeyLock解除を元に戻す
						ActivityFinishAndRemoveTask(context);
					}
				}
			}
    	}
    }
    
    /**
     * Handles the notification's stop action, screen on and off events for the gesture, and
     * ringer-mode changes that can pause or resume the sound.
     */
    BroadcastReceiver AlarmWakeUpEventReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// The notification's stop action follows the same sequence as the Stop button.
			if("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_STOP".equals(action))
			{	
				StopAlarm(mContext, true);	
		    	
		    	synchronized(mParameterLockObject)
		    	{
		    		mbAlarmRunning = false;
		    	}
				
				// システムKeyLock解除を元に戻す
				ActivityFinishAndRemoveTask(context);
			}
			else if(Intent.ACTION_SCREEN_ON.equals(action))
			{
				// Screen on and screen off are treated alike; either counts as one event of the
				// gesture.
				CheckScreenOnOffAlarmStop(context);
			}
			else if(Intent.ACTION_SCREEN_OFF.equals(action))
			{
				CheckScreenOnOffAlarmStop(context);
			}
			else if(AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action))
			{
				// A missing extra counts as normal ringer mode, which never causes a pause by
				// itself.
				int iRingerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL); 
				synchronized(mParameterLockObject)
				{
					mRingerMode = iRingerMode;
				}
				
				// The new ringer mode is stored first, because the check reads it from the field.
				int iCondition = ShouldChangePauseOrRestart();
				if(iCondition != 0)
				{
					AlarmStateChange(iCondition);
				}
			}		
		}
	};

	/**
	 * Sound is allowed when silent-mode alarms are on, or when the ringer is in normal mode; a
	 * missing AudioManager counts as not playable.
	 */
	private boolean CheckPlayableAlarmSound(boolean bAlarmEvenSilentMode)
	{
		boolean bRet = false;
		
		if(bAlarmEvenSilentMode == true)
		{
			bRet = true;
		}
		else
		{
			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE); 
			if(am != null)
			{
				if(am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
				{
					bRet = true;
				}	
			}
		}

		return bRet;
	}
	
	/**
	 * Posts the text change to the UI thread, because TimeDisplay also runs on the clock timer's
	 * thread.
	 */
	private void SetTextViaHandler(final TextView view, final String strSet)
	{
		if(view != null)
		{
			mHandler.post(
					new Runnable()
					{
						@Override
						public void run()
						{
							view.setText(strSet);
						}	
					}	
			);
		}	
	}

	/**
	 * Builds the current time string, posts it to the time view and returns it. It reads the 12 or
	 * 24 hour format from preferences on each call, so a changed setting shows at the next minute.
	 */
	private String TimeDisplay(Context context)
    {
		String strRet = "";
		
		SharedPreferences SharedPreferencesAlarmWakeUp = context.getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
		// Any format other than 24 is shown as 12-hour with the localized AM or PM strings around
		// it.
		int iTimeFormat = SharedPreferencesAlarmWakeUp.getInt("Pref_TimeFormat", 12);

		Date date = new Date();
		Calendar cal = Calendar.getInstance();	// 現在時刻を取得
		cal.setTime(date);

		if(iTimeFormat == 24)
		{
	    	strRet = String.format(Locale.US, "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		}
		else
		{
			int iZeroOrTwelve = SharedPreferencesAlarmWakeUp.getInt("Pref_ZeroOrTwelve", 12);
			int iHour = cal.get(Calendar.HOUR);
			int	iMinute = cal.get(Calendar.MINUTE);
			int hour = 0;
			// Calendar.HOUR is 0 at midnight and noon; 0 becomes 12 only when Pref_ZeroOrTwelve is
			// 12. For example 00:30 shows as 12:30 AM, or 00:30 with another setting; 15:07 shows
			// as 03:07 PM.
			if (iHour == 0 || iHour == 12)
			{
				if (iZeroOrTwelve == 12)
				{
					hour = 12;
				}
			} 
			else
			{
				hour = iHour;
			}
			String strTmpTime = String.format(Locale.US, "%02d:%02d", hour, iMinute);
			
			int iAmPmMarker = cal.get(Calendar.AM_PM);
			if(iAmPmMarker == Calendar.AM)
			{
				strRet = getString(R.string.txt_Am_Pre) + strTmpTime + getString(R.string.txt_Am_Post);	
			}
			else
			{
				strRet = getString(R.string.txt_Pm_Pre) + strTmpTime + getString(R.string.txt_Pm_Post);
			}
		}

		// findViewById is only called here, and the actual text change is posted through mHandler.
		SetTextViaHandler((TextView) findViewById(R.id.tv_AlarmWakeUp_Time), strRet);
		return strRet;
    }

    //スヌーズ
    private void Snooze(Context context, int iAlarmNo)
    {
    	// Snooze: stops the sound without speaking the time, starts the snoozing screen for this
    	// alarm, clears the running flag and finishes, leaving the task in place.
    	StopAlarm(context, false);
    	// The alarm number is passed on as PARAM_ALARM_NO so the snoozing screen reads the same
    	// settings.
    	StartSnoozeActivity(context, iAlarmNo);
    	synchronized(mParameterLockObject)
    	{
    		mbAlarmRunning = false;
    	}
    	// Plain finish() keeps the task, unlike the stop paths that call
    	// ActivityFinishAndRemoveTask.
    	finish();
    }
    
    private void StartSnoozeActivity(Context context, int iAlarmNo)
    {
    	Intent intSnoozing = new Intent(context, Activity_AlarmSnoozing.class);
    	intSnoozing.putExtra("PARAM_ALARM_NO", iAlarmNo);
    	// The snoozing screen is started as a new task.
    	intSnoozing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(intSnoozing);
    }
    
    // アラーム音開始
	private void StartAlarm(
			Context context, 
			int iAlarmSoundCode, 
			String strAlarmSoundPath, 
			int iAlarmVolume, 
			boolean bFadeing, 
			int iFadeSpeed,
			boolean bAlarmCombination,
			int iAlarmCombiSound,
			boolean bAlarmEvenSilentMode
			)
	{
		// Runs on the alarm-sound thread and sets up the first round. It picks the stream, saves
		// and overrides its volume, and builds either a one-clip list for a built-in sound or a
		// time-signal list of clips or text. It starts the per-minute list updates, prepares and
		// starts the first player, then starts the fade-in. Everything after that is driven by
		// AlarmMediaPlayerCompletionListener.
		int streamType = AudioManager.STREAM_MUSIC;
		if(mAlarmStreamType == 1)
		{
			streamType = AudioManager.STREAM_ALARM;
		}
		
		// mMpContext is the context the fade and update timer tasks pass on.
		mMpContext = context;
		
		// A fresh round starts with no clip marked as speaking, no list update pending and no
		// speech in progress.
		synchronized(mParameterLockObject)
		{
			mbTimeWavSpeakingFlag = false;
			mTimeWavUpdateState = 0;
		}
		synchronized(mTTSspeechStatus_LockObject)
		{
			mTTSspeechStatus = VoiceTimeSignal.DEF_TTS_STATUS_NOSPEECH;
		}
		
		// Any earlier player is released before a new one is created for this round.
		if(mMp != null)
		{
			mMp.release();
			mMp = null;
		}
		
		mMp = new MediaPlayer();
		VoiceTimeSignalLib.SetMediaPlayerStreamType(mMp, streamType);
		// The TTS stream is set now and the volume later, once the fade ratio is known.
		SetParametersOfAlarmTTSEngine(true, streamType, false, (float)1.0);
		
		// Turns fade speed 1..5 into a tick interval of 5..1 seconds; for example speed 3 gives (5
		// - 3) + 1 = 3 s.
		int iFadeInterval = (5 - iFadeSpeed) + 1;
		if(iFadeInterval < 1)	// iFadeSpeed > 5の場合
		{
			iFadeInterval = 1;
		}
		
		final long fVolumeUpInterval = iFadeInterval * 1000L;	// ms単位へ
		final int iStreamType = streamType;
		
		int iAlarmSoundResourceId = 0;
		
		
		AudioManager audioManager = (AudioManager)context.getSystemService(AUDIO_SERVICE);
		// Without an AudioManager the method returns before any list or player is prepared, so
		// nothing plays.
		if (audioManager == null)
		{
			return;
		}
		
		// Captured before the volume is overwritten, so StopAlarm can restore the user's level.
		mVolumeSave = audioManager.getStreamVolume(streamType);
		
		// A resource id of 0, or one of the four spoken-suffix clips, switches iAlarmSoundCode to
		// the matching time-signal code, so the branch below compares it against
		// DEF_SOUND_1301_ALARM_TIME_NONE and builds a spoken-time list instead of a single clip.
		iAlarmSoundResourceId = VoiceTimeSignalLib.ConvertAlarmSoundCodeToResourceId(context, iAlarmSoundCode);
		
		// 時報系の音声はリソースIDから時報用の音声コードへ置き換える
		switch (iAlarmSoundResourceId)
		{
			case 0:	// 時報音声
			{
				iAlarmSoundCode = VoiceTimeSignalLib.DEF_SOUND_1301_ALARM_TIME_NONE;
				break;
			}
			case R.raw.desu_01:
			{
				iAlarmSoundCode = VoiceTimeSignalLib.DEF_SOUND_1304_ALARM_TIME_DESU01;
				break;
			}
			case R.raw.desu_02:
			{
				iAlarmSoundCode = VoiceTimeSignalLib.DEF_SOUND_1305_ALARM_TIME_DESU02;
				break;
			}
			case R.raw.deesu:
			{
				iAlarmSoundCode = VoiceTimeSignalLib.DEF_SOUND_1303_ALARM_TIME_DEESU;
				break;
			}
			case R.raw.dayo:
			{
				iAlarmSoundCode = VoiceTimeSignalLib.DEF_SOUND_1302_ALARM_TIME_DAYO;
				break;
			}
		}
		
		// 音量セット
		if (iAlarmVolume == -1)
		{
			// A stored volume of -1 means the stream maximum; any other value is set directly,
			// already clamped in onCreate when positive.
			audioManager.setStreamVolume(streamType, audioManager.getStreamMaxVolume(streamType), 0);
		} 
		else
		{
			audioManager.setStreamVolume(streamType, iAlarmVolume, 0);	// 値を直接音量にセットする
		}
		
		// Fade-in starts the player almost muted, at 0.01, and VolumeUpProcess raises it.
		if (bFadeing == true)
		{
			mfAlarmVolumeRatio = (float)0.01;
		}
		else
		{
			mfAlarmVolumeRatio = (float)1.0;
		}
		
		// 1000msかかって準備完了とする
		ThreadSleep(1 * 1000);
		
		// The fade runnable only creates and schedules the timer; its thread is started further
		// down, after the first clip starts playing.
		if(bFadeing == true)
		{
			// フェードイン開始
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					synchronized(mTimerLockObject)
					{
						mVolumeUpTimer = new Timer(false);
					}
					
					// The first tick comes after one interval and then one per interval; with
					// speed 3 the ratio reaches 1.0 after 20 ticks, about 60 s.
					mVolumeUpTimer.schedule(
							new TimerTask()
							{	
								@Override
								public void run()
								{
									VolumeUpProcess(mMpContext, iStreamType);
								}
							}
						, fVolumeUpInterval, fVolumeUpInterval);
				}
			};
	
			mVolumeUpThread = new Thread(r);
			mVolumeUpThread.setDaemon(false);
		}

		// Codes below the time-signal range are single built-in clips, and the list holds just
		// that resource id.
		if (iAlarmSoundCode < VoiceTimeSignalLib.DEF_SOUND_1301_ALARM_TIME_NONE)	// 内蔵音をメモリに読み込む
		{
			synchronized(mParameterLockObject)
			{
				mTimeWavList.clear();		// 時報Wavリスト
				mTimeTextList.clear();
				mTimeWavList.add(iAlarmSoundResourceId);
			}
			// The combination sound is appended after the main clip, so it plays second in each
			// round.
			if(bAlarmCombination == true)
			{
				int iCombiResourceId = VoiceTimeSignalLib.ConvertAlarmSoundCodeToResourceId(context, iAlarmCombiSound);
				synchronized(mParameterLockObject)
				{
					mTimeWavList.add(iCombiResourceId);
				}
			}
		} 
		else
		{
			// 時報音は適宜読み込む
			synchronized(mParameterLockObject)
			{
				mTimeWavList.clear();		// 時報Wavリスト
				mTimeTextList.clear();
				// Recorded voice fills mTimeWavList; the TTS engine fills mTimeTextList instead,
				// leaving the clip list empty until the check below adds a silent clip.
				if(mVoiceEngine != 1)
				{
					mTimeWavList = VoiceTimeSignalLib.CreateNowTimeWavSoundTableForAlarm(iAlarmSoundCode, mTimeWavList, mZeroOrTwelve, mTimeFormat, mbJapaneseLocale, mZeroPronunciation, mVoiceInterval);
				}
				else
				{
					mTimeTextList = VoiceTimeSignalLib.CreateNowTimeSpeechTextTable(context, iAlarmSoundCode, mTimeTextList, mZeroOrTwelve, mTimeFormat, mbJapaneseLocale);
				}
				// A fresh list means no update is pending.
				mTimeWavUpdateState = 0;
				if(bAlarmCombination == true)
				{
					int iCombiResourceId = VoiceTimeSignalLib.ConvertAlarmSoundCodeToResourceId(context, iAlarmCombiSound);
					synchronized(mParameterLockObject)
					{
						mTimeWavList.add(iCombiResourceId);	
					}
				}
			}
		
			// 最初の更新
			Date dateNow = new Date();
			// The spoken time is rebuilt at each whole minute, for example at 06:59:50 the first
			// rebuild comes 10 s later and then every 60 s.
			Calendar calNow = Calendar.getInstance();
			Calendar cal = Calendar.getInstance();
			calNow.setTime(dateNow);
			cal.setTime(dateNow);
			cal.add(Calendar.MINUTE, 1);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long lnextUpdateTime = cal.getTimeInMillis() - calNow.getTimeInMillis();
			
			// Final copies are needed for use inside the timer task.
			final int fiSoundCode = iAlarmSoundCode;
			final boolean fbAlarmCombination = bAlarmCombination;
			final int fiAlarmCombiSound = iAlarmCombiSound;
			
			// 1分毎に時報音声を更新する
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					synchronized(mTimerLockObject)
					{
						mTimeWavUpdateTimer = new Timer(false);
					}
					
					// The timer is created inside its own thread; PrepareFinish cancels it and
					// interrupts the thread.
					mTimeWavUpdateTimer.schedule(
							new TimerTask()
							{	
								@Override
								public void run()
								{
									TimeWavUpdateProcess(mMpContext, fiSoundCode, fbAlarmCombination, fiAlarmCombiSound);
								}
							}
						, lnextUpdateTime, 1 * 60 * 1000);
				}
			};
	
			// Non-daemon thread; it ends once it has scheduled the timer, which keeps running on
			// its own thread.
			mTimeWavUpdateThread = new Thread(r);
			mTimeWavUpdateThread.setDaemon(false);
			mTimeWavUpdateThread.start();
		}
		
		// With both lists empty there is nothing to play and the round is abandoned.
		boolean bPreparationSucceeded = true;
		
		synchronized(mParameterLockObject)
		{
			if (mTimeWavList.size() < 1)
			{
				if(mTimeTextList.size() < 1)
				{
					bPreparationSucceeded = false;	// 休止する
				}
				else
				{
					// In TTS mode a 300 ms silent clip is played first; its completion reaches the
					// listener, which then launches the speech.
					mTimeWavList.add(R.raw.silence_300ms);
				}
			}
		}
		
		if(bPreparationSucceeded == false)	// 休止する
		{
			return;
		}
		
		// 音声ファイル関係
		Uri uri = null;
		try
		{
			synchronized(mParameterLockObject)
			{
				// Playback always begins with the first clip of the list.
				mWavCounter = 0;
				int resid = mTimeWavList.get(mWavCounter);
				uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + Integer.toString(resid));
			}
			
			synchronized(mMediaPlayerLockObject)
			{
				if (mMp != null)
				{
					try
					{
						mMp.setDataSource(context, uri);
						mMp.prepare();
						// The ratio is 0.01 with fade-in or 1.0 without it; the same ratio goes to
						// the TTS engine on the next line.
						mMp.setVolume(mfAlarmVolumeRatio, mfAlarmVolumeRatio);
						SetParametersOfAlarmTTSEngine(true, streamType, true, mfAlarmVolumeRatio);
						mMp.setLooping(false);
						mMp.seekTo(0);
						// Each new player gets this same listener, which keeps the chain of clips
						// going.
						mMp.setOnCompletionListener(AlarmMediaPlayerCompletionListener);
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			boolean bAlarmPausing = false;
			synchronized(mParameterLockObject)
			{
				bAlarmPausing = mbAlarmPausing;
			}
			
			// When a call or ringer mode has paused the alarm, the player is left prepared, and
			// RestartAlarmSound starts the round later.
			if(bAlarmPausing == false)
			{
				synchronized(mParameterLockObject)
				{
					mbTimeWavSpeakingFlag = true;
				}
				synchronized(mMediaPlayerLockObject)
				{
					if(mMp != null)
					{
						mMp.start();
					}
				}
			}

			// The fade thread starts only now, so volume ticks begin with the first clip.
			if (bFadeing == true)
			{
				if (mVolumeUpThread != null)
				{
					mVolumeUpThread.start();
				}
			}

		} catch (IllegalStateException e)
		{
			// A player in the wrong state is logged and setup stops; no clip plays until something
			// restarts the chain.
			e.printStackTrace();
		}
	}
	
    /**
     * Plays the next clip, or ends the round. Example with clips [a, b, c]: a ends, the index
     * becomes 1 and b plays; c ends, 3 reaches the size 3, and the round ends with a sleep of
     * mAlarmIntervalMilliSec, after which a plays again. In TTS mode the list is one silent clip,
     * and its end launches the speech instead.
     */
    private MediaPlayer.OnCompletionListener AlarmMediaPlayerCompletionListener = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			// Completions come on the UI thread, and a round's end sleeps for the alarm interval, so
			// the work runs on a thread of its own.
			new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// The finished player is stopped and prepared again before the next
							// step decides what to play.
							synchronized(mMediaPlayerLockObject)
							{
								if(mMp != null)
								{
									mMp.stop();
									mMp.prepare();
								}
							}
				
							// The status is read once, so the rest of this call acts on a single
							// snapshot.
							int iTTSspeechStatus = 0;
							// Google TTS用の発声状況管理
							synchronized(mTTSspeechStatus_LockObject)
							{
								iTTSspeechStatus = mTTSspeechStatus;
							}
							// TTS発声中
							if(iTTSspeechStatus == VoiceTimeSignal.DEF_TTS_STATUS_SPEECHING)
							{
								// While speech is still running, 100 ms silent clips keep the
								// completion chain going until the speech thread reports
								// ENDSPEECH.
								PlayShortSilentWav();
								return;	// 発声以外しない。
							}
				
							int iWavCounter = 0;
							int iTimeWavListSize = 0;
							synchronized(mParameterLockObject)
							{
								// 発声終了直後は次の音声へ進めない
								if(iTTSspeechStatus != VoiceTimeSignal.DEF_TTS_STATUS_ENDSPEECH)
								{
									// Right after speech ends, the index is not advanced; that
									// step instead closes the round below.
									mWavCounter++;
								}
								iWavCounter = mWavCounter;
							 	iTimeWavListSize = mTimeWavList.size();
							}
				
							// The round ends when every clip has played or when speech has just
							// finished.
							if (iWavCounter >= iTimeWavListSize || iTTSspeechStatus == VoiceTimeSignal.DEF_TTS_STATUS_ENDSPEECH)
							{
								// Google TTSはここにしかこない
								if(iTTSspeechStatus == VoiceTimeSignal.DEF_TTS_STATUS_ENDSPEECH)
								{
									// Status back to NOSPEECH so the next round can speak again.
									synchronized(mTTSspeechStatus_LockObject)
									{
										mTTSspeechStatus = VoiceTimeSignal.DEF_TTS_STATUS_NOSPEECH;
									}
								}
								else
								{
							     	// The text list reference is taken under the lock; an update
							     	// replaces the field with a new list and leaves this copy
							     	// alone.
							     	final ArrayList<String> fworkTextList;
							     	synchronized(mParameterLockObject)
							     	{
							     		fworkTextList = mTimeTextList;
							     	}
									// With no text, as with recorded clips, the round ends
									// directly; with text, a speech thread is launched and this
									// call returns.
									if(fworkTextList.size() > 0)	// 時報テキストに内容がある場合のみ
									{
										// Any earlier speech thread is interrupted before a new
										// one replaces it.
										if(mTTSAlarmSpeechThread != null)
										{
											mTTSAlarmSpeechThread.interrupt();
											mTTSAlarmSpeechThread = null;
										}
							
										// Marked before the thread starts, so the next completion
										// sees speech in progress and only plays silence.
										synchronized(mTTSspeechStatus_LockObject)
										{
											mTTSspeechStatus = VoiceTimeSignal.DEF_TTS_STATUS_SPEECHING;
										}
										mTTSAlarmSpeechThread = new Thread(
												new Runnable()
												{
													@Override
													public void run()
													{		
														ArrayList<String> TempSparatedTextList = new ArrayList<String>();
									     	
														// The time text is joined, split into parts by the
														// library and spoken part by part; ENDSPEECH is set
														// whether or not anything was spoken.
														String strTTSText = VoiceTimeSignalLib.makeTextFromArrayString(fworkTextList);
												     	TempSparatedTextList = VoiceTimeSignalLib.SeparateSpeechText(mContext, strTTSText, TempSparatedTextList);
												     	if(TempSparatedTextList.size() > 0)
												     	{		
												     		SpeechWithAlarmTTSEngine(mContext, TempSparatedTextList, mVoiceRate, mVoicePitch); // 音声発声
												     	}
							
														synchronized(mTTSspeechStatus_LockObject)
														{
															mTTSspeechStatus = VoiceTimeSignal.DEF_TTS_STATUS_ENDSPEECH;
														}
														// The thread clears its own reference when it
														// finishes.
														mTTSAlarmSpeechThread.interrupt();
														mTTSAlarmSpeechThread = null;
													}
												}
											);
										mTTSAlarmSpeechThread.start();
										// The first silent clip starts the polling chain described
										// above.
										PlayShortSilentWav();
										return;	// 発声以外しない。
									}	
								}
					
								// Clearing the flag before the sleep lets TimeWavUpdateProcess
								// swap the lists during the interval.
								synchronized(mParameterLockObject)
								{
									mbTimeWavSpeakingFlag = false;
								}
								long lSleepTime = 0;
								synchronized(mParameterLockObject)
								{
									lSleepTime = mAlarmIntervalMilliSec;
								}
								// Waits the alarm interval on the callback's thread, before the next round
								// starts.
								ThreadSleep(lSleepTime);
					
								int iState = 0;
								synchronized(mParameterLockObject)
								{
									iState = mTimeWavUpdateState;
								}
					
								// If an update is in progress, waits up to 100 checks of 100 ms,
								// about 10 s, for it to finish.
								int iCount = 0;
								while(iState == 1)
								{
									iCount++;
								 	if(iCount > 100)	// 最大待ち時間を決める
								 	{
								 		break;
								 	}
								 	ThreadSleep(100);
								 	synchronized(mParameterLockObject)
								 	{
								 		iState = mTimeWavUpdateState;	// 100ms待って
								 	}
								}
					
								// Both a finished update (2) and one still marked in progress
								// after the wait are reset to 0.
								if(iState != 0)
								{
									synchronized(mParameterLockObject)
									{
										mTimeWavUpdateState = 0;
									}
								}
						
								// The next round starts at the first clip, and the speaking flag
								// holds off list updates until that round ends.
								synchronized(mParameterLockObject)
								{
									iWavCounter = 0;
									mWavCounter = 0;
									mbTimeWavSpeakingFlag = true;
								}
							}
				
							boolean bAlarmRunning = false;
				
							synchronized(mParameterLockObject)
							{
								bAlarmRunning = mbAlarmRunning;
							}
				
							// Once a stop or snooze has cleared the running flag, no further
							// player is created and the chain ends.
							if(bAlarmRunning == true)
							{
								Uri uri = null;
								synchronized(mParameterLockObject)
								{
									// The list may have been rebuilt shorter during the sleep, so
									// an out-of-range index wraps to 0.
									if (iWavCounter >= mTimeWavList.size())
									{
										iWavCounter = 0;
										mWavCounter = 0;
									}

									int resid = mTimeWavList.get(iWavCounter);
									uri = Uri.parse("android.resource://" + getPackageName() + "/" + Integer.toString(resid));
								}
					
								int streamType = AudioManager.STREAM_MUSIC;
								if(mAlarmStreamType == 1)
								{
									streamType = AudioManager.STREAM_ALARM;
								}
					
								synchronized(mMediaPlayerLockObject)
								{
									if (mMp != null)
									{
										mMp.release();
										mMp = null;
									}
						
									// A new player per clip, released before replacement, so only
									// one is ever held in mMp.
									mMp = new MediaPlayer();
						
									if (mMp != null)
									{
										VoiceTimeSignalLib.SetMediaPlayerStreamType(mMp, streamType);
										mMp.setDataSource(mContext, uri);
										mMp.prepare();
										mMp.setVolume(mfAlarmVolumeRatio, mfAlarmVolumeRatio);
										SetParametersOfAlarmTTSEngine(true, streamType, true, mfAlarmVolumeRatio);
										mMp.setLooping(false);
										mMp.seekTo(0);
										mMp.setOnCompletionListener(AlarmMediaPlayerCompletionListener);
									}
								}
					
								boolean bAlarmPausing = false;
					
								synchronized(mParameterLockObject)
								{
									bAlarmPausing = mbAlarmPausing;
								}
					
								// When paused, the clip is prepared but left for RestartAlarmSound
								// to start.
								if(bAlarmPausing == false)
								{
									synchronized(mParameterLockObject)
									{
										mbTimeWavSpeakingFlag = true;
									}
									synchronized(mMediaPlayerLockObject)
									{
										if(mMp != null)
										{
											mMp.start();
										}
									}
								}
							}
						} catch (IllegalStateException e)
						{
							e.printStackTrace();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			).start();
		}
	};
    
	/**
	 * Runs each minute on the update timer's thread and rebuilds the clip or text list for the
	 * current time. It marks state 1, waits while a round is speaking (at most 600 checks of 100
	 * ms, about 60 s), replaces the lists and marks state 2 for the completion listener.
	 */
	private void TimeWavUpdateProcess(Context context, int fiSoundCode, boolean fbAlarmCombination, int fiAlarmCombiSound)
	{
		synchronized(mParameterLockObject)
		{
			// State 1 makes the completion listener wait before starting a new round.
			mTimeWavUpdateState = 1;
		}
		// 発声中は100ms間隔で最大600回待つ。
		boolean bSpeaking = false;
		synchronized(mParameterLockObject)
		{
			bSpeaking = mbTimeWavSpeakingFlag;
		}
		// When the wait times out, the lists are replaced even while a round is still playing.
		int iWaitCount = 0;
		while(bSpeaking == true)
		{
			iWaitCount++;
			if(iWaitCount > 600)
			{
				break;
			}
			ThreadSleep(100);
			synchronized(mParameterLockObject)
			{
				bSpeaking = mbTimeWavSpeakingFlag;
			}
		}
		
		// とりあえず、更新
		synchronized(mParameterLockObject)
		{
			mTimeWavList.clear();		// 時報Wavリスト
			mTimeTextList.clear();
			// Engine choice decides which list is filled; the other stays empty.
			if(mVoiceEngine != 1)
			{
				mTimeWavList = VoiceTimeSignalLib.CreateNowTimeWavSoundTableForAlarm(fiSoundCode, mTimeWavList, mZeroOrTwelve, mTimeFormat, mbJapaneseLocale, mZeroPronunciation, mVoiceInterval);
			}
			else
			{
				mTimeTextList = VoiceTimeSignalLib.CreateNowTimeSpeechTextTable(context, fiSoundCode, mTimeTextList, mZeroOrTwelve, mTimeFormat, mbJapaneseLocale);
			}
			// The combination sound goes at the end of the clip list, as in StartAlarm.
			if(fbAlarmCombination == true)
			{
				int iCombiResourceId = VoiceTimeSignalLib.ConvertAlarmSoundCodeToResourceId(context, fiAlarmCombiSound);
				mTimeWavList.add(iCombiResourceId);
			}
			else
			{
				// In TTS mode the clip list is empty, so a 300 ms silent clip is added so the
				// round still starts with a completion that launches the speech.
				if(mTimeWavList.size() < 1)
				{
					mTimeWavList.add(R.raw.silence_300ms);
				}
			}
			
			// Set under the same lock as the new lists, so the listener sees them once it reads 2.
			mTimeWavUpdateState = 2;
		}
	}

	/**
	 * Replaces the player with a 100 ms silent clip whose completion re-enters the listener, so
	 * the chain keeps polling the speech status. The clip is prepared even while paused but only
	 * started when not paused.
	 */
	private void PlayShortSilentWav()
	{
		synchronized(mMediaPlayerLockObject)
		{
			if(mMp != null)
			{
				mMp.release();
				mMp = null;
			}
			
			// The silent clip is addressed by the app's own raw resource id.
			Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + Integer.toString(R.raw.silence_100ms));
			
			mMp = new MediaPlayer();
			
			int streamType = AudioManager.STREAM_MUSIC;
			
			if(mAlarmStreamType == 1)
			{
				streamType = AudioManager.STREAM_ALARM;
			}
			
			try
			{
				VoiceTimeSignalLib.SetMediaPlayerStreamType(mMp, streamType);
				mMp.setDataSource(mContext, uri);
				mMp.prepare();
				mMp.setVolume(mfAlarmVolumeRatio, mfAlarmVolumeRatio);
				mMp.setLooping(false);
				mMp.seekTo(0);
				// The listener is attached again so this clip's end continues the chain.
				mMp.setOnCompletionListener(AlarmMediaPlayerCompletionListener);
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}	
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			boolean bAlarmPausing = false;
			
			synchronized(mParameterLockObject)
			{
				bAlarmPausing = mbAlarmPausing;
			}
			
			// The nested lock on mMediaPlayerLockObject is reentrant, as the outer block already
			// holds it.
			if(bAlarmPausing == false)
			{
				synchronized(mMediaPlayerLockObject)
				{
					if(mMp != null)
					{
						mMp.start();
					}
				}
			}
		}
 	}

	// フェードインメイン
	private void VolumeUpProcess(Context context, int streamType)
	{
		//電話の着信中はアラームを無視する
		int iPhoneState = 0;
		// One fade tick: skipped entirely during a call; raises the volume by one step until it is
		// full, and the tick after reaching 1.0 cancels the timer and interrupts the fade thread.
		synchronized(mParameterLockObject)
		{
			iPhoneState = mPhoneState;
		}
		
		// During a call the volume is held, so the fade resumes where it stood once the call ends.
		if(iPhoneState != TelephonyManager.CALL_STATE_IDLE)
		{
			return;
		}
		
		// The ratio reaches exactly 1.0 through the clamp below, so this branch is taken on the
		// next tick.
		if(mfAlarmVolumeRatio >= 1.0)
		{
			// タイマーストップ
			synchronized(mTimerLockObject)
			{
				if(mVolumeUpTimer != null)
				{
					mVolumeUpTimer.cancel();
					mVolumeUpTimer.purge();
					mVolumeUpTimer = null;
				}
			}
			if(mVolumeUpThread != null)
			{
				mVolumeUpThread.interrupt();
				mVolumeUpThread = null;
			}
		}
		else
		{
			mfAlarmVolumeRatio = mfAlarmVolumeRatio + mfVolumeUpUnit;
			
			// For example 0.96 + 0.05 = 1.01, clamped to 1.0.
			if(mfAlarmVolumeRatio > 1.0)
			{
				mfAlarmVolumeRatio = (float)1.0;
			}
			
			synchronized(mMediaPlayerLockObject)
			{
				if(mMp != null)
				{	
					mMp.setVolume(mfAlarmVolumeRatio, mfAlarmVolumeRatio);
				}
				// TTS speech uses the same ratio, so spoken time fades in along with the clips.
				SetParametersOfAlarmTTSEngine(true, streamType, true, mfAlarmVolumeRatio);
			}
		}
	}
	
	// アラーム音停止
	private void StopAlarm(Context context, boolean bCloseApp)
	{
		// Stops the alarm: PrepareFinish halts every sound, timer and thread, the saved volume is
		// restored after a one-second sleep, and when bCloseApp is true and preferences allow it,
		// a broadcast asks for the current time to be spoken. The sleeps run on the calling
		// thread.
		int streamType = AudioManager.STREAM_MUSIC;
		if(mAlarmStreamType == 1)
		{
			streamType = AudioManager.STREAM_ALARM;
		}
		// Everything is halted before the volume is restored, so nothing plays at the restored
		// level.
		PrepareFinish();
		
		// When the sound is not playable now, no time is spoken. A volume raised before the ringer
		// was switched to vibrate or silent is still restored below.
		if(CheckPlayableAlarmSound(mbAlarmEvenSilentMode) == false)
		{
			bCloseApp = false;
		}
		
		// Records whether the one-second sleep already happened, so it is not repeated below.
		boolean bRestoredVolume = false;
		AudioManager audioManager = (AudioManager)context.getSystemService(AUDIO_SERVICE);
		if (audioManager != null)
		{
			// Only a volume captured by StartAlarm is restored.
			if(mVolumeSave >= 0)
			{
				// ボリューム元に戻す
				ThreadSleep(1 * 1000);
				audioManager.setStreamVolume(streamType, mVolumeSave, 0);
				bRestoredVolume = true;	// リセットする必要なし
			}
		}
		
		// bCloseApp false, from snooze, onDestroy or an unplayable sound, skips speaking the time.
		if(bCloseApp == true)
		{
			SharedPreferences SharedPreferencesAlarmWakeUp = context.getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
			boolean bSpeakTimeAtAlarmStop = SharedPreferencesAlarmWakeUp.getBoolean("Pref_SpeakTimeAtAlarmStop", true);
			if(bSpeakTimeAtAlarmStop == true)
			{
				boolean bSpeakTimeWhileUsingPhone = SharedPreferencesAlarmWakeUp.getBoolean("Pref_SpeakWhileUsingPhone", false);
			
				TelephonyManager telManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				if(telManager != null)
				{
					// During a call, the time is spoken only when Pref_SpeakWhileUsingPhone is on;
					// otherwise the method returns here.
					if(telManager.getCallState() != TelephonyManager.CALL_STATE_IDLE)
					{
						if(bSpeakTimeWhileUsingPhone == false)
						{
							return;
						}
					}
				}
				
				// Without a restore, it still waits a second before asking for the time to be
				// spoken.
				if(bRestoredVolume == false)
				{
					// ボリューム元に戻すまで1秒待ってみる。
					ThreadSleep(1 * 1000);
				}
				// The speak request is broadcast to the app; this activity does not speak it
				// itself.
				SendSpeakNowTimeOnAlarmStop();
			}
		}
	}
    
    /**
     * Broadcasts the speak-time-on-stop action from this app.
     */
    private void SendSpeakNowTimeOnAlarmStop()
	{
	    Intent intent = new Intent();
	    intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SPEAKTIME_ONALARMSTOP");
	    sendBroadcast(intent);
	} 
    
    /**
     * Cancels the gesture, stopper, fade and update timers, interrupts their threads, removes
     * notification 100, cancels vibration, releases the player and stops TTS speech. Each resource
     * is nulled once handled, so repeated calls are harmless.
     */
    private void PrepareFinish()
    {	
    	// The gesture timer is cancelled under its own lock.
    	synchronized(mAlarmStopByScreenFlashLockObject)
    	{
			if(mAlarmStopByScreenFlashTimer != null)
			{
				mAlarmStopByScreenFlashTimer.cancel();
				mAlarmStopByScreenFlashTimer.purge();
				mAlarmStopByScreenFlashTimer = null;
			}
    	}
		
    	synchronized(mTimerLockObject)
    	{
			if(mAlarmStopperTimer != null)
			{
				mAlarmStopperTimer.cancel();
				mAlarmStopperTimer.purge();
				mAlarmStopperTimer = null;
    		}
    	}
		// ThreadSleep swallows interrupts, so an interrupted thread only has its current sleep cut
		// short.
		if(mAlarmStopperThread != null)
		{
			mAlarmStopperThread.interrupt();
			mAlarmStopperThread = null;
    	}
    	synchronized(mTimerLockObject)
    	{
			if(mVolumeUpTimer != null)
			{
				mVolumeUpTimer.cancel();
				mVolumeUpTimer.purge();
				mVolumeUpTimer = null;
			}
    	}
		if(mVolumeUpThread != null)
		{
			mVolumeUpThread.interrupt();
			mVolumeUpThread = null;
		}
    	// The update timer and its thread are handled under the timer lock, as they are created
    	// under it.
    	synchronized(mTimerLockObject)
    	{
    		if(mTimeWavUpdateTimer != null)
    		{
    			mTimeWavUpdateTimer.cancel();
    			mTimeWavUpdateTimer.purge();
    			mTimeWavUpdateTimer = null;
    		}
			if(mTimeWavUpdateThread != null)
			{
				mTimeWavUpdateThread.interrupt();
				mTimeWavUpdateThread = null;
			}
    	}
		
		//ステータスバー削除
		if(mNotificationManager != null)
		{
			// アラーム通知を破棄
			mNotificationManager.cancel(100);
		}
		
		// Cancelling the vibrator ends the repeating pattern started in onCreate.
		if(mVibrator != null)
		{	
			mVibrator.cancel();
			mVibrator = null;
		}
		// The player is stopped, reset and released under its lock, so the completion thread
		// cannot swap it meanwhile.
		synchronized(mMediaPlayerLockObject)
		{
    		//メモリリソース解放
			if(mMp != null)
			{
				try
				{
	    			mMp.stop();
	    			mMp.reset();
	    			mMp.release();
	    			mMp = null;	
				}
				catch(IllegalStateException e)
				{
	    			e.printStackTrace();
				}
			}
			
			// Sets mbTTSStopFlag, so a speech wait loop in progress ends with result 1.
			StopSpeechTTSEngine(mContext);
		}
		
		//アラーム音開始スレッド
		if(mStartAlarmSoundThread != null)
		{
			// Interrupting the sound thread only shortens a sleep in progress; a StartAlarm
			// already running continues.
			mStartAlarmSoundThread.interrupt();
			mStartAlarmSoundThread = null;
		}
    }
    
    /**
     * Creates the wake lock once, with flags chosen by platform level, and acquires it
     * non-reference-counted with a timeout of 1,800,000 ms (30 minutes), so a single release drops
     * it and it lapses on its own.
     */
    private void WakeUpScreenOn(Context context)
    {
    	if(mPmWakeLock == null)
    	{
    		// Levels above JELLY_BEAN use a partial lock plus the keep-screen-on window flag;
    		// older levels use a full wake lock.
    		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) // Jelly Bean MR1(Android 4.2)+  
			{
				mPmWakeLock = WakeUpScreenOn_OverJ(context);
			} 
			else
			// 4.2未満
			{
				mPmWakeLock = WakeUpScreenOn_UnderJ(context);
			}
    	}
    	
        if (mPmWakeLock != null)
        {
            mPmWakeLock.setReferenceCounted(false);
            mPmWakeLock.acquire(1800000L);
        }
    }

	@SuppressWarnings("deprecation")
	private PowerManager.WakeLock WakeUpScreenOn_OverJ(Context context)
    {
		PowerManager.WakeLock wl = null;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null)
        {
        	// A partial lock with ACQUIRE_CAUSES_WAKEUP turns the screen on, and the window flag
        	// on the next line keeps it on.
        	wl = pm.newWakeLock(getPMLevelAndFlagOverJellyBean(), DEF_ALARMWAKEUP_STRING_TAG);
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	SetShowWhenLockedAndDismissKeyGuard();
        }
    	return wl;
    }
    
    /**
     * Shows the activity over the lock screen and asks for the keyguard to be dismissed, by
     * activity methods on O_MR1 and later and by window flags before.
     */
    private void SetShowWhenLockedAndDismissKeyGuard()
    {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
		{
			SetShowWhenLockedAndDismissKeyGuard_OverOMR1();
		}
		else
		{
			SetShowWhenLockedAndDismissKeyGuard_UnderOMR1();
		}
    }
    
    @TargetApi(Build.VERSION_CODES.O_MR1)
    private void SetShowWhenLockedAndDismissKeyGuard_OverOMR1()
    {
    	setShowWhenLocked(true);
		setTurnScreenOn(true);
		KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		// The dismissal request has no callback; the user may still need to unlock.
		km.requestDismissKeyguard(this, null);
    }
    
    /**
     * Window flags for levels before O_MR1, cleared again in
     * ClearShowWhenLockedAndDismissKeyGuard_UnderOMR1.
     */
    @SuppressWarnings("deprecation")
	private void SetShowWhenLockedAndDismissKeyGuard_UnderOMR1()
    {
    	Window window = getWindow();
    	if(window != null)
    	{
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);         		

    	}
    }
    
    /**
     * Undoes the lock-screen setup on destroy, choosing the same path by platform level.
     */
    private void ClearShowWhenLockedAndDismissKeyGuard()
    {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
		{
			ClearShowWhenLockedAndDismissKeyGuard_OverOMR1();
		}
		else
		{
			ClearShowWhenLockedAndDismissKeyGuard_UnderOMR1();
		}
    }
    
    /**
     * Only show-when-locked and turn-screen-on are reset; the earlier dismissal request is not
     * undone.
     */
    @TargetApi(Build.VERSION_CODES.O_MR1)
    private void ClearShowWhenLockedAndDismissKeyGuard_OverOMR1()
    {
    	setShowWhenLocked(false);
		setTurnScreenOn(false);
    }
    
    /**
     * Clears both window flags set before O_MR1.
     */
    @SuppressWarnings("deprecation")
	private void ClearShowWhenLockedAndDismissKeyGuard_UnderOMR1()
    {
    	Window window = getWindow();
    	if(window != null)
    	{
			window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

    	}
    }

    @SuppressWarnings("deprecation")
    private PowerManager.WakeLock WakeUpScreenOn_UnderJ(Context context)
    {
    	PowerManager.WakeLock wl = null;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null)
        {
        	wl = pm.newWakeLock(getPMLevelAndFlagUnderJellyBean(), DEF_ALARMWAKEUP_STRING_TAG);
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    	return wl;
    }
    
	/**
	 * Releases the wake lock if held and forgets it; on levels above JELLY_BEAN it also clears
	 * keep-screen-on through mHandler, so the window change runs on the UI thread.
	 */
	private void ReleaseScreenOn()
	{
        if (mPmWakeLock != null)
        {
        	if(mPmWakeLock.isHeld())
        	{
        		mPmWakeLock.release();
        	}
        	mPmWakeLock = null;
        	
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) // Jelly Bean MR1(Android 4.2)+  
            {
    			mHandler.post(
    					new Runnable()
    					{
    						@SuppressLint("Wakelock")
							@Override
    						public void run()
    						{
    							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    						}	
    					}	
    			);
            }
        }
	}
    
    /**
     * Repeats the lock-screen setup already done from WakeUpScreenOn.
     */
    private void DisableKeyGuard(Context context)
    {
    	SetShowWhenLockedAndDismissKeyGuard();
    }
    
    /**
     * Lollipop and later use a separate small icon.
     */
    @SuppressLint("WrongConstant")
	private int GetAlarmNotification_SmallIconResId()
	{
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? GetAlarmNotification_SmallIconResId_OverL() : GetAlarmNotification_SmallIconResId_UnderL();
	}
    
    private int GetAlarmNotification_SmallIconResId_OverL()
    {
		return R.drawable.ic_wakeup_notification_small;
    }
    
    private int GetAlarmNotification_SmallIconResId_UnderL()
    {
    	return R.drawable.ic_icon_alarm_notify;
    }

    /**
     * Partial lock that wakes the device and keeps the screen on briefly after release.
     */
    private int getPMLevelAndFlagOverJellyBean()
    {
    	return PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
    }
    
	/**
	 * Full wake lock with the same wake-up flags for older levels.
	 */
	@SuppressWarnings("deprecation")
	private int getPMLevelAndFlagUnderJellyBean()
	{
		return PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
	}
	
    // 通知バー発行
    // 引数2……ティッカー文字列
    // 引数3……通知ウインドウのタイトル文字列
    // 引数4……Message文字列
    // 引数5……LED色コード
    public void MakeNotificationBar(Context context, String strTicker, String strTitle, String strMessage, int iLightColorCode)
    {
    	// Builds the alarm notification on a channel on Oreo and later, or with priority and
    	// lights before.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    	{
    		MakeNotificationBar_OverO(context, strTicker, strTitle, strMessage, iLightColorCode);
    	}
    	else
    	{
    		MakeNotificationBar_UnderO(context, strTicker, strTitle, strMessage, iLightColorCode);
    	}
    }
    
    /**
     * Posts notification 100 on the alarm channel; tapping it broadcasts the stop action that
     * AlarmWakeUpEventReceiver handles. On this path the LED comes from the channel, so
     * iLightColorCode and the priority are not applied.
     */
    @TargetApi(Build.VERSION_CODES.O)
	public void MakeNotificationBar_OverO(Context context, String strTicker, String strTitle, String strMessage, int iLightColorCode)
    {
    	try
    	{
    		// Any earlier alarm notification is removed first.
    		if(mNotificationManager != null)
    		{
	    		// アラーム通知を破棄
	    		mNotificationManager.cancel(100);
    		}
    		
    		// ----------------------------------- 通知intentの設定
    		int requestCode = 0;
    		
			Intent intent = new Intent();
			intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_STOP");
			// The request code is derived from the stop action and the alarm number, so each alarm
			// keeps its own PendingIntent.
			requestCode = VoiceTimeSignalLib.makePendingIntentRequestCode(context, "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_STOP", mAlarmNo);
			
			// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
			// request code.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
			int iPriority = GetAvailableNotificationPriority();

			int iSmallIconResId = GetAlarmNotification_SmallIconResId();
	    	Bitmap bmpIcon48 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon_alarm_notify);
	    
			Notification notification = new Notification.Builder(context, "NOTIFCHID_ALARM")
			       .setContentTitle(strTitle) 	// 通知ウインドウ文字列
			       .setContentText(strMessage) 	// Message文字列
			       .setSmallIcon(iSmallIconResId)	// アイコン
			       .setColor(ContextCompat.getColor(context, R.color.colorAccent))
			       .setContentIntent(pendingIntent)
			       .setLargeIcon(bmpIcon48)
			       .setTicker(strTicker)		// タイトルバー文字列
			       .setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setOngoing(false)
			       .build();
			if(notification != null)
			{
		        // Assigning the flags replaces everything the builder set, so setAutoCancel has no
		        // effect and only FLAG_NO_CLEAR remains.
		        notification.flags = Notification.FLAG_NO_CLEAR;
		        notification.contentIntent = pendingIntent;
		    	mNotificationManager.notify(100, notification);
			}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Pre-Oreo version: same notification, plus priority and LED lights set on the notification.
     */
    @SuppressWarnings("deprecation")
	public void MakeNotificationBar_UnderO(Context context, String strTicker, String strTitle, String strMessage, int iLightColorCode)
    {
    	try
    	{
    		if(mNotificationManager != null)
    		{
	    		// アラーム通知を破棄
	    		mNotificationManager.cancel(100);
    		}
    		
    		// LED code 0 means off: black with zero on and off times.
    		int iLightColor = 0;
    		int iLightOnMS = 0;
    		int iLightOffMS = 0;
    		    		
	    	// A nonzero code blinks its color 500 ms on and 1000 ms off.
	    	if(iLightColorCode != 0)
	    	{
	    		iLightColor = GetColorFromColorCode(iLightColorCode);
	    		iLightOnMS = 500;
	    		iLightOffMS = 1000;
	    	}
	    	else
	    	{
	    		iLightColor = Color.BLACK;
	    	}
	    
			// ----------------------------------- 通知intentの設定
			
			Intent intent = new Intent();
			intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_STOP");
			int requestCode = VoiceTimeSignalLib.makePendingIntentRequestCode(context, "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_STOP", mAlarmNo);
			
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			int iPriority = GetAvailableNotificationPriority();
			int iSmallIconResId = GetAlarmNotification_SmallIconResId();
			
			Bitmap bmpIcon48 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon_alarm_notify);
			
			// The builder is created without a channel id, as on this path there is no channel.
			Notification notification = new NotificationCompat.Builder(context)
				.setContentTitle(strTitle) 	// 通知ウインドウ文字列
				.setContentText(strMessage) 	// Message文字列
				.setSmallIcon(iSmallIconResId)	// アイコン
				.setColor(ContextCompat.getColor(context, R.color.colorAccent))
				.setContentIntent(pendingIntent)
				.setPriority(iPriority)
				.setLargeIcon(bmpIcon48)
				.setTicker(strTicker)		// タイトルバー文字列
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setOngoing(false)
				.setLights(iLightColor, iLightOnMS, iLightOffMS)
				.build();
			
			if(notification != null)
			{
				// As on the Oreo path, this assignment leaves FLAG_NO_CLEAR as the only flag.
				notification.flags = Notification.FLAG_NO_CLEAR;
				notification.contentIntent = pendingIntent;
				mNotificationManager.notify(100, notification);
			}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    /**
     * PRIORITY_MAX from JELLY_BEAN on, otherwise the default.
     */
    @SuppressWarnings("deprecation")
    private int GetAvailableNotificationPriority()
    {
    	int iPriorityMax = Notification.PRIORITY_DEFAULT;
    	
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    	{
    		iPriorityMax = Notification.PRIORITY_MAX;
    	}
    	return iPriorityMax; 
    }

    /**
     * Maps the stored LED code to a color; codes 1 and 3 to 7 have their own colors and any other
     * code, including the default 2, gives white.
     */
    int GetColorFromColorCode(int iColorCode)
    {
    	int iColor = Color.WHITE;
    	
    	switch(iColorCode)
    	{
    		case 1:
    		{
    			iColor = Color.BLUE;
    			break;
    		}
    		case 3:
    		{
    			iColor = Color.RED;
    			break;
    		}
    		case 4:
    		{
    			iColor = Color.GREEN;
    			break;
    		}
    		case 5:
    		{
    			iColor = Color.YELLOW;
    			break;
    		}
    		case 6:
    		{
    			iColor = Color.CYAN;
    			break;
    		}
    		case 7:
    		{
    			iColor = Color.MAGENTA;
    			break;
    		}
    	}
    	
    	return iColor;
    }
    
    /**
     * Acts on key-up only, while the alarm runs. Menu and volume keys follow their snooze
     * preference: a test alarm stops, a real one snoozes or stops by its snooze setting. Back
     * always consumes the event, and on a real alarm with its preference off it asks for
     * confirmation instead.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Key-down events go straight to the default handling.
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			int keyCode = event.getKeyCode();
			switch (keyCode)
			{
			// Menu: with Pref_SnoozeByMenukey off, the key does nothing to the alarm.
			case KeyEvent.KEYCODE_MENU:
			{
				boolean	bAlarmRunning = false;
				
				synchronized(mParameterLockObject)
				{
					bAlarmRunning = mbAlarmRunning;
				}
				if (bAlarmRunning == true)
				{
					SharedPreferences SharedPreferencesAlarmWakeUp = getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
					boolean bSnoozeByMenuKey = SharedPreferencesAlarmWakeUp.getBoolean("Pref_SnoozeByMenukey", true);
					// A test alarm stops and speaks the time, since it cannot snooze.
					if(mbAlarmTest == true)
					{
						if (bSnoozeByMenuKey == true)
						{
							StopAlarm(mContext, true);
							
					    	synchronized(mParameterLockObject)
					    	{
					    		mbAlarmRunning = false;
					    	}
					    	
							ActivityFinishAndRemoveTask(mContext);
						}
					}
					else
					{
						// Only the snooze path returns true here; a stop falls through to the
						// default handling after finishing.
						if (bSnoozeByMenuKey == true)
						{
							synchronized(mParameterLockObject)
							{
								mShakeDetectable = false;
							}
							if(mbSnooze == true)
							{
								// スヌーズに
								Snooze(mContext, mAlarmNo);	
								return true;
							}
							else
							{
								StopAlarm(mContext, true);	
						    	
						    	synchronized(mParameterLockObject)
						    	{
						    		mbAlarmRunning = false;
						    	}
								
								ActivityFinishAndRemoveTask(mContext);
							}
						}
					}
				}
				break;
			}
			// Back: while the alarm runs, the event is always consumed.
			case KeyEvent.KEYCODE_BACK:
			{
				boolean	bAlarmRunning = false;
				
				synchronized(mParameterLockObject)
				{
					bAlarmRunning = mbAlarmRunning;
				}
				
				if (bAlarmRunning == true)
				{
					SharedPreferences SharedPreferencesAlarmWakeUp = getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
					
					boolean bSnoozeByBackKey = SharedPreferencesAlarmWakeUp.getBoolean("Pref_SnoozeByBackkey", true);
					// A test alarm stops either way; Pref_SnoozeByBackkey only decides whether the
					// time is spoken.
					if(mbAlarmTest == true)
					{
						if (bSnoozeByBackKey == true)
						{
							StopAlarm(mContext, true);
						}
						else
						{
							StopAlarm(mContext, false);	
						}
				    	
				    	synchronized(mParameterLockObject)
				    	{
				    		mbAlarmRunning = false;
				    	}
				    	
						ActivityFinishAndRemoveTask(mContext);
					}
					else
					{
						// Real alarm with the preference on: snooze, or stop when snooze is off.
						if (bSnoozeByBackKey == true)
						{
							synchronized(mParameterLockObject)
							{
								mShakeDetectable = false;
							}
							if(mbSnooze == true)
							{
								// スヌーズに
								Snooze(mContext, mAlarmNo);
							}
							else
							{
								StopAlarm(mContext, true);	
						    	
						    	synchronized(mParameterLockObject)
						    	{
						    		mbAlarmRunning = false;
						    	}
								
								ActivityFinishAndRemoveTask(mContext);
							}
						}
						else
						{
							// With the preference off, the dialog decides, and the alarm keeps
							// ringing until the user answers.
							AskAlarmStop();		
						}
					}
					return true;
				}
				break;
			}
			// Both volume keys behave like the menu key, under Pref_SnoozeByVolumekey.
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			{
				boolean	bAlarmRunning = false;
				
				synchronized(mParameterLockObject)
				{
					bAlarmRunning = mbAlarmRunning;
				}
				
				if (bAlarmRunning == true)
				{
					SharedPreferences SharedPreferencesAlarmWakeUp = getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
					boolean bSnoozeByVolumeKey = SharedPreferencesAlarmWakeUp.getBoolean("Pref_SnoozeByVolumekey", true);
					
					// A test alarm stops and speaks the time; with the preference off the key is
					// left to the default handling.
					if(mbAlarmTest == true)
					{
						if (bSnoozeByVolumeKey == true)
						{
							StopAlarm(mContext, true);	
					    	synchronized(mParameterLockObject)
					    	{
					    		mbAlarmRunning = false;
					    	}
					    	 
							ActivityFinishAndRemoveTask(mContext);
						}
					}
					else
					{
						if (bSnoozeByVolumeKey == true)
						{
							synchronized(mParameterLockObject)
							{
								mShakeDetectable = false;
							}
							if(mbSnooze == true)
							{
								// スヌーズに
								Snooze(mContext, mAlarmNo);
								return true;
							}
							else
							{
								StopAlarm(mContext, true);	
						    	
						    	synchronized(mParameterLockObject)
						    	{
						    		mbAlarmRunning = false;
						    	}
								
								ActivityFinishAndRemoveTask(mContext);
							}
						}
					}
				}
				break;
			}
			}
		}
		
		// Events not consumed above reach the default handling.
		return super.dispatchKeyEvent(event);
	}
    
    /**
     * Non-cancelable dialog asking whether to stop; Yes stops, speaking the time when allowed, and
     * finishes, and No leaves the alarm ringing.
     */
    private void AskAlarmStop()
    {
        String strTitle = getResources().getString(R.string.txt_AlarmWakeUp_StopAndExit_Title);
		String strMsg = getResources().getString(R.string.txt_AlarmWakeUp_StopAndExit_Message);
		String strYes = getResources().getString(R.string.txt_Yes);
		String strNo = getResources().getString(R.string.txt_No);
          
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(strTitle);
		builder.setMessage(strMsg);
		builder.setIcon(android.R.drawable.ic_menu_help);

		// OK button
		builder.setPositiveButton(strYes, 
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Same stop sequence as the Stop button.
					StopAlarm(mContext, true);
					synchronized(mParameterLockObject)
					{
						mbAlarmRunning = false;
					}
					ActivityFinishAndRemoveTask(mContext);
				}
			}
		);
 
		builder.setNegativeButton(strNo, 
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Do Nothing
				}
			}
		);
 
		// Not cancelable, so the dialog can only close through one of its two buttons.
		builder.setCancelable(false);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
    }
    
    /**
     * Broadcasts the CPU-release action from this app; onCreate sends it only for real alarms.
     */
    private void SendCPURelease()
    {
	    Intent intent = new Intent();
	    intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_CPU_RELEASE");
	    sendBroadcast(intent);
    }
    
    /**
     * Forwards stream and volume to the listener, which rebuilds both parameter sets used by later
     * speak calls.
     */
    private void SetParametersOfAlarmTTSEngine(boolean bParameterUpdate, int iStreamType, boolean bSetVolume, float fVolume)
    {
    	if(mAlarmTTSInitListener != null)
    	{
    		mAlarmTTSInitListener.SetTTSParam(bParameterUpdate, iStreamType, bSetVolume, fVolume);
    	}
    }
    
    /**
     * Speaks each part of the list and waits for the last to finish. It returns 0 on success, 1
     * when it is stopped, paused or interrupted by a call, and -1 after an engine error. The first
     * part flushes the queue and later parts are queued after a short silence. Completion is
     * polled every 100 ms, at most 600 times, about 60 s.
     */
    private int SpeechWithAlarmTTSEngine(Context context, ArrayList<String> SeparatedTextList, int iVoiceRate, int iVoicePitch)
    {
    	int iSpeechResult = 0;			// 戻り値
    	int iCheckStopReleaseTime = 100;	// 発声終了を確認する間隔(ms)
    	int iTTSTimeOutCount = 600;		// 発声終了待ちの最大回数
    	int iSpeakCount = SeparatedTextList.size();
    	
    	// An empty list returns 0 without touching the engine.
    	if(mAlarmTTSInitListener == null || iSpeakCount <= 0)
    	{
    		return iSpeechResult;
    	}
    	
		// Stored values are tenths: rate 10 gives 1.0 and pitch 12 gives 1.2.
		float fSpeechRate = iVoiceRate / (float)10.0;
		mAlarmTextToSpeech.setSpeechRate(fSpeechRate);
		
		float fPitch = iVoicePitch / (float)10.0;
		mAlarmTextToSpeech.setPitch(fPitch);

		String strTTSText = "";
		// The counter and stop flag are reset before queuing, so earlier callbacks do not count
		// toward this speech.
		synchronized(mAlarmTTSParam_LockObject)
		{
			mAlarmTTSspeakCompletedCounter = 0;
			mbTTSStopFlag = false;
		}
		
		// リストの一発目を実行
		strTTSText = SeparatedTextList.get(0);
		// The first part is spoken with bClear true, which stops anything still speaking and
		// flushes the queue.
		iSpeechResult = mAlarmTTSInitListener.SpeechText(strTTSText, true);
		if(iSpeechResult == 0)
		{
		 	// Each later part is preceded by a silence of (2.0 - rate) × 300 ms: rate 1.0 gives
		 	// 300 ms, rate 1.5 gives 150 ms, and rate 2.0 gives 0, which SilentTime skips.
		 	for(int iSpeakMainDataCount = 1; iSpeakMainDataCount < iSpeakCount; iSpeakMainDataCount++)
		   	{
		   		// 無音声時報
		   		mAlarmTTSInitListener.SilentTime((long)((2.0f - fSpeechRate) * 300.0f));
		   		
		   		// 音声
		   		strTTSText = SeparatedTextList.get(iSpeakMainDataCount);
		   		// A nonzero result from SpeechText, -1 for empty text, ends the queuing early.
		   		iSpeechResult = mAlarmTTSInitListener.SpeechText(strTTSText, false);
		   		if(iSpeechResult != 0)
			   	{
			   		break;
			   	}
		   	}
		}
		
		if(iSpeechResult == 0)	// 発声完了待ち
		{
		   	int iTimeoutCounter = 0;
		   	while(true)
		   	{
		   		boolean bAlarmRunning = false;
		   		boolean bAlarmPausing = false;
		   		synchronized(mParameterLockObject)
				{
					bAlarmRunning = mbAlarmRunning;
					bAlarmPausing = mbAlarmPausing; 
				}
				// A cleared running flag or a pause stops speech at once and returns 1.
				if(bAlarmRunning == false || bAlarmPausing == true)
				{
					iSpeechResult = 1;
					mAlarmTTSInitListener.StopSpeech();
					break;
				}
				
		   		int iSpeakCompleteMain = 0;
		   		boolean bSpeakStopFlag = false;
		   		
		   		synchronized(mAlarmTTSParam_LockObject)
		   		{
		   			iSpeakCompleteMain = mAlarmTTSspeakCompletedCounter;	// 本当のデーターの終わり、の目安
		   			bSpeakStopFlag = mbTTSStopFlag;
		   		}
		   		// Done once the count reaches the number of parts; the error value
		   		// DEF_TTS_SPEAK_COMPLETE_MAX also satisfies this and gives -1.
		   		if(iSpeakCompleteMain >= iSpeakCount)
				{
		   			// エラー終了の場合
		   			if(iSpeakCompleteMain >= VoiceTimeSignal.DEF_TTS_SPEAK_COMPLETE_MAX)
		   			{
		   				iSpeechResult = -1;
		   			}
					break;
				}

	   			// The flag set by StopSpeechTTSEngine ends the wait.
	   			if(bSpeakStopFlag == true)
	   			{
		   			iSpeechResult = 1;
	   				break;
	   			}
	   			else
	   			{
	   				int iPhoneState = 0;
	   				synchronized(mParameterLockObject)
	   				{
	   					iPhoneState = mPhoneState;
	   				}
	   				// A call that becomes active mid-speech stops it.
	   				if(iPhoneState != TelephonyManager.CALL_STATE_IDLE)
	   				{
		      			iSpeechResult = 1;
	   					mAlarmTTSInitListener.StopSpeech();
	   					break;
	   				}
	   			}
		   		
		    	ThreadSleep(iCheckStopReleaseTime);
		   		iTimeoutCounter++;
		   		// After 600 polls the wait gives up and returns the last result, normally 0.
		   		if(iTimeoutCounter >= iTTSTimeOutCount)
		   		{
			   		// 強制待ち脱出。
		    		break;
		    	}
		   	}
		}
		
		return iSpeechResult;
    }

    /**
     * Receives engine setup results and wraps the engine calls used by this activity; its
     * synchronized methods serialize speaking, parameter updates and stopping.
     */
    class AlarmTTSInitListener implements TextToSpeech.OnInitListener
    {
    	
		/**
		 * Picks Japanese or English by default locale, records whether the engine can use it,
		 * stores that in Pref_Temp_TTSEngine_Available for other parts of the app, and sets the
		 * init-done flag last.
		 */
		@Override
		synchronized public void onInit(int iStatus)
		{	
			synchronized(mAlarmTTSParam_LockObject)
			{
				// Held false during setup, so waiters do not read availability before it is
				// decided.
				mbTTSListenerInitDone = false;
			}
			
			if (iStatus == TextToSpeech.SUCCESS)
			{
				Locale locale = Locale.ENGLISH;
				if(mbJapaneseLocale == true)
				{
					locale = Locale.JAPANESE;
				}
				// ロケールが使用可能かチェック
				if (mAlarmTextToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE)
				{
					// The language is set only when isLanguageAvailable reports at least
					// LANG_AVAILABLE; otherwise the engine is marked unusable and the alarm uses
					// recorded clips.
					mAlarmTextToSpeech.setLanguage(locale);
					synchronized(mAlarmTTSParam_LockObject)
					{
						mbAlarmTTSavailable = true;
					}
				}
				else
				{
					synchronized(mAlarmTTSParam_LockObject)
					{
						mbAlarmTTSavailable = false;	
					}
				}
				// The progress listener is attached even when the language is unavailable.
				SetUtteranceProgressListener();
			}
			else
			{
				synchronized(mAlarmTTSParam_LockObject)
				{
					mbAlarmTTSavailable = false;
				}
			}
			
			// TTSが使用可能かどうかを他のサービスにも通知
			boolean bAvailable = false;
			
			synchronized(mAlarmTTSParam_LockObject)
			{
				bAvailable = mbAlarmTTSavailable;
			}
			
			SharedPreferences SharedPreferencesAlarmWakeUp = getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
			SharedPreferences.Editor ed = SharedPreferencesAlarmWakeUp.edit();
			ed.putBoolean("Pref_Temp_TTSEngine_Available", bAvailable);
			// commit writes synchronously, so the value is stored before init is reported done.
			ed.commit();		
			
			synchronized(mAlarmTTSParam_LockObject)
			{
				// Set last, after availability and the preference, so WaitForTTSReady sees a
				// settled result.
				mbTTSListenerInitDone = true;
			}
		}
		
		/**
		 * Counts finished utterances; either error callback forces the count to the maximum so the
		 * wait loop ends with -1.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		private void SetUtteranceProgressListener()
		{			
			mAlarmTextToSpeech.setOnUtteranceProgressListener(
					new UtteranceProgressListener()
					{
						@Override
						public void onStart(String utteranceId)
						{
							// 発声開始
						}
						@Override
						public void onDone(String utteranceId)
						{
							// 発声ステイタス更新
							synchronized(mAlarmTTSParam_LockObject)
							{
								// Every utterance uses the same id, so each onDone adds one
								// regardless of which part finished.
								mAlarmTTSspeakCompletedCounter++;
							}
							
						}
						@Override
						public void onError(String utteranceId)
						{
							// エラーとなれば、指定したText数分発声したものとみなす(強制終了)。
							synchronized(mAlarmTTSParam_LockObject)
							{
								// The older error callback forces the same early end as the newer
								// one below.
								mAlarmTTSspeakCompletedCounter = VoiceTimeSignal.DEF_TTS_SPEAK_COMPLETE_MAX;
							}
						}
						@Override
						public void onError(String utteranceId, int errorCode)
						{
							// The newer callback calls super before setting the same forced count.
							super.onError(utteranceId, errorCode);
							// エラーとなれば、指定したText数分発声したものとみなす(強制終了)。
							synchronized(mAlarmTTSParam_LockObject)
							{
								mAlarmTTSspeakCompletedCounter = VoiceTimeSignal.DEF_TTS_SPEAK_COMPLETE_MAX;
							}
						}
					}
			);
		}
		
		/**
		 * Older completion callback that counts finished utterances the same way as onDone.
		 */
		@SuppressWarnings("deprecation")
		private void SetUtteranceProgressListenerUnderICS()
		{
			mAlarmTextToSpeech.setOnUtteranceCompletedListener(
					new TextToSpeech.OnUtteranceCompletedListener()
					{
						@Override
						public void onUtteranceCompleted(String utteranceId)
						{
							// 発声ステイタス更新
							synchronized(mAlarmTTSParam_LockObject)
							{
								mAlarmTTSspeakCompletedCounter++;
							}
						}
					}
			);
		}
		
		/**
		 * Queues one text and returns the engine's result, or -1 when there is no engine or the
		 * text is empty.
		 */
		synchronized private int SpeechText(String strText, boolean bClear)
		{
			int iSpeachTextStatus = -1;
			
			if(mAlarmTextToSpeech != null)
			{
				if(strText.length() > 0)
				{
					int iQueueMuode = TextToSpeech.QUEUE_ADD;
					
					// Clearing stops current speech and switches to QUEUE_FLUSH, so this text
					// replaces anything queued.
					if(bClear == true)
					{
						if(mAlarmTextToSpeech.isSpeaking() == true)
						{
							mAlarmTextToSpeech.stop();
						}
						iQueueMuode = TextToSpeech.QUEUE_FLUSH;
					}
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) // Lollipop(Android 5.0)以上 
					{
						iSpeachTextStatus = SpeachTextOverLollipop(strText, iQueueMuode);
					}
					else
					{
						iSpeachTextStatus = SpeachTextUnderLollipop(strText, iQueueMuode);	
					}
				}
			}
			return iSpeachTextStatus;
		}
		
		/**
		 * An empty Bundle is passed as null; the utterance id is fixed.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		private int SpeachTextOverLollipop(String strText, int iQueueMuode)
		{
			int iSpeakTextStatus = -1;
			if(mAlarmTTSParamBundle.size() > 0)
			{
				iSpeakTextStatus = mAlarmTextToSpeech.speak(strText, iQueueMuode, mAlarmTTSParamBundle, "VoiceTimeSignal_AlarmTTS");
			}
			else
			{
				iSpeakTextStatus = mAlarmTextToSpeech.speak(strText, iQueueMuode, null, "VoiceTimeSignal_AlarmTTS");
			}
			return iSpeakTextStatus;
		}
		
		/**
		 * Pre-Lollipop variant using the parameter map; an empty map is passed as null.
		 */
		@SuppressWarnings("deprecation")
		private int SpeachTextUnderLollipop(String strText, int iQueueMuode)
		{
			int iSpeakTextStatus = -1;
			
			if(mAlarmTTSParamHashMap.size() > 0)
			{
				iSpeakTextStatus = mAlarmTextToSpeech.speak(strText, iQueueMuode, mAlarmTTSParamHashMap);
			}
			else
			{
				iSpeakTextStatus = mAlarmTextToSpeech.speak(strText, iQueueMuode, null);
			}
			return iSpeakTextStatus;
		}
		
		/**
		 * Rebuilds both parameter sets from scratch: the map always gets its utterance id, and
		 * stream and volume are added only when requested.
		 */
		synchronized private void SetTTSParam(boolean bTTSParameterUpdate, int iStreamType, boolean bSetVolume, float fVolume)
		{
			mAlarmTTSParamBundle.clear();
			mAlarmTTSParamHashMap.clear();
			// The map's utterance id replaces the one CreateTTS put there.
			mAlarmTTSParamHashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "VoiceTimeSignal_AlarmTTS"); 

			// Stream type goes into the map as a string and into the Bundle as an int.
			if(bTTSParameterUpdate==true)
			{
				mAlarmTTSParamHashMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(iStreamType));
				mAlarmTTSParamBundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, iStreamType);
			}
	
			if(bSetVolume == true)
			{
				mAlarmTTSParamHashMap.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(fVolume));
				mAlarmTTSParamBundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, fVolume);
			}
		}	
		
		/**
		 * Queues a silence of the given length after what is already queued; zero or negative
		 * lengths are ignored.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		synchronized private void SilentTime(long lTimeMillis)
		{
			if(lTimeMillis > 0)
			{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) // Lollipop(Android 5.0)以上 
				{
					mAlarmTextToSpeech.playSilentUtterance(lTimeMillis, TextToSpeech.QUEUE_ADD, null);		
				}
				else
				{
					mAlarmTextToSpeech.playSilence(lTimeMillis, TextToSpeech.QUEUE_ADD, null);
				}
			}
		}
		
		/**
		 * Stops the engine only while it is speaking; safe to call with no engine.
		 */
		synchronized private void StopSpeech()
		{
			if(mAlarmTextToSpeech != null)
			{
				if(mAlarmTextToSpeech.isSpeaking() == true)
				{
					mAlarmTextToSpeech.stop();
				}
			}
		}
    }
    
	/**
	 * Stops speech and sets mbTTSStopFlag, so a wait loop in SpeechWithAlarmTTSEngine ends with
	 * result 1.
	 */
	private void StopSpeechTTSEngine(Context context)
	{
		if(mAlarmTTSInitListener != null)
		{
			mAlarmTTSInitListener.StopSpeech();	
			synchronized(mAlarmTTSParam_LockObject)
			{
				mbTTSStopFlag = true;
			}
		}
	}
	
    /**
     * Sleeps and swallows any exception, including an interrupt, so an interrupt only cuts the
     * current sleep short and the caller carries on.
     */
    private void ThreadSleep(long lMS)
	{
		try
		{
			Thread.sleep(lMS);
		}
		catch(Exception ex)
		{
    		
		}
	}
}
