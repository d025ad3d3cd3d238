/*
 * Runs off the UI thread, waits 1.5 s, then opens the flash unless ObmeFen.flashEnabled shows it
 * was already started.
 */
package com.obmefen;

/**
 * Starts the flash after a short delay.
 */
class DelayedStartTask implements Runnable {

    final WidgetReceiver receiver;

    DelayedStartTask(WidgetReceiver widgetReceiver) {
        receiver = widgetReceiver;

    }

    public void run() {
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Setting the shared flag before starting FlashOpenTask makes SurfaceReadyCallback skip
        // its own open.
        if (!ObmeFen.flashEnabled) {
            ObmeFen.flashEnabled = true;
            new FlashOpenTask(receiver, receiver.context, ObmeFen.previewSurface).execute();
        }
    }
}
