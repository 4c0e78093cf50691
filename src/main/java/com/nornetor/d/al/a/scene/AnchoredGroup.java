package com.nornetor.d.al.a.scene;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.FramedNode;
import com.nornetor.d.al.animation.Limb;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;

/**
 * The button group of kind 512 that SocialScene builds (Dispatcher is abstract and nothing else
 * extends it). Its slots are placed by layoutPair from the anchors of the style sheet, and it
 * starts with the item frame flags it is created with. A screen that asks for the group's layout
 * gets its primary content scrolled: from then on the content is shown in a frame of the kind and
 * subtype that the group's offset names (502, 0 unless a screen sets another, such as the paged
 * (502, 1) of the level list). Each slot lies at its anchor (up axis) in the group's box.
 */
public class AnchoredGroup extends Dispatcher {

	public AnchoredGroup(ListScene model, int type, int subType, int flags) {
		super(model, type, subType);
		addFlags(flags);
	}

	@Override
	public void setPrimaryChild(SceneNode component) {
		FramedNode frame = super.getPrimaryChild() instanceof FramedNode ? getLayout() : null;
		if (frame == null || component == null)
			super.setPrimaryChild(component);
		else
			frame.isInside(component);
	}

	@Override
	public SceneNode getPrimaryChild() {
		SceneNode primary = super.getPrimaryChild();
		return primary instanceof FramedNode ? ((FramedNode) primary).getTitle() : primary;
	}

	@Override
	protected void onAction(BoundingBox bounds) {
		Vector3 anchor = new Vector3();
		for (int i = 0, count = slotCount(); i < count; i++) {
			Limb slot = slotAt(i);
			if (slot.getBounds() != null) {
				slot.getUp(anchor);
				NodeUtils.layoutChildIn(slot, bounds, anchor, null);
			}
		}
	}

	@Override
	public FramedNode getLayout() {
		SceneNode primary = super.getPrimaryChild();
		if (primary == null || primary instanceof FramedNode)
			return (FramedNode) primary;
		FramedNode frame = (FramedNode) getModel().newObjectNoData(getOffsetX(), getOffsetY());
		super.setPrimaryChild(null);
		frame.isInside(primary);
		super.setPrimaryChild(frame);
		// The slots are placed again, so their buttons stay over the frame that now takes presses
		// in the content's box (as attachOverlay does for the content).
		refreshSlots();
		return frame;
	}
}
