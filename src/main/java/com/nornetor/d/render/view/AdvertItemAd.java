/*
 * Advert slot carrying one Product. AdvertSystem.findSlot matches slots by this exact instance,
 * and AdvertFactory rule 1652 reads it to build the offer view.
 */
package com.nornetor.d.render.view;

import com.nornetor.ads.AdManager;
import com.nornetor.ads.AdUnit;
import com.nornetor.ads.AdvertSlot;
import com.nornetor.inapp.Product;

/**
 * This is for in app purchase items
 */
public class AdvertItemAd extends AdvertSlot
{
    private final Product item;

    public AdvertItemAd(AdManager parent, AdUnit placement, int kind, int a, int b, Product item)
    {
        super(parent,placement,kind,a,b);
        this.item=item;
    }

    public Product getItem()
    {
        return item;
    }
}
