/*
 * Builds a scene node that shows a pickup's decor image in child slot 0 and one Joint per unit of
 * the pickup's kind in slots 1 onward. Each joint is centred on the sprite named by the decor name
 * plus _ANTENNA_FRONT_ and its index, and gets the pickup's speed as scale component 2.
 */
package com.game.battle.machines;

import com.nornetor.actor.DecorStyle;
import com.nornetor.actor.TileLayer;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.bounds.BoundingBox2;

public class Antenna extends SceneNode {
	final DecorStyle model;

	public Antenna(BaseScene bs, int tbx, int tby, Pickup i) {
		super(bs, tbx, tby);
		addFlagsAt(2, 0x80);

		model = onAction(i);
	}

	public Antenna(Antenna g) {
		super(g);
		model = g.model;
	}

	@Override
	public Object copy() {
		return new Antenna(this);
	}

	private DecorStyle onAction(Pickup i) {
		final GameRuleset r = (GameRuleset) getStage();
		final TileLayer t = r.getBlockView();
		final DecorStyle magnet = i.getCurrent();
		final String prefix = magnet.getName();
		Joint[] jointAry = null;
		// A kind of zero or less leaves jointAry null, so only the image slot is made, while kind
		// 3 gives four slots.
		if (i.kind > 0) {
			jointAry = new Joint[i.kind];
			for (int j = 0; j < i.kind; j++) {
				final BoundingBox2 b = t.findSprite(prefix + "_ANTENNA_FRONT_" + j).getStyle().getBounds();
				Joint joint = (Joint) r.newObjectNoData(20044, i.count);
				final Transform initxf = joint.getValidTransform();
				initxf.setPosition(b.getCenterX(), b.getCenterY(), 0);
				initxf.setScaleComponent(2, i.speed);
				jointAry[j] = joint;
			}
		}
		initChildrenWithFlag(jointAry != null ? jointAry.length + 1 : 1, false);
		setChild(0, r.createImage(magnet, magnet.getStyle()));
		if (jointAry != null)
			setChildren(1, jointAry);
		return magnet;
	}
}
