/*
 * Handles any broadcast that carries an action. It either starts VoiceTimeSignalService or, when a
 * required permission is missing, opens Activity_Splash. On API 23 and above it checks storage
 * write, phone state and the overlay permission; below that, all count as granted. On API 26 and
 * above the service is started as a foreground service, always with the same trigger extra and
 * data URI.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

public class VoiceTimeSignalBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            String iAction = intent.getAction();

            // Intents without an action are ignored. Every non-null action is handled the same
            // way.
            if(iAction == null)
                return;

            boolean bComplete = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bComplete = CheckAllNecessaryPermissions(context);
            }

            if(bComplete == true) {
                Intent ServiceIntent = new Intent(context, VoiceTimeSignalService.class);
                ServiceIntent.putExtra("PARAM_SERVICE_TRIGGER", 4);
                Uri DataUri = Uri.parse("SCHEME://VOICETIMESIGNAL_SERVICE/NORMAL");
                ServiceIntent.setData(DataUri);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(ServiceIntent);
                } else {
                    // From API 26 on, a service started this way must call startForeground shortly
                    // after starting.
                    context.startForegroundService(ServiceIntent);
                }
            }
            else
            {
                Intent AppIntent = new Intent(context,Activity_Splash.class);
                // NEW_TASK is required because a receiver's context is not an Activity.
                AppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(AppIntent);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean CheckAllNecessaryPermissions(Context context )
    {
        // Checks stop at the first permission that is not granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) return false;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return false;
        if(VoiceTimeSignalLib.checkOverlayPermission(context) == false) return false;
        return true;
    }
}
