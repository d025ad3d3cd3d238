/*
 * Shuts the camera down on a background thread in a fixed order. It first waits up to about 960 ms
 * (12 tries of 80 ms) for the controller to be ready, stops the preview, then holds until stop()
 * or the time limit. After that it closes the session, waits up to 500 ms while closing, closes
 * the camera, pauses 70 ms and releases resources.
 */
package com.obmefen;

public class CameraShutdownTask implements Runnable {
    /**
     * Volatile because stop() is called from a different thread than run().
     */
    private volatile boolean running;
    private CameraController controller;

    public CameraShutdownTask(CameraController cameraController) {
        controller = cameraController;
        // Set here, not in run(), so that a stop() before the thread runs is kept.
        running = true;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        long t1 = System.currentTimeMillis();
        int tries = 12;
        while (!controller.isReady() && tries > 0) {
            try {
                Thread.sleep(80);
                --tries;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        controller.stopPreview();
        while (running) {
            // Give up after five minutes
            if (System.currentTimeMillis() - t1 >= 300000L) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        if (controller != null) {
            controller.closeSession();
            tries = 10;
            while (tries > 0 && controller.isClosing()) {
                try {
                    Thread.sleep(50);
                    --tries;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            controller.closeCamera();
            try {
                Thread.sleep(70);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            controller.releaseResources();
        }
    }
}
