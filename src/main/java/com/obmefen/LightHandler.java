package com.obmefen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * ObmeFen's handler: 1 resumes flashlight mode after the camera reopens, 2 carries a disco level
 * in arg1, 8000 is the banner watchdog that loads the banner again.
 */
class LightHandler extends Handler {
    final ObmeFen light;

    LightHandler(ObmeFen light) {
        // The main looper, so messages sent from any thread are handled on the UI thread, where
        // views may be touched.
        super(Looper.getMainLooper());
        this.light = light;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // flashRunning is checked again when the message arrives, so a stop in between
                // wins.
                if (light.flashRunning) {
                    light.startFlash();
                }
                break;
            case 2:
                light.onLevel(msg.arg1);
                break;
            case 8000:
                light.loadBanner();
                break;
            default:
        }
    }
}
