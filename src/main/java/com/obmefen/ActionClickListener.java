/*
 * Click listener that calls EulaDialog.showEula with the held ObmeFen on every click.
 */
package com.obmefen;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final ObmeFen light;

    ActionClickListener(ObmeFen light) {
        this.light = light;
    }

    @Override
    public void onClick(View v) {
        EulaDialog.showEula(light);
    }
}
