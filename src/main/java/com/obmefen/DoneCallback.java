/*
 * Single callback method, onDone, taking no arguments and returning nothing.
 */
package com.obmefen;

public interface DoneCallback {
    void onDone();
}
