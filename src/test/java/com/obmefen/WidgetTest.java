/*
 * Tests the home-screen widget toggle and the incoming-call strobe. Both work through static
 * state, WidgetReceiver.lights and ObmeFen.strobeTask, which @Before clears. The camera work runs
 * on other threads, so the tests poll with LedTest.waitFor instead of asserting at once. Only
 * tests that call Start.device() have a camera. The toast test leaves it out on purpose, so
 * opening the camera fails.
 */
package com.obmefen;

import static com.obmefen.LedTest.torch;
import static com.obmefen.LedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;

import com.specialapp.discolights.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void noLightsYet() {
        // A value left in these statics by one test would otherwise be seen by the next.
        WidgetReceiver.lights = null;
        ObmeFen.strobeTask = null;
    }

    /** The widget's views are updated from ReceiverTask's thread; the drawable may be on its way. */
    static boolean shows(ImageButton button, int image) {
        // The null check comes first because the drawable may not have been set yet when polling
        // starts.
        return button.getDrawable() != null && MainScreenTest.image(button) == image;
    }

    @Test
    public void widgetButtonTurnsTheLedOnAndOff() {
        Start.device();
        // The shadow creates the widget from its layout, and getViewFor returns the inflated view,
        // whose button is then watched.
        int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(WidgetReceiver.class, R.layout.widget);
        ImageButton button = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id).findViewById(R.id.widgetButton);
        Intent tap = new Intent(context, WidgetReceiver.class).setAction(WidgetReceiver.TOGGLE);
        // The first tap creates and opens the lights asynchronously. The second tap clears lights
        // before returning, which is why the assertNull after it needs no waiting.
        new WidgetReceiver().onReceive(context, tap);
        waitFor(() -> WidgetReceiver.lights != null && WidgetReceiver.lights.isReady());
        assertEquals(true, torch(WidgetReceiver.lights));
        waitFor(() -> shows(button, R.drawable.turn_off));
        new WidgetReceiver().onReceive(context, tap);
        assertNull(WidgetReceiver.lights);
        waitFor(() -> shows(button, R.drawable.turn_on));
    }

    @Test
    public void widgetWithoutCameraShowsToast() {
        // No device() call here, so no camera exists and the receiver reports the open error as a
        // toast.
        new WidgetReceiver().onReceive(context, new Intent(WidgetReceiver.TOGGLE));
        waitFor(() -> "Unable to start flash LED, camera open error".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(WidgetReceiver.lights);
    }

    void call(String state) {
        // Hands a phone-state broadcast with the given state straight to a new interceptor,
        // without going through the system.
        new IncomingCallInterceptor().onReceive(context, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    @Test
    public void ringingCallFlashesTheLedWhenSet() throws InterruptedException {
        Start.device();
        // With neither setting saved, ringing starts no strobe.
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(ObmeFen.strobeTask);
        // commit() writes synchronously, so the next call sees the setting. With the ringer
        // silent, "callNoti" alone still starts nothing.
        context.getSharedPreferences(ObmeFen.SETTINGS, Context.MODE_PRIVATE).edit().putBoolean("callNoti", true).commit();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(ObmeFen.strobeTask);
        context.getSharedPreferences(ObmeFen.SETTINGS, Context.MODE_PRIVATE).edit().putBoolean("callNotiSilent", true).commit();
        // With both settings saved, a silent ringing call now starts the strobe.
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertNotNull(ObmeFen.strobeTask);
        CameraController lights = ReflectionHelpers.getField(ObmeFen.strobeTask, "controller");
        // The torch going on, off and on again shows it flashes rather than staying lit.
        waitFor(() -> lights.isReady() && torch(lights));
        waitFor(() -> !torch(lights));
        waitFor(() -> torch(lights));
        // Off-hook clears strobeTask at once, but the camera closes on another thread, hence the
        // wait on cameraDevice.
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertNull(ObmeFen.strobeTask);
        waitFor(() -> lights.cameraDevice == null);
        assertEquals(false, torch(lights));
        // A stop that comes before the strobe thread runs is kept.
        TorchController strobe = new TorchController(new CameraController(context));
        strobe.stop();
        Thread thread = new Thread(strobe);
        thread.start();
        // The timeout makes a run that ignores the early stop fail the assertion instead of
        // hanging the test.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
