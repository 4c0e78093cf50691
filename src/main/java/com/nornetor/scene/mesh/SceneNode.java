/*
 * Base for 3D scene nodes that counts how often it is attached, keeps an enabled bit, reports
 * value changes to a SortingGroup parent and walks its children to compose transforms on a
 * MatrixStack. renderChildren is the traversal: when its gating flag is set it pushes the node's
 * own transform, folds the current stack matrix into any shared VertexIndexList's secondary
 * transform, recurses into each non-null child with the same stack and parent transform, then pops
 * what it pushed. All instances share one static PooledStack, built with 16, through
 * getSharedPool.
 */
package com.nornetor.scene.mesh;

import com.nornetor.d.attach.Attachable;
import com.nornetor.d.attach.Attachments;
import com.nornetor.math.MathUtil;
import com.nornetor.d.q.matrix.Matrix4;
import com.nornetor.d.q.stack.MatrixStack;
import com.nornetor.d.q.stack.PooledStack;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.stack.TransformSRT;
import com.nornetor.d.q.stack.TransformUniformScale;
import com.nornetor.d.gfx.ValueNode;
import com.nornetor.d.n.animation.Channel;

/**
 * 
 * Base class for nodes rendered in a 3D scene.
 * 
 * 
 */
public abstract class SceneNode extends ValueNode implements Attachable {
	protected static final Matrix4 defaultRenderer = MathUtil.getProvider();
	private static final PooledStack pool = new PooledStack(16);

	float depthBias;
	private short refCount;
	private SceneNode firstChild;
	private SceneNode nextSibling;
	private int layer;
	private int flags;

	protected VertexIndexList sharedData;

	protected SceneNode(RenderFactory model, int typeID, int numParams) {
		super(model, typeID, numParams, 0);
		this.setEnabled(true);
		// -1 has every bit set, so this sets all bits of flag word 6.
		addFlagsAt(6, -1);
	}

	protected SceneNode(RenderFactory model, int typeID) {
		this(model, typeID, 0);
	}

	/**
	 * Copy constructor: other, into this
	 */
	protected SceneNode(SceneNode other) {
		// firstChild and nextSibling are copied as references, so the copy points into the same
		// sibling chain as the source, while sharedData goes through VertexIndexList.copyOf.
		super(other);
		this.refCount = other.refCount;
		this.firstChild = other.firstChild;
		this.nextSibling = other.nextSibling;
		this.layer = other.layer;
		this.flags = other.flags;
		this.sharedData = VertexIndexList.copyOf(other.sharedData);
	}

	protected final RenderFactory getScene() {
		return (RenderFactory) getModel();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public final void attach(Object scene) {
		refCount++;
	}

	@Override
	public void detach(Object scene) {
		// Detaching from a Channel leaves refCount unchanged; any other detach undoes one attach.
		if (!(scene instanceof Channel)) {
			refCount--;
		}
	}

	@Override
	public com.nornetor.d.scene.SceneNode setChild(int index, com.nornetor.d.scene.SceneNode refNode) {
		com.nornetor.d.scene.SceneNode refNode2 = super.setChild(index, refNode);
		// The new node and the node super.setChild returned are both passed to
		// Attachments.replaceAttached, so attachment to this node follows the swap.
		Attachments.replaceAttached(this, refNode, refNode2);
		return refNode2;
	}

	@Override
	public com.nornetor.d.scene.SceneNode removeChildAt(int num, boolean destroy) {
		com.nornetor.d.scene.SceneNode item = super.removeChildAt(num, destroy);
		if (item != null) {
			Attachments.replaceAttached(this, null, item);
		}
		return item;
	}

	@Override
	protected void onValueChanged(int param) {
		super.onValueChanged(param);
		// Param 2 changes are not forwarded; any other change reaches a SortingGroup parent
		// through onChildChange.
		if (param != 2 && parent != null
				&& parent instanceof SortingGroup) {
			((SortingGroup) parent).onChildChange(this, param);
		}
	}

	public void setEnabled(boolean enable) {
		// Writes only on a real change, so setting the current state again does not call
		// setFlagAt.
		if (enable != hasFlagWord(3, 16)) {
			setFlagAt(3, 16, enable);
		}
	}

	@Override
	public boolean sample(int param, float[] value) {
		boolean done = super.sample(param, value);
		// Param 16 is handled only when super.sample did not take it; value[0] of 0.5 enables the
		// node and 0.49 disables it.
		if (!done && param == 16) {
			setEnabled(value[0] >= .5f);
			done = true;
		}
		return done;
	}

	protected static PooledStack getSharedPool() {
		return pool;
	}

	/**
	 * Gets the shared data for this node.
	 * 
	 * @return the shared VertexIndexList, or null
	 */
	public final VertexIndexList getSharedData() {
		return sharedData;
	}

	/**
	 * Pushes this node's transform and recurses into the children.
	 */
	protected void renderChildren(MatrixStack stack, TransformUniformScale parent) {
		// Nothing is pushed or visited unless bit 64 of flag word 3 is set.
		if (hasFlagWord(3, 64)) {
			Transform owner = getTransform();
			int count = 0;
			if (owner != null) {
				// When pushCopy returns true nothing is pushed, and clearing owner makes the final
				// pop skip too, keeping pushes and pops paired.
				if (owner.pushCopy()){
					owner = null;
				}else{
					stack.pushCopy().applyDelta(0, owner);
				}
			}
			if (sharedData != null) {
				// This is the current stack matrix after this node's own push, concatenated into
				// the shared secondary transform.
				Transform model = stack.getCurrent();
				TransformSRT secondary = sharedData.secondary;
				secondary.concat(model);
				if (parent != null){
					secondary.applyDelta(2, parent);
				}
			}
			if (children != null) {
				int n = children.getSize();
				if (n > 0) {
					com.nornetor.d.scene.SceneNode[] list = (com.nornetor.d.scene.SceneNode[]) children.getArray();
					// The loop ends after n non-null children rather than n slots, so null gaps in
					// the array are stepped over without cutting the count short.
					for (int i = 0; count < n; i++) {
						com.nornetor.d.scene.SceneNode cd = list[i];
						if (cd != null) {
							((SceneNode) cd).renderChildren(stack, parent);
							count++;
						}
					}
				}
			}

			if (owner != null) {
				stack.pop();
			}
		}
	}

	@Override
	protected int defaultWordCount() {
		return 7;
	}


}
