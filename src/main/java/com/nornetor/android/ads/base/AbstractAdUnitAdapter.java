/*
 * Base adapter that keeps the ids added to every ad request and holds a fixed static id array that
 * subclasses can pass in as the default.
 */
package com.nornetor.android.ads.base;

import com.nornetor.engine.ads.admob.AdMobAd;
import com.nornetor.engine.core.GameEngine;

public abstract class AbstractAdUnitAdapter extends AdMobAd {
    private String[] adUnitIds;

    /**
     * @param engine      engine instance
     * @param appId       application id
     * @param adUnitIds ids added to every ad request
     */
    public AbstractAdUnitAdapter(GameEngine engine, String appId, String[] adUnitIds) {
        super(engine, appId);
        this.adUnitIds = adUnitIds;
    }

    /**
     * Returns the stored array itself, so callers share it; it may be null, which buildAdRequest
     * checks.
     */
    protected final String[] getAdUnitIds() {
        return adUnitIds;
    }

    protected static String[] getTestDeviceHashes() {
        return TEST_DEVICE_HASHES;
    }

    /**
     * One array, shared by every caller of getTestDeviceHashes.
     */
    private static final String[] TEST_DEVICE_HASHES = new String[]{
            "B03822D602C00E399993F927D9054DC9",
            "1E6B950861D299B27E34D329A0703E05",
            "39B7736CD7CBF7E4928D536C617D55FF",
            "E373A725DE02B3A497096E99E019D014",
            "A4482FCB9B7F9FF08A174D02461B4FA8",
    };
}
