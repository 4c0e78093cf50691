package com.nornetor.d.al.animation;

import com.nornetor.d.aj.text.CombinationElement;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.FloatRangeElement;
import com.nornetor.d.aj.text.IntRangeElement;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.text.font.TextLayout;

/**
 * A scene node that shows one entry of an ElementCounter, the formatter; the entry shown is the
 * current size, as in TextNode.
 */
public abstract class AnimatedNode extends SceneNode
{
	private ElementCounter formatter;
	private int size;
	private TextLayout style;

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

	/**
	 * The text style, as TextNode.setEntry takes it; text nodes attached later get it too.
	 */
	public void applyStyle(TextLayout style)
	{
		this.style = style;
	}

	/**
	 * Binds a text node found in this node's frame: it takes the formatter and the style, if set.
	 * The entry shown is synced by the caller.
	 */
	protected void attachNode(TextNode text)
	{
		if (formatter != null) text.setFormatter(formatter);
		if (style != null) text.setEntry(style);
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

	/**
	 * The value of an int slider: the formatter, an IntRangeElement, read at the entry shown.
	 */
	public final int getIntValue()
	{
		return ((IntRangeElement) formatter).valueAt(getSize());
	}

	/**
	 * Shows the int slider entry nearest to the value.
	 */
	public final void setIntValue(int value)
	{
		setSize(((IntRangeElement) formatter).indexOfValue(value));
	}

	/**
	 * Shows the choice whose option, in the formatter's CombinationElement, is the text.
	 */
	public final void select(String text)
	{
		setSize(((CombinationElement) formatter).indexOfOption(0, text));
	}

	/**
	 * The option of the choice shown.
	 */
	public final String getSelectedText()
	{
		return ((CombinationElement) formatter).optionAt(0, getSize());
	}
}
