/*
 * Shows the alarm slots stored in the "VoiceTimeSignal_Pref" SharedPreferences as a fixed list,
 * one row per slot with an on/off toggle, a title, a schedule line, fade-in and vibration icons
 * and a volume label. onCreate registers a broadcast receiver, builds two reusable confirmation
 * dialogs and calls PrepareAlarmListProc, which reads each slot's keys (key prefix plus slot
 * number), fills the rows and attaches the click, long-click and toggle listeners. Toggling saves
 * Pref_Alarm_onoff_N and broadcasts the new state, a tap opens the settings screen (for an ON slot
 * only after confirming it is turned off), and a long tap offers to clear the slot. Change and
 * clear broadcasts refresh single rows through SettingsChanged on worker threads, and all view
 * writes go through mHandler posts so they run on the main thread.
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
import android.graphics.drawable.Drawable;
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
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Activity_AlarmList extends AppCompatActivity {

	/**
	 * Number of alarm slots; it sizes every view array and loop here, and slot numbers run from 0
	 * to AlarmList_MAX - 1. The ten hard-coded R.id lookups per array in PrepareAlarmListProc have
	 * to match this count.
	 */
	final static private int AlarmList_MAX = 10;
    
    // Timer ON/OFF
    private ToggleButton[] mTb = null;
    
    // タイトル
    private TextView[] mTv_title = null;
    
    // スケジュール
    private TextView[] mTv_message = null;
    
    // フェードイン
    private ImageView[] mIv_iconfadein = null;

    // バイブレーション
    private ImageView[] mIv_iconvibrate = null;
    
    // ボリューム
    private TextView[] mTv_volume = null;
    
    /**
     * Set to the activity itself in onCreate so anonymous listeners and dialog callbacks can reach
     * a Context without qualifying this.
     */
    private Context mContext = null;
    /**
     * Created with no arguments in onCreate, which runs on the main thread, so it is bound to the
     * main looper; the *Handler helpers post through it, which lets the worker threads started for
     * SettingsChanged update views.
     */
    private Handler mHandler = null;
	
	/**
	 * Slot picked by the latest tap on an ON row or long tap on any row. Both dialogs are single
	 * shared instances and only read this value when Yes is pressed, so every listener stores it
	 * before calling show().
	 */
	private int mAlarmNo;
	/**
	 * Guards mAlarmNo; every read in the dialog callbacks and every write in the row listeners is
	 * done inside a synchronized block on this object.
	 */
	private Object mAlarmNoObjectLock = new Object();
	
	private Thread mPrepareAlarmListThread = null;
	
	/**
	 * Built once in onCreate; Yes turns off the slot held in mAlarmNo, recolors its row and then
	 * opens that slot's settings screen.
	 */
	private AlertDialog mTimerOffAlartDialog = null;
    /**
     * Built once in onCreate; Yes wipes the stored settings of the slot in mAlarmNo, turns it off
     * and refreshes the row from the cleared values.
     */
    private AlertDialog mTimerSettingsClearAlartDialog = null;
    
    /**
     * Row text colors for ON and OFF slots. These defaults are overwritten in PrepareAlarmListProc
     * from Pref_ColorCode_AlarmList_On/Off before any row is colored.
     */
    private int mTextColor_On = Color.BLACK;
    private int mTextColor_Off = Color.GRAY;
    
    /**
     * Wait spinner shown by CallAlarmSettingActivity and dismissed when an
     * EVENT_FINISH_WAITSPINNER broadcast reaches AlarmListEventReceiver.
     */
    private ProgressFragment mWaitProgressDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_alarmlist);
        
        mContext = this;
        mHandler = new Handler();
        
        SharedPreferences fpref = getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
        
        // リスナーの登録
        IntentFilter filter = new IntentFilter();
        // The three actions handled by AlarmListEventReceiver; this registration is undone by
        // unregisterReceiver in onDestroy.
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARMSETTING_CHANGED");
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARMSETTING_CLEARED");
        filter.addAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from being delivered to this
        // receiver.
        ContextCompat.registerReceiver(this, AlarmListEventReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        
        // One spinner instance is built here and reused for every jump to the settings screen.
        mWaitProgressDialog = VoiceTimeSignalLib.MakeWaitSpinnerDialog(mContext);
        
        // ActionBarを取得する
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
	        // アップボタンを表示する
        	actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        // タイマーOFF確認ダイアログ
        {
        	String title_text = getResources().getString(R.string.txt_Alarm_OffDialog_Title);
        	String message_text = getResources().getString(R.string.txt_Alarm_OffDialog_Message);
        	String yes_text = getResources().getString(R.string.txt_Yes);
        	String no_text = getResources().getString(R.string.txt_No);
        	
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
            alertDlg.setTitle(title_text);
            alertDlg.setMessage(message_text);
            alertDlg.setIcon(android.R.drawable.ic_dialog_alert);
            alertDlg.setPositiveButton(yes_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	SharedPreferences fpref = getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);

                	// Copy the selected slot under the lock so the rest of the callback works on a
                	// stable value even if a row listener writes mAlarmNo meanwhile.
                	int li;
                    synchronized (mAlarmNoObjectLock) {
                    	li = mAlarmNo;
					}
                	
                    // OFF点灯
                    String key = "Pref_Alarm_onoff_" + Integer.toString(li);
                    // commit() writes synchronously, so the OFF value is stored before the
                    // broadcast below goes out.
                    fpref.edit().putBoolean(key, false).commit();
                    
                    AlarmOnOffChanged(li, false);
                    // The dialog is only shown for a checked toggle, so this call changes the
                    // state and also fires the toggle's OnCheckedChangeListener, which saves and
                    // broadcasts OFF once more and recolors the row.
                    mTb[li].setChecked(false);
                    ListDisplayChange(li, false);
                    
                    // After turning the slot off, the settings screen is opened for it, the same
                    // as a tap on an OFF row.
                    CallAlarmSettingActivity(getApplicationContext(), li);
                } 
            });
            alertDlg.setNegativeButton(no_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                } 
            });
            
            // Back or an outside tap dismisses the dialog without any change, the same as No.
            alertDlg.setCancelable(true);
            mTimerOffAlartDialog = alertDlg.create();
        }
        
        // 設定クリア確認ダイアログ
        {
        	String title_text = getResources().getString(R.string.txt_Alarm_SettingsClearDialog_Title);
        	String message_text = getResources().getString(R.string.txt_Alarm_SettingsClearDialog_Message);
        	String yes_text = getResources().getString(R.string.txt_Yes);
        	String no_text = getResources().getString(R.string.txt_No);
        	
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
            alertDlg.setTitle(title_text);
            alertDlg.setMessage(message_text);
            alertDlg.setIcon(android.R.drawable.ic_dialog_alert);
            alertDlg.setPositiveButton(yes_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	SharedPreferences fpref = mContext.getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
                	int fiAlarmNo;
                	
                	synchronized (mAlarmNoObjectLock) {
                		fiAlarmNo = mAlarmNo;
					}
                	
                	// Converts the slot number to a row index for the view arrays; for slot
                	// numbers 0 to 9 the two are equal (slot 4 maps to row 4).
                	final int fiTableNo = getTableNoFromAlarmNo(fiAlarmNo);
                	
                    // OFF点灯
                	VoiceTimeSignalLib.ClearAlarmSettingsPreference(mContext, fiAlarmNo);
                	
                    String key = "Pref_Alarm_onoff_" + Integer.toString(fiAlarmNo);
                    // The clear helper is followed by an explicit OFF write so the row and the
                    // broadcast below see the slot as disabled.
                    fpref.edit().putBoolean(key, false).commit();
                    
                    final Context fcontext = mContext;
                    
                    AlarmOnOffChanged(fiAlarmNo, false);
                    // Unlike the OFF dialog this goes through the posted helper, so the uncheck,
                    // and the listener call it triggers, run after this callback returns.
                    ToggleButtonCheckedHandler(mTb[fiTableNo], false);
                    ListDisplayChange(fiTableNo, false);
                    
                    // 表示の更新はバックグラウンドで実行
            		new Thread(new Runnable() {
                        public void run()
                        {
                            SettingsChanged(fcontext, "Pref_Alarm_sound_", fiAlarmNo);
                            SettingsChanged(fcontext, "Pref_Alarm_mon_", fiAlarmNo);
                            SettingsChanged(fcontext, "Pref_Alarm_fadein_", fiAlarmNo);
                            SettingsChanged(fcontext, "Pref_Alarm_vibrate_", fiAlarmNo);
                            SettingsChanged(fcontext, "Pref_Alarm_volume_", fiAlarmNo);
                        }
            		}).start();
                } 
            });
            alertDlg.setNegativeButton(no_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                } 
            });
            
            alertDlg.setCancelable(true);
            mTimerSettingsClearAlartDialog = alertDlg.create();
        }
                
        // Builds the rows and listeners; it needs the dialogs above to exist because its listeners
        // call show() on them.
        PrepareAlarmListProc(mContext);

        // Broadcasts the finish event, which AlarmListEventReceiver turns into a spinner
        // dismissal; PrepareAlarmListProc sends the same event at its end as well.
        SendFinishWaitSpinnerIntent();
    }
    
    @Override
    protected void onDestroy()
    {
    	// Pairs with the registerReceiver call in onCreate so no broadcast reaches this activity
    	// once it is destroyed.
    	this.unregisterReceiver(AlarmListEventReceiver);
    	
    	super.onDestroy();
    }
    
    // ウェイトスピンダイアログ終了イベントの送信
    private void SendFinishWaitSpinnerIntent()
    {
		// Implicit broadcast with only an action; this activity's own receiver handles it by
		// dismissing mWaitProgressDialog.
		Intent intent = new Intent();
		intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER");
		this.sendBroadcast(intent);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button enabled in onCreate just finishes this activity; other menu ids fall
        // through to the superclass.
        switch (item.getItemId()) {
        // ActionBarのアップボタンが押された
        case android.R.id.home:
        	Activity_AlarmList.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Snapshot of one slot's preference values, filled once in PrepareAlarmListProc; id is the
     * slot number 0 to 9 and doubles as the key suffix.
     */
    public class AlarmTable {
    	int id;
    	boolean bOnOff;
    	boolean bMon;
    	boolean bTue;
    	boolean bWed;
    	boolean bThu;
    	boolean bFri;
    	boolean bSat;
    	boolean bSun;
    	boolean bHoliday;
    	boolean bExHoliday;
    	boolean bFadein;
    	int iFadeinSpeed;
    	boolean bVibrate;
    	int iAlarmSound;
    	int iHour;
    	int iMinute;
    	int iVolume;
    	boolean bEnableAlarmName;
    	String strAlarmName;
    }
    
    /**
     * Runs in two passes: first it loads every slot into an AlarmTable and binds the view arrays,
     * then it fills each row and attaches listeners. All text, color, icon and toggle changes are
     * posted through mHandler, so they take effect after onCreate returns, in the order they were
     * posted.
     */
    private void PrepareAlarmListProc(Context fcontext)
    {
    	List<AlarmTable> records = new ArrayList<AlarmTable>();
    	SharedPreferences fpref = getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
    	
    	// The ON color default comes from VoiceTimeSignalLib, the OFF default is the fixed string
    	// "#FF888888"; if a stored string cannot be converted, the second argument of
    	// ConvertColorStringToCode is the fallback.
    	String pref_colorcode_on = fpref.getString("Pref_ColorCode_AlarmList_On", VoiceTimeSignalLib.GetDefaultOnColorString(fcontext));
    	String pref_colorcode_off = fpref.getString("Pref_ColorCode_AlarmList_Off", "#FF888888");
    	
    	mTextColor_On = VoiceTimeSignalLib.ConvertColorStringToCode(pref_colorcode_on, VoiceTimeSignalLib.GetDefaultOnColorCode(fcontext));
    	mTextColor_Off = VoiceTimeSignalLib.ConvertColorStringToCode(pref_colorcode_off, Color.GRAY);
    	
    	for (int i = 0; i < AlarmList_MAX; i++)
    	{
    		AlarmTable item = new AlarmTable();
    		
    		item.id = i;
    		String id = Integer.toString(i);
    		// Defaults mark an untouched slot: sound -1 means no sound chosen, volume -1 is shown
    		// as the maximum label and fade-in speed defaults to 3, which maps to the normal
    		// fade-in icon.
    		item.bOnOff = fpref.getBoolean("Pref_Alarm_onoff_" + id, false);
    		item.iAlarmSound = fpref.getInt("Pref_Alarm_sound_" + id, -1);
    		item.iHour = fpref.getInt("Pref_Alarm_hour_" + id, 0);
    		item.iMinute = fpref.getInt("Pref_Alarm_minute_" + id, 0);
    		item.bMon = fpref.getBoolean("Pref_Alarm_mon_" + id, false);
    		item.bTue = fpref.getBoolean("Pref_Alarm_tue_" + id, false);
    		item.bWed = fpref.getBoolean("Pref_Alarm_wed_" + id, false);
    		item.bThu = fpref.getBoolean("Pref_Alarm_thu_" + id, false);
    		item.bFri = fpref.getBoolean("Pref_Alarm_fri_" + id, false);
    		item.bSat = fpref.getBoolean("Pref_Alarm_sat_" + id, false);
    		item.bSun = fpref.getBoolean("Pref_Alarm_sun_" + id, false);
    		item.bHoliday = fpref.getBoolean("Pref_Alarm_holiday_" + id, false);
    		item.bExHoliday = fpref.getBoolean("Pref_Alarm_exholiday_" + id, false);
    		// Holiday and excluding holidays cannot both be set; holiday is cleared and the
    		// correction saved, so for example holiday=true, exholiday=true is stored back as
    		// holiday=false, exholiday=true.
    		if (item.bHoliday == true && item.bExHoliday == true) {
    			item.bHoliday = false;
	            String key = "Pref_Alarm_holiday_" + id;
	            fpref.edit().putBoolean(key, false).commit();
    		}
    		item.bFadein = fpref.getBoolean("Pref_Alarm_fadein_" + id, false);
    		item.iFadeinSpeed = fpref.getInt("Pref_Alarm_fadeinspeed_" + id, 3);
    		item.bVibrate = fpref.getBoolean("Pref_Alarm_vibrate_" + id, false);
    		item.iVolume = fpref.getInt("Pref_Alarm_volume_" + id, -1);
    		item.bEnableAlarmName = fpref.getBoolean("Pref_Alarm_enable_alarmname_" + id, false);
    		// Each slot gets its own default name from the library, used whenever no custom name
    		// has been stored.
    		final String def_alarmname = VoiceTimeSignalLib.GetDefaultAlarmName(fcontext, i);
    		item.strAlarmName = fpref.getString("Pref_Alarm_alarmname_" + id, def_alarmname);
    		records.add(item);
    	}
    	
    	// The arrays are indexed by row, and row i is slot i; SettingsChanged returns early while
    	// any of them is still null.
    	mTb = new ToggleButton[AlarmList_MAX];
    	mTb[0] = (ToggleButton)findViewById(R.id.tb_alarm_0);
    	mTb[1] = (ToggleButton)findViewById(R.id.tb_alarm_1);
    	mTb[2] = (ToggleButton)findViewById(R.id.tb_alarm_2);
    	mTb[3] = (ToggleButton)findViewById(R.id.tb_alarm_3);
    	mTb[4] = (ToggleButton)findViewById(R.id.tb_alarm_4);
    	mTb[5] = (ToggleButton)findViewById(R.id.tb_alarm_5);
    	mTb[6] = (ToggleButton)findViewById(R.id.tb_alarm_6);
    	mTb[7] = (ToggleButton)findViewById(R.id.tb_alarm_7);
    	mTb[8] = (ToggleButton)findViewById(R.id.tb_alarm_8);
    	mTb[9] = (ToggleButton)findViewById(R.id.tb_alarm_9);

    	mTv_title = new TextView[AlarmList_MAX];
    	mTv_title[0] = (TextView)findViewById(R.id.tv_alarm_0_title);
    	mTv_title[1] = (TextView)findViewById(R.id.tv_alarm_1_title);
    	mTv_title[2] = (TextView)findViewById(R.id.tv_alarm_2_title);
    	mTv_title[3] = (TextView)findViewById(R.id.tv_alarm_3_title);
    	mTv_title[4] = (TextView)findViewById(R.id.tv_alarm_4_title);
    	mTv_title[5] = (TextView)findViewById(R.id.tv_alarm_5_title);
    	mTv_title[6] = (TextView)findViewById(R.id.tv_alarm_6_title);
    	mTv_title[7] = (TextView)findViewById(R.id.tv_alarm_7_title);
    	mTv_title[8] = (TextView)findViewById(R.id.tv_alarm_8_title);
    	mTv_title[9] = (TextView)findViewById(R.id.tv_alarm_9_title);
    	
    	mTv_message = new TextView[AlarmList_MAX];
    	mTv_message[0] = (TextView)findViewById(R.id.tv_alarm_0_message);
    	mTv_message[1] = (TextView)findViewById(R.id.tv_alarm_1_message);
    	mTv_message[2] = (TextView)findViewById(R.id.tv_alarm_2_message);
    	mTv_message[3] = (TextView)findViewById(R.id.tv_alarm_3_message);
    	mTv_message[4] = (TextView)findViewById(R.id.tv_alarm_4_message);
    	mTv_message[5] = (TextView)findViewById(R.id.tv_alarm_5_message);
    	mTv_message[6] = (TextView)findViewById(R.id.tv_alarm_6_message);
    	mTv_message[7] = (TextView)findViewById(R.id.tv_alarm_7_message);
    	mTv_message[8] = (TextView)findViewById(R.id.tv_alarm_8_message);
    	mTv_message[9] = (TextView)findViewById(R.id.tv_alarm_9_message);
    	
    	mIv_iconfadein = new ImageView[AlarmList_MAX];
    	mIv_iconfadein[0] = (ImageView)findViewById(R.id.iv_alarm_0_iconfadein);
    	mIv_iconfadein[1] = (ImageView)findViewById(R.id.iv_alarm_1_iconfadein);
    	mIv_iconfadein[2] = (ImageView)findViewById(R.id.iv_alarm_2_iconfadein);
    	mIv_iconfadein[3] = (ImageView)findViewById(R.id.iv_alarm_3_iconfadein);
    	mIv_iconfadein[4] = (ImageView)findViewById(R.id.iv_alarm_4_iconfadein);
    	mIv_iconfadein[5] = (ImageView)findViewById(R.id.iv_alarm_5_iconfadein);
    	mIv_iconfadein[6] = (ImageView)findViewById(R.id.iv_alarm_6_iconfadein);
    	mIv_iconfadein[7] = (ImageView)findViewById(R.id.iv_alarm_7_iconfadein);
    	mIv_iconfadein[8] = (ImageView)findViewById(R.id.iv_alarm_8_iconfadein);
    	mIv_iconfadein[9] = (ImageView)findViewById(R.id.iv_alarm_9_iconfadein);
    	
    	mIv_iconvibrate = new ImageView[AlarmList_MAX];
    	mIv_iconvibrate[0] = (ImageView)findViewById(R.id.iv_alarm_0_iconvibrate);
    	mIv_iconvibrate[1] = (ImageView)findViewById(R.id.iv_alarm_1_iconvibrate);
    	mIv_iconvibrate[2] = (ImageView)findViewById(R.id.iv_alarm_2_iconvibrate);
    	mIv_iconvibrate[3] = (ImageView)findViewById(R.id.iv_alarm_3_iconvibrate);
    	mIv_iconvibrate[4] = (ImageView)findViewById(R.id.iv_alarm_4_iconvibrate);
    	mIv_iconvibrate[5] = (ImageView)findViewById(R.id.iv_alarm_5_iconvibrate);
    	mIv_iconvibrate[6] = (ImageView)findViewById(R.id.iv_alarm_6_iconvibrate);
    	mIv_iconvibrate[7] = (ImageView)findViewById(R.id.iv_alarm_7_iconvibrate);
    	mIv_iconvibrate[8] = (ImageView)findViewById(R.id.iv_alarm_8_iconvibrate);
    	mIv_iconvibrate[9] = (ImageView)findViewById(R.id.iv_alarm_9_iconvibrate);
    	
    	mTv_volume = new TextView[AlarmList_MAX];
    	mTv_volume[0] = (TextView)findViewById(R.id.tv_alarm_0_volume);
    	mTv_volume[1] = (TextView)findViewById(R.id.tv_alarm_1_volume);
    	mTv_volume[2] = (TextView)findViewById(R.id.tv_alarm_2_volume);
    	mTv_volume[3] = (TextView)findViewById(R.id.tv_alarm_3_volume);
    	mTv_volume[4] = (TextView)findViewById(R.id.tv_alarm_4_volume);
    	mTv_volume[5] = (TextView)findViewById(R.id.tv_alarm_5_volume);
    	mTv_volume[6] = (TextView)findViewById(R.id.tv_alarm_6_volume);
    	mTv_volume[7] = (TextView)findViewById(R.id.tv_alarm_7_volume);
    	mTv_volume[8] = (TextView)findViewById(R.id.tv_alarm_8_volume);
    	mTv_volume[9] = (TextView)findViewById(R.id.tv_alarm_9_volume);
    	
        for (int i = 0; i < records.size(); i++)
        {
        	AlarmTable atb = records.get(i);
        	
        	final int li = atb.id;
        	final ToggleButton tb = mTb[i];
        	
        	// A slot without a sound cannot be enabled: its saved ON flag is forced to false and
        	// the toggle is disabled so the user cannot turn it on from the list.
        	if (atb.iAlarmSound == -1) {
        		// 未設定の場合
               atb.bOnOff = false;
               String key = "Pref_Alarm_onoff_" + Integer.toString(li);
               fpref.edit().putBoolean(key, false).commit();
               ToggleButtonCheckedHandler(tb, false);
               ToggleButtonEnabledHandler(tb, false);
               ListDisplayChange(i, false);
               
        	} else {
                // A slot with a sound gets its saved state and an enabled toggle; the toggle's
                // listener is attached only in the second loop, but the posted setChecked runs
                // after that, so restoring ON fires the listener.
                ToggleButtonCheckedHandler(tb, atb.bOnOff);
                ToggleButtonEnabledHandler(tb, true);
        	}

            // 表示
        	String header = GetAlarmTitle(this, atb.iAlarmSound, atb.iHour, atb.iMinute, atb.bEnableAlarmName, atb.strAlarmName);
            TextViewSetTexthandler(mTv_title[i], header);
            
            // The last two arguments are passed as null for the list view.
            String rdstring = VoiceTimeSignalLib.GetScheduleMessage(fcontext, atb.bMon, atb.bTue, atb.bWed, atb.bThu, atb.bFri, 
            			atb.bSat, atb.bSun, atb.bHoliday, atb.bExHoliday, null, null);
            TextViewSetTexthandler(mTv_message[i], rdstring);
            
            int fadeinIconId = getIconIdFromFadein(atb.bFadein, atb.iFadeinSpeed);
            ImageViewSetDrawableHandler(fcontext, mIv_iconfadein[i], fadeinIconId);
            
            int vibrateIconId = getIconIdFromVibrate(atb.bVibrate);
            ImageViewSetDrawableHandler(fcontext, mIv_iconvibrate[i], vibrateIconId);
            
            String volumestring = "";
            // Volume -1 is the stored marker for maximum volume and is shown as the Max label; any
            // other value is appended as a number, such as header plus "7".
            if (atb.iVolume == -1) {
            	volumestring = getResources().getString(R.string.txt_Volume_Header) + getResources().getString(R.string.txt_Volume_Max);
            } else {
            	volumestring = getResources().getString(R.string.txt_Volume_Header) + Integer.toString(atb.iVolume);
            }
            TextViewSetTexthandler(mTv_volume[i], volumestring);
        }
        
        LinearLayout[] alarmItem = new LinearLayout[AlarmList_MAX];
        alarmItem[0] = (LinearLayout)findViewById(R.id.ll_alarm_0);
        alarmItem[1] = (LinearLayout)findViewById(R.id.ll_alarm_1);
        alarmItem[2] = (LinearLayout)findViewById(R.id.ll_alarm_2);
        alarmItem[3] = (LinearLayout)findViewById(R.id.ll_alarm_3);
        alarmItem[4] = (LinearLayout)findViewById(R.id.ll_alarm_4);
        alarmItem[5] = (LinearLayout)findViewById(R.id.ll_alarm_5);
        alarmItem[6] = (LinearLayout)findViewById(R.id.ll_alarm_6);
        alarmItem[7] = (LinearLayout)findViewById(R.id.ll_alarm_7);
        alarmItem[8] = (LinearLayout)findViewById(R.id.ll_alarm_8);
        alarmItem[9] = (LinearLayout)findViewById(R.id.ll_alarm_9);
        
        LinearLayout[] NotifyItem = new LinearLayout[AlarmList_MAX];
        NotifyItem[0] = (LinearLayout)findViewById(R.id.ll_alarm_notify_0);
        NotifyItem[1] = (LinearLayout)findViewById(R.id.ll_alarm_notify_1);
        NotifyItem[2] = (LinearLayout)findViewById(R.id.ll_alarm_notify_2);
        NotifyItem[3] = (LinearLayout)findViewById(R.id.ll_alarm_notify_3);
        NotifyItem[4] = (LinearLayout)findViewById(R.id.ll_alarm_notify_4);
        NotifyItem[5] = (LinearLayout)findViewById(R.id.ll_alarm_notify_5);
        NotifyItem[6] = (LinearLayout)findViewById(R.id.ll_alarm_notify_6);
        NotifyItem[7] = (LinearLayout)findViewById(R.id.ll_alarm_notify_7);
        NotifyItem[8] = (LinearLayout)findViewById(R.id.ll_alarm_notify_8);
        NotifyItem[9] = (LinearLayout)findViewById(R.id.ll_alarm_notify_9);
        
        for (int j = 0; j < records.size(); j++)
        {
    		// Slot number for this row; with rows 0 to 9 it equals j and is captured as final for
    		// the listeners below.
    		final int iAlarmNo = getAlarmNoFromTableNo(j);
    		// isChecked() is read now, before the posted setChecked calls from the first loop have
    		// run, so this color reflects the toggle's current state at this point.
    		ListDisplayChange(j, mTb[j].isChecked());
    		
    		final int fiTableNumber = j;
    		
            // リストクリック時に設定画面へジャンプ
    		alarmItem[j].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (mTb[fiTableNumber].isChecked()) {
                		// ONの場合
                        synchronized (mAlarmNoObjectLock) {
                        	mAlarmNo = iAlarmNo;
    					}
                        mTimerOffAlartDialog.show();
                	} else {
                		// OFFの場合のみ設定クリックが有効
                		CallAlarmSettingActivity(mContext, iAlarmNo);
                	}
                }
            });
            
    		// Any row, ON or OFF, offers the clear dialog; returning true consumes the long press
    		// so the click listener does not also fire.
    		alarmItem[j].setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
                    synchronized (mAlarmNoObjectLock) {
                    	mAlarmNo = iAlarmNo;
					}
                    mTimerSettingsClearAlartDialog.show();
					return true;
				}
            });
    		
    		// The notification area repeats the row's tap behavior, so a tap there also leads to
    		// the OFF dialog or the settings screen.
    		NotifyItem[j].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (mTb[fiTableNumber].isChecked()) {
                		// ONの場合
                        synchronized (mAlarmNoObjectLock) {
                        	mAlarmNo = iAlarmNo;
    					}
                        mTimerOffAlartDialog.show();
                	} else {
                		// OFFの場合のみ設定クリックが有効
                		CallAlarmSettingActivity(mContext, iAlarmNo);
                	}
                }
            });

    		// The fade-in icon has its own click listener with the same ON/OFF logic, so taps on
    		// it go through the same confirmation path as the row.
    		mIv_iconfadein[j].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (mTb[fiTableNumber].isChecked()) {
                		// ONの場合
                        synchronized (mAlarmNoObjectLock) {
                        	mAlarmNo = iAlarmNo;
    					}
                        mTimerOffAlartDialog.show();
                	} else {
                		// OFFの場合のみ設定クリックが有効
                		CallAlarmSettingActivity(mContext, iAlarmNo);
                	}
                }
    		});
    		
    		// The vibration icon has the same tap handling as the row and the fade-in icon.
    		mIv_iconvibrate[j].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (mTb[fiTableNumber].isChecked()) {
                		// ONの場合
                        synchronized (mAlarmNoObjectLock) {
                        	mAlarmNo = iAlarmNo;
    					}
                        mTimerOffAlartDialog.show();
                	} else {
                		// OFFの場合のみ設定クリックが有効
                		CallAlarmSettingActivity(mContext, iAlarmNo);
                	}
                }
            });
    		
    		// Fires for user taps and for programmatic setChecked calls on this toggle, including
    		// those posted by ToggleButtonCheckedHandler and the OFF dialog.
    		mTb[j].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                	SharedPreferences fpref = getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
                	
                	if (isChecked == true) {
                		// Turning ON is refused when the slot has no sound: a toast is shown and
                		// false is what gets saved and broadcast below.
                		int sound = fpref.getInt("Pref_Alarm_sound_" + Integer.toString(iAlarmNo), -1);
                		if (sound == -1) {
                			Toast.makeText(getApplicationContext(), R.string.msg_Alarm_Doesnt_Set_Sound, Toast.LENGTH_LONG).show();
                            isChecked = false;
                		}
                	}
                	
                    String key = "Pref_Alarm_onoff_" + Integer.toString(iAlarmNo);
                    // The (possibly overridden) state is saved before it is broadcast and used for
                    // the row color.
                    fpref.edit().putBoolean(key, isChecked).commit();
                    
                	AlarmOnOffChanged(iAlarmNo, isChecked);
                    // Passes the slot number as the row index, which is valid because slot and row
                    // numbers are the same for 0 to 9.
                    ListDisplayChange(iAlarmNo, isChecked);
                }
            });
    		
        }
        
        // Broadcasts the spinner dismissal once the list is built; onCreate sends the same event
        // right after this returns.
        SendFinishWaitSpinnerIntent();
    }

    // アラームナンバーから表示用のテーブルナンバーを取得
    private int getTableNoFromAlarmNo(int fiAlarmNo)
    {
    	// Reduces any slot number to a row 0 to 9; Java's % keeps the sign, so 13 gives 3 while -3
    	// gives -3, which the check below clamps to 0.
    	int rdNo = fiAlarmNo % 10;
    	
    	if (rdNo < 0)
    		rdNo = 0;
    	else if (rdNo > 9)
    		rdNo = 9;
    	
    	return rdNo;
    }
    
    /**
     * Despite the parameter name this is a row index into the view arrays; true applies
     * mTextColor_On to title, schedule and volume, false applies mTextColor_Off. Icons and the
     * toggle are not recolored.
     */
    private void ListDisplayChange(int fiAlarmNo, boolean fbFlag)
    {
    	if (fbFlag == true) {
    		TextViewSetTextColorhandler(mTv_title[fiAlarmNo], mTextColor_On);
    		TextViewSetTextColorhandler(mTv_message[fiAlarmNo], mTextColor_On);
    		TextViewSetTextColorhandler(mTv_volume[fiAlarmNo], mTextColor_On);
    	} else {
    		TextViewSetTextColorhandler(mTv_title[fiAlarmNo], mTextColor_Off);
    		TextViewSetTextColorhandler(mTv_message[fiAlarmNo], mTextColor_Off);
    		TextViewSetTextColorhandler(mTv_volume[fiAlarmNo], mTextColor_Off);
    	}
    }
    
    /**
     * Shows the wait spinner, then starts Activity_AlarmSettings with the slot in the
     * "PARAM_ALARM_NO" extra; the spinner stays up until a finish broadcast reaches this
     * activity's receiver.
     */
    private void CallAlarmSettingActivity(Context fcontext, int li)
    {
        // スピナーを表示する
        VoiceTimeSignalLib.ShowSpinnerDialog(this, mWaitProgressDialog);
        
    	// アラーム設定画面へ
        Intent intent = new Intent(fcontext, Activity_AlarmSettings.class);
        intent.putExtra("PARAM_ALARM_NO", li);
        startActivity(intent);
    }
    
    // アラーム設定のON/OFFを変更
    private void AlarmOnOffChanged(int li, boolean fbFlag)
    {
		// Announces a slot's new ON/OFF state with the slot number and boolean state as extras;
		// this activity does not listen for this action itself.
		Intent intent = new Intent();
		intent.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARM_TIMER_ONOFF");
		intent.putExtra("PARAM_ALARM_NO", li);
		intent.putExtra("PARAM_ALARM_STATE", fbFlag);
		this.sendBroadcast(intent);
    }
    
    /**
     * Builds the row title: "No settings" text when iAlarmSound is -1, otherwise "HH:MM - "
     * followed by the custom name if enabled and non-blank, else the sound's display name.
     * Example: 7:05 with name "Gym" gives "07:05 - Gym".
     */
    private String GetAlarmTitle(Context context, int iAlarmSound, int iHour, int iMinute, boolean bEnableAlarmName, String alarmname)
    {
        // 先頭タイトルを作成
        String header = "";
        boolean flag = false;
        
        if (iAlarmSound == -1)
        {
            header = context.getString(R.string.txt_Alarm_NoSettings);
        }
        else
        {
	        // A name of only spaces counts as empty, so an enabled but blank name falls back to
	        // the sound name.
	        if (bEnableAlarmName == true && !alarmname.trim().equalsIgnoreCase(""))
	        {
            	// Locale.US keeps the zero-padded digits ASCII whatever the device locale is; 7
            	// and 5 format as "07:05".
            	header = String.format(Locale.US, "%02d:%02d - ", iHour, iMinute) + alarmname;
	        	flag = true;
	        }
	        
	        if (flag != true)
	        {
	        	String s = getSoundNameFromAlarmSoundCode(context, iAlarmSound);
            	header = String.format(Locale.US, "%02d:%02d - ", iHour, iMinute) + s;
	        }
        }
    	
    	return header;
    }
    
    /**
     * Finds the index of fiAlarmSound in the sound values array and returns the entry at that
     * index; with no match it returns the "No sound" string. The entry and value arrays must be in
     * the same order and at least as long as each other.
     */
    static String getSoundNameFromAlarmSoundCode(Context context, int fiAlarmSound)
    {
 	   // サウンドの名前をリソースより取得
       String st = context.getString(R.string.txt_Alarm_No_Sound);
       
		SharedPreferences fpref = context.getSharedPreferences("VoiceTimeSignal_Pref", Context.MODE_PRIVATE);
		// Voice engine 1 selects the TTS list of names; any other value, including the default 0,
		// uses the standard list. The numeric values array is shared by both.
		int pref_voiceengine = fpref.getInt("Pref_VoiceEngine", 0);

		String strAlarmNames[];
		if (pref_voiceengine == 1) {
	      strAlarmNames = context.getResources().getStringArray(R.array.pref_list_AlarmSound_TTS_Entries);
		} else {
		  strAlarmNames = context.getResources().getStringArray(R.array.pref_list_AlarmSound_Entries);
		}
       final String strAlarmSets[] = context.getResources().getStringArray(R.array.pref_list_AlarmSound_Values);
       
       for (int j = 0; j < strAlarmSets.length; j++)
       {
       	// parseInt requires every value entry to be a plain integer string; a non-numeric entry
       	// would throw NumberFormatException.
       	int k = Integer.parseInt(strAlarmSets[j]);
       	if (k == fiAlarmSound)
       	{
       		st = strAlarmNames[j]; 
       		break;
       	}
       }
    	
    	return st;
    }
    
    /**
     * Runs on the main thread; change and clear events start a worker thread that refreshes the
     * row from preferences, and the finish event dismisses the wait spinner shown before opening
     * the settings screen.
     */
    private BroadcastReceiver AlarmListEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context fcontext, Intent intent) {

            if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARMSETTING_CHANGED".equals(intent.getAction())) {
            	// The extra carries the key prefix without the slot number, such as
            	// "Pref_Alarm_volume_", which selects the branch in SettingsChanged.
            	final String strPrefKey = intent.getStringExtra("PARAM_ALARMSETTINGS_NAME");
            	// Without a slot extra the refresh defaults to slot 0.
            	final int iAlarmNo = intent.getIntExtra("PARAM_ALARM_NO", 0);
            	
                // A new thread per event; rows changed by several events may be refreshed in any
                // order, but each view write is still posted to the main thread.
                new Thread(new Runnable() {
                    public void run()
                    {
                        SettingsChanged(fcontext, strPrefKey, iAlarmNo);
                    }
        		}).start();
           
            } else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_ALARMSETTING_CLEARED".equals(intent.getAction())) {
            	final int iAlarmNo = intent.getIntExtra("PARAM_ALARM_NO", 0);
            	
        		new Thread(new Runnable() {
                    public void run()
                    {
                        // The same five-prefix refresh used by the clear dialog, covering every
                        // row part except the ON/OFF branch.
                        SettingsChanged(fcontext, "Pref_Alarm_sound_", iAlarmNo);
                        SettingsChanged(fcontext, "Pref_Alarm_mon_", iAlarmNo);
                        SettingsChanged(fcontext, "Pref_Alarm_fadein_", iAlarmNo);
                        SettingsChanged(fcontext, "Pref_Alarm_vibrate_", iAlarmNo);
                        SettingsChanged(fcontext, "Pref_Alarm_volume_", iAlarmNo);
                    }
        		}).start();
           
            } else if ("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_FINISH_WAITSPINNER".equals(intent.getAction())) {
            	
            	// スピナーを終了させる
                VoiceTimeSignalLib.DismissSpinnerDialog(mWaitProgressDialog);
            }
        }
    };
    
    /**
     * Refreshes the part of row li that depends on strPrefKey (a key prefix, compared ignoring
     * case) by re-reading the slot's preferences. It is called from worker threads, so it only
     * touches views through the posted helpers; a prefix that matches no branch changes nothing.
     */
    private void SettingsChanged(Context fcontext, String strPrefKey, int li)
    {
        // Rejects negative slot numbers and those above 10.
        if (li < 0 || li > 10)
        	return;
        
        // The view arrays are null until PrepareAlarmListProc fills them, so a refresh requested
        // before that does nothing.
        if (mTv_title == null || mTv_message == null || mTb == null || mIv_iconfadein == null || mIv_iconvibrate == null || mTv_volume == null)
        	return;
        
        final TextView ltx_title = mTv_title[li];
        final TextView ltx_message = mTv_message[li];
        final ToggleButton ltb = mTb[li];
        final ImageView liv_iconfadein = mIv_iconfadein[li];
        final ImageView liv_iconvibrate = mIv_iconvibrate[li];
        final TextView ltx_volume = mTv_volume[li];
        
        String strNo = Integer.toString(li);
        SharedPreferences fpref = fcontext.getSharedPreferences("VoiceTimeSignal_Pref", MODE_PRIVATE);
        
        // Sound, hour and both name keys all lead to a full title rebuild, which re-reads sound,
        // hour, minute and name together instead of using the changed value alone.
        if (strPrefKey.equalsIgnoreCase("Pref_Alarm_sound_") == true
	    || strPrefKey.equalsIgnoreCase("Pref_Alarm_hour_") == true
	    || strPrefKey.equalsIgnoreCase("Pref_Alarm_enable_alarmname_") == true
	    || strPrefKey.equalsIgnoreCase("Pref_Alarm_alarmname_") == true) {
        	
        	// タイトル表示
        	int iAlarmSound = fpref.getInt("Pref_Alarm_sound_" + strNo, -1);
            int hour = fpref.getInt("Pref_Alarm_hour_" + strNo, 0);
            int minute = fpref.getInt("Pref_Alarm_minute_" + strNo, 0);
        	boolean bEnableAlarmName = fpref.getBoolean("Pref_Alarm_enable_alarmname_" + strNo, false);
    		final String def_alarmname = VoiceTimeSignalLib.GetDefaultAlarmName(fcontext, li);
    		String alarmname = fpref.getString("Pref_Alarm_alarmname_" + strNo, def_alarmname);

        	String header = GetAlarmTitle(fcontext, iAlarmSound, hour, minute, bEnableAlarmName, alarmname);

            TextViewSetTexthandler(ltx_title, header);
        	
            // 有効OFF
            if (iAlarmSound == -1)
            {
               // Losing the sound disables the slot just as in PrepareAlarmListProc: ON is saved
               // as false, the toggle is unchecked and disabled, and the row turns to the OFF
               // color.
               String key = "Pref_Alarm_onoff_" + strNo;
               fpref.edit().putBoolean(key, false).commit();
               ToggleButtonCheckedHandler(ltb, false);
               ToggleButtonEnabledHandler(ltb, false);
               ListDisplayChange(li, false);
            }
            else
            {
                // With a sound set the toggle is re-enabled but its checked state is left as is.
                ToggleButtonEnabledHandler(ltb, true);
            }
        	

    	} else if (strPrefKey.equalsIgnoreCase("Pref_Alarm_mon_") == true) {
        	
        	// メイン表示
           boolean monday = fpref.getBoolean("Pref_Alarm_mon_" + strNo, false);
           boolean tuesday = fpref.getBoolean("Pref_Alarm_tue_" + strNo, false);
           boolean wednesday = fpref.getBoolean("Pref_Alarm_wed_" + strNo, false);
           boolean thursday = fpref.getBoolean("Pref_Alarm_thu_" + strNo, false);
           boolean friday = fpref.getBoolean("Pref_Alarm_fri_" + strNo, false);
           boolean saturday = fpref.getBoolean("Pref_Alarm_sat_" + strNo, false);
           boolean sunday = fpref.getBoolean("Pref_Alarm_sun_" + strNo, false);
           boolean holiday = fpref.getBoolean("Pref_Alarm_holiday_" + strNo, false);
           boolean exholiday = fpref.getBoolean("Pref_Alarm_exholiday_" + strNo, false);
           
   		   // Same holiday/excluding-holiday correction as in PrepareAlarmListProc, saved back so
   		   // both places agree.
   		   if (holiday == true && exholiday == true) {
   				holiday = false;
   				String key = "Pref_Alarm_holiday_" + strNo;
    		    fpref.edit().putBoolean(key, false).commit();
   		   }

           String rdstring = VoiceTimeSignalLib.GetScheduleMessage(fcontext, monday, tuesday, wednesday, thursday, friday, 
       			saturday, sunday, holiday, exholiday, null, null);
            TextViewSetTexthandler(ltx_message, rdstring);
            
    	} else if (strPrefKey.equalsIgnoreCase("Pref_Alarm_fadein_") == true || strPrefKey.equalsIgnoreCase("Pref_Alarm_fadeinspeed_") == true) {
        	
        	// フェードイン表示
            boolean fadein = fpref.getBoolean("Pref_Alarm_fadein_" + strNo, false);
        	// Speed defaults to 3, the normal icon, matching the default in PrepareAlarmListProc.
        	int fadeinspeed = fpref.getInt("Pref_Alarm_fadeinspeed_" + strNo, 3);

            int fadeinIconId = getIconIdFromFadein(fadein, fadeinspeed);
            ImageViewSetDrawableHandler(fcontext, liv_iconfadein, fadeinIconId);

    	} else if (strPrefKey.equalsIgnoreCase("Pref_Alarm_vibrate_") == true) {
        	
        	// バイブレーション表示
        	boolean vibrate = fpref.getBoolean("Pref_Alarm_vibrate_" + strNo, false);
        	
            int vibrateIconId = getIconIdFromVibrate(vibrate);
            ImageViewSetDrawableHandler(fcontext, liv_iconvibrate, vibrateIconId);

    	} else if (strPrefKey.equalsIgnoreCase("Pref_Alarm_onoff_") == true) {
        	
           // トグルとリスト表示
           boolean onoff = fpref.getBoolean("Pref_Alarm_onoff_" + strNo, false);
           // Reapplies the saved ON/OFF state to the toggle and the row color; the posted
           // setChecked fires the toggle's listener, which saves and broadcasts the state again if
           // it changed.
           ToggleButtonCheckedHandler(ltb, onoff);
           ListDisplayChange(li, onoff);
    		
    	} else if (strPrefKey.equalsIgnoreCase("Pref_Alarm_volume_") == true) {
        	
           // 音量表示
        	int volume = fpref.getInt("Pref_Alarm_volume_" + strNo, -1);
        	String volumestring = "";
            // Same -1 marker for maximum volume as in PrepareAlarmListProc.
            if (volume == -1) {
            	volumestring = fcontext.getResources().getString(R.string.txt_Volume_Header) + fcontext.getResources().getString(R.string.txt_Volume_Max);
            } else {
            	volumestring = fcontext.getResources().getString(R.string.txt_Volume_Header) + Integer.toString(volume);
            }
            TextViewSetTexthandler(ltx_volume, volumestring);
    	}
    }

    /**
     * This and the four helpers below post a single view change to mHandler, so they can be called
     * from any thread; the change happens later on the main thread, in posting order.
     */
    private void ToggleButtonCheckedHandler(final ToggleButton ftb, final boolean fbFlag)
    {
        mHandler.post(new Runnable() {
            public void run() {
            	ftb.setChecked(fbFlag);
            }
        });
    }
    
    private void ToggleButtonEnabledHandler(final ToggleButton ftb, final boolean fbFlag)
    {
        mHandler.post(new Runnable() {
            public void run() {
            	ftb.setEnabled(fbFlag);
            }
        });
    }
    
    private void ImageViewSetDrawableHandler(final Context context, final ImageView fiv, final int fiConId)
    {
        mHandler.post(new Runnable() {
            public void run() {
  		      // Loads the drawable with the activity's resources when the posted task runs on the
  		      // main thread.
  		      Drawable drawable = ResourcesCompat.getDrawable(getResources(), fiConId, null);
 		      fiv.setImageDrawable(drawable);
            }
        });
    }
    
    private void TextViewSetTexthandler(final TextView ftv, final String fstrText)
    {
        mHandler.post(new Runnable() {
            public void run() {
            	ftv.setText(fstrText);
            }
        });
    }
    
    private void TextViewSetTextColorhandler(final TextView ftv, final int fcolor)
    {
        mHandler.post(new Runnable() {
            public void run() {
            	ftv.setTextColor(fcolor);
            }
        });
    }
    
    // リストのアイテム番号からアラームナンバーを取得
    private int getAlarmNoFromTableNo(int fiListNo)
    {
    	// Clamps a row index into 0 to AlarmList_MAX - 1 and otherwise returns it unchanged, so
    	// row 4 is slot 4, -1 becomes 0 and 12 becomes 9.
    	int iTemp = fiListNo;
		if (iTemp < 0)
			iTemp = 0;
		else if (iTemp >= AlarmList_MAX)
			iTemp = AlarmList_MAX - 1;
		 
		return iTemp;
    }

    /**
     * Disabled fade-in shows the flat icon; enabled fade-in maps speed 1 to 5 from slow to fast.
     */
    private int getIconIdFromFadein(boolean fbEnabled, int fiFadeInSpeed)
    {
    	int iconid;
    	
        if (fbEnabled == false)
        	iconid = R.drawable.ic_alarm_fadein_flat;
        else {
        	switch (fiFadeInSpeed)
        	{
        	// Any speed outside 1 to 5 falls through to the same normal icon as speed 3.
        	default:
        	case 3:
                iconid = R.drawable.ic_alarm_fadein_normal;
                break;
			case 5:
                iconid = R.drawable.ic_alarm_fadein_fast;
                break;
			case 4:
                iconid = R.drawable.ic_alarm_fadein_slightlyfast;
                break;
			case 2:
                iconid = R.drawable.ic_alarm_fadein_slightlyslow;
                break;
			case 1:
				iconid = R.drawable.ic_alarm_fadein_slow;
                break;
        	}
        }
        
        return iconid;
    }
    
    private int getIconIdFromVibrate(boolean fbEnabled)
    {
    	int icon;
    	// Vibration on shows the vibrate icon; off shows ic_list_icon_none in its place.
    	if (fbEnabled) {
    		icon = R.drawable.ic_alarm_vibrate;
    	} else {
    		icon = R.drawable.ic_list_icon_none;
    	}
    	return icon;
    }
}
