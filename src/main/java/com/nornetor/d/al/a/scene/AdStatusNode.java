/*
 * Selector view whose visibility follows whether the service manager reports any invitable items,
 * rechecked on each onKindSet; on action 2 it calls onSessionReady on the first such item.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.gameservices.Refreshable;
import com.nornetor.gameservices.ServiceManager;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.arrays.ObjectArray;

public class AdStatusNode extends SelectorView {

	private ObjectArray items = new ObjectArray(2, 4);
	private final ServiceManager services;
	
	public AdStatusNode(SocialScene scene, int width, int height, Binding node) {
		super(scene, width, height, node);
		services = scene.getContext().getServices();
	}
	
	@Override
	protected void onKindSet(int elapsed) {
		super.onKindSet(elapsed);
		// The list is cleared before each count so entries from an earlier call are not read
		// again.
		items.clear();
		final boolean b = services.countInvitables(items, 1) > 0;
		// setVisible is called only when flag 1024 disagrees with the new result.
		if (hasFlag(1024) != b) {
			setVisible(b);
		}
	}

	@Override
	protected void onStateChanged(int button, int action) {
		if (action == 2) {
			items.clear();
			if (services.countInvitables(items, 1) > 0) {
				Refreshable r = (Refreshable) items.elementAt(0);
				r.onSessionReady();
			}
		}
	}

	
}
