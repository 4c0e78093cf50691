/*
 * Configures ColorTextureRenderer for OpenGL ES 2.0 on Android. The two static attribute lists fix
 * the EGL surface format and the context version. The overridden factory hooks supply the GLES20
 * command set, the EGL10 backend, and the stereo-aware draw surface and settings from
 * StereoFactory. Texture uploads first try the Android bitmap path and fall back to the
 * superclass.
 */
package com.nornetor.android.render.gles;

import android.opengl.EGL14;
import android.opengl.GLES20;

import com.nornetor.android.app.ActivityHost;
import com.nornetor.android.render.stereo.StereoFactory;
import com.nornetor.d.gfx.Module;
import com.nornetor.d.gfx.Renderable;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.input.event.InputManager;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.gfx.ogles.GlBackend;
import com.nornetor.gl.egl.Egl10Platform;
import com.nornetor.gl.render.ColorTextureRenderer;
import com.nornetor.gl.render.GlCommands;

import javax.microedition.khronos.egl.EGL10;

/**
 * OpenGL ES 2.0 initialization.
 */
public class GlesRenderer extends ColorTextureRenderer {
	/**
	 * EGL config attributes: RGBA 8888, 16-bit depth, ES 2.0 renderable.
	 */
	private static final int configAttribs[] = new int[] { EGL10.EGL_RED_SIZE, 8,
		EGL10.EGL_GREEN_SIZE, 8,
		EGL10.EGL_BLUE_SIZE, 8,
		EGL10.EGL_ALPHA_SIZE, 8,
		EGL10.EGL_DEPTH_SIZE, 16,
		EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
		EGL10.EGL_NONE };

	/**
	 * EGL context attributes requesting an ES 2.0 context.
	 */
	private static final int contextAttribs[] = new int[] {
		EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
		EGL10.EGL_NONE
	};

	/**
	 * Creates the renderer with the OpenGL ES 2.0 EGL attributes.
	 */
	public GlesRenderer(ActivityHost host) {
		// Both arrays are EGL_NONE-terminated key/value lists and are handed to the superclass
		// unchanged.
		super(host, configAttribs, contextAttribs);
	}
	
	@Override
	protected Module createContent(Renderable renderable,
	InputManager inputs, int stereo) {
		// Returns a vendor stereo layer or a plain StereoDrawSurface, as chosen by
		// StereoFactory.createDrawSurface.
		return StereoFactory.createDrawSurface(this,
			renderable, inputs, stereo, (ActivityHost) getContext());
	}

	@Override
	protected GlBackend createBackend() {
		return new Egl10Platform();
	}

	@Override
	protected void uploadTextureImage(Bitmap2 bmp, boolean hasAlpha) {
		// uploadTexture returns false for a bitmap that is not a BitmapImage, or one that is
		// translucent while hasAlpha is false; those cases use the superclass upload.
		if (!StereoFactory.uploadTexture(bmp, hasAlpha, GLES20.GL_TEXTURE_2D)) {
			super.uploadTextureImage(bmp, hasAlpha);
		}
	}
	
	@Override
	protected GlCommands createShader() {
		return new Gles20Api();
	}
	
	@Override
	protected void initFlags(PropertySet settings) {
		super.initFlags(settings);
		// Runs after super.initFlags so that its stereo3DType and createContextOnStart values
		// override whatever the superclass set.
		StereoFactory.configureSettings(settings);
	}
}
