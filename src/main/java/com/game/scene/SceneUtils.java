/*
 * Static helpers that build a result screen from pair data and push a locale into services and
 * scene options. Loading the class resets BaseLevel and sets up the campaign levels once, before
 * any helper runs.
 */
package com.game.scene;

import com.nornetor.ads.AdManager;
import com.nornetor.ads.AdSpec;
import com.nornetor.d.grid.PairSet;
import com.nornetor.engine.core.BaseScene;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.l.d.actor.BaseLevel;
import com.nornetor.scene.mesh.RenderPass;
import com.nornetor.gameservices.ServiceBase;
import com.nornetor.gameservices.ServiceManager;
import com.nornetor.engine.service.locale.LocaleService;
import com.game.floppy.app.FloppyCampaign;

public abstract class SceneUtils {
	static {
		BaseLevel.reset();
		FloppyCampaign.setupLevels();
	}
	
	/**
	 * Creates the result screen for the given pairs, or returns null when no specs can be built from them.
	 */
	public static AdManager createSpriteSet(GameEngine engine, PairSet info) {
		AdSpec[] scores = AdSpec.fromList(info);
		// A null spec list yields null instead of a screen.
		if (scores == null) return null;
		AdManager s = new ResultScreen(engine, scores);
		return s;
	}
	
	private static void applyLocaleToElement(ServiceBase widget, String localeID) {
		// Services without leaderboard posting enabled are left untouched. LocaleService instances
		// also receive applyLocale.
		if (widget.isLeaderboardPostingEnabled()) {
			widget.setLocale(localeID);
			if (widget instanceof LocaleService) {
				LocaleService gps = (LocaleService)widget;
				gps.applyLocale(localeID);
			}
		}
	}

	protected static void applyLocaleToElements(ServiceManager target, String localeID) {
		// A null manager is ignored.
		if (target != null) {
			int n = target.getItemCount();
			for (int i=0; i<n; i++) {
				ServiceBase widget = target.getItemAt(i);
				applyLocaleToElement(widget, localeID);
			}
		}
	}

	protected static void applyLocale(BaseScene scene, String locale) {
		// A null locale leaves the option unchanged.
		if (locale != null) scene.getOptions().set("LOCALES_ENABLED", (Object)locale);
	}

	public static void initLauncher(GameEngine engine) {
	}

	public static void registerAchievements(RenderPass scene) {
	}
}
