package com.nornetor.scene.mesh;

import com.nornetor.d.attach.Attachments;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.Painter;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.listeners.BaseFactory;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.listeners.PooledValue;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.Ray3D;
import com.nornetor.d.q.scene.RenderHelper;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.stack.TransformComposite;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.NodeUtils;

/**
 * Scene node drawing one or more parts ({@link SkinMesh}) that share a
 * single material {@link VertexBuffer}, optionally routed through a
 * {@link MorphController} overlay (see {@link #getLabels()}).
 */
public class Model
	extends SceneNode
	implements Painter
{
	protected SkinMesh[] 		parts;
	/**
	 * Held through Attachments.replaceAttached. Copies share it and each adds a reference.
	 */
	private VertexBuffer			material;
	private MorphController		overlay;

	// Scratch vectors for picking; avoids per-call allocation.
	private static final Vector3 scratchA = new Vector3();
	private static final Vector3 scratchB = new Vector3();
	/**
	 * These start at -1, so any other revision or change count forces a geometry update in
	 * combineBounds.
	 */
	private short					lastSortKey = -1;
	private short							lastVersion = -1;

	protected Model(RenderFactory aFactory, int v0, int v1, int nValues, int overlayTargets) {
		super(aFactory, v0, v1);
		addFlagsAt(2, 132);
		setPartCount(nValues);
		// An overlay is created only when targets are requested; otherwise getLabels returns the
		// material.
		if (overlayTargets > 0)
			createOverlay(overlayTargets);
	}

	public Model(Model c) {
		super(c);
		parts = (SkinMesh[])ObjectArrayUtil.copyAll(c.parts, new SkinMesh[c.parts.length]);
		material = c.material;
		// The copy shares the material, so it takes its own reference.
		if (material != null) material.onAttach();
		lastSortKey = c.lastSortKey;
		lastVersion = c.lastVersion;
		overlay = (MorphController) ObjectArrayUtil.copy(c.overlay);
	}

	public Model(RenderFactory aFactory, int v0, int v1, int nValues) {
		this(aFactory, v0, v1, nValues, 0);
	}

	@Override
	public java.lang.Object copy() {
		return new Model(this);
	}

	protected void setParts(VertexBuffer mat, PrimitiveStripNode[] skeletons,
			AbstractSlotNode[] appearance)
	{
		final int n = skeletons.length;
		// setPartCount keeps the existing parts when the count is unchanged; otherwise it replaces
		// them with new ones before per-part data is set.
		setPartCount(n);
		setMaterial(mat);
		for (int i = 0; i < n; i++) {
			// appearance needs at least as many entries as skeletons.
			setPartGeometry(i, skeletons[i]);
			setPartState(i, appearance[i]);
		}
	}

	/**
	 * Applies the contents of a {@link MeshData} as this model's parts:
	 * builds the material from its attributes and hands its primitives and
	 * render states to {@link #setParts(VertexBuffer, PrimitiveStripNode[], AbstractSlotNode[])}.
	 */
	protected void applyMeshData(MeshData src) {
		final RenderFactory rf = (RenderFactory)getModel();
		final VertexBuffer mat = rf.assembleVertexBuffer(
			src.positions, src.normals, src.colors, src.extraAttributes, 0);
		setParts(mat, src.primitives, src.renderStates);
	}

	// ================================================================
	// Lifecycle
	// ================================================================
	@Override
	protected void onRelease() {
		super.onRelease();
		// Detach the material and release every part
		material = (VertexBuffer)Attachments.replaceAttached(this, null, material);
		for (int i = 0; i < parts.length; i++)
			parts[i].dispose();
	}

	public void setPartCount(int nValues) {
		// parts is null on the first call, from the constructor.
		if (parts != null && nValues == parts.length) return;
		final BaseFactory nf = getModel();
		if (parts != null)
			for (int i = 0; i < parts.length; i++)
				parts[i].dispose();
		parts = new SkinMesh[nValues];
		for (int i = 0; i < nValues; i++)
			parts[i] = (SkinMesh)nf.newObjectOfType(417);
	}

	public final int getTitle() {
		return parts.length;
	}

	/**
	 * Installs a {@link MorphController} overlay with {@code nValues}
	 * targets on top of the current material. Later calls to
	 * {@link #setMaterial(VertexBuffer)} are passed on to it.
	 */
	public void createOverlay(int nValues) {
		// This replaces any earlier overlay. The new one starts from the current material, which
		// may be null.
		overlay = new MorphController(nValues, 4);
		overlay.setBaseGeometry(material);
		NodeUtils.dispatchToSiblings(this, 0, 256);
	}

	/**
	 * Rebinds the material {@link VertexBuffer}; {@code null} detaches it.
	 */
	public void setMaterial(VertexBuffer mat) {
		// The value returned by replaceAttached is stored, not mat itself.
		material = (VertexBuffer)Attachments.replaceAttached(this, mat, material);
		// The overlay builds on the material, so hand it the new one
		if (overlay != null)
			overlay.setBaseGeometry(material);
		NodeUtils.dispatchToSiblings(this, 0, 256);
		markDirty();
	}

	public final VertexBuffer getMaterial() {
		return material;
	}
	
	/** Sets the primitive drawn by part {@code i}. */
	public void setPartGeometry(int i, PrimitiveStripNode anImmunity) {
		parts[i].setSkeleton(anImmunity);
		markDirty();
	}

	public void setPartState(int i, AbstractSlotNode aState) {
		parts[i].setAppearance(aState);
		markDirty();
		NodeUtils.dispatchToSiblings(this, 0, 256);
	}

	/**
	 * Returns the render state of part {@code i}, or null when none is set.
	 */
	public final AbstractSlotNode getPartState(int i) {
		return parts[i].appearance;
	}

	// ================================================================
	// Painting, bounds and picking
	// ================================================================

	@Override
	public void paint(Gfx renderer, Transform nodeLocal, int v0) {
		final AbstractRenderer r = (AbstractRenderer) renderer;
		r.setMode(getFlagWord(6));
		// This requires a material or overlay geometry, since activeVB is dereferenced below.
		final VertexBuffer activeVB = getLabels();
		// The node color is combined with the buffer's own color.
		final int stance = PixelUtil.combineColors(computeValue(), activeVB.color);
		r.setColorWithAlpha(stance, v0);
		r.setMatrix(nodeLocal);
		// The buffer is bound once; each part then applies its render state and draws its
		// primitive.
		r.drawBatch(activeVB);
		// Parts without a render state are skipped
		for (int i = 0; i < parts.length; i++) {
			final SkinMesh part = parts[i];
			if (part.appearance == null) continue;
			part.appearance.applySlotState(r, v0);
			part.skeleton.draw(r);
		}
	}

	@Override
	protected int computeBehaviorBound(int programIndex) {
		// The result is the smallest bound among the base class, material, overlay and part render
		// states. Parts without a render state don't count.
		int best = super.computeBehaviorBound(programIndex);
		if (material != null) {
			final int h = material.distanceAt(programIndex);
			if (h < best) best = h;
		}
		if (overlay != null) {
			final int h = overlay.refresh(programIndex);
			if (h < best) best = h;
		}
		for (int i = 0; i < parts.length; i++) {
			final AbstractSlotNode appearance = parts[i].appearance;
			if (appearance == null) continue;
			final int h = appearance.distanceAt(programIndex);
			if (h < best) best = h;
		}
		return best;
	}

	@Override
	public boolean sample(int key, float[] out) {
		boolean handled = super.sample(key, out);
		// The overlay only sees keys the base class did not handle.
		if (!handled && overlay != null) handled = overlay.setAttribute(key, out);
		boolean claimedAttrs_ntc = handled;
		// Keys 17 and 18 carry a color that is combined into every part's slots 1 and 3
		switch (key) {
			case 17 -> {
				final int color = PixelUtil.floatsToColor(1, out, 0);
				setAttributeIndices(color, color);
				claimedAttrs_ntc = true;
			}
			case 18 -> {
				final int color = PixelUtil.floatsToColor(0, out, 0);
				setAttributeIndices(color, color);
				claimedAttrs_ntc = true;
			}
		}
		// Keys 17 and 18 report true even when neither the base class nor the overlay handled
		// them.
		return claimedAttrs_ntc;
	}

	private void setAttributeIndices(int mod, int opacity) {
		final int n = getTitle();
		for (int i = 0; i < n; i++) {
			final SkinMesh part = parts[i];
			// Resolve the part's appearance first if that has not happened yet
			if (part.pendingAppearance == null) {
				part.refreshAppearance();
				part.appearance.reset();
			}
			final int partMod = PixelUtil.combineColors(part.pendingAppearance.computeSlotValue(1), mod);
			final int partOpacity = PixelUtil.combineColors(part.pendingAppearance.computeSlotValue(3), opacity);
			part.appearance.setSlotState(1, partMod);
			part.appearance.setSlotState(3, partOpacity);
		}
	}

	@Override
	protected boolean hasBehavior() {
		if (super.hasBehavior()) return true;
		if (material != null && material.hasMaterial()) return true;
		// An overlay alone counts as behavior, even without an active material.
		if (overlay != null) return true;
		for (int i = 0; i < parts.length; i++) {
			final AbstractSlotNode appearance = parts[i].appearance;
			if (appearance != null && appearance.hasMaterial()) return true;
		}
		return false;
	}

	/**
	 * Returns the VertexBuffer used for painting, bounds and picking: the
	 * overlay's geometry when an overlay exists, otherwise the material.
	 */
	protected VertexBuffer getLabels() {
		return overlay != null ? overlay.getGeometry() : material;
	}

	@Override
	public void drawSelf(Ray3D ray, float dist, PooledValue pv) {
		// With flag 256 set the hit is reported on part 0 without testing geometry;
		// otherwise the nearest part hit along the ray wins.
		if (hasFlagWord(2, 256)) {
			RenderHelper.drawPrimitive(this, Vector3.UNIT_Z, dist, pv, 0);
		} else {
			final VertexBuffer activeVB = getLabels();
			final int numParts = parts.length;
			// -1 means no part was hit, in which case nothing is reported.
			int idx = -1;
			float minDist = Float.MAX_VALUE;
			for (int i = 0; i < numParts; i++) {
				final float d = parts[i].intersect(ray, activeVB, scratchA);
				// A negative distance is a miss, and strict < keeps the lower-index part on ties.
				// scratchA is overwritten for every part, so the nearest hit point is copied into
				// scratchB.
				if (d >= 0 && d < minDist) {
					minDist = d;
					scratchB.set(scratchA);
					idx = i;
				}
			}
			if (idx != -1)
				RenderHelper.drawPrimitive(this, scratchB, minDist, pv, idx);
		}
	}

	@Override
	protected BoundingBox combineBounds(BoundingBox own, BoundingBox dst) {
		final VertexBuffer activeVB = getLabels();
		// This requires a non-null active buffer with a first attribute.
		final VertexAttrib activeM = activeVB.getFirstAttribute();
		final int n = parts.length;
		// Geometry counts as changed when the buffer revision or the first attribute's
		// change count differs from the last pass.
		boolean dirty = false;
		if (activeVB.revision != lastSortKey) {
			lastSortKey = activeVB.revision;
			dirty = true;
		}
		if (activeM.dirtyCount != lastVersion) {
			lastVersion = activeM.dirtyCount;
			dirty = true;
		}
		dst.begin();
		boolean anyBounds = false;
		for (int i = 0; i < n; i++) {
			final SkinMesh part = parts[i];
			if (dirty || part.hasPendingChanges()) {
				// dirty tells the part that the whole buffer changed, not just its own data.
				part.updateGeometry(activeVB, dirty);
			}
			if (part.geometry != null) {
				dst.union(part.geometry);
				anyBounds = true;
			}
		}
		// Returns null when no part has geometry, even though dst was already begun.
		return anyBounds ? dst : null;
	}

	/**
	 * Applies a pending composite transform to the material's primary
	 * buffer when the material is in mode 1, commits the material if
	 * needed and flushes every part.
	 */
	public void refresh(){
		// material must be non-null here.
		if (material.getRefCount() == 1 && material.primaryBuffer != null) {
			final Transform nodeLocal = getTransform();
			if (nodeLocal instanceof TransformComposite cmp) {
				final int flags = cmp.getKind();
				if (flags == 1
				 || flags == 2
				 || flags == 3) {
					final Transform cme = cmp.getCache();
					// A cached scale of Float.MAX_VALUE is skipped.
					if (cme.getScaleX() != Float.MAX_VALUE) {
						// The cached transform is baked into the primary buffer, and then the
						// cache is reset.
						material.primaryBuffer.applyDelta(1, cme);
						cmp.resetCache();
					}
				}
			}
		}
		if (!material.isDirectMapped()) {
			material.release();
		}
		for (int i = 0; i < parts.length; i++) {
			parts[i].flushSkeleton();
		}
	}

	/**
	 * Applies {@code trans} to the material, then marks the model changed.
	 */
	public void setNode(Transform trans) {
		final VertexBuffer vb = getMaterial();
		// getMaterial must return non-null here.
		vb.flush(trans);
		markDirty();
		vb.markDirty();
	}

	/**
	 * Resets every filled slot of every part's render state.
	 */
	public void resetStates(){
		for (int i = 0, n = getTitle(); i < n; i++) {
			final AbstractSlotNode slot = getPartState(i);
			if (slot == null) continue;
			// Only the filled slots, 0 to getFilledCount()-1, are rewound.
			final int states = slot.getFilledCount();
			for (int j = 0; j < states; j++)
				slot.getSlot(j).resetBlendB();
		}
	}

	public void applyPartStates(){
		// Let the render factory load each part's render state
		final RenderFactory rf = getScene();
		for (int i = 0, n = getTitle(); i < n; i++) {
			final AbstractSlotNode slot = getPartState(i);
			if (slot != null) rf.load(slot);
		}
	}

	@Override
	public final void detach(java.lang.Object x) {
		// Parts first, then the overlay, then the base class
		for (int i = 0; i < parts.length; i++) {
			// A part referencing x ends the search, and neither the overlay nor the base class is
			// consulted.
			if (parts[i].isReferencing(x)) return;
		}
		if (overlay != null && overlay.containsTarget(x)) {
			overlay.detach(x);
			return;
		}
		super.detach(x);
	}
}
