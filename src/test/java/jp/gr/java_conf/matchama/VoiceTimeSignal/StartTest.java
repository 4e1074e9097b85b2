/*
 * Starts the splash activity and checks that it launches the main VoiceTimeSignal activity. It
 * then builds that activity from the same intent and checks that each of its three tabs is found
 * under its title and shows that title.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensMainScreenWithItsThreeTabs() {
		Phone phone = new Phone();
		Robolectric.buildActivity(Activity_Splash.class).setup();
		// 100 ms of clock lets the splash start the main activity.
		phone.idle(100);
		Intent next = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(VoiceTimeSignal.class.getName(), next.getComponent().getClassName());

		// Built from the splash's own intent, so the main activity receives the same extras it
		// would on a phone.
		VoiceTimeSignal main = Robolectric.buildActivity(VoiceTimeSignal.class, next).setup().get();
		phone.idle(0);
		// Robolectric's TabHost keeps the tabs' specs by tag (the title) and their indicators as its children
		ShadowTabHost tabHost = shadowOf((TabHost) main.findViewById(android.R.id.tabhost));
		for (int title : new int[] { R.string.txt_Tab_Title_VoiceTimeSignal, R.string.txt_Tab_Title_SpeakTime, R.string.txt_Tab_Title_Alarm }) {
			TabHost.TabSpec tab = tabHost.getSpecByTag(main.getString(title));
			assertEquals(main.getString(title), ((TextView) shadowOf(tab).getIndicatorAsView().findViewById(R.id.tab_item_text)).getText().toString());
		}
	}
}
