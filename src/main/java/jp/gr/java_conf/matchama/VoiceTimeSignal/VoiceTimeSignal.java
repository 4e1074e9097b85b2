/*
 * Entry activity of the app. On first creation it places Fragment_Main in the content area, and on
 * every creation it starts VoiceTimeSignalService with trigger 1, as a foreground service from
 * Android 8.0 on. The options menu gets two items whose ids select the activity to open. The
 * static constants are package-wide values that this class itself does not read: speech states,
 * wait counts and periods for text-to-speech polling, and round intervals indexed by an interval
 * code.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Main activity: shows Fragment_Main, starts VoiceTimeSignalService, and opens the settings and
 * the timer schedule list from the options menu.
 */
public class VoiceTimeSignal extends AppCompatActivity {

	// TTS発声状況(Activity_AlarmWakeUp)
	static final int DEF_TTS_STATUS_NOSPEECH = 0;
	static final int DEF_TTS_STATUS_SPEECHING = 1;
	static final int DEF_TTS_STATUS_ENDSPEECH = 2;

	// TTS準備完了待ち: 100ms x 50回 = 最大5秒
	static final int DEF_TTS_PREPARE_WAIT_COUNT = 50;
	static final int DEF_TTS_PREPARE_WAIT_PERIOD = 100;

	// TTSエンジン初期化完了待ち: 100ms x 100回 = 最大10秒
	static final int DEF_TTS_INITIALIZE_WAIT_COUNT = 100;
	static final int DEF_TTS_INITIALIZE_WAIT_PERIOD = 100;

	// 発声完了数のエラー値(onErrorで設定)。実際の発声数より必ず大きい値
	static final int DEF_TTS_SPEAK_COMPLETE_MAX = 10000;

	// アラームの繰り返し間隔(Pref_Alarm_intervalcode 0..4)
	static final long[] DEF_ALARM_INTERVAL_MILLISEC = { 0, 1000, 3000, 5000, 10000 };

	/**
	 * Ids counted from Menu.FIRST keep the two items apart for the switch in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_SETTINGS = Menu.FIRST;
	private static final int MENU_TIMERSCHEDULE = Menu.FIRST + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated activity gets its fragment back from saved state. Adding only when
		// savedInstanceState is null therefore avoids stacking a second Fragment_Main.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new Fragment_Main())
				.commit();
		}

		// サービス開始(トリガ1: 通常起動)
		Intent ServiceIntent = new Intent(this, VoiceTimeSignalService.class);
		ServiceIntent.putExtra("PARAM_SERVICE_TRIGGER", 1);
		// The data Uri counts in Intent.filterEquals, so it sets this start request apart from
		// intents that differ only in their extras.
		ServiceIntent.setData(Uri.parse("SCHEME://VOICETIMESIGNAL_SERVICE/NORMAL"));
		// From Android 8.0, startForegroundService is the start call for a service while the app
		// may be in the background, and the service must then call startForeground shortly
		// afterwards.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			startService(ServiceIntent);
		} else {
			startForegroundService(ServiceIntent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings");
		menu.add(Menu.NONE, MENU_TIMERSCHEDULE, Menu.NONE, "Timer schedule");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_SETTINGS:
				startActivity(new Intent(this, Activity_Settings_Main.class));
				return true;
			case MENU_TIMERSCHEDULE:
				startActivity(new Intent(this, Activity_TimerScheduleList.class));
				return true;
		}
		// Any other id goes to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
