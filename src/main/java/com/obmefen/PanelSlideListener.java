/*
 * ViewFlow switch listener that updates ObmeFen's navigation and mode when a panel is reached. The
 * left arrow is hidden on position 0 and the right arrow on position 5. Otherwise each arrow is
 * shown and brought to the front, and the battery and flow indicators are always shown.
 */
package com.obmefen;

import android.view.View;

class PanelSlideListener implements org.taptwo.android.widget.ViewFlow.ViewSwitchListener {
    final ObmeFen light;

    PanelSlideListener(ObmeFen light) {
        this.light = light;
    }

    @Override
    public void onSwitched(View view, int position) {
        if (position == 0) {
            this.light.leftArrow.setVisibility(View.INVISIBLE);
        } else {
            this.light.leftArrow.setVisibility(View.VISIBLE);
            this.light.leftArrow.bringToFront();
        }
        if (position == 5) {
            this.light.rightArrow.setVisibility(View.INVISIBLE);
        } else {
            this.light.rightArrow.setVisibility(View.VISIBLE);
            this.light.rightArrow.bringToFront();
        }
        this.light.batteryIcon.setVisibility(View.VISIBLE);
        this.light.batteryText.setVisibility(View.VISIBLE);
        this.light.flowIndicator.setVisibility(View.VISIBLE);
        // lightMode is position plus one. Switching to position 2 sets lightMode to 3 and calls
        // selectStartMode; switching to 2 again skips it.
        if (this.light.lightMode != position + 1) {
            this.light.lightMode = position + 1;
            this.light.selectStartMode();
        }
    }
}
