/*
 * Contract for objects that can be told which index to show, given bounds, and asked for row and
 * item counts.
 */
package com.nornetor.d.n.texture;

public interface Renderable {
	void setIndex (int index);
	void setBounds (int frameIndex, int horizontalAlign, float boundsWidth, float boundsHeight,
			float boundsX, float boundsY, float boundsDepth, float boundsAspectRatio);
	int getRows ();
	int getCount ();
}
