/*
 * Callback for setting an integer clip rectangle from position and size.
 */
package com.nornetor.d.gfx;

public interface ClipSetter {
	void setClip(int x, int y, int width, int height);
}
