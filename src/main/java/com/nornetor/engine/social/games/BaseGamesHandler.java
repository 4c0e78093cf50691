package com.nornetor.engine.social.games;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.gameservices.ServiceBase;

/**
 * Base of the games service (leaderboards and achievements), registered under the platform id
 * "GOOGLE". It has no link form of its own, so the home URI stays as it is.
 */
public abstract class BaseGamesHandler extends ServiceBase
{
	public BaseGamesHandler(GameEngine app)
	{
		super(app, "GOOGLE");
	}

	/**
	 * No app link exists for the games service; null keeps the home URI.
	 */
	@Override
	protected String getLink(String href)
	{
		return null;
	}

	@Override
	protected String getAltLink(String href)
	{
		return href;
	}
}
