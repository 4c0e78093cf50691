package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ListScene;

/**
 * The button group of kind 512 that SocialScene builds (Dispatcher is abstract and nothing else
 * extends it). Its slots are placed by layoutPair from the anchors of the style sheet, and it
 * starts with the item frame flags it is created with.
 */
public class AnchoredGroup extends Dispatcher {

	public AnchoredGroup(ListScene model, int type, int subType, int flags) {
		super(model, type, subType);
		addFlags(flags);
	}
}
