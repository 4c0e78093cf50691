/*
 * Packs every attribute of a vertex buffer into one interleaved ByteBuffer and mirrors it in one
 * GL buffer. setInterleaved allocates the store and moves each attribute into it, and from then on
 * attribute writes report byte ranges through accept. applyTo uploads the whole store when the
 * handle is -1, otherwise only the dirty range, and then binds the attribute offsets. The handle
 * is read and written through the IntValue methods.
 */
package com.nornetor.gfx.ogles;

import com.nornetor.arrays.IntPairConsumer;
import com.nornetor.d.attach.Attachments;
import com.nornetor.d.buffer.BufferUtil;
import com.nornetor.scene.mesh.AbstractRenderer;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.mesh.VertexAttrib;
import com.nornetor.d.buffer2.IntValue;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class DynamicAttribute extends AttributeGroup implements IntPairConsumer, IntValue {

	private int componentCount;
	private ByteBuffer backing;
	private Buffer typedView;
	/**
	 * dirtyStart equal to the capacity with dirtyEnd -1 is the empty range; both bounds are
	 * inclusive byte offsets.
	 */
	private int dirtyStart;
	private int dirtyEnd;
	private int handle; // Interleaved VBO

	private GlGraphicsSystem glContext;
	
	public DynamicAttribute(RenderFactory rf, int id) {
		super(rf, id);
		glContext = (GlGraphicsSystem)rf.getRenderer();
		handle = -1;
		glContext.addResource(this);
	}
	
	protected DynamicAttribute(DynamicAttribute g) {
		super(g);
		glContext = g.glContext;
		componentCount = g.componentCount;
		backing = BufferUtil.copy(g.backing, getName());
		dirtyStart = g.dirtyStart;
		dirtyEnd = g.dirtyEnd;
		// With a handle of -1 the copy gets its own GL buffer on its first applyTo; typedView
		// stays null and setData rebuilds it.
		handle = -1;
		glContext.addResource(this);
	}
	
	@Override
	protected void onRelease() {
		super.onRelease();
		
		if (handle != -1)
			glContext.setResource(this, false);
		
		if (backing != null) {
			BufferUtil.free(backing);
			backing = null;
			typedView = null;
		}
		
		glContext.removeResource(this);
	}
	
	@Override
	public Object copy() { 
		return new DynamicAttribute(this);
	}

	@Override
	public void setValue(int newValue) {
		this.handle = newValue;
	}
	
	@Override
	public final int getValue() { return handle; }
	
	@Override
	public void reset() {
		super.reset();
	}
	
	@Override
	protected void applyTo(AbstractRenderer r) {
		GlDrawable g = (GlDrawable)r;
		if (handle == -1) {
			// release re-creates the missing store through setInterleaved before its capacity is
			// read.
			if (backing == null)
				release();
			int size = backing.capacity();
			glContext.setResource(this, true);
			g.setParam(0, handle);
			g.uploadBuffer(0, backing, size, glContext.mapIndex(128));
			dirtyStart = size;
			dirtyEnd = -1;
			vertexCount = 0;
		}
		else {
			g.setParam(0, handle);
		}
		// accept(16, 8) followed by accept(4, 4) gives the range 4..23, so 20 bytes are uploaded
		// from offset 4.
		if (dirtyEnd != -1) {
			g.uploadBufferRange(0, backing, dirtyStart, dirtyEnd - dirtyStart + 1, glContext.mapIndex(128));
			dirtyStart = backing.capacity();
			dirtyEnd = -1;
			vertexCount = 0;
		}
		g.bindAttributeOffsets(
				(VertexAttribute[])attributes, primaryBuffer, subBuffers, componentCount);
	}
	
	@Override
	public void setInterleaved() {
		int stride = getVertexStride(true);
		int size = getCapacity();
		backing = BufferUtil.allocate(size*stride, getName());
		typedView = backing;
		componentCount = stride;
		dirtyStart = backing.capacity();
		dirtyEnd = -1;
		vertexCount = 0;
		rebindAll(backing, stride);
	}

	private void rebindAll(ByteBuffer backing1, int stride) {
		
		// Attributes are placed in array order, each starting where the previous one's byte stride
		// ends; a copied attribute takes the shared one's place through
		// Attachments.replaceAttached.
		int offset=0;
		for (int i=0;i<attributes.length;i++) {
			VertexAttribute a1 = (VertexAttribute)attributes[i];
			VertexAttribute a2 = rebindAttrib(a1, backing1, offset, stride);
			if (a2 != a1)
				attributes[i] = (VertexAttrib) Attachments.replaceAttached(this, a2, a1);
			offset += a2.computeByteStride(true);
		}
		
		backing1.rewind();
	}

	private VertexAttribute rebindAttrib(VertexAttribute a, ByteBuffer backing, int offset, int size) {
		
		// A shared attribute is copied before it is moved into the interleaved buffer
		if (a.getRefCount() > 1)
			a = (VertexAttribute) a.copy();
		
		// copy is created before attachBuffer because attaching frees a buffer the attribute owns
		// (see setBuffer); writeData then writes copy into the new interleaved slot.
		Object copy = a.createBuffer();
		a.attachBuffer(backing, offset, size, this);
		int count = a.getCount();
		int type = a.getType();

		a.writeData(0, copy, 0, count, type);
		return a;
	}

	@Override
	public void accept(int offset, int length) {
		if (offset < dirtyStart)
			dirtyStart = offset;
		int end = offset + length - 1;
		if (end > dirtyEnd)
			dirtyEnd = end;
	}

	@Override
	public void setData(int offset, float[] values, int start, int length) {
		
		FloatBuffer fb;
		if (typedView instanceof FloatBuffer) 
			fb = (FloatBuffer) typedView;
		else {
			fb = (FloatBuffer) BufferUtil.viewAs(backing, 4);
			typedView = fb;
		}
		
		// offset is in bytes and componentCount is the vertex stride in bytes: with stride 12 and
		// length 2, six floats are written from float index offset/4 and 24 bytes are marked
		// dirty.
		fb.position(offset/4);
		fb.put(values, start, (componentCount*length)/4);
		accept(offset, length*componentCount);
	}

	@Override
	public void release() {
		super.release();
		if (!isDirectMapped())
			setInterleaved();
	}

	@Override
	public boolean isDirectMapped() {
		return backing != null; 
	}
	
	@Override
	protected final boolean isMapped() {
		return backing != null;
	}

	@Override
	public final int getByteSize() {
		return vertexCount * componentCount;
	}
}
