/*
 * Selector view that checks needsRestore at most once per 1000 units of accumulated elapsed time
 * and shows itself while a restore is needed; action 2 calls onBegin on the purchase manager.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.al.animation.Binding;

public class TimerNode extends SelectorView {

	private int period = 1000;
	/**
	 * Starting at the full period makes the first onKindSet check at once.
	 */
	private int accumulator = period;
	private final PurchaseManager manager;

	public TimerNode(SocialScene scene, int width, int height, Binding o) {
		super(scene, width, height, o);
		manager = scene.getContext().getPurchases();
	}

	
	@Override
	protected void onKindSet(int elapsed) {
		super.onKindSet(elapsed);
		accumulator += elapsed;
		if (accumulator >= period) {
			// Subtracting keeps the remainder, e.g. steps of 400 from 1000 check at once, leave
			// 400, then 800, then check at 1200 leaving 200.
			accumulator -= period;
			final boolean b = manager.needsRestore();
			if (hasFlag(1024) != b) {
				setVisible(b);
			}
		}
	}

	@Override
	protected void onStateChanged(int button, int action) {
		if (action == 2) {
			manager.onBegin();
		}
	}

	
}
