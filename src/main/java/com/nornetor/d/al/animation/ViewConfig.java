/*
 * A holder that pairs a value with a sprite: wrap sets only the value, orNew substitutes a fresh
 * empty config for null, and setConfig returns this so calls can chain.
 */
package com.nornetor.d.al.animation;

import com.nornetor.engine.core.Sprite;
import com.nornetor.d.listeners.Holder;

public class ViewConfig extends Holder {
	private Sprite config;

	public ViewConfig() {
	}
	public ViewConfig(ViewConfig t) {
		super(t);
		config = t.config;
	}
	@Override
	public Object copy() {
		return new ViewConfig(this);
	}
	public static ViewConfig wrap(Object o) {
		ViewConfig v = new ViewConfig();
		v.value = o;
		return v;
	}
	public static ViewConfig orNew(ViewConfig c) {
		return c == null ? new ViewConfig() : c;
	}
	public ViewConfig setConfig(Sprite c) {
		config = c;
		return this;		
	}
	public final Sprite getConfig() {
		return config;
	}
}
