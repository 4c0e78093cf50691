/*
 * Chartboost ad manager that decides which placement id each request uses. The constructor takes
 * the default id from lookupId(-1, 0) and makes it both the override and the last id. setLastId
 * drops the override once a different id is recorded, and resolveId lets an active override
 * replace any id that was found. markReady pushes the override into the 1612 and 1610 units, and
 * createUnit builds placement caches for specs 1610 to 1612.
 */
package com.nornetor.engine.ads.chartboost;

import com.nornetor.ads.AdSpec;
import com.nornetor.ads.AdUnit;
import com.nornetor.ads.TypedAdManager;
import com.nornetor.engine.core.GameEngine;

public abstract class ChartboostAdapter extends TypedAdManager
{
    private final String defaultId;
    /**
     * While overrideId is non-null, every found id resolves to it. lastId is the id most recently
     * passed to setLastId.
     */
    private String overrideId, lastId;

    public ChartboostAdapter(GameEngine ge)
    {
        super("Chartboost", new ChartboostFactory(ge));
        addFlags(0x240);
        defaultId=lookupId(-1,0);
        setOverrideId(defaultId);
        setLastId(defaultId);
    }

    protected final void setOverrideId(String id)
    {
        overrideId=id;
    }
    protected final String getOverrideId()
    {
        return overrideId;
    }
    protected final void setLastId(String id)
    {
        lastId=id;
        // Example: with default id D, setLastId(E) clears the override and setLastId(D) keeps it.
        if (overrideId!=null && !defaultId.equals(lastId)) setOverrideId(null);
    }
    protected final String getLastId()
    {
        return lastId;
    }
    protected final String resolveId(int kind, int index)
    {
        String id=lookupId(kind,index);
        // A null lookup stays null even when an override is set, so the override only replaces ids
        // that exist.
        if (id!=null && overrideId!=null) id=overrideId;
        return id;
    }

    @Override
    public void markReady()
    {
        super.markReady();
        String id = getOverrideId();
        if (id != null)
        {
            if (findUnit(1612)!=null)
            {
                updateFromId(1612, id);
            }
            if (findUnit(1610)!=null)
            {
                updateFromId(1610, id);
            }
        }
    }

    private void updateFromId(int type, String id)
    {
        ChartboostPlacementCache cache=getAdByType(type);
        if (cache!=null)
        {
            ChartboostPlacement placement = cache.getPlacement(id);
            if (placement!=null) cache.applyPlacement(placement);
        }
    }

    @Override
    protected AdUnit createUnit(AdSpec spec)
    {
        switch (spec.getId())
        {
            case 1610:
            {
                ChartboostPlacementCache hdr = new ChartboostPlacementCache(this, spec.getId(), spec.getCount(), spec.getRate());
                hdr.addFlags(16);
                return hdr;
            }
            case 1611:
            {
                String id=spec.getName();
                // A named 1611 spec becomes the last id, which can clear the override.
                if (id!=null) setLastId(id);
                return new ChartboostPlacementCache(this, spec.getId(), spec.getCount(), spec.getRate());
            }
            case 1612:
                return new ChartboostPlacementCache(this, spec.getId(), spec.getCount(), spec.getRate());
        }
        return null;
    }

    protected abstract void configureAd(ChartboostResetTask adv);
    protected abstract void notifyEvent(int kind, String id);
    protected abstract String lookupId(int kind, int index);

    protected ChartboostPlacementCache getAdByType(int type)
    {
        return (ChartboostPlacementCache)findUnit(type);
    }

    protected ChartboostPlacementCache selectAd(String id)
    {
        ChartboostPlacementCache pc = null;
        // The 1611 unit serves only the last recorded id. Any other id, or a missing 1611 unit,
        // falls back to 1612.
        if (lastId!=null && lastId.equals(id))
        {
            pc=getAdByType(1611);
        }
        if (pc==null)
        {
            pc=getAdByType(1612);
        }
        return pc;
    }
}
