/*
 * Stand-in for the ad SDK's interstitial: fetches nothing, reports each load to its listener and
 * shows a plain "Ad" dialog.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private a_2 listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.a();
    }

    public void show() {
        new AlertDialog.Builder(context).setMessage("Ad").setPositiveButton("Close", null).show();
    }
}
