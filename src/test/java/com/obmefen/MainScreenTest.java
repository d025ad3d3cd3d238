/*
 * Robolectric tests of ObmeFen's main screen: the mode carousel and its arrows, the battery label,
 * the drawer animation, saved settings and the preset, the licence dialog, the rating prompt and
 * ad loading with its fallbacks. idle advances the main looper's simulated clock, running each
 * task due in that span, and image returns the resource id a view's drawable was created from.
 * Each test launches through LedTest.launch; two tests launch repeatedly within one test and rely
 * on saved settings and the start count carrying over between launches.
 */
package com.obmefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.specialapp.discolights.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static void idle(long ms) {
        // idle(0) runs only the tasks already due; larger values also run delayed ones falling
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static int image(android.widget.ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsMainScreen() {
        ObmeFen light = LedTest.launch().get();
        // Six modes; the first position shows the microphone image, so the left arrow is hidden
        // and the right one shown.
        assertEquals(6, light.viewFlow.getAdapter().getCount());
        assertEquals(R.drawable.microphone_big, image((android.widget.ImageView) light.viewFlow.getSelectedView()));
        assertEquals(View.INVISIBLE, light.leftArrow.getVisibility());
        assertEquals(View.VISIBLE, light.rightArrow.getVisibility());
        assertEquals(R.drawable.turn_on, image(light.startButton));
        assertEquals("start", light.startButton.getTag());
        assertEquals("80%", light.batteryText.getText().toString());
        // A battery broadcast with level 55 of scale 100 must update the label to 55% once the
        // main looper runs it.
        light.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 55).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle(0);
        assertEquals("55%", light.batteryText.getText().toString());
        assertEquals("Ad", light.adView.getText().toString());
        assertFalse(light.drawer.opened);
        // A closed drawer sits below its open place, shifted by a positive translation.
        assertTrue(light.drawer.getTranslationY() > 0);
    }

    @Test
    public void arrowsSwitchModeAndPanels() {
        ObmeFen light = LedTest.launch().get();
        // With show-all off only the current mode's panel is visible: mode 2 shows the strobe
        // panel and hides the disco one.
        light.showAllCheck.setChecked(false);
        light.rightArrow.performClick();
        assertEquals(2, light.lightMode);
        assertEquals(View.VISIBLE, light.strobeSettings.getVisibility());
        assertEquals(View.GONE, light.discoSettings.getVisibility());
        // Four more clicks from mode 2 reach mode 6, the last, where the right arrow is hidden.
        for (int i = 0; i < 4; i++) {
            light.rightArrow.performClick();
        }
        assertEquals(6, light.lightMode);
        assertEquals(View.INVISIBLE, light.rightArrow.getVisibility());
        light.leftArrow.performClick();
        assertEquals(5, light.lightMode);
        assertEquals(View.GONE, light.policeSettings.getVisibility());
        // Turning show-all back on reveals the police panel even while mode 5 is current.
        light.showAllCheck.setChecked(true);
        assertEquals(View.VISIBLE, light.policeSettings.getVisibility());
    }

    @Test
    public void drawerOpensAndClosesInSteps() {
        ObmeFen light = LedTest.launch().get();
        float closed = light.drawer.getTranslationY();
        light.handleButton.performClick();
        // After 20 ms the drawer is part-way up and locked while it moves.
        idle(20);
        assertTrue(light.drawer.locked);
        float step = light.drawer.getTranslationY();
        assertTrue(step > 0 && step < closed);
        // A click during the move must still leave the drawer fully open after a second.
        light.handleButton.performClick();
        idle(1000);
        assertTrue(light.drawer.opened);
        assertEquals(0f, light.drawer.getTranslationY(), 0f);
        assertEquals(R.drawable.arrow_down, image(light.handleButton));
        light.handleButton.performClick();
        idle(1000);
        assertFalse(light.drawer.opened);
        assertEquals(closed, light.drawer.getTranslationY(), 0f);
        assertEquals(R.drawable.arrow_up, image(light.handleButton));
    }

    @Test
    public void settingsAreSavedRestoredAndPreset() {
        ActivityController<ObmeFen> controller = LedTest.launch();
        ObmeFen light = controller.get();
        light.averageSeek.setProgress(3);
        light.marqueeCheck.setChecked(true);
        // The marquee setting applies only after a delay, so it is false at once and true after
        // 200 ms.
        assertFalse(light.marqueeEnabled);
        idle(200);
        assertTrue(light.marqueeEnabled);
        // Dependent checkboxes follow their parents: LED off disables compatibility, call
        // notification on enables its silent option, screen off disables screen colour.
        light.useLedCheck.setChecked(false);
        assertFalse(light.compatibilityCheck.isEnabled());
        light.callNotiCheck.setChecked(true);
        assertTrue(light.callNotiSilentCheck.isEnabled());
        light.screenCheck.setChecked(false);
        assertFalse(light.screenColorCheck.isEnabled());
        light.morseEdit.setText("HI");
        light.equalizerSpinner.setSelection(0);
        // Start option 4 makes the next launch open in mode 4, as checked after the restart.
        light.startOptionsSpinner.setSelection(4);
        light.savedColor = 0xff00ff00;
        idle(0);
        assertEquals(0, light.equalizerMode);
        // Destroying and launching again makes the new activity read the values saved by this one.
        controller.pause().stop().destroy();

        light = LedTest.launch().get();
        assertEquals(3, light.averageSeek.getProgress());
        assertTrue(light.marqueeCheck.isChecked());
        assertFalse(light.useLedCheck.isChecked());
        assertFalse(light.compatibilityCheck.isEnabled());
        assertFalse(light.screenColorCheck.isEnabled());
        assertEquals("HI", light.morseEdit.getText().toString());
        assertEquals(0, light.equalizerMode);
        assertEquals(0xff00ff00, light.savedColor);
        assertEquals(4, light.lightMode);
        // The preset button resets these settings to their defaults; the equalizer mode changes
        // only after the looper runs.
        light.findViewById(R.id.presetButton).performClick();
        assertEquals(7, light.averageSeek.getProgress());
        assertFalse(light.marqueeCheck.isChecked());
        assertTrue(light.compatibilityCheck.isEnabled());
        assertTrue(light.screenColorCheck.isEnabled());
        assertEquals("SOS", light.morseEdit.getText().toString());
        assertEquals(0xffffffff, light.savedColor);
        idle(0);
        assertEquals(2, light.equalizerMode);
    }

    @Test
    public void licenceDialogShowsEula() {
        ObmeFen light = LedTest.launch().get();
        light.findViewById(R.id.eulaButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("End-user licence agreement"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ratingPromptAfterFiveStarts() {
        // Four launches, each paused, must show no dialog; the fifth shows the rating prompt with
        // a start count of 5.
        for (int i = 1; i < 5; i++) {
            LedTest.launch().pause();
        }
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        ObmeFen light = LedTest.launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, light.startCount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(light.rated);
        // Accepting marks the app rated and starts a view activity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(light).getNextStartedActivity().getAction());
    }

    @Test
    public void adsLoadRetryAndFallBack() {
        ActivityController<ObmeFen> controller = LedTest.launch();
        ObmeFen light = controller.get();
        assertTrue(light.adShown);
        // Launching shows an ad and leaves a message with what 8000 pending; after 800 ms a dialog
        // with the ad text is up.
        assertTrue(light.handler.hasMessages(8000));
        idle(800);
        assertEquals("Ad", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        AdStateListener ads = new AdStateListener(light);
        // A failed load clears adShown and removes that message; 100 ms later an ad is shown
        // again.
        ads.onAdFailedToLoad(3);
        assertFalse(light.adShown);
        assertFalse(light.handler.hasMessages(8000));
        idle(100);
        assertTrue(light.adShown);
        controller.pause();
        // In the background, failures from both ad sources leave no ad shown even after 5 s.
        assertFalse(light.foreground);
        ads.onAdFailedToLoad(3);
        new BannerListener(light).onBannerRequestFailed(light.imBanner, null);
        idle(5000);
        assertFalse(light.adShown);
        controller.resume();
        new BannerListener(light).onBannerRequestFailed(light.imBanner, null);
        idle(5000);
        ViewGroup ads2 = (ViewGroup) light.imBanner.getParent();
        // After resuming, a banner failure ends with imBanner as the last child of its parent,
        // drawn on top.
        assertEquals(light.imBanner, ads2.getChildAt(ads2.getChildCount() - 1));
    }
}
