package com.nornetor.engine.graph.layout;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.scene.SceneNode;

/**
 * Places two nodes side by side as one line, the first on the left, with a gap between them.
 */
public final class PairLayout {

	private PairLayout() {
	}

	/**
	 * Centres the pair on x, y without a width limit.
	 */
	public static void positionPair(SceneNode first, SceneNode second, float x, float y, float gap) {
		positionPair(first, second, x, y, gap, Float.POSITIVE_INFINITY);
	}

	/**
	 * Centres the pair on x, y. A line wider than maxWidth is scaled down to it: two nodes 40 and 50
	 * wide with a gap of 10 make a line of 100, which a maxWidth of 80 scales by 0.8.
	 */
	public static void positionPair(SceneNode first, SceneNode second, float x, float y, float gap, float maxWidth) {
		BoundingBox a = first.getBounds();
		BoundingBox b = second.getBounds();
		float total = a.getWidth() + gap + b.getWidth();
		float scale = total > maxWidth ? maxWidth / total : 1f;
		float left = x - total * scale * 0.5f;
		Transform ta = first.getValidTransform();
		ta.setUniformScale2D(scale);
		ta.setPosition(left - a.minX * scale, y, 0f);
		Transform tb = second.getValidTransform();
		tb.setUniformScale2D(scale);
		tb.setPosition(left + (a.getWidth() + gap) * scale - b.minX * scale, y, 0f);
	}
}
