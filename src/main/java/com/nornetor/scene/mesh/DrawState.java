/*
 * Plain holder of per-draw material, render state, transforms and params with two dirty flags; the
 * constructor calls reset, so instances start, and can return to, all null or false.
 */
package com.nornetor.scene.mesh;

import com.nornetor.d.q.stack.TransformSRT;
import com.nornetor.d.q.stack.TransformUniformScale;

public class DrawState {

	public Material material;
	public RenderState texture;
	public TransformSRT transform;
	public TransformUniformScale offset;
	public boolean transformDirty;
	public float[] params;
	public boolean paramsDirty;

	public DrawState() {
		reset();
	}

	public void reset() {
		material = null;
		texture = null;
		transform = null;
		offset = null;
		transformDirty = false;
		params = null;
		paramsDirty = false;
	}

}
