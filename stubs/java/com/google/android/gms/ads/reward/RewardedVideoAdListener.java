/*
 * Stand-in for outside code: Google Mobile Ads SDK (com.google.android.gms.ads), under the member
 * names that com.nornetor.android.ads.admob calls. A plain ad-service stand-in: a load succeeds with
 * a blank ad, showing one calls the opened and closed callbacks at once; no ad is served.
 */
package com.google.android.gms.ads.reward;

/**
 * Rewarded video events, under the letters that RewardedAdapter reads: d loaded (the ad unit
 * becomes ready), e opened, g and h started, i completed, f closed.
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
