/*
 * Supplies the module that should receive focus for this object.
 */
package com.nornetor.d.gfx;

public interface Focusable {
	Module getFocusTarget();
}
