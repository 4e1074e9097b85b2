package jp.gr.java_conf.matchama.VoiceTimeSignal;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class VoiceTimeSignalService extends Service
{
	/////////////////////////////////
	/// 変数達
	/////////////////////////////////
	//リモートコントロールレシーバのコンポーネント
	private static ComponentName mRemoteControlResponder;

	private Context mContext = null;

	//時間経過読み上げ設定
	private boolean mbSpeakTimeByMediaButton = false;
	private boolean mbSpeakTimeByDeviceShake = false;
	//LED通知設定
	private boolean mbTimeSignalLed = true;
	private int mTimeSignalLedColor = 2;
	private boolean mbTimeSignalLed_30 = true;
	private int mTimeSignalLedColor_30 = 6;

	//端末状態保存用
	private int mRingerMode = AudioManager.RINGER_MODE_NORMAL;

	//他のスレッドと共有するパラメタ用オブジェクト
	private Object mParameterLockObject = new Object();
	//加速度センサ判断クラスのオブジェクト
	private AccelerometerSensorListener mAccelerometerSensorListener = null;

	//時計画像を消す用
	private Handler mHandler = null;
	private Runnable mEraseClockRunnable = null;

	//時計アプリ消す用
	private Handler mEraseAnalogClockHandler = null;

	//Text To Speech エンジン
	private TextToSpeech mTextToSpeech = null;

	//電話の着信、切断イベント受信リスナー実体
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener()
	{
		public void onCallStateChanged(int state, String incomingNumber)
		{
			// mPhoneState is shared with other threads, so it changes only under the shared lock.
			synchronized (mParameterLockObject)
			{
				//電話の状態を変更する (0-アイドル、1-着信中、2-通話中)
				mPhoneState = state;
			}
		}
	};

	/////////////////////////////////
	/// 基本イベント受信メソッド
	/////////////////////////////////
	@Override
	public void onCreate()
	{
		super.onCreate();

		//変数初期化
		PowerManager.WakeLock wl = LocalWakeLockCPUPowerOn(getApplicationContext(), "VoiceTimeSignal:ServiceWakeLock", false);
		// Set before the Runnable and the TTS setup below, which read mContext.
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

		iFilter.addAction("android.media.RINGER_MODE_CHANGED");

		iFilter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_OSTTSENGINE_VOICETEST");
		iFilter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_OSTTSENGINE_RELOADENGINE");

		// Paired with unregisterReceiver in onDestroy, so the service receives these actions only
		// while it exists.
		registerReceiver(ServiceEventReceiver, iFilter);

		//加速度センサ監視(後で必要に応じてregister)
		mAccelerometerSensorListener = new AccelerometerSensorListener();

		//プリファレンス設定取得
		SharedPreferences pref = getSharedPreferences("VoiceTimeSignal_Pref", Activity.MODE_PRIVATE);

		//リモートコントロールレシーバ登録
		mRemoteControlResponder = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());
		InitializeRemoteControlRegistrationMethods();

		//サービス駆動のスケジュールタイマセット
		InitialScheduleTimerSet(getApplicationContext());

		//現在の着信モードを取得
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		if(am != null)
		{
			mRingerMode = am.getRingerMode();
		}

		//プリファレンス更新
		int vcode = (int)VoiceTimeSignalLib.GetPackageVersionCode(mContext);
		// A fresh install reads 0 here, so the "less than" upgrade steps below also run on a first
		// start.
		int old_vcode = pref.getInt("Pref_product_versioncode", 0);
		// Each upgrade step runs once. The new version code is written only after all steps
		// finish, so if a step fails, every step runs again on the next start.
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
			// Posted on a Handler created on the service's main thread, so the clock is hidden on
			// that thread.
			public void run()
			{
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
			CreateAllNotificationChannels(mContext);
		}

		//フォアグラウンドサービスとして開始
		SetSerivceForeground(true);

		LocalReleaseCPUPowerOn(wl);
	}

	//通知チャンネル生成（8.0以上）（全て）
	private void CreateAllNotificationChannels(Context context)
	{
		String notificationChannelName;

		//マネージャの取得
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager == null)
			return;

		//フォアグラウンドサービス用チャンネルを一旦削除
		try
		{
			// A channel's settings are fixed once it exists, so deleting it first lets the call
			// below create it again with the current settings. A failed delete is only logged.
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
		// Uses the LED fields as they are at the time of the call; changing them later needs
		// ReCreateNotificationChannel.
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
		String notificationChannelName;

		//マネージャの取得
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Matching ignores case; any other id does nothing.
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
		// 5 is the default when the key is missing; 5 becomes 11 after the shift below.
		int shake_level = 5;
		SharedPreferences pref = getSharedPreferences("VoiceTimeSignal_Pref", Activity.MODE_PRIVATE);

		//現在の設定を取得
		shake_level = pref.getInt("Pref_SpeakTime_Ds_ShakeLevel", 5);

		shake_level += 6;	//10→16、15→21
		// The shift can exceed 20 (15 becomes 21), so the value is held to 1..20.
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
		int maxSystemVol = VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_SYSTEM);
		int maxMusicVol = VoiceTimeSignalLib.getStreamMaxVolume(context, AudioManager.STREAM_MUSIC);
		// Stops before the division below when a stream reports no volume steps.
		if(maxSystemVol < 1 || maxMusicVol < 1)
			return;

		// Example: system max 7 and music max 15 give a ratio of about 2.14.
		float ratio = (float)maxMusicVol / maxSystemVol;

		SharedPreferences pref = getSharedPreferences("VoiceTimeSignal_Pref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor;

		//時報音量
		int vol = pref.getInt("Pref_TimeSignal_SetVolume", 0);
		// A value of 0 (unset or muted) is left as it is. Only positive volumes are rescaled.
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
			int code = pref.getInt("Pref_Schedule_type_" + Integer.toString(i), -1);
			if (code == 1)
			{
				// A missing key reads -1, so that slot is skipped.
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
	 * Scales by the ratio, rounds, then clamps to the range. With a ratio of 15/7, volume 3 gives
	 * round(6.43) = 6 and volume 7 gives 15.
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
		SharedPreferences pref = getSharedPreferences("VoiceTimeSignal_Pref", Activity.MODE_PRIVATE);
		boolean onTimer, offTimer, onSpeakTimer, offSpeakTimer;
		int onTime_hour, onTime_minute;
		int offTime_hour, offTime_minute;
		int onSpeakTime_hour, onSpeakTime_minute;
		int offSpeakTime_hour, offSpeakTime_minute;

		onTimer = pref.getBoolean("Pref_TimeSignalOnTimer", false);
		// When an old key is missing, these defaults become the schedule times.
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

		// Each slot is written with its own commit, so a stop part way through leaves the earlier
		// slots already moved.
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
		int scode;
		SharedPreferences pref = getSharedPreferences("VoiceTimeSignal_Pref", Activity.MODE_PRIVATE);

		scode = pref.getBoolean("Pref_SpeakEvenSilentMode", false) ? 3 : 0;
		pref.edit().putInt("Pref_SpeakCodeInSilentMode", scode).commit();
		pref.edit().remove("Pref_SpeakEvenSilentMode").commit();
	}

	//電話の着信中、通話中、切断イベント受信リスナー登録
	private void RegisterPhoneState()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		if(tm != null)
		{
			// The listener gets call-state changes until it is registered again with LISTEN_NONE
			// in UnRegisterPhoneState.
			tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	//電話の着信中、通話中、切断イベント受信リスナー登録解除
	private void UnRegisterPhoneState()
	{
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
		boolean preGetValue1, preGetValue2;

		//他のスレッドとの共有パラメタ
		synchronized (mParameterLockObject)
		{
			preGetValue1 = mbSpeakTimeByMediaButton;
			preGetValue2 = mbSpeakTimeByDeviceShake;
		}

		//リモートコントローラの登録解除
		if(preGetValue1)
			unregisterMediaButtonReceiver();

		//加速度センサリスナーの登録解除
		if(preGetValue2)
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

}
