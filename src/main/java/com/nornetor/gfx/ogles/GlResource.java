/*
 * Render state carrying an int id for the graphics system, -1 while unassigned. setItemFlag fills
 * it from acquireImage and resets it to -1 on removal.
 */
package com.nornetor.gfx.ogles;

import com.nornetor.d.buffer2.IntValue;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.mesh.RenderState;

public class GlResource extends RenderState implements IntValue{
	GlResource(RenderFactory system) {
		super(system);
		this.id=-1;
	}
	public int id;
	@Override
	public void setValue(int id){
		this.id=id;
	}
	@Override
	public final int getValue(){
		return id;
	}
}
