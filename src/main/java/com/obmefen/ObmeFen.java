/*
 * Runs the light screen. onCreate finds the views, wires the listeners and loads the saved
 * settings over PresetListener's defaults; it then selects the carousel mode and starts the ads,
 * the battery receiver and the permission request. Each start method sets its running flag.
 * Strobe, Morse and police reschedule themselves through stepTask on the main-looper handler.
 * Disco is fed level messages through LightHandler, and rave registers shakeListener and flashes
 * in onShake. Output goes through lights, paint and setLed, which drive the renderer and either a
 * CameraController (API 21 and up) or a Camera with a TorchThread. onPause saves the settings and,
 * unless runInBackground is checked, stops the lights and releases the camera.
 */
package com.obmefen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.monetization.IMBanner;
import com.specialapp.discolights.R;

import org.taptwo.android.widget.FlowIndicator;
import org.taptwo.android.widget.ViewFlow;

import java.util.Random;

/**
 * The main screen: the mode carousel, the start button, the settings drawer and the light modes.
 * Modes are 1 Disco, 2 Strobe, 3 Flashlight, 4 SOS (Morse), 5 Rave (shake) and 6 Police.
 */
public class ObmeFen extends Activity {
    /** Settings file, shared with IncomingCallInterceptor. */
    static final String SETTINGS = "settings";
    /**
     * Same order as checkBoxes(). loadSettings and saveSettings pair keys and boxes by index, so
     * the two lists must change together.
     */
    static final String[] CHECK_KEYS = {"screen", "showAll", "marquee", "screenColor", "compatibility", "bassOnly",
            "randomTime", "runInBackground", "useLed", "randomColor", "policeSound", "callNoti", "callNotiSilent"};
    /** Below this level no sound counts as a beat. */
    static final int MIN_LEVEL = 100;

    static Camera camera;
    static SurfaceView previewSurface;
    /**
     * Static so that IncomingCallInterceptor can start it on one broadcast and stop it on a later
     * one.
     */
    static TorchController strobeTask;
    static boolean flashEnabled;

    ImageButton startButton, cameraButton, handleButton;
    Button fullScreenButton, leftArrow, rightArrow;
    ImageView batteryIcon;
    TextView batteryText, letterLayout;
    FlowIndicator flowIndicator;
    ViewFlow viewFlow;
    FrameLayout backgroundLayout, previewLayout, controlsLayout;
    View colorPreview, discoSettings, strobeSettings, morseSettings, shakeSettings, policeSettings;
    AdView adView;
    IMBanner imBanner;
    InterstitialAd interstitial;
    MySlidingDrawer drawer;
    SeekBar averageSeek, sensitivitySeek, strobeSeek, shakeSeek;
    CheckBox screenCheck, showAllCheck, marqueeCheck, screenColorCheck, compatibilityCheck, bassOnlyCheck,
            randomTimeCheck, runInBackgroundCheck, useLedCheck, randomColorCheck, policeSoundCheck, callNotiCheck,
            callNotiSilentCheck;
    EditText marqueeEdit, morseEdit;
    Spinner equalizerSpinner, startOptionsSpinner;

    /**
     * The 1-based mode number. selectStartMode indexes its arrays with lightMode - 1, and
     * saveSettings stores it as "mode".
     */
    int lightMode;
    boolean discoRunning, strobeRunning, flashRunning, sosRunning, raveRunning, policeRunning;
    /**
     * The startup spinner position. Above 0, it overrides the saved mode when onCreate picks the
     * carousel item.
     */
    int startupMode;
    String subtitle;
    int equalizerMode;
    String messageText;
    int startCount;
    /**
     * startCount and rated drive the rating prompt. foreground gates the interstitial. onPause
     * removes letterLayout from the window only while activityVisible is set.
     */
    boolean rated, adShown, foreground, activityVisible, touchHeld;
    /**
     * currentColor is what the light shows now; savedColor is the user's colour, saved as "color".
     */
    int currentColor = Color.BLACK;
    int savedColor = Color.WHITE;
    /**
     * Copied from the check boxes by applySettings.
     */
    boolean useScreenLight, marqueeEnabled, compatibilityMode;
    int screenWidth, screenHeight;

    Handler handler = new LightHandler(this);
    ScreenRenderer renderer;
    WindowManager windowManager;
    CameraPreview cameraSurface;
    CameraController lollipopLights;
    TorchThread torchThread;
    CameraWarmupTask warmupTask;

    final Random random = new Random();
    /**
     * The one Runnable that all timed modes post, so removing it cancels any pending step.
     */
    final StepTask stepTask = new StepTask(this);
    final BatteryReceiver batteryReceiver = new BatteryReceiver(this);
    final ShakeListener shakeListener = new ShakeListener(this);
    SensorManager sensorManager;
    AudioCapture audioCapture;
    ToneGenerator toneGenerator;
    /** Running average of the disco levels, the colour of the last beat and the Morse position. */
    float average;
    int beatColor;
    /**
     * The phase that strobe and police flip on every step.
     */
    boolean stepOn;
    long[] morsePattern;
    /**
     * morseIndex is the slot in morsePattern, and morseLetter is the index in morseText of the
     * next letter to show.
     */
    int morseIndex, morseLetter;
    String morseText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        windowManager = getWindowManager();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        startButton = (ImageButton) findViewById(R.id.startButton);
        fullScreenButton = (Button) findViewById(R.id.fullScreenButton);
        cameraButton = (ImageButton) findViewById(R.id.cameraButton);
        handleButton = (ImageButton) findViewById(R.id.handleButton);
        leftArrow = (Button) findViewById(R.id.leftArrow);
        rightArrow = (Button) findViewById(R.id.rightArrow);
        batteryIcon = (ImageView) findViewById(R.id.batteryIcon);
        batteryText = (TextView) findViewById(R.id.batteryText);
        flowIndicator = (FlowIndicator) findViewById(R.id.flowIndicator);
        viewFlow = (ViewFlow) findViewById(R.id.viewFlow);
        backgroundLayout = (FrameLayout) findViewById(R.id.backgroundLayout);
        previewLayout = (FrameLayout) findViewById(R.id.previewLayout);
        controlsLayout = (FrameLayout) findViewById(R.id.controls);
        renderer = (ScreenRenderer) findViewById(R.id.renderer);
        colorPreview = findViewById(R.id.colorPreview);
        adView = (AdView) findViewById(R.id.adView);
        imBanner = (IMBanner) findViewById(R.id.imBanner);
        drawer = (MySlidingDrawer) findViewById(R.id.drawer);
        discoSettings = findViewById(R.id.discoSettings);
        strobeSettings = findViewById(R.id.strobeSettings);
        morseSettings = findViewById(R.id.morseSettings);
        shakeSettings = findViewById(R.id.shakeSettings);
        policeSettings = findViewById(R.id.policeSettings);
        averageSeek = (SeekBar) findViewById(R.id.averageSeek);
        sensitivitySeek = (SeekBar) findViewById(R.id.sensitivitySeek);
        strobeSeek = (SeekBar) findViewById(R.id.strobeSeek);
        shakeSeek = (SeekBar) findViewById(R.id.shakeSeek);
        screenCheck = (CheckBox) findViewById(R.id.screenCheck);
        showAllCheck = (CheckBox) findViewById(R.id.showAllCheck);
        marqueeCheck = (CheckBox) findViewById(R.id.marqueeCheck);
        screenColorCheck = (CheckBox) findViewById(R.id.screenColorCheck);
        compatibilityCheck = (CheckBox) findViewById(R.id.compatibilityCheck);
        bassOnlyCheck = (CheckBox) findViewById(R.id.bassOnlyCheck);
        randomTimeCheck = (CheckBox) findViewById(R.id.randomTimeCheck);
        runInBackgroundCheck = (CheckBox) findViewById(R.id.runInBackgroundCheck);
        useLedCheck = (CheckBox) findViewById(R.id.useLedCheck);
        randomColorCheck = (CheckBox) findViewById(R.id.randomColorCheck);
        policeSoundCheck = (CheckBox) findViewById(R.id.policeSoundCheck);
        callNotiCheck = (CheckBox) findViewById(R.id.callNotiCheck);
        callNotiSilentCheck = (CheckBox) findViewById(R.id.callNotiSilentCheck);
        marqueeEdit = (EditText) findViewById(R.id.marqueeEdit);
        morseEdit = (EditText) findViewById(R.id.morseEdit);
        equalizerSpinner = (Spinner) findViewById(R.id.equalizerSpinner);
        startOptionsSpinner = (Spinner) findViewById(R.id.startOptionsSpinner);

        // Built in code instead of the layout, because it is managed through the WindowManager
        // (onPause removes it) rather than the content view.
        letterLayout = new TextView(this);
        letterLayout.setTextSize(160);
        letterLayout.setTextColor(Color.WHITE);
        letterLayout.setVisibility(View.INVISIBLE);
        cameraSurface = new CameraPreview(this, this);
        previewLayout.addView(cameraSurface);

        startButton.setOnClickListener(new StartStopListener(this));
        fullScreenButton.setOnClickListener(new FullScreenListener(this));
        cameraButton.setOnClickListener(new CameraToggleListener(this));
        // The arrows move the carousel one position back or forward.
        leftArrow.setOnClickListener(new ArrowClickListener(this, -1));
        rightArrow.setOnClickListener(new ArrowClickListener(this, 1));
        handleButton.setOnClickListener(new DrawerClickListener(drawer));
        drawer.doneCallback = new ArrowDownHandler(this);
        drawer.readyCallback = new ArrowUpHandler(this);
        findViewById(R.id.presetButton).setOnClickListener(new PresetListener(this));
        findViewById(R.id.eulaButton).setOnClickListener(new ActionClickListener(this));
        screenCheck.setOnCheckedChangeListener(new ColorToggleListener(this));
        showAllCheck.setOnCheckedChangeListener(new PanelToggleListener(this));
        // Checking useLed enables the compatibility box, and checking callNoti enables the
        // silent-ring box.
        useLedCheck.setOnCheckedChangeListener(new CheckChangeListener(this, compatibilityCheck));
        callNotiCheck.setOnCheckedChangeListener(new CheckChangeListener(this, callNotiSilentCheck));
        marqueeCheck.setOnCheckedChangeListener(new CheckChangeListener(this, null));
        compatibilityCheck.setOnCheckedChangeListener(new CheckChangeListener(this, null));
        ArrayAdapter equalizerAdapter = ArrayAdapter.createFromResource(this, R.array.equalizer_modes, android.R.layout.simple_spinner_item);
        equalizerSpinner.setAdapter(equalizerAdapter);
        equalizerSpinner.setOnItemSelectedListener(new SpinnerItemListener(this, this, equalizerAdapter));
        ArrayAdapter startAdapter = ArrayAdapter.createFromResource(this, R.array.start_modes, android.R.layout.simple_spinner_item);
        startOptionsSpinner.setAdapter(startAdapter);
        startOptionsSpinner.setOnItemSelectedListener(new SecondSpinnerListener(this, this, startAdapter));

        viewFlow.setAdapter(new ModeImageAdapter(this));
        viewFlow.setFlowIndicator(flowIndicator);
        viewFlow.setOnViewSwitchListener(new PanelSlideListener(this));
        // This has to come after all views are found and listeners are set, because restoring
        // check boxes fires the CheckChangeListeners, which schedule applySettings 200 ms later.
        // applySettings also runs at once.
        int savedMode = loadSettings();
        applySettings();
        // Carousel positions are 0-based while modes are 1-based: startup option 3 selects
        // position 2.
        viewFlow.setSelection((startupMode > 0 ? startupMode : savedMode) - 1);

        adView.setAdListener(new AdStateListener(this));
        imBanner.setIMBannerListener(new BannerListener(this));
        interstitial = new InterstitialAd(this);
        interstitial.setAdListener(new AdLoadListener(this));
        loadBanner();
        loadAd();
        interstitial.loadAd();
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Runtime permission requests exist only from Android 6.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, 0);
        }
        // startCount came from loadSettings and is saved in onPause. The prompt shows at 5, 10, 15
        // and so on until rated is set.
        startCount++;
        if (!rated && startCount % 5 == 0) {
            new AlertDialog.Builder(this).setTitle(R.string.rate_title).setMessage(R.string.rate_text)
                    .setPositiveButton(R.string.rate_ok, new MarketOpenListener(this))
                    .setNegativeButton(R.string.rate_later, new DismissClickListener()).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        // Posted, so it runs after onResume has returned.
        handler.post(new OverlayAdder(this));
        warmupTask = new CameraWarmupTask(this);
        warmupTask.execute(new Void[0]);
    }

    @Override
    protected void onPause() {
        super.onPause();
        foreground = false;
        // Saved first, while the controls still hold the current values.
        saveSettings();
        // Unless the lights should keep running, a running mode (start button tagged "stop") is
        // stopped by clicking the button, and then the camera is released.
        if (!runInBackgroundCheck.isChecked()) {
            // A warmup still under way is cancelled before the camera is released.
            warmupTask.cancelWarmup();
            if ("stop".equals(startButton.getTag())) {
                startButton.performClick();
            }
            releaseCamera();
        }
        if (activityVisible) {
            windowManager.removeViewImmediate(letterLayout);
            activityVisible = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    /**
     * The order fixes the keys "seek0" to "seek3".
     */
    SeekBar[] seekBars() {
        return new SeekBar[]{averageSeek, sensitivitySeek, strobeSeek, shakeSeek};
    }

    /**
     * Must stay in CHECK_KEYS order.
     */
    CheckBox[] checkBoxes() {
        return new CheckBox[]{screenCheck, showAllCheck, marqueeCheck, screenColorCheck, compatibilityCheck, bassOnlyCheck,
                randomTimeCheck, runInBackgroundCheck, useLedCheck, randomColorCheck, policeSoundCheck, callNotiCheck,
                callNotiSilentCheck};
    }

    /**
     * Sets the defaults through the Preset button's listener, then the saved values over them.
     * Returns the saved light mode.
     */
    int loadSettings() {
        // Calling the preset listener with a null view resets the controls to their defaults. Each
        // saved value below then falls back to the control's current, default, value.
        new PresetListener(this).onClick(null);
        SharedPreferences prefs = getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SeekBar[] seeks = seekBars();
        for (int i = 0; i < seeks.length; i++) {
            seeks[i].setProgress(prefs.getInt("seek" + i, seeks[i].getProgress()));
        }
        CheckBox[] checks = checkBoxes();
        for (int i = 0; i < checks.length; i++) {
            checks[i].setChecked(prefs.getBoolean(CHECK_KEYS[i], checks[i].isChecked()));
        }
        marqueeEdit.setText(prefs.getString("marqueeText", marqueeEdit.getText().toString()));
        morseEdit.setText(prefs.getString("morseText", morseEdit.getText().toString()));
        equalizerSpinner.setSelection(prefs.getInt("equalizer", equalizerSpinner.getSelectedItemPosition()));
        startOptionsSpinner.setSelection(prefs.getInt("startup", 0));
        startupMode = startOptionsSpinner.getSelectedItemPosition();
        savedColor = prefs.getInt("color", savedColor);
        colorPreview.setBackgroundColor(savedColor);
        startCount = prefs.getInt("startCount", 0);
        rated = prefs.getBoolean("rated", false);
        // With nothing saved, the mode is 1, Disco.
        return prefs.getInt("mode", 1);
    }

    void saveSettings() {
        SharedPreferences.Editor editor = getSharedPreferences(SETTINGS, MODE_PRIVATE).edit();
        SeekBar[] seeks = seekBars();
        for (int i = 0; i < seeks.length; i++) {
            editor.putInt("seek" + i, seeks[i].getProgress());
        }
        CheckBox[] checks = checkBoxes();
        for (int i = 0; i < checks.length; i++) {
            editor.putBoolean(CHECK_KEYS[i], checks[i].isChecked());
        }
        editor.putString("marqueeText", marqueeEdit.getText().toString());
        editor.putString("morseText", morseEdit.getText().toString());
        editor.putInt("equalizer", equalizerSpinner.getSelectedItemPosition());
        editor.putInt("startup", startOptionsSpinner.getSelectedItemPosition());
        editor.putInt("color", savedColor);
        editor.putInt("startCount", startCount);
        editor.putBoolean("rated", rated);
        editor.putInt("mode", lightMode);
        // commit writes synchronously, so the values are stored before onPause continues.
        editor.commit();
    }

    /** Applies the settings to the state after the given delay (SettingsTask). */
    void runAfterDelay(int ms) {
        // Each call posts its own task, so several check changes within 200 ms each run one.
        handler.postDelayed(new SettingsTask(this), ms);
    }

    void applySettings() {
        useScreenLight = screenCheck.isChecked();
        marqueeEnabled = marqueeCheck.isChecked();
        // Compatibility counts only while the LED is in use.
        boolean compatibility = useLedCheck.isChecked() && compatibilityCheck.isChecked();
        if (compatibility != compatibilityMode) {
            // TorchThread sets the compatibility flash mode when it starts, so the camera reopens.
            compatibilityMode = compatibility;
            handler.post(new StartupTask(this));
        }
    }

    /**
     * Shows the current mode's settings panel, or all of them with showAllCheck, and switches the
     * running lights to the current mode.
     */
    void selectStartMode() {
        // The null slot is the flashlight, mode 3, which has no settings panel.
        View[] panels = {discoSettings, strobeSettings, null, morseSettings, shakeSettings, policeSettings};
        for (int i = 0; i < panels.length; i++) {
            if (panels[i] != null) {
                panels[i].setVisibility(showAllCheck.isChecked() || i == lightMode - 1 ? View.VISIBLE : View.GONE);
            }
        }
        boolean[] running = {discoRunning, strobeRunning, flashRunning, sosRunning, raveRunning, policeRunning};
        // If the lights run in another mode, two clicks stop them and start them again in
        // lightMode. For example, with strobe running and lightMode 6, running[5] is false, so the
        // lights restart as police.
        if ("stop".equals(startButton.getTag()) && !running[lightMode - 1]) {
            startButton.performClick();
            startButton.performClick();
        }
    }

    void loadBanner() {
        adView.loadAd();
    }

    void loadAd() {
        imBanner.loadBanner();
    }

    void setBrightness(float value) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 1.0f is full brightness; BRIGHTNESS_OVERRIDE_NONE hands control back to the system
        // setting.
        if (params.screenBrightness != value) {
            params.screenBrightness = value;
            getWindow().setAttributes(params);
        }
    }

    void setCameraStatus(int status) {
        // Status 0 is set on failure and on release, and 2 once a camera2 controller exists.
        cameraSurface.state = status;
    }

    /** Opens the camera: CameraController from API 21, else Camera with TorchThread. */
    void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An existing controller is kept rather than opened twice.
            if (lollipopLights == null) {
                lollipopLights = new CameraController(this);
            }
            setCameraStatus(2);
        } else if (cameraSurface.camera == null) {
            try {
                cameraSurface.attachCamera(Camera.open());
                torchThread = new TorchThread(this);
                torchThread.start();
            } catch (Exception e) {
                setCameraStatus(0);
                return;
            }
        }
        if (flashRunning) {
            // Message 1 restarts flashlight mode so the LED comes back on after the camera
            // reopens.
            handler.sendEmptyMessage(1);
        }
    }

    void releaseCamera() {
        if (lollipopLights != null) {
            // The controller is closed off the main thread, because its closeCamera can block for
            // up to 2.5 s.
            shutdown(lollipopLights);
            lollipopLights = null;
        }
        if (torchThread != null) {
            torchThread.stopTorch();
            torchThread = null;
        }
        if (cameraSurface.camera != null) {
            // The preview stops before release, and the field is cleared so that openCamera will
            // open a camera again.
            cameraSurface.stopPreview();
            cameraSurface.camera.release();
            cameraSurface.camera = null;
        }
        setCameraStatus(0);
    }

    /** Closes a controller on its own thread. */
    static void shutdown(CameraController controller) {
        CameraShutdownTask task = new CameraShutdownTask(controller);
        task.stop();
        new Thread(task).start();
    }

    void setLed(boolean on) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Does nothing when no controller or thread exists, for example after releaseCamera.
            if (lollipopLights != null) {
                if (on) {
                    lollipopLights.torchOn();
                } else {
                    lollipopLights.torchOff();
                }
            }
        } else if (torchThread != null) {
            torchThread.setStrobe(on);
        }
    }

    /** Sets the light's colour, and paints the screen with it at full brightness while screen light is on. */
    void paint(int color) {
        currentColor = color;
        // Without screen light, only currentColor changes; the renderer keeps its colour.
        if (useScreenLight) {
            renderer.setColor(color);
            setBrightness(1.0f);
        }
    }

    /** The LED (with useLedCheck) and the screen on in the given colour, or off. */
    void lights(boolean on, int color) {
        if (useLedCheck.isChecked()) {
            setLed(on);
        }
        paint(on ? color : Color.BLACK);
    }

    int nextColor() {
        if (randomColorCheck.isChecked()) {
            // Alpha is forced opaque, and nextInt(0x1000000) picks any 24-bit RGB value.
            return 0xff000000 | random.nextInt(0x1000000);
        }
        return screenColorCheck.isChecked() ? savedColor : Color.WHITE;
    }

    void startDisco() {
        discoRunning = true;
        // With the average reset to 0, the first level above MIN_LEVEL counts as a beat.
        average = 0;
        // Capture runs on its own thread and is given the handler, whose what 2 messages reach
        // onLevel.
        audioCapture = new AudioCapture(handler, bassOnlyCheck.isChecked());
        audioCapture.setCapturing(true);
        new Thread(audioCapture).start();
    }

    void startStrobe() {
        strobeRunning = true;
        // The first flash happens at once; later ones follow through stepTask.
        modeStep();
    }

    void startFlash() {
        flashRunning = true;
        setLed(true);
        paint(savedColor);
    }

    void startMorse() {
        sosRunning = true;
        morseText = morseEdit.getText().toString();
        // The pattern alternates off and on durations starting with an off slot; morseStep walks
        // it from slot 0 and letter 0.
        morsePattern = MorseCode.encode(morseText);
        morseIndex = 0;
        morseLetter = 0;
        modeStep();
    }

    void startShake() {
        raveRunning = true;
        sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    void startPolice() {
        policeRunning = true;
        if (policeSoundCheck.isChecked()) {
            // Created only when the sound option is on, at volume 100 of 100; modeStep sounds it
            // only if it exists.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        }
        modeStep();
    }

    void stopAllModes() {
        if (audioCapture != null) {
            audioCapture.stop();
            audioCapture = null;
        }
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        sensorManager.unregisterListener(shakeListener);
        // Removing stepTask and any queued level messages keeps a pending step from relighting
        // after the flags clear.
        handler.removeCallbacks(stepTask);
        handler.removeMessages(2);
        discoRunning = strobeRunning = flashRunning = sosRunning = raveRunning = policeRunning = false;
        hideLetter();
        setLed(false);
        currentColor = Color.BLACK;
        renderer.setColor(Color.BLACK);
        // With screen light, brightness goes back to the system setting; otherwise the screen is
        // dimmed to 0.4.
        setBrightness(useScreenLight ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : 0.4f);
        controlsLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(new DeferredActionTask(this), 500);
    }

    /** One step of the timed modes, scheduled again through stepTask. */
    void modeStep() {
        if (strobeRunning) {
            stepOn = !stepOn;
            lights(stepOn, nextColor());
            // The period in ms is 1000 / (progress + 1): progress 0 gives 1000 and progress 9
            // gives 100. Fixed timing flips every half period, so one on and off cycle takes a
            // full period. Random timing waits 1 to period ms.
            int period = 1000 / (strobeSeek.getProgress() + 1);
            handler.postDelayed(stepTask, randomTimeCheck.isChecked() ? 1 + random.nextInt(period) : period / 2);
        } else if (sosRunning) {
            morseStep();
        } else if (policeRunning) {
            stepOn = !stepOn;
            if (useLedCheck.isChecked()) {
                setLed(stepOn);
            }
            // Red and blue alternate every 400 ms, with the LED on during red; each tone lasts one
            // step.
            paint(stepOn ? Color.RED : Color.BLUE);
            if (toneGenerator != null) {
                toneGenerator.startTone(stepOn ? ToneGenerator.TONE_CDMA_HIGH_L : ToneGenerator.TONE_CDMA_LOW_L, 400);
            }
            handler.postDelayed(stepTask, 400);
        } else if (raveRunning) {
            // Ends the LED flash of a shake; the screen keeps its colour.
            setLed(false);
        }
    }

    /**
     * Even slots of the pattern are off, odd ones on. A letter starts at the first slot and after
     * each letter or word gap, and the pattern repeats after a word gap.
     */
    void morseStep() {
        // At the end of the pattern, the lights go dark for 1050 ms before the pattern starts over
        // from its first slot and letter.
        if (morseIndex >= morsePattern.length) {
            lights(false, Color.BLACK);
            handler.post(new UpdateRunnable(this));
            morseIndex = 0;
            morseLetter = 0;
            handler.postDelayed(stepTask, 1050);
            return;
        }
        long duration = morsePattern[morseIndex];
        boolean on = morseIndex % 2 == 1;
        // Off slots longer than 151 ms post UpdateRunnable.
        if (!on && duration > 151) {
            handler.post(new UpdateRunnable(this));
        }
        // An on slot shows the next letter unless the off slot before it is exactly 151 or it is
        // the final slot. Because on slots are odd, morseIndex - 1 is always a valid index here.
        if (on && morseIndex + 1 < morsePattern.length && morsePattern[morseIndex - 1] != 151) {
            // Whitespace in morseText is skipped so that morseLetter stays on the letter being
            // signalled.
            while (Character.isWhitespace(morseText.charAt(morseLetter))) {
                morseLetter++;
            }
            letterLayout.setText(String.valueOf(morseText.charAt(morseLetter++)));
            letterLayout.setVisibility(View.VISIBLE);
        }
        // On slots of duration 0 stay dark.
        lights(on && duration > 0, nextColor());
        morseIndex++;
        // Each slot's duration is the delay before the next slot.
        handler.postDelayed(stepTask, duration);
    }

    void hideLetter() {
        letterLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * A level message (what 2) of the disco mode. A level above the running average, scaled by
     * the sensitivity, is a beat.
     */
    void onLevel(int level) {
        if (!discoRunning) {
            return;
        }
        // The factor runs from 3 down as sensitivity rises. With progress 10, the factor is 2, so
        // with an average of 200 a level must exceed 400 (and MIN_LEVEL) to count as a beat.
        boolean beat = level > MIN_LEVEL && level > average * (3f - sensitivitySeek.getProgress() / 10f);
        // Moves the average 1/(progress + 1) of the way toward the level: with progress 3, average
        // 200 and level 600, the average becomes 300.
        average += (level - average) / (averageSeek.getProgress() + 1);
        if (useLedCheck.isChecked()) {
            setLed(beat);
        }
        if (beat) {
            beatColor = nextColor();
        }
        if (equalizerMode == 0) {
            paint(beat ? beatColor : Color.BLACK);
        } else if (equalizerMode == 1) {
            // Scales the beat colour by the level against twice the average, capped at 1: level
            // 150 with average 200 gives 150/401 ≈ 0.37.
            float f = Math.min(1f, level / (2 * average + 1));
            paint(Color.rgb((int) (Color.red(beatColor) * f), (int) (Color.green(beatColor) * f), (int) (Color.blue(beatColor) * f)));
        } else if (beat) {
            paint(beatColor);
        }
    }

    /** An accelerometer reading of the rave mode: a shake above the threshold flashes. */
    void onShake(float[] values) {
        // The acceleration magnitude minus gravity, so a phone at rest gives about 0 m/s².
        double force = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]) - SensorManager.GRAVITY_EARTH;
        // The threshold is progress + 1 m/s²: progress 4 needs more than 5.
        if (force > shakeSeek.getProgress() + 1) {
            lights(true, nextColor());
            handler.removeCallbacks(stepTask);
            // In rave mode, modeStep turns the LED off 150 ms later; each new shake pushes that
            // back.
            handler.postDelayed(stepTask, 150);
        }
    }
}
