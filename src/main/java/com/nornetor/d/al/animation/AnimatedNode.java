package com.nornetor.d.al.animation;

import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.scene.SceneNode;

/**
 * A scene node that shows one entry of an ElementCounter, the formatter; the entry shown is the
 * current size, as in TextNode.
 */
public abstract class AnimatedNode extends SceneNode
{
	private ElementCounter formatter;
	private int size;

	protected AnimatedNode(ListScene scene, int channel, int componentFlags)
	{
		super(scene, channel, componentFlags);
	}

	public void setFormatter(ElementCounter formatter)
	{
		this.formatter = formatter;
	}

	public final ElementCounter getFormatter()
	{
		return formatter;
	}

	/**
	 * One label per formatter entry, and one label without a formatter.
	 */
	public int getLabels()
	{
		return formatter == null ? 1 : formatter.size();
	}

	public final int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}
}
