/*
 * Runs on its own thread, sleeping until setSamples or stop() wakes it. It then takes one FFT per
 * 1024-sample block of the given range and posts the second magnitude bin to the handler. Each
 * value is divided by 1024 / fftSize and sent as code 2 with arg2 1, the messages spaced about one
 * block duration apart.
 */
package com.obmefen;

import android.os.Handler;
import android.os.Message;

public class SpectrumProcessor implements Runnable {
    private WindowType windowType = WindowType.BLACKMAN_HARRIS;

    private boolean running;
    private Fft fft;
    private int fftSize;
    private short[] samples;
    private int offset;
    private int length;
    private int decimation = 1;
    private float[] magnitudes;

    private Handler handler;
    private int sampleRate;

    public SpectrumProcessor(Handler uiHandler, int fftLength, int rate) {
        handler = uiHandler;

        fftSize = fftLength;

        fft = new Fft(fftSize, windowType);

        magnitudes = new float[fftSize / 2];

        running = true;

        sampleRate = rate;
    }

    /**
     * Wakes run, which finishes one pass over the last samples before the loop ends.
     */
    public synchronized void stop() {
        running = false;
        notifyAll();
    }

    /**
     * Keeps a reference to data, not a copy, so the caller must not refill it while it is
     * processed.
     */
    public void setSamples(short[] data, int offset, int length) {
        synchronized (this) {
            samples = data;
            this.offset = offset;
            this.length = length;
            notifyAll();
        }
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        while (running) {
            try {
                synchronized (this) {
                    // Blocks until setSamples or stop() notifies.
                    if (running) {
                        wait();
                    }
                }
            } catch (Exception ignored) {
            }

            decimation = 1024 / fftSize;

            float bufferMS = 1000f * (1024f / sampleRate);
            int dm = 0;
            // With fftSize 256, offset 0 and length 2048, starts 0 to 1792 are tried; only 0 and
            // 1024 pass, giving two messages.
            for (int i = 0; i < length / fftSize; i++) {
                int start = fftSize * i + offset;
                if ((start % 1024) != 0) {
                    continue;
                }
                final long t1 = System.currentTimeMillis();

                fft.loadSamples(samples, start, fftSize);
                fft.transform();
                fft.computeMagnitudes(magnitudes);

                int b = (int) magnitudes[1];

                long t2 = System.currentTimeMillis();

                // Block time less FFT time, clamped at 0; at 44100 Hz a 3 ms FFT gives 20, and
                // message dm posts after 20 × dm ms.
                int delayMS = (int) bufferMS - (int) (t2 - t1);
                if (delayMS < 0) {
                    delayMS = 0;
                }
                Message m = Message.obtain(handler, 2, b / decimation, 1);
                handler.sendMessageDelayed(m, delayMS * dm);
                ++dm;
            }
        }
    }
}
