/*
 * Stand-in for outside code: the Google consent SDK (com.google.ads.consent), under the member names
 * that com.nornetor.android.ads.admob.AdMobConsentAdapter calls. A plain stand-in: the request is
 * not located in the EEA and the stored status is handed back as the update. The status is kept in the
 * app's own preferences, as the SDK keeps it on the device.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public final class ConsentInformation {

    private static ConsentInformation instance;

    private Context context;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    /** Answers at once with the stored status. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(f());
    }

    /** Whether the request is located in the EEA or unknown: never in the stand-in. */
    public boolean e() {
        return false;
    }

    /** The stored consent status. */
    public ConsentStatus f() {
        return ConsentStatus.valueOf(store().getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        store().edit().putString("status", consentStatus.name()).apply();
    }
}
