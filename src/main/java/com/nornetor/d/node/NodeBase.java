/*
 * Abstract model base whose constructor hands the game engine to BaseFactory.
 */
package com.nornetor.d.node;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.listeners.BaseFactory;

public abstract class NodeBase extends BaseFactory {

	public NodeBase (GameEngine engine)
	{
		super(engine);
	}
}
