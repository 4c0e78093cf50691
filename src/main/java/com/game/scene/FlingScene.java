/*
 * A base game screen that sets its offset to 1 on both axes, registers the "Fling" localization
 * key, and turns on scene transparency in its options.
 */
package com.game.scene;

import com.nornetor.d.properties.PropertySet;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.l.d.c.result.BaseGameScreen;

public abstract class FlingScene extends BaseGameScreen {
	public FlingScene(GameEngine engine) {
		super(engine);
		setOffset(1, 1);
		engine.getLocalization().addKey("Fling");
	}
	
	@Override
	protected void initOptions(PropertySet map) {
		super.initOptions(map);
		map.setBoolean("SCREEN_ADD_SCENE_TRANSPARENCY", true);
	}
}
