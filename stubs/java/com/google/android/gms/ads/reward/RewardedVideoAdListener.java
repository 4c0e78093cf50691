/*
 * Stand-in for outside code: Google Mobile Ads SDK (com.google.android.gms.ads), under the member
 * names that com.nornetor.android.ads.admob calls. A plain ad-service stand-in: a load succeeds with
 * a blank ad, showing one calls the opened and closed callbacks at once; no ad is served.
 */
package com.google.android.gms.ads.reward;

/**
 * Rewarded video events. The letters follow the calls in RewardedAdapter: e loaded, g opened,
 * h started, f closed, d left the application, i completed.
 */
public interface RewardedVideoAdListener {

    void e();

    void g();

    void h();

    void onRewarded(RewardItem reward);

    void f();

    void d();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void i();
}
