/*
 * Abstract ImageLayer that also serves as a TriangleSink: subclasses do the quad and mapped
 * drawing while this class keeps a box of the area drawn. Selecting an index, directly or from a
 * progress value, hands that box and the current frame to setBounds.
 */
package com.nornetor.d.n.texture;

import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.gfx.SceneLayer;

public abstract class QuadSprite extends ImageLayer implements TriangleSink {
	private int mode;
	/** The area covered by what has been drawn (left, top, right, bottom). */
	protected final BoundingBox2 bounds = new BoundingBox2();

	public QuadSprite (SceneLayer layer, int rows) {
		super(layer, 117, 0, rows);
		addFlagsAt(2, 4);
	}

	public QuadSprite (QuadSprite other) {
		super(other);
		// Copies the drawn-area box into this instance's own final box.
		bounds.setFromBox(other.bounds);
	}

	public void setMode (int mode) {
		this.mode = mode;
	}

	/**
	 * Only replaces the texture; overrides receive the alignments passed by drawAnchoredStart (0,
	 * 0) and drawAnchoredEnd (1, 1).
	 */
	public void placeTexture (Bitmap2 texture, int horizontalAlign, int verticalAlign) {
		setTexture(texture);
	}

	public final void drawAnchoredEnd (Bitmap2 texture) {
		placeTexture(texture, 1, 1);
	}

	public final void drawAnchoredStart (Bitmap2 texture) {
		placeTexture(texture, 0, 0);
	}

	public final void drawQuad (float p0x, float p0y, float p1x, float p1y,
			float p2x, float p2y, float p3x, float p3y) {
		// Forwards with zeros in the third and fourth slots, p2 and p3 in the remaining coordinate
		// pairs, and the current frame as the index.
		drawFrameQuad(p0x, p0y, p1x, p1y, 0, 0, p2x, p2y, p3x, p3y, frame);
	}

	public abstract void drawFrameQuad (float p0x, float p0y, float p1x, float p1y,
			float p0u, float p0v, float p1u, float p1v,
			float p2u, float p2v, int index);

	public abstract void drawMapped (BoundingBox2 vertices, BoundingBox2 texCoords,
			BoundingBox2 alphaMap, int paintFlags);

	public void flush() {}

	@Override
	public void setIndex (int index) {
		// Passes the index, the current frame, the box's minX, minY, maxX, maxY and two zeros to
		// setBounds.
		setBounds(index, frame, bounds.minX, bounds.minY, bounds.maxX, bounds.maxY, 0, 0);
	}

	@Override
	public void onFloat (float progress) {
		int maxValue = getCount();
		// Maps progress onto 0..count-1 by truncation, with 1 and above going to the last index.
		// With 10 items, 0.35 gives 3 and 1.0 gives 9.
		setIndex((progress < 1 ? (int) (progress * maxValue) : maxValue - 1));
	}
}
