/*
 * Shows a single text box once the game is completed, and closes the current level when the scene
 * deactivates. getDefaultChild creates a box, gives the scene a title reference and adds a message
 * text node formatted with layout 2 and size argument 36. The box is then set as the overlay's
 * primary child.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.FloatControl;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.text.font.TextLayout;

public class GameCompletedScene extends SceneTitle {
	public GameCompletedScene(SocialScene main, int numButtons, int numListers, ViewConfig base) {
		super(main, numButtons, numListers, base);

		setDisplayTitle("SceneGameCompleted");
	}

	@Override
	protected SceneNode getDefaultChild() {
		ListScene ls = getApp();
		Dispatcher dispatcher = getOverlay();
		
		FloatControl box = (FloatControl) ls.newObjectNoData(505, 0);
		TextLayout layout = ls.getNode(2);
		accepts(ls.newRefAt(1734571113));
		TextNode message = ls.createTextNode();
		message.setFormat(ls.newRefAt(1734571109), layout, 36);
		box.addChild(message);
		dispatcher.setPrimaryChild(box);
		
		return dispatcher;
	}


	@Override
	public void onDeactivate() {
		// The superclass deactivates first, then the level is closed.
		super.onDeactivate();
		((BaseGameScreen) getGameManager()).closeLevel();
	}
}
