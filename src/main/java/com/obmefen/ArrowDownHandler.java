/*
 * DoneCallback that sets ObmeFen's handleButton image to the down-arrow drawable when done.
 */
package com.obmefen;

import com.specialapp.discolights.R;

class ArrowDownHandler implements DoneCallback {
    final ObmeFen light;

    ArrowDownHandler(ObmeFen light) {
        this.light = light;
    }

    @Override
    public void onDone() {
        this.light.handleButton.setImageResource(R.drawable.arrow_down);
    }
}
