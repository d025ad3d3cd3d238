/*
 * Stand-in for the FFT library the app was built with: hands the real transform on to JTransforms
 * and lays the spectrum out as com.obmefen.Fft reads it.
 */
package fft;

import org.jtransforms.fft.DoubleFFT_1D;

public class FftEngine {
    private final int size;
    private final DoubleFFT_1D fft;

    public FftEngine(int size) {
        this.size = size;
        this.fft = new DoubleFFT_1D(size);
    }

    /**
     * Forward real transform in place, giving [Re0, Re1, Im1, Re2, Im2, ..., Re(n/2)]: bin i is at
     * indices 2i-1 and 2i.
     */
    public void transform(double[] data) {
        fft.realForward(data);
        double nyquist = data[1];
        System.arraycopy(data, 2, data, 1, size - 2);
        data[size - 1] = nyquist;
    }
}
