/*
 * Builds a default node and, on attach, gives it one sprite child per entry in frames. Entry i of
 * frames supplies the two ints for createSprite, and entry i of tiles supplies a SpriteState
 * template.
 */
package com.nornetor.actor;

import com.nornetor.d.grid.PairSet;
import com.nornetor.d.game.SpriteNode;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.arrays.ObjectArray;

/**
 * This class implements arbitrary geometry or animation for display by a {@link MeterNode}
 */
public class SpriteElement extends MeterElement
{
	private PairSet frames = new PairSet(1, 4);
	private ObjectArray tiles = new ObjectArray(1, 4);

	public SpriteElement(String name, float width, float scale) {
		super(name, 0, width, scale);
	}

	@Override
	public SceneNode createNode(GameEntityFactory factory) {
		return createDefaultNode(factory);
	}

	public final int getCount() {
		return frames.getCount();
	}

	@Override
	public void attachNodes(GameEntityFactory factory, SceneNode node, 
		BoundingBox bounds, float masterScale)
	{
		// The count comes from frames, so tiles needs at least as many entries.
		int n = getCount();
		for (int i = 0; i < n; i++) {
			SceneNode sub = createFrameNode(i, factory, 
				bounds, masterScale);
			// Flags 65536 and 131072 stay on a child only when this element has flags 1 and 2,
			// matching what MeterNode sets on the element's root node.
			if (!hasAnyFlag(1))
				sub.removeFlags(65536);
			if (!hasAnyFlag(2))
				sub.removeFlags(131072);
			node.addChild(sub);
		}
		node.setBounds(bounds);
	}

	private SceneNode createFrameNode(int which, GameEntityFactory factory, 
		BoundingBox bounds, float scale)
	{
		SpriteState m = (SpriteState)((SpriteState)tiles.elementAt(which)).copy();
		m.flags = 128;
		if (m.kind != null) {
			Transform alt = new Matrix4();
			// The draw transform is rebuilt on a fresh Matrix4 and scaled in components 1 and 2 by
			// the master scale. The field is then replaced, so the stored template's transform
			// object is not modified.
			alt.concat(m.kind);
			alt.scaleVector(1, scale, scale, 1);
			m.kind = alt;
		}
		return factory.createSprite(frames.firstOf(which), 
			frames.secondOf(which), (SpriteNode)m);
	}
}
