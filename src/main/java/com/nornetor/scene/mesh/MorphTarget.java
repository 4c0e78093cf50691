package com.nornetor.scene.mesh;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.bitpack.ArrayUtil;
import com.nornetor.d.node.Node;

/**
 * Takes a VertexBuffer and converts it into a set of vertices that can be
 * blended, converting the vertex data to the target number type.
 */
public class MorphTarget extends Node {
	/**
	 * Represents a subset of vertices this set of delta geometry applies to.
	 * Can be null to indicate that all vertices are included.
	 */
	private short[] subsetIndices;
	private byte targetType;
	private float weight;
	private VertexBuffer geometry;
	private Object deltaData;
	private Object morphedBuffer;
	private Object resultBuffer;

	/**
	 * Creates a MorphTarget
	 * 
	 * @param type
	 *            the number type used to blend between vertices.
	 * @param include
	 *            if true, the result is the vertex data without weighting.
	 */
	public MorphTarget(int type, boolean include) {
		super(418);
		targetType = (byte) type;
		if (include) {
			addFlags(16);
		}
		// 96 is flags 32|64, so the first getResult both copies the vertex data and computes the
		// result.
		addFlags(96);
	}

	/**
	 * Copy constructor
	 */
	public MorphTarget(MorphTarget morphTarget) {
		super(morphTarget);
		this.targetType = morphTarget.targetType;
		this.weight = morphTarget.weight;
		// Geometry is shared rather than copied, so onAttach records the extra holder. deltaData
		// is shared too; only the working buffers are cloned.
		this.geometry = morphTarget.geometry;
		if (geometry != null) {
			geometry.onAttach();
		}
		this.deltaData = morphTarget.deltaData;
		this.morphedBuffer = ArrayUtils.cloneArray(morphTarget.morphedBuffer);
		this.resultBuffer = ArrayUtils.cloneArray(morphTarget.resultBuffer);

	}

	/**
	 * Gets a copy of this MorphTarget. VertexBuffer data is copied by
	 * reference, not duplicated.
	 */
	@Override
	public Object copy() {
		return new MorphTarget(this);
	}

	/**
	 * Keeps track of a geometry object as a source giving delta vertex
	 * blending.
	 * 
	 * @param buffer
	 *            the vertex buffer to use as a target.
	 */
	public void setGeometry(VertexBuffer buffer) {
		geometry = buffer;
		addFlags(32);
	}

	/**
	 * Keeps track of a delta data to use for blending buffer data.
	 * 
	 * @param data
	 *            the vertex data to use as a delta.
	 */
	public void setDeltaData(Object data) {
		deltaData = data;
		addFlags(64);
	}

	/**
	 * Gets the delta data for this target.
	 * 
	 * @return the delta data
	 */
	public final Object getDeltaData() {
		return deltaData;
	}

	/**
	 * Sets the weight for this optional morph target.
	 */
	public void setWeight(float weight) {
		// An unchanged weight does not mark the result stale, which avoids a recompute.
		if (weight != this.weight) {
			this.weight = weight;
			addFlags(64);
		}
	}

	/**
	 * Gets the weight for this optional morph target.
	 */
	public final float getWeight() {
		return weight;
	}

	/**
	 * Sets an optional subset of vertex indices this target applies to.
	 */
	public void setSubset(short[] subset) {
		this.subsetIndices = subset;
		// allocate the buffer for blending the VertexBuffers together
		morphedBuffer = allocateBuffer(geometry.getFirstAttribute(), targetType, subset);
		resultBuffer = ArrayUtils.cloneArray(morphedBuffer);
		addFlags(32);
	}

	/**
	 * Stores the difference between two buffers, scaled by the weight.
	 */
	private static void lerp(Object from, Object to, Object result, int number, float weight) {
		if (number == 66) {
			int[] f = (int[]) from;
			int[] t = (int[]) to;
			int[] r = (int[]) result;
			int n = f.length;
			// weight converted to 8.8 fixed-point
			int m = ((int) (weight * 65536f) >> 8);
			for (int i = 0; i < n; i++) {
				int ff = (t[i] - f[i]);
				r[i] = ff * m;
			}
		} else {
			float[] ff = (float[]) from;
			float[] ft = (float[]) to;
			float[] fr = (float[]) result;
			int fn = ff.length;
			for (int i = 0; i < fn; i++) {
				// Example: from 3 to 5 with weight 0.25 stores 0.5.
				fr[i] = (ft[i] - ff[i]) * weight;
			}
		}
	}

	/**
	 * Copies the vertex data of the geometry into 'morphedBuffer'
	 */
	private void blend() {
		copyVertexData(morphedBuffer, geometry.getFirstAttribute(), targetType, subsetIndices, true);
		removeFlags(32);
		addFlags(64);
	}

	private void copyResult() {
		// Flag 16 targets return their vertex data unweighted.
		if (hasFlag(16)) {
			ArrayUtils.copyTo(morphedBuffer, resultBuffer);
		} else {
			lerp(deltaData, morphedBuffer, resultBuffer, targetType, weight);
		}
		removeFlags(64);
	}

	/**
	 * Returns the result of blending from the current morph target to the
	 * target delta.
	 */
	public final Object getResult() {
		// On first use, buffers are allocated for all vertices; this requires geometry.
		if (resultBuffer == null) {
			setSubset((short[]) null);
		}
		// blend must run before copyResult, because blend sets flag 64 and fresh data then always
		// gets a recomputed result.
		if (hasFlag(32)) {
			blend();
		}
		if (hasFlag(64)) {
			copyResult();
		}
		return resultBuffer;
	}

	public static Object allocateBuffer(VertexAttrib in, int outputType, short[] subset) {
		return ArrayUtil.newArray(outputType, subset == null ? in.getTotalLength()
				: subset.length);
	}

	/**
	 * Copies out vertex data from a vertex attribute into a target delta
	 * vertex data.
	 * 
	 * @param out
	 *            the destination data
	 * @param in
	 *            the geometry being used to gather source data
	 * @param outputType
	 *            the output data type
	 * @param subset
	 *            subset of vertex indices; must be null, subsets are not
	 *            supported
	 * @param scale
	 *            if true, int output data is shifted by 8 bits
	 */
	public static void copyVertexData(Object out, VertexAttrib in, int outputType, short[] subset, boolean scale) {
		if (subset != null) {
			// Any non-null subset throws, including an empty one.
			throw new IllegalStateException(
					"MorphTargetData.setVertexSubset(): Unimplemented subset functionality!");
		} else {
			int inType = in.type;
			if(outputType == inType) {
				in.writeRaw(out, outputType, 0, in.getCount());
			} else {
				// Differing types go through a temporary buffer that is converted into out.
				Object pool = in.createBuffer();
				ArrayUtils.copyTransformed(pool, inType, out, outputType, ViewportUtil.vertexPool);
			}
		}
		// Only int output with scale set is shifted; float data is left as is.
		if (scale && outputType == 66) {
			scaleInts(out);
		}
	}

	/**
	 * Shifts int vertex data by 8 bits.
	 * 
	 * @param all
	 *            the data to shift
	 */
	private static void scaleInts(Object all) {
		int[] data = (int[]) all;
		// Shifting right by 8 bits roughly divides each value by 256, so 1024 becomes 4.
		ArrayUtils.shiftRight(data, 8, 0, data.length);
	}

}
