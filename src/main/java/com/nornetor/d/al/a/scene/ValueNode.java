package com.nornetor.d.al.a.scene;

import com.nornetor.engine.core.PreferenceStore;
import com.nornetor.math.MathUtil;
import com.nornetor.d.al.animation.Binding;

public class ValueNode extends SelectorView {

	private final PreferenceStore store;
	private final int min, max;
	/**
	 * Every key is written on selection, but only keys[0] is read, and it also supplies min and
	 * max.
	 */
	private final String[] keys;
	
	public ValueNode(SocialScene scene, int width, int height, Binding ref, PreferenceStore pref, String[] keys) {
		super(scene, width, height, ref);
		store = pref;
		this.keys = keys;
		min = pref.getDefaultValue(key());
		max = pref.getMaxValue(key());
	}

	private String key() {
		return keys[0];
	}

	@Override
	protected void onStateChanged(int index, int flags) {
		super.onStateChanged(index, flags);
		if (index == -1) {
			final int value = store.getInt(key());
			int sel = getLabels();
			if (sel != 1) {
				final int last = (value - min) * (sel - 1) / (max - min);
			}
			int opt = 0;
			if (sel != 1) {
				// Selection 2 is on or off: any non-zero value selects 1.
				if (sel == 2) {
					if (value != 0) {
						opt = 1;
					}
				}
				else {
					// Maps the value into the selection range with truncation: min 0, max 100,
					// value 50 and sel 5 give 50*4/100 = 2.
					opt = (value - min) * (sel - 1) / (max - min);
				}
			}
			super.setSize(opt);
		}
	}

	@Override
	public void setSize(int sel) {
		super.setSize(sel);
		float value = valueAt(sel);
		// The value is mapped between min and max before it is written to each key.
		int v = MathUtil.lerpInt(min, max, value);
		for (int i = 0; i < keys.length; i++) {
			store.setInt(keys[i], v);
		}
	}

	/**
	 * The fraction of the range that entry sel stands for, the inverse of onStateChanged's mapping:
	 * the entries run from 0 (min) to 1 (max), so entry 1 of an on/off pair gives 1. With a single
	 * entry it is 0.
	 */
	private float valueAt(int sel) {
		int last = getLabels() - 1;
		return last > 0 ? sel / (float) last : 0f;
	}
}
