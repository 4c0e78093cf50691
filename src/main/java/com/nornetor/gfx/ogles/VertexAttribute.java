/*
 * Vertex attribute whose values sit in a ByteBuffer and are read and written through a typed view
 * at a byte offset and stride. It either owns a tightly packed buffer from setLayout or is
 * attached to an outside one, such as an interleaved store, which it never frees. Each write is
 * shifted by the attribute's own offset, and the touched byte range is reported to the callback
 * when one is set.
 */
package com.nornetor.gfx.ogles;

import com.nornetor.arrays.IntPairConsumer;
import com.nornetor.bitpack.BitUtil;
import com.nornetor.d.buffer.BufferUtil;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.mesh.VertexAttrib;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class VertexAttribute extends VertexAttrib {
	
	public int bufferId = Integer.MIN_VALUE; // GL buffer
	public ByteBuffer data; // raw buffer data
	private IntPairConsumer callback;
	
	/**
	 * Both are bytes and are narrowed to short in setBuffer, so values above 32767 do not fit.
	 */
	public short offset;
	public short stride;

	private Buffer view;
	
	protected VertexAttribute(VertexAttribute g) {
		super(g);
		bufferId = g.bufferId;
		data = BufferUtil.copy(g.data, getName());
		view = BufferUtil.viewAs(data, type);
		offset = g.offset;
		stride = g.stride;
	}

	protected VertexAttribute(RenderFactory f, int id) {
		super(f, 405, id);
	}
	
	@Override
	public Object copy() {
		return new VertexAttribute(this);
	}
	
	@Override
	protected void onRelease() {
		super.onRelease();
		if (data != null) {
			if (!hasFlag(64))
				BufferUtil.free(data);
			data = null;
			view = null;
		}
	}
	
	@Override
	protected void reconfigure(int type, int count, int size, int stride1) {
		super.reconfigure(type, count, size, stride1);
		bufferId = ((GlGraphicsSystem)getContextState()).mapIndex(this.type);
	}

	@Override
	protected void setLayout(int type, int count, int size) {
		super.setLayout(type, count, size);
		if (!hasFlag(64)) {
			// count*size elements of the type, with a stride of getTypeSize()*size so values sit
			// back to back.
			ByteBuffer backing = BufferUtil.allocateElements(type, count*size, getName());
			setBuffer(backing, 0, getTypeSize()*this.size, false);
		}
	}
	
	// Flag 64 marks a buffer attached from outside; such a buffer is not freed here
	private void setBuffer(ByteBuffer b, int offset1, int stride1, boolean zero) {
		if (data != null && !hasFlag(64))
			BufferUtil.free(data);

		data = b;
		if (data != null) { 
			view = BufferUtil.viewAs(data, type);
			offset = (short) offset1;
			stride = (short) stride1; 
		}
		else {
			view = null;
		}
		
		// The flag ends equal to zero: an attached buffer is marked as outside, and a buffer set
		// by setLayout becomes owned again.
		setFlag(64, zero);
	}
	
	public final void attachBuffer(ByteBuffer b, int offset1, int stride1, IntPairConsumer consumer) {
		// The position is reset before setBuffer builds a view over the shared buffer.
		b.rewind();
		setBuffer(b, offset1, stride1, true);
		callback = consumer;
	}
	
	@Override
	public final int getPadding() { return offset; }

	@Override
	public void writeByteData(int offset1, byte[] values, int start, int length) {
		offset1 += offset;
		BufferUtil.putBytes((ByteBuffer)view, values, start, size, stride, offset1, length);
		// The range starts at the shifted offset and spans length-1 strides plus byteStride; with
		// offset 8, stride 16, byteStride 12 and length 3, a write at 0 reports 44 bytes from byte
		// 8.
		if (callback != null)
			callback.accept(offset1, (length-1)*stride+byteStride);
		dirtyCount++;
	}

	@Override
	public void writeShortData(int offset1, short[] values, int start, int length) {
		offset1 += offset;
		// The short, int and float writers turn the byte stride and offset into element units by
		// dividing by 2 or 4.
		BufferUtil.putShorts((ShortBuffer)view, values, start, size, stride/2, offset1/2, length);
		if (callback != null)
			callback.accept(offset1, (length-1)*stride+byteStride);
		dirtyCount++;
	}
	
	@Override
	public void writeIntData(int offset1, int[] values, int start, int length) {
		offset1 += offset;
		BufferUtil.putInts((IntBuffer)view, values, start, size, stride/4, offset1/4, length);
		if (callback != null)
			callback.accept(offset1, (length-1)*stride+byteStride);
		dirtyCount++;
	}
	
	@Override
	public void writeFloatData(int offset1, float[] values, int start, int length) {
		offset1 += offset;
		BufferUtil.putFloats((FloatBuffer)view, values, start, size, stride/4, offset1/4, length);
		if (callback != null)
			callback.accept(offset1, (length-1)*stride+byteStride);
		dirtyCount++;
	}

	@Override
	public void readByteData(byte[] values, int offset1, int length) {
		// Reads always start at the attribute's own offset; offset1 here is the position in the
		// destination array.
		BufferUtil.getBytes((ByteBuffer)view, values, offset1, size, stride, offset, length);
	}
	
	@Override
	public void readShortData(short[] values, int offset1, int length) {
		BufferUtil.getShorts((ShortBuffer)view, values, offset1, size, stride/2, offset/2, length);
	}
	
	@Override
	public void readIntData(int[] values, int offset1, int length) {
		BufferUtil.getInts((IntBuffer)view, values, offset1, size, stride/4, offset/4, length);
	}
	
	@Override
	public void readFloatData(float[] values, int offset1, int length) {
		BufferUtil.getFloats((FloatBuffer)view, values, offset1, size, stride/4, offset/4, length);
	}
	
	@Override
	protected final int getExtraPadding(int size2) {
		return BitUtil.alignmentPadding(size2, 4);
	}

}
