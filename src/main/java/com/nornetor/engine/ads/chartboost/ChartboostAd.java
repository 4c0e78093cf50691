/*
 * Advert slot naming one Chartboost placement. ChartboostPlacementCache.buildEvent creates it from
 * the resolved placement, and getLabel returns that name.
 */
package com.nornetor.engine.ads.chartboost;

import com.nornetor.ads.AdManager;
import com.nornetor.ads.AdUnit;
import com.nornetor.ads.AdvertSlot;

public class ChartboostAd extends AdvertSlot
{
    private final String placementName;

    public ChartboostAd(AdManager parent, AdUnit placement, int kind, int type, int format, String label)
    {
        super(parent, placement, kind, type, format);
        placementName=label;
    }

    public final String getLabel()
    {
        return placementName;
    }
}
