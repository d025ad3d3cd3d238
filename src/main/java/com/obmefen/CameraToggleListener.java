/*
 * Swaps which layout is on top. While touchHeld is true, previewLayout is in front and the camera
 * button shows the disabled icon; each click flips this state. Either way the listener invalidates
 * backgroundLayout and reselects viewFlow's current position.
 */
package com.obmefen;

import android.view.View;

import com.specialapp.discolights.R;

/**
 * Handles the clicks to the background/button cover layering toggle.
 */
class CameraToggleListener implements View.OnClickListener {
    final ObmeFen light;

    CameraToggleListener(ObmeFen light) {
        this.light = light;
    }

    public void onClick(View v) {
        if (light.touchHeld) {
            light.backgroundLayout.bringToFront();
            light.cameraButton.setImageResource(R.drawable.camera);
            light.touchHeld = false;
            light.backgroundLayout.invalidate();
            light.viewFlow.setSelection(light.viewFlow.getSelectedItemPosition());
        } else {
            light.previewLayout.bringToFront();
            light.cameraButton.setImageResource(R.drawable.camera_disable);
            light.touchHeld = true;
            light.backgroundLayout.invalidate();
            light.viewFlow.setSelection(light.viewFlow.getSelectedItemPosition());
        }
    }
}
