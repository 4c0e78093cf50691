/*
 * Registers the two ad providers with an advert manager and turns the device's ad-tracking setting
 * into a small integer code, which resolveAdTrackingState only reads when the store lookup reports
 * slot 3.
 */
package com.nornetor.android.ads;

import android.app.Activity;
import android.provider.Settings;

import com.nornetor.android.ads.primary.PrimaryAdProvider;
import com.nornetor.android.ads.secondary.SecondaryAdProvider;
import com.nornetor.android.app.ActivityHost;
import com.nornetor.ads.AdUtil;
import com.nornetor.ads.AdvertManager;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.StoreLookup;

public class AdsSetup extends AdUtil {
    /**
     * @return 2 when ad tracking is not limited, 1 when it is limited, 0 when the setting is missing
     */
    public static int getAdTrackingState(Activity activity) {
        int result = 0;

        try {
            // A missing setting throws SettingNotFoundException, caught below, so result stays 0;
            // a stored 0 yields 2 and any other stored value yields 1.
            int adTrackingEnabled = Settings.Secure.getInt(activity.getContentResolver(), "limit_ad_tracking");
            result = (adTrackingEnabled == 0) ? 2 : 1;
        } catch (Settings.SettingNotFoundException e) {
        }

        return result;
    }

    public static int resolveAdTrackingState(ActivityHost platform) {
        int trackingState = 0;
        StoreLookup storeLookup = platform.getStoreLookup();
        // A null store lookup or any other slot leaves the state at 0 without reading settings.
        if (storeLookup != null && storeLookup.getSlot() == 3) {
            trackingState = AdsSetup.getAdTrackingState(platform.getActivity());
        }
        return trackingState;
    }

    public static final void registerAdapters(GameEngine engine, Activity activity, AdvertManager parent) {
        parent.addSlot(new PrimaryAdProvider(engine, activity));
        parent.addSlot(new SecondaryAdProvider(engine, activity));
    }
}
