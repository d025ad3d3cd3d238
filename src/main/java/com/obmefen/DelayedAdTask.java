package com.obmefen;

/**
 * Shows the loaded interstitial, while the activity is in the foreground.
 */
class DelayedAdTask implements Runnable {
    final AdLoadListener owner;

    DelayedAdTask(AdLoadListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Checked when the task runs: after onPause the ad is skipped.
        if (owner.light.foreground) {
            owner.light.interstitial.show();
        }
    }
}
