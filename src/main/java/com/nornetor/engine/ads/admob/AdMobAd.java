/*
 * Abstract ad manager named AdMob that owns a new AdvertSession for the engine and keeps the unit
 * id given at construction for subclasses.
 */
package com.nornetor.engine.ads.admob;

import com.nornetor.ads.AdvertSession;
import com.nornetor.ads.TypedAdManager;
import com.nornetor.engine.core.GameEngine;

public abstract class AdMobAd extends TypedAdManager
{
    private final String unitId;

    public AdMobAd(GameEngine ge, String unitId)
    {
        super("AdMob", new AdvertSession(ge));
        this.unitId = unitId;
        addFlags(0x240);
    }

    protected final String getUnitId()
    {
        return unitId;
    }
}
