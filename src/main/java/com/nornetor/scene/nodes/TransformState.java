/*
 * Abstract node of type 411 holding an enabled flag and an alpha, plus four vectors whose storage
 * subclasses supply through setVector, lookupValue and setScaleX. Packed color ints arrive through
 * onResize, which unpacks them into a shared scratch buffer and passes it to setRow. setRow writes
 * vals[1..3] as the vector and, for row 1 only, vals[0] as the scale. sample maps channel ids to
 * rows: 100 to 0, 102 to 1, 110 to 2 and 103 to 3, plus 19 for scale and 109 for alpha.
 */
package com.nornetor.scene.nodes;

import com.nornetor.d.gfx.PixelListener;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.scene.mesh.BaseRenderNode;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.d.listeners.Hasher;

public abstract class TransformState extends BaseRenderNode
		implements PixelListener,Hasher {

	protected float alpha;
	
	protected boolean enabled;

	protected TransformState(TransformState src) {
		super(src);
		enabled = src.enabled;
		alpha = src.alpha;
	}

	protected TransformState(RenderFactory pipe) {
		super(pipe, 411);
		// setDefaults is not called here; subclasses such as MatrixTransform call it once their
		// storage exists.
		addFlags(32);
	}
	
	public void setDefaults() {
		setEnabled(false);
		setAlpha(0f);
		// Defaults go through onResize, the same unpack-and-setRow path used at runtime, so row
		// 1's default also sets the scale.
		onResize(0, 0x333333);
		onResize(1, 0xffcccccc);
		onResize(3, 0x0);
		onResize(2, 0x0);
	}
	
	/**
	 * Only enabled is compared here; alpha is ignored, and subclasses add their own fields.
	 */
	public boolean isEqualTo(TransformState k) {
		if (enabled!=k.enabled)
			return false;
		return true;
	}


	@Override public int hash(Object obj) {
		if (obj instanceof TransformState) {
			if (isEqualTo((TransformState) obj))
				return 0;
		}
		return -1;
	}
	
	@Override
	public abstract int lookupValue(int i);
	
	public abstract void setVector(int index, float x,float y, float z);
	
	/** Sets the vector from vals[1..3]; row 1 also takes vals[0] as its scale. */
	public final void setRow(int i, float[] vals) {
		setVector(i, vals[1],vals[2],vals[3]);
		if (i==1)
			setScaleX(vals[0]);
	}
	
	public abstract void setScaleX(float v);

	public void setAlpha(float a) {
		alpha = a;
	}
	
	@Override 
	public final void onResize(int index, int newvalue) {
		// scratch is static and shared by every instance, so its contents hold only until the next
		// onResize.
		PixelUtil.colorToFloats(newvalue, 1, scratch, 0);
		setRow(index,scratch);
	}

	public void setEnabled(boolean location) {
		this.enabled = location;
	}
	
	public final boolean isEnabledFlag() {
		return enabled;
	}
	
	protected static final float[] scratch = PixelUtil.newFloatBuffer(1);

	@Override
	public boolean sample(int s, float[] vals) {
		// Here the channels are read as vals[0..2], unlike setRow, which reads vals[1..3].
		if (super.sample(s, vals))
			return true;
		switch (s) {
			case 19:
				setScaleX(vals[0]);
				break;
			case 100:
				setVector(0,vals[0],vals[1],vals[2]);
				break;
			case 102:
				setVector(1,vals[0],vals[1],vals[2]);
				break;
			case 103:
				setVector(3,vals[0],vals[1],vals[2]);
				break;
			case 109:
				setAlpha(vals[0]);
				break;
			case 110:
				setVector(2,vals[0],vals[1],vals[2]);
				break;
			default:
				return false;
		}
		return true;
	}
	

}
