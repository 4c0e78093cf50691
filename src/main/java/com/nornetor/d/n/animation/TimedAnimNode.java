package com.nornetor.d.n.animation;

import com.nornetor.d.gfx.SceneLayer;
import com.nornetor.d.scene.SceneNode;

/**
	An animation node that takes a copy of the timeline's target as its first input and passes
	its weight value on to that input.
 */
public class TimedAnimNode extends AnimNodeBase
	{
	private float weight;
	
	public TimedAnimNode(SceneLayer scene, int id, int next)
		{
		super(scene, id, next, 0);
		// Adds flag 128 to flag 4 that the base constructor set in word 2.
		addFlagsAt(2, 128);
		initChildrenWithFlag(1, false);
		}
	@Override
	public void setTimeline(KeyTable table, int flags)
		{
		// A null table clears input 0 instead of leaving the previous copy attached.
		SceneNode node = null;
		if (table != null)
			{
			TargetKeyTable targetTable = (TargetKeyTable) table;
			SceneNode loaded = targetTable.getTarget();
			// The table must be a TargetKeyTable. Input 0 gets a copy, so the loaded target itself
			// is never driven by this node.
			node = (SceneNode) loaded.copy();
			}
		setChild(0, node);
		// The input is replaced before the base class takes the new timeline.
		super.setTimeline(table, flags);
		}
	/*-------------------------------------------------------------------------------------------
	| Evaluate the inputs, then drive the first input with the current weight
	+------------------------------------------------------------------------------------------*/
	@Override
	public int distanceAt(int animTime)
		{
		int result = computeBehaviorBound(animTime);
		// The weight is truncated and used as the time for input 0, e.g. 2.7 drives time 2; input
		// 0 must be non-null here and its result is discarded.
		getChild(0).distanceAt((int) this.weight);
		cachedBound = result;
		return result;
		}
	/*-------------------------------------------------------------------------------------------
	| Capture the weight value (id 11) when the base class doesn't handle the sample
	+------------------------------------------------------------------------------------------*/
	@Override
	public boolean sample(int id, float[] values)
		{
		boolean result = super.sample(id, values);
		// Only id 11 is captured, and only when the base class declined the sample.
		if (! result && id == 11)
			{
			this.weight = values[0];
			result = true;
			}
		return result;
		}	
	}
