/*
 * Uses the start button's tag as its state. Tag "start" switches the button to stop, shows the
 * full-screen button, and shows the camera button only from FROYO up to below LOLLIPOP. It also
 * starts the lightMode's mode unless it already runs and starts the marquee when enabled. Any
 * other tag, null included, reverses this: it restores the start look, hides the buttons, brings
 * backgroundLayout forward and stops every mode and the marquee.
 */
package com.obmefen;

import android.os.Build;
import android.view.View;

import com.specialapp.discolights.R;

/**
 * Starts and stops lights.
 */
class StartStopListener implements View.OnClickListener {
    final ObmeFen light;

    StartStopListener(ObmeFen light) {
        this.light = light;
    }

    public void onClick(View v) {
        String tag = (String) light.startButton.getTag();
        if (tag != null && tag.equalsIgnoreCase("start")) {         // starting lights
            light.startButton.setImageResource(R.drawable.turn_off);
            light.startButton.setTag("stop");
            light.fullScreenButton.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                light.cameraButton.setVisibility(View.VISIBLE);
            }
            // lightMode 1 to 6 picks disco, strobe, flash, Morse, shake or police; any other value
            // starts nothing, though the button still switches to stop.
            if (light.lightMode == 1 && !light.discoRunning) {
                light.startDisco();
            } else if (light.lightMode == 2 && !light.strobeRunning) {
                light.startStrobe();
            } else if (light.lightMode == 3 && !light.flashRunning) {
                light.startFlash();
            } else if (light.lightMode == 4 && !light.sosRunning) {
                light.startMorse();
            } else if (light.lightMode == 5 && !light.raveRunning) {
                light.startShake();
            } else if (light.lightMode == 6 && !light.policeRunning) {
                light.startPolice();
            }
            if (light.marqueeEnabled) {
                light.renderer.start(light.screenWidth, light.screenHeight, light.marqueeEdit.getText().toString());
                light.viewFlow.start();
            }
        }
        else {      // stopping lights
            light.startButton.setImageResource(R.drawable.turn_on);
            light.startButton.setTag("start");
            // Clicks the camera button while touchHeld is set, running its listener so the held
            // preview state is undone before the layouts reset.
            if (light.touchHeld) {
                light.cameraButton.performClick();
            }
            // The full-screen button is hidden on every version, as it is shown on every version
            // when starting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                light.cameraButton.setVisibility(View.INVISIBLE);
            }
            light.fullScreenButton.setVisibility(View.INVISIBLE);
            light.backgroundLayout.bringToFront();
            light.stopAllModes();
            if (light.marqueeEnabled) {
                light.renderer.stop();
                light.viewFlow.stop();
            }

        }
    }
}
