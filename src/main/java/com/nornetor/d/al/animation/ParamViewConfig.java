/*
 * A view config carrying a count and labels; copies share the label array rather than duplicating
 * it, and the single-label constructor wraps its label in a one-element array.
 */
package com.nornetor.d.al.animation;

import com.nornetor.engine.core.Sprite;

public class ParamViewConfig extends ViewConfig {
	public final int type = 1;
	public final int n;
	public final String[] label;

	public ParamViewConfig(int n, Sprite config, String[] label) {
		super();
		setConfig(config);
		this.n = n;
		this.label = label;
	}
	public ParamViewConfig(ParamViewConfig t) {
		super(t);
		this.n = t.n;
		this.label = t.label;
	}
	public ParamViewConfig(int n, Sprite config, String label) {
		this(n, config, new String[] { label });
	}
	@Override
	public Object copy() {
		return new ParamViewConfig(this);
	}	
}
