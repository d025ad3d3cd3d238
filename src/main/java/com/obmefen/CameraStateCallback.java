/*
 * camera2 state callback for CameraController. On open it stores the device, calls startSession
 * and then releases cameraLock. On disconnect or error it releases the lock, closes the device and
 * clears cameraDevice. Each of the three callbacks releases the lock, so a waiter is unblocked
 * whatever the outcome.
 */
package com.obmefen;

import android.hardware.camera2.CameraDevice;
import android.util.Log;

class CameraStateCallback extends CameraDevice.StateCallback {
    final CameraController owner;

    CameraStateCallback(CameraController owner) {
        this.owner = owner;
    }

    @Override
    public void onDisconnected(CameraDevice camera) {
        this.owner.cameraLock.release();
        camera.close();
        this.owner.cameraDevice = null;
    }

    @Override
    public void onError(CameraDevice camera, int error) {
        this.owner.cameraLock.release();
        camera.close();
        this.owner.cameraDevice = null;
        Log.d("*******ObmeFen*********  ", "CameraDevice.StateCallback onError()");
    }

    @Override
    public void onOpened(CameraDevice camera) {
        this.owner.cameraDevice = camera;
        // startSession is called before the lock is released, so a thread waiting on cameraLock
        // resumes only after the session was requested.
        this.owner.startSession();
        this.owner.cameraLock.release();
    }
}
