/*
 * AsyncTask that opens ObmeFen's camera off the main thread. If no light mode is running, it waits
 * up to 30 polls of 50 ms for cameraSurface to become ready, then opens the camera even if the
 * wait ran out. Otherwise it releases the camera, waits up to 25 polls of 100 ms for
 * cameraSurface.state to return to 0, and reopens it. When flashRunning is set, it also sends
 * handler message 1 after 100 ms. cancelWarmup shortens the waits and makes the task release the
 * camera at the end.
 */
package com.obmefen;

import android.os.AsyncTask;

class CameraWarmupTask extends AsyncTask {
    final ObmeFen light;
    /**
     * volatile so a cancelWarmup call from another thread is seen by the polling loops.
     */
    private volatile boolean cancelled;

    CameraWarmupTask(ObmeFen light) {
        this.cancelled = false;
        this.light = light;
    }

    protected Void warmUpCamera(Void[] params) {
        done: {
            try {
                if (!this.light.discoRunning && !this.light.sosRunning && !this.light.flashRunning && !this.light.strobeRunning && !this.light.raveRunning && !this.light.policeRunning) {
                    try {
                        for (int wait = 30; !this.light.cameraSurface.surfaceReady && wait > 0 && !this.cancelled; --wait) {
                            try {
                                Thread.sleep(50);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        this.light.openCamera();
                    } catch (Exception e) {
                    }
                    // Leaves the labeled block and skips the release-and-reopen path; the cancel
                    // check below still runs.
                    break done;
                }

                this.light.releaseCamera();
                int wait = 25;
                while (this.light.cameraSurface != null && this.light.cameraSurface.state != 0 && wait > 0 && !this.cancelled) {
                    Thread.sleep(100);
                    --wait;
                }

                this.light.openCamera();
                if (this.light.flashRunning) {
                    this.light.handler.sendEmptyMessageDelayed(1, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A cancel requested at any point, even after the camera opened, ends with the camera
        // released.
        if(this.cancelled) {
            this.light.releaseCamera();
        }

        return null;
    }

    protected void cancelWarmup() {
        this.cancelled=true;
    }

    protected void finishWarmup(Void result) {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.warmUpCamera((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.finishWarmup((Void) result);
    }
}
