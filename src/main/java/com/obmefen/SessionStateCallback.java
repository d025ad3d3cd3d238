/*
 * Receives the camera2 session once it is configured and stores it on the controller. Unless the
 * device is gone, it then starts a repeating preview request on the controller's background
 * handler. repeating is set only if that call succeeds; a failed configuration is only logged.
 */
package com.obmefen;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;

class SessionStateCallback extends CameraCaptureSession.StateCallback {
    final CameraController controller;

    SessionStateCallback(CameraController cameraController) {
        controller = cameraController;

    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        controller.captureSession = session;
        if (null == controller.cameraDevice) {
            return;
        }


        try {
            controller.captureSession.setRepeatingRequest(controller.previewRequestBuilder.build(), null, controller.backgroundHandler);
            controller.repeating = true;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        Log.e("*******ObmeFen*********  ", "onConfigureFailed()");
    }
}
