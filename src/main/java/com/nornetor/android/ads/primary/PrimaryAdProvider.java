package com.nornetor.android.ads.primary;

import android.app.Activity;

import com.nornetor.d.log.Logger;
import com.nornetor.engine.ads.chartboost.ChartboostAdapter;
import com.nornetor.engine.ads.chartboost.ChartboostResetTask;
import com.nornetor.engine.core.GameEngine;

/**
 * The Chartboost ad manager of an Android activity, registered after the AdMob adapter. The
 * Chartboost SDK is not part of this build: no placement id is configured and no unit is added, so
 * this provider serves no advert.
 */
public class PrimaryAdProvider extends ChartboostAdapter
{
	private final Activity activity;

	public PrimaryAdProvider(GameEngine engine, Activity activity)
	{
		super(engine);
		this.activity = activity;
	}

	/**
	 * Runs from the base constructor; no placement id is configured for any kind.
	 */
	@Override
	protected String lookupId(int kind, int index)
	{
		return null;
	}

	@Override
	protected void configureAd(ChartboostResetTask adv)
	{
		Logger.log("PrimaryAdProvider", "configureAd", "no Chartboost SDK in " + activity.getPackageName());
	}

	@Override
	protected void notifyEvent(int kind, String id)
	{
		Logger.log("PrimaryAdProvider", "notifyEvent", formatName(kind) + " " + id);
	}
}
