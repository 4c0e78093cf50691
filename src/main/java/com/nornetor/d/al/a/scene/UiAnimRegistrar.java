/*
 * Registers the UI animation tasks on a SocialScene: one SimpleAnimTask per id, each tied to the
 * layer table at the same index, using track flags 9 for RenderFactory scenes and 3 otherwise.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.gfx.SceneLayer;
import com.nornetor.d.n.animation.SimpleAnimTask;
import com.nornetor.scene.mesh.RenderFactory;

public abstract class UiAnimRegistrar {
	private static final int[] animIds = new int[]{508, 510};
	private static final int[] animTable = {0, SocialScene.userButtonId, 2, SocialScene.userButtonAction, Integer.MIN_VALUE, SocialScene.userButtonIconFrame, -2147483646, SocialScene.userButtonActiveFrame, 3, SocialScene.userButtonActiveValue, 4, SocialScene.userButtonDisabledValue, -2147483645, SocialScene.userButtonActiveValue, -2147483644, SocialScene.userButtonDisabledValue};
	/**
	 * animIds and animLayers are read by the same index, so they must keep the same length.
	 */
	private static final int[][] animLayers = new int[][] {animTable, {0, SocialScene.titleId}};
	public static void registerUiAnims(SocialScene m, SceneLayer scene) {
		int idx = 0;
		while (idx < animIds.length)	{
			SimpleAnimTask mod;
			int trackFlags = (scene instanceof RenderFactory) ? 9 : 3;
			mod = new SimpleAnimTask(animIds[idx], -2, trackFlags, "anim_ui", animLayers[idx]);
			m.addTileGroup(mod);
			++idx;
		}
	}
}
