/*
 * Advert slot holding a ServiceBase that is fixed at construction and returned by getImage. The
 * luminary argument becomes the image, and the remaining values go to AdvertSlot.
 */
package com.nornetor.d.render.view;

import com.nornetor.ads.AdManager;
import com.nornetor.ads.AdUnit;
import com.nornetor.ads.AdvertSlot;
import com.nornetor.gameservices.ServiceBase;

public class AdvertImageAd extends AdvertSlot
{
    private final ServiceBase image;

    public AdvertImageAd(AdManager parent, AdUnit placement, int kind, ServiceBase luminary, int a, int b)
    {
        super(parent,placement,kind,a,b);
        image=luminary;
    }

    public final ServiceBase getImage()
    {
        return image;
    }
}
