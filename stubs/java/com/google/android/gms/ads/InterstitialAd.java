/*
 * Stand-in for outside code: Google Mobile Ads SDK (com.google.android.gms.ads), under the member
 * names that com.nornetor.android.ads.admob calls. A plain ad-service stand-in: a load succeeds with
 * a blank ad, showing one calls the opened and closed callbacks at once; no ad is served.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "interstitial " + adUnitId + ": load, " + request);
        loaded = true;
        if (listener != null) {
            listener.a();
        }
    }

    /** Shows the loaded blank ad: opened, then closed at once. */
    public void a() {
        Log.i("Ads", "interstitial " + adUnitId + ": show" + (loaded ? "" : ", none loaded"));
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.b();
            listener.c();
        }
    }
}
