/*
 * Runnable that AdStateListener posts after a failed ad load; running it calls ObmeFen's
 * loadBanner.
 */
package com.obmefen;

class AdRefreshTask implements Runnable {
    final AdStateListener owner;

    AdRefreshTask(AdStateListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.light.loadBanner();
    }
}
