/*
 * Resource list of one decor style with display settings (scale, visibility, reversal) and an
 * amount with a settable range.
 */
package com.game.battle.machines;

import com.nornetor.actor.DecorStyle;
import com.nornetor.actor.ResourceList;

public class Counter extends ResourceList {

	public int scale;
	public boolean visible;
	public boolean reversed;
	public int amount, minValue, maxValue, stepValue;

	public Counter(int id, int slot, DecorStyle m, int scale_, boolean reverse, boolean visible_) {
		super(id, slot, new DecorStyle[] { m });
		// minValue starts at -1, and maxValue and stepValue start at 0, until setRange overwrites
		// all three.
		minValue = -1;
		scale = scale_;
		reversed = reverse;
		visible = visible_;
	}

	public void setRange(int minValue, int maxValue, int stepValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.stepValue = stepValue;
	}
}
