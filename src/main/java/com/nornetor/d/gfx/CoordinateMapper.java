/*
 * Converts coordinates in both directions between unit space and pixel space.
 */
package com.nornetor.d.gfx;

public interface CoordinateMapper {
	float toPixelX(float x);
	float toPixelY(float y);
	float toUnitX(float pixels);
	float toUnitY(float pixels);
}
