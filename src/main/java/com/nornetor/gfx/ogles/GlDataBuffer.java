/*
 * Index array whose elements live in a ByteBuffer and are read and written through a typed view
 * that BufferUtil.viewAs derives from the element type. setLayout allocates the storage, and
 * reconfigure stores the system's id for the element type in handle. Release frees the buffer.
 * GlMesh reads data and handle to upload the indices and to draw them.
 */
package com.nornetor.gfx.ogles;

import com.nornetor.d.buffer.BufferUtil;
import com.nornetor.scene.mesh.IndexArray;
import com.nornetor.scene.mesh.RenderFactory;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class GlDataBuffer extends IndexArray{

	protected GlDataBuffer(RenderFactory context,int indexType){
		super(context,indexType);
	}
	protected GlDataBuffer(GlDataBuffer gb) {
		super(gb);
		// The copy shares the handle but takes the buffer returned by BufferUtil.copy, with a new
		// view over it rather than the source's view.
		handle=gb.handle;
		data=BufferUtil.copy(gb.data,getName());
		view=BufferUtil.viewAs(data,type);
	}
	@Override
	public Object copy() {
	
		return new GlDataBuffer(this);
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		// The null check makes a second release, or a release before any storage was set, free
		// nothing.
		if(data!=null){
			BufferUtil.free(data);
			data=null;
			view=null;
		}
	}
	/**
	 * Integer.MIN_VALUE until reconfigure sets it from the element type.
	 */
	public int handle=Integer.MIN_VALUE;
	public ByteBuffer data;
	private java.nio.Buffer view;

	@Override
	protected void setLayout(int vertexCount, int vertexSize,
			int vertexStride) {
		super.setLayout(vertexCount, vertexSize, vertexStride);
		// Allocates after super.setLayout so the new view uses the current type. setData frees any
		// buffer held before.
		setData(BufferUtil.allocateElements(vertexCount,vertexSize*vertexStride,getName()),0,getTotalLength()*getTypeSize());
	}
	@Override
	protected void reconfigure(int type, int count, int stride, int format) {
		super.reconfigure(type, count, stride, format);
		// Runs after the superclass update so mapIndex receives the new type.
		handle=((GlGraphicsSystem)getContextState()).mapIndex(this.type);
	}

	/**
	 * Frees the previous buffer before taking the new one. A null result leaves view null as well.
	 */
	private void setData(ByteBuffer result, int offset,int len) {
		if(this.data!=null){
			BufferUtil.free(this.data);
		}
		this.data=result;
		
		if(this.data==null){
			this.view=null;
		}else{
			this.view=BufferUtil.viewAs(data, this.type);
		}
	}

	

	/**
	 * off is an element index of the view, not a byte offset. The cast succeeds only when the
	 * element type produced a view of that class. The same holds for the short and int variants.
	 */
	@Override
	public void writeByteData(int off,byte [] data,int index,int len){
		((ByteBuffer)view.position(off)).put(data,index, len);
		// dirtyCount counts calls, not elements written.
		dirtyCount++;
	}
	@Override
	public void writeShortData(int off,short [] data,int index,int len){
		((ShortBuffer)view.position(off)).put(data,index, len);
		dirtyCount++;
	}
	@Override
	public void  writeIntData(int off,int [] data,int index,int len){
		((IntBuffer)view.position(off)).put(data,index, len);
		dirtyCount++;
	}

	/**
	 * Reads always start from element 0 after rewind. filter is the offset into dst and index is
	 * the number of elements, as in Buffer.get(array, offset, length).
	 */
	@Override
	public void readByteData(byte[] dst, int filter, int index) {
		((ByteBuffer)view.rewind()).get(dst,filter,index);
		
	}
	@Override
	public void readShortData(short[] dst, int filter, int index) {
		((ShortBuffer)view.rewind()).get(dst,filter,index);
		
	}
	@Override
	public void readIntData(int[] dst, int filter, int index) {
		((IntBuffer)view.rewind()).get(dst,filter,index);
		
	}
}
