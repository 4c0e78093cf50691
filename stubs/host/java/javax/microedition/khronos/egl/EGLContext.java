package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL entry point under Robolectric, the host here. The platform's
 * EGLContext hands out the native EGLImpl, which cannot load on the host; this copy comes first on
 * the test class path and hands out host.egl.HostEgl instead. Same members as the platform class.
 */
public abstract class EGLContext
{
	private static final EGL EGL_INSTANCE = new host.egl.HostEgl();

	public static EGL getEGL()
	{
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
