/*
 * Stand-in for outside code: the Google consent SDK (com.google.ads.consent), under the member names
 * that com.nornetor.android.ads.admob.AdMobConsentAdapter calls. A plain stand-in: the request is
 * not located in the EEA and the stored status is handed back as the update.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
