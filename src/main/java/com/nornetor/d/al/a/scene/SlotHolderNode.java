package com.nornetor.d.al.a.scene;

import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.render.TextHolder;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.engine.render.input.InputDevice;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.engine.ui.view.HolderNode;
import com.nornetor.d.al.animation.ListScene;

/**
 * Holds one frame in slot 0 and keeps the TextNode found inside it. Selection, skin and input are
 * forwarded to that text.
 */
public class SlotHolderNode extends HolderNode implements TextHolder {

	private TextNode text;
	
	public SlotHolderNode(ListScene scene, int width, int height) {
		super(scene, width, height);
		setFlagBits(2, 0x80);
		initChildrenWithFlag(1, false); 
	}

	@Override
	public SceneNode setChildAt(int index, SceneNode child) {
		// text is recomputed only for slot 0. A null child clears it, and findAt may also yield
		// null.
		SceneNode old = super.setChildAt(index, child);
		if (index == 0) {
			if (child == null) {
				text = null;
			}
			else {
				text = (TextNode) NodeUtils.findAt(child, 112, -2);
				if (text != null) {
					bindText(text);
				}
			}
		}
		return old;
	}
	
	@Override
	public void setSelection(int s) {
		super.setSelection(s);
		if (text != null) {
			text.setSelection(s);
		}
	}
	
	@Override
	public void onSkinChanged(ElementCounter s) {
		// The skin goes to the text before the holder. Input goes to the holder first.
		if (text != null) {
			text.onSkinChanged(s);
		}
		super.onSkinChanged(s);
	}

	@Override
	public void onInput(InputDevice device) {
		super.onInput(device);
		if (text != null) {
			text.onInput(device);
		}
	}

	@Override
	public final TextNode getTextNode() {
		return text;
	}
	
	public void setChild(SceneNode child) {
		setChildAt(0, child);
	}

	@Override
	public final SceneNode getCurrentFrame() {
		return getChild(0);
	}
	
	@Override
	public boolean isVisible2() {
		return false;
	}
}
