/*
 * Lays out a failure screen. The constructor adds flags, merges the 603 layout pair, sets mode
 * slot 0 and registers the taunt sound. layoutItems adds an upper-cased string-table message as a
 * label. layoutExtras adds a sprite layer of type 603 and gives it a vector-curve behavior only
 * when it holds more than one item. Both methods pass nextPage to value 1 of the chain when it is
 * given.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.al.a.scene.WorldFailedScene;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.FloatControl;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.n.animation.Channel;
import com.nornetor.d.n.animation.Curve;
import com.nornetor.d.n.animation.CurveSet;
import com.nornetor.d.n.animation.VectorChannel;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.text.font.TextLayout;

public class TauntFailure extends WorldFailedScene {

	private static final PairSet layoutDescriptor =
	new PairSet(new int[] {
		603, 0,
	});
	
	
	/**
	 * Taken once, when the class initializes, from the shared scene id counter, and written to
	 * slot 0 by every instance.
	 */
	protected static final int defaultMode = BaseScene.nextSceneId();
	private SpriteLayer tauntList;

	
	public TauntFailure(LevelScene app, int x, int y, ViewConfig view, TextLayout text) {
		super(app, x, y, view, text);
		addFlagsAt(3, 12);
		mergeRegion(0, layoutDescriptor);
		
		setSlot(0, defaultMode);
		setSlot(1, 0);
		
		getStateTracker().addSound(0, 1, "FailedTaunt_0");
	}
	
	@Override
	protected void layoutItems(Dispatcher grid, FloatControl chain, TextLayout nextPage) {
		ListScene app = getApp();
		// The description is upper-cased before it is wrapped as a named reference.
		LiteralElement msg = app.newNamedRef(app.getStringTable().getDescription(1735878260).toUpperCase());
		
		TextNode label = app.createTextNode();
		label.setFormat(msg, app.getNode(0), 36);
		chain.add(label);
		
		if (nextPage != null) {
			chain.setValueFrom(1, nextPage);
		} else {
			// Without a next page, the chain is refreshed rather than given value 1.
			chain.refresh();
		}
	}
	
	
	@Override
	protected void layoutExtras(FloatControl chain, TextLayout nb, TextLayout nextPage) {
		// Kept so subclasses can reach it through getTauntList. It is null until layoutExtras
		// runs.
		tauntList = (SpriteLayer)getApp().newObjectOfType(603);
		
		chain.add(tauntList);
		
		// A list with one item or none gets no curve behavior.
		if (tauntList.getCount() > 1) {
			CurveSet cs = new CurveSet();
			Channel chn = new VectorChannel();
			Curve crv = new Curve();
			chn.setType(10);
			chn.setCurve(crv);
			cs.add(chn);
			tauntList.setBehavior(cs);
		}
		
		if (nextPage != null) {
			chain.setValueFrom(1, nextPage);
		}
	}
	
	protected final SpriteLayer getTauntList() {
		return tauntList;
	}
}
