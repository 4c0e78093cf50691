/*
 * Stand-in for outside code: Google Mobile Ads SDK (com.google.android.gms.ads), under the member
 * names that com.nornetor.android.ads.admob calls. A plain ad-service stand-in: a load succeeds with
 * a blank ad, showing one calls the opened and closed callbacks at once; no ad is served.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {

    private static float appVolume = 1.0F;

    private MobileAds() {
    }

    /** Initialises the SDK for an application id. Nothing to set up in the stand-in. */
    public static void a(Context context, String applicationId) {
    }

    /** Initialises the SDK without an application id. Nothing to set up in the stand-in. */
    public static void a(Context context) {
    }

    /** Returns the rewarded video ad of this context. */
    public static RewardedVideoAd b(Context context) {
        return new RewardedVideoAd(context);
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
