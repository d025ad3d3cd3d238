/*
 * Runnable that turns lollipopLights' torch off when flashRunning is false and the torch reports
 * on; otherwise it does nothing.
 */
package com.obmefen;

class DeferredActionTask implements Runnable {
    final ObmeFen light;

    DeferredActionTask(ObmeFen light) {
        this.light = light;
    }

    @Override
    public void run() {
        if (!this.light.flashRunning && this.light.lollipopLights != null && this.light.lollipopLights.isTorchOn()) {
            this.light.lollipopLights.torchOff();
        }
    }
}
