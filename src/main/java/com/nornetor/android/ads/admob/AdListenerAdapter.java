/*
 * Forwards AdMob listener callbacks to the owning ad unit, passing null as the payload each time;
 * the d callback does nothing.
 */
package com.nornetor.android.ads.admob;

import com.nornetor.ads.AdUnit;
import com.google.android.gms.ads.AdListener;

/**
 * Base AdMob listener.
 */
public class AdListenerAdapter extends AdListener {
    private final AdUnit owner;

    public AdListenerAdapter(AdUnit owner) {
        this.owner = owner;
    }

    @Override
    public void b() {
        owner.onLoad(null);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Only error code 1 passes true to onVisibility; every other code passes false.
        owner.onVisibility(null, errorCode == 1);
    }

    @Override
    public void c() {
        owner.onClose(null);
    }

    @Override
    public void d() {
    }

    @Override
    public void a() {
        owner.onHidden(null);
    }
}
