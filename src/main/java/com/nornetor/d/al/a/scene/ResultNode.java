/*
 * Abstract Visitor node for showing a level's result. apply stores the Level carried by the
 * binding and then calls the subclass's onLayout, which can use buildStack to make a row of
 * sprites for the result. onEvent receives the event lists that EventNode dispatches.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.listeners.Holder;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.game.Level;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.Visitor;
import com.nornetor.arrays.ObjectArray;

public abstract class ResultNode extends SceneNode implements Visitor {

	private Level level;

	public ResultNode(SocialScene scene, int width, int height) {
		super(scene, width, height);
	}

	protected final Level getLevel() {
		return level;
	}

	@Override
	public final void apply(TileGroup sprite, Holder v) {
		// The holder must be a Binding whose value is a Level, or the casts fail.
		Binding item = (Binding) v;
		// The level must be set before onLayout, because buildStack reads it through getLevel.
		level = (Level) item.value;
		onLayout(sprite, item);
	}

	/**
	 * Result -1 gives no filled sprites, otherwise result+1 are filled; filled ones use frame 0
	 * when the source has exactly 2 groups, else frame i, and the rest use the last frame.
	 */
	protected SceneNode buildStack(Bitmap2 canon, ImageFragment source, float pos, int limit) {
		ListScene scene = (ListScene) getStage();
		int result = getLevel().getResult();
		if (result == -1) {
			result = 0;
		}
		else {
			result++;
		}
		int kind = limit * 2;
		int groups = source.getCount(); 
		int star = groups - 1;
		SceneNode r = scene.createDefault(kind);
		r.addFlagsAt(2, 0x80);
		for (int i = 0; i < limit; i++) {
			SpriteLayer rm;
			float gw = source.getWidth() * pos * 0.9f;
			// Integer division sets the offsets, e.g. limit 3 gives -1, 0, 1 times gw and limit 4
			// gives -2, -1, 0, 1.
			float fx = (i - limit / 2) * gw;
			if (i < result) {
				int frame = groups == 2 ? 0 : i;
				rm = scene.createSprite(canon, source, frame, 1, pos);
			}
			else {
				rm = scene.createSprite(canon, source, star, 1, pos);
			}
			rm.getValidTransform().setPosition(fx, 0, 0);
			r.addChild(rm);
		}
		return r;
	}

	public abstract void onEvent(ObjectArray event);
	
	protected abstract void onLayout(TileGroup sprite, Binding item);
}
