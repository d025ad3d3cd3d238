package com.obmefen;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the drawer animation step on the handler's thread when a message arrives.
 */
class DrawerHandler extends Handler {
    final MySlidingDrawer drawer;

    DrawerHandler(MySlidingDrawer slidingDrawer) {
        drawer = slidingDrawer;

    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Message code 1000 runs the next step of the drawer animation. Other codes are ignored.
            case 1000:
                drawer.finishAnimation();
                break;
            default:
        }
    }
}
