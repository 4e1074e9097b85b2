package jp.gr.java_conf.matchama.VoiceTimeSignal;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

public class VoiceTimeSignalService extends Service {

	private Context mContext = null;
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
	private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;
	/**
	 * Guards the cached preference fields, mServiceStarted, mPhoneState and mbAudioFocusLose,
	 * which more than one thread may touch.
	 */
	private Object mParameterLockObject = new Object();
	/**
	 * One stop flag per schedule slot, indexed 0 to 9 and guarded by mSoundStopFlagObject. Trigger
	 * 13 clamps any incoming index into this range.
	 */
	private boolean[] mbSoundStopFlagTable = new boolean[10];
	private Object mSoundStopFlagObject = new Object();
	private boolean mbAudioFocusLose = false;
	private int mVoiceEngine = 0;
	private int mVoiceRate = 10;
	private int mVoicePitch = 10;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int receivekey = 1;
		PowerManager.WakeLock cpu_power = null;

		// The wake lock is taken before anything else. Every return path below releases it exactly
		// once, so any new early return must also release it.
		cpu_power = this.LocalWakeLockCPUPowerOn(getApplicationContext(), "VoiceTimeSignal:ServiceWakeLock", false);

		if (intent != null) {
			receivekey = intent.getIntExtra("PARAM_SERVICE_TRIGGER" , receivekey);
		}

		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// The current call state is stored before the listener is registered, so mPhoneState
			// is valid even if no callback ever arrives.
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
		// Preferences are loaded into fields only on the first start of this instance. Later edits
		// must arrive through trigger 9, or they are not seen until the service is recreated.
		if (!loc_isServiceStarted) {
			synchronized (mParameterLockObject) {
				
				mContext = VoiceTimeSignalService.this;

				mServiceStarted = true;
				mbVoiceTimeSignal = pref.getBoolean("Pref_VoiceTimeSignal" , true);
				mbSpeakTimeAtScreenOn = pref.getBoolean("Pref_SpeakTimeAtScreenOn" , false);

				this.mbSpeakTimeByMediaButton = pref.getBoolean("Pref_SpeakTimeByMediaButton" , false);
				if (mbSpeakTimeByMediaButton) {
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
				// If the maximum is 0 or negative, the stored volumes below are kept unclamped. If
				// it is positive, each volume is capped at it, for example a stored 20 with a
				// maximum of 15 becomes 15.
				int maxVolume = VoiceTimeSignalLib.getStreamMaxVolume(mContext , AudioManager.STREAM_MUSIC);
				
				mTimeSignalSound = pref.getInt("Pref_TimeSignal_Sound" , 0);
				mTimeSignalTail = pref.getInt("Pref_TimeSignal_Tail" , 3);
				mTimeSignalSoundCount = pref.getInt("Pref_TimeSignal_SoundCount" , 1);
				mbTimeSignalSpeakHalfHour = pref.getBoolean("Pref_TimeSignal_SpeakHalfHour" , false);
				mbTimeSignalSpecify30minSound = pref.getBoolean("Pref_TimeSignal_Specify30minsound" , false);
				mTimeSignal30minSound = pref.getInt("Pref_TimeSignal_30minsound" , 1);
				mbTimeSignal30Pronunciation = pref.getBoolean("Pref_TimeSignal_30pronunciation", false);
				mbTimeSignalVolumeControl = pref.getBoolean("Pref_TimeSignal_VolumeControl" , false);
				// With no stored value, the default is the full stream volume.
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
			// This runs outside the lock and only on first start, after every field it may read
			// has been filled.
			this.PrepareTimeSignal(mContext);
		}

		// Trigger codes: 90 = stop for settings load, 91 = resume, 3 = time signal,
		// 16 = half-hour signal, 15 = 3 seconds before, 6 = app widget,
		// 9 = settings changed, 10 = voice timer, 13 = stop sound
		if (receivekey == 90) {
			// The wake lock is released here, before stopSelf, because this return skips the
			// release at the end of the method.
			this.StopAllFunctionForLoadSettings();
			this.SendToggleButtonUpdateToMainActivity(mContext, false);
			this.LocalReleaseCPUPowerOn(cpu_power);
			
			this.stopSelf();
			return 0;
		}
		else if (receivekey == 91) {
			this.SendToggleButtonUpdateToMainActivity(mContext, true);
		} else if (receivekey == 3) {

			this.SpeakTimeSignal(mContext, 3);
			// On API 19 and later, the matching timer is reset after each signal. Older versions
			// skip this call.
			if (Build.VERSION.SDK_INT >= 19) {
				this.ResetTimeSignal0Timer(mContext);
			}
			this.LocalReleaseCPUPowerOn(cpu_power);
			return 0;

		} 
		else if (receivekey == 16) {

			this.SpeakTimeSignal(mContext , 16);
			if (Build.VERSION.SDK_INT >= 19) {
				this.ResetTimeSignal30Timer(mContext);
			}
			this.LocalReleaseCPUPowerOn(cpu_power);
			return 0;

		} 
		else if (receivekey == 15) {

			this.SpeakTimeSignal(mContext, 15);
			if (Build.VERSION.SDK_INT >= 19) {
				this.ResetPre3SecTimeSignalTimer(mContext);
			}
			this.LocalReleaseCPUPowerOn(cpu_power);
			return 0;

		} 
		else if (receivekey == 6) {
			int appWidgetIntent = -1;
			if (intent != null) {
				appWidgetIntent = 	intent.getIntExtra("PARAM_APPWIDGET_TYPE" , -1);
				// Only widget type 0 is acted on. Any other value, including a missing extra (-1),
				// is ignored.
				if (appWidgetIntent == 0) {
					this.UpdateControlViewState(mContext, appWidgetIntent);
				}
			}
		} 
		else if (receivekey == 9) {
			if (intent != null) {
				String settingsName = intent.getStringExtra("PARAM_SETTING_NAME");
				this.SettingsChanged(mContext, settingsName);
			}
			this.SendCPURelease();
			
		}
		else if (receivekey == 10) {
			if (intent != null) {
				int soundKind = intent.getIntExtra("PARAM_SCHEDULE_VOICETIMER_SOUND" , -1);
				int soundCount = intent.getIntExtra("PARAM_SCHEDULE_VOICETIMER_COUNT" , 1);
				boolean bSetSoundVolume = intent.getBooleanExtra("PARAM_SCHEDULE_VOICETIMER_SETVOL", false);
				int maxVolume = VoiceTimeSignalLib.getStreamMaxVolume(mContext, AudioManager.STREAM_MUSIC);
				// A maximum of 0 or less is raised to 1, so the default volume and the clamp below
				// never fall under 1.
				if (maxVolume <= 0) {
					maxVolume = 1;
				}
				int soundVolume = intent.getIntExtra("PARAM_SCHEDULE_VOICETIMER_VOLUME", maxVolume);
				boolean bIsTest = intent.getBooleanExtra("PARAM_SCHEDULE_VOICETIMER_TEST" , false);
				// If the extra is missing, this stays -1 and the preference keys below end in
				// "_-1".
				int setVolumeNo = intent.getIntExtra("PARAM_SCHEDULE_NO" , -1);

				if (bIsTest) {
					boolean ringNotificationBeforeOfTest = pref.getBoolean("Pref_Schedule_RingNotification_" + Integer.toString(setVolumeNo) , 
							false);
					int notificationSound = pref.getInt("Pref_Schedule_NotificationSound_" + Integer.toString(setVolumeNo) , 
							32);
					boolean bSetNotificationSoundVolume = pref.getBoolean("Pref_Schedule_SetNotificationVol_" + Integer.toString(setVolumeNo) , 
							false);
					int maxNotificationVolume = pref.getInt("Pref_Schedule_NotificationVolume_" + Integer.toString(setVolumeNo) , 
							maxVolume);
					// The stored notification volume is capped at the stream maximum, for example
					// 20 becomes 15 when the maximum is 15.
					if (maxNotificationVolume > maxVolume) {
						maxNotificationVolume = maxVolume;
					}
					
					if (ringNotificationBeforeOfTest) {
						// This plays to completion before the scheduled sound starts, because the
						// playback below blocks.
						this.RingNotificationSound(mContext, notificationSound, bSetNotificationSoundVolume, maxNotificationVolume);
					}
				}

				this.PlayOrStopSpecifiedSoundProcess(mContext, soundKind, soundCount, bSetSoundVolume ,soundVolume ,bIsTest ,setVolumeNo ,AudioManager.STREAM_MUSIC);
			}
			this.SendCPURelease();
			
		} else if (receivekey == 13) {
			if (intent != null) {
				int setVolumeNo = intent.getIntExtra("PARAM_SOUNDSTOP_TABLE_NO" , -1);
				// Out-of-range indexes are clamped, not rejected. For example, -1 selects slot 0
				// and 12 selects slot 9.
				if (setVolumeNo < 0) {
					setVolumeNo = 0;
				} else if (setVolumeNo >= this.mbSoundStopFlagTable.length) {
					setVolumeNo = this.mbSoundStopFlagTable.length - 1;
				}
				synchronized (mSoundStopFlagObject) {
					mbSoundStopFlagTable[setVolumeNo] = true;
				}
			}
			this.SendCPURelease();
		}
		this.LocalReleaseCPUPowerOn(cpu_power);
		return 0;
	}

	private void RingNotificationSound(Context fcontext , int fiTimeSignalSound ,
			boolean fbVolumeControl , int fiSetVolume) {
		// Settings are read fresh from preferences here, not from the cached fields.
		SharedPreferences pref = fcontext.getSharedPreferences("VoiceTimeSignal_Pref" , MODE_PRIVATE);
		boolean bSpeakWhileUsingPhone = pref.getBoolean("Pref_SpeakWhileUsingPhone" , false);
		int iSpeakTimeSignalInSilentMode = pref.getInt("Pref_SpeakCodeInSilentMode" , 0);
		int iAudioFocus = pref.getInt("Pref_AudioFocus" , 0);

		TelephonyManager tm = (TelephonyManager)fcontext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// During a call or while ringing, nothing plays unless speaking during phone use is
			// enabled. Without a TelephonyManager, the check is skipped.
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
		
		// -1 means leave the stream volume unchanged. When volume control is on, a positive
		// maximum caps the requested value.
		int iVolumeControlForAlerm = -1;
		if (fbVolumeControl) {
			int maxVolume = VoiceTimeSignalLib.getStreamMaxVolume(fcontext , locAudioStreamNo);
			if (maxVolume > 0 && fiSetVolume > maxVolume) {
				iVolumeControlForAlerm = maxVolume;
			} else {
				iVolumeControlForAlerm = fiSetVolume;
			}
		}

		int trackID = VoiceTimeSignalLib.getVoiceTimerSoundResource(fcontext, fiTimeSignalSound);
		// Sound kinds with no resource (id 0 or less) play nothing.
		if (trackID > 0) {
				PlaySoundResouce(fcontext, trackID, locAudioStreamNo, fbVolumeControl, iVolumeControlForAlerm , iAudioFocus);
		}
	}

	/**
	 * Plays one raw resource on the given stream and blocks the calling thread until it ends. Any
	 * volume change and audio focus taken here are undone before it returns.
	 */
	private void PlaySoundResouce(Context context, int iResourceID , int locAudioStreamNo ,
			boolean bIsVolumeControl , int iAlermVolume ,
			int iAudioFocus) {

		if (iResourceID < 1) {
			return;
		}

		synchronized (mParameterLockObject) {
			// The loss flag is cleared before focus is requested, so a loss reported by an earlier
			// playback is not carried over.
			mbAudioFocusLose = false;
		}
		
		boolean bIsVolumeChanged = false;
		// This is read before any change so it can be restored afterwards. A negative result is
		// never written back.
		int oldVolume = VoiceTimeSignalLib.getCurrentStreamVolume(context , locAudioStreamNo);
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		Object audioListener = null;
		boolean bIsRequestAudioFocus = false;

		if (am != null) {
			if (iAudioFocus != 0) {
				audioListener = this.MakeAudioFocusListener(context);
				bIsRequestAudioFocus = this.SendRequestAudioFocus(am, audioListener, iAudioFocus, locAudioStreamNo);
			} else {
				// With the focus setting at 0, no request is made and playback counts as allowed.
				bIsRequestAudioFocus = true;
			}
			// The volume is changed only when focus was granted or not needed, so a refused
			// request leaves the user's volume alone.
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
					// The player is polled every 10 ms. An interrupt is only logged, and the loop
					// keeps waiting.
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
		// The player is released on every path, including after exceptions from setDataSource or
		// prepare.
		mp.release();

		if (am != null) {
			if ((bIsVolumeChanged == true) && (oldVolume >= 0)) {
				try {
					// The old volume is restored only after a one-second pause following playback.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				am.setStreamVolume(locAudioStreamNo, oldVolume, 0);
			}
			// Focus is abandoned only when it was granted or not needed. With setting 0, the
			// listener passed here is null.
			if (bIsRequestAudioFocus) {
				AbandonAudioFocus(am, audioListener, locAudioStreamNo , iAudioFocus);
			}
		}
	}

	/**
	 * Broadcasts a toggle-button update when true, and the all-stop-for-settings-load event when
	 * false.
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
}
