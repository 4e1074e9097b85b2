package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import java.util.Calendar;
import java.util.Date;

public class VoiceTimeSignalService extends Service {
	
	private Context mContext = null;
	
	/////////////////////////////////////////////////
	// パラメータ
	//
	private int miToastLength = 0;
	
	private boolean mbVoiceTimeSignal = true;					// 時報モードのON/OFFフラグ
	private boolean mbSpeakTimeAtScreenOn = false;				// スクリーンON時に時刻を読み上げるフラグ
	private boolean mbSpeakTimeByMediaButton = false;			// メディアボタンを押したときに時刻を読み上げるフラグ
	private boolean mbSpeakTimeByDeviceShake = false;			// 端末を振ったときに時刻を読み上げるフラグ
	private boolean mbTimeSignalSpeakHalfHour = false;			// 30分の時報を発声
	private boolean mbTimeSignalPre3Sec = false;		// 3秒前から0秒の時報を発声
	
	private Thread mTimeWavTestThread = null;									// 音声ファイルテスト用スレッド
	
	
	private Object mParameterLockObject = new Object();
	private final Object mStartStopTimeSignal0TimerLockObjcet = new Object();	// 時報タイマー開始終了ロックオブジェクト
	private final Object mStartStopTimeSignal30TimerLockObject = new Object();	// 30分の時報タイマー開始終了ロックオブジェクト
	private final Object mStartStopPre3SecTimeSignalTimerLockObject = new Object();	// 3秒前から0秒の時報を発声タイマー開始終了ロックオブジェクト

	/////////////////////////////////////////////////
	// 関数群
	private void StopAllFunctionForLoadSettings(){
		// The flags are read before they are cleared so that only the receiver and sensors that
		// were registered get unregistered; clearing first would skip them.
		boolean bSpeakTimeByMediaButton = false;
		boolean bSpeakTimeByDeviceShake = false;
		synchronized(mParameterLockObject){
			bSpeakTimeByMediaButton = mbSpeakTimeByMediaButton;
			bSpeakTimeByDeviceShake = mbSpeakTimeByDeviceShake;
		}
		if(bSpeakTimeByMediaButton){
			unregisterMediaButtonReceiver();
		}
		if(bSpeakTimeByDeviceShake){
			UnregisterShakeSensors(mContext);
		}
		synchronized(mParameterLockObject){
			mbVoiceTimeSignal = false;			// 時報モードを無効化
		}
		synchronized(mParameterLockObject){
			mbSpeakTimeAtScreenOn = false;		// スクリーンON時に時刻を読み上げるフラグを無効化
		}
		synchronized(mParameterLockObject){
			mbSpeakTimeByMediaButton = false;
		}
		synchronized(mParameterLockObject){
			mbSpeakTimeByDeviceShake = false;
		}
		// Alarm and schedule slots run from 0 to 9, matching the preference keys read elsewhere.
		for(int i=0; i<10; i++){
			SetAlarmTimerOnOff(mContext, i, false);
		}
		for(int i=0; i<10; i++){
			SetScheduleTimerOnOff(mContext, i, false);
		}
	}
	
	private void ShowMessage(String aErrorMsg, int aLength){
		// トーストの表示
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("errormsg", aErrorMsg);
		msg.setData(b);
		// The toast length is passed in a field; only the text goes in the Bundle.
		miToastLength = aLength;
		ToastMsghandler.sendMessage(msg);
	}
	
	/**
	 * An interrupt ends the sleep early and is swallowed.
	 */
	private void ThreadSleep(long aSleepTime){
		try {
			Thread.sleep(aSleepTime);
		} catch (Exception e) {
		}
	}
	
	private void TestThreadSleep(long aSleepTime){
		Thread testThread = mTimeWavTestThread;
		if(testThread!=null){
			try {
				// wait() にはモニタの保持が必要
				synchronized(testThread){
					// wait(0) would block until notified, so a zero or negative time returns at
					// once. A notify on the test thread ends the wait early; interrupts are
					// swallowed.
					if(aSleepTime>0){
						testThread.wait(aSleepTime);
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	private void InitialScheduleTimerSet(Context context){
		SharedPreferences pref = getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
		// スケジュールタイマーの設定
		for(int i=0; i<10; i++){
			boolean bScheduleOnOff = pref.getBoolean("Pref_Schedule_onoff_"+Integer.toString(i), false);
			if(bScheduleOnOff==true){
				SetScheduleTimerOnOff(context, i, true);
			}
		}
		// アラームタイマーの設定
		for(int i=0; i<10; i++){
			boolean bAlarmOnOff = pref.getBoolean("Pref_Alarm_onoff_"+Integer.toString(i), false);
			if(bAlarmOnOff==true){
				SetAlarmTimerOnOff(context, i, true);
			}
		}
	}
	
	/** スケジュールタイマーの終了 **/
	private void TerminateScheduleTimerSet(Context context){
		SharedPreferences pref = getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
		// スケジュールタイマーの設定
		for(int i=0; i<10; i++){
			boolean bScheduleOnOff = pref.getBoolean("Pref_Schedule_onoff_"+Integer.toString(i), false);
			if(bScheduleOnOff==true){
				SetScheduleTimerOnOff(context, i, false);
			}
		}
	}
	
	/** アラームタイマーの終了 **/
	private void TerminateAlarmTimerSet(Context context){
		SharedPreferences pref = getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
		// アラームタイマーの設定
		for(int i=0; i<10; i++){
			boolean bAlarmOnOff = pref.getBoolean("Pref_Alarm_onoff_"+Integer.toString(i), false);
			if(bAlarmOnOff==true){
				SetAlarmTimerOnOff(context, i, false);
			}
		}
	}
	
	private Uri makeScheduleTimerUriData(int aIndex){
		StringBuffer sb = new StringBuffer();
		sb =sb.append("SCHEME://VOICETIMESIGNAL/")
		.append(Integer.toString(aIndex)).append("/");
		return Uri.parse(sb.toString());
	}
	
	/** 時報の準備 **/
	private void PrepareTimeSignal(Context context){
		boolean bVoiceTimeSignal = false;
		boolean bTimeSignalSpeakHalfHour = false;
		boolean bTimeSignalPre3Sec = false;
		
		synchronized(mParameterLockObject){
			bVoiceTimeSignal = mbVoiceTimeSignal;
			bTimeSignalSpeakHalfHour = mbTimeSignalSpeakHalfHour;
			bTimeSignalPre3Sec = mbTimeSignalPre3Sec;
		}
        if(bVoiceTimeSignal==false){		// 時報モードが無効
        	StopTimeSignal0Timer(context);
        	StopTimeSignal30Timer(context);
        	StopPre3SecTimeSignalTimer(context);
		}else{								// 時報モードが有効
			if(bTimeSignalPre3Sec==true){	// 3秒前から発声
				StartPre3SecTimeSignalTimer(context);
				StopTimeSignal0Timer(context);
			}else{							// 0秒前から発声
				StopPre3SecTimeSignalTimer(context);
				StartTimeSignal0Timer(context);
			}
			if(bTimeSignalSpeakHalfHour==true){		// 30分の時報を発声
				StartTimeSignal30Timer(context);
	        }else{	// 30分の時報を発声しない
	        	StopTimeSignal30Timer(context);
	        }
		}
	}
	/** 時報を再設定(0分 00秒) **/
	private void ResetTimeSignal0Timer(Context context){
		StopTimeSignal0Timer(context);
		StartTimeSignal0Timer(context);
	}
	/** 時報を再設定(30分 00秒) **/
	private void ResetTimeSignal30Timer(Context context){
		boolean bTimeSignalSpeakHalfHour = false;
		synchronized(mParameterLockObject){
			bTimeSignalSpeakHalfHour = mbTimeSignalSpeakHalfHour;
		}
		StopTimeSignal30Timer(context);
		if(bTimeSignalSpeakHalfHour){
			StartTimeSignal30Timer(context);
		}
	}
	private void ResetPre3SecTimeSignalTimer(Context context){
		boolean bTimeSignalPre3Sec = false;
		synchronized(mParameterLockObject){
			bTimeSignalPre3Sec = mbTimeSignalPre3Sec;
		}
		StopPre3SecTimeSignalTimer(context);
		if(bTimeSignalPre3Sec){
			StartPre3SecTimeSignalTimer(context);
		}
	}
	/** 時報を開始 **/	
	private void StartTimeSignal0Timer(Context context){
		// Each timer has its own lock, so a start and a stop of the same timer can't interleave.
		synchronized(mStartStopTimeSignal0TimerLockObjcet){
			PendingIntent AlarmOperation = makeTimeSignalPendingIntent(context);
			// 現在時刻取得
			Date nowDate = new Date();
			Calendar cNextTime = Calendar.getInstance();	// 次に時報を鳴らす時刻
			cNextTime.setTime(nowDate);		// 現在時刻取得
			int iNowAlarmMinute = cNextTime.get(Calendar.MINUTE);
			int iNowAlarmSecond = cNextTime.get(Calendar.SECOND);
			// 一時間後の時刻設定(0分0秒)
			cNextTime.set(Calendar.MINUTE,0);	// 0分
			cNextTime.set(Calendar.SECOND,0);	// 0秒に設定
			cNextTime.set(Calendar.MILLISECOND,0);
			// Always the next full hour, even just after the hour: 10:20:15 and 10:00:00.5 both
			// give 11:00:00, repeating hourly.
			cNextTime.add(Calendar.HOUR_OF_DAY,  1);
			
			SetAlarmProc(context, 0, cNextTime.getTimeInMillis(), AlarmOperation, true, AlarmManager.INTERVAL_HOUR);
		}
	}

	private void StopTimeSignal0Timer(Context context){
		synchronized(mStartStopTimeSignal0TimerLockObjcet){
			// Cancelling works because this PendingIntent is built the same way as the one used
			// when starting.
			PendingIntent AlarmOperation = makeTimeSignalPendingIntent(context);
			AlarmManager mAlarm = (AlarmManager)context.getSystemService(ALARM_SERVICE);
			if(mAlarm!=null){
				mAlarm.cancel(AlarmOperation);	// タイマー停止
			}
		}
	}
	/** 30分の時報を開始 **/	
	private void StartTimeSignal30Timer(Context context){
		synchronized(mStartStopTimeSignal30TimerLockObject){
			PendingIntent AlarmOperation = makeTimeSignal30PendingIntent(context);
			// 現在時刻取得
			Date nowDate = new Date();
			Calendar cNextTime = Calendar.getInstance();	// 次に時報を鳴らす時刻
			cNextTime.setTime(nowDate);		// 現在時刻取得
			int iNowAlarmMinute = cNextTime.get(Calendar.MINUTE);
			int iNowAlarmSecond = cNextTime.get(Calendar.SECOND);
			// 30分0秒の時刻設定
			cNextTime.set(Calendar.MINUTE,30);	// 30分
			cNextTime.set(Calendar.SECOND,0);	// 0秒に設定
			cNextTime.set(Calendar.MILLISECOND,0);
			// 10:20 gives 10:30:00; 10:30 or 10:45 gives 11:30:00, repeating hourly.
			if(iNowAlarmMinute>=30){	// 現時刻が30分以上の場合は1時間後に
				cNextTime.add(Calendar.HOUR_OF_DAY,  1);
			}
			SetAlarmProc(context, 0, cNextTime.getTimeInMillis(), AlarmOperation, true, AlarmManager.INTERVAL_HOUR);
		}
	}

	/** 30分の時報を停止 **/	
	private void StopTimeSignal30Timer(Context context){
		synchronized(mStartStopTimeSignal30TimerLockObject){
			PendingIntent AlarmOperation = makeTimeSignal30PendingIntent(context);
			AlarmManager mAlarm = (AlarmManager)context.getSystemService(ALARM_SERVICE);
			if(mAlarm!=null){
				mAlarm.cancel(AlarmOperation);	// タイマー停止
			}
		}
	}
	private void StartPre3SecTimeSignalTimer(Context context){
		synchronized(mStartStopPre3SecTimeSignalTimerLockObject){
			PendingIntent AlarmOperation = makePre3SecTimeSignalPendingIntent(context);
			// 現在時刻取得
			Date nowDate = new Date();
			Calendar cNextTime = Calendar.getInstance();	// 次に時報を鳴らす時刻
			cNextTime.setTime(nowDate);		// 現在時刻取得
			int iNowAlarmMinute = cNextTime.get(Calendar.MINUTE);
			int iNowAlarmSecond = cNextTime.get(Calendar.SECOND);
			// 一時間後の時刻設定(0分0秒)
			cNextTime.set(Calendar.MINUTE,0);
			cNextTime.set(Calendar.SECOND,0);	// 0秒に設定
			cNextTime.set(Calendar.MILLISECOND,0);
			// The next top of the hour minus 3 seconds always falls at :59:57 of the current hour.
			cNextTime.add(Calendar.HOUR_OF_DAY,  1);
			cNextTime.add(Calendar.SECOND,  -3);	// 3秒前
			// From :59:55 onward this hour's alarm is skipped. Now 10:20:15 gives 10:59:57; now
			// 10:59:56 gives 11:59:57.
			if((iNowAlarmMinute>=59)&&(iNowAlarmSecond>=55)){	// 59分55秒以降の場合は次回のタイマーに回す
				cNextTime.add(Calendar.HOUR_OF_DAY,  1);
			}
			SetAlarmProc(context, 0, cNextTime.getTimeInMillis(), AlarmOperation, true, AlarmManager.INTERVAL_HOUR);
		}
	}
	private void StopPre3SecTimeSignalTimer(Context context){
		synchronized(mStartStopPre3SecTimeSignalTimerLockObject){
			PendingIntent AlarmOperation = makePre3SecTimeSignalPendingIntent(context);
			AlarmManager mAlarm = (AlarmManager)context.getSystemService(ALARM_SERVICE);
			if(mAlarm!=null){
				mAlarm.cancel(AlarmOperation);	// タイマー停止
			}
		}
	}
	
}
