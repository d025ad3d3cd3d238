/*
 * Single callback method, onReady, taking no arguments and returning nothing.
 */
package com.obmefen;

public interface ReadyCallback {
    void onReady();
}
