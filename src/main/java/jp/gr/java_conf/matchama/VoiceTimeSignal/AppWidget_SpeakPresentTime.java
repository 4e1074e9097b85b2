/*
 * Home-screen widget with a button that speaks the current time. On an update broadcast, onReceive
 * starts VoiceTimeSignalService with extras PARAM_SERVICE_TRIGGER 6 and PARAM_APPWIDGET_TYPE 0, as
 * a foreground service from API 26. It then passes the broadcast to the superclass, which
 * dispatches to onUpdate. onUpdate binds each widget instance's button to a broadcast
 * PendingIntent with action EVENT_SPEAKTIMEWIDGET_TAP.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * [概要]<br>
 * 現在時刻を読み上げるボタンを配置するウィジェット実装
 * スーパークラス： AppWidgetProvider
 * 
 */

public class AppWidget_SpeakPresentTime extends AppWidgetProvider {

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	/**
	 * イベント発生時の処理
	 * 
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the update action starts the service; every action still reaches super.onReceive
		// below.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
			//	ウィジェット更新時はサービスを起動：
			Intent	objIntent = new Intent( context, VoiceTimeSignalService.class );
			objIntent.putExtra("PARAM_SERVICE_TRIGGER", 6);
			objIntent.putExtra("PARAM_APPWIDGET_TYPE", 0);
			// From API 26 (O) a background start needs startForegroundService, and the started
			// service must then call startForeground.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(objIntent);
			}
			else {
				context.startService(objIntent);
			}

		}

		// The superclass turns the update broadcast into the onUpdate call, so the button binding
		// happens after the service start.
		super.onReceive(context, intent);

	}

	/**
	 * ウィジェット更新時の処理
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// Each placed widget instance gets the same layout and click binding.
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * ウィジェットの配置設定を動的に行う
	 * 読み上げボタンのクリックイベントを登録
	 * 
	 * @param context
	 * @param appWidgetManager
	 * @param appWidgetId
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_appwidgetspeakpresenttime);

		//	クリックイベントを登録 (PendingIntentが起点)：
		RegisterAppWidgetClickPensingIntent(context, views);
		
		// Replaces the widget's whole view with the freshly built RemoteViews.
		appWidgetManager.updateAppWidget(appWidgetId, views);
		
		return;
	}

	/**
	 * 読み上げボタンがタッチされた場合のイベントを登録します
	 * @param context
	 */
	public static void RegisterAppWidgetClickPensingIntent(Context context, RemoteViews views) {
		//	押下イベント設定
		Intent intent4widget = new Intent("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_SPEAKTIMEWIDGET_TAP");
		
		// Request code 0 and the same action for every instance make all widgets share one
		// PendingIntent, so every tap sends the same broadcast.
		PendingIntent pendingintent4widget = PendingIntent.getBroadcast( context, 0, intent4widget, 0);
		views.setOnClickPendingIntent( R.id.ib_SpeakTimeWidget, pendingintent4widget );

		return;
	}

}
