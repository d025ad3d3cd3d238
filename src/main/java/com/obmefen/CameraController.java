/*
 * Runs the camera LED as a torch through camera2. The constructor starts a background
 * HandlerThread and opens the first listed camera on it while holding cameraLock, handing this
 * controller to the device and session callbacks. startSession aims a preview request at an
 * offscreen texture and creates a session for it. setTorch changes that request's flash mode and
 * re-issues it as the repeating request. The torch flag records the wanted state even before a
 * request exists, so a later startSession starts in that state. Teardown goes through stopPreview,
 * closeSession, closeCamera (which waits for an open under way) and releaseResources.
 */
package com.obmefen;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The LED through camera2 (API 21 and up). The first camera opens on a background thread while
 * cameraLock is held, and one capture session repeats a request whose flash mode is the torch.
 */
public class CameraController {
    /**
     * A single permit, taken before openCamera. The constructor gives it back itself only when
     * opening throws.
     */
    final Semaphore cameraLock = new Semaphore(1);
    CameraDevice cameraDevice;
    CameraCaptureSession captureSession;
    CaptureRequest.Builder previewRequestBuilder;
    Handler backgroundHandler;
    /**
     * Whether a request is repeating; isReady reports it, and stopPreview and closeSession clear
     * it.
     */
    boolean repeating;
    private final HandlerThread backgroundThread = new HandlerThread("CameraController");
    private SurfaceTexture texture;
    private Surface surface;
    /**
     * The state last asked for; startSession reads it when it builds a new request.
     */
    private boolean torch;
    /**
     * Set only for the duration of closeSession, so that isClosing can report it.
     */
    private boolean closing;

    public CameraController(Context context) {
        // The thread has to be started before its looper can be read for the handler that receives
        // the camera callbacks.
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            cameraLock.acquire();
            // With no cameras, the index 0 lookup throws and the catch below returns the permit.
            manager.openCamera(manager.getCameraIdList()[0], new CameraStateCallback(this), backgroundHandler);
        } catch (Exception e) {
            // Without this release, isBusy would stay true and closeCamera would wait out its
            // whole timeout.
            cameraLock.release();
        }
    }

    /** Builds the request, in the torch state asked for so far, and the session that repeats it. */
    synchronized void startSession() {
        try {
            // camera2 needs an output Surface for the request, so a 320x240 texture-backed Surface
            // serves as the only target.
            texture = new SurfaceTexture(0);
            texture.setDefaultBufferSize(320, 240);
            surface = new Surface(texture);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            // Applies a torch state asked for before the camera was ready.
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, torch ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            cameraDevice.createCaptureSession(Arrays.asList(surface), new SessionStateCallback(this), backgroundHandler);
        } catch (Exception e) {
            // On failure no session is created and repeating stays false.
            e.printStackTrace();
        }
    }

    boolean isReady() {
        return repeating;
    }

    /** True while the camera is being opened. */
    boolean isBusy() {
        return cameraLock.availablePermits() == 0;
    }

    boolean isClosing() {
        return closing;
    }

    boolean isTorchOn() {
        return torch;
    }

    void torchOn() {
        setTorch(true);
    }

    void torchOff() {
        setTorch(false);
    }

    private synchronized void setTorch(boolean on) {
        // Asking for the current state again does nothing.
        if (torch == on) {
            return;
        }
        torch = on;
        // Before startSession, only the flag is recorded.
        if (previewRequestBuilder == null) {
            return;
        }
        previewRequestBuilder.set(CaptureRequest.FLASH_MODE, on ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        try {
            if (captureSession != null) {
                // The flash mode reaches the camera only when the request is rebuilt and repeated
                // again; without a session, the builder change waits for the next session.
                captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void stopPreview() {
        try {
            if (captureSession != null && repeating) {
                captureSession.stopRepeating();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when stopRepeating throws.
        repeating = false;
    }

    void closeSession() {
        closing = true;
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        repeating = false;
        closing = false;
    }

    /** Waits for an open under way to end, then closes the camera. */
    void closeCamera() {
        boolean locked = false;
        try {
            // Waits up to 2.5 s for an open holding the permit, so the device isn't closed
            // mid-open. After a timeout or an interrupt, it closes anyway without the permit.
            locked = cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        // Returns the permit only if this call took it.
        if (locked) {
            cameraLock.release();
        }
    }

    void releaseResources() {
        // quitSafely lets messages already due run before the looper stops. surface is set only
        // once startSession got that far, and texture was created just before it.
        backgroundThread.quitSafely();
        if (surface != null) {
            surface.release();
            texture.release();
        }
    }
}
