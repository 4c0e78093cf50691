package com.nornetor.d.al.a.scene;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.al.animation.AnimatedNode;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.game.StepValue;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.text.font.TextLayout;

/**
 * The row of grade stars of kind 591: one item per star, each the back image with the star face
 * over it, the faces hidden until the counted score reaches their threshold (updateText).
 * setFrames keeps the faces in star order; mapIndex gives the child slot of star i in the content,
 * so a subclass may order the items its own way.
 */
public class ProgressNode extends AnimatedNode {

	private SceneNode content;
	private SceneNode[] frames;

	public ProgressNode(ListScene scene, int type, int subType) {
		super(scene, type, subType);
		initChildrenWithFlag(1, false);
	}

	/** Puts the built items (from build) in slot 0. */
	public void setContent(SceneNode root) {
		content = root;
		setChild(0, root);
	}

	public final SceneNode getContent() {
		return content;
	}

	protected final void setFrames(SceneNode[] faces) {
		frames = faces;
	}

	public final SceneNode getFrame(int index) {
		return frames[index];
	}

	public final int getFrameCount() {
		return frames.length;
	}

	/** The child slot of star i; stars keep their order by default. */
	protected int mapIndex(int i) {
		return i;
	}

	/**
	 * Builds size items: back in slot 0, the hidden face in slot 1 and, with a label style, the
	 * grade name of the star in slot 2. size must be at least 1.
	 */
	public SceneNode build(Bitmap2 tiles, ImageFragment back, ImageFragment face, TextLayout labelStyle, int size) {
		ListScene ls = (ListScene) getStage();
		float scale = ls.getAverageScale();
		SceneNode r = ls.createDefault(size);
		SceneNode[] faces = new SceneNode[size];
		for (int i = 0; i < size; i++) {
			SceneNode item = ls.createDefault(3);
			item.setChild(0, ls.createSprite(tiles, back, scale));
			SpriteLayer star = ls.createSprite(tiles, face, scale);
			star.setVisible(false);
			item.setChild(1, star);
			if (labelStyle != null) {
				TextNode text = ls.createTextNode();
				// the grade names that ScoreCountScene lists
				text.setFormat(ls.newLayoutRef(FourCc.packWithIndex(1735536688, i), 2), labelStyle, 36);
				item.setChild(2, text);
			}
			faces[i] = star;
			r.setChild(mapIndex(i), item);
		}
		setFrames(faces);
		return r;
	}

	/** Centres the items in a row, one face width apart. */
	@Override
	protected void onAction(BoundingBox bounds) {
		int size = getFrameCount();
		float spacing = getFrame(0).getBounds().getWidth();
		for (int i = 0; i < size; i++) {
			float x = (i - (size - 1) / 2f) * spacing;
			content.getChild(mapIndex(i)).getValidTransform().setPosition(x, 0, 0);
		}
	}

	/**
	 * Shows the faces of every threshold that value reaches. A newly reached star is handed to the
	 * counting scene's selectItem, which plays its sound (and effect) once per star.
	 */
	public void updateText(TimedGridScene scene, StepValue score, int value) {
		int reached = score.segmentOf(value);
		if (reached != -1 && reached != scene.getSelectedIndex()) {
			for (int i = 0; i <= reached; i++) {
				getFrame(i).setVisible(true);
			}
			scene.selectItem(reached, getFrame(reached));
		}
	}
}
