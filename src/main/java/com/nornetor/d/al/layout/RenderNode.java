/*
 * A node marked with a flag on construction that draws itself as a primitive through RenderHelper
 * at the stack depth it is given.
 */
package com.nornetor.d.al.layout;

import com.nornetor.bounds.Ray3D;
import com.nornetor.d.q.scene.RenderHelper;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.listeners.PooledValue;
import com.nornetor.d.scene.BaseScene;

/**
 * A Node that draws itself through RenderHelper.
 */
public class RenderNode extends Node {

	public RenderNode(BaseScene stage, int kind)
	{
		super(stage, kind);
		// Added only by this constructor; the copy constructor adds no flags of its own.
		addFlags(33554432);
	}

	public RenderNode(RenderNode other) {
		super(other);
	}

	@Override
	public Object copy() {
		return new RenderNode(this);
	}

	/**
	 * Draws this node.
	 */
	@Override
	public void drawSelf(Ray3D pickTarget,
							float stackZ,
							PooledValue result) {
		RenderHelper.drawPrimitive(this,
									Vector3.UNIT_Z,
									stackZ,
									result,
									0);
	}
}
