/*
 * Autofocus callback used by TorchThread's compatibility flash: on completion it cancels autofocus
 * on ObmeFen's camera and ignores any exception.
 */
package com.obmefen;

import android.hardware.Camera;

class FocusCallback implements Camera.AutoFocusCallback {
    final TorchThread owner;
    FocusCallback(TorchThread owner) {
        this.owner = owner;
    }
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        try {
            this.owner.light.cameraSurface.camera.cancelAutoFocus();
        } catch(Exception e) {}
    }
}
