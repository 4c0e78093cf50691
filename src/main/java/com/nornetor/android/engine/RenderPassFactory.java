package com.nornetor.android.engine;

import com.nornetor.android.core.AppSession;
import com.nornetor.android.render.gles.GlesRenderer;
import com.nornetor.scene.mesh.RenderPass;

/**
 * Creates the render pass of an Android session: OpenGL ES 2.0 through a GL surface view.
 */
public abstract class RenderPassFactory
{
	public static RenderPass createRenderPass(AppSession session)
	{
		return new GlesRenderer(session);
	}
}
