/*
 * Advert slot pairing a text source with a label string. AdvertFactory rule 1651 uses
 * getSourceText to name the bound reference and getText as the binding label.
 */
package com.nornetor.d.render.view;

import com.nornetor.ads.AdManager;
import com.nornetor.ads.AdUnit;
import com.nornetor.ads.AdvertSlot;
import com.nornetor.d.aj.text.ElementCounter;

public class AdvertLabel extends AdvertSlot
{
    private ElementCounter source;
    private String text;

    public AdvertLabel(AdManager parent, AdUnit placement, int kind, ElementCounter source, String text, int a, int b)
    {
        super(parent,placement,kind,a,b);
        this.source=source;
        this.text=text;
    }

    /**
     * Reads only element 0 of the source, so source must not be null.
     */
    public String getSourceText()
    {
        return source.textAt(0);
    }
    public String getText()
    {
        return text;
    }
}
