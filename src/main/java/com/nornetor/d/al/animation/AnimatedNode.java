package com.nornetor.d.al.animation;

import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.FloatRangeElement;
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

	/**
	 * A toggle is checked when it shows any entry but the first, e.g. "visible" of
	 * {"invisible", "visible"}.
	 */
	public final boolean isChecked()
	{
		return getSize() != 0;
	}

	/**
	 * The value of a slider: the formatter, a FloatRangeElement, read at the entry shown.
	 */
	public final float getValue()
	{
		return ((FloatRangeElement) formatter).valueAt(getSize());
	}

	/**
	 * Shows the slider entry nearest to the value.
	 */
	public final void setValue(float value)
	{
		setSize(((FloatRangeElement) formatter).indexOfValue(value));
	}
}
