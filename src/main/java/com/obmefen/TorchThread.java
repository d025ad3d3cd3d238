/*
 * Worker thread that sets the flash of ObmeFen's cameraSurface camera on or off whenever setStrobe
 * signals it. run first waits for the preview surface and, in compatibility mode, sets flash mode
 * to on. It then loops while a camera exists and running holds, waiting on its own monitor until
 * notified. After each wake it calls flashOn when strobeMode is true and flashOff otherwise.
 * stopTorch ends the loop, and the flash is turned off before the thread exits.
 */
package com.obmefen;

import android.hardware.Camera;
import android.os.Process;

public class TorchThread extends Thread {
    /**
     * True after flashOn set torch mode; flashOff uses it to choose between cancelling autofocus
     * and writing flash mode off.
     */
    private boolean torchActive;
    final ObmeFen light;

    private volatile boolean running = true;
    private boolean strobeMode = false;
    /**
     * Starts true so the first loop pass acts without waiting; setStrobe sets it and run clears it
     * after each wake.
     */
    private boolean notified = true;

    public TorchThread(ObmeFen light) {
        this.light = light;
    }



    private void flashOn() {
        // Does nothing once stopped or when no camera is attached.
        if (this.running && this.light.cameraSurface.camera != null) {
            // Compatibility mode, unless flashRunning, fires the flash through autofocus instead
            // of torch mode.
            if (this.light.compatibilityMode && !this.light.flashRunning) {
                try {
                    Camera.Parameters params = this.light.cameraSurface.camera.getParameters();
                    if (!params.getFlashMode().equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON)) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        this.light.cameraSurface.camera.setParameters(params);
                    }
                } catch (Exception e) {}

                // Compatibility mode fires the flash through autofocus
                if (this.light.cameraSurface.camera != null) {
                    try {
                        this.light.cameraSurface.camera.autoFocus(new FocusCallback(this));
                    } catch (Exception e) {}
                }

                // Leaves torchActive false so flashOff cancels autofocus instead of writing flash
                // mode.
                this.torchActive = false;
                return;
            }

            try {
                Camera.Parameters params = this.light.cameraSurface.camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                this.light.cameraSurface.camera.setParameters(params);
                // Set only after setParameters returned normally.
                this.torchActive = true;
            } catch (Exception e) {}
        }
    }

    private void flashOff() {
        if (this.running && this.light.cameraSurface.camera != null) {
            // An autofocus flash is stopped by cancelling autofocus. A torch set by flashOn, or
            // flashlight mode, is switched off through flash mode off.
            if (this.light.compatibilityMode && !this.light.flashRunning && !this.torchActive) {
                try {
                    if (this.light.cameraSurface.camera != null) {
                        this.light.cameraSurface.camera.cancelAutoFocus();
                    }

                    // Returns right after cancelling; if cancelAutoFocus throws, control falls to
                    // the end of the method with nothing else done.
                    return;
                } catch (Exception e) {}
            } else {
                try {
                    Camera.Parameters p = this.light.cameraSurface.camera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    this.light.cameraSurface.camera.setParameters(p);
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Clears running and wakes run, so it leaves the wait and exits its loop.
     */
    public synchronized void stopTorch() {
        this.running = false;
        this.notifyAll();
    }

    /**
     * Records the request and wakes run. If run is not waiting yet, notified stays set so the
     * request is still acted on.
     */
    public synchronized void setStrobe(boolean strobe) {
        this.strobeMode = strobe;
        this.notified = true;
        this.notifyAll();
    }

    @Override
    public void run() {
        // Display priority is above the default, so flash toggles get scheduled ahead of ordinary
        // background threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
        try {
            // Wait till the preview surface is ready
            while(!this.light.cameraSurface.surfaceReady && this.running) {
                // Polls every 200 ms; a stopTorch during this wait ends it.
                sleep(200);
            }
            // In compatibility mode keep the flash set to "on"
            try {
                if (this.light.compatibilityMode) {
                    Camera.Parameters p = this.light.cameraSurface.camera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    this.light.cameraSurface.camera.setParameters(p);
                }
            } catch (Exception e) {}
        } catch (Exception e) {}

        // While a camera is active and we're supposed to be running:
        //  wait for a signal, then turn the flash on in strobe mode
        //  or off otherwise.
        while (this.light.cameraSurface != null &&
               this.light.cameraSurface.camera != null &&
               this.running) {
            try {
                // The check is made under the lock, so a signal that arrives before wait() is kept.
                synchronized(this) {
                    // Several setStrobe calls before a wake produce a single action on the latest
                    // strobeMode.
                    if (!notified && this.running) {
                        wait();
                    }
                }
                // Clearing it makes the next pass wait for a new setStrobe or stopTorch.
                notified = false;
                if (strobeMode && this.running) {
                    flashOn();
                } else {
                    if (this.running) {
                        flashOff();
                    }
                }
            } catch (Exception e) {}
        }

        // Turn the flash off and exit
        try {
            // Runs whether the loop ended through stopTorch or because the camera went away;
            // exceptions, including a missing camera, are swallowed.
            Camera.Parameters p = this.light.cameraSurface.camera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            this.light.cameraSurface.camera.setParameters(p);
        } catch (Exception e) {}
    }
}
