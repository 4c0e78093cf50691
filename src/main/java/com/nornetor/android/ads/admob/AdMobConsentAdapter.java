/*
 * Creates AdMob rewarded, interstitial and banner units from specs, builds the request each of
 * them loads with, and relays consent state between the consent SDK and the advert manager.
 * Consent info is requested in updateAll, arrives asynchronously in onConsentInfoUpdated, is held
 * as pending and reaches the owner only on the next transformFromIndex call. setTag writes the
 * other way, from the manager's tag into the SDK. Volume changes from the engine's audio mixer are
 * forwarded to the ads SDK until dispose removes the listener.
 */
package com.nornetor.android.ads.admob;

import android.app.Activity;
import android.os.Bundle;

import com.nornetor.android.ads.base.AbstractAdUnitAdapter;
import com.nornetor.android.view.ActivityViewHost;
import com.nornetor.ads.AdSpec;
import com.nornetor.ads.AdUnit;
import com.nornetor.ads.AdvertManager;
import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.VolumeListener;
import com.nornetor.engine.core.GameEngine;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * Parent AdMob adapter unit.
 */
public class AdMobConsentAdapter extends AbstractAdUnitAdapter implements VolumeListener, ConsentInfoUpdateListener {
    private final Activity activity;
    private final String publisherId;

    /**
     * Screen manager cast to ActivityViewHost; package-private so banners can add and remove their
     * container on it.
     */
    final ActivityViewHost gameContext;
    /**
     * Guards initAdsSdk so the SDK call runs at most once per instance.
     */
    private boolean consentRequested;
    /**
     * Consent status received but not yet pushed; null when nothing is pending.
     */
    private ConsentStatus consentStatus;

    /**
     * @param engine         engine instance
     * @param publisherId    publisher id
     * @param appId        application id
     * @param adUnitIds    ids added to every ad request
     * @param unitSpecs one per ad type
     * @param activity       holding activity
     */
    public AdMobConsentAdapter(GameEngine engine, String publisherId, String appId, String[] adUnitIds, AdSpec[] unitSpecs, Activity activity) {
        super(engine, appId, adUnitIds);
        this.activity = activity;
        this.gameContext = (ActivityViewHost) engine.getScreenManager();
        this.publisherId = publisherId;
        // With no unit specs the SDK is never started, no volume listener is registered and no
        // units are added; only flag 128 is set.
        if (unitSpecs != null) {
            initAdsSdk();
            AudioMixer audioMixer = engine.getAudio();
            if (audioMixer != null) {
                audioMixer.addVolumeListener(this);
            }
            addUnits(unitSpecs);
        } else {
            addFlags(128);
        }
    }

    public AdMobConsentAdapter(GameEngine engine, String publisherId, String appId, AdSpec[] unitSpecs, Activity activity) {
        // Passes the base class's fixed static array as the ids added to every request.
        this(engine, publisherId, appId, getTestDeviceHashes(), unitSpecs, activity);
    }

    /**
     * Initiate the AdMob SDK
     */
    private void initAdsSdk() {
        if (!consentRequested) {
            consentRequested = true;
            if (publisherId != null) {
                MobileAds.a(activity, publisherId);
            } else {
                MobileAds.a(activity);
            }
        }
    }

    @Override
    public void dispose() {
        // The listener is removed before super.dispose runs; when no unit specs were given it was
        // never added.
        AudioMixer audioMixer = getCanvas().getAudio();
        if (audioMixer != null) {
            audioMixer.removeVolumeListener(this);
        }
        super.dispose();
    }

    @Override
    protected AdUnit createUnit(AdSpec adSpec) {
        AdUnit adUnit = null;
        int id = adSpec.getId();
        // Ids 1611 and 1612 both yield an interstitial carrying that id, the rewarded unit takes
        // no id here, and any other id returns null.
        switch (id) {
            case 1610: {
                adUnit = new RewardedAdapter(this, adSpec.getCount(), adSpec.getRate(), adSpec.getName(), activity);
                break;
            }
            case 1611:
            case 1612: {
                adUnit = new InterstitialAdapter(this, id, adSpec.getCount(), adSpec.getRate(), adSpec.getName(), activity);
                break;
            }
            case 1613: {
                adUnit = new BannerAdapter(this, id, adSpec.getCount(), adSpec.getRate(), adSpec.getName(), activity);
                break;
            }
        }
        return adUnit;
    }

    /**
     * Construct an ad request
     *
     * @return ad request
     */
    AdRequest buildAdRequest() {
        // A fresh builder per call, so each load reflects the ids and tag current at that moment.
        AdRequest.Builder builder = new AdRequest.Builder();
        String[] adUnitIds = getAdUnitIds();
        if (adUnitIds != null) {
            for (int id = 0; id < adUnitIds.length; id++) {
                builder.b(adUnitIds[id]);
            }
        }
        // Non-personalized ads only
        if (getTag() == 1) {
            // The extras bundle is attached through the AdMobAdapter class only when the tag is 1,
            // the value fromConsentValue maps to NON_PERSONALIZED.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.a(AdMobAdapter.class, extras);
        }
        return builder.a();
    }

    // VolumeListener
    @Override
    public void onVolumeChanged(float gain) {
        MobileAds.setAppVolume(gain);
    }

    @Override
    public void updateAll() {
        super.updateAll();
        // The consent SDK answers through onConsentInfoUpdated or onFailedToUpdateConsentInfo on
        // this object.
        ConsentInformation.getInstance(activity).requestConsentInfoUpdate(new String[]{getUnitId()}, this);
    }

    @Override
    public void transformFromIndex(int state) {
        super.transformFromIndex(state);
        // The field is cleared before pushing, so each received status is delivered once; a failed
        // update leaves any pending status as it is.
        if (consentStatus != null) {
            ConsentStatus consentStatus = this.consentStatus;
            this.consentStatus = null;
            pushConsentStatus(consentStatus);
        }
    }

    private void pushConsentStatus(ConsentStatus status) {
        // Minor is 1 when ConsentInformation.e() is true, else 0, and is sent together with the
        // mapped status.
        int minor = ConsentInformation.getInstance(activity).e() ? 1 : 0;
        AdvertManager adMgr = getOwner();
        adMgr.setAdvertState(toConsentValue(status), minor);
    }

    // ConsentInfoUpdateListener
    @Override
    public void onFailedToUpdateConsentInfo(String reason) {

    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        // Kept until the next state change pushes it
        this.consentStatus = consentStatus;
    }

    @Override
    public void setTag(int adStatus) {
        super.setTag(adStatus);
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        ConsentStatus oldStatus = consentInformation.f();
        ConsentStatus newStatus = fromConsentValue(adStatus);
        // Example: tag 2 maps to PERSONALIZED; if f() already reports PERSONALIZED nothing is
        // written, otherwise the new status is stored.
        if (!newStatus.equals(oldStatus) && !ConsentStatus.UNKNOWN.equals(newStatus)) {
            consentInformation.setConsentStatus(newStatus);
        }
    }

    final static int toConsentValue(ConsentStatus status) {
        // NON_PERSONALIZED gives 1, PERSONALIZED gives 2, anything else including null gives 0,
        // the inverse of fromConsentValue.
        int result = 0;
        if (ConsentStatus.NON_PERSONALIZED.equals(status)) {
            result = 1;
        } else if (ConsentStatus.PERSONALIZED.equals(status)) {
            result = 2;
        }
        return result;
    }

    /**
     * Any value other than 1 or 2 maps to UNKNOWN, which setTag then declines to write.
     */
    final static ConsentStatus fromConsentValue(int value) {
        ConsentStatus result = ConsentStatus.UNKNOWN;
        if (value == 1) {
            result = ConsentStatus.NON_PERSONALIZED;
        } else if (value == 2) {
            result = ConsentStatus.PERSONALIZED;
        }
        return result;
    }
}
