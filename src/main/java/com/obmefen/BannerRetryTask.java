/*
 * Runnable that BannerListener posts after a failed banner request; running it calls ObmeFen's
 * loadAd.
 */
package com.obmefen;

class BannerRetryTask implements Runnable {
    final BannerListener owner;

    BannerRetryTask(BannerListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.light.loadAd();
    }
}
