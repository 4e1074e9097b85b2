/*
 * Snooze screen for one alarm that shows the alarm's time, sound name and optional title, a live
 * clock, and when the snooze will ring again. onCreate registers a not-exported receiver for the
 * snooze time-up action, then SetSnoozeTime schedules a one-shot wake-up broadcast to
 * TimerAlarmBroadcastReceiver through AlarmManager and keeps its PendingIntent in
 * mSnoozeTimeUpPendingIntent. That field also serves as the "snooze pending" flag: CancelSnooze
 * cancels and nulls it, and the back key asks for confirmation only while it is set. A Timer
 * refreshes the clock on each minute boundary, posting text through a main-thread Handler, and
 * onDestroy stops the timer, dismisses the dialog, cancels the snooze and unregisters the
 * receiver.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_AlarmSnoozing extends AppCompatActivity {
    Context mContext = null;

    PendingIntent mSnoozeTimeUpPendingIntent = null;

    AlertDialog mAskDialog = null;

    private Timer mTimeDisplayTimer = null;

    /**
     * Created in onCreate on the main thread, so text produced on the Timer thread can be posted
     * back to the UI thread.
     */
    private Handler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_alarmsnoozing);

        mContext = this;

        mHandler = new Handler();

        //EventReceiverセット
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_SNOOZE_TIMEUP");
        // onDestroy unregisters this receiver, so the registration here and that call must stay
        // paired.
        ContextCompat.registerReceiver(this, AlarmSnoozingEventReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Intent intent = getIntent();
        int AlarmNo = intent.getIntExtra("PARAM_ALARM_NO", 0);

        String strNo = Integer.toString(AlarmNo);

        SharedPreferences Pref = getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);

        int Hour = Pref.getInt("Pref_Alarm_hour_" + strNo, 0);
        int Minute = Pref.getInt("Pref_Alarm_minute_" + strNo, 0);
        // Locale.US keeps the digits ASCII, e.g. hour 7 and minute 5 give " [07:05]".
        String AlarmTime = String.format(Locale.US, " [%02d:%02d]", Hour, Minute);

        // Draws the clock at once, because the timer's first run can be up to a minute away.
        TimeDisplay(mContext);

        //時計更新スレッドスタート
        Calendar currTime = Calendar.getInstance();
        Date currDate = new Date();
        currTime.setTime(currDate);

        Calendar CalendarAlarmCycle = Calendar.getInstance();
        CalendarAlarmCycle.setTime(currDate);
        CalendarAlarmCycle.set(Calendar.SECOND, 0);
        CalendarAlarmCycle.set(Calendar.MILLISECOND, 0);
        // Truncating to the minute and adding one gives the next boundary, e.g. 10:15:42.300
        // becomes 10:16:00.000.
        CalendarAlarmCycle.add(Calendar.MINUTE,1);

        // Delay until that boundary, 17700 ms in the example above, so later ticks land on whole
        // minutes.
        long diff = CalendarAlarmCycle.getTimeInMillis() - currTime.getTimeInMillis();

        //１分ごとに発生させるタイマー起動
        mTimeDisplayTimer = new Timer(false);
        TimerTask myTimerTask = new TimerTask() {
            @Override
            public void run() {
                TimeDisplay(mContext);
            }
        };
        //diff後に60000ミリ秒（1分）毎にタスク発動指定
        mTimeDisplayTimer.schedule(myTimerTask, diff, 60000);

        TextView tvTitle = (TextView) findViewById(R.id.tv_AlarmSnooze_Title);
        if (Pref.getBoolean("Pref_Alarm_enable_alarmname_" + strNo, false)) {
            String DefaultAlarmName = VoiceTimeSignalLib.GetDefaultAlarmName(mContext, AlarmNo);
            String AlarmName = Pref.getString("Pref_Alarm_alarmname_" + strNo, DefaultAlarmName);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(AlarmName);
            tvTitle.setSelected(true);//これでマーキー動作
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        int AlarmSound = Pref.getInt("Pref_Alarm_sound_" + strNo, -1);
        // A -1 here (no sound stored) is passed unchanged to the name lookup.
        String AlarmSoundName = Activity_AlarmList.getSoundNameFromAlarmSoundCode(mContext, AlarmSound);
        String Status = AlarmTime + " - " + AlarmSoundName;
        TextView tv = (TextView) findViewById(R.id.tv_AlarmSnooze_Name);
        tv.setText(Status);

        // Schedules the snooze alarm and returns its ring time formatted as HH:mm:ss.
        String NextAlarmTime = SetSnoozeTime(this, AlarmNo);

        TextView tvNext = (TextView) findViewById(R.id.tv_AlarmSnooze_NextTime);
        String beSnoozeNextTime = getString(R.string.txt_Title_AlarmSnooze_Wakeup_Pre) + NextAlarmTime + getString(R.string.txt_Title_AlarmSnooze_Wakeup_Post);
        tvNext.setText(beSnoozeNextTime);

        final Button btn = (Button) findViewById(R.id.btn_CancelSnooze);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The snooze is cancelled before the task is removed, so the pending alarm cannot
                // fire afterwards.
                CancelSnooze(mContext);
                ActivityFinishAndRemoveTask(mContext);
            }
        });
    }

    private void ActivityFinishAndRemoveTask(Context context) {
        // finishAndRemoveTask exists only from Lollipop, so older versions just call finish().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mTimeDisplayTimer != null) {
            mTimeDisplayTimer.cancel();
            mTimeDisplayTimer.purge();     //すべてのタイマータスクキャンセル
            mTimeDisplayTimer = null;       //タイマー解放
        }

        if ((mAskDialog != null) && mAskDialog.isShowing()) {
            mAskDialog.dismiss();
        }

        // Cancelling here as well means any way of leaving the screen drops a pending snooze.
        CancelSnooze(mContext);

        unregisterReceiver(AlarmSnoozingEventReceiver);
        super.onDestroy();
    }

    /**
     * ハンドラーを使ってviewにテキストをセットする
     * @param tv
     * @param text
     */
    private void SetTextViaHandler(final TextView tv, final String text) {
        // A null view is ignored in case the clock view is not found in the layout.
        if (tv == null) {
            return;
        }
        // TimeDisplay also runs on the Timer thread, so setText is posted to mHandler, which
        // belongs to the main thread.
        mHandler.post(new Runnable() {
            public void run() {
                tv.setText(text);
            }
        });
    }

    //時計更新関数
    private String TimeDisplay(Context context) {
        SharedPreferences Pref = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        // Defaults to 12-hour, and any stored value other than 24 is treated as 12-hour.
        int TimeFormat = Pref.getInt("Pref_TimeFormat", 12);
        Date currDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currDate);
        String CurrTime;
        if (TimeFormat != 24) {
            // Calendar.HOUR runs 0–11, so 12:30 PM shows as "00:30" inside the PM prefix and
            // suffix strings.
            CurrTime = String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE));
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                CurrTime = getString(R.string.txt_Am_Pre) + CurrTime + getString(R.string.txt_Am_Post);
            } else {
                CurrTime = getString(R.string.txt_Pm_Pre) + CurrTime + getString(R.string.txt_Pm_Post);
            }

        } else {
            CurrTime = String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
        TextView TimeTv = (TextView) findViewById(R.id.tv_AlarmSnooze_Time);
        SetTextViaHandler(TimeTv, CurrTime);

        return CurrTime;
    }

    /**
     * スヌーズタイムアップイベントRECEIVER
     */
    BroadcastReceiver AlarmSnoozingEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Time-up only closes the screen, and the cleanup happens in onDestroy.
            if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_SNOOZE_TIMEUP".equals(intent.getAction())) {
                finish();
            }
        }
    };

    private String SetSnoozeTime(Context context, int AlarmNo) {
        String strNo = Integer.toString(AlarmNo);
        SharedPreferences Pref = getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
        // Defaults to 10 minutes and is then clamped to 1..30, so a stored 0 becomes 1 and a
        // stored 45 becomes 30.
        int SnoozeTime = Pref.getInt("Pref_Alarm_snoozetime_" + strNo, 10);

        if (SnoozeTime < 1) {
            SnoozeTime = 1;
        } else if (SnoozeTime > 30) {
            SnoozeTime = 30;
        }

        // Kept in the field so that CancelSnooze and the back-key check can find it.
        mSnoozeTimeUpPendingIntent = makeAlarmTimerSnoozePendingIntent(context, AlarmNo);

        long when = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(when);
        // Adding minutes to now keeps the seconds, e.g. 10:15:42 plus 10 minutes rings at
        // 10:25:42, and Calendar carries the change into the hour and day.
        calendar.add(Calendar.MINUTE, SnoozeTime);
        String NextTime = String.format(Locale.US, "%02d:%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

        int AlarmType = AlarmManager.RTC_WAKEUP;
        boolean IntervalAlarm = false;
        long Interval = 0L;

        // A one-shot RTC_WAKEUP alarm, with IntervalAlarm false and an interval of 0.
        SetAlarmProc(context, AlarmType, calendar.getTimeInMillis(), mSnoozeTimeUpPendingIntent, IntervalAlarm, Interval);

        return NextTime;
    }

    private void SetAlarmProc(Context context, int AlarmType, long AlarmTime, PendingIntent AlarmTimeUpPendingIntent, boolean IntervalAlarm, long Interval) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            boolean bSetByRTC = false;
            // M and later use setExactAndAllowWhileIdle so the alarm can fire during Doze, KitKat
            // to L use setExact because set is inexact from KitKat on, and older versions fall
            // through to set or setRepeating.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //exactAndAllowIdle
                MySetExactAndAllowWhileIdle(am, AlarmType, AlarmTime, AlarmTimeUpPendingIntent);
                bSetByRTC = false;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //setExact
                MySetExact(am, AlarmType, AlarmTime, AlarmTimeUpPendingIntent);
                bSetByRTC = false;
            } else {
                bSetByRTC = true;
            }

            //上記が利用可能な場合は不要。利用不能な場合は、従来の処理をする。
            if (bSetByRTC) {
                // Repeating is reachable only below KitKat and only with IntervalAlarm true, which
                // SetSnoozeTime never passes.
                if (IntervalAlarm) {
                    am.setRepeating(AlarmType, AlarmTime, Interval, AlarmTimeUpPendingIntent);
                } else {
                    am.set(AlarmType, AlarmTime, AlarmTimeUpPendingIntent);
                }
            }
        }
    }

    //AlarmManagerのExactAndAllowIdleの利用を試みる。できない場合は何もしない
    @TargetApi(Build.VERSION_CODES.M)
    private int MySetExactAndAllowWhileIdle(AlarmManager am, int type, long triggerAtMillis, PendingIntent operation) {
        // Returns 0 on success and -1 if the call threw, in which case the exception is printed
        // and no alarm is set. The callers shown ignore this result.
        int ret = -1;
        try {
            am.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
            ret = 0;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //AlarmManagerのExactの利用を試みる。できない場合は何もしない
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private int MySetExact(AlarmManager am, int type, long triggerAtMillis, PendingIntent operation) {
        // Same contract as the method above: 0 on success, -1 after a printed exception.
        int ret = -1;
        try {
            am.setExact(type, triggerAtMillis, operation);
            ret = 0;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void CancelSnooze(Context context) {
        // Null means no snooze is pending, so calling this again from the button, the dialog or
        // onDestroy does nothing.
        if (mSnoozeTimeUpPendingIntent != null) {
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.cancel(mSnoozeTimeUpPendingIntent);
            }
            // Clearing the field also stops the back key from asking for confirmation.
            mSnoozeTimeUpPendingIntent = null;
        }
    }

    PendingIntent makeAlarmTimerSnoozePendingIntent(Context context, int AlarmNo) {
        final Intent intent = new Intent(context, TimerAlarmBroadcastReceiver.class);
        intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_ALARM");
        intent.putExtra("PARAM_ALARM_NO", AlarmNo);
        intent.putExtra("PARAM_ALARM_MODE", 1);
        //URI追加
        intent.setData(makeAlarmTimerSnoozeUriData(AlarmNo));
        // The request code comes from VoiceTimeSignalLib, keyed by action and index.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
        return PendingIntent.getBroadcast(context, VoiceTimeSignalLib.makePendingIntentRequestCode(context, "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_ALARM", AlarmNo), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
	
	private Uri makeAlarmTimerSnoozeUriData(int AlarmNo) {
	    StringBuilder uriBuilder = new StringBuilder( "SCHEME://" ).append("VOICETIMESIGNAL_SNOOZE")
				.append("/").append(Integer.toString(AlarmNo) ).append("/");
		return Uri.parse(uriBuilder.toString());
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of BACK is intercepted, and only while a snooze is pending; every other
        // event goes to the superclass.
        if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (mSnoozeTimeUpPendingIntent != null) {
                //BackKey抑指定 - ダイアログをあげて本当に終了とするか確認する
                AskSnoozeStop();
                return true;//BACKキーリセット
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void AskSnoozeStop() {
        String title = getResources().getString(R.string.txt_AlarmSnooze_StopAndExit_Title);
        String msg = getResources().getString(R.string.txt_AlarmSnooze_StopAndExit_Message);
        String btnPos = getResources().getString(R.string.txt_Yes);
        String btnNeg = getResources().getString(R.string.txt_No);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setIcon(android.R.drawable.ic_menu_help);
        alertDialogBuilder.setPositiveButton(btnPos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                CancelSnooze(mContext);
                ActivityFinishAndRemoveTask(mContext);
            }
        });
        alertDialogBuilder.setNegativeButton(btnNeg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
            }
        });
        // Not cancelable, so the user must choose Yes (cancel the snooze and remove the task) or
        // No.
        alertDialogBuilder.setCancelable(false);
        // Kept in a field so onDestroy can dismiss it, and each back press builds a new dialog.
        mAskDialog = alertDialogBuilder.create();

        mAskDialog.show();
    }
}
