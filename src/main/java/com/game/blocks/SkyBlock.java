/*
 * For the element named BGSky, sets the bounds of the first image under the node's first child and
 * marks that child dirty; other elements get only MeterNode's handling.
 */
package com.game.blocks;

import com.nornetor.actor.ElementGroup;
import com.nornetor.actor.GameEntityFactory;
import com.nornetor.actor.MeterElement;
import com.nornetor.actor.MeterNode;
import com.nornetor.d.l.d.actor.TrackSegment;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.n.texture.ImageLayer;
import com.nornetor.d.scene.SceneNode;

/**
 * Meter node that refits the sky backdrop image to the element bounds
 */
public class SkyBlock extends MeterNode {
	public SkyBlock(GameEntityFactory factory, int unitCode, int code, TrackSegment track, 
			ElementGroup elements) {
		super(factory, unitCode, code, track, elements);
	}
	@Override
	protected void attachChildrenHook(MeterElement elem, SceneNode node, BoundingBox bounds) {
		super.attachChildrenHook(elem, node, bounds);
		if("BGSky".equals(elem.getName())) {
			// modify backdrop image 
			SceneNode glass = node.getChild(0);
			ImageLayer smoothImage = (ImageLayer)glass.getChild(0);
			// Mode 1 is forced only while setBounds runs, then the old mode is restored; if the
			// mode is already 1, it is never changed.
			int oldStyle = smoothImage.getFitMode();
			if(oldStyle != 1)
				smoothImage.setFitMode(1);
			smoothImage.setBounds(bounds);
			if(oldStyle != 1)
				smoothImage.setFitMode(oldStyle);
			glass.markDirty();
		}
	}
}
