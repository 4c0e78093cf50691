/*
 * Static helpers for BaseScene ancestors, angles and states.
 */
package com.nornetor.d.al.animation;

import com.nornetor.d.scene.SceneNode;

public abstract class WidgetUtil
{
	/**
	 * Starts at the parent, so component itself is never returned; null when no ancestor is a
	 * BaseScene.
	 */
	public static BaseScene findRoot(SceneNode component)
	{
		SceneNode node = component;
		
		do
		{
			node = node.getParent();
		}
		while ((node != null) && !(node instanceof BaseScene));
		
		return (BaseScene)node;
	}
	
	/**
	 * Repeats findRoot and keeps the last hit, giving the outermost BaseScene ancestor, or null.
	 */
	public static BaseScene findTopmost(SceneNode component)
	{
		BaseScene node = null;
		
		do
		{
			component = findRoot(component);
			
			if (component instanceof BaseScene)
			{
				node = (BaseScene)component; 
			}
		}
		while (component != null);
		
		return node;
	}
	
	/**
	 * Multiplies by degrees per radian and snaps magnitudes below 1e-05 to zero.
	 */
	public static float radToDeg(float rad)
	{
		float angle = rad * 57.295776f;
		return Math.abs(angle) < 1e-05f? 0: angle;
	}
	
	public static boolean isInteractiveState(int state)
	{
		switch (state)
		{
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			return false;
		}
		
		return true;
	}
}
