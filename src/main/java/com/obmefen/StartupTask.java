/*
 * Runnable that releases ObmeFen's camera and then opens it again, in that order.
 */
package com.obmefen;

class StartupTask implements Runnable {
    final ObmeFen light;

    StartupTask(ObmeFen light) {
        this.light = light;
    }

    @Override
    public void run() {
        this.light.releaseCamera();
        this.light.openCamera();
    }
}
