package com.obmefen;

import android.view.View;

/**
 * Hides the controls so only the light shows, and brings them back on the next click.
 */
class FullScreenListener implements View.OnClickListener {
    final ObmeFen light;

    FullScreenListener(ObmeFen light) {
        this.light = light;
    }

    @Override
    public void onClick(View v) {
        boolean shown = light.controlsLayout.getVisibility() == View.VISIBLE;
        // INVISIBLE rather than GONE keeps the controls' space, so the layout does not shift.
        light.controlsLayout.setVisibility(shown ? View.INVISIBLE : View.VISIBLE);
    }
}
