/*
 * Abstract surface base whose constructor forwards to the superclass and stores each new object in
 * a static field; subclasses supply an index mapping.
 */
package com.nornetor.engine.graphics.render.layer;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.n.texture.ImageLoader;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.nodes.SurfaceBase;

public abstract class LayerBase extends SurfaceBase
{
	private static LayerBase instance;

	protected LayerBase(GameEngine parent, ImageLoader files, RenderFactory nodes, int[][] map)
	{
		super(parent, files, nodes, map);
		instance = this;
	}

	public abstract int mapIndex(int index);
}
