/*
 * Maps each GlBackend operation onto an EGL 1.0 call, unwrapping each handle's value into the
 * matching EGL type and wrapping EGL results back into handles. The constructor passes a config
 * attribute list that asks for a 16-bit depth buffer. EGL requires a display to be initialized
 * before configs, contexts or surfaces are made on it. The usual order is createContext for the
 * display, queryInts to initialize it, fetchBuffers to pick a config, createState and
 * createPipeline, bindPipeline, validatePipeline each frame, and destroyContext at the end.
 */
package com.nornetor.gl.egl;

import com.nornetor.gfx.ogles.GlBackend;
import com.nornetor.gfx.ogles.GlBufferHandle;
import com.nornetor.gfx.ogles.GlPipelineHandle;
import com.nornetor.gfx.ogles.GlStateHandle;
import com.nornetor.gfx.ogles.GlTargetHandle;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * EGL 1.0 implementation.
 */
public class Egl10Platform extends GlBackend
{
	public Egl10Platform(EGL10 egl)
	{	super(egl, new int[] {EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE});
	}
	/**
	 * Uses the process-wide EGL instance from EGLContext.getEGL, cast to EGL10.
	 */
	public Egl10Platform()
	{	this((EGL10)EGLContext.getEGL());
	}
	
	public final EGL10 getEgl10()
	{	return (EGL10)getValue();
	}

	/**
	 * Calls eglInitialize on the wrapped display. On success, out_version receives the major and
	 * minor version in its first two entries.
	 */
	@Override
	public boolean queryInts(GlTargetHandle display, int[] out_version)
	{	return getEgl10().eglInitialize((EGLDisplay)display.getValue(), out_version);
	}

	/**
	 * Returns a handle to the default EGL display, which queryInts must initialize before use.
	 */
	@Override
	public GlTargetHandle createContext()
	{	return wrapTarget(getEgl10().eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY));
	}

	@Override
	public GlTargetHandle getDefaultContext()
	{	return wrapTarget(getEgl10().eglGetCurrentDisplay());
	}

	@Override
	public GlStateHandle getDefaultStateHandle()
	{	return wrapState(getEgl10().eglGetCurrentContext());
	}

	@Override
	public GlPipelineHandle getDefaultPipelineHandle()
	{	return wrapPipeline(getEgl10().eglGetCurrentSurface(EGL10.EGL_DRAW));
	}

	@Override
	public boolean bindBuffers(GlTargetHandle display, GlBufferHandle[] out_configs, int maxConfigs, int[] numConfigs)
	{	final EGLConfig[] configs=createConfigArray(maxConfigs);
		final boolean ok=getEgl10().eglGetConfigs((EGLDisplay)display.getValue(), configs, maxConfigs, numConfigs);
		// numConfigs[0] is passed to wrapAll as the number of entries to wrap into out_configs.
		if (out_configs!=null)
		{	wrapAll(out_configs, configs, numConfigs[0]);
		}
		return ok;
	}

	@Override
	public boolean fetchBuffers(GlTargetHandle display, int[] attrs, GlBufferHandle[] out_configs, int maxConfigs, int[] numConfigs)
	{	final EGLConfig[] configs=createConfigArray(maxConfigs);
		// Unlike bindBuffers, this returns only configs that match the EGL_NONE-terminated attrs
		// list, in EGL's sort order.
		final boolean ok=getEgl10().eglChooseConfig((EGLDisplay)display.getValue(), attrs, configs, maxConfigs, numConfigs);
		if (out_configs!=null)
		{	wrapAll(out_configs, configs, numConfigs[0]);
		}
		return ok;
	}
	protected EGLConfig[] createConfigArray(int maxConfigs)
	{	return maxConfigs==0 ? null : new EGLConfig[maxConfigs];
	}

	/**
	 * shared must be a handle, never null. To share nothing, pass the handle from
	 * createDefaultState, whose value is EGL_NO_CONTEXT.
	 */
	@Override
	public GlStateHandle createState(GlTargetHandle display, GlBufferHandle config, GlStateHandle shared, int[] contextAttrs)
	{	return wrapState(getEgl10().eglCreateContext((EGLDisplay)display.getValue(), 
				(EGLConfig)config.getValue(), (EGLContext)shared.getValue(), contextAttrs));
	}

	@Override
	public void destroyState(GlTargetHandle display, GlStateHandle value)
	{	getEgl10().eglDestroyContext((EGLDisplay)display.getValue(), (EGLContext)value.getValue());
	}

	@Override
	protected GlStateHandle createDefaultState()
	{	return wrapState(EGL10.EGL_NO_CONTEXT);
	}

	/**
	 * window is passed to eglCreateWindowSurface as given, so it must be a native window type that
	 * EGL accepts.
	 */
	@Override
	public GlPipelineHandle createPipeline(GlTargetHandle target, GlBufferHandle config, Object window, int[] surfaceAttrs)
	{	return wrapPipeline(getEgl10().eglCreateWindowSurface((EGLDisplay)target.getValue(), (EGLConfig)config.getValue(), window, surfaceAttrs));
	}	
	
	@Override
	public boolean releasePipeline(GlTargetHandle target, GlPipelineHandle value)
	{	return getEgl10().eglDestroySurface((EGLDisplay)target.getValue(), (EGLSurface)value.getValue());
	}

	@Override
	protected GlPipelineHandle createDefaultPipeline()
	{	return wrapPipeline(EGL10.EGL_NO_SURFACE);
	}

	/**
	 * Binds context to the draw and read surfaces for the calling thread. Passing the default
	 * pipeline and state handles (EGL_NO_SURFACE and EGL_NO_CONTEXT) unbinds them.
	 */
	@Override
	public boolean bindPipeline(GlTargetHandle display, GlPipelineHandle drawSurface,
			GlPipelineHandle readSurface, GlStateHandle context)
	{	return getEgl10().eglMakeCurrent((EGLDisplay)display.getValue(), (EGLSurface)drawSurface.getValue(), (EGLSurface)readSurface.getValue(), (EGLContext)context.getValue());
	}

	/**
	 * Calls eglSwapBuffers to present the surface, and returns false when EGL reports a failure.
	 */
	@Override
	public boolean validatePipeline(GlTargetHandle display, GlPipelineHandle value)
	{	return getEgl10().eglSwapBuffers((EGLDisplay)display.getValue(), (EGLSurface)value.getValue());
	}
	
	/**
	 * Calls eglTerminate. Contexts and surfaces on this display are released once they are no
	 * longer current.
	 */
	@Override
	public void destroyContext(GlTargetHandle value)
	{	getEgl10().eglTerminate((EGLDisplay)value.getValue());
	}
}
