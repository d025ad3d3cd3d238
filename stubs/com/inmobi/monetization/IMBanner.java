/*
 * Stand-in for the fallback ad SDK's banner view: a plain "Ad" placeholder that fetches nothing and
 * reports each request as succeeded.
 */
package com.inmobi.monetization;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class IMBanner extends TextView {
    private IMBannerListener listener;

    public IMBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setIMBannerListener(IMBannerListener listener) {
        this.listener = listener;
    }

    public void loadBanner() {
        // Always reports success at once, unlike the networked SDK.
        listener.onBannerRequestSucceeded(this);
    }
}
