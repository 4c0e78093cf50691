/*
 * Abstract base for pooled render nodes that narrows the generic model to a RenderFactory, counts
 * attach and detach calls, and by default reports sampled animation properties as not handled. An
 * optional CurveSet goes along when the node is copied, and when present it supplies the per-track
 * distance.
 */
package com.nornetor.scene.mesh;

import com.nornetor.d.attach.Attachable;
import com.nornetor.d.n.animation.CurveSet;
import com.nornetor.d.n.animation.Sampler;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.node.PoolableNode;

/**
 * An abstract node
 */
public abstract class BaseRenderNode extends PoolableNode implements Sampler, Attachable {
	/**
	 * Raised by attach and lowered by detach; a copied node starts from zero instead of taking the
	 * source's count.
	 */
	private short attachCount;
	private CurveSet material;

	protected BaseRenderNode(RenderFactory model, int kind) {
		super(model, kind);
	}
	protected BaseRenderNode(BaseRenderNode copyFrom) {
		super(copyFrom);
		attachCount = 0;
		material = (CurveSet) ObjectArrayUtil.copy(copyFrom.material);
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	protected final RenderFactory getRoot() {
		return (RenderFactory) getModel();
	}
	protected final RenderPass getRenderer() {
		// The model must be a RenderFactory or the cast fails; the renderer is read from its owner
		// field.
		return ((RenderFactory) getModel()).owner;
	}

	@Override
	public final void attach(Object object) {
		++attachCount;
	}
	@Override
	public final void detach(Object object) {
		--attachCount;
	}

	@Override
	public boolean sample(int property, float[] values) {
		return false;
	}
	@Override
	public int distanceAt(int track) {
		// Without a CurveSet every track reports Integer.MAX_VALUE; otherwise the CurveSet
		// evaluates this node for the given track.
		return (material == null ? Integer.MAX_VALUE
			: material.evaluate(this, track));
	}
	public boolean hasMaterial() {
		return material != null;
	}
}
