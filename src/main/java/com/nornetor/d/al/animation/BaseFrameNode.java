/*
 * A scene node that holds child nodes and mirrors them in a SelectionManager overlay, keeping the
 * two lists in the same index order. Frames are built from scene references, by index or by name,
 * using the stored text layout. They then pass through add, which appends to both lists, flags
 * state nodes while the overlay mode is 1 or 2, and marks the node dirty. Removal by node, by
 * index and in bulk all goes through removeAt, so both lists drop the same index.
 */
package com.nornetor.d.al.animation;

import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.scene.SelectionManager;
import com.nornetor.text.font.TextLayout;

public abstract class BaseFrameNode extends SceneNode implements ItemContainer {
	protected final SelectionManager overlay;
	private TextLayout texture;
	private int level;
	private float scale;
	
	protected BaseFrameNode(ListScene scene, int textureType, int size, int level, float scale) {
		super(scene, 506, textureType);
		this.level = level;
		this.scale = scale;
		initChildren(0, 8, 8);
		overlay = new SelectionManager(size, 8, 8);
	}
	protected final ListScene getScene() {
		return (ListScene) getModel();
	}
	public final int getLevel() {
		return level;
	}
	public final float getScale() {
		return scale;
	}
	public SceneNode createNamed(String name) {
		LiteralElement t = getScene().newNamedRef(name);
		return getScene().addNode(0, t, texture);
	}
	/**
	 * A non-null scene is cast to LoadListener and must implement it or the cast throws
	 * ClassCastException; a null scene skips attaching the listener.
	 */
	protected SceneNode createFromTemplate(ElementCounter t, BaseScene scene) {
		SceneNode n = getScene().addNode(0, t, texture);
		if (scene != null) {
			n.onAction((LoadListener) scene);
		}
		return n;
	}	
	@Override
	public void add(SceneNode n) {
		super.add(n);
		overlay.add(n);
		
		int mode = overlay.getMode();
		// state nodes get flag 4194304 while the selection mode is 1 or 2
		if (n instanceof StateNode && (mode == 2 || mode == 1)) {
			n.addFlags(4194304);
		}
		markDirty();
	}
	public final SceneNode addFrame(int index, BaseScene scene) {
		SceneNode f = createFromTemplate(getScene().newRefAt(index), scene);
		add(f);
		return f;
	}
	public final SceneNode addFrameByName(String name, BaseScene scene) {
		SceneNode f = createFromTemplate(getScene().newNamedRef(name), scene);
		add(f);
		return f;
	}
	/**
	 * Drops the child and the overlay entry at the same index, which matches only because add
	 * appended to both in the same order.
	 */
	public void removeAt(int index) {
		takeChildAt(index);
		overlay.removeAt(index);
	}
	@Override
	public void remove(SceneNode n) {
		final int index = indexOfChild(n);
		if (index != -1) {
			removeAt(index);
		}
	}
	@Override
	public void checkChildren() {
		// Walks from the last child down so the indices still to be removed stay valid as entries
		// disappear.
		for(int i = getChildCount() - 1; i >= 0; i--) {
			removeAt(i);
		}
	}
	@Override
	public final int size() {
		return getChildCount();
	}
	@Override
	public final SceneNode get(int index) {
		return getChild(index);
	}

	public final SceneNode findChild(int id) {
		return NodeUtils.findChild(this, id, false);
	}
	protected void setTexture(TextLayout t) {
		texture = t;
	}
	public final TextLayout getTexture() {		
		return texture;
	}
}
