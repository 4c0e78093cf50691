/*
 * Advert slot that adds each onKindSet value to count, but only while target5 is set. names is the
 * XmlConstants.EXTENSIONS array itself, which AdvertSystem.getTags returns for format 4.
 */
package com.nornetor.d.render.view;

import com.nornetor.ads.AdvertSlot;
import com.nornetor.d.n.texture.TileSelector;
import com.nornetor.xmldata.XmlConstants;

public class AdvertCounterAd extends AdvertSlot
{
    public static final String[] names= XmlConstants.EXTENSIONS;
    private int count;
    private TileSelector target5;

    @Override
    public void onKindSet(int a)
    {
        if (hasTarget()) count+=a;
    }

    public boolean hasTarget()
    {
        return target5 !=null;
    }

    protected AdvertCounterAd()
    {
        super(null,null,0,0,0);
    }
}
