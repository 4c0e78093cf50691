/*
 * Factory that builds the OpenGL ES implementations for the type codes it handles. Every other
 * code, and any case that yields null, goes to the superclass.
 */
package com.nornetor.gfx.ogles;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.scene.nodes.RenderContext;
import com.nornetor.scene.nodes.StyleSync;

public abstract class GlObjectFactory extends RenderContext {
	protected GlObjectFactory(GameEngine owner) {
		super(owner);
	}

	@Override
	protected Object createObject(int objectType, int flags, Object arg) {
		Object result=null;
		// flags becomes the VertexAttribute argument and the GlDataBuffer index type. For 406,
		// intAt reads the first int from arg.
		switch (objectType) {
		case 406:
			result = new AttributeGroup(this, intAt(arg, 0, 0));
			break;
		case 407:
			result =new GlNodeBase(this);
			break;
		case 405:
			result =new VertexAttribute(this,flags);
			break;
		case 421:
			result =new StyleSync(this);
			break;
		case 422:
			result = new GlDataBuffer(this, flags);
			break;

		case 415:
			result=new GlResource(this);
			break;


		}
		return result!=null?result:super.createObject(objectType, flags, arg);
	}
}
