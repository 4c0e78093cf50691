package com.nornetor.d.al.a.scene;

import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.game.SaveGame;

/**
 * The level-name label (508/83): shows the title of the level that the current game's run plays.
 */
public class LevelNameNode extends SelectorView {

	public LevelNameNode(SocialScene scene, int width, int height, Binding config, SaveGame game) {
		super(scene, width, height, config);
		GameSession run = game.getRun();
		// Without a run there is no level, and the label keeps the binding's text.
		if (run != null) {
			setFormatter(new LiteralElement(run.getTitle().getTitle()));
		}
	}
}
