/*
 * Holds fog parameters (packed color, density, near and far range, mode) as a render node of type
 * 408. The copy constructor duplicates all five fields, and sample() lets the superclass handle a
 * channel id first before routing the fog ids to the setters. hash() acts as an equality probe: it
 * returns 0 only for an equal FogState and -1 for anything else.
 */
package com.nornetor.scene.nodes;

import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.scene.mesh.BaseRenderNode;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.d.listeners.Hasher;

public class FogState extends BaseRenderNode implements Hasher {

	protected int color;
	public float density;
	protected float rangeNear;
	protected float rangeFar;
	protected int mode;

	protected FogState(FogState src) {
		super(src);
		color = src.color;
		density = src.density;
		rangeNear = src.rangeNear;
		rangeFar = src.rangeFar;
		mode = src.mode;
	}

	@Override public Object copy() {
		return new FogState(this);
	}
	
	protected FogState(RenderFactory pipe) {
		// Unlike LightingState and RasterState, this constructor does not call setDefaults, so
		// density starts at 0 rather than 1 until setDefaults is called.
		super(pipe, 408);
		addFlags(32);
	}

	public void setDefaults() {
		setColor(0);
		setDensity(1f);
		setRange(0f, 1f);
		setFogMode(0);
	}

	public boolean isEqualTo(FogState k) {
		// Fields are compared with exact ==, so a NaN density or range never matches, not even
		// against itself.
		if (color != k.color)
			return false;
		if (density != k.density)
			return false;
		if (rangeNear != k.rangeNear)
			return false;
		if (rangeFar != k.rangeFar)
			return false;
		if (mode != k.mode)
			return false;
		return true;
	}

	@Override
	public int hash(Object obj) {
		if (obj instanceof FogState) {
			if (isEqualTo((FogState) obj))
				return 0;
		}
		return -1;
	}

	public final int getMode() {
		return mode;
	}

	public void setFogMode(int mode) {
		this.mode = mode;
	}

	public void setDensity(final float density) {
		this.density = density;
	}
	public void setRange(float near, float far) {
		this.rangeNear = near;
		this.rangeFar = far;
	}
	public void setColor(int color) {
		this.color = color;
	}
	@Override
	public boolean sample(int s, float[] values) {
		if (super.sample(s, values))
			return true;
		switch (s) {
			case 18:
				// keeps the top byte of the color
				setColor(this.color & 0xff000000 | PixelUtil.floatsToColor(0, values, 0));
				break;
			case 101:
				setDensity(values[0]);
				break;
			case 104:
				// Cases 104 and 108 each set one end of the range and pass the other end through
				// unchanged.
				setRange(rangeNear, values[0]);
				break;
			case 108:
				setRange(values[0], rangeFar);
				break;
			default:
				return false;
		}
		return true;		
	}
}
