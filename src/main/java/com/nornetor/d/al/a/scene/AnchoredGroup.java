package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.FramedNode;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.scene.SceneNode;

/**
 * The button group of kind 512 that SocialScene builds (Dispatcher is abstract and nothing else
 * extends it). Its slots are placed by layoutPair from the anchors of the style sheet, and it
 * starts with the item frame flags it is created with. Its primary content scrolls: it is shown in
 * a frame of kind 502, which is the group's layout.
 */
public class AnchoredGroup extends Dispatcher {

	public AnchoredGroup(ListScene model, int type, int subType, int flags) {
		super(model, type, subType);
		addFlags(flags);
	}

	@Override
	public void setPrimaryChild(SceneNode component) {
		FramedNode frame = null;
		if (component != null) {
			frame = (FramedNode) getModel().newObjectOfType(502);
			frame.isInside(component);
		}
		super.setPrimaryChild(frame);
	}

	@Override
	public SceneNode getPrimaryChild() {
		FramedNode frame = getLayout();
		return frame == null ? null : frame.getTitle();
	}

	@Override
	public FramedNode getLayout() {
		return (FramedNode) super.getPrimaryChild();
	}
}
