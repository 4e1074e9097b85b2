package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;

/**
 * Service that keeps an in-memory copy of the user's settings and reacts when one of them changes.
 * Every settings field below is read and written while holding mParameterLockObject.
 */
public class VoiceTimeSignalService extends Service {

    /*-----------
     * 共通変数
     *-----------*/
    //コンテキスト
    private Context mContext = null;

    //  各種設定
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
    /**
     * Lock for all settings fields. Handlers copy what they need into locals inside the lock, then
     * do receiver, sensor, timer and channel work after releasing it.
     */
    private Object mParameterLockObject = new Object();

    /*
     * 加速度センサー用パラメータ
     */
    private AccelerometerSensorListener mAccelerometerSensorListener = null;

    private int mVoiceEngine = 0;
    private int mVoiceRate = 10;
    private int mVoicePitch = 10;
    //End 各種設定

    private void SettingsChanged(Context context, String key) {
        SharedPreferences data = context.getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
        if (key.equalsIgnoreCase("Pref_VoiceTimeSignal")) {
            synchronized (mParameterLockObject) {
                mbVoiceTimeSignal = data.getBoolean("Pref_VoiceTimeSignal", true);
            }
            // Runs after the lock is released, with the new flag already stored.
            PrepareTimeSignal(context);
        } else if (key.equalsIgnoreCase("Pref_SpeakTimeAtScreenOn")) {
            synchronized (mParameterLockObject) {
                mbSpeakTimeAtScreenOn = data.getBoolean("Pref_SpeakTimeAtScreenOn", false);
            }
        } else if (key.equalsIgnoreCase("Pref_SpeakTimeByMediaButton")) {
            boolean byMediaButton;
            synchronized (mParameterLockObject) {
                // The chained assignment stores the new flag and keeps a local copy. Register or
                // unregister below then runs outside the lock on the value just read.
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
                // The shake level is read in the same locked block, so the sensor is registered
                // with the level current at the time the flag was read.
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
                // If the volume preference is unset, the fallback is the stream maximum, floored
                // at 1 so it is never 0. For example, a maximum of 15 gives 15, while a reported
                // maximum of 0 gives 1. Each SetVolume key below repeats this pattern.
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
                // Only one of the three-seconds-early timer and the on-the-second timer should
                // run. The old one is stopped before the other is started. When the voice time
                // signal is off, only the flag is stored.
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
            if (Build.VERSION.SDK_INT >= 26) {
                ReCreateNotificationChannel(mContext, "NOTIFCHID_TIMESIGNAL_0");
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_LedColor")) {
            synchronized (mParameterLockObject) {
                mTimeSignalLedColor = data.getInt("Pref_TimeSignal_LedColor", 2);
            }
            // Android 8以上の場合
            if (Build.VERSION.SDK_INT >= 26) {
                // Rebuilt so the new LED colour takes effect on the on-the-hour channel.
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
            if (Build.VERSION.SDK_INT >= 26) {
                // Same rebuild for the half-hour channel, picking up the new LED flag.
                ReCreateNotificationChannel(mContext, "NOTIFCHID_TIMESIGNAL_30");
            }
        } else if (key.equalsIgnoreCase("Pref_TimeSignal_LedColor30")) {
            synchronized (mParameterLockObject) {
                mTimeSignalLedColor_30 = data.getInt("Pref_TimeSignal_LedColor30", 6);
            }
            // Android 8以上の場合
            if (Build.VERSION.SDK_INT >= 26) {
                // Same rebuild for the half-hour channel, picking up the new LED colour.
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
            // The receiver is removed and registered again so the new priority takes effect. This
            // runs whether or not speaking by media button is enabled.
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
            // The level is clamped to 1..20 before it is stored or passed to the listener. A
            // stored 0 becomes 1, 25 becomes 20, and a missing key gives 11.
            int level = data.getInt("Pref_SpeakTime_Ds_ShakeLevel", 11);
            if (level < 1) {
                level = 1;
            } else if (level > 20) {
                level = 20;
            }
            // Stored under the lock. The listener is then given the same clamped value after the
            // lock is released.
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
            // This setting is not cached in a field. A change only refreshes the control view.
            UpdateControlViewState(context, 0);
        }
    }

}
