package com.game.floppy.app;

import com.nornetor.ads.AdManager;
import com.nornetor.ads.AdvertManager;
import com.nornetor.engine.core.BaseScene;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.grid.PairSet;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.inapp.ProductStore;
import com.game.scene.BaseGameContext;
import com.game.scene.FeatureSet;
import com.game.scene.SceneUtils;
import com.game.ui.scene.MainMenuScene;

/**
 * Builds the game's parts for the activities: the product list, the main menu scene, the advert
 * manager and the first scene. registerAchievements and initLauncher come from SceneUtils.
 */
public abstract class GameLauncher extends SceneUtils {
	/**
	 * The store lists the premium features, or every feature (stereoscopic 3D too) when
	 * allFeatures is set. The app itself is free: no app_basic product.
	 */
	public static ProductStore createWithFlags(GameEngine engine, String prefix, boolean allFeatures) {
		return new FeatureSet(engine, prefix, 2,
			allFeatures ? FeatureSet.allFeatures : FeatureSet.premiumFeatures, 0);
	}

	/**
	 * Registers the game's level loader before the first scene builds its LevelGame, which then
	 * hands itself and its tile layer to the loader.
	 */
	public static void initLauncher(GameEngine engine) {
		engine.getResources().addLoader(new FloppyLevels(engine.getResources()));
	}

	public static ListScene createPanel(GameEngine engine) {
		return new MainMenuScene(engine);
	}

	/**
	 * The game's advert manager, with the in-house slot for the given advert kinds when there are
	 * any.
	 */
	public static AdvertManager createScene(GameEngine engine, PairSet adKinds) {
		AdvertManager manager = new BaseGameContext(engine);
		AdManager slot = createSpriteSet(engine, adKinds);
		if (slot != null) {
			manager.addSlot(slot);
		}
		return manager;
	}

	/**
	 * The game's screen, the first scene. A non-null locales list (as "en,de") becomes the
	 * screen's LOCALES_ENABLED option, which the screen applies when it is initialised; null keeps
	 * the default.
	 */
	public static BaseScene loadFloppyScene(GameEngine engine, String locales) {
		BaseScene scene = new FloppyScene(engine);
		applyLocale(scene, locales);
		return scene;
	}
}
