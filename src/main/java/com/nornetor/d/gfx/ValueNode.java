/*
 * Scene node holding two int colour values, both -1 at first, and an extra int. Changes to the
 * first value or to alpha call the onValueChanged hook with a PixelUtil comparison result, except
 * when that result is 2. Timeline setters drive channel 0 of the behavior curve set. Two nodes
 * match when their flag words agree and their first values are equal.
 */
package com.nornetor.d.gfx;

import com.nornetor.d.n.animation.AnimMapper;
import com.nornetor.d.n.animation.Channel;
import com.nornetor.d.n.animation.Curve;
import com.nornetor.d.n.animation.CurveSet;
import com.nornetor.d.n.animation.KeyTable;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;

public class ValueNode extends SceneNode implements PixelListener {

	private int extra = 0, firstValue, secondValue;
	private AnimMapper binding;

	public ValueNode(BaseScene tree, int type, int index, int flags) {
		super(tree, type, index);
		this.firstValue = this.secondValue = -1;
		setKind(1);
		addFlagsAt(4, flags);
	}

	public ValueNode(ValueNode src) {
		super(src);
		this.firstValue = src.firstValue;
		this.secondValue = src.secondValue;
		this.extra = src.extra;
		binding = (AnimMapper) ObjectArrayUtil.copy(src.binding);
	}

	@Override
	protected int computeBehaviorBound(int timeLimit) {
		int max = super.computeBehaviorBound(timeLimit);
		// Notifies the binding's owner only when a binding is set, the cached bound is
		// Integer.MAX_VALUE, and the first channel's table has mode 2.
		if (binding != null && cachedBound == Integer.MAX_VALUE && behavior.entryAt(0).getTable().getMode() == 2) {
			binding.getOwner().onChildChanged(this);
		}
		return max;
	}

	// type 1 sets the second value, any other type the first one
	@Override
	public final void onResize(int type, int color) {
		if (type == 1) {
			this.secondValue = color;
		} else {
			// The old and new colours are compared before the store, and changes to the second
			// value never notify.
			int flag = PixelUtil.compareAlpha(firstValue, color);
			this.firstValue = color;
			if (flag != 2) {
				onValueChanged(flag);
			}
		}
	}

	@Override
	public int lookupValue(int type) {
		return type == 1 ? secondValue : firstValue;
	}

	public final int computeValue() {
		return PixelUtil.combineColors(firstValue, secondValue);
	}

	@Override
	public void setAlpha(int value) {
		int old = getAlpha();
		super.setAlpha(value);
		// Compares the previous alpha with the new value after the change is applied, using the
		// same skip-on-2 rule as onResize.
		old = PixelUtil.alphaFormatOrder(old, value);
		if (old != 2) {
			onValueChanged(old);
		}
	}

	protected void onValueChanged(int flag) {
	}

	public void setExtra(int value) {
		this.extra = value;
	}

	public final int getExtra() {
		return extra;
	}

	public void onAction(AnimMapper mapper) {
		binding = mapper;
	}

	public void setTimeline(KeyTable anim, int timepos) {
		Channel track = this.behavior.entryAt(0);
		track.setTable(anim);
		// A null table only clears channel 0 and leaves its curve and position untouched.
		if (anim != null) {
			CurveSet timeline = this.behavior;
			Curve e = track.getCurve();
			// In mode 2 the range ends at timepos plus the table's maximum, for example 100 plus
			// 40 giving 140, and any other mode leaves it open up to Integer.MAX_VALUE.
			e.setRange(timepos, anim.getMode() == 2 ? timepos + anim.getMaxValue() : Integer.MAX_VALUE);
			e.setBase(0, timepos);
			timeline.reset();
			distanceAt(timepos);
		}
	}

	public final void setTimeline(KeyTable anim) {
		int pos = behavior.getLastInput();
		// Resumes at the last behavior input, or at 0 when that input is still Integer.MIN_VALUE.
		setTimeline(anim, pos == Integer.MIN_VALUE ? 0 : pos);
	}

	public final KeyTable getFirstTrack() {
		// Null when there is no behavior set or it has no channels.
		return behavior != null && behavior.size() != 0 ? behavior.entryAt(0).getTable() : null;
	}

	@Override
	public boolean sample(int instruction, float[] args) {
		if (!super.sample(instruction, args)) {
			// Instructions 17 and 18 are handled only when the superclass did not accept the
			// instruction, and 17 replaces the whole second value.
			if (instruction == 17) {
				onResize(1, PixelUtil.floatsToColor(1, args, 0));
				return true;
			} else if (instruction == 18) {
				// replaces the low 24 bits and keeps the top byte of the second value
				onResize(1, PixelUtil.floatsToColor(0, args, 0) | secondValue & ~0xffffff);
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onServiceEvent(SceneNode node) {
		// Only nodes of exactly the same class can match. Both also need anyFlagWord(3, 4) and equal
		// first values.
		if (getClass() != node.getClass()) {
			return false;
		}
		if (anyFlagWord(3, 4) && node.anyFlagWord(3, 4)) {
			ValueNode v = (ValueNode) node;
			return this.firstValue == v.firstValue;
		}
		return false;
	}

	@Override
	public boolean isAcceptable(SceneNode node) {
		// Both nodes need anyFlagWord(3, 8). The other node's first value is read through
		// lookupValue(0).
		if (anyFlagWord(3, 8) && node.anyFlagWord(3, 8)) {
			if (!(node instanceof PixelListener)) {
				return false;
			}
			PixelListener youth = (PixelListener) node;
			return this.firstValue == youth.lookupValue(0);
		}
		return false;
	}

	@Override
	protected int defaultWordCount() {
		// Gives this node type six flag words by default.
		return 6;
	}

	/**
	 * Never fixed here, so applyChain always passes targets to plain ValueNodes.
	 */
	public boolean isFixed() {
		return false;
	}

	public Bitmap2 getShape() {
		return null;
	}
}
