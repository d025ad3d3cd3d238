/*
 * Runnable that calls hideLetter on the ObmeFen instance when run.
 */
package com.obmefen;

final class UpdateRunnable implements Runnable {
    final ObmeFen light;

    UpdateRunnable(ObmeFen light) {
        this.light = light;
    }

    @Override
    public void run() {
        this.light.hideLetter();
    }
}
