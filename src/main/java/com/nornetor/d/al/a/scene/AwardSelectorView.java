package com.nornetor.d.al.a.scene;

import com.nornetor.gameservices.ServiceManager;
import com.nornetor.d.al.animation.Binding;

/**
 * The 'achi' button (508/34): shows the achievements of the first service that posts them.
 */
public class AwardSelectorView extends SelectorView {

	private final ServiceManager services;

	public AwardSelectorView(SocialScene scene, int width, int height, Binding o) {
		super(scene, width, height, o);
		services = scene.getContext().getServices();
	}

	@Override
	protected void onStateChanged(int button, int action) {
		if (action == 2) {
			// Action 2 opens the achievements list, as InventoryNode opens the first leaderboard.
			services.getAchievementAt(0).tick();
		}
	}

}
