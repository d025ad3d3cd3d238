/*
 * InMobi banner listener with two actions. A failed request schedules BannerRetryTask 5 seconds
 * later, but only while ObmeFen is in the foreground. A successful request brings imBanner to the
 * front. All other banner events are ignored.
 */
package com.obmefen;

import java.util.Map;

class BannerListener implements com.inmobi.monetization.IMBannerListener {
    final ObmeFen light;

    BannerListener(ObmeFen light) {
        this.light = light;
    }

    @Override
    public void onBannerInteraction(com.inmobi.monetization.IMBanner banner, Map params) {
    }

    @Override
    public void onBannerRequestFailed(com.inmobi.monetization.IMBanner banner, com.inmobi.monetization.IMErrorCode errorCode) {
        if (this.light.foreground) {
            this.light.handler.postDelayed(new BannerRetryTask(this), 5000L);
        }
    }

    @Override
    public void onBannerRequestSucceeded(com.inmobi.monetization.IMBanner banner) {
        // The InMobi banner goes on top only when adShown is false or adView is null, so an ad
        // already shown in adView is not covered.
        if (!this.light.adShown || this.light.adView == null) {
            this.light.imBanner.bringToFront();
        }
    }

    @Override
    public void onDismissBannerScreen(com.inmobi.monetization.IMBanner banner) {
    }

    @Override
    public void onLeaveApplication(com.inmobi.monetization.IMBanner banner) {
    }

    @Override
    public void onShowBannerScreen(com.inmobi.monetization.IMBanner banner) {
    }
}
