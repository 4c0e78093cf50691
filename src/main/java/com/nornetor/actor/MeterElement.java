package com.nornetor.actor;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.flags.FlagHolder;
import com.nornetor.engine.naming.Named;
import com.nornetor.d.scene.SceneNode;

/**
 * This class represents one element of a {@link MeterNode}. 
 */
public abstract class MeterElement extends FlagHolder implements Named
{
	private String name;

	private int flags = 0;

	private float width;

	private float height;

	private float scale;

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param width
	 * @param height
	 * @param scale
	 *            interpolation factor between the camera's default distance
	 *            and its view span
	 */
	public MeterElement(String name, float width, float height, float scale) {
		super();
		setName(name);
		this.width = width;
		this.height = height;
		this.scale = scale;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public final String getName() {
		return name;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public final float getWidth() {
		return width;
	}

	public final float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public final float getScale() {
		return scale;
	}

	/**
	 * Create an animated element with zero frames
	 * 
	 * @param factory
	 * @return the empty node
	 */
	protected SceneNode createDefaultNode(GameEntityFactory factory) {
		// Node with the same flag window (2, 128) that MeterNode sets on itself.
		SceneNode child = factory.createNode(0, 16, true);
		child.addFlagsAt(2, 128);
		return child;
	}

	/**
	 * Method invoked to get a basic node into which geometry will be attached;
	 * the following code is usually sufficient for most implementations:
	 * 
	 * <code>return createDefaultNode(factory);</code>
	 * 
	 * @param factory
	 * @return a new node
	 */
	public abstract SceneNode createNode(GameEntityFactory factory);

	/**
	 * Method called to let the entity update its current geometry.
	 * 
	 * @param factory factory interface
	 * @param node the root node to contain the nodes
	 * @param bounds of the updated frame
	 * @param scale multiplier to be applied to any scale factors
	 */
	public abstract void attachNodes(GameEntityFactory factory, SceneNode node, 
		BoundingBox bounds, float scale);
}
