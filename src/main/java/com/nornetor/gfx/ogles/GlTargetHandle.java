/*
 * Typed handle for a backend context, as returned by createContext or wrapTarget.
 */
package com.nornetor.gfx.ogles;

public class GlTargetHandle extends GlHandle {
	public GlTargetHandle(Object value) {
		super(value);
	}
}
