package com.nornetor.d.q.trajectory.effect;

import com.nornetor.d.q.scene2.Factory;
import com.nornetor.d.q.scene2.Scene;
import com.nornetor.d.q.vecmath.Vector3;

/**
 * Scene factory that creates its nodes with the values set by {@link #setSampling(int, int)}
 */

public abstract class SamplingEffect extends Factory {

	// data
	
	private int samples, interval;
	
	// constructors
	
	public SamplingEffect() {
		// Defaults of 8 samples and interval 3 stay in force until a subclass calls setSampling.
		setSampling(8, 3);
	}
	
	// public methods
	
	@Override
	public Scene createNodeAt(final Vector3 position) {
		// Values are read when each node is created, so a later setSampling affects only nodes
		// created afterwards.
		return createNode(getSamples(), getInterval(), position);
	}

	// protected methods
	
	protected final int getSamples() {
		return samples;
	}
	
	protected final int getInterval() {
		return interval;
	}
	
	protected void setSampling(int samples, int interval) {
		this.samples = samples;
		this.interval = interval;
	}
	
}
