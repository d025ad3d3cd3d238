/*
 * Contract for a light that can be started and stopped.
 */
package com.obmefen;

public interface LightController {
    void start();

    void stop();
}
