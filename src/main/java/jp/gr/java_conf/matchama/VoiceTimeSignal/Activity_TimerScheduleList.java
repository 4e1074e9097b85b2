/*
 * Shows ten timer schedule slots, numbered 0 to 9, each stored in the "VoiceTimeSignal_Pref"
 * shared preferences under keys ending in the slot number, and lets the user switch a slot on or
 * off, open its settings screen, or clear it. onCreate registers a broadcast receiver, builds two
 * confirmation dialogs, shows a wait spinner and starts a worker thread that runs
 * PrepareScheduleListProc. That method loads every slot, binds the view arrays and attaches the
 * row and toggle listeners. Later setting changes arrive as broadcasts, and SettingsChanged
 * applies them on fresh worker threads. Because that work runs off the main thread, view updates
 * go through small helpers that post to mHandler, and mScheduleNo, guarded by
 * miScheduleNoObjectLock, carries the chosen slot from a row click to the dialog button that acts
 * on it.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Activity_TimerScheduleList extends AppCompatActivity {
	
    /**
     * Slot picked by the latest row click or long click, read back by the Yes buttons of the two
     * dialogs; written and read only inside synchronized blocks on miScheduleNoObjectLock.
     */
    private int  	            mScheduleNo = 0;
	/**
	 * This and the other view arrays below are indexed by slot number 0 to 9 and stay null until
	 * PrepareScheduleListProc fills them on the worker thread; SettingsChanged and
	 * ListDisplayChange index them directly.
	 */
	private ToggleButton[]      mTb = null;
	private TextView[]          mTv_time = null;
	private TextView[]          mTv_title = null;
	private TextView[]          mTv_message = null;
	private ImageView[] 		mIv_icon = null;
	private Context             mContext = null;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on the main thread's
	 * looper in the order they were posted.
	 */
	private Handler             mHandler          = null;
	private Object              miScheduleNoObjectLock  = new Object();
    /**
     * Worker that loads the list in the background while the spinner is shown; it clears this
     * field itself once done.
     */
    private Thread              mPrepareScheduleThread = null;
	private AlertDialog         mTimerOffAlartDialog                    = null;
	private AlertDialog         mTimerSettingsClearAlartDialog          = null;
    /**
     * Row text colours start as black and gray and are replaced from preferences in
     * PrepareScheduleListProc; any ListDisplayChange call made before that uses these starting
     * values.
     */
    private int                 mTextColor_On = Color.BLACK;
    private int                 mTextColor_Off= Color.GRAY;
	/**
	 * Spinner shown during the initial load and before opening the settings screen; it is
	 * dismissed by the load thread and by any EVENT_FINISH_WAITSPINNER broadcast.
	 */
	private ProgressFragment    mWaitProgressDialog = null;

    /**
     * Snapshot of one slot's preferences, built and consumed only inside PrepareScheduleListProc;
     * a type or sound of -1 (the read default) means that item has not been set.
     */
    public class TimerSchedulesTable {  						// タイマー設定テーブル1行
        int id;
        boolean  bOnOff;
        int  iScheduleType;
        int  iHour;
        int  iMinute;
        boolean  bMon;
        boolean  bTue;
        boolean  bWed;
        boolean  bThu;
        boolean  bFri;
        boolean  bSat;
        boolean  bSun;
        boolean  bHoliday;
        boolean  bExHoliday;
        int  iVoiceTimerSound;
        boolean  bEnableScheduleName;
        String  strScheduleName;
    }
	
    /**
     * Runs on the main thread; preference reads and refreshes for setting changes are pushed to a
     * new thread per event, and SettingsChanged posts the view changes back.
     */
    private BroadcastReceiver ScheduleSettingEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context fcontext, Intent intent) {	
            // A changed event names the preference key group in PARAM_SCHEDULESETTINGS_NAME and
            // the slot in PARAM_SCHEDULE_NO; a missing slot extra defaults to slot 0.
            if ( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SCHEDULESETTING_CHANGED".equals(intent.getAction())) {
            	
            	final String strPrefKey = intent.getStringExtra("PARAM_SCHEDULESETTINGS_NAME");
            	final int iScheduleNo = intent.getIntExtra("PARAM_SCHEDULE_NO", 0);
                new Thread(new Runnable() {
                	public void run() {
            			SettingsChanged(fcontext, strPrefKey, iScheduleNo);
                	}
                	}).start();
            } else if ( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SCHEDULESETTING_CLEARED".equals(intent.getAction()) ) {

            	// A cleared event refreshes two groups: the type key redraws time, title, icon and
            	// toggle enablement, and the mon key redraws the weekday message.
            	final int iScheduleNo = intent.getIntExtra("PARAM_SCHEDULE_NO", 0);
                new Thread(new Runnable() {
                	public void run() {
            			SettingsChanged(fcontext, "Pref_Schedule_type_", iScheduleNo);
            			SettingsChanged(fcontext, "Pref_Schedule_mon_", iScheduleNo);
                	}
                	}).start();
            } else if ( "jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER".equals(intent.getAction()) ) {

            	// Progress Bar・Progress Spinner・Progress Dialogを消す
        		VoiceTimeSignalLib.DismissSpinnerDialog(mWaitProgressDialog);
            }
        }
    };

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_timerschedulelist);

		// context
        mContext = this;
        
		// メインスレッドでメッセージハンドラを生成
		mHandler = new Handler();

    	// ScheduleSettingイベントを受信する準備
    	IntentFilter scheduleSettingintent = new IntentFilter();
    	scheduleSettingintent.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SCHEDULESETTING_CHANGED");
        scheduleSettingintent.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SCHEDULESETTING_CLEARED");
    	scheduleSettingintent.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
    	// Registered before the load thread starts, so that thread's own finish broadcast is
    	// received; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
    	ContextCompat.registerReceiver(this, ScheduleSettingEventReceiver, scheduleSettingintent, ContextCompat.RECEIVER_NOT_EXPORTED);

		// プログレスダイアログの生成
		mWaitProgressDialog = VoiceTimeSignalLib.MakeWaitSpinnerDialog(mContext);
				
        // ActionBar にホームアイコンを表示させる
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, in which case no up
        // arrow is shown.
        if (ab != null) {
        	ab.setDisplayHomeAsUpEnabled(true);
        }
        
        // Timerスケジュールが ON の時に設定画面を開く前に表示させる、OFF確認ダイアログ作成
        String strTimerOffAlartDialogTitle = getResources().getString(R.string.txt_schedule_timeroffdialog_title);
        String strTimerOffAlartDialogMessage = getResources().getString(R.string.txt_schedule_timeroffdialog_message);
        String strYes = getResources().getString(R.string.txt_Yes);
        String strNo = getResources().getString(R.string.txt_No);        
		// Built once and reused for every slot; which slot it acts on is read from mScheduleNo
		// when Yes is pressed.
		AlertDialog.Builder TimerOffAlartDialogBuilder = new AlertDialog.Builder(this);
		TimerOffAlartDialogBuilder.setTitle(strTimerOffAlartDialogTitle);
		TimerOffAlartDialogBuilder.setMessage(strTimerOffAlartDialogMessage);		
		TimerOffAlartDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		TimerOffAlartDialogBuilder.setPositiveButton(strYes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 設定をOFFに変更する
				int iScheduleNo;
    			// Yes stores the slot as off, announces the change, unchecks and greys the row,
    			// and only then opens the settings screen, so settings are always opened with the
    			// slot switched off.
    			SharedPreferences VoiceTimeSignal_Pref = getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
    			String strPrefKey;
    			// Copy the slot under the lock, then work only with the local copy.
    			synchronized (miScheduleNoObjectLock) {
    				iScheduleNo = mScheduleNo;
				}
				strPrefKey = "Pref_Schedule_onoff_" + Integer.toString(iScheduleNo);
	    		// commit writes synchronously, so the stored off state is in place before the
	    		// broadcast and the settings screen start.
	    		VoiceTimeSignal_Pref.edit().putBoolean(strPrefKey, false).commit();

	    		// アラーム のON/OFF状態変更を伝える
	    		TimerOnOffChanged(iScheduleNo, false);

	    		// OFF状態に変更
	            mTb[iScheduleNo].setChecked(false);

	    		// OFF状態の表示に変更する
	    		ListDisplayChange(iScheduleNo, false);
	    		
				// 設定画面を表示する
	    		CallScheduleSettingActivity(getApplicationContext(), iScheduleNo);
			}
		});
		TimerOffAlartDialogBuilder.setNegativeButton(strNo, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Back or an outside tap dismisses the dialog without any change, the same as No.
		TimerOffAlartDialogBuilder.setCancelable(true);
		mTimerOffAlartDialog = TimerOffAlartDialogBuilder.create();
		
        // スケジュール設定クリアの確認ダイアログ作成
        String strTimerSettingsClearAlartDialogTitle = getResources().getString(R.string.txt_schedule_timersettingscleardialog_title);
        String strTimerSettingsClearAlartDialogMessage = getResources().getString(R.string.txt_schedule_timersettingscleardialog_message);
		AlertDialog.Builder TimerSettingsClearAlartDialogBuilder = new AlertDialog.Builder(this);
		TimerSettingsClearAlartDialogBuilder.setTitle(strTimerSettingsClearAlartDialogTitle);
		TimerSettingsClearAlartDialogBuilder.setMessage(strTimerSettingsClearAlartDialogMessage);		
		TimerSettingsClearAlartDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		TimerSettingsClearAlartDialogBuilder.setPositiveButton(strYes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Yes clears the slot: it wipes its settings, forces it off, announces that,
				// updates the row, then re-reads the cleared values in the background.
				int fiScheduleNo;
    			
    			synchronized (miScheduleNoObjectLock) {
    				fiScheduleNo = mScheduleNo;
				}

            	// ListViewのScheduleNo から、tableNo をとる
            	int fiTableNo = getTableNoFromScheduleNo(fiScheduleNo);

                // スケジュール設定をクリアする
                VoiceTimeSignalLib.ClearTimerSettingsPreference(mContext, fiScheduleNo);

                // On/off is written explicitly after the library clear, so the slot is off
                // whatever the clear left behind.
                SharedPreferences VoiceTimeSignal_Pref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
				String strPrefKey = "Pref_Schedule_onoff_" + Integer.toString(fiScheduleNo);
        		VoiceTimeSignal_Pref.edit().putBoolean(strPrefKey, false).commit();

        		// アラーム のON/OFF状態変更を伝える
        		TimerOnOffChanged(fiScheduleNo, false);

        		// OFF状態に変更
                ToggleButtonCheckedHandler(mTb[fiTableNo], false);

        		// OFF状態の表示に変更する
        		ListDisplayChange(fiTableNo, false);

            	// Same two-group refresh as the receiver's cleared branch, run off the main thread
            	// because SettingsChanged reads preferences.
            	final Context fcontext = mContext;
                new Thread(new Runnable() {
                	public void run() {
            			SettingsChanged(fcontext, "Pref_Schedule_type_", fiScheduleNo);
            			SettingsChanged(fcontext, "Pref_Schedule_mon_", fiScheduleNo);
                	}
                	}).start();
			}
		});
		TimerSettingsClearAlartDialogBuilder.setNegativeButton(strNo, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		TimerSettingsClearAlartDialogBuilder.setCancelable(true);
		mTimerSettingsClearAlartDialog = TimerSettingsClearAlartDialogBuilder.create();
		
		// Spinnerの表示開始
		VoiceTimeSignalLib.ShowSpinnerDialog(this, mWaitProgressDialog);
		
		// タイマーリストに表示する情報の準備のスレッドを生成
		mPrepareScheduleThread = new Thread(new Runnable() {
        	// Load the slots, drop the spinner directly, and also broadcast the finish event so
        	// the receiver dismisses it again on the main thread.
        	public void run() {

        		// タイマーリストに表示する情報の準備と設定
        		PrepareScheduleListProc(mContext);
        		
    			// Progress Bar・Progress Spinner・Progress Dialogを消す
        		VoiceTimeSignalLib.DismissSpinnerDialog(mWaitProgressDialog);

				// プログレスバー（スピナー）を消すイベントを発行
				SendFinishWaitSpinnerIntent();

				// 動作完了したので、自ら破棄
				if (mPrepareScheduleThread != null) {
					// The finished thread interrupts itself and drops its own reference so the
					// field no longer holds it.
					mPrepareScheduleThread.interrupt();
					mPrepareScheduleThread = null;
				}
			}
        });
		// Non-daemon, so the load is not cut short while the process is alive.
		mPrepareScheduleThread.setDaemon(false);
		mPrepareScheduleThread.start();
	}
	
	@Override
    protected void onDestroy() {

		// イベント受信終了 
		unregisterReceiver(ScheduleSettingEventReceiver);
		// Pairs with the registration in onCreate; the receiver must be unregistered before the
		// activity goes away.
		super.onDestroy();
	}

	/**
	 * プログレスバー（スピナー）を消すイベントを発行する
	 */
	private void SendFinishWaitSpinnerIntent() {
		
		// プログレスバー（スピナー）を消すイベントを発行する
		Intent WaitSpinnerintent = new Intent();
		// Same action the receiver listens for, so the spinner is dismissed on the main thread
		// through onReceive.
		WaitSpinnerintent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
		this.sendBroadcast(WaitSpinnerintent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        // Only the action bar home item, enabled in onCreate, is handled here: it finishes this
        // screen. Every other item goes to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // APP icon
        finish();
		return true;
	}

	/**
	 * Runs on the load thread: reads all ten slots into rows, resolves the view arrays, fixes
	 * invalid slots to off, pushes text, icons and colours through the posting helpers, and
	 * attaches listeners to each row and toggle.
	 */
	private void PrepareScheduleListProc(Context fcontext) {

		List<TimerSchedulesTable> TimerSchedulesTableList = new ArrayList<TimerSchedulesTable>();
    	
		SharedPreferences VoiceTimeSignal_Pref = getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
		// Voice engine choice is needed only for type 1 titles, where the sound name depends on
		// it.
		int iVoiceEngine = VoiceTimeSignal_Pref.getInt("Pref_VoiceEngine", 0);
		
		// Color value for Schedule Textview items
		String strOnColor = VoiceTimeSignal_Pref.getString("Pref_ColorCode_TimerScheduleList_On", VoiceTimeSignalLib.GetDefaultOnColorString(fcontext));
		String strOffColor = VoiceTimeSignal_Pref.getString("Pref_ColorCode_TimerScheduleList_Off", "#FF888888");
		// The second argument is the default colour code passed with the stored string, the
		// theme's on colour here and gray for off below.
		mTextColor_On = VoiceTimeSignalLib.ConvertColorStringToCode(strOnColor, VoiceTimeSignalLib.GetDefaultOnColorCode(fcontext));
		mTextColor_Off = VoiceTimeSignalLib.ConvertColorStringToCode(strOffColor, Color.GRAY);

	    TimerSchedulesTableList.clear();
	    // Fixed at ten slots, matching the ten sets of view ids looked up below.
	    for(int i=0; i<10; i++) {
	    	TimerSchedulesTable row = new TimerSchedulesTable();
	    	row.id                  = i;

	    	String strIndex = Integer.toString(i);
        	
	    	row.bOnOff              = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_onoff_"+strIndex, false);
	    	// Defaults of -1 for type and sound mark a slot that was never configured; hour and
	    	// minute default to 0, shown as "00:00 - ".
	    	row.iScheduleType       = VoiceTimeSignal_Pref.getInt("Pref_Schedule_type_"+strIndex, -1);
	    	row.iHour               = VoiceTimeSignal_Pref.getInt("Pref_Schedule_hour_"+strIndex, 0);
	    	row.iMinute             = VoiceTimeSignal_Pref.getInt("Pref_Schedule_minute_"+strIndex, 0);
    	    row.bMon                = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_mon_"+strIndex, false);
            row.bTue             	= VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_tue_"+strIndex, false);
            row.bWed                = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_wed_"+strIndex, false);
            row.bThu                = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_thu_"+strIndex, false);
            row.bFri                = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_fri_"+strIndex, false);
            row.bSat              	= VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_sat_"+strIndex, false);
            row.bSun                = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_sun_"+strIndex, false);
            row.bHoliday            = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_holiday_"+strIndex, false);
            row.bExHoliday          = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_exholiday_"+strIndex, false);

	    	// Holiday and except-holiday are kept mutually exclusive: if both are stored true,
	    	// holiday is cleared both in the row and in preferences.
	    	if (	(row.bHoliday		== true) &&
	    			(row.bExHoliday		== true) ) {
	    		row.bHoliday = false;
				String strKey = "Pref_Schedule_holiday_" + Integer.toString(i);
				VoiceTimeSignal_Pref.edit().putBoolean(strKey, false).commit();
	    	}

            row.iVoiceTimerSound  	= VoiceTimeSignal_Pref.getInt("Pref_Schedule_VoiceTimer_Sound_"+strIndex, -1);
            row.bEnableScheduleName = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_Enable_Name_"+strIndex, false);
            String strDefaultScheduleName = VoiceTimeSignalLib.GetDefaultScheduleName(fcontext, i);
            row.strScheduleName    	= VoiceTimeSignal_Pref.getString("Pref_Schedule_ScheuldeName_"+strIndex, strDefaultScheduleName);

            // Rows are appended in slot order, so list index i is slot i in the loops below.
            TimerSchedulesTableList.add(row);
	    }

		// ToggleButton
		mTb = new ToggleButton[10];
		// Slot i's toggle is mTb[i]; getScheduleNoFromToggleButton depends on this order.
		mTb[0] = (ToggleButton)findViewById(R.id.tb_schedule_0); 
		mTb[1] = (ToggleButton)findViewById(R.id.tb_schedule_1); 
		mTb[2] = (ToggleButton)findViewById(R.id.tb_schedule_2); 
		mTb[3] = (ToggleButton)findViewById(R.id.tb_schedule_3); 
		mTb[4] = (ToggleButton)findViewById(R.id.tb_schedule_4); 
		mTb[5] = (ToggleButton)findViewById(R.id.tb_schedule_5); 
		mTb[6] = (ToggleButton)findViewById(R.id.tb_schedule_6); 
		mTb[7] = (ToggleButton)findViewById(R.id.tb_schedule_7); 
		mTb[8] = (ToggleButton)findViewById(R.id.tb_schedule_8); 
		mTb[9] = (ToggleButton)findViewById(R.id.tb_schedule_9); 

		// TimeTextView
		mTv_time = new TextView[10];
		mTv_time[0] = (TextView)findViewById(R.id.tv_schedule_0_time); 
		mTv_time[1] = (TextView)findViewById(R.id.tv_schedule_1_time); 
		mTv_time[2] = (TextView)findViewById(R.id.tv_schedule_2_time); 
		mTv_time[3] = (TextView)findViewById(R.id.tv_schedule_3_time); 
		mTv_time[4] = (TextView)findViewById(R.id.tv_schedule_4_time); 
		mTv_time[5] = (TextView)findViewById(R.id.tv_schedule_5_time); 
		mTv_time[6] = (TextView)findViewById(R.id.tv_schedule_6_time); 
		mTv_time[7] = (TextView)findViewById(R.id.tv_schedule_7_time); 
		mTv_time[8] = (TextView)findViewById(R.id.tv_schedule_8_time); 
		mTv_time[9] = (TextView)findViewById(R.id.tv_schedule_9_time); 

		// TitleTextView
		mTv_title = new TextView[10];
		mTv_title[0] = (TextView)findViewById(R.id.tv_schedule_0_title); 
		mTv_title[1] = (TextView)findViewById(R.id.tv_schedule_1_title); 
		mTv_title[2] = (TextView)findViewById(R.id.tv_schedule_2_title); 
		mTv_title[3] = (TextView)findViewById(R.id.tv_schedule_3_title); 
		mTv_title[4] = (TextView)findViewById(R.id.tv_schedule_4_title); 
		mTv_title[5] = (TextView)findViewById(R.id.tv_schedule_5_title); 
		mTv_title[6] = (TextView)findViewById(R.id.tv_schedule_6_title); 
		mTv_title[7] = (TextView)findViewById(R.id.tv_schedule_7_title); 
		mTv_title[8] = (TextView)findViewById(R.id.tv_schedule_8_title); 
		mTv_title[9] = (TextView)findViewById(R.id.tv_schedule_9_title); 

		// MessageTextView
		mTv_message = new TextView[10];
		mTv_message[0] = (TextView)findViewById(R.id.tv_schedule_0_message); 
		mTv_message[1] = (TextView)findViewById(R.id.tv_schedule_1_message); 
		mTv_message[2] = (TextView)findViewById(R.id.tv_schedule_2_message); 
		mTv_message[3] = (TextView)findViewById(R.id.tv_schedule_3_message); 
		mTv_message[4] = (TextView)findViewById(R.id.tv_schedule_4_message); 
		mTv_message[5] = (TextView)findViewById(R.id.tv_schedule_5_message); 
		mTv_message[6] = (TextView)findViewById(R.id.tv_schedule_6_message); 
		mTv_message[7] = (TextView)findViewById(R.id.tv_schedule_7_message); 
		mTv_message[8] = (TextView)findViewById(R.id.tv_schedule_8_message); 
		mTv_message[9] = (TextView)findViewById(R.id.tv_schedule_9_message); 

		// IconImageView
		mIv_icon = new ImageView[10];
		mIv_icon[0] = (ImageView)findViewById(R.id.iv_schedule_0_icon); 
		mIv_icon[1] = (ImageView)findViewById(R.id.iv_schedule_1_icon); 
		mIv_icon[2] = (ImageView)findViewById(R.id.iv_schedule_2_icon); 
		mIv_icon[3] = (ImageView)findViewById(R.id.iv_schedule_3_icon); 
		mIv_icon[4] = (ImageView)findViewById(R.id.iv_schedule_4_icon); 
		mIv_icon[5] = (ImageView)findViewById(R.id.iv_schedule_5_icon); 
		mIv_icon[6] = (ImageView)findViewById(R.id.iv_schedule_6_icon); 
		mIv_icon[7] = (ImageView)findViewById(R.id.iv_schedule_7_icon); 
		mIv_icon[8] = (ImageView)findViewById(R.id.iv_schedule_8_icon); 
		mIv_icon[9] = (ImageView)findViewById(R.id.iv_schedule_9_icon); 

	    // ListViewの情報を設定
		for(int i=0;i<TimerSchedulesTableList.size();i++) {
		    // Row i, toggle mTb[i] and the text and icon views at index i all belong to slot i.
		    TimerSchedulesTable row = TimerSchedulesTableList.get(i);
			
		    ToggleButton tb = mTb[i];
		    
		    // A slot is unusable when its type is unset, or when it is a voice timer (type 1) with
		    // no sound; such a slot is stored off and its toggle shown off and disabled.
		    if (	(row.iScheduleType == -1) ||
					(	(row.iScheduleType == 1) &&
		    			(row.iVoiceTimerSound == -1) )	) {
		    	// タイマー種類が未設定、ないし音声タイマーでタイマー音が未設定の場合
		    	
		    	// OFF を保存
		    	row.bOnOff = false;
				String strKey = "Pref_Schedule_onoff_" + Integer.toString(i);
				// Persisted so the stored state agrees with what the list now shows.
				VoiceTimeSignal_Pref.edit().putBoolean(strKey, false).commit();

				// OFF を表示
				ToggleButtonCheckedHandler(tb, false);

				// 変更不可に
	            ToggleButtonEnabledHandler(tb, false);

	            // OFF状態の表示
				ListDisplayChange(i, false);

			} else {
				
				// 設定値を反映する
				ToggleButtonCheckedHandler(tb, row.bOnOff);

				// 変更可に
	            ToggleButtonEnabledHandler(tb, true);
			}

			// 時間表示の更新
	        String schedule_time = GetScheduleTime(this, row.iHour, row.iMinute);
            // For hour 7 and minute 5 the time view shows "07:05 - ".
            TextViewSetTexthandler(mTv_time[i], schedule_time);

	        // Title表示の更新
	        String schedule_title = GetScheduleTitle(this, row.iScheduleType, 
	        										row.iVoiceTimerSound, iVoiceEngine, 
	        										row.bEnableScheduleName, row.strScheduleName);
            TextViewSetTexthandler(mTv_title[i], schedule_title);
            
            // メッセージ表示の更新
            String schedule_message = VoiceTimeSignalLib.GetScheduleMessage(
	            									getApplicationContext(),
	            									row.bMon,
	            									row.bTue,
	            									row.bWed,
	            									row.bThu,
	            									row.bFri,
	            									row.bSat,
	            									row.bSun,
	            									row.bHoliday,
                    								row.bExHoliday, null,
													null);
            TextViewSetTexthandler(mTv_message[i], schedule_message);
            
            // スケジュール種類のアイコン表示の更新
            int iResId = GetScheduleIcon(this, row.iScheduleType, row.bOnOff);
            // Icon depends on both type and on/off; see GetScheduleIcon.
            ImageViewSetImagehandler(mIv_icon[i], iResId);
		}
		
		// Row containers are needed only to attach listeners, so they are kept in a local array.
		LinearLayout[] ll = new LinearLayout[10];
		ll[0] = (LinearLayout)findViewById(R.id.ll_schedule_0);
		ll[1] = (LinearLayout)findViewById(R.id.ll_schedule_1);
		ll[2] = (LinearLayout)findViewById(R.id.ll_schedule_2);
		ll[3] = (LinearLayout)findViewById(R.id.ll_schedule_3);
		ll[4] = (LinearLayout)findViewById(R.id.ll_schedule_4);
		ll[5] = (LinearLayout)findViewById(R.id.ll_schedule_5);
		ll[6] = (LinearLayout)findViewById(R.id.ll_schedule_6);
		ll[7] = (LinearLayout)findViewById(R.id.ll_schedule_7);
		ll[8] = (LinearLayout)findViewById(R.id.ll_schedule_8);
		ll[9] = (LinearLayout)findViewById(R.id.ll_schedule_9);

		for(int i=0;i<TimerSchedulesTableList.size();i++) {

			// onoff表示は修正しておく
			ListDisplayChange(i, TimerSchedulesTableList.get(i).bOnOff);

			// Final copy of the loop index for the listeners, each of which is bound to its own
			// slot.
			final int fiTableNumber = i;
			ll[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					ToggleButton tb = mTb[fiTableNumber];
					// An active slot must be switched off first: remember the slot and ask for
					// confirmation; an inactive slot opens its settings at once.
					if (tb.isChecked()) {

		    			// 設定中にOFFにするか確認する
						synchronized (miScheduleNoObjectLock) {
							mScheduleNo = fiTableNumber;
						}
						mTimerOffAlartDialog.show();

						return;
					} else {

						// 設定画面を表示する
						CallScheduleSettingActivity(getApplicationContext(), fiTableNumber);
					}
				}
	        });

			// Returning true consumes the long press, so the plain click listener does not also
			// fire.
			ll[i].setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					// スケジュール設定をクリアするかを確認する
					synchronized (miScheduleNoObjectLock) {
						mScheduleNo = fiTableNumber;
					}

					mTimerSettingsClearAlartDialog.show();

					return true;
				}
	        });

			// Fires both when the user taps the toggle and when code calls setChecked with a
			// different state, such as the posts from ToggleButtonCheckedHandler.
			mTb[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Maps the toggle back to its slot by identity among the ten buttons.
					int id = getScheduleNoFromToggleButton(buttonView);
					
        			SharedPreferences VoiceTimeSignal_Pref = getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
					String strKey = "Pref_Schedule_type_" + Integer.toString(id);
					// Type and sound are read fresh from preferences, not from the row snapshot,
					// because they may have changed since the list was loaded.
					int iScheduleType = VoiceTimeSignal_Pref.getInt(strKey, -1);
					
					strKey = "Pref_Schedule_VoiceTimer_Sound_" + Integer.toString(id);
					int iVoiceTimerSound = VoiceTimeSignal_Pref.getInt(strKey, -1);
					
					// Switching on is refused with a toast when the type is unset or a voice timer
					// has no sound; the stored and broadcast state is then false.
					if (isChecked == true) {
						
						if (iScheduleType == -1) {
							
							Toast.makeText(mContext, R.string.msg_schedule_doesnt_set_type, Toast.LENGTH_LONG).show();
				        	isChecked = false;
						} else if (	(iScheduleType == 1) &&
									(iVoiceTimerSound == -1) ) {
							Toast.makeText(mContext, R.string.msg_schedule_doesnt_set_sound, Toast.LENGTH_LONG).show();
				        	isChecked = false;
						}
					}
					
					strKey = "Pref_Schedule_onoff_" + Integer.toString(id);
					// The accepted state is stored synchronously before the on/off broadcast and
					// the display update.
					VoiceTimeSignal_Pref.edit().putBoolean(strKey, isChecked).commit();
        		
            		// アラーム のON/OFF状態変更を伝える
            		TimerOnOffChanged(id, isChecked);
			            
					int iResId = GetScheduleIcon(getApplicationContext(), iScheduleType, isChecked);
		            ImageView image = mIv_icon[id];		    
		            ImageViewSetImagehandler(image, iResId);
		            
		    		// ON/OFF状態の表示
					ListDisplayChange(id, isChecked);
				}
			});	
        }
   	}
	
    /**
     * Reduces a schedule number to a list index with modulo 10, so 13 gives 3; a negative number
     * such as -3 gives -3 in Java and is clamped to 0.
     */
    private int getTableNoFromScheduleNo(int fiScheduleNo) {
    	int fiTableNo = -1;
    	
    	fiTableNo = fiScheduleNo % 10;

    	if (fiTableNo < 0) {
    		fiTableNo = 0;
    	} else if (fiTableNo > 9) {
    		fiTableNo = 9;
    	} 
    	
		return fiTableNo;
	}

    /**
     * ListTableのON/OFFに応じた表示変更
     * @param iTableNo
     * @param bOnOff
     */
	private void ListDisplayChange(int iTableNo, boolean bOnOff) {
		
		// Only the text colours of time, title and message change; the icon is set separately by
		// the callers.
		if (bOnOff == true) {

			// ON時の色
			TextViewSetTextColorhandler(mTv_time[iTableNo], mTextColor_On);
			TextViewSetTextColorhandler(mTv_title[iTableNo], mTextColor_On);
			TextViewSetTextColorhandler(mTv_message[iTableNo], mTextColor_On);
		} else {
			
			// OFF時の色
			TextViewSetTextColorhandler(mTv_time[iTableNo], mTextColor_Off);
			TextViewSetTextColorhandler(mTv_title[iTableNo], mTextColor_Off);
			TextViewSetTextColorhandler(mTv_message[iTableNo], mTextColor_Off);
		}
	}

	/**
	 * 設定画面を表示する
	 * @param fContext
	 * @param fiTableNo
	 */
	private void CallScheduleSettingActivity(Context fContext, int fiTableNo) {

		// プログレスダイアログを表示する
		VoiceTimeSignalLib.ShowSpinnerDialog(this, mWaitProgressDialog);
		
		// The spinner shown above stays up until an EVENT_FINISH_WAITSPINNER broadcast arrives;
		// the slot travels in PARAM_SCHEDULE_NO.
		Intent intent = new Intent(fContext, Activity_TimerScheduleSettings.class);
		intent.putExtra("PARAM_SCHEDULE_NO", fiTableNo);
	    startActivity(intent);
	}
	
	/**
	 * アラーム のON/OFF状態変更を通知する 
	 */
    private void TimerOnOffChanged(int fiScheduleNo, boolean fbOnOff) {

    	// Broadcasts the slot and its new state so that any receiver of EVENT_SCHEDULE_TIMER_ONOFF
    	// can react to the change.
    	Intent intent = new Intent();
    	intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SCHEDULE_TIMER_ONOFF");
    	intent.putExtra("PARAM_SCHEDULE_NO", fiScheduleNo);
    	intent.putExtra("PARAM_SCHEDULE_STATE", fbOnOff);
    	sendBroadcast(intent);
	}

    /**
     * Returns the index of the matching toggle by reference comparison, or -1 when the button is
     * not one of the ten.
     */
    private int getScheduleNoFromToggleButton(CompoundButton buttonView) {
	    for(int i=0;i<10;i++) {
			if ( mTb[i] == buttonView ) {
				return i;
			}
		}
    	return -1;
	}

	/**
     * ListTableのtimeに表示する文字列の取得
     * @param fiHour
     * @param fiMinute
     * @return
     */
    static String GetScheduleTime(Context fcontext, int fiHour, int fiMinute) {

            // Locale.US keeps ASCII digits whatever the device locale; %02d zero-pads, so 9 and 0
            // become "09:00 - ".
            return  String.format(Locale.US, "%02d:%02d - ", fiHour, fiMinute);
    }
    
	/**
     * ListTableのtitleに表示する文字列の取得
     * @param fiScheduleType
     * @return
     */
    static String GetScheduleTitle(
    										Context fcontext,
    										int fiScheduleType, int fiVoiceTimerSound, 
    										int fiVoiceEngine, boolean fbEnableScheduleName, String fstrScheduleName ) {

	    String schedule_title = "";
	        
	    boolean bShowScheduleName = false;
	    // A custom name is shown only when it is enabled and non-blank after trimming, so "   "
	    // falls back to the type title.
	    if (fbEnableScheduleName == true) {
	        if (fstrScheduleName.trim().equalsIgnoreCase("") == false) {
	        	bShowScheduleName = true;
			}
		}
	    
	    if (bShowScheduleName == true) {
	    	
        	// スケジュール名を表示する
	    	schedule_title = fstrScheduleName;
	    	
	    } else {
		    // Types come in pairs sharing one title: 2 and 3, 4 and 5, 6 and 7, 8 and 9; 26 and 27
		    // name the voice engine.
		    switch (fiScheduleType) {
	        case 1:
	        	// For a voice timer the title is the sound's name; an empty name is replaced by
	        	// the no-sound text.
	        	schedule_title =VoiceTimeSignalLib.getVoiceTimerSoundName(fcontext, fiVoiceTimerSound, fiVoiceEngine);
	        	if (schedule_title.equalsIgnoreCase("")) {
	        		schedule_title = fcontext.getString(R.string.txt_schedule_VoiceTimer_No_Sound);
	        	}
	        	break;
	        case 2:
	        	schedule_title = fcontext.getString(R.string.txt_Title_VoiceTimeSignal);
	        	break;
	        case 3:
	        	schedule_title = fcontext.getString(R.string.txt_Title_VoiceTimeSignal);
	        	break;
	        case 4:
	        	schedule_title = fcontext.getString(R.string.txt_Title_SpeakTimeAtScreenOn);
	        	break;
	        case 5:
	        	schedule_title = fcontext.getString(R.string.txt_Title_SpeakTimeAtScreenOn);
	        	break;
	        case 6:
	        	schedule_title = fcontext.getString(R.string.txt_Title_SpeakTimeByMediaButton);
	        	break;
	        case 7:
	        	schedule_title = fcontext.getString(R.string.txt_Title_SpeakTimeByMediaButton);
	        	break;
	        case 8:
	        	schedule_title = fcontext.getString(R.string.txt_Title_SpeakTimeByDeviceShake);
	        	break;
	        case 9:
	        	schedule_title = fcontext.getString(R.string.txt_Title_SpeakTimeByDeviceShake);
	        	break;
	        case 26:
	        	schedule_title = fcontext.getString(R.string.txt_schedule_C_VoiceEngine_Title_AppBuiltinVoice);
	        	break;
	        case 27:
	        	schedule_title = fcontext.getString(R.string.txt_schedule_C_VoiceEngine_Title_OsTTSEngine);
	        	break;
	        // Any other type, including -1 for unset, shows the no-schedule text.
	        default:
	        	schedule_title = fcontext.getString(R.string.txt_schedule_noschedule);
	            break;
		    }
	    }
	    
        return  schedule_title;
    }
    
    /**
     * Refreshes one slot's row after its preferences change, choosing what to redraw from the key
     * group in fstrPrefKey. It runs on worker threads, so every view change goes through the
     * posting helpers.
     */
    private void SettingsChanged(Context fcontext, String fstrPrefKey, int fiScheduleNo) {

		// Negative slot numbers are ignored without touching any view.
		if (fiScheduleNo < 0 ||
			fiScheduleNo > 10 ) {
			return;
		}
    	
        TextView time = mTv_time[fiScheduleNo];
        TextView title = mTv_title[fiScheduleNo];
    	TextView message = mTv_message[fiScheduleNo];
    	ImageView image = mIv_icon[fiScheduleNo];
    	ToggleButton tb = mTb[fiScheduleNo];
    	
    	String strIndex = Integer.toString(fiScheduleNo);
        
        SharedPreferences VoiceTimeSignal_Pref = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
		int iVoiceEngine = VoiceTimeSignal_Pref.getInt("Pref_VoiceEngine", 0);

        // Any of these five key groups, compared without case, redraws time, title and icon
        // together and re-checks whether the toggle may be used.
        if (	(fstrPrefKey.equalsIgnoreCase("Pref_Schedule_type_"))			|| 
        		(fstrPrefKey.equalsIgnoreCase("Pref_Schedule_hour_"))			|| 
        		(fstrPrefKey.equalsIgnoreCase("Pref_Schedule_Enable_Name_"))	|| 
        		(fstrPrefKey.equalsIgnoreCase("Pref_Schedule_ScheuldeName_"))	|| 
        		(fstrPrefKey.equalsIgnoreCase("Pref_Schedule_VoiceTimer_Sound_")) ) {

        	int ischeduletype = VoiceTimeSignal_Pref.getInt("Pref_Schedule_type_"+strIndex, -1);
        	// Minute is always reread together with hour, since both feed the time text.
        	int ihour = VoiceTimeSignal_Pref.getInt("Pref_Schedule_hour_"+strIndex, 0);
        	int iMinute = VoiceTimeSignal_Pref.getInt("Pref_Schedule_minute_"+strIndex, 0);
        	int iVoiceTimerSound = VoiceTimeSignal_Pref.getInt("Pref_Schedule_VoiceTimer_Sound_"+strIndex, -1);
        	boolean bEnableScheduleName = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_Enable_Name_"+strIndex, false);
            String strDefaultScheduleName = VoiceTimeSignalLib.GetDefaultScheduleName(fcontext, fiScheduleNo);
        	String strScheudleName = VoiceTimeSignal_Pref.getString("Pref_Schedule_ScheuldeName_"+strIndex, strDefaultScheduleName);
        	
			// 時間表示の更新
			String schedule_time = GetScheduleTime(fcontext, ihour, iMinute);
            TextViewSetTexthandler(time, schedule_time);

			// Title表示の更新
            String schedule_title = GetScheduleTitle(fcontext, 
            										ischeduletype, iVoiceTimerSound, iVoiceEngine, 
            										bEnableScheduleName, strScheudleName);
            TextViewSetTexthandler(title, schedule_title);
            
			// スケジュール種類を反映したアイコンにする
			boolean bOnOff = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_onoff_"+strIndex, false);
            int iResId = GetScheduleIcon(fcontext, ischeduletype, bOnOff);
            ImageViewSetImagehandler(image, iResId);

            // Same usability rule as in PrepareScheduleListProc; in the else branch only
            // enablement changes and the toggle keeps its current checked state.
            if ( (ischeduletype == -1) ||
		    		( (ischeduletype == 1) &&
					  (iVoiceTimerSound == -1) )  	) {
		    	// タイマー種類が未設定、ないし音声タイマーでタイマー音が未設定の場合
		    	
		    	// OFF を保存
				String strKey = "Pref_Schedule_onoff_" + Integer.toString(fiScheduleNo);
				VoiceTimeSignal_Pref.edit().putBoolean(strKey, false).commit();

				// OFF を表示
				ToggleButtonCheckedHandler(tb, false);

				// 変更不可に
	            ToggleButtonEnabledHandler(tb, false);

	            // OFF状態の表示
				ListDisplayChange(fiScheduleNo, false);

			} else {
				
				// 変更可に
	            ToggleButtonEnabledHandler(tb, true);
			}
	
        }
        
        // Any weekday or holiday change is reported under the mon key and redraws the whole day
        // message from all nine flags.
        if (fstrPrefKey.equalsIgnoreCase("Pref_Schedule_mon_")) {

			boolean  mon  = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_mon_"+strIndex, false);
			boolean  tue  = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_tue_"+strIndex, false);
			boolean  wed  = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_wed_"+strIndex, false);
			boolean  thu  = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_thu_"+strIndex, false);
			boolean  fri  = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_fri_"+strIndex, false);
			boolean  sat  = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_sat_"+strIndex, false);
			boolean  sun  = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_sun_"+strIndex, false);
			boolean  holiday  = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_holiday_"+strIndex, false);
			boolean  ex_holiday  = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_exholiday_"+strIndex, false);
			
	    	// Same holiday and except-holiday exclusivity as in PrepareScheduleListProc, persisted
	    	// here as well.
	    	if (	(holiday		== true) &&
	    			(ex_holiday		== true) ) {
	    		holiday = false;
				String strKey = "Pref_Schedule_holiday_" + Integer.toString(fiScheduleNo);
				VoiceTimeSignal_Pref.edit().putBoolean(strKey, false).commit();
	    	}
			
	        String schedule_message = VoiceTimeSignalLib.GetScheduleMessage(fcontext, 
	        									mon,
	        									tue,
	        									wed,
	        									thu,
	        									fri,
	        									sat,
	        									sun,
	        									holiday,
	        									ex_holiday,
												null, null  			);
	        TextViewSetTexthandler(message, schedule_message);
	            
        }
        
        // On/off changes set the toggle, the icon and the row colours from the stored value.
        if (fstrPrefKey.equalsIgnoreCase("Pref_Schedule_onoff_")) {

        	boolean bOnOff = VoiceTimeSignal_Pref.getBoolean("Pref_Schedule_onoff_"+strIndex, false);
            ToggleButtonCheckedHandler(tb, bOnOff);
            
			int iScheduleType = VoiceTimeSignal_Pref.getInt("Pref_Schedule_type_"+strIndex, -1);
            
            int iResId = GetScheduleIcon(fcontext, iScheduleType, bOnOff);
            ImageViewSetImagehandler(image, iResId);
            
    		// ON/OFF状態の表示
    		ListDisplayChange(fiScheduleNo, bOnOff);
        }
	}
    
    /**
     * This and the following four helpers post to mHandler so any thread may call them; the view
     * change happens later on the main thread, in posting order.
     */
    private void ToggleButtonCheckedHandler(final ToggleButton ftb, final boolean fbFlag) {

		mHandler.post(new Runnable() {
            public void run() {
            	// setChecked with a different state triggers the toggle's change listener, which
            	// stores and broadcasts the state again.
            	ftb.setChecked(fbFlag);
            }
        });
	}
    
    private void ToggleButtonEnabledHandler(final ToggleButton ftb, final boolean fbFlag) {

		mHandler.post(new Runnable() {
            public void run() {
            	ftb.setEnabled(fbFlag);
            }
        });
	}
    
    private void TextViewSetTexthandler(final TextView ftv, final String fstrText) {
    	
		mHandler.post(new Runnable() {
            public void run() {
            	ftv.setText(fstrText);
            }
        });
		
    }
    
    private void ImageViewSetImagehandler(final ImageView fiv, final int fiResourceId) {
    	
		mHandler.post(new Runnable() {
            public void run() {
            	fiv.setImageResource(fiResourceId);
            }
        });
		
    }
    
    private void TextViewSetTextColorhandler(final TextView ftv, final int fcolor) {

		mHandler.post(new Runnable() {
            public void run() {
            	ftv.setTextColor(fcolor);
            }
        });
    }

    /**
     * スケジュール種類とON/OFFから、Iconイメージのリソース ID を取得
     * @param fiScheduleType スケジュール種類
     * @param fbOnOff
     * @return
     */
    static int GetScheduleIcon(Context fcontext, int fiScheduleType, boolean fbOnOff ) {
    	
        // Even types 2, 4, 6 and 8 get the
        // on-style icon and odd types 3, 5, 7 and 9 get the off-style icon. Each has an enabled
        // and a disabled variant chosen by fbOnOff. Unknown types, including -1, give
        // ic_list_icon_none whatever fbOnOff is.
        int iResId = R.drawable.ic_list_icon_none;

        // Types 26 and 27 and type 1 each have their own enabled and disabled icon pair; fbOnOff
        // only chooses between the two icons of a pair.
        switch (fiScheduleType) {
        case 26:
        	if ( fbOnOff ) {
        		iResId = R.drawable.ic_schedule_voiceengine_appbuiltinvoice_enable;
            } else {
            	iResId = R.drawable.ic_schedule_voiceengine_appbuiltinvoice_disable;
            }
        	break;
        case 27:
        	if ( fbOnOff ) {
        		iResId = R.drawable.ic_schedule_voiceengine_osttsengine_enable;
            } else {
            	iResId = R.drawable.ic_schedule_voiceengine_osttsengine_disable;
            }
        	break;

        case 2:
        case 4:
		case 6:
        case 8:
        	if ( fbOnOff ) {
        		iResId = R.drawable.ic_schedule_on_enable;
            } else {
            	iResId = R.drawable.ic_schedule_on_disable;
            }
        	break;
        
        case 3:
        case 5:
        case 7:
        case 9:
        	if ( fbOnOff ) {
        		iResId = R.drawable.ic_schedule_off_enable;
            } else {
            	iResId = R.drawable.ic_schedule_off_disable;
            }
        	break;
        	
        case 1:
        	if ( fbOnOff ) {
        		iResId = R.drawable.ic_schedule_voicetimer_enable;
            } else {
            	iResId = R.drawable.ic_schedule_voicetimer_disable;
            }
        	break;

        default:
            break;
        }
        return  iResId;
    }
}
