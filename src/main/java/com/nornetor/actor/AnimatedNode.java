package com.nornetor.actor;

import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;

/**
 * This scene-graph base class represents any node which scales according to a
 * {@link Camera}
 */
public abstract class AnimatedNode extends SceneNode
{
	/**
	 * The camera and group are fixed at construction; subclasses reach them only through getTitle
	 * and getGroup.
	 */
	private final Camera config;
	private final ElementGroup group;

	public AnimatedNode(GameEntityFactory factory, int drawId, int order,
		Camera c, ElementGroup group)
	{
		super(factory, drawId, order);
		this.config = c;
		this.group = group;
	}

	/**
	 * Positions the elements of this node relative to the given point
	 * 
	 * @param transform the reference position
	 * @param distance value passed on to the layout of each element
	 */
	protected abstract void applyProgress(Vector3 transform, float distance);

	protected final Camera getTitle() {
		return config;
	}

	public final ElementGroup getGroup() {
		return group;
	}
}
