/*
 * Builds a table of window coefficients once, for a fixed size and WindowType, and multiplies it
 * into sample arrays in place. RECTANGULAR keeps no table, so applying it leaves data unchanged.
 */
package com.obmefen;

public final class WindowFunction {
    private static final WindowType DEFAULT_TYPE = WindowType.BLACKMAN_HARRIS;

    private final double[] coeff;
    private final int size;

    public WindowFunction(int size, WindowType type) {
        this.size = size;
        coeff = type == WindowType.RECTANGULAR ? null : new double[size];
        switch (type) {
            case BLACKMAN_HARRIS:
                applyBlackmanHarris(coeff, size);
                break;
            case GAUSS:
                applyGauss(coeff, size);
                break;
            case WEEDON_GAUSS:
                applyWeedonGauss(coeff, size);
                break;
            default:
                break;
        }
    }

    /**
     * Four-term Blackman-Harris: both ends give 0.35875 - 0.48829 + 0.14128 - 0.01168 = 0.00006,
     * and the centre of an odd size sums to 1.
     */
    private void applyBlackmanHarris(double[] coeffs, int winSize) {
        final double a0 = 0.35875;
        final double a1 = 0.48829;
        final double a2 = 0.14128;
        final double a3 = 0.01168;
        final double f = Math.PI / (winSize - 1);
        for (int j = 0; j < winSize; j++) {
            coeffs[j] = (a0 -
                    a1 * Math.cos(2 * f * j) +
                    a2 * Math.cos(4 * f * j) -
                    a3 * Math.cos(6 * f * j));
        }
    }

    /**
     * Centred at (winSize - 1) / 2; the ends have k = ±2.5, so exp(-3.125) ≈ 0.044.
     */
    private void applyGauss(double[] coeffs, int winSize) {
        final double alpha = 0.4;
        final double h = (winSize - 1) / 2.0;
        for (int i = 0; i < winSize; i++) {
            double k = (i - h) / (alpha * h);
            coeffs[i] = Math.exp(-0.5 * k * k);
        }
    }

    /**
     * Centred at n / 2; at i = 0 the exponent is -115.125 / 4 ≈ -28.8, giving about 3e-13.
     */
    private void applyWeedonGauss(double[] c, int n) {
        final double s = n / 2.;
        final double f = -115.125 / (n * n);
        for (int i = 0; i < n; i++) {
            double ii = i - s;
            c[i] = Math.exp(f * ii * ii);
        }
    }

    public final void apply(double[] data) {
        applyRange(data, 0, data.length);
    }

    public final void applyRange(double[] data, int offset, int length) {
        // Only length is checked: offset + size must still fit in data, and apply needs
        // data.length equal to size.
        if (length != size) {
            throw new IllegalArgumentException("bad input count in Window: " +
                    "constructed for " + size + "; given " + data.length);
        }
        if (coeff != null) {
            for (int i = 0; i < size; i++) {
                data[offset + i] *= coeff[i];
            }
        }
    }

}
