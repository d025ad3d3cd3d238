/*
 * Passes each sensor event's values array unchanged to ObmeFen.onShake; accuracy changes are
 * dropped.
 */
package com.obmefen;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Hands the accelerometer readings of the rave mode on.
 */
class ShakeListener implements SensorEventListener {
    final ObmeFen light;

    ShakeListener(ObmeFen light) {
        this.light = light;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        light.onShake(event.values);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
