/*
 * Binds each pointer to the node that claimed its press and routes events to child nodes. A fixed
 * array of PointerSlot, sized from the NUM_POINTERS_MAX setting, is filled by acquireSlot.
 * onRenderEvent picks the slot's target first, and onDispatch, once enabled, sends later events of
 * that pointer to it until the event's slot bit 1 resets the slot. setNode(Poolable) routes events
 * to the first child found under the root node, moving the root to an owner when it has none and
 * trying a redirect to a nearby node.
 */
package com.nornetor.d.al.layout;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.bounds.ContactFinder;
import com.nornetor.bounds.Ray3D;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.input.event.GestureEvent;
import com.nornetor.input.event.InputManager;
import com.nornetor.input.event.Pointer;
import com.nornetor.d.al.b.events.DelayedEvent;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.NodeUtils;

/**
 * Node that tracks pointer slots and routes pointer events
 * to its child nodes.
 */
public class MultiTouchNode extends Node {

	/**
	 * Shared by all instances and reinitialised on each tryRedirect, so redirects must not
	 * overlap.
	 */
	private static final SelectionFilter pickFilter
						= new SelectionFilter();
	private static final ContactFinder pickResult
						= new ContactFinder();

	/**
	 * False until setEnabled is called; while false onDispatch ignores the slot targets.
	 */
	private boolean enabled;
	private Node rootNode;		// group parent
	private Node lastNode;
	final ContactFinder pickQueue = new ContactFinder();
	final ObjectArray dispatchList
									= new ObjectArray(8, 16);
	final ObjectArray tmpList
									= new ObjectArray(8, 16);

	// slots track list of pointers and action targets
	class PointerSlot {
		/**
		 * -1 marks a free slot; reset leaves slotType and startTime as they were.
		 */
		public int pointerId;
		public int slotType;
		public long startTime;
		public Node targetNode;
		public Node lastTarget;

		public void reset() {
			pointerId = -1;
			targetNode = lastTarget = null;
		}
		}
	private PointerSlot[] slots;

	public MultiTouchNode(BaseScene stage, int kind, InputManager im) {
		super(stage, kind);

		int maxPointers =
				im.getSettings().getInt("NUM_POINTERS_MAX");
		slots = new PointerSlot[maxPointers];

		for (int i = 0; i < slots.length; i++) {
			slots[i] = new PointerSlot();
			slots[i].reset();
		}

		ensureChildren();
		resetLastNode();
		setRootNode(this);
		}

	public void resetSlots() {
		for (int i = 0; i < slots.length; i++)
			slots[i].reset();
	}

	// Routes pointer events to the child nodes of the root node.
	@Override
	public void setNode(Poolable event) {
		// Only events with any of the low four index bits are routed.
		if ((event.index & 15) != 0) {
			DelayedEvent e = (DelayedEvent)event;
			Node root1 = getRootNode();

			if (root1 == null)
				root1 = this;

			if (childMode != 2) {
				int pointerIndex =
						InputManager.codeToIndex(e.keyCode);
				// When the root yields no children for a pointer event, input shifts to the owner
				// of its first child if that owner is another node with child items; otherwise the
				// owner is activated and nothing is dispatched.
				ObjectArray list =
						root1.findChildren();

				// Shift root that receives input
				if (list.getSize() == 0
						&& pointerIndex != -1) {
					Node temp = root1.peekChild();

					if (temp != null) {
						Node owner = temp.findOwner();
						if (owner != root1
								&& owner.hasChildItems()){
							owner.notifyRoot();
							list = owner.findChildren();
							root1 = owner;
						} else {
							temp.activateOwner();
							list = null;
						}
					}
				}

				if (list != null
						&& list.getSize() > 0) {
					Node target = (Node)list.elementAt(0);

					if (target.accepts(event))
						target.setNode(event);

					// For index 1 only, a redirect is tried from the current root and, if that
					// fails and the root has shifted, from this node; the event is then claimed
					// unless already pooled.
					if (!event.pooled
							&& target.hasFlag(67108864)
							&& pointerIndex != -1) {
						boolean didEller =
						event.index == 1
						&& pointerIndex != -1
						&& tryRedirect(root1,
										target,
										pointerIndex);
						if (!didEller
								&& root1 != this
								&& event.index == 1)
							tryRedirect(this,
										target,
										pointerIndex);

						if (!event.pooled)
							event.setData(this);
					}
				}
			}

			if (depth == 0)
				com.nornetor.d.gfx.LayoutNode.cycleMask(e);
		}

		if (!event.pooled)
			super.setNode(event);
	}

	private boolean tryRedirect(Node source,
								Node nearTo,
								int slotNumber) {
		pickResult.reinit(null, pickFilter, 0);

		ListScene scene
				= getModel()
									.getContext()
									.getListScene();
		float f = scene.getGap(0)
					+ scene.getGap(1);

		// No redirect happens without a positive gap; the two gaps of the list scene sum to the
		// search distance passed to findNearest.
		if (f > 0) {
			tmpList.clear();
			NodeUtils.collectAll(source,
									tmpList);

			NodeUtils.findNearest(nearTo,
									tmpList,
									slotNumber,
									pickResult,
									f);
			Node found = (Node)pickResult.getOutput();
			// A hit counts only when activateOwner succeeds; the target's owner is refreshed when
			// the found node belongs to another owner.
			if (found != null && found.activateOwner()) {
				Node owner = nearTo.findOwner();
				if (found.findOwner() != owner)
					owner.refreshOwner();
				return true;
			}
		}
		return false;
	}

	// --------------------------------------------------------------------

	/**
	 * Picks an individual target for an event.
	 */
	@Override
	protected void onRenderEvent(GestureEvent event,
							  Ray3D pickTarget,
							  ContactFinder result) {
		// if the slot has a target, use it
		PointerSlot slot =
				acquireSlot(event.getPointer(),
							event.timestamp);
		// A captured target is tried first; normal picking runs only if it gave no result.
		if (slot.targetNode != null)
			renderNodeTo(event,
								slot.targetNode,
								pickTarget,
								result);

		if (!result.hasValue())
			super.onRenderEvent(event,
								pickTarget,
								result);
	}

	/**
	 * Passes a GestureEvent to an interested object.
	 */
	@Override
	protected void onDispatch(GestureEvent event,
								   Node node) {
		PointerSlot slot =
				acquireSlot(event.getPointer(),
							event.timestamp);

		if (enabled == false)
			super.onDispatch(event, node);
		else {
			// no target, start it
			if (slot.targetNode == null) {
				// A free slot captures the node when a press, index 16, was pooled by the normal
				// dispatch, and the node is told behaviour 3; after that the captured target
				// receives all events of the pointer, whatever node is passed.
				if (node != null) {
					super.onDispatch(event, node);
					if (event.pooled) {
						int eventType = event.index;
						if (eventType == 16
								&& event.pooled) {
							slot.targetNode = node;
							node.queryBehavior(3);
						}
					}
				}
			}
			else {
				super.onDispatch(event, slot.targetNode);
				if ((event.slot & 1) != 0)
					slot.targetNode.queryBehavior(4);
			}
		}

		// clear target if request by-pointer slot
		if ((event.slot & 1) != 0)
			slot.reset();
		// Set after the reset, so lastTarget survives the release of the slot.
		slot.lastTarget = node;
	}

    // --------------------------------------------------------------------
	// Properties

	public void setEnabled(boolean aFlag) {
		enabled = aFlag;
	}

	/**
	 * Sets node for default target child events.
	 */
	public void setRootNode(Node aNode) {
		rootNode = aNode;
	}

	public final Node getRootNode() {
		return  rootNode;
	}

	public void setLastNode(Node e) {
		lastNode = e;
	}

	public void resetLastNode() {
		setLastNode(this);
	}

	public final Node getLastNode() {
		return  lastNode;
	}

	// --------------------------------------------------------------------
	// Private Utilities

	// Finds action target for pointer.
	private PointerSlot
					findSlotById(int pointerId) {
		// Returns the first slot with this id, or null; -1 finds a free slot.
		for (int i = 0; i < slots.length; i++)
			if (slots[i].pointerId == pointerId)
				return  slots[i];
		return null;
	}

	// Finds a free slot
	private PointerSlot
					acquireSlot(Pointer pointer,
								long startTime) {
		PointerSlot slot;
		int pointerId = pointer.getKind();

		// find slot w/matching pointer id
		slot = findSlotById(pointerId);
		if (slot == null) {
			// find a slot not in use
			slot = findSlotById(-1);
			if (slot == null) {
				// find one sitting around
				int retainIndex = 0;

				// With no free slot, one whose type is 32 or 64 is taken, else the one started
				// earliest before startTime, defaulting to slot 0. Example: event time 100 and
				// slot times 50, 30, 70 pick slot 1.
				for (int i = 0; i < slots.length; i++) {
					PointerSlot temp = slots[i];
					if (temp.slotType == 32
							|| temp.slotType == 64) {
						slot = temp;
						break;
					}
					else if (temp.startTime < startTime) {
						startTime = temp.startTime;
						retainIndex = i;
					}
				}

				if (slot == null)
					slot = slots[retainIndex];
				slot.reset();
			}

			slot.pointerId = pointerId;
		}

		// Every call, on a new or a found slot, refreshes its type and time from the pointer.
		slot.slotType = pointer.getLastIndex();
		slot.startTime = pointer.getLastTime();
		return slot;
	}

	public final ContactFinder
					getPickQueue() {
		return pickQueue;
	}

	}
