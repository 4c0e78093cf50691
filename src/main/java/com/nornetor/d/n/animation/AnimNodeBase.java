package com.nornetor.d.n.animation;

import com.nornetor.d.gfx.SceneLayer;
import com.nornetor.d.gfx.ValueNode;

/**
 Abstract base for animation player node types.
 */
public abstract class AnimNodeBase extends ValueNode
	{
	public AnimNodeBase(SceneLayer scene, int id, int nextId, int flags)
		{
		super(scene, id, nextId, flags);
		// Every player node sets flag 4 in word 2; subclasses may add more afterwards.
		addFlagsAt(2, 4);
		}
	}
