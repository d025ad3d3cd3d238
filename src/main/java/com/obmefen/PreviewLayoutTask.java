/*
 * Runnable posted by CameraPreview.attachCamera that requests a new layout pass on ObmeFen's
 * cameraSurface. A null surface is skipped and exceptions are ignored.
 */
package com.obmefen;

class PreviewLayoutTask implements Runnable {
    final CameraPreview preview;

    PreviewLayoutTask(CameraPreview preview) {
        this.preview = preview;
    }

    @Override
    public void run() {
        try {
            if (this.preview.light.cameraSurface != null) {
                this.preview.light.cameraSurface.requestLayout();
            }
        } catch (Exception e) {
        }
    }
}
