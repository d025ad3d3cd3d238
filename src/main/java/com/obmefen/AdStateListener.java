/*
 * Records ad state on ObmeFen. A load sets adShown and re-arms handler message 8000 for 33.5 s
 * later. A failure clears adShown, cancels that message and, in the foreground, retries via
 * AdRefreshTask after 100 ms.
 */
package com.obmefen;

class AdStateListener extends com.google.android.gms.ads.AdListener {
    final ObmeFen light;

    AdStateListener(ObmeFen light) {
        this.light = light;
    }

    @Override
    public void onAdLoaded() {
        this.light.adShown = true;
        // Removing first leaves one pending 8000 message, so each load restarts the 33.5 s timer.
        this.light.handler.removeMessages(8000);
        this.light.handler.sendEmptyMessageDelayed(8000, 33500L);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        this.light.adShown = false;
        this.light.handler.removeMessages(8000);
        if (this.light.foreground) {
            this.light.handler.postDelayed(new AdRefreshTask(this), 100L);
        }
    }
}
