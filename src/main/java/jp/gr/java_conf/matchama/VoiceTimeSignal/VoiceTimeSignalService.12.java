package jp.gr.java_conf.matchama.VoiceTimeSignal;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class VoiceTimeSignalService extends Service {

    private Context mContext = null;

    private int mTimeSignalSound = 0;
    private int mTimeSignalTail = 3;
    private int mTimeSignalSoundCount = 1;
    private boolean mbTimeSignalSpeakHalfHour = false;
    private boolean mbTimeSignalSpecify30minSound = false;
    private int mTimeSignal30minSound = 1;
    private boolean mbTimeSignalVolumeControl = false;
    private int mTimeSignalSetVolume = 1;	// 0:SPECIFED VOLUME IS 0   default:1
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
    private int mTimeFormat = 12;
    private int mZeroOrTwelve = 12;
    private int mShowClockTime = 5;
    private int mShowClockTransparency = 0;
    /**
     * Speak code 1 allows speaking in vibrate mode, and 3 allows it in both vibrate and silent
     * modes.
     */
    private int mSpeakCodeInSilentMode = 0;      //サイレントモード時の時刻読上設定
    private boolean mbSpeakWhileUsingPhone = false;     //通话中のしゃべる设定
    private int mZeroPronunciation = 0;
    private boolean mbVibOnVibMode = true;            //バイブレーションモード时のバイブレーション实行设定
    private int mVoiceInterval = 0;

    /**
     * Refers to the most recently started playback thread. Each playback thread clears it when it
     * finishes.
     */
    private Thread mTimeWavTestThread = null;

    private int mPhoneState = 0;
    /**
     * Guards all the settings fields and mPhoneState. Readers copy them into locals while holding
     * it.
     */
    private Object mParameterLockObject = new Object();

    /**
     * Guarded by mPlayStopFlagObject and set to false before each playback starts.
     */
    private boolean mbPlayStopFlag = false;
    private Object mPlayStopFlagObject = new Object();

    /**
     * Held by a playback thread for its whole run so only one playback plays at a time.
     */
    private Object mPlayWav_LockObject = new Object();

    private int mVoiceEngine = 0;
    private int mVoiceRate = 10;
    private int mVoicePitch = 10;

    /**
     * Plays a test time signal for the given hour and minute. fiMode 16 selects the half-hour
     * signal, and any other value selects the hourly one.
     */
    private void VoiceTimeSignalSoundTest(Context fcontext, final int fiMode, int testHour, int testMinute) {
        List<Integer> timeWavList = new ArrayList<Integer>();
        int speakCode = 0;
        int phoneState = 0;
        boolean bSpeakWhileUsingPhone;
        boolean bTimeSignalSpecify30minSound;
        int timeSignal30minSound = 0;
        int timeSignalSound = 0;
        int showClockTime;
        int showClockTransparency;

        boolean fbScrTurnOn;
        int fShowClock;
        int voiceEngine;
        boolean bTimeSignalVolumeControl;
        int timeSignalSetVolume;
        boolean bTimeSignal30Pronunciation;
        boolean bVibOnVibMode;
        // Settings are copied under the lock so one run always uses a consistent set of values,
        // even if they change meanwhile.
        synchronized (mParameterLockObject) {
            speakCode = mSpeakCodeInSilentMode;
            phoneState = mPhoneState;
            bSpeakWhileUsingPhone = mbSpeakWhileUsingPhone;
            bTimeSignalSpecify30minSound = mbTimeSignalSpecify30minSound;
            timeSignalSound = mTimeSignalSound;
            timeSignal30minSound = mTimeSignal30minSound;
            bTimeSignalVolumeControl = mbTimeSignalVolumeControl;
            timeSignalSetVolume = mTimeSignalSetVolume;
            bTimeSignal30Pronunciation = mbTimeSignal30Pronunciation;
            bVibOnVibMode = mbVibOnVibMode;

            showClockTime = mShowClockTime;
            showClockTransparency = mShowClockTransparency;

            voiceEngine = mVoiceEngine;
        }

        // Nothing happens while a call is in progress unless speaking during calls is enabled.
        if ((phoneState != 0) && !bSpeakWhileUsingPhone) {
            return; //通话中设定なし、通话中
        }

        int nHour24;

        int nAmPm;       //0:am 1:pm

        nHour24 = testHour;

        int nMin = testMinute;

        // The AM/PM flag comes from the hour before rounding, so 11:40 becomes 12:00 for the
        // hourly signal but still carries nAmPm 0.
        if (testHour < 12) {
            nAmPm = 0;
        } else {
            nAmPm = 1;
        }

        boolean bTurnOnLed;
        int ledColor;
        boolean bTimeSignalPre3Sec;
        long vibLength;
        // Half-hour signal: minutes 0 to 29 give :30 of the same hour, minutes 30 to 59 give :00
        // of the next hour. For example 10:10 gives 10:30, 10:45 gives 11:00 and 23:45 wraps to
        // 00:00.
        if (fiMode == 16) {     //30分の時報
            if (0 <= nMin && nMin < 30) {
                nMin = 30;
            } else {
                nMin = 0;
                if (23 <= nHour24) {
                    nHour24 = 00;
                } else {
                    nHour24++;
                }
            }

            if (bTimeSignalSpecify30minSound) {
                timeSignalSound = timeSignal30minSound; //標準时报音の替わりに付加アラームの音
            }

            synchronized (mParameterLockObject) {
                bTurnOnLed = mbTimeSignalLed_30;
                ledColor = mTimeSignalLedColor_30;
                fbScrTurnOn = mbTimeSignalScrTurnOn_30;
                fShowClock = mTimeSignalShowClock_30;
                // The three-second countdown is never used for the half-hour signal, and its
                // vibration is 250 ms against 500 ms for the hourly one.
                bTimeSignalPre3Sec = false;
                vibLength = 250L;
            }
        } else {
            // Hourly signal: any minute past the hour rounds up. For example 10:00 stays 10:00,
            // 10:01 gives 11:00 and 23:10 wraps to 0:00.
            if (nMin > 0) {
                nHour24++;
            }
            if (nHour24 > 23) {
                nHour24 = 0;
            }

            synchronized (mParameterLockObject) {
                bTurnOnLed = mbTimeSignalLed;
                ledColor = mTimeSignalLedColor;
                fbScrTurnOn = mbTimeSignalScrTurnOn;
                fShowClock = mTimeSignalShowClock;
                bTimeSignalPre3Sec = mbTimeSignalPre3Sec;
                vibLength = 500L;
            }
            nMin = 0;
        }
        boolean vibrateOnly = false;

        String speechText;

        //時報の種类を表示するために､ここで名前を取得しておく
        String createTimeSignalSoundName = VoiceTimeSignalLib.getTimeSignalSoundName(fcontext, timeSignalSound);

        int TimeFormat;
        int ZeroOrTwelve;
        int TimeSignalTail;
        int SoundCount;
        int zeroPronunciation;
        int voiceInterval;
        //時報設定値を読み込む、ロックした上で
        synchronized (mParameterLockObject) {
            TimeFormat = mTimeFormat;
            ZeroOrTwelve = mZeroOrTwelve;
            TimeSignalTail = mTimeSignalTail;
            SoundCount = mTimeSignalSoundCount;
            zeroPronunciation = mZeroPronunciation;
            voiceInterval = mVoiceInterval;
        }

        // Sound IDs from 101 upward are vibration-only patterns, and the voice engine is not used.
        if (timeSignalSound >= 101) {
            //时报読上をバイブレーションだけ行う
            List<Long> vibTimeList = CreateTimeSignalVibList(timeSignalSound, nHour24, nMin, SoundCount);
            // With an empty pattern no thread starts, so no notification or clock is shown.
            if (vibTimeList.size() > 0) {
                // The stop flag is reset before each playback so a stop requested earlier does not
                // end this one at once.
                synchronized (mPlayStopFlagObject) {
                    mbPlayStopFlag = false;
                }

                // The playback thread gets its own copy because vibTimeList is cleared as soon as
                // the thread has been started.
                final List<Long> ftimeVibList = new ArrayList<Long>(vibTimeList);

                final int fHour = nHour24;
                final int fMinute = nMin;
                final boolean fbTurnOnLed = bTurnOnLed;
                final int fLedColor = ledColor;
                final boolean fbSpeakWhileUsingPhone = bSpeakWhileUsingPhone;
                final int fShowClockTime = showClockTime;
                final int fShowClockTransparency = showClockTransparency;

                Thread testThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Gives the worker thread a Looper, so calls made from it that need one,
                        // such as creating a Toast or Handler, do not throw.
                        Looper.prepare();
                        // The lock is held for the whole playback, so a second test or sample
                        // started meanwhile waits until this one has finished instead of
                        // overlapping it.
                        synchronized (mPlayWav_LockObject) {
                            //画面点灯、ステータスバー表示がチェック済み时は表示を行う。
                            boolean bDispClock = GetActualShowClockAction(fbScrTurnOn, fShowClock);
                            ShowTimeSignalNotification(fcontext, fiMode, fHour, fMinute, fbTurnOnLed, fLedColor, true);

                            // The CPU wake lock is held for the whole playback and released once
                            // it ends.
                            PowerManager.WakeLock AdjustWakeLock = LocalWakeLockCPUPowerOn(fcontext, "VoiceTimeSignal:TimeWavTestWakeLock", false);

                            if (bDispClock == true) {
                                DisplayAnalogClock(fcontext, fHour, fMinute, fShowClockTime, fShowClockTransparency, false);
                            }

                            TestTimeVibrate(fcontext, ftimeVibList, fbSpeakWhileUsingPhone);

                            ftimeVibList.clear();

                            HideTimeSignalNotification(fcontext);

                            LocalReleaseCPUPowerOn(AdjustWakeLock);

                            if (mTimeWavTestThread != null) {
                                mTimeWavTestThread.interrupt();
                                mTimeWavTestThread = null;
                            }
                        }
                    }
                });
                mTimeWavTestThread = testThread;
                testThread.start();
            }

            vibTimeList.clear();

        } else {
            //時報をスピーカーから読上する｡音声エンジンを使う
            final int fMinute = nMin;
            final int fHour = nHour24;

            AudioManager audioMgr = (AudioManager) fcontext.getSystemService(Context.AUDIO_SERVICE);
            if (audioMgr == null) {
                ShowMessage(fcontext.getResources().getString(R.string.msg_AudioNotSupport), Toast.LENGTH_LONG);
                return;
            }

            //任意设定する音量の有効性チェック(现在Volume >= 0)
            int NewVolume = -1;
            int CurrentVolume;
            String fstrVolumeWarn = "";

            int ringerMode = audioMgr.getRingerMode();

            // Vibrate mode allows speaking only with speak code 1 or 3. Otherwise it either
            // vibrates instead, if that is enabled, or only shows the notification and clock.
            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                if (speakCode != 3 && speakCode != 1) {
                    if (!bVibOnVibMode) {
                        ShowMessage(fcontext.getResources().getString(R.string.msg_NoSpeakTimeInVibeMode), Toast.LENGTH_LONG);
                        boolean bDispClock = GetActualShowClockAction(fbScrTurnOn, fShowClock);
                        ShowTimeSignalNotification(fcontext, fiMode, fHour, fMinute, bTurnOnLed, ledColor, true);
                        if (bDispClock == true) {
                            DisplayAnalogClock(fcontext, fHour, fMinute, showClockTime, showClockTransparency, false);
                        }
                        // Runs on the calling thread and keeps the notification up for about one
                        // second before it is hidden.
                        ThreadSleep(1000L);
                        HideTimeSignalNotification(fcontext);
                        return;
                    } else {
                        vibrateOnly = true;
                    }
                }
            } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                if (speakCode != 3) {
                    ShowMessage(fcontext.getResources().getString(R.string.msg_NoSpeakTimeInSilentMode), Toast.LENGTH_LONG);
                    boolean bDispClock = GetActualShowClockAction(fbScrTurnOn, fShowClock);
                    ShowTimeSignalNotification(fcontext, fiMode, fHour, fMinute, bTurnOnLed, ledColor, true);
                    if (bDispClock == true) {
                        DisplayAnalogClock(fcontext, fHour, fMinute, showClockTime, showClockTransparency, false);
                    }
                    ThreadSleep(1000L);
                    HideTimeSignalNotification(fcontext);
                    return;
                }
            }

            // Without volume control NewVolume stays -1. The current music volume is read only to
            // warn when it is zero.
            if (bTimeSignalVolumeControl == false) {
                NewVolume = -1;
                CurrentVolume = VoiceTimeSignalLib.getCurrentStreamVolume(fcontext, AudioManager.STREAM_MUSIC);
                if (CurrentVolume == 0) {
                    fstrVolumeWarn = getString(R.string.msg_CurretVolume_Zero);
                }
            } else {
                // The chosen volume is capped at the stream maximum. For example a max of 15 and a
                // setting of 20 give 15. If no maximum above zero is reported, the setting is used
                // as it is.
                int nMax = VoiceTimeSignalLib.getStreamMaxVolume(fcontext, AudioManager.STREAM_MUSIC);
                if (nMax > 0) {
                    if (timeSignalSetVolume > nMax) {
                        NewVolume = nMax;
                    } else {
                        NewVolume = timeSignalSetVolume;
                    }
                } else {
                    NewVolume = timeSignalSetVolume;
                }

                if (NewVolume == 0) {
                    fstrVolumeWarn = getString(R.string.msg_Volume_Specified_Zero);
                }
            }

            timeWavList.clear();

            ArrayList<String> speechTextArray = new ArrayList<String>();

            int fShowClockTime = showClockTime;
            int fShowClockTransParency = showClockTransparency;
            int fiSpeakCodeInSilentMode = speakCode;

            timeWavList = CreateTimeSignalWavList(
                    voiceEngine,
                    speechTextArray,
                    timeSignalSound,
                    nHour24,
                    nMin,
                    nAmPm,
                    ZeroOrTwelve,
                    TimeFormat,
                    TimeSignalTail,
                    SoundCount,
                    zeroPronunciation,
                    voiceInterval,
                    bTimeSignal30Pronunciation);

            //時報前3秒秒読み
            final boolean fbTimeSignalPre3Sec = bTimeSignalPre3Sec;
            // The countdown sound goes in at index 0 so it plays before the time signal itself.
            if (fbTimeSignalPre3Sec) {
                //秒読みの音声コードをリストの最初に追加
                timeWavList.add(0, VoiceTimeSignalLib.getTimeSignalPre3SecSoundResource(1));
            }

            // Locale.US keeps the digits ASCII. For example 7:30 shows as "name (07:30)".
            speechText = createTimeSignalSoundName + String.format(Locale.US, " (%02d:%02d)", fHour, fMinute);

            //音量设定値に文言が付加されていたら付け足す
            if (fstrVolumeWarn.equalsIgnoreCase("") == false) {
                speechText = speechText + "\n\n" + fstrVolumeWarn;
            }


            ShowMessage(speechText, Toast.LENGTH_SHORT);

            // No thread is started when the sound table and the speech text are both empty. The
            // toast above has already been shown.
            if ((timeWavList.size() > 0) || (speechTextArray.size() > 0)) {
                //以下音声読上
                synchronized (mPlayStopFlagObject) {
                    mbPlayStopFlag = false;
                }

                // Copied for the same reason: timeWavList is cleared right after the thread
                // starts.
                final List<Integer> ftimeWavList = new ArrayList<Integer>(timeWavList);
                final boolean fbDispClock = fbScrTurnOn;

                //VoiceRate, VoicePithの値を保存
                int fiVoiceRate;
                int fiVoicePitch;
                synchronized (mParameterLockObject) {
                    fiVoiceRate = mVoiceRate;
                    fiVoicePitch = mVoicePitch;
                }
                //読み上げテキストの取得
                String fstrSpeechText = VoiceTimeSignalLib.makeTextFromArrayString(speechTextArray);

                boolean fbTurnOnLed = bTurnOnLed;
                int fLedColor = ledColor;
                boolean fbVibrateOnly = vibrateOnly;
                int fVolume = NewVolume;

                boolean fbSpeakWhileUsingPhone = bSpeakWhileUsingPhone;

                final long flVibLength = vibLength;

                Thread testThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        synchronized (mPlayWav_LockObject) {
                            //画面点灯、ステータスバー表示がチェック済み时は表示を行う。
                            boolean bDispClock = GetActualShowClockAction(fbDispClock, fShowClock);
                            ShowTimeSignalNotification(fcontext, fiMode, fHour, fMinute, fbTurnOnLed, fLedColor, true);

                            PowerManager.WakeLock AdjustWakeLock = LocalWakeLockCPUPowerOn(fcontext, "VoiceTimeSignal:TimeWavTestWakeLock", false);

                            if (bDispClock) {
                                DisplayAnalogClock(fcontext, fHour, fMinute, fShowClockTime, fShowClockTransParency, fbTimeSignalPre3Sec);
                            }

                            // In vibrate-only mode nothing is spoken, and the vibration length
                            // depends on the signal type.
                            if (!fbVibrateOnly) {
                                TestTimeWavList(fcontext, ftimeWavList, fVolume, fbSpeakWhileUsingPhone, fiSpeakCodeInSilentMode, 3, fstrSpeechText, fiVoiceRate, fiVoicePitch);
                            } else {
                                VibrateOnVibeMode(fcontext, flVibLength);
                            }

                            ftimeWavList.clear();

                            HideTimeSignalNotification(fcontext);

                            LocalReleaseCPUPowerOn(AdjustWakeLock);

                            if (mTimeWavTestThread != null) {
                                mTimeWavTestThread.interrupt();
                                mTimeWavTestThread = null;
                            }
                        }
                    }
                });
                mTimeWavTestThread = testThread;
                testThread.start();
            }
            timeWavList.clear();

        }

    }

    /**
     * Show clock mode 1 shows the clock only when screen turn-on is enabled and the screen is off.
     * Mode 2 always shows it, and any other value never does.
     */
    private boolean GetActualShowClockAction(boolean fbScrTurnOn, int showClock) {

        //default action
        boolean bDispClock = false;

        switch (showClock) {
            case 1:     //画面点灯が有効で、画面が消灯しているときに表示
                if (fbScrTurnOn) {
                    PowerManager AdjustPowerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if (!VoiceTimeSignalLib.IsScreenOn(mContext)) {
                        bDispClock = true;
                    }
                }
                break;

            case 2:     //常に表示
                bDispClock = true;
                break;

            default:        //表示しない
                break;
        }

        return bDispClock;
    }


    /**
     * Handles sound IDs by range. 1000 only shows a message. 101 to 103 vibrate. 0 to 100 speak
     * the rounded current time. 1301 to 1305 speak the current time for alarms. Every other ID,
     * negatives included, plays a single timer sound.
     */
    private void PlaySoundSample(final Context fcontext, int fiMode, int fiTimeSignalSoundID) {
        List<Integer> timeWavList = new ArrayList<Integer>();
        timeWavList.clear();
        ArrayList<String> speechTextArray = new ArrayList<String>();
        speechTextArray.clear();

        int SpeakCode;
        int phoneState;
        boolean bSpeakWhileUsingPhone;
        boolean bSpeakHalfHour;


        int TimeFormat;
        int ZeroOrTwelve;
        int TimeSignalTail;

        int zeroPronunciation;

        int voiceEngine;
        int voiceInterval;
        synchronized (mParameterLockObject) {
            SpeakCode = mSpeakCodeInSilentMode;
            bSpeakHalfHour = mbTimeSignalSpeakHalfHour;

            phoneState = mPhoneState;
            bSpeakWhileUsingPhone = mbSpeakWhileUsingPhone;

            TimeFormat = mTimeFormat;
            ZeroOrTwelve = mZeroOrTwelve;

            TimeSignalTail = mTimeSignalTail;

            zeroPronunciation = mZeroPronunciation;

            voiceInterval = mVoiceInterval;

            voiceEngine = mVoiceEngine;
        }

        if ((phoneState != 0) && !bSpeakWhileUsingPhone) {
            return; //通话中での设定が未设定时にreturnで復帰
        }

        if (fiTimeSignalSoundID == 1000) {
            String guideComment =
                    fcontext.getResources().getString(R.string.msg_playsoundsample_randomselected);
            ShowMessage(guideComment, Toast.LENGTH_LONG);
            return;
        } else if ((101 <= fiTimeSignalSoundID) && (fiTimeSignalSoundID <= 103)) {
            //時報読上をバイブレーションだけ行う
            Vibrator vibrater;
            vibrater = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrater == null) {
                return;
            }

            // Each sample pattern has one vibration length: 101 gives 800 ms, 102 gives 400 ms and
            // 103 gives 200 ms.
            long sampleVibRate = 200;
            switch (fiTimeSignalSoundID) {
                case 101:
                    sampleVibRate = 800;
                    break;
                case 102:
                    sampleVibRate = 400;
                    break;
                default:
                    sampleVibRate = 200;
                    break;
            }

            //画面をサンプル再生時の画像に切り替える
            sendSmaplePlayImageChange(true);

            DoVibrationTime(vibrater, sampleVibRate);

            //元の画像に切り替える
            sendSmaplePlayImageChange(false);

            return;

        } else if ((0 <= fiTimeSignalSoundID) && (fiTimeSignalSoundID < 101)) {
            //現在時刻による時報音
            int nHour;
            int nMin;
            int nAmPm;       //0:am 1:pm

            //现在时刻取得
            final Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            nHour = mCalendar.get(Calendar.HOUR_OF_DAY);
            nMin = mCalendar.get(Calendar.MINUTE);
            nAmPm = mCalendar.get(Calendar.AM_PM);  //0:am 1:pm

            // As in the test signal, nAmPm is taken before rounding. For example 11:50 gives 12:00
            // while still flagged AM.
            if (bSpeakHalfHour) {
                if ((0 <= nMin) && (nMin < 30)) {
                    nMin = 30;
                } else {
                    nMin = 0;
                    if (23 <= nHour) {
                        nHour = 00;
                    } else {
                        nHour++;
                    }
                }
            } else {
                if (nMin > 0) {
                    nHour++;
                }
                if (nHour > 23) {
                    nHour = 0;
                }
                nMin = 0;
            }

            speechTextArray.clear();

            // The sample passes a sound count of 0 and always enables the half-hour pronunciation.
            timeWavList = CreateTimeSignalWavList(
                    voiceEngine,
                    speechTextArray,
                    fiTimeSignalSoundID,
                    nHour,
                    nMin,
                    nAmPm,
                    ZeroOrTwelve,
                    TimeFormat,
                    TimeSignalTail,
                    0,
                    zeroPronunciation,
                    voiceInterval,
                    true);

        } else if ((1301 <= fiTimeSignalSoundID) && (fiTimeSignalSoundID <= 1305)) {
            //アラーム用の現在時刻読上
            boolean bJapanSoundSet = VoiceTimeSignalLib.isDefaultLocaleJapan();
            // Voice engine 1 builds speech text for TTS, and any other value builds a table of WAV
            // resources.
            if (voiceEngine != 1) {
                //WAVの場合
                timeWavList = VoiceTimeSignalLib.CreateNowTimeWavSoundTableForAlarm(fiTimeSignalSoundID, timeWavList, ZeroOrTwelve, TimeFormat, bJapanSoundSet, zeroPronunciation, voiceInterval);
            } else {
                //TTSの場合
                speechTextArray = VoiceTimeSignalLib.CreateNowTimeSpeechTextTable(fcontext, fiTimeSignalSoundID, speechTextArray, ZeroOrTwelve, TimeFormat, bJapanSoundSet);
            }
        } else {
            //時刻なしタイマー音

            //サンプル音再生 音源idの取得
            int nWavId = VoiceTimeSignalLib.getVoiceTimerSoundResource(fcontext, fiTimeSignalSoundID);
            timeWavList.clear();
            timeWavList.add(nWavId);

        }

        AudioManager audioMgr = (AudioManager) fcontext.getSystemService(Context.AUDIO_SERVICE);
        if (audioMgr == null) {
            ShowMessage(fcontext.getResources().getString(R.string.msg_AudioNotSupport), Toast.LENGTH_LONG);
            return;
        }

        int ringerMode = audioMgr.getRingerMode();

        // In this sample the ringer check comes after the tables are built. Vibrate mode only
        // shows a message here, with no vibrate-only fallback.
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            if ((SpeakCode != 3) && (SpeakCode != 1)) {
                ShowMessage(fcontext.getResources().getString(R.string.msg_NoSpeakTimeInVibeMode), Toast.LENGTH_LONG);
                return;
            }
        } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            if (SpeakCode != 3) {
                ShowMessage(fcontext.getResources().getString(R.string.msg_NoSpeakTimeInSilentMode), Toast.LENGTH_LONG);
                return;
            }
        }

        int CurrentVolume;
        String fstrVolumeWarn = "";
        // The sample always plays at the current volume, passing -1, so a zero volume only
        // produces a warning.
        CurrentVolume = VoiceTimeSignalLib.getCurrentStreamVolume(fcontext, AudioManager.STREAM_MUSIC);
        if (CurrentVolume == 0) {
            fstrVolumeWarn = getString(R.string.msg_CurretVolume_Zero);
            ShowMessage(fstrVolumeWarn, Toast.LENGTH_SHORT);
        }

        if ((timeWavList.size() > 0) || (speechTextArray.size() > 0)) {
            //以下音声読上
            synchronized (mPlayStopFlagObject) {
                mbPlayStopFlag = false;
            }

            final List<Integer> ftimeWavList = new ArrayList<Integer>(timeWavList);

            //VoiceRate, VoicePithの値を保存
            int fiVoiceRate;
            int fiVoicePitch;
            synchronized (mParameterLockObject) {
                fiVoiceRate = mVoiceRate;
                fiVoicePitch = mVoicePitch;
            }
            //読み上げテキストの取得
            String fstrSpeechText = VoiceTimeSignalLib.makeTextFromArrayString(speechTextArray);

            boolean fbSpeakWhileUsingPhone = bSpeakWhileUsingPhone;
            int fiSpeakCodeInSilentMode = SpeakCode;
            Thread testThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    synchronized (mPlayWav_LockObject) {
                        PowerManager.WakeLock AdjustWakeLock = LocalWakeLockCPUPowerOn(fcontext, "VoiceTimeSignal:TimeWavTestWakeLock", false);
                        // The image-change broadcasts bracket the playback: true before it starts
                        // and false once it has finished.
                        sendSmaplePlayImageChange(true);

                        TestTimeWavList(fcontext, ftimeWavList, -1, fbSpeakWhileUsingPhone, fiSpeakCodeInSilentMode, 3, fstrSpeechText, fiVoiceRate, fiVoicePitch);

                        ftimeWavList.clear();

                        sendSmaplePlayImageChange(false);
                        LocalReleaseCPUPowerOn(AdjustWakeLock);

                        if (mTimeWavTestThread != null) {
                            mTimeWavTestThread.interrupt();
                            mTimeWavTestThread = null;
                        }
                    }
                }
            });
            mTimeWavTestThread = testThread;
            testThread.start();

            timeWavList.clear();
        }
    }

    private void sendSmaplePlayImageChange(boolean bStart) {
        Intent intent = new Intent();
        // The action and extra names must match the receiver exactly, or the image switch is not
        // delivered.
        intent.setAction("example.app.VoiceTimeSignal.alarm.galaxy.EVENT_SOUNDPLAY_IMAGECHANGE");
        intent.putExtra("PARAM_SOUNDPLAY_IMAGEONOFF", bStart);
        sendBroadcast(intent);
    }

    /**
     * Sets up the time signal timer first, then refreshes the schedule and alarm timers.
     */
    private void DateChangedProcess(Context fcontext) {
        //タイマー起动情報のセット
        PrepareTimeSignal(fcontext);
        ScheduleTimerRefresh(fcontext);
        AlarmTimerRefresh(fcontext);

    }

}
