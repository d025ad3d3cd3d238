/*
 * Checks by eye rather than by assertion that the app starts on a simulated device. device()
 * registers the hardware the app looks for. It is static so WidgetTest can call it too, and it
 * returns early once a camera is registered, so a second call adds nothing. start() calls device()
 * before building the activity, so the hardware exists during create. It then drains the main
 * looper before reading the activity's fields and drawing its window.
 */
package com.obmefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does, on Robolectric's device with a camera, a microphone and a
 * battery, prints what the main screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** The host's part: a back camera (camera2 and legacy), a quiet microphone and a battery. */
    static void device() {
        Context context = RuntimeEnvironment.getApplication();
        CameraManager cameras = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // The camera2 and legacy cameras are added together, so a legacy count above zero means
        // both are already registered.
        if (Camera.getNumberOfCameras() > 0) {
            return;
        }
        // Camera id "0" with default characteristics, for the camera2 API.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Legacy index 0, facing back, matching camera2 id "0".
        ShadowCamera.addCameraInfo(0, info);
        // The anonymous source overrides nothing, so every read falls back to the
        // AudioRecordSource defaults.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
        });
        // Sticky, so a battery receiver registered later still gets this intent when it registers:
        // level 80 of scale 100.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @Test
    public void start() throws Exception {
        device();
        // Driving the activity through visible() attaches and lays out its window, so the decor
        // view has a non-zero size below.
        ObmeFen light = Robolectric.buildActivity(ObmeFen.class).create().start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Names are matched to the views array by index, so both arrays must stay in the same
        // order.
        String[] panels = {"disco", "strobe", "morse", "shake", "police"};
        View[] views = {light.discoSettings, light.strobeSettings, light.morseSettings, light.shakeSettings, light.policeSettings};
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < views.length; i++) {
            if (views[i].getVisibility() == View.VISIBLE) {
                shown.append(' ').append(panels[i]);
            }
        }
        System.out.println("mode: " + light.lightMode + ", start button: " + light.startButton.getTag()
                + ", battery: " + light.batteryText.getText() + ", settings panels:" + shown);
        View root = light.getWindow().getDecorView();
        // Bitmap.createBitmap throws if width or height is zero, as it would be for a window that
        // was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // A relative path resolves against the working directory, and the target folder must
        // already exist or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
