package com.obmefen;

import android.view.View;

/**
 * Shows the EULA dialog.
 */
class ActionClickListener implements View.OnClickListener {
    final ObmeFen light;

    ActionClickListener(ObmeFen recorderLight) {
        light = recorderLight;
    }

    @Override
    public void onClick(View v) {
        EulaDialog.showEula(light);
    }
}
