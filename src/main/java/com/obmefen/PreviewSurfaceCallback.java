/*
 * Surface callback that, once the surface exists, builds a TorchController on ObmeFen's static
 * previewSurface. It stores that controller in ObmeFen.strobeTask and runs it on a new thread.
 * Surface changes and destruction are ignored.
 */
package com.obmefen;

import android.view.SurfaceHolder;

class PreviewSurfaceCallback implements SurfaceHolder.Callback {
    final IncomingCallInterceptor interceptor;

    PreviewSurfaceCallback(IncomingCallInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ObmeFen.strobeTask = new TorchController(ObmeFen.previewSurface);
        new Thread(ObmeFen.strobeTask).start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
