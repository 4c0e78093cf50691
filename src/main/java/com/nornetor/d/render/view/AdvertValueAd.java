/*
 * Advert slot storing one integer, taken from the flags argument and returned by getValue, while
 * needed, type and format go to AdvertSlot.
 */
package com.nornetor.d.render.view;

import com.nornetor.ads.AdManager;
import com.nornetor.ads.AdUnit;
import com.nornetor.ads.AdvertSlot;

public class AdvertValueAd extends AdvertSlot
{
    private final int value;

    public AdvertValueAd(AdManager host, AdUnit ot, int needed, int type, int format, int flags)
    {
        super(host,ot,needed,type,format);
        this.value=flags;
    }

    public final int getValue()
    {
        return value;
    }
}
