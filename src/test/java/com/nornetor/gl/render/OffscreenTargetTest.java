/*
 * Checks that disposing an offscreen target after it has drawn deletes its framebuffer.
 * CountingGles20 replaces GLES20 so that deletions can be counted, and extends HostGles20 so that
 * the shader lookups keep working. The whole game activity is set up to give the renderer a live
 * session.
 */
package com.nornetor.gl.render;

import static org.junit.Assert.assertEquals;

import android.opengl.GLES20;

import com.fenvonex.app.FlingMonsterActivity;

import host.gles.HostGles20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OffscreenTargetTest.CountingGles20.class)
public class OffscreenTargetTest
{
	@Implements(GLES20.class)
	public static class CountingGles20 extends HostGles20
	{
		/**
		 * Static and never reset here, so it adds up every deletion made while it is loaded.
		 */
		static int deletedFramebuffers;

		@Implementation
		protected static void glDeleteFramebuffers(int n, int[] framebuffers, int offset)
		{
			// Adds the n handles named in the call, not one per call.
			deletedFramebuffers += n;
		}
	}

	@Test
	public void releaseAfterDrawDeletesTheFramebuffer()
	{
		// The session's render pass is expected to be a TextureRenderer.
		TextureRenderer renderer = (TextureRenderer) Robolectric.buildActivity(FlingMonsterActivity.class).setup().get().getSession().getRenderPass();
		OffscreenTarget target = (OffscreenTarget) renderer.createHandle(4, 4, 0);
		target.draw(renderer.prepareRenderer());
		target.dispose();
		// Exactly one framebuffer is expected for the single target that was drawn.
		assertEquals(1, CountingGles20.deletedFramebuffers);
	}
}
