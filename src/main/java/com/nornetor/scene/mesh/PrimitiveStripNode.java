/*
 * Pooled node holding a primitive type, an IndexArray built by the RenderFactory, and optional
 * strip lengths that can be expanded into separate primitives. rebuildIfNeeded converts only while
 * strip data is set. For three-component types it reads the current geometry buffer, expands it,
 * replaces the geometry with the result and clears the strips. Other types are logged, and the
 * node is left with no geometry and type -1. draw hands the type, geometry and indices to the
 * renderer.
 */
package com.nornetor.scene.mesh;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.log.Logger;
import com.nornetor.d.node.PoolableNode;

/**
 * A node holding primitive geometry that can expand index strips into
 * separate triangles.
 */
public class PrimitiveStripNode extends PoolableNode {
	/**
	 * Offsets back into the output that pick the two reused vertices of each added primitive; even
	 * steps use A and odd steps use B.
	 */
	private final static int[] STRIP_OFFSETS_A = {
		-1, -3
	};
	private final static int[] STRIP_OFFSETS_B = {
		-3, -2
	};
	protected int primitiveType;
	protected IndexArray geometry;
	protected short stripCount;
	protected short[] indices;
	protected PrimitiveStripNode(RenderFactory mgr) {
		super(mgr, 407);
		primitiveType = -1;
	}
	protected PrimitiveStripNode(PrimitiveStripNode copyFrom) {
		super(copyFrom);
		primitiveType = copyFrom.primitiveType;
		geometry = (IndexArray) ObjectArrayUtil.copy(copyFrom.geometry);
		stripCount = copyFrom.stripCount;
		indices = (short[]) ArrayUtils.cloneArray(copyFrom.indices);
	}

	@Override
	public Object copy() {
		return new PrimitiveStripNode(this);
	}
	@Override
	protected void onRelease() {
		super.onRelease();
		// Releasing the node also disposes its geometry.
		if (geometry != null) {
			geometry.dispose();
		}
	}

	public void setPrimitiveType(int stride) {
		primitiveType = stride;
	}
	/**
	 * Replaces the geometry, disposing the previous one.
	 */
	public void setGeometry(Object geometryes) {
		// The old geometry is disposed before the new one is built, including when the argument is
		// null.
		if (this.geometry != null) {
			this.geometry.dispose();
		}
		if (geometryes == null) {
			this.geometry = null;
		} else {
			this.geometry = ((RenderFactory) getModel()).createIndexArray(
				geometryes, getName());
		}
	}
	public void setIndices(int count, short[] indices) {
		this.stripCount = (short) count;
		this.indices = (short[]) ArrayUtils.cloneArray(indices);
	}
	public static short[] newIndexArray(int valueCount) {
		return new short[valueCount * 1];
	}
	
	public void rebuildIfNeeded() {
		if (indices != null) {
			getValue();
		}
	}
	private void getValue() {
		int infilll = ViewportUtil.getComponentCount(primitiveType);
		int type;
		short[] result;
		if (infilll == 3) {
			type = 3;
			if (geometry != null) {
				result = expandStrip(indices, 
									  (short[]) geometry.createBuffer(), primitiveType);
			} else {
				result = null;
			}
		} else {
			Logger.unimplemented("DrawPrimitiveController", "stripToSinglePrimitives");
			type = -1;
			result = null;
		}
		// Type and geometry are stored before setIndices(0, null) clears the strips, so a later
		// rebuildIfNeeded does nothing.
		setPrimitiveType(type);
		setGeometry(result);
		setIndices(0, null);
		addFlags(2);
	}

	/**
	 * Expands the given strips into separate primitives, reading the
	 * vertex indices from the source array.
	 */
	private static short[] expandStrip(short[] strips, short[] source, int type) {
		int stride = ViewportUtil.getComponentCount(type); 
		int dataCount = countPrimitives(strips, type);
		final int len = strips.length;
		// The output holds stride slots for each primitive counted by ViewportUtil.sumStrides.
		short[] indices = newIndexArray(dataCount * stride);
		int srcIndex = 0;
		int dstInded = 0;
		for (int h = 0; h < len; h++) {
			short count = strips[h];
			for (int j = 0; j < stride; j++) {
				indices[dstInded++] = source[srcIndex++];
			}
			// Each strip entry is a vertex count; after the first stride vertices, every further
			// source index adds one primitive.
			count -= stride;
			// Example with a strip of 5 and stride 3: s0 s1 s2 are copied, then step 0 writes s2
			// s1 s3 and step 1 writes s2 s3 s4.
			for (int i = 0; i < count; i++) {
				int ai = i & 1;
				indices[dstInded] = indices[dstInded + STRIP_OFFSETS_A[ai]];
				++dstInded;
				indices[dstInded] = indices[dstInded + STRIP_OFFSETS_B[ai]];
				++dstInded;
				indices[dstInded++] = source[srcIndex++];
			}
		}
		return indices;
	}
	/**
	 * Retrieves the sum of every primitive in every strip in the given array.
	 */
	private static int countPrimitives(short[] strips, int type) {
		return ViewportUtil.sumStrides(strips, ViewportUtil.getComponentCount(type));
	}
	public void draw(AbstractRenderer dc) {
		dc.drawPrimitives(primitiveType, geometry, indices);
	}
}
