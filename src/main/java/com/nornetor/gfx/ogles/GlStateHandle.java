/*
 * Typed handle for a backend state object, as created by createState or wrapState.
 */
package com.nornetor.gfx.ogles;

public class GlStateHandle extends GlHandle {
	public GlStateHandle(Object value) {
		super(value);
	}
}
