/*
 * Moves its title scene node when dragged. consume reacts to press, drag and release indices when
 * this node is the caller, and a drag goes through applyState, where the root's handlePointer
 * fills the reused vectors and commitState writes the result. A render listener given through
 * setNode or setChild is pushed on to child listeners.
 */
package com.nornetor.d.al.layout;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.al.animation.Filter;
import com.nornetor.input.event.EventConsumer;
import com.nornetor.input.event.GestureEvent;
import com.nornetor.input.event.Pointer;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;

/**
 * A node that moves its scene node when dragged and passes its
 * render listener on to the child nodes it collects.
 */
public class LayoutNode extends Node implements Filter,
												EventConsumer,
												Listener {
	/**
	 * Pointer kind of the last committed move, or -1; EdgeResizeNode reads it to keep a moving
	 * pointer from resizing.
	 */
	private int lastState = -1;
	private final Vector3 pressedBounds = new Vector3();
	private final Vector3 scratchBounds = new Vector3();

	private RenderListener renderListener;

	public LayoutNode(BaseScene stage, int kind) {
		super(stage, kind);
		// Registering itself as listener routes its own events to consume with this node as
		// caller.
		setListener(this);
	}

	public LayoutNode(LayoutNode other) {
		super(other);
		setListener(this);
		renderListener = other.renderListener;
	}

	@Override
	public Object copy() {
		return new LayoutNode(this);
	}

	@Override
	public void setParent(SceneNode parent) {
		super.setParent(parent);
		setFlagFromBool(parent != null);
	}

    // --------------------------------------------------------------------

	@Override
	public void consume(Poolable event, Node caller) {
		// Events forwarded by other nodes, such as resize handles, are ignored here.
		if (caller != this)
			return;

		switch (event.index) {
			case 16 :
				Pointer pointer = ((GestureEvent)event).getPointer();
				// With the flag set, the press is claimed for this node and the pointer is locked.
				if (hasFlag(2097152)) {
					event.setData(this);
					pointer.setLocked(true);
				}
				if (renderListener != null) {
					Vector3 pt = Vector3.obtain();
					pointer.applyTo(pt);
					renderListener.canAdd(getTitle(), pt, pointer);
					Vector3.release();
				}
				break;

			case 32 :
				if (hasFlag(2097152))
					event.setData(this);
				break;

			case 128 : {
				if (hasFlag(2097152)) {
					pointer = ((GestureEvent)event).getPointer();
					if (setBehavior(pointer))
						applyState(pointer, -2);
					event.setData(this);
				}
				break;
				}

			case 256 : {
				pointer = ((GestureEvent)event).getPointer();
				// canRemove is skipped for the pending pointer.
				if (renderListener != null
						&& pointer.getKind() !=
								getPendingId()) {
					Vector3 pt = Vector3.obtain();
					pointer.applyTo(pt);
					renderListener.canRemove(getTitle(),
										pt,
										pointer);
					Vector3.release();
					}
				}
		}
	}

	/** Whether the pointer differs from the pending one. */
	protected boolean setBehavior(Pointer pointer) {
		return pointer.getKind() != getPendingId();
	}

	protected final void applyState(Pointer p, int code) {
		Vector3 originPt = pressedBounds;
		Vector3 pt = scratchBounds;

		// pressedBounds and scratchBounds are reused on every drag, so no vectors are allocated
		// here; nothing is committed when handlePointer returns false.
		if (getRoot().handlePointer(p, getTitle(), originPt, pt))
			commitState(p, code, pt);
	}

	protected void commitState(Pointer p, int code, Vector3 pt) {
		SceneNode entity = getTitle();
		RenderListener listener = renderListener;

		// A render listener takes over placement; without one the point becomes position slot 1
		// directly, and either way the parent is marked dirty and the pointer recorded.
		if (listener != null)
			listener.release(entity, pt);
		else
			entity.getValidTransform().setPositionAt(1, pt);

		entity.getParent().markDirty();
		lastState = p.getKind();
	}

	protected final int getLastState() {
		return lastState;
	}

	// --------------------------------------------------------------------

	@Override
	public void setNode(RenderListener listener) {
		renderListener = listener;

		// Pass the listener on to the collected child nodes
		ObjectArray list = new ObjectArray();
		NodeUtils.collectVisible(this, list);
		int n = list.getSize();
		for (int i = 0; i < n; i++) {
			SceneNode child = (SceneNode)list.elementAt(i);
			if (child != this)
				((Listener)child).setNode(listener);
			}
	}

	public final RenderListener getListener() {
		return renderListener;
	}

	/** Inserts listener to match this node. */
	@Override
	public SceneNode setChild(int index, SceneNode e) {
		// The new child gets this node's listener before insertion, even when that listener is
		// null.
		if (e instanceof Listener)
			((Listener)e).setNode(renderListener);
		return super.setChild(index, e);
	}

	// --------------------------------------------------------------------

	@Override
	public boolean acceptsIndex(int index) {
		// Every index is accepted and each child counts once.
		return true;
	}

	@Override
	public int countAccepts(SceneNode child, int index) {
		return 1;
	}
}
