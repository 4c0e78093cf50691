/*
 * Shows an AdMob banner inside a FrameLayout that is added to and removed from the parent's view
 * host as the unit is shown and hidden. Requests are built on the calling thread and every AdView
 * change is posted to the UI thread, so show and hide return true once the base class agrees,
 * before the posted view change has run. Bid floor and cost factor come from the fixed ad size
 * scaled by screen density.
 */
package com.nornetor.android.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornetor.android.ads.AbstractListenerBinder;
import com.nornetor.android.layout.LayoutParamsFactory;
import com.nornetor.ads.AdDescriptor;
import com.nornetor.ads.AdvertView;
import com.nornetor.engine.core.AppScreen;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

class BannerAdapter extends AbstractListenerBinder {
    private final Activity activity;
    private AdView adView;
    private final AdSize adSize;
    private final float density;
    /**
     * Wrapper holding the AdView; this, not the AdView itself, is what goes into the view host.
     */
    private ViewGroup container;

    public BannerAdapter(AdMobConsentAdapter parent, int id, int priceRate, float costRate, String adUnitId, Activity activity) {
        super(parent, id, priceRate, costRate);

        this.activity = activity;
        this.adSize = AdSize.a;
        adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListenerAdapter(this));
        Context context = activity.getApplicationContext();
        ViewGroup viewGroup = new FrameLayout(context);
        viewGroup.addView(adView);
        this.container = viewGroup;
        // Density is read once here, so later density changes don't alter the bid floor or cost
        // factor.
        density = context.getResources().getDisplayMetrics().density;
        addFlags(8);
    }

    @Override
    public void update() {
        super.update();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // adView.c() runs on the UI thread after each base update.
                adView.c();
            }
        });
    }

    // AdUnit
    @Override
    public void markRequested(AdDescriptor advertDescriptor) {
        super.markRequested(advertDescriptor);
        // Built before posting so the request captures the ids and tag at request time.
        final AdRequest adRequest = ((AdMobConsentAdapter) getParent()).buildAdRequest();
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.loadAd(adRequest);
            }
        });
    }

    @Override
    public final float getBidFloor() {
        // Example: if adSize.b() returns 50 and density is 2.0, the floor is 100.
        return adSize.b() * density;
    }

    @Override
    public final float getCostFactor() {
        return adSize.a() * density;
    }

    @Override
    protected void onBankChanged(AdvertView advertView) {
        // Params are derived from the advert view on the calling thread, then applied to the
        // AdView rather than its container.
        final ViewGroup.LayoutParams layoutParams = LayoutParamsFactory.createLayoutParams(advertView);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    protected boolean tryShow(AppScreen rootModule, AdvertView bankAd) {
        if (super.tryShow(rootModule, bankAd)) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdMobConsentAdapter parent = (AdMobConsentAdapter) getParent();
                    // The contains check keeps a repeated show from adding the container twice.
                    if (!parent.gameContext.contains(BannerAdapter.this.container)) {
                        parent.gameContext.addView(BannerAdapter.this.container);
                    }
                }
            });
            return true;
        }
        return false;
    }

    @Override
    protected boolean tryHide(AppScreen rootModule, AdvertView bankAd) {
        if (super.tryHide(rootModule, bankAd)) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdMobConsentAdapter parent = (AdMobConsentAdapter) getParent();
                    // Likewise, a hide with the container already gone does nothing.
                    if (parent.gameContext.contains(BannerAdapter.this.container)) {
                        parent.gameContext.removeView(BannerAdapter.this.container);
                    }
                }
            });
            return true;
        }
        return false;
    }
}
