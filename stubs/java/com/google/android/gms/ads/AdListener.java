/*
 * Stand-in for outside code: Google Mobile Ads SDK (com.google.android.gms.ads), under the member
 * names that com.nornetor.android.ads.admob calls. A plain ad-service stand-in: a load succeeds with
 * a blank ad, showing one calls the opened and closed callbacks at once; no ad is served.
 */
package com.google.android.gms.ads;

/**
 * Ad events, under the letters that AdListenerAdapter reads: a loaded (the ad unit becomes ready),
 * b opened, c closed, d left the application.
 */
public abstract class AdListener {

    /** The ad loaded. */
    public void a() {
    }

    /** The ad opened. */
    public void b() {
    }

    /** The ad closed. */
    public void c() {
    }

    /** The ad left the application. */
    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
