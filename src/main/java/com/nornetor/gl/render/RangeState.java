/*
 * Fog state that also keeps shader-ready values: rangeParams holds far, a range factor and
 * density, and colorOut holds the colour as floats.
 */
package com.nornetor.gl.render;

import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.nodes.FogState;

public class RangeState extends FogState {

	private int mode;
	
	final float[] rangeParams = new float[3];
	final float[] colorOut =  new float[3];
	
	public RangeState(RangeState g) {
		super(g);
		mode = g.mode;
		// The copy's arrays are its own, filled with the source's values.
		System.arraycopy(g.rangeParams, 0, rangeParams, 0, rangeParams.length);
		System.arraycopy(g.colorOut, 0, colorOut, 0, colorOut.length);
	}

	public RangeState(RenderFactory r) {
		super(r);
		setDefaults();
	}
	
	@Override
	public Object copy() {
		return new RangeState(this);
	}
	
	@Override
	public void setRange(float near1, float far1) {
		
		super.setRange(near1, far1);
		
		rangeParams[0] = far1;
		// near 10 and far 50 give 1/40 = 0.025; equal bounds store far to avoid dividing by zero.
		if (near1 == far1) 
			rangeParams[1] = far1;
		else
			rangeParams[1] = 1f/(far1-near1);
	}
	
	@Override
	public void setDensity(float density) {
		super.setDensity(density);
		rangeParams[2] = density;
	}
	
	@Override
	public void setColor(int color1) {
		super.setColor(color1);
		// colorOut is refreshed from the packed color value on every color change.
		PixelUtil.colorToFloats(color1, 0, colorOut, 0);
	}
	
}
