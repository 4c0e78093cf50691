/*
 * A visitor pass that, for each node it visits, replaces each non-null style state with an equal
 * one already met earlier in the pass, so equal states end up shared. There is one pool per state
 * kind, and begin() empties all four, so begin must run before a traversal or states from an
 * earlier pass would be reused. Lighting and raster states that equal the context defaults are
 * detached by setting them to null. Fog and transform states have no default and are only pooled.
 */
package com.nornetor.scene.nodes;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.scene.mesh.AbstractSlotNode;
import com.nornetor.scene.mesh.VertexVisitor;
import com.nornetor.d.node.Node;
import com.nornetor.d.listeners.ComparisonUtil;
import com.nornetor.d.listeners.Hasher;

/**
 * Lets visited nodes share equal style states and drops states that equal the defaults.
 */

public class StyleSync extends VertexVisitor {

	private final LightingState	defaultLighting;
	private final RasterState	defaultRaster;
	private ObjectArray			lightingPool;
	private ObjectArray			fogPool;
	private ObjectArray			xformPool;
	private ObjectArray			rasterPool;

	public StyleSync(final RenderContext engine) {
		super(engine);
		defaultLighting = engine.getDefaultLighting();
		defaultRaster = engine.getDefaultRaster();
		lightingPool = new ObjectArray(16, 16);
		fogPool = new ObjectArray(16, 16);
		xformPool = new ObjectArray(16, 16);
		rasterPool = new ObjectArray(16, 16);
	}

	@Override
	public void begin() {
		super.begin();
		lightingPool.clear();
		fogPool.clear();
		xformPool.clear();
		rasterPool.clear();
	}

	@Override
	public void visitNode(AbstractSlotNode node) {
		super.visitNode(node);
		// Every visited node must be a StyledNode, or this cast throws.
		StyledNode pfx = (StyledNode) node;
		if (pfx.lighting != null) {
			LightingState cand = (LightingState) syncAttribute(lightingPool,
					pfx.lighting, defaultLighting);
			// The setter runs only when the pooled result is a different object; a null result
			// detaches a state that equals the default.
			if (cand!=pfx.lighting)
				pfx.setLighting(cand);
		}
		if (pfx.fog != null) {
			FogState cand = (FogState) syncAttribute(fogPool, pfx.fog,null);
			if (cand!=pfx.fog)
				pfx.setFog(cand);
		}
		if (pfx.transform != null) {
			TransformState cand = (TransformState) syncAttribute(xformPool,
					pfx.transform,null);
			if (cand!=pfx.transform)
				pfx.setTransform(cand);
		}
		if (pfx.raster != null) {
			RasterState cand = (RasterState) syncAttribute(rasterPool,
					pfx.raster, defaultRaster);
			if (cand!=pfx.raster)
				pfx.setRaster(cand);
		}
	}

	/** Returns null when the state equals the default, otherwise the pooled equal state. */
	private static Hasher syncAttribute(ObjectArray pool,
			Hasher cand, Hasher def) {
		if (def!=null) {
			// hash() returning 0 means cand equals the default, so the node can drop its own
			// state.
			if (cand.hash(def)==0)
				return null;
		}
		Hasher found = ComparisonUtil.findOrAdd(pool, cand);
		// When findOrAdd hands back cand itself, cand is the instance held in the pool, and it is
		// marked with flag 8.
		if (found==cand)
			((Node) cand).addFlags(8);
		return found;
	}
}
