/*
 * Menu scene titled SceneGameWorldExit; its label comes from the string table, and confirming ends
 * the game through the game screen's showGameOver.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.al.animation.ViewConfig;

public class WorldExitScene extends BaseMenuScene {
	public WorldExitScene (SocialScene p1, int kind, int flags, ViewConfig vc) {
		super(p1, kind, flags, vc);
		setDisplayTitle("SceneGameWorldExit");
	}

	@Override
	protected ElementCounter getLabels() {
		StringTable table = getResources();
		return createLabel(table.getDescription(2020041059));
	}

	@Override
	protected void onConfirmPressed() {
		BaseGameScreen gameScreen = (BaseGameScreen) getGameManager();
		gameScreen.showGameOver();
	}
}
