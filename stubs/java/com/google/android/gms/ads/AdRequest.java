/*
 * Stand-in for outside code: Google Mobile Ads SDK (com.google.android.gms.ads), under the member
 * names that com.nornetor.android.ads.admob calls. A plain ad-service stand-in: a load succeeds with
 * a blank ad, showing one calls the opened and closed callbacks at once; no ad is served.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {

    private final List<String> testDevices;
    private final Bundle networkExtras;

    private AdRequest(Builder builder) {
        this.testDevices = new ArrayList<String>(builder.testDevices);
        this.networkExtras = builder.networkExtras;
    }

    /** As the SDK's log names a request: personalised, or non-personalised by "npa" "1" in the extras. */
    @Override
    public String toString() {
        return networkExtras != null && "1".equals(networkExtras.getString("npa")) ? "non-personalised" : "personalised";
    }

    public static final class Builder {

        private final List<String> testDevices = new ArrayList<String>();
        private Bundle networkExtras;

        public Builder() {
        }

        /** Adds a test device id. */
        public Builder b(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /** Adds the extras for one mediation adapter class. */
        public Builder a(Class<?> adapterClass, Bundle extras) {
            networkExtras = extras;
            return this;
        }

        /** Builds the request. */
        public AdRequest a() {
            return new AdRequest(this);
        }
    }
}
