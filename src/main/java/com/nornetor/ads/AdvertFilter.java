package com.nornetor.ads;

import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.Region;

/**
 * A custom filter for adverts.
 */
public class AdvertFilter extends AdRule
{
	/**
	 * @param parent Generally the {@link AdvertManager}.
	 */
	public AdvertFilter(AdvertManager parent)
	{	super(parent, null, (Region[])null);
	}
	
	/**
	 * Rejects only while adverts are suppressed, and then only for interstitial or video formats
	 * or screens whose frame passes hasFlagWord(3, 1024). A null screen is judged by format alone.
	 */
	@Override
	public boolean accepts(AdDescriptor desc, AdManager m)
	{	if (getGroup().shouldSuppressAdverts())
		{	final AppScreen e=desc.getAd();
			if ((e!=null&&e.getCurrentView().hasFlagWord(3, 1024))||AdUtil.isInterstitialOrVideo(desc.format))
			{	return false;
			}
		}
		return true;
	}
}
