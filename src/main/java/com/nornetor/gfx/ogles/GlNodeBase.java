/*
 * Plain PrimitiveStripNode subclass with creating and copying constructors. GlObjectFactory builds
 * it for type 407, and GlMesh extends it.
 */
package com.nornetor.gfx.ogles;

import com.nornetor.scene.mesh.PrimitiveStripNode;
import com.nornetor.scene.mesh.RenderFactory;

public class GlNodeBase  extends PrimitiveStripNode{
	protected GlNodeBase(RenderFactory system) {
		super(system);
	}

	protected GlNodeBase(GlNodeBase copyNode) {
		super(copyNode);
	}
}
