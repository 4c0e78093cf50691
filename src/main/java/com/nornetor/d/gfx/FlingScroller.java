/*
 * Moves a one-dimensional scroll position between two bounds. Repeated advance calls drive it,
 * each with the elapsed milliseconds. Velocity either decays by a deceleration until it stops or,
 * after animateTo, stays constant until the target is reached. On arrival the position snaps to
 * the target and onSettled fires.
 */
package com.nornetor.d.gfx;

import com.nornetor.d.listeners.Readiness;

public class FlingScroller implements Readiness {
	private float minValue, maxValue;
	private float position, velocity, deceleration;
	private float maxVelocity;
	private float range;
	private float viewSize, contentSize;
	/**
	 * NEGATIVE_INFINITY marks that no animateTo target is pending.
	 */
	private float pendingTarget;

	public void init(float minValue, float maxValue, float maxVelocity) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		pendingTarget = Float.NEGATIVE_INFINITY;
		this.maxVelocity = maxVelocity;
		// The range keeps its sign, and advance compares it with the velocity's sign to pick the
		// bound being approached.
		range = this.maxValue - this.minValue;
		position = velocity = 0;
	}

	public float setSizes(float viewSize, float contentSize, float maxVelocity) {
		this.viewSize = viewSize;
		this.contentSize = contentSize;
		float offset;
		// Content that fits is centred and cannot scroll: view 100 with content 60 gives offset
		// 20, zero bounds and zero max velocity.
		if (contentSize <= viewSize) {
			offset = (viewSize - contentSize) / 2;
			init(0, 0, 0);
		}
		else {
			offset = 0;
			// Otherwise the position runs from 0 down to a negative bound: view 100 with content
			// 300 gives 0 to -200.
			init(0, viewSize - contentSize, maxVelocity);
		}
		return offset;
	}

	public final float getViewSize() {
		return viewSize;
	}

	public final float getContentSize() {
		return contentSize;
	}

	public void advance(int elapsedMillis) {
		if (velocity != 0) {
			// Velocity is per second, so 50 over 16 ms moves the position by 0.8.
			position += (velocity * elapsedMillis) / 1000;
			float target;
			// With range -200, velocity -50 heads for maxValue -200, while velocity 50 heads for
			// minValue 0.
			if (pendingTarget != Float.NEGATIVE_INFINITY) target = pendingTarget;
			else if ((velocity < 0 && range < 0) || (velocity > 0 && range > 0)) target = maxValue;
			else target = minValue;

			if (!hasReachedTarget(target, position, velocity)) {
				float change = (deceleration * elapsedMillis) / 1000;
				// Stopping through deceleration leaves the position where it is and does not call
				// onSettled.
				if (change > Math.abs(velocity)) setVelocity(0, 0);
				else {
					if (velocity > 0) setVelocity(velocity - change, deceleration);
					else setVelocity(velocity + change, deceleration);
				}
			}
			else {
				// Snapping also clears velocity and the pending target, so later advance calls do
				// nothing.
				setPosition(target);
				onSettled();
			}
		}
	}

	public void setVelocity(float velocity, float deceleration) {
		// Clamps to plus or minus maxVelocity, so when maxVelocity is 0 every velocity becomes 0.
		if (velocity < 0 && velocity < -maxVelocity) velocity = -maxVelocity;
		else if (velocity > 0 && velocity > maxVelocity) velocity = maxVelocity;
		this.velocity = velocity;
		this.deceleration = deceleration;
	}

	public final float getVelocity() {
		return velocity;
	}

	public final float getDeceleration() {
		return deceleration;
	}

	public void setPosition(float value) {
		position = value;
		velocity = deceleration = 0;
		pendingTarget = Float.NEGATIVE_INFINITY;
	}

	public void animateTo(float position, float speed) {
		if (position == this.position) pendingTarget = Float.NEGATIVE_INFINITY;
		else {
			pendingTarget = position;
			// Deceleration 0 keeps the speed constant until advance reaches the target.
			setVelocity(position < this.position ? -speed : speed, 0);
		}
	}

	/**
	 * target is in content coordinates; the view is centred on it, kept inside the content and
	 * negated. View 100, content 300: target 120 gives -70, 30 gives 0, 260 gives -200.
	 */
	public void snapToBounds(float target, float speed) {
		if (contentSize <= viewSize) animateTo(0, 0);
		else {
			float newTarget;
			if (target < viewSize / 2) newTarget = 0;
			else {
				if (target >= contentSize - viewSize / 2) newTarget = contentSize - viewSize;
				else newTarget = target - viewSize / 2;
			}
			animateTo(-newTarget, speed);
		}
	}

	protected boolean hasReachedTarget(float target, float position, float velocity) {
		boolean result;
		if (velocity < 0) result = position <= target;
		else if (velocity > 0) result = position >= target;
		else result = false;
		return result;
	}

	protected void onSettled() {
	}

	public final float getMinValue() {
		return minValue;
	}

	public final float getMaxValue() {
		return maxValue;
	}

	public final float getPosition() {
		return position;
	}

	public final float getMaxVelocity() {
		return maxVelocity;
	}

	@Override
	public final boolean isReady() {
		return velocity != 0;
	}

	public final boolean isScrollable() {
		return minValue != maxValue;
	}

	public void fling(float grabPosition, float flingDistance, float duration) {
		float deceleration = 400;
		// The duration argument becomes the velocity, clamped by setVelocity, with a deceleration
		// of 400 per second.
		setVelocity(duration, deceleration);
	}

}
