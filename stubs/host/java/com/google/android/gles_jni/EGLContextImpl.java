package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the platform's EGL context handle under Robolectric, the host here. EGL10 builds
 * EGL_NO_CONTEXT from it; the platform class also loads the native GL binding, which cannot load on
 * the host. This copy comes first on the test class path: a handle with no GL behind it.
 */
public class EGLContextImpl extends EGLContext
{
	long mEGLContext;

	public EGLContextImpl(long ctx)
	{
		mEGLContext = ctx;
	}

	@Override
	public GL getGL()
	{
		return null;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(mEGLContext);
	}
}
