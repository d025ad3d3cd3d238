/*
 * Ad listener whose only action is on a successful load: it posts a DelayedAdTask to ObmeFen's
 * handler 800 ms later. Failures and closes are ignored.
 */
package com.obmefen;

class AdLoadListener extends com.google.android.gms.ads.AdListener {
    final ObmeFen light;

    AdLoadListener(ObmeFen light) {
        this.light = light;
    }

    @Override
    public void onAdLoaded() {
        this.light.handler.postDelayed(new DelayedAdTask(this), 800L);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onAdClosed() {
    }
}
