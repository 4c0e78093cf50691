package com.nornetor.d.l.d.actor;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.actor.SpriteState;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;

/**
 * A unit that a tap consumes once while in flight. It holds the counter, the child ammo that
 * createCounter builds for it; it is usable while the counter holds any.
 */
public abstract class ConsumableSprite extends MovingUnit implements Impactable {
	private ObjectArray counter;

	public ConsumableSprite(ConsumableSprite other) {
		super(other);
		counter = createCounter();
	}

	public ConsumableSprite(SpriteLayerBase layer, int kind, int zorder, SpriteState block, SceneNode sm) {
		super(layer, kind, zorder, block, sm);
		counter = createCounter();
	}

	/**
	 * Returns the child ammo, or null when there is none.
	 */
	protected abstract ObjectArray createCounter();

	public final ObjectArray getCounter() {
		return counter;
	}

	protected boolean isUsable() {
		return counter != null && counter.getSize() > 0;
	}

	/**
	 * Consuming sets state 102, so a unit is consumed once until its state changes.
	 */
	protected boolean canConsume() {
		return !hasFlag(2097152) && state != 1 && state != 102;
	}

	protected abstract void onConsume();

	@Override
	public boolean isSolid() {
		return canConsume();
	}

	@Override
	public boolean matches(Vector3 dir) {
		if (canConsume()) {
			setState(102);
			onConsume();
			return true;
		}
		return false;
	}
}
