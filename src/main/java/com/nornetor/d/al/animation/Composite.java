/*
 * Drives a tree of Composite nodes in two phases. tick enters once (refresh, tick children,
 * onEnter) and finishTick leaves (detach and finish children, onExit). Flag 1048576 marks a
 * completed tick, and 2097152, set at creation, asks for a re-tick. render collects each node's
 * position into a PairSet in depth-first order. The bank, post-render, star and focus passes
 * follow the same recursion.
 */
package com.nornetor.d.al.animation;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;

/**
 * Keeps its own child list, trackedChildren, separate from the scene-graph children. The tick, finish,
 * render and style passes recurse only into the Composite members of that list.
 */
public class Composite extends SceneNode
{
	/**
	 * getChildren returns this same array, so callers that change it change the list every pass
	 * walks.
	 */
	private final ObjectArray trackedChildren = new ObjectArray(4, 8);

	public Composite(com.nornetor.d.scene.BaseScene scene, int channel, int componentFlags)
	{
		super(scene, channel, componentFlags);
		// Marks a requested re-tick; tick clears it after running.
		addFlags(2097152);
	}

	protected void onRelease()
	{
		super.onRelease();
		this.toStringArray(trackedChildren);
	}
	
	public void tick()
	{
		// Runs when a re-tick is requested or no tick has completed. Example: after one tick
		// (1048576 set, 2097152 clear), further ticks do nothing until 2097152 is set or
		// finishTick clears 1048576; a requested re-tick first finishes the old tick.
		if (hasFlag(2097152) || !hasFlag(1048576))
		{
			finishTick();
			lifecycle();
			addFlags(1048576);
			removeFlags(2097152);
		}
	}
	
	protected void lifecycle()
	{
		// Children are refreshed, then ticked, and onEnter runs last, after the whole subtree has
		// entered.
		refreshChildren();
		tickChildren();
		onEnter();
	}
	
	public void finishTick()
	{
		// Only a completed tick is finished, so a repeated call, or a call before any tick, does
		// nothing.
		if (hasFlag(1048576))
		{
			removeFlags(1048576);
			finishUpdate();
		}
	}
	
	protected void finishUpdate()
	{
		detachTrackedChildren();
		onExit();
	}
	
	protected final int childCount()
	{
		return trackedChildren.getSize();
	}
	
	protected final ObjectArray getChildren()
	{
		return trackedChildren;
	}
	
	protected void addTrackedChild(SceneNode child)
	{
		trackedChildren.add(child);
	}
	
	protected final SceneNode childAt(int index)
	{
		return (SceneNode)trackedChildren.elementAt(index);
	}
	
	protected void tickChildren()
	{
		tickAll(getChildren());
	}
	
	/**
	 * In this class it only recurses into Composite children; render and lifecycle both call it
	 * first.
	 */
	protected void refreshChildren()
	{
		int count = childCount();
		
		for (int i = 0; i < count; i++)
		{
			SceneNode child = childAt(i);

			if (child instanceof Composite)
			{
				Composite node = (Composite)child;
				node.refreshChildren();
			}
		}
	}

	/**
	 * Nulls each non-Panel child's slot in its scene parent, while Panels stay attached. The
	 * children remain in trackedChildren. Composite children are then finished.
	 */
	protected void detachTrackedChildren()
	{
		int count = childCount();

		for (int i = 0; i < count; i++)
		{
			SceneNode child = childAt(i);
			SceneNode parent = child.getParent();
			
			if ((parent != null) && !(child instanceof BaseScene))
			{
				parent.setChild(parent.indexOfChild(child), null);
			}
		}
		
		// Runs after the loop, so each Composite child finishes only once all tracked children
		// have been detached.
		finishAll(getChildren());
	}
	
	public static void tickAll(ObjectArray children)
	{
		int count = children.getSize();
		
		for (int i = 0; i < count; i++)
		{
			SceneNode child = (SceneNode)children.elementAt(i);
			
			if (child instanceof Composite)
			{
				Composite node = (Composite)child;
				node.tick();
			}
		}		
	}
	
	public static void finishAll(ObjectArray children)
	{
		int count = children.getSize();
		
		for (int i = 0; i < count; i++)
		{
			SceneNode child = (SceneNode)children.elementAt(i);
			
			if (child instanceof Composite)
			{
				Composite node = (Composite)child;
				node.finishTick();
			}
		}		
	}
	
	/**
	 * Adds this node's point before those of its children, giving depth-first preorder in shapes.
	 */
	public final void render(PairSet shapes)
	{
		refreshChildren();
		collectRegions(shapes);
		renderChildren(shapes);
	}
	
	protected void collectRegions(PairSet shapes)
	{
		shapes.add(getX(), getY());
	}
	
	protected final void renderChildren(PairSet shapes)
	{
		int count = childCount();
		// One scratch set is reused: each child renders into it, the result is appended to shapes,
		// and the set is cleared before the next child.
		PairSet buffer = new PairSet(32, 64);
		
		for (int i = 0; i < count; i++)
		{
			SceneNode child = childAt(i);
			
			if (child instanceof Composite)
			{
				Composite node = (Composite)child;
				node.render(buffer);
				shapes.addAll(buffer);
				buffer.clear();
			}
		}
	}
	
	public void applyStyle(ResourceBank bank)
	{
		int count = childCount();

		for (int i = 0; i < count; i++)
		{
			SceneNode peer = childAt(i);

			if (peer instanceof Composite)
			{
				Composite style = (Composite)peer;
				style.applyStyle(bank);
			}
		}
	}
	
	public void onBankChanged(ResourceBank bank)
	{
		int count = childCount();

		for (int i = 0; i < count; i++)
		{
			SceneNode peer = childAt(i);

			if (peer instanceof Composite)
			{
				Composite style = (Composite)peer;
				style.onBankChanged(bank);
			}
		}
	}
	
	public void postRender(PairSet shapes)
	{
		int count = childCount();

		for (int i = 0; i < count; i++)
		{
			SceneNode peer = childAt(i);

			if (peer instanceof Composite)
			{
				Composite member = (Composite)peer;
				member.postRender(shapes);
			}
		}
	}
	
	/**
	 * Recurses into Composite children first, then applies NodeUtils defaults to every tracked
	 * child, Composite or not.
	 */
	public void getStars()
	{
		super.getStars();
		int count = childCount();
		
		for (int i = 0; i < count; i++)
		{
			SceneNode child = childAt(i);
			
			if (child instanceof Composite)
			{
				Composite node = (Composite)child;
				node.getStars();
			}
			
			NodeUtils.applyDefaults(child);
		}
	}
	
	/**
	 * The widget is added only when found. A null result leaves trackedChildren unchanged.
	 */
	public BaseScene createChild(int type, int flags, ViewConfig parent, boolean suppressEvents)
	{
		ListScene model = (ListScene) getModel();
		BaseScene child = model.findWidget(type, flags, parent, suppressEvents);
		if (child != null) addTrackedChild(child);
		return child;
	}
	
	/**
	 * Same as the four-argument form with events not suppressed.
	 */
	public final BaseScene createChild(int type, int flags, ViewConfig parent)
	{
		return createChild(type, flags, parent, false);
	}
	
	/**
	 * Walks children from last to first. Each Composite child first updates its own subtree with
	 * no excluded panel. Then, if it is a BaseScene other than panel, observed calls updateState;
	 * otherwise a child that is not inactive and not ordered before this node finishes its
	 * transition.
	 */
	protected void updateFocus(boolean observed, BaseScene panel)
	{
		for (int i = childCount() - 1; i >= 0; i--)
		{
			SceneNode child = (SceneNode)trackedChildren.elementAt(i);
			
			if (child instanceof Composite)
			{
				Composite parent = (Composite)child;
				parent.updateFocus(observed, null);
				
				if (child instanceof BaseScene)
				{
					BaseScene node = (BaseScene)child;
					
					if (node != panel)
					{
						if (observed)
						{
							node.updateState();
						}
						else if (!node.isInactive())
						{
							if (!NodeUtils.isBefore(node, this))
							{
								node.finishTransition();
							}
						}
					}
				}
			}
		}
	}
	
	protected void onEnter()
	{
		
	}
	
	protected void onExit()
	{
		
	}
}
