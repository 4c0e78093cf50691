/*
 * Creates one lighting state (type 409) and one raster state (type 410) through newObjectOfType
 * when the context is built, and casts the results. The getters return these same instances on
 * every call; StyleSync and StyledNode read them as the defaults.
 */
package com.nornetor.scene.nodes;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.scene.mesh.RenderFactory;

/**
 * Holds the default lighting and raster states for the nodes.
 */
public abstract class RenderContext extends RenderFactory {

	protected final LightingState	defaultLighting;

	protected final RasterState	defaultRaster;

	protected RenderContext(GameEngine os) {
		super(os);
		defaultLighting = (LightingState) newObjectOfType(409);
		defaultRaster = (RasterState) newObjectOfType(410);
	}

	public final LightingState getDefaultLighting() {
		return defaultLighting;
	}

	public final RasterState getDefaultRaster() {
		return defaultRaster;
	}

}
