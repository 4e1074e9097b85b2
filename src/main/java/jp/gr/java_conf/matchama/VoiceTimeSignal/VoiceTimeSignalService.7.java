package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.Service;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VoiceTimeSignalService extends Service {
    private boolean mbTimeSignalStoppable = false;
    private boolean mbStopTimeSignalByScreenOnOff = false;
    private Object mParameterLockObject = new Object();
    private int mAudioFocus = 0;
    private boolean mbPlayStopFlag = false;
    private Object mPlayStopFlagObject = new Object();
    private int mPhoneState = 0;
    private int mRingerMode = AudioManager.RINGER_MODE_NORMAL;
    private boolean mbAudioFocusLose = false;
    private boolean mbPlayTimeWavBreaker = false;
    private final Object mPlayTimeWavBreak_LockObject = new Object();
    
    private void PlayTimeWavList(final Context context, final List<Integer> timeWavList, final boolean bVoiceVolumeChange, final int iVoiceVolume,
                                    final boolean bPlayDuringCall, final boolean bStoppable, final int iSignalType, final int iStreamType,
                                    final String speechText, final int iTtsCallOption, final int iTtsInsertedSpeechOption) {
        ArrayList<String> speechList = new ArrayList<String>();
        int lastStreamVolume = (-1);
        int size;
        int i;
        // The breaker flag is cleared on every entry, so a break requested before this call does
        // not carry over. It is checked only between clips, never while one is playing.
        synchronized (mPlayTimeWavBreak_LockObject) {
            mbPlayTimeWavBreaker = false;
        }
        //  Mark whether the time signal can be stopped.
        if (bStoppable) {
            synchronized (mParameterLockObject) {
                mbTimeSignalStoppable = true;
                mbStopTimeSignalByScreenOnOff = false;
            }
        } else {
            synchronized (mParameterLockObject) {
                mbTimeSignalStoppable = false;
            }
        }
        size = timeWavList.size();
        if ((size >= 1) || (speechText.length() >= 1)) {
            int iAudioFocus = 0;
            synchronized (mParameterLockObject) {
                iAudioFocus = mAudioFocus;
                mbAudioFocusLose = false;
            }
            // The current volume is saved before any change so it can be written back after both
            // the clips and the speech.
            lastStreamVolume = VoiceTimeSignalLib.getCurrentStreamVolume(context, iStreamType);
            boolean bAudioFocusGranted = true;
            boolean bChangedVolume = false;
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            Object audioFocusChangeListener = null;
            if (audioManager != null) {
                // A focus mode of 0 means no focus request is made, and playback then proceeds as
                // if focus were granted.
                if (iAudioFocus != 0) {
                    audioFocusChangeListener = MakeAudioFocusListener(context);
                    if (SendRequestAudioFocus(audioManager, audioFocusChangeListener, iAudioFocus, iStreamType) == true) {
                        bAudioFocusGranted = true;
                    } else {
                        bAudioFocusGranted = false;
                    }
                } else {
                    bAudioFocusGranted = true;
                }
                //  Change the volume of sound.
                if (bVoiceVolumeChange) {
                    if (iVoiceVolume >= 0) {
                        // A refused focus request only skips the volume change. The clips and
                        // speech still play.
                        if (bAudioFocusGranted == true) {
                            audioManager.setStreamVolume(iStreamType, iVoiceVolume, 0);
                            bChangedVolume = true;
                        }
                    }
                }
            }
            speechList.clear();
            if (speechText.length() > 0) {
                speechList = VoiceTimeSignalLib.SeparateSpeechText(context, speechText, speechList);
            } else {
                speechList.clear();
            }
            boolean bStopTimeSignal = false;
            if (size > 0) {
                final List<String> uriList = new ArrayList<String>();
                for (i = 0; i < size; i++) {
                    final int iWavId = timeWavList.get(i);
                    // Each list item is a resource id placed into an android.resource URI under
                    // this package.
                    String string = "android.resource://" + getPackageName() + "/" + Integer.toString(iWavId);
                    uriList.add(string);
                }
                int iRingerMode = AudioManager.RINGER_MODE_NORMAL;
                synchronized (mParameterLockObject) {
                    iRingerMode = mRingerMode;
                }
                MediaPlayer mpPlayer = new MediaPlayer();
                VoiceTimeSignalLib.SetMediaPlayerStreamType(mpPlayer, iStreamType);
                mpPlayer.setLooping(false);
                for (i = 0; i < size; i++) {
                    boolean bPlayTimeWavBreaker = false;
                    synchronized (mPlayTimeWavBreak_LockObject) {
                        bPlayTimeWavBreaker = mbPlayTimeWavBreaker;
                    }
                    if (bPlayTimeWavBreaker) {
                        bStopTimeSignal = true;
                        break;
                    }
                    int iPhoneState = TelephonyManager.CALL_STATE_IDLE;
                    int iRingerModeCur = AudioManager.RINGER_MODE_NORMAL;
                    boolean bAudioFocusLose = false;
                    // All three values are read under one lock so they come from the same moment.
                    // The focus loss is written from the listener built in MakeAudioFocusListener.
                    synchronized (mParameterLockObject) {
                        iPhoneState = mPhoneState;
                        iRingerModeCur = mRingerMode;
                        bAudioFocusLose = mbAudioFocusLose;
                    }
                    // A ringing or active call ends the signal unless bPlayDuringCall is set. The
                    // check runs before each clip, so a call that starts mid-clip lets that clip
                    // finish.
                    if ((iPhoneState != TelephonyManager.CALL_STATE_IDLE) && (bPlayDuringCall == false)) {
                        bStopTimeSignal = true;
                        break;
                    } else {
                        // The ringer mode is compared with the mode seen before the previous clip,
                        // not with a fixed mode, so only a change during the signal can stop it. A
                        // device already silent or on vibrate at the start still plays, and a
                        // change back to normal never stops it.
                        if (iRingerMode == iRingerModeCur) {
                        } else {
                            if (iRingerModeCur == AudioManager.RINGER_MODE_SILENT) {
                                //  In silent mode only signal type 3 goes on.
                                if (iSignalType != 3) {
                                    bStopTimeSignal = true;
                                    break;
                                }
                            } else if (iRingerModeCur == AudioManager.RINGER_MODE_VIBRATE) {
                                //  In vibrate mode only signal types 1 and 3 go on.
                                if ((iSignalType != 3) && (iSignalType != 1)) {
                                    bStopTimeSignal = true;
                                    break;
                                }
                            }
                        }
                        // mbAudioFocusLose is set only on a permanent AUDIOFOCUS_LOSS, so
                        // transient losses and ducking do not end the signal.
                        if (bAudioFocusLose) {
                            bStopTimeSignal = true;
                            break;
                        } else {
                            boolean bStop2 = false;
                            // The screen on/off stop applies only to stoppable signals. It is
                            // checked before each clip and every 10 ms during one.
                            if (bStoppable) {   //  Stopped by turning the screen on or off.
                                synchronized (mParameterLockObject) {
                                    bStop2 = mbStopTimeSignalByScreenOnOff;
                                }
                            }
                            if (bStop2) {
                                bStopTimeSignal = true;
                                break;
                            } else {
                                String string = uriList.get(i);
                                try {
                                    mpPlayer.setDataSource(context, Uri.parse(string));
                                    mpPlayer.prepare();
                                    mpPlayer.seekTo(0);
                                    mpPlayer.start();
                                    //  Wait until the playback is completed.
                                    while (mpPlayer.isPlaying() == true) {
                                        ThreadSleep(10);
                                        if (bStoppable) {
                                            synchronized (mParameterLockObject) {
                                                bStop2 = mbStopTimeSignalByScreenOnOff;
                                            }
                                            if (bStop2) {
                                                bStopTimeSignal = true;
                                                break;
                                            }
                                        }
                                    }
                                    // stop() then reset() return the single reused player to the
                                    // idle state, which setDataSource needs for the next clip. If
                                    // an exception is thrown before this point, both calls are
                                    // skipped and the loop moves on to the next clip.
                                    mpPlayer.stop();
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
                                // The mode just checked becomes the new baseline, so one ringer
                                // change is judged only once.
                                iRingerMode = iRingerModeCur;
                            }
                        }
                    }
                }
                mpPlayer.release();
                uriList.clear();
            }
            //  Play the speech.
            if (bStopTimeSignal == false) {
                if (speechList.size() > 0) {
                    //  Initializes TTS engine and Set the parameters.
                    CheckAndReCreateTTS(context);
                    SetParametersOfTTSEngine(true, iStreamType, false, 1.0f);
                    //  Play the speech.
                    int iRet = SpeechWithTTSEngine(context, speechList, iTtsCallOption, iTtsInsertedSpeechOption, bPlayDuringCall, bStoppable,  iSignalType, true);
                    if (iRet == TextToSpeech.ERROR) {
                        ShowMessage(context.getString(R.string.msg_TextToSpeech_Error), Toast.LENGTH_LONG);
                    }
                }
            }
            //  Restore the volume.
            if (audioManager != null) {
                // The volume is restored only if this call changed it. The one-second sleep blocks
                // the calling thread and also delays releasing the focus.
                if (bChangedVolume) {
                    if (lastStreamVolume >= 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        audioManager.setStreamVolume(iStreamType, lastStreamVolume, 0);
                    }
                }
                //  Release audio focus.
                if (bAudioFocusGranted == true) {
                    AbandonAudioFocus(audioManager, audioFocusChangeListener, iStreamType, iAudioFocus);
                }
            }
        } else {
            // With nothing to play the method returns here, before mbTimeSignalStoppable is
            // cleared below.
            return;
        }
        synchronized (mParameterLockObject) {
            mbTimeSignalStoppable = false;
        }
    }

    /**
     * Entries alternate pause and vibration, starting with a pause. For [0, 300, 200, 300] it
     * waits 0 ms, passes 300 to DoVibrationTime, waits 200 ms, then passes 300 again. The call
     * state and mbPlayStopFlag are checked before each entry, never during a pause.
     */
    private void PlayTimeVibrate(final Context context, final List<Long> timeVibrateList, final boolean bPlayDuringCall) {
        boolean bSleep = false;
        int size;
        size = timeVibrateList.size();
        if (size < 1) {
            return;
        }
        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        } else {
            boolean bStop = false;

            for (int i = 0; i < size; i++) {
                int iPhoneState = TelephonyManager.CALL_STATE_IDLE;
                synchronized (mParameterLockObject) {
                    iPhoneState = mPhoneState;
            }
                // A non-idle call sets mbPlayStopFlag, which the other playback loops also read,
                // so this stop reaches them too.
                if ((iPhoneState != TelephonyManager.CALL_STATE_IDLE) && (bPlayDuringCall == false)) {
                    synchronized (mPlayStopFlagObject) {
                        mbPlayStopFlag = true;
                    }
                    bStop = true;
                    break;
                } else {
                    synchronized (mPlayStopFlagObject) {
                        bStop = mbPlayStopFlag;
                    }
                    if (bStop) {
                        break;
                    } else {
                        final long lTime = timeVibrateList.get(i);
                        if (bSleep) {
                            DoVibrationTime(vibrator, lTime);
                            bSleep = false;
                        } else {
                            try {
                                // An interrupted pause is logged, and the pattern goes on with the
                                // next entry.
                                Thread.sleep(lTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            bSleep = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when everything played or there was nothing to play, and -1 when a call, ringer
     * change, focus loss or mbPlayStopFlag ended it. The first three also set mbPlayStopFlag.
     * Unlike PlayTimeWavList, the volume is applied whenever iVoiceVolume is non-negative, and the
     * breaker and screen on/off marks are never read.
     */
    private int TestTimeWavList(final Context context, final List<Integer> waveList, final int iVoiceVolume,
                                final boolean bPlayDuringCall, final int iSignalType, final int iStreamType, final String speechText,
                                final int iTtsCallOption, final int iTtsInsertedSpeechOption) {
        ArrayList<String> speechList = new ArrayList<String>();
        int iRet = 0;
        int size;
        int i;
        int lastStreamVolume = (-1);
        //  Get the size of the array.
        size = waveList.size();
        if ((size < 1) && (speechText.length() < 1)) {
            return iRet;
        } else {
            int iAudioFocus = 0;
            synchronized (mParameterLockObject) {
                iAudioFocus = mAudioFocus;
                mbAudioFocusLose = false;
            }
            lastStreamVolume = VoiceTimeSignalLib.getCurrentStreamVolume(context, iStreamType);
            boolean bAudioFocusGranted = true;
            boolean bChangedVolume = false;
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            Object audioFocusChangeListener = null;
            if (audioManager != null) {
                if (iAudioFocus != 0) {
                    audioFocusChangeListener = MakeAudioFocusListener(context);
                    if (SendRequestAudioFocus(audioManager, audioFocusChangeListener, iAudioFocus, iStreamType) == true) {
                        bAudioFocusGranted = true;
                    } else {
                        bAudioFocusGranted = false;
                    }
                } else {
                    bAudioFocusGranted = true;
                }
                //  Change the volume of sound.
                if (iVoiceVolume >= 0) {
                    if (bAudioFocusGranted == true) {
                        audioManager.setStreamVolume(iStreamType, iVoiceVolume, 0);
                        bChangedVolume = true;
                    }
                }
            }
            //  Current ringer mode.
            int iRingerMode = AudioManager.RINGER_MODE_NORMAL;
            synchronized (mParameterLockObject) {
                iRingerMode = mRingerMode;
            }
            //  Split the speech text.
            speechList.clear();
            if (speechText.length() > 0) {
                speechList = VoiceTimeSignalLib.SeparateSpeechText(context, speechText, speechList);
            } else {
                speechList.clear();
            }
            if (size > 0) {
                final List<String> uriList = new ArrayList<String>();
                for (i = 0; i < size; i++) {
                    final int iWavId = waveList.get(i);
                    final String string = "android.resource://" + getPackageName() + "/" + Integer.toString(iWavId);
                    uriList.add(string);
                }
                MediaPlayer mpPlayer = new MediaPlayer();
                VoiceTimeSignalLib.SetMediaPlayerStreamType(mpPlayer, iStreamType);
                mpPlayer.setLooping(false);
                for (i = 0; i < size; i++) {
                    int iPhoneState = TelephonyManager.CALL_STATE_IDLE;
                    int iRingerModeCur = AudioManager.RINGER_MODE_NORMAL;
                    boolean bAudioFocusLose = false;
                    synchronized (mParameterLockObject) {
                        iPhoneState = mPhoneState;
                        iRingerModeCur = mRingerMode;
                        bAudioFocusLose = mbAudioFocusLose;
                    }
                    if ((iPhoneState != TelephonyManager.CALL_STATE_IDLE) && (bPlayDuringCall == false)) {
                        iRet = (-1);
                        synchronized (mPlayStopFlagObject) {
                            mbPlayStopFlag = true;
                        }
                        break;
                    } else {
                        if (iRingerMode == iRingerModeCur) {
                        } else {
                            if (iRingerModeCur == AudioManager.RINGER_MODE_SILENT) {
                                //  In silent mode only signal type 3 goes on.
                                if (iSignalType != 3) {
                                    iRet = (-1);
                                    synchronized (mPlayStopFlagObject) {
                                        mbPlayStopFlag = true;
                                    }
                                    break;
                                }
                            } else if (iRingerModeCur == AudioManager.RINGER_MODE_VIBRATE) {
                                //  In vibrate mode only signal types 1 and 3 go on.
                                if ((iSignalType != 3) && (iSignalType != 1)) {
                                    iRet = (-1);
                                    synchronized (mPlayStopFlagObject) {
                                        mbPlayStopFlag = true;
                                    }
                                    break;
                                }
                            }
                        }
                        if (bAudioFocusLose == true) {
                            synchronized (mPlayStopFlagObject) {
                                mbPlayStopFlag = true;
                            }
                            iRet = (-1);
                            break;
                        } else {

                            boolean bStop = false;
                            synchronized (mPlayStopFlagObject) {
                                bStop = mbPlayStopFlag;
                            }
                            if (bStop) {
                                iRet = (-1);
                                break;
                            } else {
                                final String string = uriList.get(i);
                                try {
                                    mpPlayer.setDataSource(context, Uri.parse(string));
                                    mpPlayer.prepare();
                                    mpPlayer.seekTo(0);
                                    mpPlayer.start();
                                    //  Wait until the playback is completed.
                                    while (mpPlayer.isPlaying() == true) {
                                        synchronized (mPlayStopFlagObject) {
                                            bStop = mbPlayStopFlag;
                                        }
                                        if (bStop) {
                                            iRet = (-1);
                                            break;
                                        } else {
                                            TestThreadSleep(10);
                                        }
                                    }
                                    mpPlayer.stop();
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
                                iRingerMode = iRingerModeCur;
                            }
                        }
                    }
                }
                mpPlayer.release();
                uriList.clear();
            }
            //  Play the speech.
            if (iRet == 0) {
                if (speechList.size() > 0) {
                    //  Initializes TTS engine and Set the parameters.
                    CheckAndReCreateTTS(context);
                    SetParametersOfTTSEngine(true, iStreamType, false, 1.0f);
                    //  Play the speech.
                    int iSpeechRet = SpeechWithTTSEngine(context, speechList, iTtsCallOption, iTtsInsertedSpeechOption, bPlayDuringCall, false,  iSignalType, true);
                    if (iSpeechRet == TextToSpeech.ERROR) {
                        ShowMessage(context.getString(R.string.msg_TextToSpeech_Error), Toast.LENGTH_LONG);
                    }
                }
            }
            //  Restore the volume.
            if (audioManager != null) {
                if (bChangedVolume) {
                    if (lastStreamVolume >= 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        audioManager.setStreamVolume(iStreamType, lastStreamVolume, 0);
                    }
                }
                //  Release audio focus.
                if (bAudioFocusGranted == true) {
                    // Unlike PlayTimeWavList, focus is abandoned only if a request was actually
                    // made.
                    if (iAudioFocus != 0) {
                        AbandonAudioFocus(audioManager, audioFocusChangeListener, iStreamType, iAudioFocus);
                    }
                }
            }
        }
        return iRet;
    }

    /**
     * Only a permanent loss is recorded. The flag is cleared before each request and read between
     * clips.
     */
    private Object MakeAudioFocusListener(final Context context) {
        return new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    synchronized (mParameterLockObject) {
                        mbAudioFocusLose = true;
                    }
                }
            }
        };
    }

    /**
     * Focus modes 1, 2 and 3 map to AUDIOFOCUS_GAIN, AUDIOFOCUS_GAIN_TRANSIENT and
     * AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK. Any other value returns false without making a request.
     */
    private boolean SendRequestAudioFocus(final AudioManager audioManager, final Object audioFocusChangeListener, final int iAudioFocus, final int iStreamType) {
        boolean bSuccess = false;
        int iDurationHint = AudioManager.AUDIOFOCUS_GAIN;
        switch (iAudioFocus) {
            case 1:
                iDurationHint = AudioManager.AUDIOFOCUS_GAIN;
                break;
            case 2:
                iDurationHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
                break;
            case 3:
                iDurationHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
                break;
            default:
                return false;
        }
        // AudioFocusRequest exists only from API 26, so older releases use the listener-and-stream
        // call. If the request cannot be built, false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest audioFocusRequest = CreateAudioFocusRequest(iStreamType, iDurationHint, (AudioManager.OnAudioFocusChangeListener)audioFocusChangeListener);
            if (audioFocusRequest != null){
                if (RequestAudioFocus_OverO(audioManager, audioFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    bSuccess = true;
                } else {
                    bSuccess = false;
                }
            }
        } else {
            if (RequestAudioFocus_UnderO(audioManager, audioFocusChangeListener, iStreamType, iDurationHint) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                bSuccess = true;
            } else {
                bSuccess = false;
            }
        }
        return bSuccess;
    }

    private int RequestAudioFocus_OverO(final AudioManager audioManager, final AudioFocusRequest audioFocusRequest) {
        int iResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        if (audioManager != null) {
            iResult = audioManager.requestAudioFocus(audioFocusRequest);
        }
        return iResult;
    }

    private int RequestAudioFocus_UnderO(final AudioManager audioManager, final Object audioFocusChangeListener, final int iStreamType, final int iDurationHint) {
        int iResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        if (audioManager != null) {
            iResult = audioManager.requestAudioFocus((AudioManager.OnAudioFocusChangeListener)audioFocusChangeListener, iStreamType, iDurationHint);
        }
        return iResult;
    }

    private void AbandonAudioFocus(final AudioManager audioManager, final Object audioFocusChangeListener, final int iStreamType, final int iAudioFocus) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AbandonAudioFocus_OverO(audioManager, audioFocusChangeListener, iStreamType, iAudioFocus);
        } else {
            AbandonAudioFocus_UnderO(audioManager, audioFocusChangeListener);
        }
    }

    private void AbandonAudioFocus_OverO(final AudioManager audioManager, final Object audioFocusChangeListener, final int iStreamType, final int iAudioFocus) {
        AudioFocusRequest audioFocusRequest = CreateAudioFocusRequest(iStreamType, iAudioFocus, (AudioManager.OnAudioFocusChangeListener)audioFocusChangeListener);
        if (audioFocusRequest != null){
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        }
    }

    private void AbandonAudioFocus_UnderO(final AudioManager audioManager, final Object audioFocusChangeListener) {
        // Before O, focus is abandoned by listener, so without a listener there is nothing to
        // abandon.
        if ( (audioManager != null) && (audioFocusChangeListener != null) ) {
            audioManager.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener)audioFocusChangeListener);
        }
    }

    /**
     * Notification streams and unknown streams both use USAGE_MEDIA; only STREAM_ALARM gets
     * USAGE_ALARM. Delayed gain is off, so a request is either granted or refused at once. Any
     * builder exception yields null, which callers treat as no request.
     */
    private AudioFocusRequest CreateAudioFocusRequest(final int iStreamType, final int iDurationHint, final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener){
        int iUsageType = AudioAttributes.USAGE_MEDIA;
        switch (iStreamType) {
            case AudioManager.STREAM_MUSIC:
                iUsageType = AudioAttributes.USAGE_MEDIA;
                break;
            case AudioManager.STREAM_ALARM:
                iUsageType = AudioAttributes.USAGE_ALARM;
                break;
            case AudioManager.STREAM_NOTIFICATION:
                iUsageType = AudioAttributes.USAGE_MEDIA;
                break;
            default:
                break;
        }
        AudioFocusRequest audioFocusRequest = null;
        try {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(iUsageType)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            audioFocusRequest = new AudioFocusRequest.Builder(iDurationHint)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(false)
                    .setOnAudioFocusChangeListener(audioFocusChangeListener)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audioFocusRequest;
    }

    /**
     * This uses the same pause and vibration alternation and the same stop checks as
     * PlayTimeVibrate.
     */
    private void TestTimeVibrate(final Context context, final List<Long> timeVibrateList, final boolean bPlayDuringCall) {
        boolean bSleep = false;
        int size;
        size = timeVibrateList.size();
        if (size < 1) {
            return;
        }
        final Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        } else {
            boolean bStop = false;

            for (int i = 0; i < size; i++) {
                int iPhoneState = TelephonyManager.CALL_STATE_IDLE;
                synchronized (mParameterLockObject) {
                    iPhoneState = mPhoneState;
            }
                if ((iPhoneState != TelephonyManager.CALL_STATE_IDLE) && (bPlayDuringCall == false)) {
                    synchronized (mPlayStopFlagObject) {
                        mbPlayStopFlag = true;
                    }
                    bStop = true;
                    break;
                } else {
                    synchronized (mPlayStopFlagObject) {
                        bStop = mbPlayStopFlag;
                    }
                    if (bStop) {
                        break;
                    } else {
                        final long lTime = timeVibrateList.get(i);
                        if (bSleep) {
                            DoVibrationTime(vibrator, lTime);
                            bSleep = false;
                        } else {
                            try {
                                Thread.sleep(lTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            bSleep = true;
                        }
                    }
                }
            }
        }
    }
}
