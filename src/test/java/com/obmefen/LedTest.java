/*
 * Robolectric tests of the LED side of ObmeFen on the device Start.device sets up. launch builds
 * the activity, creates its preview surface and waits until its CameraController is ready; torch
 * reads the LED state from the flash mode of the repeated preview request, and switches samples
 * that state once per simulated millisecond. The tests drive the start button through the
 * flashlight, strobe and Morse modes, the compatibility path through TorchThread, pausing with and
 * without background running, and the full-screen and camera buttons. MainScreenTest and ModesTest
 * reuse launch, start, waitFor and torch.
 */
package com.obmefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.specialapp.discolights.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LedTest {
    /** Starts ObmeFen on Start's device, with its preview surface created, and waits for the LED. */
    static ActivityController<ObmeFen> launch() {
        // Called before buildActivity so the activity is created on that device.
        Start.device();
        ActivityController<ObmeFen> controller = Robolectric.buildActivity(ObmeFen.class).create();
        ObmeFen light = controller.get();
        // The surface callback is invoked by hand after create and before start, so the preview
        // surface exists when the activity resumes.
        light.cameraSurface.surfaceCreated(light.cameraSurface.holder);
        controller.start().resume().visible();
        // The camera opens off the main thread, so the test polls until the controller reports
        // ready.
        waitFor(() -> light.lollipopLights != null && light.lollipopLights.isReady());
        return controller;
    }

    static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds, each running the main looper's pending tasks then sleeping 10 ms,
        // about 5 s of real time for other threads to post their results; the final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Whether the request the camera repeats has the torch on. */
    static boolean torch(CameraController controller) {
        return controller.previewRequestBuilder.get(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_TORCH;
    }

    static ObmeFen start(int mode) {
        ObmeFen light = launch().get();
        // Modes are numbered from 1 but carousel positions from 0, so start(3) selects position 2.
        light.viewFlow.setSelection(mode - 1);
        light.startButton.performClick();
        return light;
    }

    @Test
    public void startButtonStartsAndStops() {
        ObmeFen light = start(3);
        assertTrue(light.flashRunning);
        assertEquals(R.drawable.turn_off, MainScreenTest.image(light.startButton));
        assertEquals("stop", light.startButton.getTag());
        assertEquals(View.VISIBLE, light.fullScreenButton.getVisibility());
        light.startButton.performClick();
        // Stopping must turn the torch off and return the screen to black as well as reset the
        // button.
        assertFalse(light.flashRunning);
        assertFalse(torch(light.lollipopLights));
        assertEquals(Color.BLACK, light.renderer.color);
        assertEquals(R.drawable.turn_on, MainScreenTest.image(light.startButton));
        assertEquals("start", light.startButton.getTag());
        assertEquals(View.INVISIBLE, light.fullScreenButton.getVisibility());
    }

    @Test
    public void flashlightStaysOn() {
        ObmeFen light = start(3);
        MainScreenTest.idle(5000);
        assertTrue(torch(light.lollipopLights));
        assertEquals(Color.WHITE, light.renderer.color);
        // The flashlight mode sets the window to full brightness.
        assertEquals(1f, light.getWindow().getAttributes().screenBrightness, 0f);
    }

    /** The times, in 1 ms steps over a second, at which the LED switched. */
    static List<Integer> switches(ObmeFen light) {
        List<Integer> times = new ArrayList<>();
        boolean on = torch(light.lollipopLights);
        // Steps 1 ms of simulated time 1000 times; each entry is the step count at which the LED
        // changed, so 100 and 200 mean a change after 0.1 s and 0.2 s.
        for (int t = 1; t <= 1000; t++) {
            MainScreenTest.idle(1);
            if (torch(light.lollipopLights) != on) {
                on = !on;
                times.add(t);
            }
        }
        return times;
    }

    @Test
    public void strobeFlashesAtTheSetRate() {
        ObmeFen light = start(2);
        assertTrue(torch(light.lollipopLights));
        assertEquals(Color.WHITE, light.renderer.color);
        List<Integer> times = switches(light);
        // At the default strobe setting the LED changes 10 times in a second, 100 ms apart.
        assertEquals(10, times.size());
        assertEquals(100, times.get(1) - times.get(0));
        // With progress 9 and random timing on, two successive intervals must differ.
        light.strobeSeek.setProgress(9);
        light.randomTimeCheck.setChecked(true);
        times = switches(light);
        assertNotEquals(times.get(1) - times.get(0), times.get(2) - times.get(1));
    }

    @Test
    public void morseSendsTheTextAndShowsLetters() {
        // Even entries are on times, 150 ms short and 450 ms long, separated by 151 ms gaps.
        assertArrayEquals(new long[]{150, 151, 450, 151, 150, 151, 450}, MorseCode.encodeChar('\u00c4'));
        // A character without a code is a pause: no on time.
        assertArrayEquals(new long[]{0, 150, 451, 0, 151, 0, 451, 150, 0}, MorseCode.encode("E,E"));
        ObmeFen light = start(4);
        // Running only tasks due now is enough for the first letter to light and show.
        MainScreenTest.idle(0);
        assertTrue(torch(light.lollipopLights));
        assertEquals("S", light.letterLayout.getText().toString());
        assertEquals(View.VISIBLE, light.letterLayout.getVisibility());
        // 800 ms later the first letter has finished, so the LED is off and the letter hidden.
        MainScreenTest.idle(800);
        assertFalse(torch(light.lollipopLights));
        assertEquals(View.INVISIBLE, light.letterLayout.getVisibility());
        // Then O, S, a word gap and SOS again.
        StringBuilder letters = new StringBuilder();
        // Samples every 10 ms for 6 s and records a letter only on a hidden-to-visible change, so
        // each letter counts once, and it must arrive with the LED on.
        for (int t = 0; t < 6000; t += 10) {
            boolean hidden = light.letterLayout.getVisibility() != View.VISIBLE;
            MainScreenTest.idle(10);
            if (hidden && light.letterLayout.getVisibility() == View.VISIBLE) {
                assertTrue(torch(light.lollipopLights));
                letters.append(light.letterLayout.getText());
            }
        }
        assertEquals("OSSO", letters.toString());
    }

    @Test
    public void compatibilityModeFlashesThroughAutofocus() throws Exception {
        ObmeFen light = launch().get();
        light.compatibilityCheck.setChecked(true);
        // Settings take effect after a delay, as marqueeEnabled shows in MainScreenTest, so the
        // flag is checked after idling.
        MainScreenTest.idle(200);
        assertTrue(light.compatibilityMode);
        // The test opens its own camera, attaches it and runs a TorchThread in strobe mode;
        // success is an autofocus request with flash mode on rather than torch.
        Camera camera = Camera.open();
        light.cameraSurface.attachCamera(camera);
        TorchThread thread = new TorchThread(light);
        thread.start();
        thread.setStrobe(true);
        waitFor(() -> shadowOf(camera).hasRequestedAutoFocus());
        assertEquals("on", camera.getParameters().getFlashMode());
        // Stopped and joined so the thread is gone before the next test.
        thread.stopTorch();
        thread.join();
    }

    @Test
    public void pauseStopsLightsUnlessRunInBackground() {
        ActivityController<ObmeFen> controller = launch();
        ObmeFen light = controller.get();
        light.viewFlow.setSelection(2);
        light.startButton.performClick();
        // Without background running, pausing stops the lights and drops the controller.
        controller.pause();
        assertFalse(light.flashRunning);
        assertEquals("start", light.startButton.getTag());
        assertEquals(null, light.lollipopLights);
        light.runInBackgroundCheck.setChecked(true);
        controller.resume();
        waitFor(() -> light.lollipopLights != null && light.lollipopLights.isReady());
        light.startButton.performClick();
        CameraController lights = light.lollipopLights;
        // With background running checked, pause keeps the lights and the torch on the existing
        // controller.
        controller.pause();
        assertTrue(light.flashRunning);
        assertTrue(torch(lights));
        controller.resume();
        // Resuming builds a different controller; the torch is back on 100 ms after it is ready.
        waitFor(() -> light.lollipopLights != lights && light.lollipopLights != null && light.lollipopLights.isReady());
        MainScreenTest.idle(100);
        assertTrue(torch(light.lollipopLights));
    }

    @Test
    public void fullScreenHidesAndShowsControls() {
        ObmeFen light = start(3);
        light.fullScreenButton.performClick();
        assertEquals(View.INVISIBLE, light.controlsLayout.getVisibility());
        light.fullScreenButton.performClick();
        assertEquals(View.VISIBLE, light.controlsLayout.getVisibility());
    }

    @Test
    public void cameraButtonTogglesPreview() {
        ObmeFen light = launch().get();
        // The camera button swaps previewLayout and backgroundLayout at index 1 of their shared
        // parent.
        ViewGroup layers = (ViewGroup) light.previewLayout.getParent();
        light.cameraButton.performClick();
        assertEquals(light.previewLayout, layers.getChildAt(1));
        assertEquals(R.drawable.camera_disable, MainScreenTest.image(light.cameraButton));
        light.cameraButton.performClick();
        assertEquals(light.backgroundLayout, layers.getChildAt(1));
        assertEquals(R.drawable.camera, MainScreenTest.image(light.cameraButton));
    }
}
