/*
 * Stand-in for outside code: Google Mobile Ads SDK (com.google.android.gms.ads), under the member
 * names that com.nornetor.android.ads.admob calls. A plain ad-service stand-in: a load succeeds with
 * a blank ad, showing one calls the opened and closed callbacks at once; no ad is served.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/** A plain empty view: a load reports a blank banner as loaded. */
public class AdView extends View {

    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner " + adUnitId + ": load, " + request);
        if (listener != null) {
            listener.a();
        }
    }

    /** Resumes the banner. Nothing runs in the stand-in. */
    public void c() {
    }
}
