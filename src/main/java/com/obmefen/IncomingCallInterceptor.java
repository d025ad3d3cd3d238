package com.obmefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Flashes the LED in TorchController's rhythm while a call rings, when the saved settings ask for
 * it (callNoti, and callNotiSilent too while the ringer is silent), until the call is answered or
 * ends.
 */
public class IncomingCallInterceptor extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other state, including a missing extra, stops the flashing: answering or ending the
        // call.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            SharedPreferences prefs = context.getSharedPreferences(ObmeFen.SETTINGS, Context.MODE_PRIVATE);
            // Anything but RINGER_MODE_NORMAL counts as silent, vibrate included.
            boolean silent = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
            // strobeTask is shared with ObmeFen. While it is non-null a repeated ringing broadcast
            // starts no second task.
            if (ObmeFen.strobeTask == null && prefs.getBoolean("callNoti", false) && (!silent || prefs.getBoolean("callNotiSilent", false))) {
                // camera2 from API 21. Below that the old Camera is reached through a preview
                // surface added by WidgetReceiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ObmeFen.strobeTask = new TorchController(new CameraController(context));
                    new Thread(ObmeFen.strobeTask).start();
                } else {
                    WidgetReceiver.addSurface(context, new PreviewSurfaceCallback(this));
                }
            }
        } else if (ObmeFen.strobeTask != null) {
            ObmeFen.strobeTask.stop();
            ObmeFen.strobeTask = null;
        }
    }
}
