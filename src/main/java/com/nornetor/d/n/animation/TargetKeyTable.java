/*
 * A vector key table that also carries a scene node target.
 */
package com.nornetor.d.n.animation;

import com.nornetor.d.scene.SceneNode;

public class TargetKeyTable extends VectorKeyTable
	{
	private SceneNode target;
	
	public final SceneNode getTarget() { return this.target; }
	}
