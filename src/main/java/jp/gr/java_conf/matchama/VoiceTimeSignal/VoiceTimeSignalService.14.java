package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Shows the time as a translucent analog clock overlay and runs as a foreground service with an
 * ongoing notification.
 */
public class VoiceTimeSignalService extends Service
{
    // フィールド
		/// メンバ変数
	private Context mContext = null;
	private View mAnalogClockView = null;
	private final Object mAnalogClockView_LockObject = new Object();
	private Handler mHandler = null;
	private Bitmap mbmpAnalogClockBack = null;
	private Bitmap mbmpLongHand = null;
	private Bitmap mbmpShortHand = null;
	private Bitmap mbmpAnalogClockBase = null;
	private Runnable mEraseClockRunnable = null;		/// 時計表示消去用Runnable
	private Handler mEraseAnalogClockHandler = null;	/// 時計表示消去用Handler
	private NotificationManager mNM = null;
	
		/// サービスの起動モード制御用
	private Method mSetForeground = null;
	private Method mStopForeground = null;
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStopForegroundArgs = new Object[1];

    // 抽象メソッドの実装
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

    // 独自メソッド
    /// 時刻の表示
    private void DisplayAnalogClock(Context a_Context, int a_miHourVal, int a_miMinuteVal, int miClockShowTime, int miReturnPower, boolean a_mbExecNonHourVoice)
    {
		///// 引数の不正値を補正
		if(miClockShowTime < 1){
			// Display time is kept to 1..30 seconds; it becomes the erase delay in milliseconds
			// further down.
			miClockShowTime = 1;
		}else if(miClockShowTime > 30){
			miClockShowTime = 30;
		}
		
		if(miReturnPower < 0){
			miReturnPower = 0;
		}else if(miReturnPower > 99){
			miReturnPower = 99;
		}
		
		///// 表示中の時計を消去
		HideAnalogClock(a_Context);
		
		///// 時計表示
		synchronized(mAnalogClockView_LockObject){
			final Context context = a_Context;
			final WindowManager wm = (WindowManager)(context.getSystemService(Context.WINDOW_SERVICE));
			int overlayType = GetOverlayType();
			final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT
					,LayoutParams.WRAP_CONTENT
					,overlayType,LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_LAYOUT_IN_SCREEN|LayoutParams.FLAG_NOT_TOUCH_MODAL|LayoutParams.FLAG_LAYOUT_INSET_DECOR
					,PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			lp.x = 0;
			lp.y = 0;
			// miReturnPower is kept to 0..99, so alpha runs from 1.0 to 0.01 and the clock never
			// becomes fully invisible. For example, 30 gives 0.7.
			lp.alpha = (float)(100 - miReturnPower) / (float)100;
			
			///// 背景画像と、長針・短針の作成
				/// 背景のBitmap作成
			mbmpAnalogClockBack = BitmapFactory.decodeResource(getResources(), R.drawable.analogclock_00);
			int ibmpAnalogClockWidth = mbmpAnalogClockBack.getWidth();
			int ibmpAnalogClockHeight = mbmpAnalogClockBack.getHeight();

				/// 長短針のBitmapと、回転角度の作成
			float fLongHandRotate = GetLongHandAngle(a_Context, a_miMinuteVal);
			float fShortHandRotate = GetShortHandAngle(a_Context, a_miHourVal, a_miMinuteVal);
			try{
				mbmpLongHand = BitmapFactory.decodeResource(getResources(), R.drawable.longhand_00);
				mbmpShortHand = BitmapFactory.decodeResource(getResources(), R.drawable.shorthand_00);
			}catch(OutOfMemoryError e){
				ShowMessage(getString(R.string.msg_CannotShowClock_OutOfMemory), Toast.LENGTH_LONG);
				return;
			}

			int ibmpLongHandWidth_Before = mbmpLongHand.getWidth();
			int ibmpLongHandHeight_Before = mbmpLongHand.getHeight();
			int ibmpShortHandWidth_Before = mbmpShortHand.getWidth();
			int ibmpShortHandHeight_Before = mbmpShortHand.getHeight();
			Matrix mtxLongHand = new Matrix();
			Matrix mtxShortHand = new Matrix();
			// Each hand is rotated about its own image centre, then drawn at (0,0) on a canvas the
			// size of the background, so the hand images line up with the background.
			mtxLongHand.postRotate(fLongHandRotate, ibmpLongHandWidth_Before / 2.0f, ibmpLongHandHeight_Before / 2.0f);
			mtxShortHand.postRotate(fShortHandRotate, ibmpShortHandWidth_Before / 2.0f, ibmpShortHandHeight_Before / 2.0f);
			
				/// 長短針の回転
			try{
				mbmpLongHand = Bitmap.createBitmap(mbmpLongHand, 0, 0, ibmpLongHandWidth_Before, ibmpLongHandHeight_Before, mtxLongHand, true);
				mbmpShortHand = Bitmap.createBitmap(mbmpShortHand, 0, 0, ibmpShortHandWidth_Before, ibmpShortHandHeight_Before, mtxShortHand, true);
			}catch(OutOfMemoryError e){
				ShowMessage(getString(R.string.msg_CannotShowClock_OutOfMemory), Toast.LENGTH_LONG);
				return;
			}

			int ibmpLongHandWidth_After = mbmpLongHand.getWidth();
			int ibmpLongHandHeight_After = mbmpLongHand.getHeight();
			int ibmpShortHandWidth_After = mbmpShortHand.getWidth();
			int ibmpShortHandHeight_After = mbmpShortHand.getHeight();
			
				/// xy補正量
			int iAWMLongHandDeltaX = 0;
			int iAWMLongHandDeltaY = 0;
			int iAWMShortHandDeltaX = 0;
			int iAWMShortHandDeltaY = 0;
			
			// A rotated bitmap grows to its bounding box. For example, a 100x100 hand at 45
			// degrees becomes about 141x141, giving a delta of 20. Cropping from (20,20) with the
			// original size puts the pivot back in the centre.
			if(ibmpLongHandWidth_After > ibmpLongHandWidth_Before){
				iAWMLongHandDeltaX = (int)((ibmpLongHandWidth_After - ibmpLongHandWidth_Before) / (float)2);
			}
			if(ibmpLongHandHeight_After > ibmpLongHandHeight_Before){
				iAWMLongHandDeltaY = (int)((ibmpLongHandHeight_After - ibmpLongHandHeight_Before) / (float)2);
			}
			if(ibmpShortHandWidth_After > ibmpShortHandWidth_Before){
				iAWMShortHandDeltaX = (int)((ibmpShortHandWidth_After - ibmpShortHandWidth_Before) / (float)2);
			}
			if(ibmpShortHandHeight_After > ibmpShortHandHeight_Before){
				iAWMShortHandDeltaY = (int)((ibmpShortHandHeight_After - ibmpShortHandHeight_Before) / (float)2);
			}
			
			try{
				mbmpLongHand = Bitmap.createBitmap(mbmpLongHand, iAWMLongHandDeltaX, iAWMLongHandDeltaY
						, ibmpLongHandWidth_Before, ibmpLongHandHeight_Before);
				mbmpShortHand = Bitmap.createBitmap(mbmpShortHand, iAWMShortHandDeltaX, iAWMShortHandDeltaY
						, ibmpShortHandWidth_Before, ibmpShortHandHeight_Before);
			}catch(OutOfMemoryError e){
				ShowMessage(getString(R.string.msg_CannotShowClock_OutOfMemory), Toast.LENGTH_LONG);
				return;
			}
			
				/// 最終的な時計表示Bitmap（mbmpAnalogClockBase）を作成
			try{
				// The composite uses the background's size and config, so the scale and crop below
				// apply to the whole clock.
				mbmpAnalogClockBase = Bitmap.createBitmap(mbmpAnalogClockBack.getWidth(),mbmpAnalogClockBack.getHeight(),mbmpAnalogClockBack.getConfig());
			}catch(OutOfMemoryError e){
				ShowMessage(getString(R.string.msg_CannotShowClock_OutOfMemory), Toast.LENGTH_LONG);
				return;
			}
			Canvas objCanvas = new Canvas(mbmpAnalogClockBase);
			
			objCanvas.drawBitmap(mbmpAnalogClockBack, 0, 0, null);
			objCanvas.drawBitmap(mbmpLongHand, 0, 0, null);
			objCanvas.drawBitmap(mbmpShortHand, 0, 0, null);

				/// 画面幅から１０％マージンして正方形表示領域を作成
			Display disp = wm.getDefaultDisplay();
			Point ptDisp = new Point();
			disp.getSize(ptDisp);
			
			float fDisplayRate = 0.9f;
			final int iClockX;
			final int iClockY;
			int iClockWidth = 0;
			float fClockRateWidth;
			float fClockRateHeight;
			Matrix mtxClock = new Matrix();

				/// サイズ取得
			if(ptDisp.x < ptDisp.y){
				iClockWidth = ptDisp.x;
			}else{
				iClockWidth = ptDisp.y;
			}
			iClockWidth = (int)(iClockWidth * fDisplayRate);
			
			iClockX = (int)((ptDisp.x - iClockWidth) / (float)2);
			iClockY = (int)((ptDisp.y - iClockWidth) / (float)2);
			
			// Width and height are scaled separately, so the clock comes out square even when the
			// background image is not.
			fClockRateWidth = (float)iClockWidth / (float)ibmpAnalogClockWidth;
			fClockRateHeight = (float)iClockWidth / (float)ibmpAnalogClockHeight;
			mtxClock.setScale(fClockRateWidth, fClockRateHeight);
			
				/// 時計画像の作成
			try{
				// The field now holds the scaled composite; HideAnalogClock recycles whatever it
				// holds at that point.
				mbmpAnalogClockBack = Bitmap.createBitmap(mbmpAnalogClockBase,0 ,0, ibmpAnalogClockWidth, ibmpAnalogClockHeight, mtxClock, true);
			}catch(OutOfMemoryError e){
				ShowMessage(getString(R.string.msg_CannotShowClock_OutOfMemory), Toast.LENGTH_LONG);
				return;
			}

			LayoutInflater li = LayoutInflater.from(context);
			final View layoutView = li.inflate(R.layout.layout_dummy,null);
			final BitmapDrawable drableAnalogClock = new BitmapDrawable(a_Context.getResources(), mbmpAnalogClockBack);

			lp.x = iClockX;
			lp.y = iClockY;
			final boolean fMode = a_mbExecNonHourVoice;
			// Seconds converted to milliseconds for postDelayed. For example, 10 becomes 10000.
			long timeSinceBoot = (long)miClockShowTime * (long)1000;
			
			// The view is attached inside mHandler's queue, not on the calling thread.
			mHandler.post(new Runnable()
			{
				public void run()
				{
					// With fMode set, this sleeps inside the handler's thread for 3 seconds before
					// the clock appears.
					if(fMode)	ThreadSleep(3000);	//< 表示前に3秒間スリープ
					// Cancels an erase still pending from an earlier display, so it cannot remove
					// this new view early.
					mEraseAnalogClockHandler.removeCallbacks(mEraseClockRunnable);
					mAnalogClockView = layoutView;
					VoiceTimeSignalLib.SetImageViewBackground(mAnalogClockView, drableAnalogClock);
					
					mAnalogClockView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Tapping the clock hides it at once.
							HideAnalogClock(context);
						}
					});
					mAnalogClockView.setVisibility(View.VISIBLE);
					
					try{
						// A failed addView is only logged; the erase is still scheduled, and
						// HideAnalogClock ignores the failed removeView.
						wm.addView(mAnalogClockView,lp);
					}catch(Exception e){
						e.printStackTrace();
					}

					mEraseAnalogClockHandler.postDelayed(mEraseClockRunnable, timeSinceBoot);
				}
			});
		}
    }
    
	/// OSのバージョンによって異なるオーバーレイ定数を自動選択する
	private int GetOverlayType()
	{
		int iAutoDetectedValue;
		
		// API 26 and above need a different overlay type than older releases.
		if (android.os.Build.VERSION.SDK_INT >= 26)
		{
			iAutoDetectedValue = this.GetOverlayType_OverO();
		}else{
			iAutoDetectedValue = this.GetOverlayType_UnderO();
		}
		
		return iAutoDetectedValue;
	}

    /// 現在の分から長針の角度を取得
    private float GetLongHandAngle(Context a_Context, int a_miMinuteVal)
    {
		// 6 degrees per minute. For example, 15 minutes gives 90.
		return (float)(a_miMinuteVal % 60) * 6f;
    }

    /// 現在の時分から短針の角度を取得
    private float GetShortHandAngle(Context a_Context, int a_miHourVal, int a_miMinuteVal)
    {
		// The hour hand moves 0.5 degrees per minute past 12. For example, 3:30 gives 210 minutes,
		// which is 105 degrees.
		return (float)((a_miHourVal % 12) * 60 + (a_miMinuteVal % 60)) * 0.5f;
    }
    
    /// 時計を消去
    private void HideAnalogClock(Context a_Context)
    {
		/// アナログクロックの消去
		synchronized(mAnalogClockView_LockObject){
			// Bitmaps are recycled only when a view is set. The lock keeps this from racing a new
			// display.
			if(mAnalogClockView != null){
				WindowManager wm = (WindowManager)(a_Context.getSystemService(Context.WINDOW_SERVICE));
				try{
					// Removal can fail if the earlier addView failed; the failure is ignored.
					wm.removeView(mAnalogClockView);
				}catch(Exception e){}
				
				///// ImageViewのBitmap削除
				VoiceTimeSignalLib.SetImageViewBackground(mAnalogClockView, null);
				mAnalogClockView = null;
				
				///// Bitmapのリサイクル
				if(mbmpAnalogClockBack != null && mbmpAnalogClockBack.isRecycled() == false){
					mbmpAnalogClockBack.recycle();
				}
				if(mbmpLongHand != null && mbmpLongHand.isRecycled() == false){
					mbmpLongHand.recycle();
				}
				if(mbmpShortHand != null && mbmpShortHand.isRecycled() == false){
					mbmpShortHand.recycle();
				}
				if(mbmpAnalogClockBase != null && mbmpAnalogClockBase.isRecycled() == false){
					mbmpAnalogClockBase.recycle();
				}
			}
		}
    }
    
    /// 必須メソッド
    	/// SERVISE系
    private void invokeMethod(Method a_Method, Object[] a_ObjArray)
	{
		try{
			// Calls the method on this service. Failures are only logged and never propagate.
			a_Method.invoke(this, a_ObjArray);
		}catch(InvocationTargetException e){
			e.printStackTrace();
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}
	}
    	
		/// NOTIFY系
	public void SetSerivceForeground(boolean a_bForeground, int a_iNotifyID, Notification a_NotificationID)
	{
		if(a_bForeground)
		{
			startForeground(a_iNotifyID, a_NotificationID);
		}else{
			// true also removes the foreground notification.
			stopForeground(true);
		}
	}

	private void stopForegroundCompat(int a_iNotifyID)
	{
		if(mStopForeground != null)
		{
			// Passes true, so the notification is removed together with the foreground state.
			mStopForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mStopForeground, mStopForegroundArgs);
		}else if(mSetForeground != null){
			// On the setForeground path the notification has to be cancelled separately.
			mNM.cancel(a_iNotifyID);
			mSetForegroundArgs[0] = Boolean.FALSE;
			invokeMethod(mSetForeground, mSetForegroundArgs);
		}
	}

	private void SetSerivceForeground(boolean a_bForeground)
	{
		// Always uses notification ID 2000.
		SetSerivceForeground(a_bForeground, 2000, MakeForegroundServiceNotification(this));
	}
	
	private Notification MakeForegroundServiceNotification(Context a_Context)
	{
		Notification objNotification = null;

		if(android.os.Build.VERSION.SDK_INT < 26)
		{
			objNotification = MakeForegroundServiceNotification_UnderO(a_Context);
		}else{
			objNotification = MakeForegroundServiceNotification_OverO(a_Context);
		}

		return objNotification;
	}

	private Notification MakeForegroundServiceNotification_OverO(Context a_Context)
	{
		///// スコアステータスバーに設定する
		// 通知表示をクリックした際に実行するIntentの設定
		// 既にActivityが実行中の場合は実行中のActivityを表示。そうでなければActivityを新規に起動
		Intent notificationIntent = new Intent(this, VoiceTimeSignal.class);
		// SINGLE_TOP with CLEAR_TOP brings a running activity forward instead of stacking a new
		// one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(a_Context, 0, notificationIntent, 0);
		
		// 通知領域に表示するテキストとアイコン
		CharSequence contentTitle = this.getText(R.string.app_name);
		CharSequence contentText  = this.getText(R.string.txt_foreground_service_started);

			// 右側のアイコン
		Resources res = a_Context.getResources();
		Bitmap NotificationIcon = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
		Notification objNotification = null;

		try
		{
			// On API 26 and above the builder takes the channel ID "NOTIFCHID_FORESERVICE". If
			// building throws, this method returns null.
			objNotification = new Notification.Builder(this.mContext, "NOTIFCHID_FORESERVICE")
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setSmallIcon(R.drawable.ic_foreservice_notification_small)
				.setContentIntent(contentIntent)
				.setLargeIcon(NotificationIcon)
				.setTicker("")
				.setWhen(0)
				.setOngoing(true)
				.build();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return objNotification;
	}
	
	private Notification MakeForegroundServiceNotification_UnderO(Context a_Context)
	{
		///// スコアステータスバーに設定する
		// 通知表示をクリックした際に実行するIntentの設定
		// 既にActivityが実行中の場合は実行中のActivityを表示。そうでなければActivityを新規に起動
		Intent notificationIntent = new Intent(this, VoiceTimeSignal.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(a_Context, 0, notificationIntent, 0);
		
		// 通知領域に表示するテキストとアイコン
		CharSequence contentTitle = this.getText(R.string.app_name);
		CharSequence contentText  = this.getText(R.string.txt_foreground_service_started);

			// 右側のアイコン
		Resources res = a_Context.getResources();
		Bitmap NotificationIcon = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);

		Notification objNotification = null;

		try
		{
			NotificationCompat.Builder nc;
				
				/// 通知領域におけるアイコンの設定
			nc = new NotificationCompat.Builder(this.mContext)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setSmallIcon(R.drawable.alltranslucent)
				.setContentIntent(contentIntent)
				.setPriority(Notification.PRIORITY_MIN)
				.setLargeIcon(NotificationIcon)
				.setTicker("")
				.setWhen(0)
				.setOngoing(true);
			// The compat builder is used below API 26. If anything here throws, this method
			// returns null.
			objNotification = nc.build();
			
				/// 通知領域右側のアイコンを隠す
			int resIconId = res.getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
			if(resIconId != 0 && objNotification.contentView != null){
				objNotification.contentView.setViewVisibility(resIconId, View.INVISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return objNotification;
	}

	/////  CPUパワーロック解除
	private void SendCPURelease()
	{
		Intent it = new Intent();
		// Broadcast action string other components must match exactly.
		it.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_CPU_RELEASE");
		sendBroadcast(it);
	}

	/// OSのバージョンによって異なるオーバーレイ定数
	private int GetOverlayType_OverO(){ return 2038; }
	private int GetOverlayType_UnderO(){ return 2010; }

	/// 通知バー用アイコン（不透明）
	private int GetSoundStopNotification_SmallIconRedId_OverL(){ return R.drawable.ic_soundstop_notification_small; }
	private int GetSoundStopNotification_SmallIconRedId_UnderL(){ return R.drawable.ic_icon_soundstop_notify_smallicon; }

	/// WAKE_MODEの取得（画面点灯するかどうかで切り替え）
	private int GetWakeMode_UnderOMR1(Context a_Context, boolean a_bForeground)
	{
		if(a_bForeground){
			// ACQUIRE_CAUSES_WAKEUP turns the screen on; the background case only keeps the CPU
			// awake.
			int iWakeMode = PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
			return iWakeMode;
		}else{
			return PowerManager.PARTIAL_WAKE_LOCK;
		}
	}
	
	//!< 29分以上59分未満かどうか
	private boolean Is30minuteForJustTimeSignal(int a_miMinuteVal)
	{
		boolean bIs30minuteForJustTimeSignal = false;
		
		// 29 through 58 return true, while 28 and 59 return false.
		if(a_miMinuteVal >= 29 && a_miMinuteVal < 59)
		{
			bIs30minuteForJustTimeSignal = true;
		}
		return bIs30minuteForJustTimeSignal;
	}
}
