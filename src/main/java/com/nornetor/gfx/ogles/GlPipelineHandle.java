/*
 * Typed handle for a backend pipeline object, as returned by createPipeline or wrapPipeline.
 */
package com.nornetor.gfx.ogles;

public class GlPipelineHandle extends GlHandle {
	public GlPipelineHandle(Object value) {
		super(value);
	}
}
