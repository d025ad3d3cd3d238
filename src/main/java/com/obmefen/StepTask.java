package com.obmefen;

/**
 * Runs the next step of the timed light modes.
 */
class StepTask implements Runnable {
    final ObmeFen light;

    StepTask(ObmeFen light) {
        this.light = light;
    }

    @Override
    public void run() {
        // One step per run; this task never reschedules itself.
        light.modeStep();
    }
}
