/*
 * Selector view that, on action 2, calls onReset on the service manager's first leaderboard; other
 * actions are ignored, and the inherited onStateChanged is not called.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.gameservices.ServiceManager;
import com.nornetor.d.al.animation.Binding;

public class InventoryNode extends SelectorView {

	private final ServiceManager services;

	public InventoryNode(SocialScene scene, int width, int height, Binding o) {
		super(scene, width, height, o);
		services = scene.getContext().getServices();
	}

	@Override
	protected void onStateChanged(int button, int action) {
		if (action == 2) {
			services.getLeaderboardAt(0).onReset();
		}
	}

}
