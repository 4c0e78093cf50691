/*
 * Adds three type ids to the RendererBase factory and passes every other id up to it.
 */
package com.nornetor.gl.render;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.gfx.ogles.DynamicAttribute;
import com.nornetor.gfx.ogles.GlMesh;

public class ExtendedRenderer extends RendererBase { 

	protected ExtendedRenderer(GameEngine engine) {
		super(engine);
	}

	@Override
	protected Object createObject(int flags, int len, Object image) {
    	switch (flags) {	
		// Id 101 is answered here, so it yields a BufferRenderer rather than RendererBase's
		// StateRenderer.
		case 101:
			return new BufferRenderer((ColorTextureRenderer) getRenderer());
						
		case 406:
			return new DynamicAttribute(this, intAt(image, 0, 0));

		case 407:
			return new GlMesh(this);
			
		default:
			return super.createObject(flags, len, image);
    	}
    }

}
