/*
 * Group node used as one Dispatcher slot. It holds StateNodes without duplicates and stores an up
 * vector, a forward vector with a slot number, an angle and four bounds.
 */
package com.nornetor.d.al.animation;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.GroupNode;

public class Limb extends GroupNode
{
	protected float left;
	protected float top;
	protected float right;
	protected float bottom;
	private float angle;
	private Vector3 upAxis;
	private Vector3 forward;
	private int slot;
	
	public Limb(ListScene scene, int id, int flags)
	{
		super(scene, id, flags);
		// Defaults: up points along y, forward is (0, 0.5, 0), and slot is 0.
		upAxis = new Vector3(0, 1, 0);
		forward = new Vector3(0, 0.5f, 0);
		slot = 0;
		initChildren(2, 2, 2);
		addFlags(16);
	}
	
	/**
	 * True only when component was not already a child and has now been added.
	 */
	public boolean addIfAbsent(StateNode component)
	{
		if (indexOfChild(component) == -1)
		{
			addChild(component);
			return true;
		}
		
		return false;
	}

	/**
	 * Elements must all be StateNodes; components already present, or repeated in the list, end up
	 * added once.
	 */
	public final void addAll(ObjectArray components)
	{
		int count = components.getSize();
		int i = 0;

		while (i < count)
		{
			StateNode component = (StateNode)components.elementAt(i);
			addIfAbsent(component);
			i++;
		}
	}
	
	public void removeIfPresent(StateNode component)
	{
		if (indexOfChild(component) != -1) removeChild(component);
	}

	/**
	 * Elements that are not children are skipped.
	 */
	public final void removeAll(ObjectArray components)
	{
		int count = components.getSize();
		int i = 0;

		while (i < count)
		{
			StateNode component = (StateNode)components.elementAt(i);
			removeIfPresent(component);
			i++;
		}
	}

	public final int memberCount()
	{
		return getChildCount();
	}

	public final int indexOf(StateNode component)
	{
		return indexOfChild(component);
	}

	public void setUp(Vector3 up)
	{
		upAxis.set(up);
	}

	public final void getUp(Vector3 result)
	{
		result.set(upAxis);
	}

	public void setForward(Vector3 forward, int slot)
	{
		this.forward.set(forward);
		this.slot = slot;
	}

	/**
	 * Returns the field itself, so changes made by the caller alter this Limb's forward vector.
	 */
	protected final Vector3 getForward()
	{
		return forward;
	}

	protected final int getSlot()
	{
		return slot;
	}

	/**
	 * Arguments are stored in call order into left, top, right and bottom.
	 */
	public void setBounds(float top, float bottom, float left, float right)
	{
		this.left = top;
		this.top = bottom;
		this.right = left;
		this.bottom = right;
	}

	public void setAngle(float angle)
	{
		this.angle = angle;
	}

	public final float getAngle()
	{
		return angle;
	}
}
