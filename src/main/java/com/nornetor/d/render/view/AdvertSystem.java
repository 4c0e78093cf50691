/*
 * Ad manager that keeps a cache of advert slots and picks one per request. selectSlot routes by
 * descriptor format, and the subclass's indexFor returns a cache index; it may also queue more
 * indices through removeAd and removeIfStale. The built and pending paths clear that queue first,
 * so they see only this request's indices. Product slots come from the purchase table. The string
 * table is taken from the AdvertFactory scene on a bank change, after which onReady runs.
 */
package com.nornetor.d.render.view;

import com.nornetor.ads.AdDescriptor;
import com.nornetor.ads.AdManager;
import com.nornetor.ads.AdUnit;
import com.nornetor.ads.AdvertSlot;
import com.nornetor.ads.AdvertSlotSet;
import com.nornetor.arrays.IntArray;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.math.MathUtil;
import com.nornetor.d.resource.CachedResource;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceCallback;
import com.nornetor.d.resource.ResourceLoader;
import com.nornetor.d.resource.ResourceUtil;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.engine.naming.StringTable;

import java.io.IOException;

public abstract class AdvertSystem extends AdManager implements ResourceCallback, ResourceLoader
{
    /**
     * Stays null until a bank change finds a string table; while it is null, each bank change
     * tries again and calls onReady.
     */
    protected StringTable renderer;
    private ObjectArray cache=new ObjectArray(8, 8);
    /**
     * Cache indices gathered for the current request; removeAd is the only method that adds to it.
     */
    private IntArray pending=new IntArray(8,8);
    /**
     * Read by AdvertFactory when it builds product offer views.
     */
    final int tier;

    public AdvertSystem(AdvertFactory host, PurchaseManager advertConfig, int tier)
    {
        super("AdvertSystemBasic",host);
        this.tier=tier;
        setTag(1);
    }

    protected final PurchaseManager getAdvertConfig()
    {
        return getCanvas().getPurchases();
    }

    protected void addSlot(AdvertSlot s)
    {
        cache.add(s);
    }

    protected boolean addItemFor(int addr, AdUnit ot, int opt, String start)
    {
        // Returns false when there is no purchase manager, the product id is unknown or the
        // product lacks flag 1024.
        boolean ok=false;
        PurchaseManager c=getAdvertConfig();
        if (c!=null)
        {
            Product item=c.getProductTable().findProduct(start);
            if (item!=null && item.hasFlag(1024))
            {
                // 1652 is the item rule AdvertFactory handles, used for placements of kind 1613.
                // 1655 has no case there and reaches the superclass.
                int type= ot.getKind() ==1613?1652:1655;
                AdvertItemAd ica=new AdvertItemAd(this, ot, addr, type, opt, item);
                addSlot(ica);
                ok=true;
            }
        }
        return ok;
    }

    public AdvertSlot getAdAt(int need)
    {
        // Every selection path resolves cache indices through this FourCc lookup.
        return (AdvertSlot)FourCc.findCodeIn(cache, need);
    }

    protected AdvertSlot findSlot(AdUnit placement, String id)
    {
        AdvertSlot found=null;
        PurchaseManager pm=getAdvertConfig();
        if (pm!=null)
        {
            Product item=pm.getProductTable().findProduct(id);
            if (item!=null)
            {
                // Linear scan in which the first AdvertItemAd on the same placement holding the
                // same Product instance wins; products are compared by identity, not by equals.
                int i=0, ch=cache.getSize();
                while (i<ch)
                {
                    AdvertSlot adv=(AdvertSlot) cache.elementAt(i);
                    if (adv.getPlacement()==placement)
                    {
                        if (adv instanceof AdvertItemAd)
                        {
                            if (((AdvertItemAd)adv).getItem()==item)
                            {
                                found=adv;
                                break;
                            }
                        }
                    }
                    i++;
                }
            }
        }
        return found;
    }

    final AdvertSlot selectSlot(AdDescriptor pt, int[] res)
    {
        // Formats 1610 and 1611 take the index as it is, 1612 can draw from pending and 1613 can
        // build a set. Any other format returns null and leaves res untouched.
        switch (pt.format)
        {
            case 1610:
            case 1611:
                return selectDirect(pt, res);
            case 1612:
                return selectPending(pt, res);
            case 1613:
                return selectBuilt(pt, res);
            default:
                return null;
        }
    }

    protected final AdvertSlot selectBuilt(AdDescriptor pt, int[] pos)
    {
        prepareRequest();
        AdvertSlot adv;
        // Mode 4 marks a set, 5 a single slot and 0 no index. KIND_B drops the mode to 1 unless
        // randomInt(4) returns 0.
        int mode=4;
        int interest=indexFor(pt);
        if (interest!=-1)
        {
            if (interest==KIND_B)
            {
                // An empty pending list gives a null set, but the mode is still written.
                adv = createSlotSet(interest, pending);
                if (MathUtil.randomInt(4) != 0) mode=1;
            }
            else if (interest==KIND_C)
            {
                adv = createSlotSet(interest, pending);
            }
            else if (interest==KIND_D)
            {
                adv = createSlotSet(interest, pending);
            }
            else
            {
                adv=getAdAt(interest);
                mode=5;
            }
        }
        else
        {
            adv=null;
            mode=0;
        }
        pos[0]=mode;
        return adv;
    }

    protected final AdvertSlot selectPending(AdDescriptor pt, int[] pos)
    {
        prepareRequest();
        AdvertSlot adv;
        int mode=0, interest=indexFor(pt);
        if (interest!=-1)
        {
            // KIND_A swaps the index for a random pending entry. For example, with pending [3, 9]
            // and randomInt returning 1, index 9 is used; an empty list turns it into -1.
            if (interest==KIND_A) {
                int ch = pending.getSize();
                if (ch == 0) interest = -1;
                else
                {
                    ch = MathUtil.randomInt(ch);
                    interest = pending.get(ch);
                }
            }
            else mode=5;
            if (interest!=-1)
            {
                adv = getAdAt(interest);
                // For KIND_A the mode is the placement kind of the chosen slot; any other index
                // uses 5.
                if (mode==0) mode = adv.getPlacement().getKind();
            }
            else adv=null;
        }
        else adv=null;
        pos[0]=mode;
        return adv;
    }

    protected final AdvertSlot selectDirect(AdDescriptor pt, int[] pos)
    {
        AdvertSlot adv;
        // There is no prepareRequest here, so pending keeps whatever the last request gathered.
        int mode=0;
        int interest=indexFor(pt);
        if (interest!=-1)
        {
            adv=getAdAt(interest);
            mode=5;
        }
        else adv=null;
        pos[0]=mode;
        return adv;
    }

    protected abstract int indexFor(AdDescriptor pt);

    protected void prepareRequest()
    {
        pending.clear();
    }

    protected void removeAd(int adt)
    {
        // The index is queued only if the cache holds a slot for it.
        if (getAdAt(adt)!=null) pending.add(adt);
    }

    protected void removeIfStale(int pos)
    {
        AdvertSlot pc=getAdAt(pos);
        // Queued only while its product reports isDone false; other slot types are never queued
        // here.
        if (pc instanceof AdvertItemAd && !((AdvertItemAd)pc).getItem().isDone()) removeAd(pos);
    }

    private AdvertSlotSet createSlotSet(int kind, IntArray items)
    {
        AdvertSlotSet set;
        int ch=items.getSize();
        // Slots keep pending order: pending [3, 7] yields the slots at 3 and then 7.
        if (ch==0) set=null;
        else
        {
            AdvertSlot slots[] = new AdvertSlot[ch];
            int i = 0;
            while (i < ch) {
                slots[i] = getAdAt(items.get(i));
                i++;
            }
            // The set goes under unit 1613 with rule 1654, which AdvertFactory builds as an
            // AdvertSequence. KIND_D passes 1 where the other kinds pass 0.
            set = new AdvertSlotSet(this, findUnit(1613), kind, 1654, kind==KIND_D?1:0, slots);
        }
        return set;
    }

    @Override
    public void onBankChanged(ResourceBank bank)
    {
        super.onBankChanged(bank);
        if (renderer==null)
        {
            AdvertFactory ad=(AdvertFactory)getHost();
            ListScene child = ad.releaseChildren();
            renderer=child.getStringTable();
            onReady();
        }
    }

    public String[] getTags(int type)
    {
        // Only format 4 has tags, and the shared AdvertCounterAd array is returned.
        return supportsType(type)?AdvertCounterAd.names:null;
    }

    @Override
    public String getDefaultName(int type)
    {
        String[] n=getTags(type);
        return n!=null?n[0]:null;
    }

    @Override
    public void load(CachedResource resource) throws IOException
    {
        // The resource is retargeted to the classified type and this system after the loader is
        // chosen and before it runs.
        int type=ResourceUtil.classifyType(resource.getTargetGroup());
        ResourceLoader area= getHost().getRenderState().getLoader(type);
        resource.setTargetGroup(type,this);
        area.load(resource);
    }

    @Override
    public void onLoadEvent(CachedResource polygon, int location, Object data)
    {
        // Only location 0 is forwarded, as event 0; all other locations are dropped.
        if (location==0)
        {
            polygon.notifyEvent(0, data);
        }
    }

    @Override
    public void save(CachedResource polygon, Object data) throws IOException
    {
        // Nothing is written; the resource is sent event 2 with false.
        polygon.notifyEvent(2,Boolean.FALSE);
    }

    // Called once the string table has been picked up from the scene.
    protected void onReady()
    {
    }

    @Override
    public boolean supportsType(int format)
    {
        return format==4;
    }

    @Override
    public void flush()
    {
    }
}
