/*
 * Puts every settings control back to a fixed default: seek bars, checkboxes, text fields, the
 * saved color and both spinners. It then sets the enabled state of dependent controls from the
 * values just chosen and calls runAfterDelay(200).
 */
package com.obmefen;

import android.graphics.Color;
import android.view.View;

/**
 * Reset all preferences to their defaults.
 */
class PresetListener implements View.OnClickListener {
    final ObmeFen light;

    PresetListener(ObmeFen light) {
        this.light = light;
    }

    public void onClick(View v) {
        light.averageSeek.setProgress(7);
        light.sensitivitySeek.setProgress(16);
        light.strobeSeek.setProgress(4);
        light.shakeSeek.setProgress(7);
        light.screenCheck.setChecked(true);
        light.showAllCheck.setChecked(true);
        light.marqueeCheck.setChecked(false);
        light.marqueeEdit.setText("PARTY!");
        light.screenColorCheck.setChecked(true);
        light.compatibilityCheck.setChecked(false);
        light.bassOnlyCheck.setChecked(false);
        light.randomTimeCheck.setChecked(false);
        light.runInBackgroundCheck.setChecked(false);
        light.useLedCheck.setChecked(true);
        light.morseEdit.setText("SOS");
        light.randomColorCheck.setChecked(false);
        light.policeSoundCheck.setChecked(true);
        light.callNotiCheck.setChecked(false);
        light.callNotiSilentCheck.setChecked(false);
        // Left both unchecked and disabled, as callNotiCheck is off.
        light.callNotiSilentCheck.setEnabled(false);
        // Stored first so colorPreview shows the same white.
        light.savedColor = Color.WHITE;
        light.colorPreview.setBackgroundColor(light.savedColor);
        light.startOptionsSpinner.setSelection(0);
        light.equalizerSpinner.setSelection(2);
        // screenCheck was just set true, so the first branch runs; it sets the same three controls
        // ColorToggleListener enables or disables.
        if (light.screenCheck.isChecked()) {
            light.screenColorCheck.setEnabled(true);
            light.randomColorCheck.setEnabled(true);
            light.equalizerSpinner.setEnabled(true);
        } else {
            light.screenColorCheck.setEnabled(false);
            light.randomColorCheck.setEnabled(false);
            light.equalizerSpinner.setEnabled(false);
        }
        // useLedCheck is true here too, so compatibilityCheck ends up enabled.
        if (light.useLedCheck.isChecked()) {
            light.compatibilityCheck.setEnabled(true);
        } else {
            light.compatibilityCheck.setEnabled(false);
        }
        light.runAfterDelay(200);
    }
}
