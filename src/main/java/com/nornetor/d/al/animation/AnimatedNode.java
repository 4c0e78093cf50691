package com.nornetor.d.al.animation;

import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.scene.SceneNode;

/**
 * A scene node whose frames are the entries of an ElementCounter; one entry is the current frame.
 */
public abstract class AnimatedNode extends SceneNode
{
	private ElementCounter counter;
	private int frame;

	protected AnimatedNode(ListScene scene, int channel, int componentFlags)
	{
		super(scene, channel, componentFlags);
	}

	public void setCounter(ElementCounter counter)
	{
		this.counter = counter;
	}

	public final ElementCounter getCounter()
	{
		return counter;
	}

	/**
	 * One frame per counter entry, and none while no counter is set.
	 */
	public final int getFrameCount()
	{
		return counter == null ? 0 : counter.size();
	}

	public final int getFrame()
	{
		return frame;
	}

	public void setFrame(int frame)
	{
		this.frame = frame;
	}
}
