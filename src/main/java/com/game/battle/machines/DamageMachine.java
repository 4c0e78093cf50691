/*
 * Builds a scene node for a ToggleItem with fixed slots: the decor image at 1, an optional
 * secondary node at 2, a damage overlay at 3 and one Joint per tier from 4 on. The secondary node
 * and the overlay are held in fields while detached, so they can be shown later without
 * rebuilding. onRelease closes whichever of them is still held.
 */
package com.game.battle.machines;

import com.nornetor.actor.DecorStyle;
import com.nornetor.actor.TileLayer;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.bounds.BoundingBox2;
import com.game.blocks.ActivatableElement;

public class DamageMachine extends SceneNode {
	final DecorStyle model;
	private ToggleItem config;
	private SceneNode damagePart;
	private SceneNode secondaryPart;

	public DamageMachine(BaseScene bs, int tbx, int tby, ToggleItem i) {
		super(bs, tbx, tby);
		addFlagsAt(2, 0x80);

		model = setEntry(i);
	}

	public DamageMachine(DamageMachine g) {
		super(g);
		config = g.config;
		model = g.model;
		secondaryPart = (SceneNode) ObjectArrayUtil.copy(g.secondaryPart);
		damagePart = (SceneNode) ObjectArrayUtil.copy(g.damagePart);
	}

	@Override
	public Object copy() {
		return new DamageMachine(this);
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		if (secondaryPart != null) {
			secondaryPart.close();
			secondaryPart = null;
		}
		if (damagePart != null) {
			damagePart.close();
			damagePart = null;
		}
	}

	private DecorStyle setEntry(ToggleItem i) {
		config = i;
		final GameRuleset r = (GameRuleset) getStage();
		final TileLayer t = r.getBlockView();
		final DecorStyle magnet = i.getCurrent();
		final String prefix = magnet.getName();
		Joint[] jointAry = null;
		if (i.tier > 0) {
			jointAry = new Joint[i.tier];
			for (int j = 0; j < i.tier; j++) {
				final BoundingBox2 b = t.findSprite(prefix + "_ANTENNA_FRONT_" + j).getStyle().getBounds();
				Joint joint = (Joint) r.newObjectNoData(20044, 1);
				final Transform initxf = joint.getValidTransform();
				initxf.setPosition(b.getCenterX(), b.getCenterY(), 0);
				jointAry[j] = joint;
			}
		}
		// Four fixed slots come first, so two tiers give six slots with joints at 4 and 5.
		initChildrenWithFlag(jointAry != null ? jointAry.length + 4 : 4, false);
		setChild(1, r.createImage(magnet, magnet.getStyle()));
		setSecondary(i.flagged);

		// Only locked items get the overlay, and it stays in damagePart until updateDamage
		// attaches it.
		if (i.locked)
			damagePart = r.createImage(t.findSprite(prefix + "_DAMAGE"));

		if (jointAry != null)
			setChildren(4, jointAry);
		return magnet;
	}

	/**
	 * Turning on reuses a parked node or creates one, then clears the field because slot 2 now
	 * holds it. Turning off parks the removed child in secondaryPart. A call that matches the
	 * current state changes nothing.
	 */
	protected void setSecondary(boolean on) {
		SceneNode secondary = getChild(2);
		if (on) {
			if (secondary == null) {
				if (secondaryPart == null)
					secondaryPart = (SceneNode) getStage().newObjectOfType(20041);
				setChild(2, secondaryPart);
				secondaryPart = null;
			}
		} else {
			if (secondary != null)
				secondaryPart = setChild(2, null);
		}
	}

	protected final boolean hasSecondary() {
		return getChild(2) != null;
	}

	// The damage overlay is shown once the ratio drops to 75% or below.
	public void updateDamage(float closeRange0, float closeRange1, float closeRange2) {
		// For example, 30 over 40 is 0.75, so the overlay moves to slot 3 and the field is
		// cleared, which makes this a one-time step.
		if (damagePart != null && closeRange1 / closeRange2 <= 0.75f) {
			setChild(3, damagePart);
			damagePart = null;
		}
		SceneNode secondary = getChild(2);
		if (secondary != null)
			((ActivatableElement) secondary).update(closeRange0, closeRange1, closeRange2);
	}
}
