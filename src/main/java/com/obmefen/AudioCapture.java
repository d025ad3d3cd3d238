/*
 * Reads microphone audio on its own thread and turns it into level messages for the handler passed
 * in. run tries twenty recorder configurations from three parallel arrays, in order. It keeps the
 * first one that initialises and reads with it until stop() clears recording; any exception
 * releases that attempt and moves on to the next. Reads alternate between two buffers. While
 * capturing is set, each pass of at least 1024 samples either becomes one mean absolute amplitude
 * per 1024-sample window or goes to a SpectrumProcessor running on a second thread. Both flags are
 * volatile because other threads change them.
 */
package com.obmefen;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class AudioCapture implements Runnable {

    private volatile boolean recording;
    private Handler handler;
    /**
     * Starts false: until setCapturing(true), passes read nothing and post no messages.
     */
    private volatile boolean capturing;
    private int sampleRate;
    private int bufferSize;
    private boolean useFft;

    /**
     * doFft picks the path in run: true hands buffers to SpectrumProcessor, false posts amplitudes
     * directly.
     */
    public AudioCapture(Handler uiHandler, boolean doFft) {
        setSampleRate(44100);
        setBufferSize(16);
        recording = true;
        handler = uiHandler;
        useFft = doFft;
    }

    /**
     * Clearing recording lets run leave its loop, stop and release the recorder and stop its
     * SpectrumProcessor.
     */
    public void stop() {
        capturing = false;
        recording = false;
    }

    public void setSampleRate(int hz) {
        sampleRate = hz;
    }

    public void setCapturing(boolean doCapture) {
        capturing = doCapture;
    }

    public void setBufferSize(int size) {
        bufferSize = size;
    }

    public void setUseFft(boolean doFft) {
        useFft = doFft;
    }

    public boolean isCapturing() {
        return capturing;
    }

    @Override
    public void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // Recorder configurations tried in order until one works
        int[] sampleRateList = new int[]{32000, 44100, 32000, 32000, 48000, 48000, 22050, 22050, 44100, 48000, 32000, 22050, 44100, 48000, 32000, 22050, 44100, 48000, 32000, 22050};
        int[] channelConfigList = new int[]{1, 16, 1, 16, 1, 16, 1, 16, 16, 16, 16, 16, 16, 16, 16, 16, 8, 8, 8, 8};
        int[] encodingList = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 2, 2, 2, 2};
        boolean failed = true;
        int whichBuffer = 0;
        int i = 0;
        // Ends at the first configuration that records until stop(); if all twenty fail, run
        // returns having recorded nothing.
        while (failed && i < sampleRateList.length) {
            int rate = sampleRateList[i];
            SpectrumProcessor sp = null;
            AudioRecord recorder = null;
            try {
                int minSize = AudioRecord.getMinBufferSize(rate, channelConfigList[i], encodingList[i]);
                // Two buffers so SpectrumProcessor, which keeps a reference, can work on one while
                // the next pass fills the other.
                short[][] buffers = new short[2][minSize * 4];
                sp = new SpectrumProcessor(handler, 256, rate);
                new Thread(sp).start();
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfigList[i], encodingList[i], minSize);
                // Polls the state every 50 ms, for at most 500 ms, before this configuration is
                // given up.
                int delay = 500;
                try {
                    while (delay > 0 && recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                        Thread.sleep(50);
                        delay -= 50;
                    }
                } catch (InterruptedException ignored) {
                }
                if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    // An uninitialised recorder moves on to the next configuration.
                    throw new IllegalStateException("AudioRecord not initialised");
                }
                recorder.startRecording();
                while (recording) {
                    int read = 0;
                    // Appends up to minSize samples at offset read until at least 1024 are held;
                    // negative error codes add nothing.
                    while (capturing && read < 1024) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ignored) {
                        }
                        int thisRead = recorder.read(buffers[whichBuffer], read, minSize);
                        read += Math.max(thisRead, 0);
                        if (thisRead < 0) {
                            Log.e("********* RECORDER", "AudioRecord Error!");
                        }
                    }
                    if (capturing) {
                        if (!useFft) {
                            // Amplitude only
                            int windowCount = read / 1024;
                            // One window in ms, truncated: at 44100 Hz, 1000 × 1024 / 44100 =
                            // 23.2, so 23.
                            int bufferMS = (int) (1000f * (1024f / rate));
                            for (int n = 0; n < windowCount; ++n) {
                                long spectrumAverage = 0L;
                                int endBuffer = (n + 1) * 1024;
                                // Spaces messages one window apart: read = 2048 at 44100 Hz posts
                                // two amplitudes after 0 and 23 ms.
                                int delayMS = bufferMS * n;
                                for (int k = n * 1024; k < endBuffer; ++k) {
                                    spectrumAverage += Math.abs(buffers[whichBuffer][k]);
                                }
                                // Math.abs on a short widens to int, so -32768 adds 32768 without
                                // overflow.
                                int amp = (int) (spectrumAverage / 1024L);
                                // Code 2 with the amplitude in arg1 and 0 in arg2;
                                // SpectrumProcessor posts code 2 with arg2 1.
                                Message m = Message.obtain(handler, 2, amp, 0);
                                handler.sendMessageDelayed(m, delayMS);
                            }
                        } else {
                            // FFT
                            sp.setSamples(buffers[whichBuffer], 0, read);
                        }
                    }
                    ++whichBuffer;
                    whichBuffer %= 2;
                }
                recorder.stop();
                recorder.release();
                sp.stop();
                failed = false;
            } catch (Exception ignored) {
                if (sp != null) {
                    sp.stop();
                }
                if (recorder != null) {
                    recorder.release();
                }
                failed = true;
            }
            i++;
        }
    }

}
