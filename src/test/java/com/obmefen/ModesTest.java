/*
 * Robolectric tests of the sound, shake and timed light modes, and of Fft. The microphone is a
 * ShadowAudioRecord source producing a sine wave whose amplitude and period the test thread
 * changes while capture threads read it; FirstRecorderFails instead swaps in an AudioRecord whose
 * first instance fails to initialise. quietThenLoud checks that a quiet signal gives no beat and
 * then waits for the screen to turn white, and capturing scans all thread stacks so tests can wait
 * for the capture threads to end after stopping. Equalizer levels are injected straight into the
 * activity's handler.
 */
package com.obmefen;

import static com.obmefen.LedTest.torch;
import static com.obmefen.MainScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.media.ToneGenerator;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModesTest {
    /** The microphone: a wave of this amplitude and period, in samples. */
    volatile int amplitude = 50;
    /**
     * Volatile because the capture thread reads these while the test thread changes them.
     */
    volatile int period = 256;
    /**
     * Keeps counting across reads, so the wave continues smoothly from one buffer to the next.
     */
    int sample;

    void microphone() {
        Start.device();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // With period 256 and amplitude 50, sample 64 gives 50 × sin(π/2) = 50.
                    buffer[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * sample++ / period));
                }
                return size;
            }
        });
    }

    /** Whether a thread is in one of these methods. */
    static boolean running(String... methods) {
        // A thread matches when its stack, turned into text, contains any given Class.method
        // string.
        return Thread.getAllStackTraces().values().stream().map(Arrays::toString)
                .anyMatch(s -> Arrays.stream(methods).anyMatch(s::contains));
    }

    static boolean capturing() {
        return running("AudioCapture.run", "SpectrumProcessor.run");
    }

    /** The recorder of the first configuration fails to initialise; later ones hear a loud tone. */
    @Implements(AudioRecord.class)
    public static class FirstRecorderFails {
        static int made;
        /**
         * The counter is shared by all instances, so only the one made while it reads 0 starts
         * uninitialised.
         */
        final boolean initialized = made++ > 0;

        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int encoding) {
            // A fixed minimum buffer size of 2048 lets the recorder be built.
            return 2048;
        }

        @Implementation
        protected int getState() {
            return initialized ? AudioRecord.STATE_INITIALIZED : AudioRecord.STATE_UNINITIALIZED;
        }

        @Implementation
        protected int native_read_in_short_array(short[] buffer, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++) {
                // A sine of amplitude 10000 with a period of about 251 samples (2π × 40),
                // restarting with each buffer.
                buffer[offset + i] = (short) (10000 * Math.sin(i / 40.0));
            }
            return size;
        }
    }

    /** The microphone gives no beat while it is quiet, then a beat that paints the screen once loud. */
    static void quietThenLoud(ObmeFen light, Runnable loud) throws Exception {
        // The real sleep lets the capture thread run, and the idle then runs what it posted to the
        // main thread.
        Thread.sleep(300);
        idle(500);
        assertFalse(torch(light.lollipopLights));
        assertEquals(Color.BLACK, light.renderer.color);
        loud.run();
        LedTest.waitFor(() -> {
            // Each poll advances simulated time by 25 ms so posted beats get handled.
            idle(25);
            return light.renderer.color == Color.WHITE;
        });
        // Stops the lights so the capture threads can end.
        light.startButton.performClick();
    }

    @Test
    public void discoFlashesOnLoudBeats() throws Exception {
        microphone();
        quietThenLoud(LedTest.start(1), () -> amplitude = 10000);
        // Passes only once no thread is left in the capture methods.
        LedTest.waitFor(() -> !capturing());
    }

    @Test
    @Config(shadows = FirstRecorderFails.class)
    public void discoTriesTheNextRecorderWhenOneFails() {
        ObmeFen light = LedTest.start(1);
        LedTest.waitFor(() -> light.renderer.color == Color.WHITE);
        light.startButton.performClick();
        LedTest.waitFor(() -> !capturing());
    }

    @Test
    public void bassOnlyBeatsOnLowSoundsAlone() throws Exception {
        microphone();
        amplitude = 10000;
        // A loud wave of period 4 samples is high-pitched, so bass-only must ignore it until the
        // period becomes 256.
        period = 4;
        ObmeFen light = LedTest.launch().get();
        light.bassOnlyCheck.setChecked(true);
        light.startButton.performClick();
        quietThenLoud(light, () -> period = 256);
    }

    @Test
    public void equalizerModesShowTheLevel() {
        Start.device();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Returning no samples leaves the lights to the levels the test sends through
                // level.
                return 0;
            }
        });
        ObmeFen light = LedTest.start(1);
        level(light, 2000);
        assertTrue(torch(light.lollipopLights));
        assertEquals(Color.WHITE, light.renderer.color);
        // Level 2000 lights the LED while 300 does not; in the starting equalizer mode the screen
        // stays white either way.
        level(light, 300);
        assertFalse(torch(light.lollipopLights));
        assertEquals(Color.WHITE, light.renderer.color);
        light.equalizerSpinner.setSelection(0);
        idle(0);
        level(light, 300);
        // Equalizer mode 0 turns the screen black at level 300, mode 1 gives a partial red.
        assertEquals(Color.BLACK, light.renderer.color);
        light.equalizerSpinner.setSelection(1);
        idle(0);
        level(light, 300);
        int red = Color.red(light.renderer.color);
        assertTrue(red > 0 && red < 255);
        light.startButton.performClick();
    }

    static void level(ObmeFen light, int level) {
        // Sends a message with what 2 and the level as arg1, then runs it on the main thread.
        light.handler.obtainMessage(2, level, 0).sendToTarget();
        idle(0);
    }

    @Test
    public void raveFlashesOnStrongShakes() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ObmeFen light = LedTest.start(5);
        // A reading of 3 on x leaves the light off; 20 on x flashes it, and it goes off again
        // within 200 ms.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{3, 0, 9.81f}).build());
        assertFalse(torch(light.lollipopLights));
        assertEquals(Color.BLACK, light.renderer.color);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{20, 0, 9.81f}).build());
        assertTrue(torch(light.lollipopLights));
        assertEquals(Color.WHITE, light.renderer.color);
        idle(200);
        assertFalse(torch(light.lollipopLights));
    }

    @Test
    public void policeAlternatesRedAndBlueWithSiren() {
        ObmeFen light = LedTest.start(6);
        assertEquals(Color.RED, light.renderer.color);
        assertTrue(torch(light.lollipopLights));
        idle(400);
        assertEquals(Color.BLUE, light.renderer.color);
        assertFalse(torch(light.lollipopLights));
        // The second tone played must be the low siren tone.
        assertEquals(ToneGenerator.TONE_CDMA_LOW_L, ShadowToneGenerator.getPlayedTones().get(1).type());
        light.startButton.performClick();
        idle(2000);
        // After stopping and 2 s more, no tone beyond those two has been played, and the screen is
        // black.
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(Color.BLACK, light.renderer.color);
    }

    @Test
    public void screenLightOffLeavesScreenBlackAndDim() {
        ObmeFen light = LedTest.launch().get();
        light.screenCheck.setChecked(false);
        idle(200);
        light.viewFlow.setSelection(2);
        light.startButton.performClick();
        assertTrue(torch(light.lollipopLights));
        assertEquals(Color.BLACK, light.renderer.color);
        // With screen light off, strobe leaves the screen black at 0.4 brightness; turning it on
        // gives white at full brightness.
        assertEquals(0.4f, light.getWindow().getAttributes().screenBrightness, 0f);
        light.screenCheck.setChecked(true);
        assertEquals(Color.WHITE, light.renderer.color);
        assertEquals(1f, light.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void marqueeScrollsWhileLightsRun() {
        ObmeFen light = LedTest.launch().get();
        light.marqueeCheck.setChecked(true);
        idle(200);
        light.startButton.performClick();
        // The marquee uses PARTY! as its text and hides the carousel while it runs.
        assertEquals("PARTY!", light.renderer.text);
        assertEquals(View.INVISIBLE, light.viewFlow.getVisibility());
        float x = light.renderer.textX;
        // One draw runs onDraw once, which moves the text left.
        light.renderer.draw(new Canvas());
        assertTrue(light.renderer.textX < x);
        light.startButton.performClick();
        assertNull(light.renderer.text);
        assertEquals(View.VISIBLE, light.viewFlow.getVisibility());
    }

    @Test
    public void fftPutsAToneInItsBin() {
        Fft fft = new Fft(256, WindowType.BLACKMAN_HARRIS);
        short[] tone = new short[256];
        for (int i = 0; i < tone.length; i++) {
            // Ten full cycles over 256 samples put the tone in bin 10 of the 128 magnitudes, half
            // of 256.
            tone[i] = (short) (10000 * Math.cos(2 * Math.PI * 10 * i / 256));
        }
        fft.loadSamples(tone, 0, 256);
        fft.transform();
        float[] magnitudes = fft.computeMagnitudes(new float[128]);
        int peak = 0;
        for (int i = 0; i < magnitudes.length; i++) {
            peak = magnitudes[i] > magnitudes[peak] ? i : peak;
        }
        assertEquals(10, peak);
    }
}
