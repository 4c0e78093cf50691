/*
 * Scene that holds fixed step counts and a start position. advance forwards the step size, with
 * steps and stride, to advanceStep. processVector overwrites the given vector with the stored
 * position.
 */
package com.nornetor.d.q.trajectory.effect;

import com.nornetor.d.q.scene2.Scene;
import com.nornetor.d.q.vecmath.Vector3;

public abstract class StepEffect extends Scene {

	// data
	
	private int steps, stride;
	private final Vector3 position;
	
	// constructors
	
	public StepEffect(int steps, int stride, Vector3 position) {
		super();
		
		this.steps = steps;
		this.stride = stride;
		this.position = new Vector3(position);
	}

	// protected methods

	@Override
	protected final void advance(int stepSize) {
		advanceStep(stepSize, steps, stride);
	}

	protected abstract void advanceStep(int itemIndex, int steps, int stride);

	@Override
	public final void processVector(Vector3 v) {
		v.set(position);
	}
}
