/*
 * Vertex buffer whose attributes are VertexAttribute instances. applyTo hands them, with the
 * primary buffer and any active sub-buffers, to a GlDrawable. gatherAttribs packs up to five
 * attributes into a pooled array of exactly their count.
 */
package com.nornetor.gfx.ogles;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.scene.mesh.AbstractRenderer;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.mesh.VertexAttrib;
import com.nornetor.scene.mesh.VertexBuffer;

public class AttributeGroup extends VertexBuffer {
	
	private static VertexAttribute[] scratch = new VertexAttribute[5];
	private static VertexAttribute[][] arrayPool = { 
		new VertexAttribute[1], new VertexAttribute[2], new VertexAttribute[3], 
		new VertexAttribute[4], new VertexAttribute[5] }; 

	protected AttributeGroup(RenderFactory rf, int size) {
		super(rf, size);
	}
	
	protected AttributeGroup(AttributeGroup g) {
		super(g);
	}
	
	@Override
	public Object copy() {
		return new AttributeGroup(this);
	}

	@Override
	protected VertexAttrib[] newAttributeArray(int count) {
		return new VertexAttribute[count];
	}
	
	protected void applyTo(AbstractRenderer r) {
		((GlDrawable)r).bindAttributes(
			(VertexAttribute[])attributes, 
			primaryBuffer, activeSubBuffers == 0 ? null : subBuffers);
	}
	
	// The returned array is shared and reused by the next call
	protected static VertexAttribute[] gatherAttribs(VertexAttrib a1, VertexAttrib a2, VertexAttrib a3, VertexAttrib[] an) {
		int count = 0;
		if (a1 != null) scratch[count++] = (VertexAttribute)a1;
		if (a2 != null) scratch[count++] = (VertexAttribute)a2;
		if (a3 != null) scratch[count++] = (VertexAttribute)a3;
		if (an != null) count += ArrayUtils.copyNonNull(scratch, count, an, 0, an.length);
		// The pool holds one array for each length from 1 to 5, so there must be one to five
		// non-null attributes in all; for a1, a3 and an = {x, null}, count is 3 and arrayPool[2]
		// is filled.
		VertexAttribute[] copy = arrayPool[count-1];
		System.arraycopy(scratch, 0, copy, 0, count);
		return copy;
	}
	
}
