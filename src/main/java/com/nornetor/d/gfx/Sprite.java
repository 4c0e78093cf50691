/*
 * Module that draws a fixed-size image. setup stores a layout node, a scene node and a bitmap,
 * then refresh registers the sprite with its owning component as a renderable. On draw it sizes
 * the surface to its own width and height and renders through the layout node when one is set.
 * Pause, resume, resize, dispatch and query do nothing.
 */
package com.nornetor.d.gfx;

import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.q.stack.Paints;
import com.nornetor.d.scene.SceneNode;

public class Sprite extends Module implements Renderable {
	private LayoutNode transform;
	private SceneNode texture;
	private Bitmap2 drawable;
	private final int width;
	private final int height;

	public Sprite(SceneComponent owner, int width, int height) {
		super(owner);
		this.width = width;
		this.height = height;
	}

	public final int getWidth() { return width; }
	public final int getHeight() { return height; }
	protected final Bitmap2 getDrawable() { return drawable; }

	public void setup(LayoutNode transform, SceneNode texture, Bitmap2 drawable) {
		this.transform = transform;
		this.texture = texture;
		this.drawable = drawable;

		refresh();
	}

	@Override
	public final void refresh() {
		// Runs on every setup call, so each setup registers with the owner again.
		owner.attach(this, null, asRenderable());
	}

	@Override public void dispatch(int index, Object arg) { }
	@Override public Object query(int index) { return null; }
	@Override public void draw(Gfx gfx) {
		// Sets a zero-origin rectangle, so the clip width and height equal the sprite size.
		gfx.setBounds(0, 0, width, height);

		if (transform != null) {
			transform.setBounds(0, 0, width, height);
			transform.render(gfx, texture, 255, 0);
		} else {
			// With no layout node, only a scene node that is a Painter gets drawn, at full alpha;
			// otherwise nothing is painted.
			if (texture instanceof Painter)
				((Painter)texture).paint(gfx, Paints.DEFAULT, 255);
		}
	}

	@Override public void pause() { }
	@Override public void resume() { }
	@Override public void onResize(int w, int h) { }

	public final Renderable asRenderable() { return this; }
}
