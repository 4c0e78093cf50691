/*
 * Places each child image of a chain around a rectangle that the Camera fills. Each image is
 * shifted inward from an anchor point by an offset that shrinks as the depth ratio moves through
 * the link's range. layoutChain drives the loop, positionLink derives the inward offset from a
 * child's bounds, and computeSpacing spreads edge links along a side.
 */
package com.nornetor.actor;

import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;

/**
 * This node places the links of a {@link ChainElement} around the rectangle
 * supplied by the {@link Camera}.
 */
public class ChainNode extends SceneNode
{
	private ChainElement chain;

	public ChainNode(GameEntityFactory factory, int drawId, int order) {
		super(factory, drawId, order);
		initChildrenWithFlag(16, true);
	}

	public void setChain(ChainElement chain) {
		this.chain = chain;
	}

	protected void layoutChain(Vector3 transform, float widescreen, float z, Camera c) {
		float d = c.getScale();
		float depth = 0.25f * d;
		// f is depth as a fraction of the camera scale, clamped to 0..1; e.g. scale 4 and z 2 give
		// f 0.5, and a link with range 0..1 then gets elementFactor 0.5.
		float f = MathUtil.clampFloat(z / d, 0, 1);
		getValidTransform().setPosition(transform.x, transform.y, 
				transform.z - depth);
		BoundingBox2 raw = BoundingBox2.obtain();
		Vector3 a = Vector3.obtain();
		Vector3 b = Vector3.obtain();
		c.fillRect(depth, widescreen, raw);
		// Child i is read together with link i, so the node must hold no more children than the
		// chain has links.
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			SceneNode child = getChild(i);
			ChainLink link = chain.getLink(i);
			float rangeSpan = link.rangeMax - link.rangeMin;
			float elementFactor = MathUtil.clampFloat((f - link.rangeMin) / 
					rangeSpan, 0, 1);
			if (link.limit == Float.NEGATIVE_INFINITY) {
				raw.getPoint(link.frame, b);
			} else {
				raw.getPointAt(link.frame, link.limit, b);
			}
			positionLink(child, raw, link.frame, link.limit, b, a);
			// The offset a is lerped toward 0 by elementFactor, so at 0 the full offset is added
			// to anchor b and at 1 the link sits on b.
			child.getValidTransform().setPosition(
					b.x + MathUtil.lerp(a.x, 0, elementFactor), 
					b.y + MathUtil.lerp(a.y, 0, elementFactor), 
					0);
		}
		// Releases the pooled box and the two pooled vectors obtained above.
		BoundingBox2.releaseAll();
		Vector3.releaseAll(2);
	}

	private void positionLink(SceneNode child, BoundingBox2 raw, int position, float size, Vector3 target, Vector3 out) {
		BoundingBox b = child.getBounds();
		switch (position) {
			case 0:
				out.x = -Math.min(b.maxX, b.maxY);
				out.y = out.x;
				break;
			case 1:
				out.x = Math.min(-b.minX, b.maxY);
				out.y = -out.x;
				break;
			case 2:
				out.x = -Math.min(b.maxX, -b.minY);
				out.y = -out.x;
				break;
			case 3:
				out.x = Math.min(-b.minX, -b.minY);
				out.y = out.x;
				break;
			case 4:
				out.x = -b.maxX;
				out.y = computeSpacing(raw.getHeight(), b.getHeight(), size);
				break;
			case 5:
				out.x = -b.minX;
				out.y = computeSpacing(raw.getHeight(), b.getHeight(), size);
				break;
			case 6:
				out.x = computeSpacing(raw.getWidth(), b.getWidth(), size);
				out.y = -b.maxY;
				break;
			case 7:
				out.x = computeSpacing(raw.getWidth(), b.getWidth(), size);
				out.y = -b.minY;
				break;
		}
	}

	private float computeSpacing(float totalHeight, float height, float factor) {
		// Reduces to (2 * factor - 1) * height / 2, e.g. factor 0.75 and height 8 give 2, and
		// factor 0.5 gives 0.
		return ((factor * 2) - 1) * totalHeight / 2 * height / totalHeight;
	}
}
