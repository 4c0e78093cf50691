/*
 * Animated node that steps through numbered states. When it has more than one label, it picks a
 * label index (setSize) as it leaves states 2 and 0. runFrom drives the transitions and hands
 * pending to onAdvance. Flag 16777216 blocks runFrom, and state 7 is the disabled state.
 */
package com.nornetor.d.al.animation;

import com.nornetor.math.MathUtil;
import com.nornetor.d.al.layout.Node;

public abstract class StateNode extends AnimatedNode
{
	/**
	 * Offset stored by runFrom and consumed when state 2 is left.
	 */
	private int anchor;
	private int mode;
	private int pending;
	private final Binding config;
	
	protected StateNode(ListScene scene, int channel, int componentFlags, Binding context)
	{
		super(scene, channel, componentFlags);
		mode = 2;
		// -1 means onAdvance is not called after runFrom.
		pending = -1;
		config = context;
		// context must not be null; its target, when set, becomes the formatter.
		if (context.target != null) setFormatter(context.target);
	}

	public final ListScene getScene()
	{
		return (ListScene) getModel();
	}
	
	public final Binding getConfig()
	{
		return config;
	}

	protected void onStateChanged(int current, int previous)
	{
		super.onStateChanged(current, previous);

		if (getLabels() > 1)
		{
			int index;

			if (previous == 2)
			{
				index = resolveIndex(anchor);
				if (index != -1) setSize(index);
				anchor = 0;
			}
			else if (previous == 0)
			{
				index = resolveDefault();
				if (index != -1) setSize(index);
			}
		}

		// Every change except one leaving state 0 adds 4096, unless 512 is set.
		if ((previous != 0) && !hasFlag(512))
		{
			addFlags(4096);
		}
	}

	protected int getNextState()
	{
		if (state != 2)
		{
			if (state != 3) return 0;
			return 2;
		}

		return 4;
	}

	/**
	 * A zero anchor gives 1. Otherwise getSize() + anchor is clamped to 0..labels-1 under flag
	 * 33554432, or else wrapped into the label range. Example: size 2 and anchor 3 give 5 before
	 * limiting.
	 */
	protected int resolveIndex(int anchor)
	{
		if (anchor != 0)
		{
			if (hasFlag(33554432))
			{
				return MathUtil.clampInt(getSize() + anchor, 0, getLabels() - 1);
			}

			return MathUtil.wrapRange(getSize() + anchor, 0, getLabels());
		}

		return 1;
	}

	protected int resolveDefault()
	{
		if (hasFlag(4194304))
		{
			return 0;
		}

		return -1;
	}

	protected void runFrom(int anchor)
	{
		if (!hasFlag(16777216))
		{
			// From 0 or 4, store the anchor and go to 3. From 2, go to 4 without storing. From any
			// other state, pass through 2 if at 3, then store and go to 3.
			if ((state == 0) || (state == 4))
			{
				this.anchor = anchor;
				setState(3);
			}
			else if (state == 2)
			{
				setState(4);
			}
			else
			{
				if (state == 3)
				{
					setState(2);
				}

				this.anchor = anchor;
				setState(3);
			}

			while (isPendingState())
			{
				setState(getNextState());
			}

			int index = pending;
			if (index != -1) onAdvance(index);
		}
	}
	
	public void setEnabled(boolean value)
	{
		setInteractive(value);
		if (value) setState(0); else setState(7);
	}
	
	public final void updateEnabled(boolean value)
	{
		if (isActive() != value) setEnabled(value);
	}
	
	protected final boolean isActive()
	{
		return getState() != 7;
	}
	
	public void setInteractive(boolean value)
	{
		setFlag(16777216, !value);
		peekComponent().setFlagState(value);
	}

	public final boolean isUnlocked()
	{
		return !hasFlag(16777216);
	}
	
	/**
	 * Shows or hides this node and its component; on gives the component every layer bit, as a new
	 * Node has (31743), and lets it take the focus; off neither.
	 */
	public void reset(boolean on)
	{
		setVisible(on);
		Node component = peekComponent();
		component.setVisible(on);
		component.setLayer(on? 31743: 0);
		component.setFlagFromBool(on);
	}
	
	public final void activate()
	{
		reset(true);
	}
	
	/**
	 * Unlike reset(false), only this node is hidden; its component keeps its visibility and layer.
	 */
	public void deactivate()
	{
		setVisible(false);
	}
	
	public void setPending(int index)
	{
		pending = index;
	}
	
	protected abstract void onAdvance(int index);
}
