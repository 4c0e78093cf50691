package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.core.Sprite;

/**
 * The story page of kind 553: the config value is the page index (an Integer, read by the game's
 * own 553 screen), the config's own request the screen that follows the page. The page's
 * button asks for that screen.
 */
public class PromptScene extends SceneTitle
{
	private final Sprite next;

	public PromptScene(SocialScene app, int type, int subType, ViewConfig config)
	{
		super(app, type, subType, config);
		setDisplayTitle("ScenePrompt");
		next = config.getConfig();
	}

	@Override
	protected SceneNode getDefaultChild()
	{
		Dispatcher overlay = getOverlay();
		addChildNode(overlay);
		return overlay;
	}

	@Override
	protected boolean canHandle(SceneNode node)
	{
		if (node == getOverlayChild() && next != null)
		{
			// The page's button goes on to the next screen instead of back.
			getSceneManager().attach(next);
			return true;
		}
		return super.canHandle(node);
	}
}
