/*
 * Wraps an AdMob interstitial as an ad unit: its listener callbacks reach the unit through
 * AdListenerAdapter, loads are posted to the UI thread with a request from the parent, and a
 * successful tryShow posts interstitial.a() there. This class doesn't override tryHide, so hiding
 * is left to the base class.
 */
package com.nornetor.android.ads.admob;

import android.app.Activity;

import com.nornetor.ads.AdDescriptor;
import com.nornetor.ads.AdUnit;
import com.nornetor.ads.AdvertView;
import com.nornetor.engine.core.AppScreen;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

class InterstitialAdapter extends AdUnit {
    private final Activity activity;
    private InterstitialAd interstitial;

    public InterstitialAdapter(AdMobConsentAdapter parent, int id, int priceRate, float costRate, String adUnitId, Activity activity) {
        super(parent, id, priceRate, costRate);

        this.activity = activity;
        this.interstitial = new InterstitialAd(activity);
        // The ad unit id is set once here, so every later load uses it.
        interstitial.a(adUnitId);
        interstitial.setAdListener(new AdListenerAdapter(this));
        addFlags(7);
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void markRequested(AdDescriptor advertDescriptor) {
        super.markRequested(advertDescriptor);
        // The request is built on the caller's thread; only the load runs on the UI thread.
        final AdRequest adRequest = ((AdMobConsentAdapter) getParent()).buildAdRequest();
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitial.loadAd(adRequest);
            }
        });
    }

    @Override
    protected boolean tryShow(AppScreen rootModule, AdvertView bankAd) {
        if (super.tryShow(rootModule, bankAd)) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitial.a();
                }
            });
            return true;
        }
        return false;
    }
}
