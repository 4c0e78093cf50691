package com.nornetor.android.ads.secondary;

import android.app.Activity;

import com.nornetor.ads.AdSpec;
import com.nornetor.ads.AdUnit;
import com.nornetor.d.platform.unity.UnityPlatformBase;
import com.nornetor.engine.core.GameEngine;

/**
 * The Unity ad manager of an Android activity, registered last. The Unity Ads SDK is not part of
 * this build, so no spec gives a unit and this provider serves no advert.
 */
public class SecondaryAdProvider extends UnityPlatformBase
{
	public SecondaryAdProvider(GameEngine engine, Activity activity)
	{
		super(engine);
	}

	@Override
	protected AdUnit createUnit(AdSpec spec)
	{
		return null;
	}
}
