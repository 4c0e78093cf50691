/*
 * Stores lighting and material settings as a Node of type 409: four flags, a source and
 * destination blend pair, shininess, ambient and a near/far range. The constructor applies
 * setDefaults at once, so a new state starts from those values rather than zeros. isEqualTo
 * compares all ten fields, and hash() turns that into 0 for equal and -1 otherwise, which
 * StyleSync relies on. setMaterialSource chooses the blend pair from sidedness and then sets
 * shininess and ambient, and enableAlpha clears only two of the flags.
 */
package com.nornetor.scene.nodes;

import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.d.node.Node;
import com.nornetor.d.listeners.Hasher;

public class LightingState extends Node implements Hasher {

	protected boolean twoSided;

	protected boolean colorTracking;

	protected boolean localViewer;

	protected boolean specularEnabled;

	protected int srcBlend;
	protected int dstBlend;

	protected int shininess;

	protected float ambient;

	protected float rangeNear, rangeFar;

	protected LightingState(LightingState src) {
		super(src);
		twoSided = src.twoSided;
		colorTracking = src.colorTracking;
		localViewer = src.localViewer;
		specularEnabled = src.specularEnabled;
		srcBlend = src.srcBlend;
		dstBlend = src.dstBlend;
		shininess = src.shininess;
		ambient = src.ambient;
		rangeNear = src.rangeNear;
		rangeFar = src.rangeFar;
	}

	@Override public Object copy() {
		return new LightingState(this);
	}

	protected LightingState(RenderFactory pipe) {
		super(pipe, 409);
		setDefaults();
	}

	public void setDefaults() {
		setBlend(1, 0);
		setShininess(0x7);
		setAmbient(0);
		setRange(0f,0f);
		setTwoSided(true);
		setColorTracking(true);
		setLocalViewer(true);
		setSpecularEnabled(true);
	}

	/**
	 * The order of the checks does not matter because every field must match; float fields use !=,
	 * so NaN values never compare equal.
	 */
	public boolean isEqualTo(LightingState k) {
		if (twoSided != k.twoSided)
			return false;
		if (colorTracking != k.colorTracking)
			return false;
		if (localViewer != k.localViewer)
			return false;
		if (specularEnabled != k.specularEnabled)
			return false;
		if (srcBlend != k.srcBlend)
			return false;
		if (dstBlend != k.dstBlend)
			return false;
		if (shininess != k.shininess)
			return false;
		if (ambient != k.ambient)
			return false;
		if (rangeNear != k.rangeNear)
			return false;
		if (rangeFar != k.rangeFar)
			return false;
		return true;
	}

	@Override
	public int hash(Object obj) {
		if (obj instanceof LightingState) {
			if (isEqualTo((LightingState) obj))
				return 0;
		}
		return -1;
	}

	/**
	 * Returns shininess; this class has no separate mode field.
	 */
	public final int getMode() {
		return shininess;
	}

	/**
	 * Returns the ambient value.
	 */
	public final float getScale() {
		return ambient;
	}

	public void setBlend(final int mode, final int value) {
		srcBlend = mode;
		dstBlend = value;
	}

	public void setShininess(final int mode) {
		shininess = mode;
	}

	public void setAmbient(final float value) {
		ambient = value;
	}

	public void setRange(float near, float far) {
		rangeNear = near;
		rangeFar = far;
	}

	public void setSpecularEnabled(boolean v) {
		specularEnabled = v;
	}

	public void setLocalViewer(boolean v) {
		localViewer = v;
	}

	public void setTwoSided(boolean v) {
		twoSided = v;
	}

	public void setColorTracking(boolean v) {
		colorTracking = v;
	}

	/**
	 * Sets the blend mode by sidedness, then the shininess and ambient values.
	 */
	public void setMaterialSource(final int mode, final float ambient,
			final boolean isTwoSided) {
		// Two-sided gives blend (1, 5), one-sided gives (4, 5); the destination is 5 either way,
		// and any earlier blend, shininess and ambient are overwritten.
		if (isTwoSided) {
			setBlend(1, 5);
		} else
			setBlend(4, 5);
		setShininess(mode);
		setAmbient(ambient);
	}
	
	public final void setSpecularFlag(boolean twoSided) {
		// Resets shininess to 7, the same value setDefaults uses, and ambient to 0, while the
		// argument picks the blend pair.
		setMaterialSource(0x7, 0, twoSided);
	}


	public final boolean isEnabled() {
		return specularEnabled;
	}

	/**
	 * Used for the alpha buffers (bit 1 of RenderFactory.createBuffer). Only sidedness and colour
	 * tracking are cleared; every other field keeps its value.
	 */
	public void enableAlpha() {
		setTwoSided(false);
		setColorTracking(false);
	}
}
