package com.nornetor.engine.ui.animation.scene;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.math.MathUtil;
import com.nornetor.text.font.TextLayout;

/**
 * The panel of kinds 592/593: a title line (the panel's name in the title layout) over a text
 * line (a count, 0 until set, in the text layout) and, when the scene holds a tile group for the
 * panel, its image behind them. The built content goes in slot 0.
 */
public class HostBase extends SceneNode {

	private SceneNode content;

	public HostBase(BaseScene scene, int type, int subType) {
		super(scene, type, subType);
		initChildrenWithFlag(1, false);
	}

	/** Puts the built content (from build) in slot 0. */
	public void setContent(SceneNode root) {
		content = root;
		setChild(0, root);
	}

	/** The count line of the built content (slot 2), 0 until set. */
	public TextNode getBar() {
		return (TextNode) content.getChild(2);
	}

	/** Builds the panel without an image: title in slot 1, text in slot 2. */
	public SceneNode build(ElementCounter name, TextLayout textStyle, TextLayout titleStyle) {
		return build(name, textStyle, titleStyle, null, null);
	}

	/** Builds the panel: the image (when given) in slot 0, title in slot 1, text in slot 2. */
	public SceneNode build(ElementCounter name, TextLayout textStyle, TextLayout titleStyle, Bitmap2 tiles, ImageFragment image) {
		ListScene ls = (ListScene) getStage();
		SceneNode r = ls.createDefault(3);
		if (image != null) {
			r.setChild(0, ls.createSprite(tiles, image, ls.getAverageScale()));
		}
		TextNode title = ls.createTextNode();
		title.setFormat(name, titleStyle, 36);
		r.setChild(1, title);
		TextNode text = ls.createTextNode();
		text.setEntry(textStyle);
		text.setNumber(0);
		r.setChild(2, text);
		return r;
	}

	/** Title in the upper third of the panel, text in the lower, both centred on x. */
	@Override
	protected void onAction(BoundingBox bounds) {
		float x = bounds.getX();
		content.getChild(1).getValidTransform().setPosition(x, MathUtil.lerp(bounds.minY, bounds.maxY, 0.33f), 0);
		content.getChild(2).getValidTransform().setPosition(x, MathUtil.lerp(bounds.minY, bounds.maxY, 0.67f), 0);
	}
}
