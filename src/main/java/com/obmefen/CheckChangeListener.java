package com.obmefen;

import android.widget.CompoundButton;

/**
 * Enables the dependent check box, if any, while this one is checked, and applies the settings.
 */
class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ObmeFen light;
    final CompoundButton dependent;

    CheckChangeListener(ObmeFen light, CompoundButton dependent) {
        this.light = light;
        this.dependent = dependent;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (dependent != null) {
            // The dependent box, such as callNotiSilent under callNoti, can be changed only while
            // this one is checked.
            dependent.setEnabled(isChecked);
        }
        // The settings are applied 200 ms later through SettingsTask on the handler, not at once.
        light.runAfterDelay(200);
    }
}
