/*
 * Transform that carries only a translation: offsetX/Y/Z plus dirty bit 1, which every setter ORs
 * in and push or clearTranslation clears. Scale always reads 1 and rotation reads as the first
 * four values of MathUtil.IDENTITY4, so fillVertices and writeMatrix expose it to other Transforms
 * as a pure offset. The vertex helpers add the offset into interleaved float buffers. obtain and
 * release hand out instances from a static pool of 16, in stack order.
 */
package com.nornetor.d.q.stack;

import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingSphere;
import com.nornetor.d.q.vecmath.Vector3;

public class Translation extends Scaling {

	// object pool & management
	
	private static int poolIndex = 0;
	
	/**
	 * Shared by all instances. poolIndex is the next free slot, so obtain and release must pair
	 * like push and pop. At most 16 may be outstanding before the index runs past the array.
	 */
	private static final Transform pool[] = new Transform[16];
	
	// data
	
	public float offsetX;
	public float offsetY;
	public float offsetZ;

	// constructors

	protected Translation(int flags) {
		// Bit 1 of the type mask marks translation; getCurrent reads the low four bits.
		super(flags | 1);
	}
	
	public Translation() {
		this(1);
	}

	public Translation(Translation copyFrom) {
		super(copyFrom);
		
		offsetX = copyFrom.offsetX;
		offsetY = copyFrom.offsetY;
		offsetZ = copyFrom.offsetZ;
	}

	@Override
	public Object copy() {
		return new Translation(this);
	}

	// public methods

	@Override
	protected void setCurrent(Transform m4Transform) {
		final Translation t = (Translation) m4Transform;
		
		this.offsetX = t.offsetX;
		this.offsetY = t.offsetY;
		this.offsetZ = t.offsetZ;
		
		// Unlike setVertexData, this replaces the dirty flags instead of merging them.
		dirtyFlags = m4Transform.dirtyFlags;
	}

	protected void copyFrom(Translation copyFrom) {
		offsetX = copyFrom.offsetX;
		offsetY = copyFrom.offsetY;
		offsetZ = copyFrom.offsetZ;
		
		dirtyFlags = copyFrom.dirtyFlags;
	}
	
    @Override
    public void push() {
		// Resets to an empty translation with zero offset and no dirty bits, so pushCopy then
		// reports true.
		offsetX = offsetY = offsetZ = 0;
		dirtyFlags = 0;
    }
    
	@Override
	public void setVertexData(float sx, float sy, float sz, float[] q, int structure, float px, float py, float pz, int dirtyFlags) {
		offsetX = px;
		offsetY = py;
		offsetZ = pz;
		
		// Only the translation bit of the incoming flags is merged. sx..sz, q and structure are
		// ignored.
		this.dirtyFlags |= dirtyFlags & 1;
	}
	
	@Override
	public int fillVertices(Vector3 scale, float[] q, Vector3 offset) {
		
		scale.x = 1;
		scale.y = 1;
		scale.z = 1;

		// The rotation slot gets the first four IDENTITY4 values. The returned 2 is the structure
		// code that concat passes on to setVertexData.
		System.arraycopy(MathUtil.IDENTITY4, 0, q, 0, 4);

		offset.x = offsetX;
		offset.y = offsetY;
		offset.z = offsetZ;
		
		return 2;
	}
	
   	@Override
   	public void writeMatrix(float[] out, int structure) {
    	// Structure 0 puts the offset in the last column of a row-major 4x4 (indices 3, 7, 11).
    	// Any other value puts it in the bottom row (12, 13, 14).
    	if (structure == 0) {
    		out[0] = out[5] = out[10] = out[15] = 1;
    		out[1] = out[2] = out[4] = out[6] = out[8] = out[9] = 0;

    		out[3] = offsetX;
    		out[7] = offsetY;
    		out[11] = offsetZ;

    		out[12] = out[13] = out[14] = 0;
    		out[15] = 1;
    	}
    	else {
	    	out[0] = out[5] = out[10] = out[15] = 1;
	    	out[1] = out[2] = out[4] = out[6] = out[8] = out[9] = out[3] = out[7] = out[11] = 0;
	    	
    		out[12] = offsetX;
    		out[13] = offsetY;
    		out[14] = offsetZ;
    	}
	}

    @Override
    public final void setPosition(float px, float py, float pz) {
        offsetX = px;
        offsetY = py;
        offsetZ = pz;
        dirtyFlags |= 1;
    }

    @Override
    public final void setComponent(int axis, float f) {
    	dirtyFlags |= 1;

    	// Axis 1 is y and axis 2 is z; any other value falls through to x.
    	switch (axis) {
    	case 1:
    		offsetY = f;
    		break;
    		
    	case 2:
    		offsetZ = f;
    		break;
    		
    	default:
    		offsetX = f;
    		break;
    	}
    }

    @Override
    public final void rotate(float ang) {
    	offsetX = ang;
    	dirtyFlags |= 1;
    }

    @Override
    public final void setY(float y) {
    	offsetY = y;
    	dirtyFlags |= 1;
    }
    
    @Override
    public void clearTranslation() {
    	offsetX = offsetY = offsetZ = 0;
    	dirtyFlags &= ~1;
    }

	@Override
	public void getVector(float[] out) {
		out[0] = offsetX;
		out[1] = offsetY;
		out[2] = offsetZ;
	}

	@Override
	public void getVector(Vector3 v) {
		v.x = offsetX;
		v.y = offsetY;
		v.z = offsetZ;
	}

	@Override
	public float getComponent(int axis) {
		switch (axis) {
		case 1:
			return offsetY;
			
		case 2:
			return offsetZ;
		}
		
		return offsetX;
	}

	@Override
	public void translateVector(int axis, float x, float y, float z) {
		// Adds to the current offset, whereas setPosition replaces it; axis is ignored.
		offsetX += x;
		offsetY += y;
		offsetZ += z;
		
		dirtyFlags |= 1;
	}

	@Override
	public void scaleVector(int axis, float x, float y, float z) {
		// Only axis 0 scales the offset; other axes leave it unchanged.
		if (axis == 0) {
			offsetX *= x;
			offsetY *= y;
			offsetZ *= z;
		}
	}

	@Override
	public void negate() {
		// A transform with no dirty bits is left as it is.
		if (dirtyFlags != 0) {
			this.offsetX = -this.offsetX;
			this.offsetY = -this.offsetY;
			this.offsetZ = -this.offsetZ;
		}
	}
	
    @Override
    public void offsetVertices2D(float[] vertexBuffer, int byteOffset, int count, int dimension, int vertexStride) {
    	if (dimension == 1) {
    		// After x and y the index has moved by one, so adding stride-1 lands on the next
    		// vertex. With stride 4, x is at 0, y at 1 and the next x at 4. Only dimension 1 does
    		// anything.
    		final int extraStride = (vertexStride - 2) + 1;
    		
    		for (int i = 0; i < count; i++) {
    			vertexBuffer[byteOffset] += offsetX;
				vertexBuffer[++byteOffset] += offsetY;
				
				byteOffset += extraStride;
    		}
    	}
    }

    @Override
    public void offsetVertices3D(float[] vertexBuffer, int byteOffset, int count, int dimension, int vertexStride) {
    	if (dimension == 1) {
    		// Same stepping for three components: with stride 5, x, y and z sit at 0..2 and the
    		// next vertex starts at 5.
    		final int extraStride = (vertexStride - 3) + 1;
    		
    		for (int i = 0; i < count; i++) {
    			vertexBuffer[byteOffset] += offsetX;
				vertexBuffer[++byteOffset] += offsetY;
				vertexBuffer[++byteOffset] += offsetZ;
				
				byteOffset += extraStride;
    		}
    	}
    }

    @Override
    public void addVector(Vector3 v, int axis) {
    	// Only axis 1 adds the offset; other axes leave v untouched.
    	if (axis == 1) {
			v.x += offsetX;
			v.y += offsetY;
			v.z += offsetZ;
    	}
    }
    
	@Override
	public void offsetVertices(float[] vertexBuffer, int byteOffset, int count, int vertexStride) {
	    // Only the w of the first vertex is tested. When it is zero, no vertex is moved.
	    if (vertexBuffer[byteOffset + 3] != 0) {
	    	// The loop advances the index by two within a vertex, so adding stride-2 reaches the
	    	// next one. With stride 4, x is at 0, y at 1, z at 2 and the next x at 4.
	    	final int extraStride = (vertexStride - 4) + 2;
	
	    	for (int i = 0; i < count; i++) {
	    		vertexBuffer[byteOffset++] += offsetX;
	    		vertexBuffer[byteOffset] += offsetY;
	    		vertexBuffer[++byteOffset] += offsetZ;
				
				byteOffset += extraStride;
	    	}
	    }
	}
	
	@Override
	public final void setOffset(BoundingSphere offset) {
		offset.centerX += offsetX;
		offset.centerY += offsetY;
		offset.centerZ += offsetZ;
	}

    // reusable transform methods
	
	@Override
	public Transform obtain(int vertexStride) {
		final Transform[] array = pool;
		final int index = poolIndex;

		// Slots are allocated lazily and kept for reuse, so a returned instance keeps whatever
		// state its last user left in it.
		if (array[index] == null)
			array[index] = new Translation();
		
    	return array[poolIndex++];
    }

	@Override
	public void release(int markerId) {
		poolIndex--;
	}

	@Override
	public int getKind() {
		return 0;
	}
}
