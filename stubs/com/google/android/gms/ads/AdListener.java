/*
 * Stand-in for the ad SDK's listener base (no ad network here): told when an ad has loaded, failed
 * to load with an error code, or closed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
