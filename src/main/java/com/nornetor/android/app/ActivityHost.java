package com.nornetor.android.app;

import android.app.Activity;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.SceneFactory;

/**
 * Engine that lives inside an Android activity. The activity is the engine's scene factory, so it
 * is known from the first step of the engine's construction on.
 */
public abstract class ActivityHost extends GameEngine
{
	public ActivityHost(SceneFactory activity)
	{
		super(activity);
	}

	/**
	 * The activity that hosts this engine.
	 */
	public final Activity getActivity()
	{
		return (Activity) getPlatform();
	}

	/**
	 * True between the activity's resume and its pause, that is after onReactivate and before the
	 * next onDeactivate. Frames are only ticked while the host is active.
	 */
	public final boolean isActive()
	{
		return runState == 2;
	}
}
