/*
 * Abstract group that forwards each added child to add and then to refresh. The float field set by
 * setPadding and read by getValue is kept apart from the abstract setValue. Item access defaults
 * to an empty container.
 */
package com.nornetor.d.al.animation;

import com.nornetor.text.font.TextLayout;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.scene.GroupNode;

public abstract class FloatControl extends GroupNode implements ItemContainer
{
	private float value;
	
	public FloatControl(BaseScene scene, int channel, int componentFlags)
	{
		super(scene, channel, componentFlags);
	}
	
	public abstract void setValue(float num);
	public abstract void add(SceneNode item);
	
	/**
	 * add runs before refresh, so refresh sees the new item.
	 */
	public void childAdded(SceneNode child)
	{
		add(child);
		refresh();
	}
	
	/**
	 * Uses the line span of line index in source as the value.
	 */
	public void setValueFrom(int index, TextLayout source)
	{
		setValue(source.lineSpan(index));
	}
	
	public final float getValue()
	{
		return value;
	}
	
	/**
	 * The gap between the items that onAction lines up (read through getValue).
	 */
	protected final void setPadding(float value)
	{
		this.value = value;
	}
	
	public int getItemCount()
	{
		return 0;
	}
	
	public void checkChildren()
	{
		
	}
	
	public void remove(SceneNode node)
	{
		
	}
	
	public SceneNode get(int index)
	{
		return null;
	}

	public abstract void refresh();
}
