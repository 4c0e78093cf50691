/*
 * Ties a PrimitiveStripNode and an AbstractSlotNode appearance to a mesh and keeps a BoundingBox
 * of its vertices for ray picking. updateGeometry fills the box from a buffer's first attribute,
 * using index data copied from the strip geometry and a vertex copy made by updateBuffers, then
 * applies the buffer's primary transform. intersect first tests the box, then runs a triangle test
 * on the same copies. sourceType caches the strip geometry's dirtyCount; setSkeleton resets it and
 * sets dirty, and hasPendingChanges compares against it to decide when a rebuild is due.
 */
package com.nornetor.scene.mesh;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.d.attach.Attachments;
import com.nornetor.d.attach.Lifecycle;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.Ray3D;
import com.nornetor.bounds.TriangleUtil;
import com.nornetor.d.q.stack.TransformUniformScale;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.node.Node;

/**
 * 
 * Combines the strip data of a PrimitiveStripNode with an AbstractSlotNode
 * appearance and keeps a bounding box of the resulting vertices.
 *
 */
public class SkinMesh extends Node {
	private static final Ray3D scratchTransform = new Ray3D();
	PrimitiveStripNode skeleton;
	AbstractSlotNode appearance;
	AbstractSlotNode pendingAppearance;
	/**
	 * -1 marks the index copy as stale: updateBuffers and hasPendingChanges compare it with the
	 * strip geometry's dirtyCount and refresh on any mismatch.
	 */
	private short sourceType = -1;
	BoundingBox geometry;
	private boolean dirty;
	private short[] shortData;
	private Object bufferData;

	protected SkinMesh(RenderFactory model) {
		super(model, 417);
	}

	/**
	 * Copy constructor
	 */
	public SkinMesh(SkinMesh copy) {
		// dirty is copied first, but setSkeleton then sets it to true and sourceType to -1
		// whenever the source has a skeleton; sourceType is restored from the source afterwards,
		// so only dirty stays forced.
		super(copy);
		this.geometry = (BoundingBox) ObjectArrayUtil.copy(copy.geometry);
		this.dirty = copy.dirty;
		setSkeleton(copy.skeleton);
		setAppearance(copy.appearance);
		this.sourceType = copy.sourceType;
		this.shortData = (short[]) ArrayUtils.cloneArray(copy.shortData);
		this.bufferData = ArrayUtils.cloneArray(copy.bufferData);
	}

	@Override
	public Object copy() {
		return new SkinMesh(this);
	}

	@Override
	public void onRelease() {
		super.onRelease();
		// Clearing through the setters routes the old skeleton and appearance through
		// Attachments.replaceLifecycle instead of just dropping the references.
		if (skeleton != null) {
			setSkeleton(null);
		}
		if (appearance != null) {
			setAppearance(null);
		}
	}

	protected RenderPass getContext() {
		return ((RenderFactory) getModel()).owner;
	}

	/**
	 * Sets the strip node for this mesh.
	 */
	void setSkeleton(PrimitiveStripNode newSkeleton) {
		PrimitiveStripNode old = this.skeleton;
		if (newSkeleton != old) {
			this.skeleton = (PrimitiveStripNode) Attachments.replaceLifecycle(old, newSkeleton);
			sourceType = -1; // forces rebuild
			dirty = true;
		}
	}

	void setAppearance(AbstractSlotNode newAppearance) {
		AbstractSlotNode old = appearance;
		if (newAppearance != old) {
			this.appearance = (AbstractSlotNode) Attachments.replaceLifecycle((Lifecycle) old, (Lifecycle) newAppearance);
			addFlags(2);
		}
	}

	/**
	 * Needs a non-null appearance. The current one is kept in pendingAppearance with an extra
	 * onAttach, then this mesh switches to its own copy of it.
	 */
	public void refreshAppearance() {
		pendingAppearance = appearance;
		pendingAppearance.onAttach();
		setAppearance((AbstractSlotNode) pendingAppearance.copy());
	}

	boolean hasPendingChanges() {
		if (dirty) {
			return true;
		}
		// With dirty clear, a change is seen only through the strip geometry's dirtyCount
		// differing from the one cached in sourceType.
		if (skeleton != null && skeleton.geometry != null) {
			VertexAttrib attrib = skeleton.geometry;
			return attrib.dirtyCount != sourceType;
		}
		return false;
	}


	/**
	 * Rebuilds the bounding box of this mesh from the first attribute of the
	 * given buffer.
	 */
	void updateGeometry(VertexBuffer buffer, boolean updateFromDone) {
		VertexAttrib attrib = buffer.getFirstAttribute();
		int verts = attrib.getCount();
		// An empty attribute drops the box, which makes measureDistance and intersect return
		// Float.MAX_VALUE.
		if (verts == 0) {
			geometry = null;
		} else {
			if (geometry == null) {
				geometry = new BoundingBox();
			}
			BoundingBox geo = geometry;
			updateBuffers(attrib, updateFromDone);
			geo.begin();
			short[] indices = this.shortData;
			geo.fillVertices(indices, this.bufferData, 0,
					(indices != null ? indices.length : verts), attrib.type, attrib.size, attrib.size);
			// Without flag 16 the copies are freed and sourceType reset after the box is filled,
			// so the next update reads them again; intersect sets flag 16 to keep them.
			if (!hasFlag(16)) {
				sourceType = -1;
				shortData = null;
				bufferData = null;
			}
			if (buffer.primaryBuffer != null){
				geo.transform(buffer.primaryBuffer);
			}
			// without texture transform support, type 1 data is scaled down from the short range
			if (!this.getContext().getConfig().getBoolean("supportTextureTransform")
					&& attrib.type == 1) {
				// 3.051851e-05 is about 1/32767, so a value of 32767 becomes about 1.0.
				geo.scale(3.051851e-05F, 3.051851e-05F, 3.051851e-05F);
			}
		}
		dirty = false;
	}

	private void updateBuffers(VertexAttrib out, boolean updateFromDone) {
		VertexAttrib attrib = skeleton.geometry;
		if (attrib == null) {
			shortData = null;
		} else if (attrib.dirtyCount != sourceType){
			sourceType = attrib.dirtyCount;
			// A copy whose length still matches is refilled with writeRaw; otherwise a new one
			// comes from createBuffer.
			if (shortData == null || shortData.length != attrib.getTotalLength()) {
				shortData = (short[]) attrib.createBuffer();
			} else {
				attrib.writeRaw(shortData, 1, 0, attrib.getCount());
			}
		}
		// Vertex data is reread only when the caller asks for it or no copy exists yet.
		if (updateFromDone || bufferData == null) {
			if (bufferData == null || ArrayUtils.getLength(bufferData) != out.getTotalLength()) {
				this.bufferData = out.createBuffer();
			} else {
				out.writeRaw(bufferData, out.type, 0, out.getCount());
			}
		}
	}

	/**
	 * Returns the distance along the ray this mesh intersects.
	 */
	private float measureDistance(Ray3D ray) {
		BoundingBox geo = this.geometry;
		if (geo == null) {
			return Float.MAX_VALUE;
		}
		return geo.intersectRay(ray, null);
	}

	/**
	 * Returns the distance along the ray this mesh intersects.
	 */
	public final float intersect(Ray3D ray, VertexBuffer buffer, Vector3 result) {
		if (appearance == null) {
			return Float.MAX_VALUE;
		}
		float dist = measureDistance(ray);
		if (dist != Float.MAX_VALUE){
			Ray3D op = ray;
			VertexAttrib attrib = buffer.getFirstAttribute();
			TransformUniformScale gt = buffer.primaryBuffer;
			// The ray is moved into the buffer's transform space only when a transform exists and
			// its pushCopy returns false; the work is done on the static scratch ray, which every
			// instance shares, so the caller's ray is left as it was.
			if (!(gt == null || gt.pushCopy())){
				op = scratchTransform;
				op.copyFrom(ray);
				op.transform(gt);
			}
			// Built lazily on the first hit test; flag 16 is set first so later updateGeometry
			// calls keep these copies.
			if (bufferData == null){
				addFlags(16);
				updateBuffers(attrib, false);
			}
			// The box distance only filters out misses; the value returned comes from this
			// triangle test against shortData and bufferData.
			dist = TriangleUtil.intersectMesh(shortData, skeleton.indices, bufferData, -1, attrib.type, attrib.size, attrib.size, null, op, null, result);
		}
		return dist;
	}


	public void flushSkeleton() {
		if (skeleton != null) {
			skeleton.rebuildIfNeeded();
		}
	}

	final boolean isReferencing(Object o) {
		return o == skeleton || o == appearance;
	}


}
