package com.obmefen;

/**
 * Applies the settings to the light's state (runAfterDelay).
 */
class SettingsTask implements Runnable {
    final ObmeFen light;

    SettingsTask(ObmeFen light) {
        this.light = light;
    }

    @Override
    public void run() {
        // Holding the light keeps the activity reachable until a posted task has run.
        light.applySettings();
    }
}
