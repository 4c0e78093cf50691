/*
 * Activatable element drawn by one stand image whose frame reflects the active state and the
 * threshold.
 */
package com.game.battle.machines;

import com.nornetor.d.n.texture.ImageLayer;
import com.nornetor.d.n.texture.Renderable;
import com.nornetor.d.scene.BaseScene;
import com.game.blocks.ActivatableElement;

public class LightMachine extends ActivatableElement {

	public LightMachine(BaseScene bs, int tbx, int tby, ImageLayer stand) {
		super(bs, tbx, tby);
		initChildrenWithFlag(1, false);
		setChild(0, stand);
	}

	public LightMachine(LightMachine o) {
		super(o);
	}

	@Override
	public Object copy() {
		return new LightMachine(this);
	}

	@Override
	public void setActive(boolean a) {
		int idx = a ? 1 : 0;
		// Frames 0 and 1 mean inactive and active, and below threshold adds 2, so an active light
		// then shows frame 3.
		getRenderableChild(0).setIndex(!isBelowThreshold() ? idx : idx + 2);
	}

	@Override
	public void update(float elapsed, float speedLS, float speedAxisY) {
		super.update(elapsed, speedLS, speedAxisY);
		if (isBelowThreshold()) {
			Renderable mech = (Renderable) getChild(0);
			int i1 = 2;
			// Below threshold the frame is forced to 2, and setIndex is skipped when getRows
			// already returns 2.
			if (mech.getRows() != i1)
				mech.setIndex(i1);
		}
	}
}
