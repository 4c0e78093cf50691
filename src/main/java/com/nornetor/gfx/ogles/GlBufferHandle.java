/*
 * Typed handle for a backend buffer object, also used as the current context slot.
 */
package com.nornetor.gfx.ogles;

public class GlBufferHandle extends GlHandle {
	public GlBufferHandle(Object value) {
		super(value);
	}
}
