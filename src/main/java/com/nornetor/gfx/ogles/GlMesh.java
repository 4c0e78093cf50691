/*
 * Strip node that draws indexed geometry through a GlDrawable and uploads its index data the first
 * time it is drawn. Each mesh registers with the graphics system when created and unregisters on
 * release. Its id stays -1 until set through setValue. draw compares the id with unit 1's bound
 * id, then issues drawIndexed with the primitive slot and the buffer's element-type handle.
 */
package com.nornetor.gfx.ogles;

import com.nornetor.d.buffer2.IntValue;
import com.nornetor.scene.mesh.AbstractRenderer;
import com.nornetor.scene.mesh.RenderFactory;

import java.nio.ByteBuffer;

public class GlMesh extends GlNodeBase implements IntValue{
	private int id;
	private int slot;
	private GlGraphicsSystem context;
	public GlMesh(RenderFactory system) {
		super(system);
		context=(GlGraphicsSystem)system.getRenderer();
		id=-1;
		context.addResource(this);
	}



	protected GlMesh(GlMesh copyNode) {
		super(copyNode);
		context=copyNode.context;
		slot=copyNode.slot;
		// A copy shares the slot but starts with id -1, so it uploads its own data on its first
		// draw.
		id=-1;
		context.addResource(this);
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		// Only a mesh that holds an id hands it back through setResource.
		if(id!=-1)context.setResource(this,false);
		context.removeResource(this);
	}

	@Override
	public Object copy() {
		return new GlMesh(this);
	}

	@Override
	public void setPrimitiveType(int primitiveType){
		super.setPrimitiveType(primitiveType);
		// slot holds the system's id for the primitive type and is passed to drawIndexed.
		slot=context.queryInt(primitiveType);
	}
	@Override
	public void setValue(int id){
		this.id=id;
	}
	@Override
	public final int getValue(){
		return id;
	}

	public final ByteBuffer getBuffer(){
		GlDataBuffer buffer=((GlDataBuffer)geometry);
		return buffer.data;
	}

	@Override
	public final void draw(AbstractRenderer renderer) {
		if(this.geometry==null){
			renderer.drawPrimitives(primitiveType, geometry, indices);
		}else{
			GlDrawable drawable=(GlDrawable)renderer;
			GlDataBuffer data=(GlDataBuffer)geometry;
			int handle=data.handle;
			// unit 1 holds the bound buffer id; upload the data on first use
			if(drawable.boundIds[1]!=id){
				if(id==-1){
					ByteBuffer buffer=getBuffer();
					context.setResource(this,true);
					drawable.setParam(1,id);
					drawable.uploadBuffer(1,buffer,buffer.capacity(), handle);
				}else{
					drawable.setParam(1,id);
				}
			}
			drawable.drawIndexed(slot,geometry.getCount(), handle, indices);
		}
	}
}
