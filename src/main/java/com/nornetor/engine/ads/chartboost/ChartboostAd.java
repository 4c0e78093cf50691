package com.nornetor.engine.ads.chartboost;

import com.nornetor.ads.AdManager;
import com.nornetor.ads.AdUnit;
import com.nornetor.ads.AdvertSlot;

/**
 * Ad slot that also carries a label, fixed at construction and read through getLabel.
 */
public class ChartboostAd extends AdvertSlot
{
    private final String label3;

    public ChartboostAd(AdManager parent, AdUnit placement, int kind, int type, int format, String label)
    {
        super(parent, placement, kind, type, format);
        label3=label;
    }

    public final String getLabel()
    {
        return label3;
    }
}
