/*
 * Exit confirmation menu: its labels come from one string reference, and pressing confirm asks the
 * game to exit.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.al.animation.ViewConfig;

public class AppExitScene extends BaseMenuScene
{

	public AppExitScene (SocialScene w, int depth, int userKindId, ViewConfig config)
	{
		super (w, depth, userKindId, config);
		setDisplayTitle ("SceneAppExit");
	}

	@Override
	protected ElementCounter getLabels ()
	{
		return getApp ().newRefAt (2019651696);
	}

	@Override
	protected void onConfirmPressed ()
	{
		getGame ().requestExit ();
	}
}
