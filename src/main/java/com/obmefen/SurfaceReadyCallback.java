/*
 * Opens the flash once the preview surface exists. The static ObmeFen.flashEnabled flag, shared
 * with DelayedStartTask, lets only the first of the two start FlashOpenTask; the other surface
 * callbacks do nothing.
 */
package com.obmefen;

import android.view.SurfaceHolder;

class SurfaceReadyCallback implements SurfaceHolder.Callback {
    final WidgetReceiver receiver;

    SurfaceReadyCallback(WidgetReceiver widgetReceiver) {
        receiver = widgetReceiver;

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        if (!ObmeFen.flashEnabled) {
            ObmeFen.flashEnabled = true;
            new FlashOpenTask(receiver, receiver.context, ObmeFen.previewSurface).execute();
        }

    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }
}
