/*
 * Stand-in for outside code: the AdMob mediation adapter class
 * (com.google.ads.mediation.admob.AdMobAdapter). The game only names the class as the key of its
 * network extras; no ad is served.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
