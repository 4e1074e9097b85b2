package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VoiceTimeSignalService extends Service
{
	//
	// インスタンス変数(メンバ)
	//

	private Context mContext = null;
	private boolean mbJapaneseLocale = true;


	private boolean mbTimeSignalShowNotification = false; // 時報を通知領域に表示(画面OFF時)
	private boolean mbTimeSignalLed = true; // 時報をLEDで点灯(画面OFF時)
	private boolean mbTimeSignalLed_30 = true; // 30分時報をLEDで点灯(画面OFF時)
	private boolean mbSpeakChoudoVoice = true; // 00分時報で時刻読み上げ時に「〜〜時ちょうど」と読み上げる

	// テスト再生スレッド
	private Thread mTimeWavTestThread = null;

	// パラメータ排他用
	private Object mParameterLockObject = new Object();

	// Play停止用フラグ
	private boolean mbPlayStopFlag = false;

	// Play停止用フラグロックオブジェクト
	private Object mPlayStopFlagObject = new Object();

	/**
	 * -1 means no sample is playing.
	 */
	private int mPlayingSampleSoundCode = -1; // 再生中のサンプルサウンドコード


	// 時報通知領域表示、時報LED点灯
	private void ShowTimeSignalNotification(Context context, int notificationId, int hh, int mm, boolean bWhiteColor, int ledColorCode, boolean bSoundTest)
	{
		// 通知領域に表示 or 時報LED点灯 どちらもOFFなら何もしない
		boolean bTimeSignalShowNotification = false;
		boolean bTimeSignalLed = false;
		boolean bTimeSignalLed_30 = false;

		// The flags are copied under the lock so that all three come from one consistent update.
		// The rest of the method then runs without holding the lock.
		synchronized(mParameterLockObject) {
			bTimeSignalShowNotification = mbTimeSignalShowNotification;
			bTimeSignalLed = mbTimeSignalLed;
			bTimeSignalLed_30 = mbTimeSignalLed_30;
		}

		int mode = 0;

		// Id 16 is the 30-minute signal: it is gated by mbTimeSignalLed_30 and posts on channel
		// NOTIFCHID_TIMESIGNAL_30. Ids 15 and all others use the on-the-hour flags and channel
		// NOTIFCHID_TIMESIGNAL_0.
		if (notificationId == 16)
		{
			// Showing the notification takes priority over the LED. If both settings are off,
			// nothing is posted.
			if (bTimeSignalShowNotification == true)
				mode = 0;
			else if (bTimeSignalLed_30 == true)
				mode = 1;
			else
				return;
		}
		else
		{
			if (bTimeSignalShowNotification == true)
				mode = 0;
			else if ( bTimeSignalLed == true)
				mode = 1;
			else
				return;
		}

		if (mode == 1)
		{
			TurnOnLedLight(context, notificationId, ledColorCode);
		}
		else
		{
			NotificationManager notificationManager = null;

			String strTicker = "";
			String strTitle = "";
			String strMessages = "";
			String strPreMessage = "";
			String strPostMessage = "";

			String strChannelId = "";

			switch (notificationId) {
				case 15:
					strTicker = getString(R.string.txt_TimeSignalNotification_TimeSignalPre3Sec);
					strTitle = getString(R.string.txt_TimeSignalNotification_TimeSignalPre3Sec);
					strPreMessage = getString(R.string.txt_TimeSignalNotification_PreMessageTimeSignal);
					strPostMessage = getString(R.string.txt_TimeSignalNotification_PostMessageTimeSignal);
					strChannelId = "NOTIFCHID_TIMESIGNAL_0";
					break;
				case 16:
					strTicker = getString(R.string.txt_TimeSignalNotification_TimeSignal);
					strTitle = getString(R.string.txt_TimeSignalNotification_TimeSignal);
					strPreMessage = getString(R.string.txt_TimeSignalNotification_PreMessageTimeSignal);
					strPostMessage = getString(R.string.txt_TimeSignalNotification_PostMessageTimeSignal);
					strChannelId = "NOTIFCHID_TIMESIGNAL_30";
					break;
				default:
					strTicker = getString(R.string.txt_TimeSignalNotification_TimeSignal);
					strTitle = getString(R.string.txt_TimeSignalNotification_TimeSignal);
					strPreMessage = getString(R.string.txt_TimeSignalNotification_PreMessageTimeSignal);
					strPostMessage = getString(R.string.txt_TimeSignalNotification_PostMessageTimeSignal);
					strChannelId = "NOTIFCHID_TIMESIGNAL_0";
					break;
			}

			if (bSoundTest)
				strTitle += getString(R.string.txt_TimeSignalNotification_TestMode);
			// Locale.US keeps the digits ASCII on every device locale, e.g. 9 and 5 become
			// "09:05".
			strMessages = strPreMessage + String.format(Locale.US, "%02d:%02d", hh, mm) + strPostMessage;


			context.getResources();


			// Get the notification manager serivce.
			notificationManager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (notificationManager == null)
				return;

			// Every time-signal and LED notification uses id 1000, so posting one replaces the
			// previous one. HideTimeSignalNotification cancels this same id.
			notificationManager.cancel(1000);

			// Now we need to create the Pending Intent.
			Intent activityIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Create the actual notification to be displayed.
			try
			{
				Notification notification = null;

				notification = CreateTimeSignalNotification(
						context, strChannelId, strTitle, strMessages, R.drawable.ic_timesignal_notification_small,
						contentIntent, BitmapFactory.decodeResource(getResources(), R.drawable.ic_voicetimesignal), strTicker
				);

				if (notification != null)
				{
					notificationManager.notify(1000, notification); // now send this notification out for display.
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private Notification CreateTimeSignalNotification(
			Context context,
			String chanelId,
			String title,
			String contentText,
			int stringicon_id,
			PendingIntent pendingIntent,
			Bitmap largeicon_id,
			String tickerText
	){
		// From API 26 a notification must name a channel. Below that, the compat builder without a
		// channel is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			//API26未満のAndroidバージョン用
			return CreateTimeSignalNotification_UnderO(context, title, contentText, stringicon_id, pendingIntent, largeicon_id, tickerText);
		}

		return CreateTimeSignalNotification_OverO(context, chanelId, title, contentText, stringicon_id, pendingIntent, largeicon_id, tickerText);
	}

	@TargetApi(Build.VERSION_CODES.O)
	private Notification CreateTimeSignalNotification_OverO(
			Context context,
			String chanelId,
			String title,
			String contentText,
			int stringicon_id,
			PendingIntent pendingIntent,
			Bitmap largeicon_id,
			String tickerText
	)
	{
		Notification.Builder notificationBuilder =
				new Notification.Builder(context, chanelId)
						.setContentTitle(title)
						.setContentText(contentText)
						.setSmallIcon(stringicon_id)
						.setColor(ContextCompat.getColor(context, R.color.colorAccent))
						.setContentIntent(pendingIntent)
						.setLargeIcon(largeicon_id)
						.setTicker(tickerText)
						.setWhen(System.currentTimeMillis())
						.setOngoing(false)
						.setAutoCancel(true)
				;

		return notificationBuilder.build();
	}

	private Notification CreateTimeSignalNotification_UnderO(
			Context context,
			String title,
			String contentText,
			int stringicon_id,
			PendingIntent pendingIntent,
			Bitmap largeicon_id,
			String tickerText
	)
	{
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(contentText);
		notificationBuilder.setSmallIcon(stringicon_id);
		notificationBuilder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
		notificationBuilder.setContentIntent(pendingIntent);
		// Priority is set only on this pre-API-26 path; on API 26 and later importance comes from
		// the channel.
		notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
		notificationBuilder.setLargeIcon(largeicon_id);
		notificationBuilder.setTicker(tickerText);
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setOngoing(false);
		notificationBuilder.setAutoCancel(true);

		return notificationBuilder.build();
	}


	// LED点灯
	private void TurnOnLedLight( Context context, int notificationId, int ledColorCode)
	{
		NotificationManager notificationManager = null;

		// Get the notification manager serivce.
		notificationManager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager == null)
			return;

		Notification notification = CreateLedOnNotification(context, notificationId, ledColorCode);
		if (notification == null)
			return;

		try {
			notificationManager.notify(1000, notification);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	private Notification CreateLedOnNotification(Context context, int notificationId, int ledColorCode)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			//API26未満のAndroidバージョン用
			return CreateLedOnNotification_UnderO(context, notificationId, ledColorCode);
		}

		return CreateLedOnNotification_OverO(context, notificationId);
	}

	@TargetApi(Build.VERSION_CODES.O)
	private Notification CreateLedOnNotification_OverO(
			Context context,
			int notificationId
	) {
		Notification notification = null;

		// While the screen is on this returns null, so TurnOnLedLight posts nothing.
		if (VoiceTimeSignalLib.IsScreenOn(context))
		{
			return notification;
		}

		String strChannelId = "";
		switch (notificationId) {
			case 15:
				strChannelId = "NOTIFCHID_TIMESIGNAL_0";
				break;
			case 16:
				strChannelId = "NOTIFCHID_TIMESIGNAL_30";
				break;
			default:
				strChannelId = "NOTIFCHID_TIMESIGNAL_0";
				break;
		}


		try
		{
			Notification.Builder notificationBuilder =
					new Notification.Builder(context, strChannelId)
							.setSmallIcon(R.drawable.alltranslucent);

			notification = notificationBuilder.build();
		}
		catch (Exception ex)
		{
			// If the builder throws, a bare Notification is used so that a notification is still
			// returned.
			notification = new Notification();
		}
		if( notification != null)
		{
			try {
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				notificationManager.notify(1000, notification);
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
		}

		return notification;
	}


	private Notification CreateLedOnNotification_UnderO(
			Context context,
			int notificationId,
			int ledColorCode
	)
	{
		Notification notification = null;

		try
		{
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

			notificationBuilder.setSmallIcon(R.drawable.alltranslucent);

			notification = notificationBuilder.build();

		}
		catch (Exception ex)
		{
			notification = new Notification();
		}
		if( notification != null)
		{
			try
			{
				notification.ledARGB = VoiceTimeSignalLib.GetColorFromColorCodeForLED(ledColorCode);
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				// An on time of 1000 ms with an off time of 0 ms keeps the light on steadily
				// rather than blinking.
				notification.ledOnMS = 1000;	// 1000ms LEDをON
				notification.ledOffMS = 0;		// 0ms LEDをOFF
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return notification;
	}


	private void HideTimeSignalNotification(Context context)
	{
		NotificationManager notificationManager = null;

		// Get the notification manager serivce.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager == null)
			return;

		notificationManager.cancel(1000);
	}


	// 時報バイブON
	private void VibrateOnVibeMode(Context context, long vibeTime)
	{
		Vibrator vibrator =(Vibrator)getSystemService(VIBRATOR_SERVICE);
		if (vibrator == null)
			return;

		// A vibeTime of zero or less does nothing.
		if (vibeTime > 0)
			DoVibrationTime(vibrator, vibeTime);

	}



	private void SpeakTimeSignal0Adjustment(Context context)
	{
		Date currentTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentTime);
		int vvmm = calendar.get(Calendar.MINUTE);
		int vvss = calendar.get(Calendar.SECOND);

		// 00分の時報時刻から外れていればタイマーを再設定
		if( vvmm != 0 || vvss > 15 )
			ResetTimeSignal0Timer(context);
	}

	private void SpeakTimeSignal30Adjustment(Context context)
	{
		Date currentTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentTime);
		int vvmm = calendar.get(Calendar.MINUTE);
		int vvss = calendar.get(Calendar.SECOND);

		// 30分の時報時刻から外れていればタイマーを再設定
		if( vvmm != 30 || vvss > 15 )
			ResetTimeSignal30Timer(context);
	}

	private void SpeakTimeSignalPre3SecAdjustment(Context context)
	{
		Date currentTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentTime);
		int vvmm = calendar.get(Calendar.MINUTE);
		int vvss = calendar.get(Calendar.SECOND);

		// 3秒前時報の時刻から外れていればタイマーを再設定
		if( (vvmm != 59 && vvmm != 0) || (vvss < 57 && vvss > 12))
			ResetPre3SecTimeSignalTimer(context);
	}


	// 時報 発声用リスト生成
	private List<Integer> CreateTimeSignalWavList(
			int TtsEngineType,			// 音声エンジン種別(1なら読み上げ文字列を生成)
			ArrayList<String> stringList,// 音声エンジン用読み上げ文字列
			int voiceType,				// 時報音種別(0なら時刻読み上げ)
			int hh,						// 時
			int mm,						// 分
			int ampm,					// 0=am,1=pm (時間表記が24Hの場合は単純に無視)
			int baseNumber,				// 0以外なら0時を12時とする(12時間表記時)
			int timeNotation,			// 時間表記  24 - 24時間表記
			int outputTail,				// 読み上げ末尾
			int hourFlag,				// 時報回数 0 - 毎回1回 それ以外 - 時の回数と同数
			int voiceVariant,			// 時報アナウンス種別
			int soundInterval,			// 単語間の間隔
			boolean bThirtyMinuteLong	// 30分の読上げが「30分」ならtrue「半」ならfalse
	){

		// stringList is an output parameter and is cleared first. It is filled only when
		// TtsEngineType is 1; the returned wav list is then empty. Otherwise only wav ids are
		// returned and stringList stays empty.
		stringList.clear();

		List<Integer> wavIdList = new ArrayList<Integer>();


		if (voiceType == 0)
		{
			if (TtsEngineType != 1)
			{
				// ***wav再生用
				if (mbJapaneseLocale == true)
				{
					// 日本語
					if (timeNotation != 24)
					{
						if  (ampm == 0)
							wavIdList.add(R.raw.jihou_gozen);
						else
							wavIdList.add(R.raw.jihou_gogo);

						VoiceTimeSignalLib.ApendBlankByVoiceInterval(wavIdList, soundInterval);

						// 12-hour conversion: 13 becomes 1, and 0 or 12 becomes 0. The 0 then
						// turns into 12 only when baseNumber is not 0.
						if (hh > 11)
							hh -= 12;

						if ((hh == 0) && (baseNumber != 0))
							hh = 12;

						VoiceTimeSignalLib.addHourWavResourceId_Jp(wavIdList, hh, voiceVariant, soundInterval);
					}
					else
					{
						VoiceTimeSignalLib.addHourWavResourceId_Jp(wavIdList, hh, voiceVariant, soundInterval);
					}

					if (mm == 0) {

						boolean bSpeakChoudoVoice = true;

						synchronized(mParameterLockObject) {
							bSpeakChoudoVoice = mbSpeakChoudoVoice;
						}

						if (bSpeakChoudoVoice == true)
						{
							wavIdList.add(R.raw.jihou_choudo);
							VoiceTimeSignalLib.ApendBlankByVoiceInterval(wavIdList, soundInterval);
						}
					}
					else if( mm == 30 )
					{
						if( bThirtyMinuteLong )
							wavIdList.add(R.raw.jihou_30pun);
						else
							wavIdList.add(R.raw.jihou_han);

						VoiceTimeSignalLib.ApendBlankByVoiceInterval(wavIdList, soundInterval);
					}
					else
					{
						VoiceTimeSignalLib.addMinuteWavResourceId_Jp(wavIdList, mm, voiceVariant, soundInterval);
					}
				}
				else if (timeNotation != 24)
				{
					// 英語 12時間表記
					if (hh > 11)
						hh -= 12;

					if ((hh == 0) && (baseNumber != 0))
						hh = 12;

					VoiceTimeSignalLib.addHourWavResourceId_En(wavIdList, hh, soundInterval);

					// This check runs after the 12-hour conversion, so with baseNumber not 0 the
					// hour is 12 and the plain minute sequence is used.
					if ((hh == 0) && (mm == 0))
					{
						wavIdList.add(R.raw.e_num_0_01);
						VoiceTimeSignalLib.ApendBlankByVoiceInterval(wavIdList, soundInterval);
					}
					else
					{
						VoiceTimeSignalLib.addMinuteWavResourceId_En(wavIdList, mm, soundInterval);
					}

					if  (ampm == 0)
						wavIdList.add(R.raw.e_am);
					else
						wavIdList.add(R.raw.e_pm);

					VoiceTimeSignalLib.ApendBlankByVoiceInterval(wavIdList, soundInterval);
				}
				else
				{
					// 英語 24時間表記
					VoiceTimeSignalLib.addHourWavResourceId_En(wavIdList, hh, soundInterval);

					if ((hh == 0) && (mm == 0))
						wavIdList.add(R.raw.e_num_0_01);
					else
						VoiceTimeSignalLib.addMinuteWavResourceId_En(wavIdList, mm, soundInterval);
				}

				//Tail
				VoiceTimeSignalLib.addTailWavResourceId(wavIdList, outputTail, 0, 0, mbJapaneseLocale, soundInterval);
			}
			else
			{
				// ***音声合成エンジン用 読み上げ文字列
				if (mbJapaneseLocale == true)
				{
					// 日本語
					if (timeNotation != 24)
					{
						if  (ampm == 0)
							stringList.add(getString(R.string.txt_SpeechText_AM));
						else
							stringList.add(getString(R.string.txt_SpeechText_PM));

						if (hh > 11)
							hh -= 12;

						if ((hh == 0) && (baseNumber != 0))
							hh = 12;

						stringList.add(Integer.toString(hh) + getString(R.string.txt_SpeechText_Hour));
					}
					else
					{
						stringList.add(Integer.toString(hh) + getString(R.string.txt_SpeechText_Hour));
					}

					if (mm == 0) {

						boolean bSpeakChoudoVoice = true;

						synchronized(mParameterLockObject) {
							bSpeakChoudoVoice = mbSpeakChoudoVoice;
						}

						if (bSpeakChoudoVoice == true)
							stringList.add(getString(R.string.txt_SpeechText_Chodo));
					}
					else {
						if( mm == 30 )
						{
							if( bThirtyMinuteLong )
								stringList.add(Integer.toString(mm) + getString(R.string.txt_SpeechText_Minute));
							else
								stringList.add(getString(R.string.txt_SpeechText_Han));
						}else
						{
							stringList.add(Integer.toString(mm) + getString(R.string.txt_SpeechText_Minute));
						}
					}
				}
				else//英語
				{
					String strHour= "";
					String strAMPM = "";
					String strMinute = "";
					String strChodo = "";
					String strHundredHours = "";

					if (timeNotation != 24)
					{
						if (hh > 11)
							hh -= 12;

						if ((hh == 0) && (baseNumber != 0))
							hh = 12;

						strHour = Integer.toString(hh) + getString(R.string.txt_SpeechText_Hour);

						if  (ampm == 0)
							strAMPM = getString(R.string.txt_SpeechText_AM);
						else
							strAMPM = getString(R.string.txt_SpeechText_PM);
					}
					else
					{
						strHour = Integer.toString(hh) + getString(R.string.txt_SpeechText_Hour);

						if (mm == 0) {
							strHundredHours = getString(R.string.txt_SpeechText_HundredHours);
						}
					}


					// The minute is always two digits, e.g. 5 becomes "05". It is cleared below
					// when 30 is read as "han", so it is not spoken twice.
					String strMM = String.format(Locale.US, "%02d", mm);

					if (mm == 0) {
						boolean bSpeakChoudoVoice = true;

						synchronized(mParameterLockObject) {
							bSpeakChoudoVoice = mbSpeakChoudoVoice;
						}

						if (bSpeakChoudoVoice == true)
							strChodo = getString(R.string.txt_SpeechText_Chodo);
					}
					else {
						if( mm == 30 )
						{
							if( !bThirtyMinuteLong )
							{
								strMinute = getString(R.string.txt_SpeechText_Han);
								strMM = "";
							}
						}
					}

					// English order is: the "han" word, then the hour, then either "hundred hours"
					// (24-hour, minute 00 only) or the minute and AM/PM, then "choudo". For
					// example, 24-hour 14:00 gives hour, "hundred hours", then "choudo" if
					// enabled. The "00" is not spoken.
					if( strMinute.length() > 0 )
						stringList.add(strMinute);
					stringList.add(strHour);
					if( strHundredHours.length() > 0 )
						stringList.add(strHundredHours);
					else
					{
						if( strMM.length() > 0 )
							stringList.add(strMM);
						if( strAMPM.length() > 0 )
							stringList.add(strAMPM);
					}
					if( strChodo.length() > 0 )
						stringList.add(strChodo);
				}

				//Tail
				String strTail = VoiceTimeSignalLib.getTail_Text(
						mContext,
						outputTail,
						0,
						0,
						mbJapaneseLocale
				);

				if( strTail.length() > 0 )
					stringList.add(strTail);
			}
		}
		else
		{
			// ***時報音
			int wavId = VoiceTimeSignalLib.getTimeSignalSoundResource(voiceType);

			int nCount = 0; // 鳴らす回数
			// Chime count: once when Is30minuteForJustTimeSignal(mm) is true or hourFlag is 0.
			// Otherwise it is the hour on a 12-hour dial: 0 gives 12, 13–23 give hh-12, and 1–12
			// give hh. For example, 15:00 gives 3.
			if (Is30minuteForJustTimeSignal(mm) == true || hourFlag == 0)
			{
				nCount = 1;
			}
			else
			{
				if (hh == 0)  nCount = 12;
				else if (hh >= 13) nCount = hh-12;
				else nCount = hh;
			}

			// This sound gets one lead-in clip before the repeated chimes; other sounds are only
			// repeated.
			if ( wavId == R.raw.snd_01_machine_hatotokei)
			{
				wavIdList.add(R.raw.snd_01_machine_hatotokei_pre);// 先行音

				for (int i = 0; i < nCount; ++i)
				{
					wavIdList.add(wavId);
				}

			}
			else
			{
				for (int i = 0; i < nCount; ++i)
				{
					wavIdList.add(wavId);
				}
			}
		}

		return wavIdList;
	}


	/**
	 * Only voiceType 101–103 produce a pattern; any other type returns an empty list.
	 */
	private List<Long> CreateTimeSignalVibList(int voiceType, int hh, int mm, int hourFlag) {
		List<Long> vibList = new ArrayList<>();
		vibList.clear();

		long ONTIME;

		switch (voiceType) {
			case 101:
				ONTIME = 800;
				break;
			case 102:
				ONTIME = 400;
				break;
			case 103:
				ONTIME = 200;
				break;
			default:
				return vibList;
		}

		int nCount = 0;
		boolean bJust30Minutes = Is30minuteForJustTimeSignal(mm);

		// The count follows the same rule as the chime count in CreateTimeSignalWavList.
		if (bJust30Minutes || hourFlag == 0) {
			nCount = 1;
		} else {
			if (hh == 0) nCount = 12;
			else if (hh >= 13) nCount = hh - 12;
			else nCount = hh;
		}

		// Each count adds a pair of 1200 and the per-type duration. For example, type 101 at 15:00
		// with hourFlag not 0 gives [1200,800,1200,800,1200,800].
		for (int i = 0; i < nCount; i++) {
			vibList.add(1200L);
			vibList.add(ONTIME);
		}

		return vibList;
	}

	private void StartVoiceTimeSignalSoundTest(Context context, int voiceType)
	{
		// While a test thread exists, this call only requests a stop and does not start a new
		// test.
		if (mTimeWavTestThread != null)
		{
			synchronized (mPlayStopFlagObject)
			{
				mbPlayStopFlag = true;
			}
		}
		else
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());

			// The test speaks the current hour and minute.
			final int hh = calendar.get(Calendar.HOUR_OF_DAY);
			final int mm = calendar.get(Calendar.MINUTE);

			VoiceTimeSignalSoundTest(context, voiceType, hh, mm);
		}
	}


	/**
	 * Returns true only when a test was running and a stop was requested.
	 */
	private boolean StopVoiceTimeSignalSoundTest(Context context)
	{
		if (mTimeWavTestThread != null)
		{
			synchronized (mPlayStopFlagObject)
			{
				mbPlayStopFlag = true;
			}

			StopSpeechTTSEngine(context);

			ShowMessage( context.getResources().getString(R.string.msg_StopTestSound), Toast.LENGTH_SHORT);
			return true;
		}
		else
		{
			return false;
		}
	}


	private void StartPlaySoundSample(Context context, int timeSignalType, int resourceId)
	{
		// Any running playback is stopped first.
		if (mTimeWavTestThread != null)
		{
			synchronized (mPlayStopFlagObject)
			{
				mbPlayStopFlag = true;
			}

			mTimeWavTestThread.interrupt();
			mTimeWavTestThread = null;


			// Requesting the sample that is already playing acts as a toggle: playback stops and
			// nothing new starts.
			if(resourceId  == mPlayingSampleSoundCode)
			{
				mPlayingSampleSoundCode = -1;
				return;
			}
		}

		mPlayingSampleSoundCode = resourceId;
		PlaySoundSample(context, timeSignalType, resourceId);
	}
}
