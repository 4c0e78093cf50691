/*
 * Ad unit that keeps one ChartboostPlacement per id and tracks its state through callbacks:
 * onHidden sets 0, and onVisibility sets 3 when shown and 1 otherwise. Requests resolve width and
 * height to an id through the adapter. applyPlacement tells the adapter about a placement only
 * while it is in state 1. tryShow passes each view the superclass shows to the adapter's
 * configureAd.
 */
package com.nornetor.engine.ads.chartboost;

import com.nornetor.ads.AdDescriptor;
import com.nornetor.ads.AdUnit;
import com.nornetor.ads.AdvertSlot;
import com.nornetor.ads.AdvertView;
import com.nornetor.ads.TypedAdManager;
import com.nornetor.engine.core.AppScreen;

import java.util.Hashtable;

public class ChartboostPlacementCache extends AdUnit
{
    /**
     * Keyed by placement id; entries are created on first lookup and never removed here.
     */
    private Hashtable placements=new Hashtable();

    public ChartboostPlacementCache(ChartboostAdapter parent, int type, int pool, float rate)
    {
        super(parent, type, pool, rate);
        addFlags(5);
    }

    public final ChartboostPlacement getPlacement(String id)
    {
        ChartboostPlacement chr;
        // A null id gives no placement and creates nothing.
        if (id==null) chr=null;
        else
        {
            chr=(ChartboostPlacement)placements.get(id);
            if (chr==null)
            {
                chr=new ChartboostPlacement(id);
                placements.put(id, chr);
            }
        }
        return chr;
    }

    public final ChartboostPlacement getPlacementFor(int width, int height)
    {
        ChartboostAdapter cba=(ChartboostAdapter)getParent();
        String id=cba.resolveId(width,height);
        return getPlacement(id);
    }

    @Override
    protected boolean tryShow(AppScreen appScreen, AdvertView a)
    {
        boolean ok=super.tryShow(appScreen, a);
        // Only a view the superclass agreed to show is configured, and it must be a
        // ChartboostResetTask.
        if (ok)
        {
            ((ChartboostAdapter)getParent()).configureAd((ChartboostResetTask)a);
        }
        return ok;
    }

    @Override
    public void onLoad(Object data)
    {
        super.onLoad(data);
        ChartboostPlacement placement=getPlacement((String)data);
        applyPlacement(placement);
    }

    @Override
    public int stateFor(AdDescriptor desc)
    {
        ChartboostPlacement cba=getPlacementFor(desc.width, desc.height);
        // When no id can be resolved, this reports 3, the same state a shown placement holds.
        return cba==null?3:cba.getState();
    }

    void applyPlacement(ChartboostPlacement cp)
    {
        // States 0 and 3 send nothing, so a hidden or showing placement is not announced.
        if (cp.getState()==1)
        {
            ((ChartboostAdapter) getParent()).notifyEvent(getX(), cp.getName());
        }
    }

    @Override
    public void markRequested(AdDescriptor desc)
    {
        super.markRequested(desc);
        ChartboostPlacement cp=getPlacementFor(desc.width, desc.height);
        if (cp!=null) applyPlacement(cp);
    }

    @Override
    protected AdvertSlot buildEvent(AdDescriptor desc, int[] used, float[] pos)
    {
        used[0]=getKind();
        pos[0]=getWeight();
        // Uses kind KIND_NATIVE and type 1650, the rule ChartboostFactory builds as a
        // ChartboostResetTask, and the placement name resolved for this size.
        return new ChartboostAd(getParent(), this, TypedAdManager.KIND_NATIVE, 1650, 0, getPlacementFor(desc.width, desc.height).getName());
    }

    @Override
    public void onHidden(Object data)
    {
        super.onHidden(data);
        ChartboostPlacement cp=getPlacement((String)data);
        cp.setState(0);
    }

    @Override
    public void onVisibility(Object data, boolean show)
    {
        super.onVisibility(data,show);
        ChartboostPlacement cp=getPlacement((String)data);
        if (show) cp.setState(3);
        else cp.setState(1);
    }
}
