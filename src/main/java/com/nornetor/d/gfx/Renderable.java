/*
 * Lifecycle and drawing callbacks for objects drawn onto a Gfx surface.
 */
package com.nornetor.d.gfx;

public interface Renderable {
	void pause();
	void resume();
	void onResize(int w, int h);
	void draw(Gfx gfx);
}
