/*
 * Applies the screen-color toggle: the three dependent controls follow isChecked, and the renderer
 * color and brightness are set before useScreenLight records the choice.
 */
package com.obmefen;

import android.graphics.Color;
import android.widget.CompoundButton;

/**
 * Disco color settings: change the screen colores or disable them.
 */
class ColorToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ObmeFen light;

    ColorToggleListener(ObmeFen light) {
        this.light = light;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        light.screenColorCheck.setEnabled(isChecked);
        light.randomColorCheck.setEnabled(isChecked);
        light.equalizerSpinner.setEnabled(isChecked);
        if (isChecked) {
            // Turning on restores currentColor and full brightness only while the flash mode runs;
            // otherwise color is left alone.
            if (light.flashRunning) {
                light.renderer.setColor(light.currentColor);
                light.setBrightness(1.0f);
            }
        } else {
            light.setBrightness(0.4f);
            light.renderer.setColor(Color.BLACK);
        }
        light.useScreenLight = isChecked;
    }
}
