/*
 * Checked shows all five settings panels and calls runAfterDelay(200) on the ObmeFen; unchecked
 * leaves the panels as they are and calls selectStartMode.
 */
package com.obmefen;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Handles the Panel toggle.
 */
class PanelToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ObmeFen light;

    PanelToggleListener(ObmeFen light) {
        this.light = light;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            light.discoSettings.setVisibility(View.VISIBLE);
            light.strobeSettings.setVisibility(View.VISIBLE);
            light.morseSettings.setVisibility(View.VISIBLE);
            light.shakeSettings.setVisibility(View.VISIBLE);
            light.policeSettings.setVisibility(View.VISIBLE);
            // The same 200 delay PresetListener uses after changing settings.
            light.runAfterDelay(200);
        } else {
            light.selectStartMode();
        }
    }
}
