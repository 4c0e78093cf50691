/*
 * Shape group whose label is derived from its bits through LevelLabels.labelFor, plus a copy
 * constructor.
 */
package com.nornetor.actor;

import com.nornetor.d.game.LevelLabels;
import com.nornetor.d.game.ShapeGroup;

public abstract class ShapeDef extends ShapeGroup
{

	public ShapeDef(int bits)
	    {
		super(bits, LevelLabels.labelFor(bits));
	    }

	public ShapeDef(ShapeDef linkage)
	    {
		super(linkage);
	    }

}
