/*
 * Abstract node built with 504 as the second constructor argument and type as the third.
 */
package com.nornetor.d.al.animation;

import com.nornetor.d.scene.SceneNode;

public abstract class TypedNode extends SceneNode
{
	protected TypedNode(ListScene scene, int type)
	{
		super(scene, 504, type);
	}
}
