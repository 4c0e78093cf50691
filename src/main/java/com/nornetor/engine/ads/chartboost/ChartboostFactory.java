/*
 * Chartboost session that turns rule 1650 requests into ChartboostResetTask views over the
 * request's ChartboostAd slot, and passes every other rule to AdvertSession.createObject.
 */
package com.nornetor.engine.ads.chartboost;

import com.nornetor.ads.AdvertSession;
import com.nornetor.ads.AdvertViewRequest;
import com.nornetor.engine.core.GameEngine;

public class ChartboostFactory extends AdvertSession
{
    public ChartboostFactory(GameEngine ge)
    {
        super(ge);
    }

    @Override
    protected Object createObject(int rule, int b, Object host)
    {
        Object ev;
        switch (rule)
        {
            default:
                ev=super.createObject(rule,b,host);
                break;
            case 1650:
                // The slot must be a ChartboostAd, or the cast throws ClassCastException.
                ChartboostAd slot=(ChartboostAd)((AdvertViewRequest)host).getSlot();
                ev=new ChartboostResetTask(this,rule,b,slot);
                break;
        }
        return ev;
    }
}
