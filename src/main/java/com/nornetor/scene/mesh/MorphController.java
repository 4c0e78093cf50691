package com.nornetor.scene.mesh;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.d.attach.Attachable;
import com.nornetor.bitpack.ArrayUtil;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.node.Node;

public class MorphController extends Node implements Attachable {
	/**
	 * Static scratch array shared by all controllers; it only ever grows.
	 */
	private static float[] sharedWeights;
	/**
	 * The result of blending morph targets into base geometry.
	 */
	private Object morphedData;

	private MorphTarget[] targets;

	/**
	 * Data type of the blended vertex data.
	 */
	private byte targetType;

	/**
	 * Holds the base vertex data shared by all of the individual targets.
	 */
	private MorphTarget blendedTarget;

	/**
	 * VertexBuffer containing the unmodified geometry for this set of targets.
	 */
	private VertexBuffer baseGeometry;

	/**
	 * Optional subset of the vertices to blend.
	 */
	private short[] subset;

	/**
	 * Geometry that receives the blended data.
	 */
	private VertexBuffer cachedGeometry;
	private byte dirtyCount;

	public MorphController(int targetCount, int type) {
		super(null, 419);
		this.targets = new MorphTarget[targetCount];
		targetType = (byte) type;
		blendedTarget = new MorphTarget(targetType, true);
		// 496 is flags 16|32|64|128|256, so the first refresh runs applyMorph and rebuilds
		// everything.
		addFlags(496);
	}

	public MorphController(MorphController copy) {
		super(copy);
		this.targetType = copy.targetType;
		// The base geometry is shared by reference; targets and subset are duplicated.
		this.baseGeometry = copy.baseGeometry;
		this.subset = (short[]) ArrayUtils.cloneArray(copy.subset);
		this.blendedTarget = (MorphTarget) ObjectArrayUtil.copy(copy.blendedTarget);
		this.targets = (MorphTarget[]) ArrayUtils.copyTo((Object) copy.targets, (Object) new MorphTarget[copy.targets.length]);
		int n = getTargetCount();
		for (int i = 0; i < n; i++) {
			this.targets[i] = (MorphTarget) ObjectArrayUtil.copy(copy.targets[i]);
		}
		this.cachedGeometry = VertexBuffer.cloneIfNotNull(copy.cachedGeometry,
				true);
		this.dirtyCount = copy.dirtyCount;
	}

	@Override
	public Object copy() {
		return new MorphController(this);
	}

	public final int getTargetCount() {
		return targets.length;
	}

	public void setBaseGeometry(VertexBuffer baseGeometry) {
		this.baseGeometry = baseGeometry;
		// Dropping the cached output makes getGeometry rebuild it from the new base. Flag 16 makes
		// applyMorph reload the base data.
		this.cachedGeometry = null;
		addFlags(16);
	}

	public void setWeights(float[] weights) {
		int n = getTargetCount();
		for (int i = 0; i < n; i++) {
			targets[i].setWeight(weights[i]);
		}
		addFlags(128);
	}

	/**
	 * Gets the geometry that receives the blended data. Lazy-generated.
	 */
	public final VertexBuffer getGeometry() {
		if (cachedGeometry == null) {
			cachedGeometry = VertexBuffer.cloneWithAttributeType(
					baseGeometry, targetType);
			addFlags(32);
		}
		return cachedGeometry;
	}

	private void applyMorph() {
		VertexBuffer current = getGeometry();
		VertexAttrib out = current.getFirstAttribute();
		int n = getTargetCount();
		boolean willWrite;
		Object all;

		// Reloads base data and points every target's delta at the base result, so each target
		// measures its difference from the base.
		if (hasFlag(16)) {
			VertexBuffer base = baseGeometry;
			// sets the delta to the original geometry.
			VertexAttrib base_attr = base.getFirstAttribute();
			blendedTarget.setGeometry(base);
			blendedTarget.setWeight(1f);
			all = MorphTarget.allocateBuffer(base_attr, targetType, subset);
			MorphTarget.copyVertexData(all, base_attr, targetType, subset, false);
			blendedTarget.setDeltaData(all);
			morphedData = ArrayUtil.newArray(targetType, ArrayUtils.getLength(all));
			Object result = blendedTarget.getResult();
			for (int i = 0; i < n; i++) {
				targets[i].setDeltaData(result);
			}
		} else {
			all = blendedTarget.getDeltaData();
		}

		// Each pass starts from the unmodified base and then adds the weighted target results.
		ArrayUtils.copyTo(all, morphedData);
		removeFlags(496);
		int len = ArrayUtils.getLength(morphedData);
		int t = out.type;
		willWrite = true;
		for (int i = 0; i < n; i++) {
			MorphTarget blend = targets[i];
			// Zero-weight targets are skipped. If every weight is zero, the base data is written to
			// the output.
			if (blend.getWeight() != 0) {
				Object data = blend.getResult();
				if (subset == null) {
					// Type 66 is blended as int data; any other type is blended as float.
					if (t == 66) {
						ArrayUtils.add((int[]) morphedData, (int[]) data, 0, len);
					} else {
						ArrayUtils.add((float[]) morphedData, (float[]) data, 0, len);
					}
				}
				willWrite = true;
			}
		}

		// copy data to output stream
		if (willWrite) {
			out.writeData(0, morphedData, 0, out.getCount(), targetType);
		}
	}

	public int refresh(int mask) {
		if (hasFlag(496)) {
			applyMorph();
		}
		// Always returns 0, whatever the mask.
		return 0;
	}

	public boolean setAttribute(int inputType, float[] value) {
		boolean done = false;
		switch (inputType) {
		case 107:
			int n = getTargetCount();
			int m = value.length;
			if (n <= m) {
				// enough weights were given - use the existing data
				setWeights(value);
			} else {
				// Fewer values than targets, so the values are staged in the shared scratch array.
				if (sharedWeights == null || sharedWeights.length < n) {
					sharedWeights = new float[n];
				}
				System.arraycopy(value, 0, sharedWeights, 0, m);
				int p = n - m;
				ArrayUtils.fill(sharedWeights, 0.0F, m, p);
				setWeights(sharedWeights);
			}
			done = true;
			break;
		}
		return done;
	}

	@Override
	public final void attach(Object scene) {
		// Counts attachments; detach undoes one.
		dirtyCount++;
	}

	@Override
	public final void detach(Object scene) {
		dirtyCount--;
	}

	final boolean containsTarget(Object o) {
		return targets != null && ArrayUtils.indexOf(targets, o) != -1;
	}

}
