package com.nornetor.scene.mesh;

import com.nornetor.engine.core.stack.Bounds;
import com.nornetor.engine.core.stack.Shader;

/**
 * reset clears every field, so a reused instance carries nothing over from its previous use.
 */
public class DrawState {

	public Material material;
	public RenderState mesh;
	public Bounds bounds;
	public Shader shader;
	public boolean visible;
	public float[] matrix;
	public boolean dirty;

	public DrawState() {
		reset();
	}

	public void reset() {
		material = null;
		mesh = null;
		bounds = null;
		shader = null;
		visible = false;
		matrix = null;
		dirty = false;
	}

}
