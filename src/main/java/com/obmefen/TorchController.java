/*
 * Runnable that strobes the flash until stop() clears running. Each cycle turns the torch on,
 * holds it for about 60 ms, turns it off and waits out the rest of about 500 ms. From Lollipop on
 * it drives the CameraController it was given; earlier releases use the static ObmeFen.camera with
 * the given SurfaceView as preview target. After the loop it forces the torch off. The old path
 * then releases the camera, while the Lollipop path waits for the controller to go idle and closes
 * its session and camera.
 */
package com.obmefen;

import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceView;

public class TorchController implements Runnable {

    private SurfaceView surfaceView;
    /**
     * volatile so a stop() from another thread ends the loop at its next check.
     */
    private volatile boolean running = true;
    private CameraController controller;

    public TorchController(SurfaceView sv) {
        this.surfaceView = sv;
        this.controller = null;
    }

    public TorchController(CameraController controller) {
        this.controller = controller;
        this.surfaceView = null;
    }

    /**
     * Turns flash mode off and stops the preview on ObmeFen.camera, each in its own try so one
     * failure does not skip the next step. With releaseOnDisable it also releases the camera.
     */
    private void disableTorch(boolean releaseOnDisable) {
        if (ObmeFen.camera != null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            try {
                Camera.Parameters params = ObmeFen.camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                ObmeFen.camera.setParameters(params);
            } catch (Exception e) {
            }
            try {
                ObmeFen.camera.stopPreview();
            } catch (Exception e) {
            }
            if (releaseOnDisable) {
                try {
                    ObmeFen.camera.release();
                    // The static is cleared only if release returned normally.
                    ObmeFen.camera = null;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Opens the first back-facing camera on first use and keeps it in ObmeFen.camera. It then sets
     * torch mode and starts a preview on sv's holder. It returns false only when no camera could
     * be opened on Froyo or later; run ignores the result.
     */
    private boolean enableTorch(SurfaceView sv) {
        boolean enabled = true;
        if (ObmeFen.camera == null) {
            try {
                ObmeFen.camera = Camera.open();
            } catch (Exception e) {
                // A failed open leaves the static null, so the next cycle tries again.
                ObmeFen.camera = null;
            }
        }
        if (ObmeFen.camera == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            enabled = false;
        } else {
            try {
                Camera.Parameters params = ObmeFen.camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                ObmeFen.camera.setParameters(params);
            } catch (Exception e) {}
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    ObmeFen.camera.setDisplayOrientation(90);
                }
                ObmeFen.camera.setPreviewDisplay(sv.getHolder());
            } catch (Exception e) {
            }
            try {
                ObmeFen.camera.startPreview();
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public void stop() {
        this.running = false;
    }

    public void run() {
        int delay;
        while (this.running) {
            long beginTime = System.currentTimeMillis();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.controller.torchOn();
            } else {
                enableTorch(this.surfaceView);
            }
            // On-time is whatever remains of 60 ms after switching on. A 45 ms switch-on leaves 15
            // and sleeps 15 ms; 52 ms leaves 8, which is not above 10, so no sleep.
            delay = (int) (60 - (System.currentTimeMillis() - beginTime));
            if (delay > 10) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // Restarted so the off period is timed from the switch-off itself.
            beginTime = System.currentTimeMillis();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.controller.torchOff();
            } else {
                disableTorch(false);
            }

            // Off-time fills 500 ms the same way. A 30 ms switch-off sleeps 470 ms; 20 ms or less
            // left means no sleep.
            delay = (int) (500 - (System.currentTimeMillis() - beginTime));
            if (delay > 20) {
                try {
                    Thread.sleep(delay);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
        // Runs once after stop: the torch is forced off, and the older path also releases
        // ObmeFen.camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.controller.torchOff();
        } else {
            disableTorch(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int counter = 10;
            // Waits at most 10 × 50 ms = 500 ms for the controller to become idle; an interrupted
            // sleep does not decrement the counter.
            while (counter > 0 && this.controller.isBusy()) {
                try {
                    Thread.sleep(50);
                    counter--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            this.controller.closeSession();
            try {
                // A 70 ms pause separates closing the session from closing the camera.
                Thread.sleep(70);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.controller.closeCamera();
        }
    }
}
