/*
 * Adds letterLayout to the window manager as a wrap-content, translucent application window that
 * takes neither focus nor touches.
 */
package com.obmefen;

import android.graphics.PixelFormat;
import android.view.WindowManager;

/**
 * Runnable for Overlay add to windowManager
 *
 */
class OverlayAdder implements Runnable {
    final ObmeFen light;

    OverlayAdder(ObmeFen light) {
        this.light = light;
    }

    public void run() {
        try {
            // Set before addView, so it is true even when adding fails; any exception, such as the
            // view already being added, is swallowed.
            light.activityVisible = true;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            light.windowManager.addView(light.letterLayout, params);
        } catch (Exception ignore) {
        }
    }
} // OverlayAdder
