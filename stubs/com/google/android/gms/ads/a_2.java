/*
 * Stand-in for the ad SDK's listener base (no ad network here): a() loaded, a(int) failed with an
 * error code, b() closed.
 */
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }
}
