/*
 * ViewGroup that holds one SurfaceView for the legacy android.hardware.Camera preview and tracks
 * preview state for ObmeFen. attachCamera stores the camera, points its preview at ObmeFen's
 * cameraSurface holder and starts it. It then caches the supported preview sizes and posts a
 * PreviewLayoutTask so the view is measured again. Before Lollipop, onMeasure picks a previewSize
 * from that cache, and surfaceChanged writes it to the camera when state is 2. surfaceReady
 * follows the surface callbacks, and previewRunning keeps startPreview and stopPreview from
 * repeating a camera call.
 */
package com.obmefen;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.List;

class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
    /**
     * Chosen by chooseOptimalSize during onMeasure and written to the camera in surfaceChanged;
     * null until a measure pass sees supportedSizes.
     */
    Camera.Size previewSize;
    /**
     * Preview sizes reported by the attached camera; null until attachCamera or surfaceChanged
     * fills it.
     */
    List supportedSizes;
    Camera camera;

    final ObmeFen light;
    SurfaceView surfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed; CameraWarmupTask and TorchThread poll it
     * before touching the camera.
     */
    public boolean surfaceReady;
    /**
     * Set before startPreview and cleared before stopPreview, so repeated calls reach the camera
     * only once per transition.
     */
    public boolean previewRunning;
    SurfaceHolder holder;
    /**
     * Starts at 0. surfaceChanged reconfigures the camera only when it is 2, and CameraWarmupTask
     * waits for it to be 0 again.
     */
    int state;



    // Prefers sizes within 0.1 of the target aspect ratio, then the closest height
    private Camera.Size chooseOptimalSize(List list, int w, int h) {
        // targetRatio is h/w, while candidates use width/height. For a view measured 480 wide by
        // 640 tall, targetRatio is 1.333, so a 640x480 size (ratio 1.333) passes the 0.1 test.
        double targetRatio = (double) h / w;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        // A null list gives null, which leaves previewSize null.
        if(list==null) {
            return null;
        }
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Camera.Size size = (Camera.Size) iterator.next();
            // The negated greater-than test also accepts a ratio difference of exactly 0.1.
            if (!(Math.abs(((double) size.width) / size.height - targetRatio) > 0.1d)) {
                // Among the ratio matches, the height closest to h wins; ties keep the earlier
                // size because the comparison is strict.
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        // When no size falls within the ratio tolerance, the closest height wins regardless of
        // aspect. An empty list still returns null.
        if (optimalSize == null) {
            double minDiff2 = Double.MAX_VALUE;
            iterator = list.iterator();
            while (iterator.hasNext()) {
                Camera.Size size = (Camera.Size) iterator.next();
                if (Math.abs(size.height - h) < minDiff2) {
                    optimalSize = size;
                    minDiff2 = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    CameraPreview(ObmeFen light, Context context) {
        super(context);
        this.light = light;
        // The SurfaceView is the only child, which onLayout relies on. Any exception here is
        // swallowed, leaving the later fields unset.
        try {
            this.surfaceView = new SurfaceView(context);
            addView(this.surfaceView);
            this.surfaceReady = false;
            this.previewRunning = false;
            this.holder = this.surfaceView.getHolder();
            this.holder.addCallback(this);
            // Older camera previews require push buffers.
            this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // 0 is the starting value that surfaceChanged and CameraWarmupTask compare against.
            this.state = 0;
        } catch (Exception e) {
        }
    }

    public void startPreview() {
        // Does nothing without a camera or when previewRunning says the preview is already on.
        if (this.camera != null && !this.previewRunning) {
            this.previewRunning = true;
            this.camera.startPreview();
        }
    }

    public void attachCamera(Camera camera) {
        // Reports status 2 to ObmeFen before anything else, even when camera is null.
        this.light.setCameraStatus(2);
        this.camera = camera;
        if (this.camera != null) {
            try {
                // Rotates the preview 90 degrees only from Froyo, where setDisplayOrientation
                // exists, up to but not including Lollipop.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    this.camera.setDisplayOrientation(90);
                }
            } catch (Exception e) {
            }

            try {
                // Uses the holder kept on ObmeFen's cameraSurface, which surfaceCreated updates.
                // If setPreviewDisplay throws, startPreview is skipped too.
                this.camera.setPreviewDisplay(this.light.cameraSurface.holder);
                startPreview();
            } catch (Exception e) {
            }

            // Not wrapped in a try, so a failure in getParameters propagates to the caller.
            this.supportedSizes = this.camera.getParameters().getSupportedPreviewSizes();
            // The posted layout request runs onMeasure again, now with supportedSizes set, so a
            // previewSize gets picked.
            this.light.handler.post(new PreviewLayoutTask(this));
        }
    }

    public void stopPreview() {
        // Mirror of startPreview: acts only when a camera exists and the flag says the preview is
        // running.
        if (this.camera != null && this.previewRunning) {
            this.previewRunning = false;
            this.camera.stopPreview();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only when the bounds change does the first child get the same left, top, right and
        // bottom this view received.
        if (changed && getChildCount() > 0) {
            getChildAt(0).layout(left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before Lollipop the view takes whatever size its parent allows and picks a preview size
        // for it. From Lollipop on it is fixed at 320x240, matching setFixedSize in
        // surfaceCreated, and no previewSize is chosen here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);
            // Without cached sizes, only the measured dimension is set.
            if (this.supportedSizes != null) {
                this.previewSize = chooseOptimalSize(this.supportedSizes, width, height);
                return;
            }
            return;
        }
        setMeasuredDimension(320, 240);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The camera parameters are rewritten only when a camera is attached and state is 2.
        if (this.camera != null && this.state == 2) {
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                if (this.supportedSizes == null) {
                    this.supportedSizes = this.camera.getParameters().getSupportedPreviewSizes();
                }

                // If previewSize is still null, the exception is caught and printed below, and the
                // camera keeps its previous parameters.
                parameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
                this.camera.setParameters(parameters);
                // Requests a fresh measure and layout after the camera's preview size is written.
                requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceReady = true;
        // Keeps the live holder so later calls use the current surface.
        this.holder = holder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the surface buffer is fixed at 320x240.
            holder.setFixedSize(320, 240);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera preview is not stopped here.
        this.surfaceReady = false;
    }
}
