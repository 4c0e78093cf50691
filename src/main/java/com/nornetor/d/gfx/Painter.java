/*
 * Paints content onto a drawing surface with a transform and alpha.
 */
package com.nornetor.d.gfx;

import com.nornetor.d.q.stack.Transform;

public interface Painter {
	void paint(Gfx g, Transform paint, int alpha);
}
