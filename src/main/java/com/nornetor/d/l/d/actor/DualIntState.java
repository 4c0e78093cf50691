/*
 * Element group that carries one main and one sub integer, set together through setValues and
 * copied along with the group.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.d.game.ElementGroup;
import com.nornetor.d.game.Level;
import com.nornetor.d.aj.text.ElementCounter;

public class DualIntState extends ElementGroup {
	private int mainValue, subValue;

	public DualIntState(int type, int index, String name, ElementCounter counter, Level[] levels) {
		super(type, index, name, counter, levels);
	}

	public DualIntState(DualIntState other) {
		super(other);
		this.mainValue = other.mainValue;
		this.subValue = other.subValue;
	}

	@Override
	public Object copy() {
		return new DualIntState(this);
	}

	public void setValues(int main, int sub) {
		mainValue = main;
		subValue = sub;
	}

	public final int getMainValue() {
		return mainValue;
	}

	public final int getSubValue() {
		return subValue;
	}
}
