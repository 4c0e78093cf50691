/*
 * Abstract SceneNode for ListScene-owned nodes; its constructor only forwards its arguments to
 * SceneNode.
 */
package com.nornetor.d.al.animation;

import com.nornetor.d.scene.SceneNode;

public abstract class BaseNode extends SceneNode
{
	public BaseNode(ListScene scene, int channel, int componentFlags)
	{
		super(scene, channel, componentFlags);
	}
}
