/*
 * Shows a Product as a screen card. The constructor clears some inherited flags, sets the cover,
 * and merges the layout pairs. When the view config carries a Product, it stores it and creates a
 * child scene for it. buildLayoutFrom turns a Product into a base entity plus one indexed entity
 * per price, then hands them to buildLayout. buildLayout fills fixed child slots 1 to 7 of a
 * square node and leaves absent optional parts empty. canHandle opens the product's child scene
 * when the host's child 6 is picked, and onAction places the host at its parent's minimum corner.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.al.a.scene.SceneTitle;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.IndexedBinding;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.scene.entity.JointNode;
import com.nornetor.inapp.Product;

public class GradeDisplay extends SceneTitle {

	/**
	 * Region pairs merged into region 0 by the constructor.
	 */
	private static final PairSet layout =
	new PairSet(new int[] {
		508, 24,
	});
	
	private Product source;
	private BaseScene sprite;

	public GradeDisplay(SocialScene host, int x, int y, ViewConfig view) {
		super(host, x, y, view);
		// Clears what SceneTitle and BaseScene set: a card has no close button (flag 4), which would
		// take the back key from the screen that lists it, and is no pick target, so taps reach its buttons.
		removeFlagsAt(3, 16388);
		removeFlagsAt(2, 256);
		resetDivider();
		resetOpenerType();		
		setBackgroundCover(7);
		mergeRegion(0, layout);
		
		// If the value is not a Product, setSource is not called, so source and sprite stay null.
		Object src = view.value;
		if (src instanceof Product) {
			setSource((Product)src);
		}
	}
	
	/**
	 * canHandle shows sprite, so this must run before it. Calling this again creates another
	 * child, and only the newest one is kept in sprite.
	 */
	protected final void setSource(Product src) {
		source = src;
		sprite = createChild(530, 0, ViewConfig.wrap(src));
	}
	
	protected final Product getSource() {
		return source;
	}
	
	public SceneNode buildLayout(Bitmap2 background, ImageFragment bar, SceneNode dock, ElementCounter line1, ElementCounter line2, ElementCounter line3, 
			SceneNode star, StateNode base, ObjectArray children) {
		ListScene app = getApp();
		
		// Slot map of the returned node: 1 heading, 2 dock, 3 line2, 4 star, 5 line3, 6 base, 7
		// the joint node of children.
		SceneNode out = app.createSquare(8, false);
		out.addFlagsAt(2, 128);
		
		TextNode heading = app.createTextNode();
		heading.setFormat(line1, app.getNode(20), 36);
		heading.addFlagsAt(3, 16);
		out.setChild(1, heading);
		
		if (line2 != null) {
			TextNode sub = app.createTextNode();
			sub.setFormat(line2, app.getNode(21), 36);
			sub.addFlagsAt(2, 16);
			out.setChild(3, sub);
		}
		
		if (dock != null) {
			out.setChild(2, dock);
		}
		
		if (line3 != null) {
			TextNode extra = app.createTextNode();
			extra.setFormat(line3, app.getNode(22), 36);
			out.setChild(5, extra);
		}
		
		if (star != null) {
			out.setChild(4, star);
		}
		
		if (base != null) {
			out.setChild(6, base);
		}
		
		// The joint node is sized to children.getSize() and filled in index order. An empty array
		// still puts an empty joint node in slot 7.
		if (children != null) {
			int count = children.getSize();
			JointNode dynamic = (JointNode)app.newObjectOfType(23);
			dynamic.initChildrenWithFlag(count, false);
			dynamic.setGap(1, 0.0f, 36);
			
			for (int i = 0; i < count; i++) {
				dynamic.addChild((SceneNode)children.elementAt(i));
			}
			out.setChild(7, dynamic);
		}
		return out;
	}

	public SceneNode buildLayoutFrom(Product src, Bitmap2 background, ImageFragment bar, SceneNode dock, ElementCounter line1, ElementCounter line2, ElementCounter line3, 
			SceneNode star) {
		
		// A price count of 3 yields type 23 entities bound to (src, 0), (src, 1) and (src, 2),
		// kept in that order as the rows of slot 7.
		StateNode base = addEntity(24, Binding.wrapObject(src));
		
		int count = src.getPriceCount();
		ObjectArray children = new ObjectArray(count);
		
		for (int i = 0; i < count; i++) {
			children.add(addEntity(23, new IndexedBinding(src, i)));
		}
		return buildLayout(background, bar, dock, line1, line2, line3, star, base, children);
	}
	
	@Override
	protected boolean canHandle(SceneNode node) {
		boolean ok = super.canHandle(node);		
		if (!ok) {
			// Reached only when the superclass declined the node. The check is identity against
			// the host's current child 6.
			if (node == getHost().getChild(6)) {
				BaseScene sp = sprite;
				getSceneManager().showView(sp);
				ok = true;
			}
		}
		return ok;
	}
	
	@Override
	protected void onAction(BoundingBox b) {
		super.onAction(b);
		
		// Moves the host to the origin (lowest corner) of its parent's bounds, from which the parts are
		// placed at fractions of the width and height (offsetHalf), so the host must have a parent.
		SceneNode host = getHost();
		SceneNode menu = host.getParent();
		BoundingBox src = menu.getBounds();
		host.getValidTransform().setPosition(src.minX, src.minY, 0);
	}
	
	protected float offsetHalf(float x) {
		return x + 0.5f;
	}
}
