/*
 * Window shapes WindowFunction can build; RECTANGULAR means no weighting.
 */
package com.obmefen;

public enum WindowType {
    RECTANGULAR,
    BLACKMAN_HARRIS,
    GAUSS,
    WEEDON_GAUSS;

}
