/*
 * Applies lighting, fog, transform, raster and texture slots to a StateRenderer and keeps one
 * ShaderProgram per slot key. createProgram looks the key up, builds through the renderer's shader
 * cache on a miss, and links the program when needed. Changing or reading a slot drops the whole
 * cache.
 */
package com.nornetor.gl.render;

import com.nornetor.arrays.IntArray;
import com.nornetor.scene.mesh.AbstractRenderer;
import com.nornetor.scene.mesh.Material;
import com.nornetor.scene.mesh.ViewportUtil;
import com.nornetor.scene.nodes.LightingState;
import com.nornetor.scene.nodes.StyledNode;

public class ProgramStateCache extends StyledNode {

	private ShaderProgram[] stateCache;
	/**
	 * One reusable uniform-slot list for each filled slot count from 1 to 4, chosen by
	 * filledCount-1 in buildState and cleared before use.
	 */
	private IntArray[] variantSlots = {
			new IntArray(TextureMatrixState.toByteOffset(1), 0), 
			new IntArray(TextureMatrixState.toByteOffset(2), 0),
			new IntArray(TextureMatrixState.toByteOffset(3), 0),
			new IntArray(TextureMatrixState.toByteOffset(4), 0) };

	protected ProgramStateCache(ProgramStateCache g) {
		super(g);
	}

	protected ProgramStateCache(RendererBase r) {
		super(r);
	}

	@Override
	public Object copy() {
		return new ProgramStateCache(this);
	}
	
	@Override
	public void applySlotState(AbstractRenderer r, int index) {
		
		StateRenderer renderer = (StateRenderer) r;
		
		renderer.stateCache = this;
		
		renderer.applyLighting(lighting != null ? lighting : defaultLighting);
        renderer.applyFog(fog);
        // The index becomes a fraction, so 255 gives 1.0.
        renderer.applyTransform(transform, index / 255.0F);
        renderer.applyRaster(raster != null ? raster : defaultRaster);
        renderer.applySlots(slots);
	}
	
	@Override
	public void setSlot(int slot, Material material) {
		super.setSlot(slot, material);
		ensureTransform();
	}

	@Override
	public Material slotAt(int index) {
		ensureTransform();
		return super.slotAt(index);
	}

	protected void ensureTransform() {
		stateCache = null;
	}

	protected final ShaderProgram getState(int i) {
		// A missing cache or an out-of-range key gives null, so createProgram builds a new program.
		return stateCache != null && i < stateCache.length ? stateCache[i] : null;
	}
	
	private void putState(int i, ShaderProgram s) {
		if (stateCache == null || i >= stateCache.length) {
			// The array grows to exactly i+1: with length 2 and key 5 it becomes length 6, keeping
			// entries 0 and 1.
			ShaderProgram[] ssNew = new ShaderProgram[i+1];
			if (stateCache != null)
				System.arraycopy(stateCache, 0, ssNew, 0, stateCache.length);
			stateCache = ssNew;
		}
		stateCache[i] = s;
	}
	
	ShaderProgram createProgram(StateRenderer r, int packedFlags, int slotKey) {
		
		ShaderProgram s = getState(slotKey);
		
		if (s == null) {
			s = buildState(packedFlags, slotKey);
			putState(slotKey, s);
		}
		if (!s.isLinked())
			s.linkProgram(r);

		return s;
	}
	
	private ShaderProgram buildState(int packedFlags, int slotKey) {
		
		IntArray cache = null;
		int[] cache2 = null;
		int flags2;
		// With no filled slots, buildFlags gets neither slots nor a list, and the program gets a
		// null list.
		if (filledCount == 0) {
			flags2 = FragmentShader.buildFlags(packedFlags, null, null);
			cache = null;
		}
		else {
			cache = variantSlots[filledCount-1];
			cache.clear();
			flags2 = FragmentShader.buildFlags(packedFlags, slots, cache);
		}
		
		// Bits under the mask come from the built flags, all others from the request
		int programFlags = (packedFlags & ~ViewportUtil.packedFlags) | (ViewportUtil.packedFlags & flags2);

		// Without a transform, or without bit 2 in the request, bit 2 is cleared and key 0 is used
		// for the lookup, while putState still stores the result under the caller's key.
		if (transform == null || transform != null && (programFlags & 2) == 0) {
			programFlags &= ~2;
			slotKey = 0;
		}
		
		// Null lighting falls back to defaultLighting, and disabled lighting passes 7 instead of
		// its mode.
		LightingState l = lighting == null ? defaultLighting : lighting;

		return ((TextureRenderer) getRenderer()).getShaderCache().getProgram(
				programFlags, 
				flags2, 
				slotKey, 
				cache != null ? cache.getArray() : cache2,
				l.isEnabled() ? l.getMode() : 7);
	}
	
}
