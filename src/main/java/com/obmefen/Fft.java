package com.obmefen;

import fft.FftEngine;

/**
 * Runs an FFT over signed 16-bit PCM samples, optionally applying a
 * {@link WindowFunction} first, and computes the magnitude of each
 * frequency component.
 */

public final class Fft {

    private WindowFunction window = null;
    private FftEngine fftEngine;
    private final int size;
    private final double[] samples;

    /**
     * <p>Constructs an FFT object that will process a given number of
     * data points, using a window function based on the supplied
     * {@link WindowType}.</p>
     *
     * @param size number of samples to process
     *
     * @param type type of window function to apply to the samples
     *             before each FFT (see {@link WindowFunction})
     */
    public Fft(int size, WindowType type) {
        this(size, new WindowFunction(size,type));
    }

    /**
     * <p>Constructs an FFT object that will process a given number of
     * data points, using the supplied {@link WindowFunction}.</p>
     *
     * @param size number of samples to process
     *
     * @param window an object implementing {@link WindowFunction} that
     * will apply a windowing function to the data before each FFT
     */
    public Fft(int size, WindowFunction window) {
        this.window = window;
        this.fftEngine = new FftEngine(size);
        this.size = size;
        this.samples = new double[this.size];
    }

    /**
     * Applies the window function, if any, to the loaded samples and
     * runs the FFT on them in place. Read the results with
     * {@link #computeMagnitudes(float[])}.
     */
    public final void transform() {
        if (this.window != null)
            this.window.apply(this.samples);
        this.fftEngine.transform(this.samples);
    }

    /**
     * Loads the supplied array of {@code short}, representing
     * signed 16-bit PCM samples, into the FFT input buffer.
     *
     * @param input array of {@code short} representing signed
     *              16-bit PCM samples
     *
     * @param start offset within {@code input} of first sample to
     *              be copied
     *
     * @param count number of samples to copy to the input buffer
     */
    public final void loadSamples(short[] input, int start, int count) {
        // count must equal size. The message reports input.length, not count.
        if (count != this.size)
            throw new IllegalArgumentException(
                    "bad input count in FFT: constructed for " +
                            this.size + "; given " + input.length);
        for(int i=0;i<this.size;i++) {
            // Scales 16-bit samples into [-1, 1). For example, -32768 becomes -1.0 and 16384
            // becomes 0.5.
            this.samples[i] = input[start + i] / 32768.0;
        }
    }

    /**
     * Computes the magnitude of each frequency component in the FFT
     * output array according to the Pythagorean theorem on the
     * real and imaginary components.  The {@code output} array must
     * have exactly {@code size/2} elements.
     *
     * @param output buffer that receives the scaled magnitudes
     * @return the filled {@code output} array
     */
    public final float[] computeMagnitudes(float[] output) {
        if(output.length != this.size/2)
            throw new IllegalArgumentException(
                    "bad output buffer size in FFT: must be " +
                            this.size/2 + "; given " + output.length);
        // With size 1024 the divisor is 0.004096, so a magnitude of 1 becomes about 244.
        float scale = 0.000004f * this.size;
        for(int i=0;i<this.size/2;i++) {
            double real = this.samples[i*2];
            // Bin i takes its real part from index 2i and its imaginary part from 2i-1. Bin 0 has
            // no imaginary part.
            double imag = (i==0) ? 0 : this.samples[(i*2)-1];
            float mag = (float)Math.sqrt((real*real)+(imag*imag));
            output[i] = mag/scale;
        }
        return output;
    }
}
