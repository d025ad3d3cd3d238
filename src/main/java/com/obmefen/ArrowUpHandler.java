/*
 * ReadyCallback that sets ObmeFen's handleButton image to the up-arrow drawable when ready.
 */
package com.obmefen;

import com.specialapp.discolights.R;

class ArrowUpHandler implements ReadyCallback {
    final ObmeFen light;

    ArrowUpHandler(ObmeFen light) {
        this.light = light;
    }

    @Override
    public void onReady() {
        this.light.handleButton.setImageResource(R.drawable.arrow_up);
    }
}
