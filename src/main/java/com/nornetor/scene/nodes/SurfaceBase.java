/*
 * Abstract RenderPass subclass that adds nothing; its constructor passes the engine, image loader,
 * render factory and int[][] table straight to RenderPass.
 */
package com.nornetor.scene.nodes;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.mesh.RenderPass;
import com.nornetor.d.n.texture.ImageLoader;

public abstract class SurfaceBase extends RenderPass {

	protected SurfaceBase(GameEngine os, ImageLoader decompile,
			RenderFactory stream, int[][] noRanks) {
		super(os, decompile, stream, noRanks);
	}

}
