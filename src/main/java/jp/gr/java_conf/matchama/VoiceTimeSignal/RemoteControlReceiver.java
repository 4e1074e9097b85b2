/*
 * Turns media-button broadcasts into an app-specific broadcast that carries only the key code, so
 * other components can react to button presses through one action string. Only key-down events are
 * forwarded.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// メディアボタンが押された情報か？
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
		    // パラメータ取得
		    Bundle bundle = intent.getExtras();
		    // Intents without extras are ignored.
		    if (bundle == null) {
                return;
            }
		    // キーイベント取得
		    KeyEvent keyEvent = (KeyEvent)bundle.get(Intent.EXTRA_KEY_EVENT);
		    // Intents without a key event are ignored as well.
		    if (keyEvent == null) {
                return;
            }
		    // アクションを判定
		    if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
		        return;
		    }
		    // キーコードを取得
		    int keycode = keyEvent.getKeyCode();

		    // ブロードキャストで通知
		    Intent it = new Intent();
		    it.setAction("jp.gr.java_conf.matchama.VoiceTimeSignal.alarm.galaxy.EVENT_MEDIA_BUTTON_PUSHED");
		    // Receivers read the key code as an int under this extra name.
		    it.putExtra("PARAM_MEDIA_BUTTON_CODE", keycode);
		    context.sendBroadcast(it);		    
		}
	}
}
