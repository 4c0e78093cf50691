/*
 * Every call here succeeds without checking its arguments, and eglGetError always reports success.
 * A device's EGL, by contrast, fails with an error code for a bad display, config or surface.
 */
package host.egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL under Robolectric, the host here: one display with one RGBA8888,
 * depth 16, ES 2 config; contexts and surfaces are plain objects; every call succeeds and nothing
 * is drawn. The engine's own GL code runs against it unchanged.
 */
public class HostEgl implements EGL10
{
	private static final EGLDisplay DISPLAY = new EGLDisplay() {};
	private static final EGLConfig CONFIG = new EGLConfig() {};

	private EGLDisplay currentDisplay = EGL_NO_DISPLAY;
	private EGLContext currentContext = EGL_NO_CONTEXT;
	private EGLSurface currentDraw = EGL_NO_SURFACE, currentRead = EGL_NO_SURFACE;

	@Override
	public EGLDisplay eglGetDisplay(Object nativeDisplay)
	{
		return DISPLAY;
	}

	@Override
	public boolean eglInitialize(EGLDisplay display, int[] version)
	{
		if (version != null && version.length >= 2)
		{
			version[0] = 1;
			version[1] = 4;
		}
		return true;
	}

	@Override
	public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count)
	{
		// The attribute list is ignored and the one config is always returned, whereas real EGL
		// filters configs by it.
		return eglGetConfigs(display, configs, size, count);
	}

	@Override
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count)
	{
		if (configs != null && size > 0)
			configs[0] = CONFIG;
		if (count != null)
			count[0] = 1;
		return true;
	}

	@Override
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value)
	{
		switch (attribute)
		{
			case EGL_RED_SIZE:
			case EGL_GREEN_SIZE:
			case EGL_BLUE_SIZE:
			case EGL_ALPHA_SIZE:
				value[0] = 8;
				return true;
			case EGL_DEPTH_SIZE:
				value[0] = 16;
				return true;
			case EGL_RENDERABLE_TYPE:
				value[0] = 4; // EGL_OPENGL_ES2_BIT
				return true;
			default:
				// Any other attribute gives 0 and true, whereas real EGL returns the config's
				// value or fails for an invalid attribute.
				value[0] = 0;
				return true;
		}
	}

	@Override
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs)
	{
		return new EGLContext()
		{
			@Override
			public GL getGL()
			{
				return null;
			}
		};
	}

	@Override
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs)
	{
		return new EGLSurface() {};
	}

	@Override
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs)
	{
		return new EGLSurface() {};
	}

	@Override
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs)
	{
		return new EGLSurface() {};
	}

	@Override
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context)
	{
		currentDisplay = display;
		currentDraw = draw;
		currentRead = read;
		currentContext = context;
		return true;
	}

	@Override
	public EGLContext eglGetCurrentContext()
	{
		return currentContext;
	}

	@Override
	public EGLDisplay eglGetCurrentDisplay()
	{
		return currentDisplay;
	}

	@Override
	public EGLSurface eglGetCurrentSurface(int readdraw)
	{
		return readdraw == EGL_READ ? currentRead : currentDraw;
	}

	@Override
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value)
	{
		// Every query gives 0, whereas real EGL reports values such as the surface's width and
		// height.
		value[0] = 0;
		return true;
	}

	@Override
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value)
	{
		value[0] = 0;
		return true;
	}

	@Override
	public String eglQueryString(EGLDisplay display, int name)
	{
		return "";
	}

	@Override
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface)
	{
		return true;
	}

	@Override
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap)
	{
		return true;
	}

	@Override
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context)
	{
		return true;
	}

	@Override
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface)
	{
		return true;
	}

	@Override
	public boolean eglTerminate(EGLDisplay display)
	{
		return true;
	}

	@Override
	public int eglGetError()
	{
		return EGL_SUCCESS;
	}

	@Override
	public boolean eglReleaseThread()
	{
		return true;
	}

	@Override
	public boolean eglWaitGL()
	{
		return true;
	}

	@Override
	public boolean eglWaitNative(int engine, Object bindTarget)
	{
		return true;
	}
}
