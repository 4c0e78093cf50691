/*
 * Abstract scene node that owns optional lighting, fog, transform and raster states through
 * Attachments.replaceAttached. Each setter passes the old value, so the attachment swaps in one
 * call. The copy constructor attaches the source's state objects to the new node with null as the
 * old value; it makes no copies itself. Lighting and transform are created on first need, fog and
 * raster are not, and onRelease detaches all four. Slot reads and writes are routed to the
 * transform state, and reset() gives the node its own transform.
 */
package com.nornetor.scene.nodes;

import com.nornetor.d.attach.Attachments;
import com.nornetor.scene.mesh.AbstractSlotNode;
import com.nornetor.scene.mesh.Material;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.listeners.ComparisonUtil;

/**
 * Node that can carry its own lighting, fog, transform and raster states.
 */
public abstract class StyledNode extends AbstractSlotNode {

	protected LightingState lighting;

	protected FogState fog;
	protected TransformState	transform;
	protected RasterState raster;
	
	/** Defaults taken from the first context a node is created with. */
	protected static LightingState defaultLighting;
	protected static RasterState	defaultRaster;
	
	protected StyledNode(StyledNode src) {
		super(src);
		lighting = (LightingState) Attachments.replaceAttached(this, src.lighting, null);
		fog = (FogState) Attachments.replaceAttached(this, src.fog, null);
		transform = (TransformState) Attachments.replaceAttached(this, src.transform, null);
		raster = (RasterState) Attachments.replaceAttached(this, src.raster, null);
	}

	protected StyledNode(RenderContext factory) {
		super(factory);
		// defaultRaster is set only inside this branch, so both statics come from the same first
		// context.
		if (defaultLighting==null) {
			defaultLighting = factory.getDefaultLighting();
			defaultRaster = factory.getDefaultRaster();
		}
	}
	
	/** Releases the attached states as well. */
	@Override protected void onRelease() {
		super.onRelease();
		// Each state is released only when present, and through its setter, so replaceAttached
		// sees the old value.
		if (lighting != null) setLighting(null);
		if (fog != null) setFog(null);
		if (transform != null) setTransform(null);
		if (raster != null) setRaster(null);
	}
	
	@Override public boolean sameAs(AbstractSlotNode obj) {
		if (!super.sameAs(obj))
			return false;
		// Once super.sameAs passes, obj is used as a StyledNode; the four states are compared in
		// turn, and the first mismatch ends the check.
		StyledNode k = (StyledNode) obj;
		if (!ComparisonUtil.isEqual(lighting, k.lighting))
			return false;
		if (!ComparisonUtil.isEqual(fog, k.fog))
			return false;
		if (!ComparisonUtil.isEqual(transform, k.transform))
			return false;
		if (!ComparisonUtil.isEqual(raster, k.raster))
			return false;
		return true;
	}

	public final LightingState getLighting() {
		if (lighting == null)
			setLighting((LightingState) (getModel().newObjectOfType(409)));
		return lighting;
	}

	public final FogState getFog() {
		return fog;
	}
	
	public void setLighting(LightingState style) {
		lighting = (LightingState) Attachments.replaceAttached(this, style, lighting);
	}

	public void setFog(final FogState style) {
		fog = (FogState) Attachments.replaceAttached(this, style, fog);
	}

	public void setTransform(TransformState style) {
		transform = (TransformState) Attachments.replaceAttached(this, style, transform);
	}

	public void setRaster(RasterState style) {
		raster = (RasterState) Attachments.replaceAttached(this, style, raster);
	}

	@Override
	public int distanceAt(int level) {
		// Returns the smallest of the node's own, the transform's and the fog's distances; for
		// example, 10, 4 and 7 give 4.
		int damping = super.distanceAt(level);
		if (transform!=null) {
			int d = transform.distanceAt(level);
			if (d<damping)
				damping=d;
		}
		if (fog!=null) {
			int d = fog.distanceAt(level);
			if (d<damping)
				damping=d;
		}
		return damping;
	}

	/** Also checks the fog and transform states. */
	@Override public boolean hasMaterial() {
		if (super.hasMaterial())
			return true;
		if (fog!=null) {
			if (fog.hasMaterial())
				return true;
		}
		if (transform!=null) {
			if (transform.hasMaterial())
				return true;
		}
		return false;
	}
	
	@Override public Material findSlot(Bitmap2 texCache, int matMode,
			float matAmbient) {
		RenderFactory eng = (RenderFactory) getModel();
		// Each call creates a new material, creates lighting first if it is missing, lets the
		// material's sidedness choose the blend, and stores the material in slot 0.
		Material m =  eng.createMaterial(texCache);
		getLighting().setMaterialSource(matMode, matAmbient,
				m.isTwoSided());
		setSlot(0, m);
		return m;
	}

	private void ensureTransform() {
		// Created from getRoot()'s factory as type 411, whereas getLighting uses getModel().
		if (transform==null)
			setTransform((TransformState) getRoot().newObjectOfType(411));
	}
	
	@Override public void setSlotState(int index, int newvalue) {
		// ensureTransform runs first so that onResize always has a target.
		ensureTransform();
		transform.onResize(index, newvalue);
	}
	
	@Override public final int computeSlotValue(int index) {
		ensureTransform();
		return transform.lookupValue(index);
	}
	
	@Override public final void reset() {
		// Detach
		ensureTransform();
		// Swapping in a copy of the current transform gives this node its own instance, so later
		// slot writes no longer reach other nodes that held the old one.
		setTransform((TransformState) transform.copy());
	}
}
