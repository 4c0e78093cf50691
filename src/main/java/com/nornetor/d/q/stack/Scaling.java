/*
 * Base for Transforms whose scale is fixed at 1. Scale queries and unit vectors return ones, and
 * the scale and vector4 setters are ignored. create builds a subclass from a kind code.
 */
package com.nornetor.d.q.stack;

import com.nornetor.d.q.vecmath.Vector3;

/**
 * Stack transform without scaling: its scale reads as 1
 * 
 * @see Transform
 */

public abstract class Scaling extends Transform {

	protected Scaling(int typeMask) {
		super(typeMask);
	}
	
	public Scaling(Scaling copyFrom) {
		super(copyFrom);
	}
	
	// public methods - matrix construction

	public static Scaling create(int kind) {
		// Only kind 4 is known, and it gives a Translation; any other kind returns null.
		switch (kind) {
		case 4: {
			return new Translation();
		}
		}

		return null;
	}

    @Override
    public void setUnitVector(float[] out) {
   		out[0] = out[1] = out[2] = 1;
    }

	@Override
	public void setUnitVector(Vector3 v) {
		v.setAll(1);
	}
    
	// abstract implementations

	@Override
	public void setVector4(int axis, float sx, float sy, float sz, float sq) {
	}

	@Override
	public float getScale(int axis) {
		return 1;
	}
	
	@Override
	public void setScaleVector(int axis, float x, float y, float z) {
	}
}
