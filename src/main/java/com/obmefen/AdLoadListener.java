package com.obmefen;

/**
 * On a successful load, hands off to a delayed task after 800 ms.
 */
class AdLoadListener extends com.google.android.gms.ads.a_2 {
    final ObmeFen light;

    AdLoadListener(ObmeFen light) {
        this.light = light;
    }

    @Override
    public void a() {
        this.light.handler.postDelayed(new DelayedAdTask(this), 800L);
    }

    @Override
    public void a(int errorCode) {
    }

    @Override
    public void b() {
    }
}
