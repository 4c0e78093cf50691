package com.nornetor.d.l.d.c.result;

import com.nornetor.actor.BaseEffect;
import com.nornetor.actor.GameEntityFactory;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.gfx.SceneLayer;
import com.nornetor.scene.mesh.RenderPass;
import com.nornetor.scene.mesh.StereoNode;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.d.al.animation.ViewConfig;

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

	/**
	 * Builds this layer's own scenes; every other kind goes to SocialScene. 528 is the info pages
	 * of a button filter, 539 the failed screen with its taunts, 553 the story page of a level set,
	 * 556 the play screen and 600 the ammo tile bar of the play screen's button group.
	 */
	@Override
	protected Object createObject(int eltType, int eltSubType, Object eltValue) {
		switch (eltType) {
		case 528:
			return new EntryList(this, eltType, eltSubType, (ViewConfig) eltValue);
		case 539:
			return new TauntFailure(this, eltType, eltSubType, (ViewConfig) eltValue, getNode(4));
		case 553:
			return new IntroOutroScreen(this, eltType, eltSubType, (ViewConfig) eltValue);
		case 556:
			return new TrajectoryScreen(this, eltType, eltSubType, (ViewConfig) eltValue);
		case 600:
			return new TileBoardPanel(this);
		default:
			return super.createObject(eltType, eltSubType, eltValue);
		}
	}

	/**
	 * Builds a particle effect of the given entity kind from the game's entity factory (the
	 * sprite layer of the HUD), for the result panels to show over the UI.
	 */
	public BaseEffect createEffect(GameEntityFactory layer, int kind, int subType) {
		return (BaseEffect) layer.newObjectNoData(kind, subType);
	}

	private static SceneLayer layerFor(GameEngine engine) {
		RenderPass pass = engine.getRenderPass();
		return pass == null ? engine.getImageSurface().getLoader() : pass.getFrameState();
	}
}
