package com.obmefen;

import android.view.View;

/**
 * Moves the mode carousel one step to the left or right.
 */
class ArrowClickListener implements View.OnClickListener {
    final ObmeFen light;
    final int step;

    ArrowClickListener(ObmeFen light, int step) {
        this.light = light;
        this.step = step;
    }

    @Override
    public void onClick(View v) {
        // step is -1 for the left arrow and 1 for the right; the position is not clamped here.
        light.viewFlow.setSelection(light.viewFlow.getSelectedItemPosition() + step);
    }
}
