/*
 * Short-lived activity that wakes the display. It sets the keep-screen-on window flag and, on API
 * 27 and later, turns the screen on and asks for the keyguard to be dismissed. It then finishes
 * itself right after its resume, through a Runnable posted to its root view.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class Activity_Dummy_ScreenOn extends AppCompatActivity {
	private View mRootContainer;
	
	@Override
	protected void  onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The root view is kept so that onResume can post to its message queue.
        mRootContainer = inflater.inflate( R.layout.layout_dummyactivity, null );
        setContentView( mRootContainer );

        Window win = getWindow();
        if ( win != null ) {
            win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // setTurnScreenOn and requestDismissKeyguard exist only from API 27, so older versions
        // rely on the window flag alone.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ) {
            SDK27API_ScreenOn();
        }
    }

    @TargetApi(Build.VERSION_CODES.O_MR1)
    private void SDK27API_ScreenOn() {
        setTurnScreenOn(true);
        setTurnScreenOn(true);
        KeyguardManager keyguard = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        // With a null callback, the result of the dismissal request is not observed.
        keyguard.requestDismissKeyguard(this, null);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    @Override
	protected void onResume()
	{
		// Posting delays finish() until after the current resume pass, instead of finishing inside
		// onResume itself.
		mRootContainer.post(new Runnable()
		{
			@Override
			public void run()
			{
				ExitProc();
			}
		});
		super.onResume();
	}

	private void ExitProc() {
		finish();
	}
}
