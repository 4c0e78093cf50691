/*
 * Animated node with one child slot whose frame may hold a text node. Setting child 0 looks up
 * that text node and keeps it, and size, formatter and style changes are then passed on to it as
 * well, while getTextNode exposes it through TextHolder.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.render.TextHolder;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.al.animation.AnimatedNode;
import com.nornetor.d.al.animation.ListScene;

public class SlotHolderNode extends AnimatedNode implements TextHolder {

	/**
	 * Null whenever child 0 is null or contains no node found by findAt(child, 112, -2).
	 */
	private TextNode text;
	
	public SlotHolderNode(ListScene scene, int width, int height) {
		super(scene, width, height);
		addFlagsAt(2, 0x80);
		initChildrenWithFlag(1, false); 
	}

	@Override
	public SceneNode setChild(int index, SceneNode child) {
		// The previous child is returned, and the text reference is replaced only for index 0.
		SceneNode old = super.setChild(index, child);
		if (index == 0) {
			if (child == null) {
				text = null;
			}
			else {
				text = (TextNode) NodeUtils.findAt(child, 112, -2);
				if (text != null) {
					attachNode(text);
				}
			}
		}
		return old;
	}
	
	@Override
	public void setSize(int s) {
		super.setSize(s);
		if (text != null) {
			// Applied to this node first and then to the text.
			text.setSize(s);
		}
	}
	
	@Override
	public void setFormatter(ElementCounter s) {
		if (text != null) {
			// Here the text gets the formatter before the superclass does, the reverse of setSize.
			text.setFormatter(s);
		}
		super.setFormatter(s);
	}

	@Override
	public void applyStyle(TextLayout device) {
		super.applyStyle(device);
		if (text != null) {
			text.setEntry(device);
		}
	}

	@Override
	public final TextNode getTextNode() {
		return text;
	}
	
	public void setChild(SceneNode child) {
		setChild(0, child);
	}

	@Override
	public final SceneNode getCurrentFrame() {
		return getChild(0);
	}
	
	@Override
	public boolean replaceWithFrame() {
		return false;
	}
}
