/*
 * Lays its children out along one axis and wraps them into several rows or columns when they need
 * more room than the bounds give. combineBounds reports the full width with the tallest child plus
 * vertical padding. onAction first aligns every child in one line, measures the result, and
 * realigns them in groups if they overflow. Pooled Vector3 and BoundingBox objects are taken and
 * given back within the same call.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.engine.scene.layout.NodeAligner;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.scene.RenderHelper;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.al.animation.Limb;
import com.nornetor.d.al.animation.ListScene;

public class BarChartNode extends Limb {

	public BarChartNode(ListScene scene, int width, int height) {
		super(scene, width, height);
		addFlagsAt(2, 0x4);
	}

	@Override
	protected BoundingBox combineBounds(BoundingBox size, BoundingBox area) {
		// With no members there are no bounds to report, so null is returned; otherwise the height
		// is the largest child value plus the top and bottom padding.
		int count = memberCount();
		if (count == 0) {
			return null;
		}
		area.setRect(0, 0, size.getWidth(), RenderHelper.getMaxValue(getChildList(), 1) + top + bottom);
		return area;
	}

	@Override
	protected void onAction(BoundingBox bounds) {
		if (memberCount() > 0) {
			float startY = bounds.getY();
			Vector3 size = getForward();
			float startX;
			// The forward vector's x picks the start: 0 starts at the left edge plus left padding,
			// 1 at the right edge minus right padding, anything else at bounds.getX().
			if (size.x == 0) {
				startX = bounds.minX + left;
			}
			else if (size.x == 1) {
				startX = bounds.maxX - right;
			}
			else {
				startX = bounds.getX();
			}
			Vector3 drawPos = Vector3.obtain();
			drawPos.set(startX, startY, 0);
			int slot = getSlot();
			// This first pass places all children in one line so their combined size can be
			// measured against the available size.
			NodeAligner.alignChildren(children, drawPos, slot, Float.NEGATIVE_INFINITY, getAngle(), size, Float.NEGATIVE_INFINITY, distanceAt(3));
			BoundingBox obtained = BoundingBox.obtain();
			obtained.begin();
			collectChildBounds(obtained);
			int count = getChildCount();
			float req = obtained.getSize(slot);
			float app = bounds.getSize(slot);
			// Required over available size along the slot axis, e.g. 250 over 100 gives 2.5.
			float scale = req / app;
			if (count > 1 && scale > 1) {
				// wrap the bars into several rows or columns when they don't fit
				int span = (int) Math.ceil(scale);
				int seq = (count + span - 1) / span;
				Vector3 delta = Vector3.obtain();
				delta.setZero();
				if (slot == 0) {
					delta.y = (size.y < 0.5f ? -1 : 1) * obtained.getHeight();
				}
				else {
					delta.x = (size.x < 0.5f ? -1 : 1) * obtained.getWidth();
				}
				// The start moves back by span-1 line offsets, so after the loop's additions the
				// last line sits at the original start position.
				drawPos.addScaled(delta, -(span - 1));
				int from = 0;
				for (int s = 0; s < span; s++) {
					int lim = Math.min(seq, count - from);
					NodeAligner.alignChildren(children, from, lim, drawPos, slot, Float.NEGATIVE_INFINITY, getAngle(), size, Float.NEGATIVE_INFINITY, distanceAt(3));
					drawPos.add(delta);
					from += lim;
				}
				// Releases the delta vector; the release below it matches drawPos, so each obtain
				// has one release.
				Vector3.release();
			}
			BoundingBox.clearPool();
			Vector3.release();
		}
	}
}
