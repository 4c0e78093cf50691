/*
 * A sky scene that passes its arguments to its base together with four fixed fractions: 3/8, 0.65,
 * 0.7 and 0.65.
 */
package com.game.scene;

import com.nornetor.d.tag.Attribute;
import com.nornetor.d.l.d.c.result.SkySceneBase;
import com.nornetor.d.al.animation.ViewConfig;

public class PanelSprite extends SkySceneBase {
	public PanelSprite(LevelSelectScene parent, int holderIndex, int myIndex, ViewConfig c, Attribute m) {
		super(parent, holderIndex, myIndex, c, m, 3/8f, 0.65f, 0.7f, 0.65f);
	}
}
