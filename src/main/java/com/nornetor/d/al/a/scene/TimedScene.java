/*
 * Base for scenes that queue a media resource with showPage and start it once their kind becomes
 * positive. onKindSet plays slot 0 through the state tracker only when no scene request is
 * pending, the scene is active and no playback is running. If playback then starts, the value
 * written into timeoutSlot is copied to stateId. The playback tracker is ticked on applyStyle and
 * on deactivation.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.engine.core.AppScreen;
import com.nornetor.audio.ChannelTracker;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.al.animation.ViewConfig;

/** Scene that plays a media resource and takes its state from the playback result. */
public abstract class TimedScene extends PromptScene
{
	/**
	 * Taken once from nextSceneId when the class is initialised and shared by every subclass; the
	 * constructor stores it in slot 1.
	 */
	protected static final int sceneId = nextSceneId ();

	private int stateId;
	private boolean autoAdvance;
	private final ChannelTracker playbackTracker = new ChannelTracker ();
	/**
	 * One-element output array filled by playSlotAt; it is read only when playback has become
	 * active.
	 */
	private int[] timeoutSlot = new int [1];
	
	public TimedScene (SocialScene w, int depth, int userKindId, ViewConfig config, int defaultMessage)
	{
		super (w, depth, userKindId, config);
		this.stateId = defaultMessage;
		setSlot (0, -2);
		setSlot (1, sceneId);
	}
	
	public final int getStateId ()
	{
		return stateId;
	}
	
	/**
	 * @param imgName the media resource to load
	 * @param timeout flag passed on when playback starts
	 */
	public void showPage (String imgName, boolean timeout)
	{
		this.autoAdvance = timeout;
		getStateTracker ().addSound (1, 0, imgName);
	}
	
	@Override
	public void applyStyle (ResourceBank b)
	{
		super.applyStyle (b);
		playbackTracker.tick ();
	}

	@Override
	public void onPostLayout ()
	{
		super.onPostLayout ();
		if (hasFlagWord (3, 262144))
		{
			AppScreen sm = getSceneManager ();
			sm.attach (getStyle ());
		}
	}
	
	@Override
	public void onDeactivate ()
	{
		super.onDeactivate ();
		playbackTracker.tick ();
		clearRendering (1);
	}
	
	@Override
	protected void onKindSet (int newKind)
	{
		super.onKindSet (newKind);
		if (!getSceneManager ().hasPendingRequest () && !isInactive ())
		{
			if (newKind > 0 && !playbackTracker.isActive ())
			{
				getStateTracker ().playSlotAt (0, 0, 2, autoAdvance, timeoutSlot, playbackTracker);
				if (playbackTracker.isActive ())
				{
					stateId = timeoutSlot [0];
				}
			}
		}
	}
}
