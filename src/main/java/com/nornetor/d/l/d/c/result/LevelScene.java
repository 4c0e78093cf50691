package com.nornetor.d.l.d.c.result;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.gfx.SceneLayer;
import com.nornetor.scene.mesh.RenderPass;
import com.nornetor.scene.mesh.StereoNode;
import com.nornetor.d.al.a.scene.SocialScene;

/**
 * The game's own UI scene, the one on the engine's scene stack. It is laid out on the same 800x480
 * base as the engine's default camera scene, and in stereo when the engine has a render pass.
 */
public abstract class LevelScene extends SocialScene {
	public LevelScene(GameEngine engine) {
		this(engine, layerFor(engine));
	}

	private LevelScene(GameEngine engine, SceneLayer layer) {
		super(engine, layer, (LayoutNode) layer.newObjectOfType(105), 800, 480);
		if (getNode() instanceof StereoNode) {
			((StereoNode) getNode()).setMode(1, 2);
		}
	}

	/**
	 * Called once the engine has a purchase manager (BaseGameScreen.onInit); the game's scenes
	 * override it to add the artwork of the products on sale.
	 */
	public void setPurchaseManager(PurchaseManager pm) {
	}

	private static SceneLayer layerFor(GameEngine engine) {
		RenderPass pass = engine.getRenderPass();
		return pass == null ? engine.getImageSurface().getLoader() : pass.getFrameState();
	}
}
