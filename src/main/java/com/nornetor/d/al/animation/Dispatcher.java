/*
 * Item node that keeps its parts in fixed child positions: 1 shape, 2 border, 3 primary, 4
 * secondary text holder, 5 a holder of Limb slots, 6 and 7 style views, and 8 trailing. StateNode
 * components are attached into the slots. selectedIndex marks one slot, findOtherIndex names its
 * partner, and setEntry and layoutPair work on that pair. findTarget looks for a tile node in the
 * slots first and then in the primary child.
 */
package com.nornetor.d.al.animation;

import com.nornetor.ads.AdvertView;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.engine.text.view.TextListener;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.layout.Node;

public abstract class Dispatcher extends BaseNode
{
	private int mode;
	private int offsetX;
	private int offsetY;
	/**
	 * -1 means no slot is selected; setComponent, setEntry and findOtherIndex all branch on it.
	 */
	private int selectedIndex;
	private int depth;
	
	protected Dispatcher(ListScene model, int type, int flags)
	{
		super(model, type, flags);
		offsetX = 502;
		offsetY = 0;
		selectedIndex = -1;
		depth = 0;
		initChildrenWithFlag(9, false);
	}

	/**
	 * Each call makes a new Limb. getY() values 1 to 3 pass through as its type, and any other
	 * value gives 0. ensureSlots uses it for the holder too.
	 */
	protected Limb createSlot()
	{
		int type;

		switch (getY())
		{
		case 1:
			type = 1;
			break;
		case 2:
			type = 2;
			break;
		case 3:
			type = 3;
			break;
		default:
			type = 0;
			break;
		}

		return (Limb) getModel().newObjectNoData(509, type);
	}

	/**
	 * Creates the slot holder lazily at position 5, so slotCount and slotAt report 0 and null
	 * until a slot is first added.
	 */
	protected final SceneNode ensureSlots()
	{
		SceneNode children = getChild(5);

		if (children == null)
		{
			children = createSlot();
			setChild(5, children);
		}

		return children;
	}

	/**
	 * Adds slots until count exist; does nothing when there are already that many or more.
	 */
	public void ensureSlotCount(int count)
	{
		int size = slotCount();
		for (int i = size; i < count; i++)
		{
			addSlot();
		}
	}

	public Limb addSlot()
	{
		// The new slot is created before ensureSlots runs, so with no holder yet the slot is made
		// first and the holder second.
		Limb slot = createSlot();
		ensureSlots().addChild(slot);
		return slot;
	}
	
	public final int slotCount()
	{
		SceneNode children = getChild(5);
		if (children == null) return 0;
		return children.getChildCount();
	}

	public final Limb slotAt(int index)
	{
		SceneNode children = getChild(5);
		if (children == null) return null;
		return (Limb) children.getChild(index);
	}

	public final Limb firstSlot()
	{
		return slotAt(0);
	}
	
	public Limb findSlotFor(StateNode component)
	{
		for (int i = 0, count = slotCount(); i < count; i++)
		{
			Limb slot = slotAt(i);
			if (slot.indexOf(component) != -1) return slot;
		}
		
		return null;
	}
	
	/**
	 * Expects the holder to exist, since firstSlot returns null without it.
	 */
	public void removeFromFirstSlot(StateNode component)
	{
		firstSlot().removeIfPresent(component);
	}
	
	public final void refreshSlots()
	{
		SceneNode node = getChild(5);
		setChild(5, null);
		setChild(5, node);
	}

	/**
	 * With no selection both arguments are slot 0; otherwise the selected slot comes first and its
	 * partner from findOtherIndex second.
	 */
	public void setEntry(PairVisitor listener)
	{
		int index = getSelectedIndex();

		if (index == -1)
		{
			listener.visit(slotAt(0), slotAt(0));
		}
		else
		{
			listener.visit(slotAt(index), slotAt(findOtherIndex()));
		}
	}
	
	public void setSelectedIndex(int value)
	{
		selectedIndex = value;
	}
	
	public final int getSelectedIndex()
	{
		return selectedIndex;
	}
	
	/**
	 * Chooses the slot for attachAuto: the selected slot for components with flag 8388608 while a
	 * selection exists, else slot 0. Example: selectedIndex 1 sends a flagged component to slot 1
	 * and an unflagged one to slot 0.
	 */
	protected int setComponent(StateNode component)
	{
		return selectedIndex != -1 && component.hasFlag(8388608)? selectedIndex: 0;
	}
	
	/**
	 * Returns 0 when nothing, or a slot above 0, is selected, and 1 when slot 0 is selected and a
	 * second slot exists. Otherwise it returns -1, which also covers having no slots. Example: two
	 * slots with selection 0 give 1.
	 */
	public final int findOtherIndex()
	{
		int count = slotCount();

		if (count == 0)
		{
			return -1;
		}

		if ((selectedIndex == -1) || (selectedIndex > 0))
		{
			return 0;
		}

		return (count > 1) ? 1 : -1;
	}
	
	/**
	 * Without a secondary up axis, only slot 0 is set up and the selection is untouched. Otherwise
	 * two slots are ensured and the secondary one becomes selected: flip false puts the primary
	 * vectors in slot 1 and the secondary ones in slot 0, and flip true the reverse.
	 */
	public void layoutPair(boolean flip, Vector3 primaryOtherUpAxis, Vector3 secondaryLabelUpAxis, Vector3 primaryLabelForward, Vector3 secondaryLabelForward)
	{
		int primary;
		int secondary;
		
		if (secondaryLabelUpAxis == null)
		{
			primary = 0;
			secondary = -1;
			ensureSlotCount(1);
		}
		else
		{
			primary = flip? 0: 1;
			secondary = flip? 1: 0;
			ensureSlotCount(2);

			Limb label = slotAt(secondary);
			label.setUp(secondaryLabelUpAxis);
			label.setForward(secondaryLabelForward, 0);
			setSelectedIndex(secondary);
		}

		Limb label = slotAt(primary);
		label.setUp(primaryOtherUpAxis);
		label.setForward(primaryLabelForward, 0);
	}
	
	public void setOffset(int horizontalAlign, int verticalAlign)
	{
		offsetX = horizontalAlign;
		offsetY = verticalAlign;
	}

	public final int getOffsetX()
	{
		return offsetX;
	}

	public final int getOffsetY()
	{
		return offsetY;
	}

	/**
	 * On a hit, slot[0] receives the slot that held it, or null when the primary child did. With
	 * no hit, slot[0] is left unchanged, and passing null skips these writes.
	 */
	public StateNode findTarget(Limb[] slot)
	{
		int numSlots = slotCount();
		Limb limb;
		StateNode component = null;
		int i = 0;

		while (i < numSlots)
		{
			limb = slotAt(i);
			component = getTileGroup(limb);
			if (component != null)
			{
				if (slot != null) slot[0] = limb;
				break;
			}
			
			i++;
		}

		if (component == null)
		{
			SceneNode primary = getPrimaryChild();

			if (primary != null)
			{
				component = getTileGroup(primary);

				if (component != null)
				{
					if (slot != null) slot[0] = null;					
				}
			}
		}

		return component;
	}

	public final StateNode findDefaultTarget()
	{
		return findTarget(null);
	}

	private StateNode getTileGroup(SceneNode parent)
	{
		// findAt(parent, 508, 7) is preferred; (508, 11) is tried only when it finds nothing.
		StateNode component = (StateNode) NodeUtils.findAt(parent, 508, 7);
		if (component == null) component = (StateNode) NodeUtils.findAt(parent, 508, 11);
		return component;
	}
	
	public FramedNode getLayout()
	{
		return null;
	}
	
	/**
	 * A null node removes any existing secondary child. Otherwise a secondary child is created
	 * when missing, with type 1 for variant 2 and 0 otherwise. The element is set only if that
	 * child is a TextListener.
	 */
	public void setNode(ElementCounter node)
	{
		SceneNode existing = getChild(4);

		if (node == null)
		{
			if (existing != null)
			{
				setSecondaryChild(null);
			}
		}
		else
		{
			
			if (existing == null)
			{
				existing = (SceneNode) getModel().newObjectNoData(510, getY() == 2? 1: 0);
				setSecondaryChild(existing);
			}
			
			if (existing instanceof TextListener)
			{
				TextListener container = (TextListener) existing;
				container.setFormatter(node);
			}
		}
	}
	
	public final ElementCounter getPaintSource()
	{
		SceneNode component = getSecondaryChild();

		if (component instanceof TextListener)
		{
			return ((TextListener) component).getFormatter();
		}

		return null;
	}

	public void setDepth(int index)
	{
		depth = index;
	}

	public final int getDepth()
	{
		return depth;
	}
	
	public void setPrimaryChild(SceneNode component)
	{
		setChild(3, component);
	}
	
	public SceneNode getPrimaryChild()
	{
		return getChild(3);
	}
	
	public void setTrailing(SceneNode component)
	{
		setChild(8, component);
	}
	
	public final SceneNode getTrailing()
	{
		return getChild(8);
	}
	
	public void setSecondaryChild(SceneNode component)
	{
		setChild(4, component);		
	}
	
	public final SceneNode getSecondaryChild()
	{
		return getChild(4);
	}
	
	public ListItemView createShape()
	{
		ListItemView component = (ListItemView) getModel().newObjectOfType(514);
		setShape(component);
		return component;
	}

	public final void setShape(ListItemView component)
	{
		setChild(1, component);
	}
	
	public final ListItemView getShape()
	{
		return (ListItemView) getChild(1);
	}
	
	public Container createBorder()
	{
		Container container = (Container) getModel().newObjectOfType(513);
		onAction(container);
		return container;
	}
	
	public final void onAction(Container child)
	{
		setChild(2, child);
	}
	
	public final Container getBorder()
	{
		return (Container) getChild(2);
	}
	
	/**
	 * 1613 fills position 6 and also records mode; 1610 to 1612 share position 7 and leave mode
	 * alone; other indices are ignored.
	 */
	public void setStyleSlot(int index, AdvertView child, int mode)
	{
		if (index == 1613)
		{
			setChild(6, child);
			this.mode = mode;
		}
		else if (index == 1612 || index == 1610 || index == 1611)
		{
			setChild(7, child);
		}
	}
	
	public final AdvertView getStyleSlot(int index)
	{
		if (index == 1613)
		{
			return (AdvertView) getChild(6);
		}
		else if (index == 1612 || index == 1610 || index == 1611)
		{
			return (AdvertView) getChild(7);
		}

		return null;
	}
	
	protected final int getMode()
	{
		return mode;
	}
	
	/**
	 * Grows the slots when the index has none. When a component with flag 8388608 enters an empty
	 * slot, labels of -2147483648 or 65540 become 65541; only the labels change, so a component that
	 * took 65540 (flag 8388608) answers 65541 only while active. A component is never added twice.
	 */
	public void attachTo(StateNode component, int slotIndex)
	{
		Node parent;
		Limb slot;
		
		slot = slotAt(slotIndex);
		
		if (slot == null)
		{
			// Example: slotIndex 2 with one slot adds two, so slots 1 and 2 exist before the
			// lookup is retried.
			ensureSlotCount(slotIndex + 1);
			slot = slotAt(slotIndex);
		}
		
		if (component.hasFlag(8388608) && (slot.getChildCount() == 0))
		{
			parent = component.peekComponent();
			
			if (parent != null)
			{
				int labels = parent.getLabels();
				
				if (labels == -2147483648 || labels== 65540)
				{
					parent.setModeFlag(65541, parent.hasFlag(8388608));
				}
			}
		}
		
		slot.addIfAbsent(component);
	}
	
	public final StateNode attachAuto(StateNode component)
	{
		attachTo(component, setComponent(component));
		return component;
	}
}
