/*
 * Handles the widget's toggle broadcast and keeps the widget's button in step with the LED.
 * Turning on builds a 1-pixel overlay surface and hands this receiver both to a
 * SurfaceReadyCallback and to a DelayedStartTask thread; openFlash then opens the LED through
 * CameraController from API 21, or through the old Camera API with preview on that surface.
 * Turning off releases whichever holder is set and removes the overlay. Receiver instances keep
 * only the context, while the LED state lives in statics shared with ObmeFen, which isOn and
 * refresh read.
 */
package com.obmefen;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.specialapp.discolights.R;

/**
 * The home-screen widget: its button turns the LED on and off. Android makes a new receiver for
 * each broadcast, so the LED is kept in statics: lights from API 21, ObmeFen.camera below it.
 */
public class WidgetReceiver extends AppWidgetProvider {
    static final String TOGGLE = "com.specialapp.discolights.TOGGLE";
    static CameraController lights;
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still gets every broadcast first, so the standard widget update actions
        // keep working.
        super.onReceive(context, intent);
        this.context = context;
        if (TOGGLE.equals(intent.getAction())) {
            if (isOn()) {
                turnOff(context);
            } else {
                // The surface callback opens the LED, or DelayedStartTask 1.5 s later without one.
                ObmeFen.flashEnabled = false;
                addSurface(context, new SurfaceReadyCallback(this));
                new Thread(new DelayedStartTask(this)).start();
            }
        }
        // Runs for every broadcast, toggle or not.
        new ReceiverTask(this, context).execute();
    }

    static boolean isOn() {
        // Being on means only that the holder for this SDK level is non-null; the other holder is
        // not checked.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? lights != null : ObmeFen.camera != null;
    }

    /**
     * Puts ObmeFen.previewSurface in a 1-pixel overlay window. Without the overlay permission no
     * surface is created.
     */
    static void addSurface(Context context, SurfaceHolder.Callback callback) {
        // A new SurfaceView replaces any earlier one, and the callback is added before addView so
        // it sees the surface being created.
        ObmeFen.previewSurface = new SurfaceView(context);
        ObmeFen.previewSurface.getHolder().addCallback(callback);
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(ObmeFen.previewSurface,
                    new WindowManager.LayoutParams(1, 1, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT));
        } catch (Exception e) {
            // A failed addView is only logged; the thread started in onReceive still runs.
            e.printStackTrace();
        }
    }

    private void turnOff(Context context) {
        // Both holders are checked and nulled, so isOn reads false afterwards whichever API was in
        // use.
        if (lights != null) {
            ObmeFen.shutdown(lights);
            lights = null;
        }
        if (ObmeFen.camera != null) {
            ObmeFen.camera.stopPreview();
            ObmeFen.camera.release();
            ObmeFen.camera = null;
        }
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(ObmeFen.previewSurface);
        } catch (Exception e) {
            // Fails, and is only logged, when the surface was never added to the window.
            e.printStackTrace();
        }
        ObmeFen.flashEnabled = false;
    }

    /** Opens the camera and turns the LED on; false when the camera cannot be opened. */
    boolean openFlash(Context context, SurfaceView surfaceView) {
        boolean opened = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraController controller = new CameraController(context);
            // Waits at most 50 rounds of 50 ms, 2.5 s, for the controller to stop being busy, then
            // judges it by cameraDevice.
            for (int tries = 50; controller.isBusy() && tries > 0; tries--) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            opened = controller.cameraDevice != null;
            if (opened) {
                controller.torchOn();
                lights = controller;
            } else {
                // On failure the controller is released and lights keeps its old value.
                controller.releaseResources();
            }
        } else {
            try {
                ObmeFen.camera = Camera.open();
                Camera.Parameters params = ObmeFen.camera.getParameters();
                // On older levels the LED is lit by torch flash mode plus a running preview on the
                // overlay surface.
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                ObmeFen.camera.setParameters(params);
                ObmeFen.camera.setPreviewDisplay(surfaceView.getHolder());
                ObmeFen.camera.startPreview();
                opened = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!opened) {
            ObmeFen.flashEnabled = false;
        }
        // Runs whether or not opening worked, so the button shows the state isOn reports.
        refresh(context);
        return opened;
    }

    /** Shows on the widget's button whether the LED is on, and sets the button's tap. */
    void refresh(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setImageViewResource(R.id.widgetButton, isOn() ? R.drawable.turn_off : R.drawable.turn_on);
        Intent toggle = new Intent(context, WidgetReceiver.class).setAction(TOGGLE);
        // Request code 0 with the same intent yields the same PendingIntent on every refresh.
        views.setOnClickPendingIntent(R.id.widgetButton, PendingIntent.getBroadcast(context, 0, toggle, PendingIntent.FLAG_IMMUTABLE));
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Every placed instance of this widget gets the same views.
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WidgetReceiver.class)), views);
    }
}
