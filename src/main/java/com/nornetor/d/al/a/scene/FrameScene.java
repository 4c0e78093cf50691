package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.FloatControl;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.gameservices.ServiceBase;

/**
 * The page of a game service (kind 527), opened by the service's settings button with the service
 * as the config value: a row with its sign-in button and one with its home button, where the
 * service has them.
 */
public class FrameScene extends SceneTitle
{
	private final ServiceBase service;

	public FrameScene(SocialScene app, int type, int subType, ViewConfig config)
	{
		super(app, type, subType, config);
		setDisplayTitle("SceneFrame");
		service = (ServiceBase) config.value;
	}

	@Override
	protected SceneNode getDefaultChild()
	{
		Dispatcher overlay = getOverlay();
		FloatControl rows = (FloatControl) getApp().newObjectNoData(505, 0);
		StateNode signIn = service.getSignInButton(this);
		if (signIn != null)
		{
			rows.childAdded(signIn);
		}
		StateNode home = service.getHomeButton(this);
		if (home != null)
		{
			rows.childAdded(home);
		}
		addChildNode(overlay);
		overlay.setPrimaryChild(rows);
		return overlay;
	}
}
