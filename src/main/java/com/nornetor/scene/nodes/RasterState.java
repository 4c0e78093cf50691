/*
 * Node of type 410 holding cull mode, shade mode, winding, dithering, culling and depth-test
 * settings. The constructor applies setDefaults, so every flag starts false and winding starts at
 * 1. isEqualTo checks all six fields, and hash() reports 0 when they match and -1 otherwise.
 * StyleSync uses this to pool equal raster states and to drop any that equal the context's default
 * raster.
 */
package com.nornetor.scene.nodes;

import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.d.node.Node;
import com.nornetor.d.listeners.Hasher;

public class RasterState extends Node implements Hasher {

	protected int cullMode;
	protected int shadeMode;

	protected int winding;

	protected boolean dithering;

	/**
	 * Kept apart from cullMode; each is set by its own setter, and both take part in equality.
	 */
	protected boolean culling;
	
	protected boolean depthTest;

	protected RasterState(RasterState src) {
		super(src);
		cullMode = src.cullMode;
		shadeMode = src.shadeMode;
		winding = src.winding;
		dithering = src.dithering;
		culling = src.culling;
		depthTest = src.depthTest;
	}

	@Override public Object copy() {
		return new RasterState(this);
	}
	
	protected RasterState(RenderFactory pipe) {
		super(pipe, 410);
		setDefaults();
	}

	public void setDefaults() {
		setCullMode(0);
		setWinding(1);
		setShadeMode(0);
		setDithering(false);
		setCulling(false);
		setDepthTest(false);
	}

	/**
	 * The check order differs from the declaration order but does not change the result, since
	 * every field must match.
	 */
	public boolean isEqualTo(RasterState k) {
		if (cullMode != k.cullMode)
			return false;
		if (winding != k.winding)
			return false;
		if (depthTest != k.depthTest)
			return false;
		if (dithering != k.dithering)
			return false;
		if (culling != k.culling)
			return false;
		if (shadeMode != k.shadeMode)
			return false;
		return true;
	}

	@Override
	public int hash(Object obj) {
		if (obj instanceof RasterState) {
			if (isEqualTo((RasterState) obj))
				return 0;
		}
		return -1;
	}

	public void setCullMode(int value) {
		this.cullMode = value;
	}

	public void setCulling(boolean c) {
		this.culling = c;
	}

	public void setDepthTest(boolean value) {
		this.depthTest = value;
	}

	public void setDithering(boolean value) {
		dithering = value;
	}

	public void setWinding(int value) {
		winding = value;
	}

	public void setShadeMode(int value) {
		shadeMode = value;
	}
}
