/*
 * Opens the flash off the UI thread: doInBackground passes to openCamera, which stores
 * receiver.openFlash's result in opened. onPostExecute then runs showOpenResult on the UI thread,
 * which shows a short Toast only when opening failed.
 */
package com.obmefen;

import android.content.Context;
import android.os.AsyncTask;
import android.view.SurfaceView;
import android.widget.Toast;

class FlashOpenTask extends AsyncTask<Void, Integer, Void> {
    final WidgetReceiver receiver;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs only after
     * doInBackground returns.
     */
    private boolean opened;
    private Context context;
    private SurfaceView surfaceView;

    public FlashOpenTask(WidgetReceiver widgetReceiver, Context context, SurfaceView surfaceView) {
        receiver = widgetReceiver;

        this.context = context;
        this.surfaceView = surfaceView;
    }

    protected Void openCamera(Void... unused) {
        opened = receiver.openFlash(context, surfaceView);
        return null;
    }

    protected void showOpenResult(Void unused) {
        if (!opened) {
            Toast.makeText(context, "Unable to start flash LED, camera open error", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return openCamera(voids);

    }

    /** This is called on the UI thread */
    @Override
    protected void onPostExecute(Void voids) {
        this.showOpenResult(voids);
    }
}
