/*
 * Stand-in for outside code: the Google consent SDK (com.google.ads.consent), under the member names
 * that com.nornetor.android.ads.admob.AdMobConsentAdapter calls. A plain stand-in: the request is
 * not located in the EEA and the stored status is handed back as the update.
 */
package com.google.ads.consent;

import android.content.Context;

public final class ConsentInformation {

    private static ConsentInformation instance;

    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** Answers at once with the stored status. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(consentStatus);
    }

    /** Whether the request is located in the EEA or unknown: never in the stand-in. */
    public boolean e() {
        return false;
    }

    /** The stored consent status. */
    public ConsentStatus f() {
        return consentStatus;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }
}
