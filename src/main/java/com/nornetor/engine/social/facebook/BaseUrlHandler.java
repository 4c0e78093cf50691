package com.nornetor.engine.social.facebook;

import com.nornetor.d.game.NamedLabel;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.gameservices.ServiceBase;

/**
 * Base of the Facebook service, registered under the platform id "FACEBOOK": it opens links and
 * posts neither scores nor achievements. Links open in the web form unless a subclass finds an
 * app that takes them.
 */
public abstract class BaseUrlHandler extends ServiceBase
{
	public BaseUrlHandler(GameEngine app)
	{
		super(app, "FACEBOOK");
	}

	@Override
	protected String getLink(String url)
	{
		return url;
	}

	@Override
	protected String getAltLink(String url)
	{
		return url;
	}

	@Override
	protected boolean recordProgress(NamedLabel achievement, String id, int percent)
	{
		return false;
	}

	@Override
	protected boolean tryStart()
	{
		return false;
	}

	@Override
	protected boolean tryFinish()
	{
		return false;
	}
}
