/*
 * Advert view whose bounds keep everything from bb except the Y extent, which collapses to zero;
 * for example, minY -1 and maxY 2 both become 0.
 */
package com.nornetor.engine.ads.chartboost;

import com.nornetor.ads.AdvertSession;
import com.nornetor.ads.AdvertView;
import com.nornetor.bounds.BoundingBox;

public class ChartboostResetTask extends AdvertView
{
    public ChartboostResetTask(AdvertSession parent, int type, int slotAddress, ChartboostAd slot)
    {
        super(parent, type, slotAddress, slot);
        addFlagsAt(2,4);
    }

    @Override
    protected BoundingBox combineBounds(BoundingBox bb, BoundingBox chr)
    {
        chr.set(bb);
        chr.minY=0;
        chr.maxY=0;
        return chr;
    }
}
