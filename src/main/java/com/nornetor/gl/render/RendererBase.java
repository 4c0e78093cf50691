/*
 * Builds render objects by type id. Most ids between 403 and 412 give a state or pass object tied
 * to this factory, 101 gives a StateRenderer, and any other id is passed to GlObjectFactory.
 */
package com.nornetor.gl.render;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.gfx.ogles.GlObjectFactory;

/**
 * Creates the render objects of this backend by type id.
 */
public class RendererBase extends GlObjectFactory {

	protected RendererBase(GameEngine engine) {
		super(engine);
	}

	@Override
	protected Object createObject(int flags, int len, Object image) {
    	switch (flags) {
    	case 410: 
    		return new FixedFunctionState(this);

		case 408: 
			return new RangeState(this);

		case 409: 
			return new DepthBlendState(this);

		case 404: 
			return new TextureMatrixState(this);
			
		case 411: 
		    return new MaterialState(this);
			
		case 412:
			return new ProgramStateCache(this);
			
		case 403:
			return new FixedLightPass(this);	
			
		// getRenderer must return a TextureRenderer here, or the cast throws ClassCastException.
		case 101:
			return new StateRenderer((TextureRenderer) getRenderer());
			
		default:
			return super.createObject(flags, len, image);
    	}
    }

}
