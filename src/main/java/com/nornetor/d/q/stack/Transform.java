package com.nornetor.d.q.stack;

import com.nornetor.math.MathUtil;
import com.nornetor.d.q.base.Node;
import com.nornetor.bounds.BoundingSphere;
import com.nornetor.d.q.quaternion.Quaternion;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.listeners.Copyable;

/**
 * Transformation node in a transformation stack
 */

public abstract class Transform implements Copyable {

	// constants
	
	protected static final Node sharedBuffer = MathUtil.defaultPool;
	
	// temporary variables (not thread safe)
	
	private static final Vector3 tmpVector = new Vector3();
	private static final Vector3 tmpOffset = new Vector3();
	/**
	 * Scratch values shared by concat, applyState and applyDelta across all instances.
	 */
	private static final float[] tmpArray = new float[4];
	
	// data

	/**
	 * Type in the low four bits, further flags in the higher bits
	 */

	protected final short typeMask;
	
	/**
	 * Bit mask of the components set in this transform; zero when none is set
	 */

	protected short dirtyFlags;

	// class methods
	
    protected static Transform combine(Transform out, Transform t) {
        // A null t yields null even when out is given. A null out yields a copy of t. Otherwise
        // out is overwritten and returned.
        if (t == null)
        	return null;
        
        if (out == null) {
        	return (Transform) t.copy();
        }
        
        out.setCurrent(t);
        
        return out;
    }	

	// constructors
	
	public Transform(int typeMask) {
		// Truncated to 16 bits, so for example 0x10000 becomes 0.
		this.typeMask = (short) typeMask;
	}
	
	public Transform(Transform copyFrom) {
		this.typeMask = copyFrom.typeMask;
		this.dirtyFlags = copyFrom.dirtyFlags;
	}
	
    public Transform init(int maxMatrices) {
        // maxMatrices is ignored; the result is a copy of this transform.
        return (Transform) copy();
    }
	
	// matrix states

	/**
	 * @return type of this transform, the low four bits of {@link #typeMask}
	 */

	public final int getCurrent() {
		return typeMask & 0xf;
	}
	
	/**
	 * @return current value of {@link #dirtyFlags}
	 */
	
	public final int reset() {
		// Leaves dirtyFlags unchanged.
		return dirtyFlags;
	}
	
	public final boolean pushCopy() {
		// True when no component is set.
		return dirtyFlags == 0;
	}

	/**
	 * The order of cases matters. An empty t clears this through push. An equal typeMask copies
	 * directly. Shared bit 0x10 goes through pop. Anything else is rebuilt from t's scale,
	 * rotation and offset.
	 */
	public final void concat(Transform t) {
		if (t.dirtyFlags == 0) {
			if (dirtyFlags != 0)
				push();
		}
		else if (typeMask == t.typeMask) {
			setCurrent(t);
		}
		else if ((typeMask & t.typeMask & 0x10) != 0) {
			applyState(t.pop());
		}
		else {
			// fillVertices takes (scale, q, offset), so tmpOffset receives the scale and tmpVector
			// the offset, passed on in that order.
			final int structure = t.fillVertices(tmpOffset, tmpArray, tmpVector);

			setVertexData(tmpOffset.x, tmpOffset.y, tmpOffset.z,
					tmpArray, structure,
					tmpVector.x, tmpVector.y, tmpVector.z,
					t.dirtyFlags);
		}
	}

	/**
	 * Dereferences state, so a null from pop throws here.
	 */
	protected void applyState(final Matrix4 state) {
		final int structure	= state.fillVertices(tmpOffset, tmpArray, tmpVector);
		
		setVertexData(tmpOffset.x, tmpOffset.y, tmpOffset.z, tmpArray, structure, tmpVector.x, tmpVector.y, tmpVector.z, state.dirtyFlags);
	}
	
	/**
	 * Flag bits: 1 translation, 2 scale, 4 rotation. dim 1 applies scale, rotation, then
	 * translation on axis 1. dim 2 applies translation, rotation, then scale on axis 1. Any other
	 * dim uses the dim 2 order on axis 0.
	 */
	public void applyDelta(int dim, Transform t) {
		switch (dim) {
		case 1:
			if ((t.dirtyFlags & 2) != 0) {
				t.setUnitVector(tmpOffset);
				scaleVector(1, tmpOffset.x, tmpOffset.y, tmpOffset.z);
			}

			if ((t.dirtyFlags & 4) != 0) {
				t.loadIdentity(tmpArray);
				setVector4(1, tmpArray[0], tmpArray[1], tmpArray[2], tmpArray[3]);
			}

			if ((t.dirtyFlags & 1) != 0) {
				t.getVector(tmpVector);
				translateVector(1, tmpVector.x, tmpVector.y, tmpVector.z);
			}
			break;
			
		case 2:
			if ((t.dirtyFlags & 1) != 0) {
				t.getVector(tmpVector);
				translateVector(1, tmpVector.x, tmpVector.y, tmpVector.z);
			}
					
			if ((t.dirtyFlags & 4) != 0) {
				t.loadIdentity(tmpArray);
				setVector4(1, tmpArray[0], tmpArray[1], tmpArray[2], tmpArray[3]);
			}
			
			if ((t.dirtyFlags & 2) != 0) {
				t.setUnitVector(tmpOffset);
				scaleVector(1, tmpOffset.x, tmpOffset.y, tmpOffset.z);
			}
			break;

		default:
			if ((t.dirtyFlags & 1) != 0) {
				t.getVector(tmpVector);
				translateVector(0, tmpVector.x, tmpVector.y, tmpVector.z);
			}
					
			if ((t.dirtyFlags & 4) != 0) {
				t.loadIdentity(tmpArray);
				setVector4(0, tmpArray[0], tmpArray[1], tmpArray[2], tmpArray[3]);
			}
			
			if ((t.dirtyFlags & 2) != 0) {
				t.setUnitVector(tmpOffset);
				scaleVector(0, tmpOffset.x, tmpOffset.y, tmpOffset.z);
			}
			break;
		}
	}

	protected void applyDelta(int dim, Matrix4 state) {
		// Filled once before the switch so every case reads the same values.
		state.fillVertices(tmpOffset, tmpArray, tmpVector);
		
		switch (dim) {
		case 1:
			if ((state.dirtyFlags & 2) != 0)
				scaleVector(1, tmpOffset.x, tmpOffset.y, tmpOffset.z);
	
			if ((state.dirtyFlags & 4) != 0)
				setVector4(1, tmpArray[0], tmpArray[1], tmpArray[2], tmpArray[3]);
	
			if ((state.dirtyFlags & 1) != 0)
				translateVector(1, tmpVector.x, tmpVector.y, tmpVector.z);
			break;
			
		case 2:
			if ((state.dirtyFlags & 1) != 0)
				translateVector(1, tmpVector.x, tmpVector.y, tmpVector.z);
	
			if ((state.dirtyFlags & 4) != 0)
				setVector4(1, tmpArray[0], tmpArray[1], tmpArray[2], tmpArray[3]);
	
			if ((state.dirtyFlags & 2) != 0)
				scaleVector(1, tmpOffset.x, tmpOffset.y, tmpOffset.z);
			break;
			
		default: // 0
			if ((state.dirtyFlags & 1) != 0)
				translateVector(0, tmpVector.x, tmpVector.y, tmpVector.z);
	
			if ((state.dirtyFlags & 4) != 0)
				setVector4(0, tmpArray[0], tmpArray[1], tmpArray[2], tmpArray[3]);
	
			if ((state.dirtyFlags & 2) != 0)
				scaleVector(0, tmpOffset.x, tmpOffset.y, tmpOffset.z);
			break;
		}
	}

	// translation methods
	
	public final void setPositionFromArray(float[] position) {
		setPosition(position[0], position[1], position[2]);
	}
	
	public final void setPositionVector(Vector3 position) {
		setPosition(position.x, position.y, position.z);
	}

	public void setPositionAt(int axis, Vector3 v) {
		translateVector(axis, v.x, v.y, v.z);
	}

	// scale methods

	public final void setUniformScale2D(float scale) {
		// The z scale stays 1, so depth is unchanged.
		scale(scale, scale, 1);
	}
	
	/**
	 * Set a uniform scale factor for x, y and z components
	 * 
	 * @param scale uniform scale factor to apply
	 */
	
	public void setUniformScale(float scale) {
		scale(scale, scale, scale);
	}
	
	// misc
	
	/**
	 * Copy the first four values of {@link MathUtil#IDENTITY4} into <tt>out</tt>
	 * 
	 * @param out
	 */
	
	public void loadIdentity(float[] out) {
		System.arraycopy(MathUtil.IDENTITY4, 0, out, 0, 4);
	}
	
	public void loadIdentityQuat(float[] out) {
		// Identity in x, y, z, w layout.
		System.arraycopy(Quaternion.identity, 0, out, 0, 4);
	}
	
	// abstract transform methods - basic

	public abstract int fillVertices(Vector3 scale, float[] q, Vector3 offset);

    public abstract void addVector(Vector3 v, int axis);
	
	public abstract void setPosition(float x, float y, float z);
	
	public void setQuaternion(float x, float y, float z, float w) {}
	
	public abstract float getComponent(int axis);
	
	public abstract void setComponent(int axis, float f);

	public abstract void setUnitVector(Vector3 v);
	
	public abstract void setUnitVector(float[] out);

	public abstract void translateVector(int axis, float x, float y, float z);

	public abstract void setVector4(int axis, float x, float y, float z, float w);

	public abstract void setVertexData(float sx, float sy, float sz, float[] q, int structure, float px, float py, float pz, int dirtyFlags);

	protected abstract void setCurrent(Transform t);

	public abstract void rotate(float ang);

	public abstract void getVector(float[] out);

	public abstract void getVector(Vector3 v);

	public abstract int getKind();

    public abstract Transform obtain(int maxMatrices);

	// matrix state methods
	
	public boolean isComponentSet(int mask) {
		// Defaults for transforms without stored state: nothing is set and every delta is zero.
		return false;
	}
	
	public float getDelta(int axis) {
		return 0;
	}
	
	public abstract void push();

	protected Matrix4 pop() {
		// concat passes this result to applyState whenever both types share bit 0x10, so such
		// types must return a non-null state here.
		return null;
	}

	public abstract void release(int markerId);

	// abstract methods - scaling
	
	public void scale(float sx, float sy, float sz) { }
	
	public void scale4(float sx, float sy, float sz, float sq) { }
	
	public void scaleComponent(int axis, float scale) { }
	
	public abstract void scaleVector(int axis, float x, float y, float z);

    public abstract void setY(float py);

	public void negate() {}

	public abstract void clearTranslation();
	
	// offset functions
	
	public void invalidate() { }
	
	/**
	 * Apply the offset of this Transform to a bounding sphere
	 * 
	 * @param offset sphere to offset
	 */
	
	public void setOffset(BoundingSphere offset) {
	}

	/**
	 * Offset an array of vec4 vertices
	 * 
	 * @param vertexBuffer float array containing a count of vertices
	 * @param byteOffset offset to the first vertex
	 * @param count number of vertices to offset
	 * @param vertexStride vertex stride
	 */
	
	public abstract void offsetVertices(float[] vertexBuffer, int byteOffset, int count, int vertexStride);

	/**
	 * Offset an array of 2D vertices
	 * 
	 * @param vertexBuffer float array containing a count of 2D vertices
	 * @param byteOffset float offset to the first vertex
	 * @param count number of vertices to offset
	 * @param componentCount kind of offset to apply
	 * @param vertexStride vertex stride
	 */
	
	public void offsetVertices2D(float[] vertexBuffer, int byteOffset, int count, int componentCount, int vertexStride) {}

	/**
	 * Offset an array of 3D vertices
	 * 
	 * @param vertexBuffer float array containing a count of 3D vertices
	 * @param byteOffset float offset to the first vertex
	 * @param count number of vertices to offset
	 * @param componentCount kind of offset to apply
	 * @param vertexStride vertex stride
	 */
	
	public abstract void offsetVertices3D(float[] vertexBuffer, int byteOffset, int count, int componentCount, int vertexStride);

	public float getScaleX() {
		return 1;
	}
	
	public float getScaleY() {
		return 1;
	}

	public float getScaleZ() {
		return 1;
	}

	public abstract float getScale(int axis);

	// abstract methods - scaling
	
	public void setScaleComponent(int axis, float scale) {
	}
	
	public abstract void setScaleVector(int axis, float x, float y, float z);

	public void beginEdit() {
	}
	
    public void scaleByVector(Vector3 v) {    	
    }

	public void computeBounds(Vector3 bounds, Vector3 offset) { }
 
    public void computeBounds(Vector3 bounds, Vector3 offset, Vector3 offsetVelocity) { }
 
	public abstract void writeMatrix(float[] q, int structure); 
}
