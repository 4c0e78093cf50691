/*
 * Wraps a target scene node, filters input events by a mode code and tracks which nodes are
 * selected in their owner. setNode is the entry point: accepted events go either to a
 * MultiTouchNode root, where gesture events are picked with a ray through the renderer, or to
 * processEvent. processEvent feeds the listener, the target and the behavior filters. Unconsumed
 * non-gesture events then walk the children from last to first. Selection lives in the nearest
 * ancestor that has a selection list. Static rays, matcher, scratch list, depth and guard are
 * shared by all nodes, so dispatch assumes one caller at a time.
 */
package com.nornetor.d.al.layout;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.listeners.PooledValue;
import com.nornetor.bounds.ContactFinder;
import com.nornetor.bounds.Ray3D;
import com.nornetor.d.q.scene.RenderHelper;
import com.nornetor.d.q.scene.Shape;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.Filter;
import com.nornetor.d.al.animation.FilterList;
import com.nornetor.input.event.EventConsumer;
import com.nornetor.input.event.EventMatcher;
import com.nornetor.input.event.GestureEvent;
import com.nornetor.input.event.InputManager;
import com.nornetor.input.event.Pointer;
import com.nornetor.d.al.b.events.DelayedEvent;

/**
 * Node for layout
 */
public class Node extends SceneNode {
	/** Shared per-depth pick rays */
	private static final Ray3D[] pools = new Ray3D[2];
	private static final LayoutNode[] sinks = new LayoutNode[2];
	private static final EventMatcher sharedScratch = new EventMatcher();
	/**
	 * Scratch list that peekChild reuses on every node; its contents last only until the next
	 * call.
	 */
	private static final ObjectArray sharedList = new ObjectArray(16, 32);
	/** Nested depth */
	static int depth;
	/**
	 * Integer.MIN_VALUE means no mode: accepts then lets every event through, but matchesSlot
	 * rejects every code.
	 */
	private int mode = Integer.MIN_VALUE;
	/**
	 * Event index that processEvent treats as this node's key event; it defaults to 1.
	 */
	private int zOrder = 1;
	/**
	 * Set by setHandle together with slot. It is separate from the layer that setLayer and
	 * getLayer keep in flag word 1.
	 */
	private int layer = -1;
	private int slot = -1;
	/** Id of the pointer that last pressed this node */
	private int pending = -1;
	/** Set while a propagateAll offers its operation to a shared list, which then runs it once */
	private static boolean propagating;
	protected SceneNode target;
	protected EventConsumer listener;
	/**
	 * Holds one Filter directly, or a FilterList once a second behavior is added.
	 */
	protected Filter behaviors;
	private LayoutNode renderer;
	private MultiTouchNode root;
	private Object userData;
	/**
	 * A non-null list makes this node an owner for findOwner, even when the list is empty.
	 */
	private ObjectArray selection;
	/**
	 * 0 until a mode is chosen; 1 keeps one selected node at index 0, and 2 appends any number.
	 */
	int childMode;
	
	static {
		for (int i = 0; i  < pools.length; i++) {
			pools[i] = new Ray3D();
		}
	}
	
	public Node(BaseScene source, int kind) {
		super(source, 10, kind);
		initChildrenWithFlag(0, true);
		addFlags(117440528);
		setLayer(31743);
	}

	/**
	 * Copies mode, ordering, handle and user data, but not target, listener, behaviors, renderer
	 * or root. The selection list is cloned empty, and flag 2097152 is cleared so the copy starts
	 * inactive.
	 */
	public Node(Node source) {
		super(source);
		this.target = null;
		this.listener = null;
		this.behaviors = null;
		
		this.mode = source.mode;
		this.zOrder = source.zOrder;
		this.layer = source.layer;
		this.slot = source.slot;
		this.userData = source.userData;
		
		if (source.selection != null) {
			this.selection = (ObjectArray) source.selection.cloneEmpty();
		}
		this.childMode = source.childMode;
		removeFlags(2097152);
	}
	
	@Override
	public Object copy() {
		return new Node(this);
	}

	@Override
	protected void onRelease() {
		super.onRelease();
	}
	
	/**
	 * Adopts parent as the wrapped target, and a parent that is also a Filter becomes a behavior.
	 * The transforms and shape are then taken shared or copied according to the node's flags.
	 */
	public void setParent(SceneNode parent) {
		this.target = parent;
		if (parent instanceof Filter) {
			addBehavior((Filter) parent);
		}
		setTransform(parent.getTransform());
		setWorldTransform(parent.getWorldTransform());
		setShape(parent.getDrawable());
	}


	public final SceneNode getTitle() {
		return target;
	}

	/**
	 * Set local transform, shared or copied
	 */
	public void setTransform(Transform transform) {
		// With flag 16777216 the same Transform is passed on; without it a copy is, so later edits
		// to the caller's transform do not reach this node.
		if (hasFlag(16777216)) {
			onRecycle(transform);
		} else {
			onRecycle((Transform) transform.copy());
		}
	}

	public void setWorldTransform(Transform transform) {
		if (hasFlag(16777216)) {
			super.setWorldTransform(transform);
		} else {
			super.setWorldTransform((Transform) transform.copy());
		}
	}

	/**
	 * Set visible shape, shared or copied
	 */
	public void setShape(Shape drawable) {
		// Flag 33554432 decides whether the shape is shared, in the same way flag 16777216 does
		// for transforms.
		if (hasFlag(33554432)) {
			setDrawable(drawable);
		} else {
			setDrawable((Shape)  drawable.copy());
		}
	}
	
	public void setModeFlag(int value, boolean set) {
		mode = value;
		setFlag(8388608, set);
	}

	/**
	 * Set widget mode
	 */
	public final void setMode(int value) {
		// Only 65540 sets flag 8388608, which makes matchesSlot reject every code until the node
		// is active.
		setModeFlag(value, value == 65540);
	}
	
	public final void clearMode() {
		setMode(Integer.MIN_VALUE);
	}
	
	public final int getLabels() {
		return mode;
	}
	
	public void setZOrder(int order) {
		this.zOrder = order;
	}
	
	/**
	 * Set tag state
	 */
	public final void setTagged(int commandType, int arg1, int arg2, Object extra) {
		// Clears all of flag word 3 before storing the command type, so no earlier tag bits
		// survive. Bit 16 of this word enables the fan-out in propagateAll.
		removeFlagsAt(3, -1);
		addFlagsAt(3, commandType);
		setHandle(arg1, arg2);
		userData = extra;
	}
	
	public final void setTagged(int commandType, int arg1, int arg2) {
		setTagged(commandType, arg1, arg2, null);
	}
	
	public final void setKind(int value) {
		setTagged(value, -1, -1);
	}
	
	public final void clearFlags() {
		setTagged(0, -1, -1);
	}
	
	public void addBehavior(Filter behavior) {
		// A single behavior is held directly. The second one promotes the field to a FilterList
		// holding both, and later ones are appended to it.
		if (behaviors == null) {
			behaviors = behavior;
		} else {
			FilterList list;
			if (!(behaviors instanceof FilterList)) {
				list = new FilterList(2, 4);
				list.add(behaviors);
				behaviors = list;
			} else {
				list = (FilterList) behaviors;
			}
			list.add(behavior);
		}
	}	

	public void addBehaviorChain(Filter behavior) {
		addBehavior(behavior);
		propagateBehavior(behavior);
	}

	/**
	 * Recurses through addBehaviorChain, so every descendant in the child lists gets the behavior,
	 * not just the direct children.
	 */
	public void propagateBehavior(Filter behavior) {
		ObjectArray nodes = getChildList();
		if (nodes != null) {
			for (int i = 0, n = nodes.getSize(); i < n; i++) {
				((Node) nodes.elementAt(i)).addBehaviorChain(behavior);
			}
		}
	}

	/**
	 * Set event listener
	 */
	public void setListener(EventConsumer value) {
		this.listener = value;
	}

	public final void setFlagState(boolean set) {
		setFlag(1024, set);
		setVisible(set);
	}

	public final boolean hasFlag1024() {
		return hasFlag(1024);
	}
	
	public void setLayer(int level) {
		removeFlagsAt(1, 31743);
		addFlagsAt(1, level);
	}
	
	public final int getLayer() {
		return getFlagWord(1);
	}

	/**
	 * Test if accepted
	 * @return <code>true</code> if accepted
	 */
	@Override
	public final boolean accepts(Poolable evt) {
		// Events whose low four index bits are zero pass whenever the super check does. Other
		// events need either no mode or a code accepted by matchesSlot, which reads the event as a
		// DelayedEvent.
		boolean accepts = super.accepts(evt);
		if (accepts) {
			if ((evt.index & 0xf) == 0) {
				accepts = true;
			} else {
				if (mode == Integer.MIN_VALUE) {
					accepts = true; 
				} else {
					accepts = matchesSlot(((DelayedEvent) evt).keyCode);
				}
			}
		}
		return accepts;
	}
	
	protected boolean matchesSlot(int nav) {
		if (mode == Integer.MIN_VALUE) {
			return false;
		}
		boolean active = hasFlag(2097152);
		// Example: after setMode(65540) an inactive node rejects everything; once the node is
		// selected, code 65540 matches because the node is active.
		if (!active && hasFlag(8388608)) {
			return false;
		} else if (nav == mode || (active && nav == 65540)) {
			// Integer.MIN_VALUE + 1 matches any code, and Integer.MIN_VALUE + 2 matches every code
			// that InputManager.isPointerCode rejects.
			return true;
		} else if (mode == -2147483647 ||
				(mode == -2147483646 && !InputManager.isPointerCode(nav))) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setNode(Poolable evt) {
		// Index bits 0x1bf0 mark gesture events, which go through dispatchGesture and never
		// through the child walk.
		boolean ownEvent = (evt.index & 0x1bf0) != 0;
		if (accepts(evt)) {
			// A root receives its own non-gesture events through processEvent instead, which keeps
			// root.setNode from calling back into itself.
			if (renderer != null && (root != this || ownEvent) && root.accepts(evt)) {
				depth++;
				if (ownEvent) {
					dispatchGesture((GestureEvent) evt);
				} else {
					root.setNode(evt);
				}
				depth--;
				return;
			}
			processEvent(evt);
		}
		
		// Children are visited from last to first, and the walk stops once the event's pooled flag
		// is set, so later children get the first chance.
		if (!evt.pooled && !ownEvent) {
			ObjectArray list = this.children;
			if (list != null) {
				int n = list.getNonNullCount();
				if (n > 0) {
					SceneNode[] nodes = (SceneNode[]) list.getArray();
					for (int i = n - 1; i >= 0 && !evt.pooled; i--) {
						SceneNode node = nodes[i];
						if (node.accepts(evt)) {
							node.setNode(evt);
						}
					}
				}
			}
		}
	}
	
	private void dispatchGesture(GestureEvent evt) {
		Pointer p = evt.getPointer();
		// setNode raised depth before this call, so the outermost dispatch uses slot 0 and one
		// nested dispatch uses slot 1.
		int depth1 = depth - 1;
		Ray3D pool = pools[depth1];
		(sinks[depth1] = renderer).applyViewMatrix(p.getLastX(), p.getLastY(), pool);
		// Only the outermost level hands the ray and renderer arrays to the pointer and points the
		// shared matcher at this event.
		if (depth1 == 0) {
			p.setCurves(pools, sinks);
		}
		p.setActiveIndex(depth1);
		
		ObjectArray list = root.dispatchList;
		ContactFinder finder = root.pickQueue;
		if (depth1 == 0) {
			sharedScratch.setEvent(evt);
		}
		list.clear();
		// The finder writes hits into list and one smoothing value per hit into its buffer, which
		// is read back by index below.
		finder.reinit(list, sharedScratch, 0);
		root.onRenderEvent(evt, pool, finder);
		
		int n = list.getSize();
		float[] smoothing = finder.getBuffer().getArray();
		for (int i = 0; i < n && !evt.pooled; i++) {
			Node source = (Node) list.elementAt(i);
			p.setSmoothing(smoothing[i]);
			root.onDispatch(evt, source);
		}
		if (depth1 > 0) {
			p.setActiveIndex(depth1 - 1);
		}
	}
	
	public void processEvent(Poolable evt) {
		// Press handling: with a behavior, index 16, flag 1048576 set and flag 2097152 clear, the
		// node selects itself in its owner and remembers the kind of the pressing pointer.
		if (behaviors != null && evt.index == 16 &&
				(getFlags() & 0x300000) == 1048576) {
			refreshOwner();
			pending = ((GestureEvent) evt).getPointer().getKind();
		}
		if (listener != null) {
			listener.consume(evt, this);
		}
		
		if (!evt.pooled) {
			target.setNode(evt);
		}
		if (behaviors != null) {
			boolean propagate = false;
			if ((evt.index & 0x1bf0) != 0) {
				// For index 256, a node with both bits of 3145728 set and a multi-select owner
				// propagates directly. It is deselected when a pointer of a different kind from
				// the pressing one releases.
				if (evt.index == 256) {
					GestureEvent ge = (GestureEvent) evt;
					Pointer p = ge.getPointer();
					int flags = getFlags() & 0x300000;
					if (flags == 3145728 && findOwner().childMode == 2) {
						propagate = true;
						// another pointer released: drop the selection
						if (pending != p.getKind()) {
							this.deactivateNow();
						}
					} else {
						propagate = propagateAll();
					}

					if (propagate) {
						if (!evt.pooled) {
							ge.setData(target);
						}
						if (!p.isEnded()) {
							p.markEnded();
						}
					}
				}
			} else if ((evt.index & 0xf) != 0 && evt.index == zOrder) {
				// Key events are handled only when the index equals zOrder, and only for codes
				// that codeToIndex maps to -1 and that matchesSlot accepts.
				int id = ((DelayedEvent) evt).keyCode;
				if (InputManager.codeToIndex(id) == -1 &&
						matchesSlot(id)) {
					propagate = propagateAll();
					if (propagate) {
						// After an accepted key propagation, an unselected node with flag 1048576
						// selects itself, as a press does.
						if ((getFlags() & 0x300000) == 1048576) {
							refreshOwner();
						}
						if (!evt.pooled) {
							((DelayedEvent) evt).setData(target);
						}
					}
				}
			}
		}
	}
	
	protected void onRenderEvent(GestureEvent evt, Ray3D pick, ContactFinder finder) {
		renderNodeTo(evt, this, pick, finder);
	}
	
	protected static void renderNodeTo(GestureEvent evt, Node source, Ray3D pick, ContactFinder finder) {
		RenderHelper.drawNode(source, source.worldTransform, pick, finder);
	}
	
	protected void onDispatch(GestureEvent evt, Node source) {
		if (source != null) {
			if (source == root) {
				source.target.setNode(evt);
			} else {
				source.setNode(evt);
			}
		}
	}
	
	/**
	 * Propagate to all nodes of the owner's list when accepted
	 * @return <code>true</code> if accepted
	 */
	public boolean propagateAll() {
		// Succeeds only when queryBehavior(0) returns exactly 1. Bit 16 in flag word 3 then fans
		// the call out to every other node in the selection list. The static guard makes those
		// nested calls only query their own behaviors.
		boolean result = queryBehavior(0) == 1;
		if (result) {
			if (hasFlagWord(3, 16) && !propagating) {
				propagating = true;
				ObjectArray list = findChildren();
				if (list != null) {
					for (int i = 0, n = list.getSize(); i < n; i++) {
						Node source = (Node) list.elementAt(i);
						// Skip self
						if (source != this) {
							source.propagateAll();
						}
					}
				}
				propagating = false;
			}
		}
		return result;
	}
	
	/** 
	 * Query behaviors, 0 when none accepts the operator
	 */
	protected final int queryBehavior(int operator) {
		// Operator 0 is used for propagation, 1 when reapplyState activates the node and 2 when it
		// deactivates it.
		return behaviors != null && behaviors.acceptsIndex(operator) ?
				behaviors.countAccepts(target, operator) : 0;
	}
	
	@Override
	public void drawSelf(Ray3D pick, float delta, PooledValue tst) {
		// replace the wrapped node with this one in the output
		target.drawSelf(pick, delta, tst);
		// The target draws itself first. If the output holds the target, either directly or at its
		// first position in a list, this node replaces it there.
		Object out = tst.getOutput();
		SceneNode item = target;
		if (out == item) {
			tst.store(this);
		} else if (out instanceof ObjectArray) {
			ObjectArray list = (ObjectArray) out;
			int index = list.indexOfFrom(item, 0);
			if (index != -1) {
				list.set(this, index);
			}
		}
	}
	
	/**
	 * @return root or <code>null</code> if not found
	 */
	public MultiTouchNode findRoot() {
		Node n = (Node) NodeUtils.lastSibling(this);
		return n instanceof MultiTouchNode  ? (MultiTouchNode) n : null;
	}
	
	@Override
	public EntityScene getRoot() {
		return target == null ? null : target.getRoot();
	}
	
	public void ensureChildren() {
		if (selection == null) {
			this.selection = new ObjectArray(1, 16);
		}
	}

	public final boolean hasChildren() {
		return selection != null;
	}
	
	public final boolean hasChildItems() {
		return selection != null && selection.getSize() > 0;
	}
	
	/**
	 * Find nearest ancestor owning a child list
	 * @return owner node or <code>null</code> if not found
	 */
	public final Node findOwner() {
		Node result;
		// A MultiTouchNode always owns itself; any other node is owned by the nearest ancestor
		// whose selection list exists, even if empty.
		if (this instanceof MultiTouchNode) {
			result = this;
		} else {
			result = (Node) parent;
			while (result != null && !result.hasChildren()) {
				result = (Node) result.parent;
			}
		}
		return result;
	}
	
	protected void replaceChild(Node node) {
		int size = selection.getSize();
		// Single mode: null removes the entry at index 0 and a node replaces it. The old entry is
		// deactivated before the new one is activated, so reselecting the same node leaves it
		// active.
		if (childMode == 1) {
			if (size > 0) {
				// free prev child
				Node prev = node == null ? (Node) selection.take(0) : (Node) selection.set(node, 0);
				prev.reapplyState(0);
			} else if (node != null) {
				selection.add(node);
			}
		} else if (childMode == 2) {
			// Multiple mode: null deactivates and drops every entry, and a node is appended.
			if (node == null) {
				// remove all
				for (int i = 0; i < size; i++) {
					((Node) selection.elementAt(i)).reapplyState(0);
				}
				selection.clear();
			} else {
				// add
				selection.add(node);
			}
		}
		if (node != null) {
			node.reapplyState(1);
			// An owner still in mode 0 switches to mode 1 after activating the node.
			if (childMode == 0) {
				setChildMode(1);
			}
		}
		// Clearing with null notifies no root; only an added node announces itself as the root
		// node.
		if (node != null) {
			notifyRoot();
		}
	}
	
	public void clearChildren() {
		replaceChild(null);
	}

	/**
	 * Remove node from the child list
	 * @param node node
	 * @param mask state mask
	 */
	protected void attachChild(Node node, int mask) {
		// Removes node from the selection and applies mask to it. If bit 2 is clear the root is
		// notified, and the target and behaviors see the change.
		selection.remove(node);
		node.reapplyState(mask);
		if ((mask & 2) == 0) {
			notifyRoot();
		}
	}

	/**
	 * Take a matched child and select it in its owner.
	 * @return the child or <code>null</code> if not found
	 */
	public final Node popChild() {
		// The node that peekChild returns selects itself in its own owner, which may be a
		// different owner from this node.
		Node item = peekChild();
		if (item != null) {
			item.refreshOwner();
		}
		return item;
	}

	/**
	 * Return first collected node, moving nodes of other owners to the end
	 * @return child or <code>null</code> if not found
	 */
	public Node peekChild() {
		ObjectArray list = sharedList;

		collectOthers(list);

		int size = list.getSize();
		if (size > 0) {
			int count = 0;
			int end = size - 1;
			// Nodes owned elsewhere are swapped toward the end. Example [A other, B own]: at i=1 B
			// stays, and at i=0 A swaps with slot 1, giving [B, A], so B is returned.
			for (int i = end; i >= 0; i--) {
				Node target = (Node) list.elementAt(i);
				Node owner = target.findOwner();
				if (owner != this) {
					// swap to end
					int sink = end - count;
					if (sink != i) {
						list.swap(i, sink);
					}
					count++;
				}
			}
			// When no collected node belongs to this owner, the first element is owned elsewhere.
			return (Node) list.firstElement();
		}
		return null;
	}

	protected void collectChildren(ObjectArray list) {
		list.clear();
		NodeUtils.collectHits(this, 0, 1049600, 0, list);
	}

	/**
	 * Collect children, dropping those wrapping widget panels
	 */
	protected void collectOthers(ObjectArray list) {
		collectChildren(list);
		for (int i = list.getSize() - 1; i >= 0; i--) {
			Node n = (Node) list.elementAt(i);
			SceneNode parent = n.getTitle();
			if (parent instanceof com.nornetor.d.al.animation.BaseScene) {
				list.take(i);
			}
		}
	}

	public void clearChildList() {
		ObjectArray oldChildren = com.nornetor.d.al.layout.NodeUtils.collectTemp(this);
		for (int i = 0, n = oldChildren.getSize(); i < n; i++) {
			Node child = (Node) oldChildren.elementAt(i);
			child.replaceChild(null);
		}
	}
	
	public void notifyRoot() {
		MultiTouchNode root = findRoot();
		if (root != null) {
			root.setRootNode(this);
		}
	}
	
	public void notifyRootIfTop() {
		MultiTouchNode root = findRoot();
		if (root != null && root.getRootNode() == this) {
			root.setRootNode(root.getLastNode());
		}
	}
	
	/**
	 * Set child mode, clearing current children first
	 */
	public void setChildMode(int value) {
		// Existing entries are deactivated before the new mode applies; the selection list must
		// already exist.
		if (selection.getSize() > 0) {
			replaceChild(null);
		}
		this.childMode = value;
	}
	
	public final int getChildMode() {
		return childMode;
	}
	
	public void setFlagFromBool(boolean value) {
		setFlag(1048576, value);
	}
	
	/**
	 * Select this node in its owner
	 */
	public void refreshOwner() {
		Node owner = findOwner();
		// Owners in mode 0 ignore the request; activateOwner promotes such an owner to mode 1
		// first.
		if (owner != null && owner.childMode != 0) {
			owner.replaceChild(this);
		}
	}
	
	public boolean activateOwner() {
		if (!hasFlag(2097152)) {
			Node owner = findOwner();
			if (owner != null) {
				if (owner.childMode == 0) {
					owner.setChildMode(1);
				}
				refreshOwner();
			}
		}
		return hasFlag(2097152);
	}
	
	public void deactivate(int mask) {
		if (hasFlag(2097152)) {
			// detach from owner's children
			Node owner = findOwner();
			if (owner != null) {
				owner.attachChild(this, mask);
			}
		}
	}

	public void deactivateNow() {
		deactivate(0);
	}
	
	/**
	 * Return own child list or the owner's
	 */
	public final ObjectArray findChildren() {
		ObjectArray list = selection;
		if (list == null) {
			Node owner = findOwner();
			list = owner != null ? owner.selection : null;
		}
		return list;
	}
	
	public final boolean isActive() {
		return hasFlag(2097152);
	}
	
	public final int getPendingId() {
		return pending;
	}
	
	@Override
	public void reapplyState(int mask) {
		// Bit 1 sets or clears the active flag 2097152 in word 0. Bit 2 stops the change at this
		// node, keeping the target and behaviors out of it.
		boolean attach = (mask & 1) != 0;
		setFlagAt(0, 2097152, attach);
		if ((mask & 2) == 0) {
			target.reapplyState(mask);
			if (attach) {
				queryBehavior(1);
			} else {
				queryBehavior(2);
			}
		}
	}

	@Override
	public void setVisible(boolean value) {
		super.setVisible(value);
		// drop the active selection when hidden
		if (!value) {
			if (isActive() && !(target instanceof com.nornetor.d.al.animation.BaseScene)) {
				deactivateNow();
				Node owner = findOwner();
				if (owner.getChildMode() == 1) {
					owner.addFlags(134217728);
				}
			}
		}
	}
	
	@Override
	protected void onKindSet(int value) {
		super.onKindSet(value);
		if (hasFlag(134217728)) {
			removeFlags(134217728);
			popChild();
		}
	}
	
	protected final void setHandle(int id, int value) {
		this.layer = id;
		this.slot = value;
	}
	
	public final int getHandle() {
		return layer;
	}
	
	public final Object getUserData() {
		return userData;
	}

	public void setRenderer(LayoutNode renderer, MultiTouchNode root) {
		this.renderer = renderer;
		this.root = root;
	}
	
	@Override
	protected final int defaultWordCount() {
		// Four flag words: word 0 holds state such as the active flag, word 1 the layer and word 3
		// the tag.
		return 4;
	}
	
	public static int countChildren(ObjectArray nodes, ObjectArray targets) {
		int size = nodes.getSize();
		for (int i = 0; i < size; i++) {
			Node node = (Node) nodes.elementAt(i);
			targets.add(node.target);
		}
		return size;
	}
}
