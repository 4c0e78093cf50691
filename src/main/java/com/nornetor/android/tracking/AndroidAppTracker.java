package com.nornetor.android.tracking;

import android.app.Activity;
import android.util.Log;

import com.nornetor.d.resource.ResourceBank;
import com.nornetor.engine.analytics.AppTracker;

/**
 * App tracker of an Android activity: the tracked events are written to the device log under the
 * activity's package name.
 */
public class AndroidAppTracker extends AppTracker
{
	private final String tag;

	public AndroidAppTracker(ResourceBank resources, Activity activity)
	{
		super(resources);
		this.tag = activity.getPackageName();
	}

	@Override
	protected void sendEvent(String gaEventName)
	{
		Log.i(tag, gaEventName);
	}

	@Override
	public void sendEventWithValue(String category, String action, String label, int value)
	{
		Log.i(tag, category + " " + action + " " + label + " " + value);
	}
}
