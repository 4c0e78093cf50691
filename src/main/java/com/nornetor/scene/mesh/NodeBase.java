package com.nornetor.scene.mesh;

import com.nornetor.d.attach.Attachments;
import com.nornetor.d.attach.Lifecycle;
import com.nornetor.bitpack.BitUtil;
import com.nornetor.d.flags.FlagUtils;
import com.nornetor.d.listeners.Copyable;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.engine.naming.Named;
import com.nornetor.d.n.texture.Bitmap2;

/**
 * Base of a renderable node that holds geometry and an appearance.
 * 
 */
public abstract class NodeBase implements VertexNode, Named, Copyable,
		Disposable {
	private VertexNode owner;
	private String name;
	protected final RenderFactory scene;
	protected final short typeId;

	protected int flags;

	protected VertexBuffer geometry;
	protected AbstractSlotNode appearance;

	protected NodeBase(RenderFactory scene, int typeId) {
		this.scene = scene;
		this.typeId = (short) typeId;
		// Flag 4 is both the active flag and the marker that releaseGeometry disposes the geometry
		// rather than only unlistening.
		addFlags(4);
	}

	public NodeBase(NodeBase copy) {
		this.scene = copy.scene;
		this.typeId = copy.typeId;
		this.flags = copy.flags;
		this.geometry = VertexBuffer.cloneIfNotNull(copy.geometry,
				true);

		if (copy.appearance != null) {
			// An appearance with flag 8 is shared; otherwise it is copied. Either way onAttach
			// registers this node.
			if (copy.appearance.hasFlag(8)) {
				this.appearance = copy.appearance;
			} else {
				this.appearance = (AbstractSlotNode) copy.appearance.copy();
			}
			this.appearance.onAttach();
		}

	}

	@Override
	public void dispose() {
		if (geometry != null) {
			releaseGeometry(geometry);
		}
		if (this.appearance != null) {
			setAppearance(null);
		}
	}

	/**
	 * Gets the name of this node.
	 * 
	 * @return a String name
	 */
	@Override
	public final String getName() {
		return name;
	}

	/**
	 * Tells this node to use a new VertexBuffer as a source of vertex data.
	 * 
	 * @param newGeometry
	 *            the instance to use
	 */
	protected final void setGeometry(VertexBuffer newGeometry) {
		// The old geometry is released before it is replaced; null is accepted and just clears it.
		if (this.geometry != null) {
			releaseGeometry(geometry);
		}
		geometry = newGeometry;
	}

	/**
	 * Disposes the geometry, or stops listening to it.
	 */
	protected void releaseGeometry(VertexBuffer newGeometry) {
		// Active nodes (flag 4) dispose the geometry. Inactive ones only stop listening, and only
		// when the geometry has flag 256.
		if (hasFlag(4)) {
			newGeometry.dispose();
		} else if (newGeometry.hasFlag(256)) {
			newGeometry.removeListener(this);
		}
	}

	public void addFlags(int newFlags) {
		flags |= newFlags;
	}

	public final boolean hasFlag(int flag) {
		return (flag & flags) != 0;
	}

	/**
	 * Assigns the appearance slot for this renderable vertexData.
	 * 
	 * @param model
	 *            the definition of the appearance
	 */
	public final void setAppearance(AbstractSlotNode model) {
		AbstractSlotNode old = appearance;
		appearance = (AbstractSlotNode) Attachments.replaceLifecycle((Lifecycle) old, (Lifecycle) model);
	}

	/**
	 * Gets the appearance for this node.
	 */
	public final AbstractSlotNode getAppearance() {
		return appearance;
	}

	/**
	 * Returns true if flag 128 is set and the bitmap is square with a
	 * power-of-two size.
	 */
	protected boolean acceptsHolder(Bitmap2 holder) {
		if (hasFlag(128) && holder != null) {
			int w = holder.getWidth();
			// Example: 256x256 is accepted; 256x128 and 100x100 are not.
			if (w == holder.getHeight() && BitUtil.isPowerOfTwo(w)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if this node can be batched into the same list container as
	 * the other. This requires the same type id, an equivalent appearance and
	 * the same value of flag 128.
	 * 
	 * @param node
	 *            the other node to compare
	 * @return true if the other node can be batched with this node
	 */
	public boolean isEquivalentTo(NodeBase node) {
		if (typeId != node.typeId) {
			// early eliminator
			return false;
		}
		// Requires this node to have an appearance.
		if (!appearance.sameAs(node.appearance)) {
			return false;
		}
		if (hasFlag(128) == node
				.hasFlag(128)) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the next node for this node.
	 */
	@Override
	public void setNext(VertexNode pn) {
		owner = pn;
	}

	/**
	 * Sets or clears the active flag of this node.
	 */
	@Override
	public void setActive(boolean active) {
		// Also decides whether releaseGeometry disposes the geometry later.
		flags = FlagUtils.testFlag(flags, 4, active);
	}

	@Override
	public VertexNode getNext() {
		return this.owner;
	}

	/**
	 * Returns true if this node is active.
	 */
	@Override
	public boolean isActive() {
		return (flags & 4) != 0;
	}

	/**
	 * Registers or unregisters this node as a listener of its geometry.
	 */
	public void setSuspended(boolean suspend) {
		// Only geometry with flag 256 takes listeners; true adds this node and false removes it.
		if (geometry != null
				&& geometry.hasFlag(256)) {
			if (suspend) {
				geometry.addListener(this, false);
			} else {
				geometry.removeListener(this);
			}
		}
	}

	/**
	 * Public predicate method for determining if two nodes can be safely
	 * batched together
	 * 
	 * @return true if the nodes should be batched together
	 */
	public static final boolean areEquivalent(NodeProvider ma0,
			NodeProvider ma1) {
		NodeBase a = ma0.getNode();
		NodeBase b = ma1.getNode();
		// A provider without a node is never equivalent to anything.
		if (a != null && b != null) {
			return a.isEquivalentTo(b);
		}
		return false;
	}

	protected abstract int getKind();

}
