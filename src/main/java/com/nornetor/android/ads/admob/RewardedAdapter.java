/*
 * Runs an AdMob rewarded video as the unit with id 1610, acting as its own video listener instead
 * of using AdListenerAdapter. Loads pass the stored unit id with each request, shows are posted to
 * the UI thread and only start when rewardedAd.a() is true, and SDK callbacks map onto the unit's
 * load, show, close, visibility and hidden methods.
 */
package com.nornetor.android.ads.admob;

import android.app.Activity;

import com.nornetor.ads.AdDescriptor;
import com.nornetor.ads.AdUnit;
import com.nornetor.ads.AdvertView;
import com.nornetor.engine.core.AppScreen;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

class RewardedAdapter extends AdUnit implements RewardedVideoAdListener {
    private RewardedVideoAd rewardedAd;
    private final Activity activity;
    private final String rewardUnitId;

    public RewardedAdapter(AdMobConsentAdapter parent, int priceRate, float costRate, String unitId, Activity activity) {
        super(parent, 1610, priceRate, costRate);

        this.activity = activity;
        this.rewardUnitId = unitId;
        // The rewarded instance comes from MobileAds.b for this activity, and this object is set
        // as its listener right away.
        this.rewardedAd = MobileAds.b(activity);
        rewardedAd.setRewardedVideoAdListener(this);

        addFlags(23);
    }

    @Override
    public void markRequested(AdDescriptor advertDescriptor) {
        super.markRequested(advertDescriptor);
        final AdRequest adRequest = ((AdMobConsentAdapter) getParent()).buildAdRequest();
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd(rewardUnitId, adRequest);
            }
        });
    }

    @Override
    protected boolean tryShow(AppScreen rootModule, AdvertView bankAd) {
        if (super.tryShow(rootModule, bankAd)) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When a() is false the posted task does nothing, though tryShow has already
                    // returned true.
                    if (rewardedAd.a()) {
                        rewardedAd.b();
                    }
                }
            });
            return true;
        }
        return false;
    }

    // RewardedVideoAdListener
    @Override
    public void e() {
        onLoad(null);
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // The reward item is passed to onShow, the only callback here with a non-null payload.
        onShow(reward);
    }

    @Override
    public void f() {
        onClose(null);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // As in AdListenerAdapter, only error code 1 passes true.
        onVisibility(null, errorCode == 1);
    }

    @Override
    public void d() {
        onHidden(null);
    }

    /**
     * g, h and i take no action.
     */
    @Override
    public void g() {

    }

    @Override
    public void h() {

    }

    @Override
    public void i() {

    }
}
