/*
 * Turns each battery-changed broadcast into a whole percentage and shows it in ObmeFen's battery
 * text.
 */
package com.obmefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery text current from the system's battery broadcast.
 */
class BatteryReceiver extends BroadcastReceiver {
    final ObmeFen light;

    BatteryReceiver(ObmeFen light) {
        this.light = light;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Multiplying before dividing keeps integer precision: level 37 of scale 50 gives 3700 /
        // 50 = 74%.
        light.batteryText.setText(level * 100 / scale + "%");
    }
}
