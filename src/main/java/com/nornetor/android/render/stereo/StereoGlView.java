/*
 * A GLSurfaceView that hands EGL config, context and window surface creation to GlGraphicsSystem.
 * It draws continuously by ticking the GameEngine listener from onDrawFrame. Surface holder
 * callbacks keep surfaceReady current, which the owning layer reads through isSurfaceReady. They
 * also pass resize and destroy events to that layer. Input events go to the Android input handler,
 * and visibility or focus changes pause or resume the listener.
 */
package com.nornetor.android.render.stereo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.nornetor.android.app.ActivityHost;
import com.nornetor.android.input.AndroidInputHandler;
import com.nornetor.android.view.DrawableView;
import com.nornetor.android.view.ScreenBase;
import com.nornetor.android.view.canvas.ViewLayer;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.gfx.Renderable;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.gfx.ogles.GlGraphicsSystem;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL surface view whose EGL config, context and window surface
 * are created by the GlGraphicsSystem, and whose input events are
 * passed to the Android input handler.
 */
public class StereoGlView extends GLSurfaceView implements DrawableView, GLSurfaceView.EGLConfigChooser,
GLSurfaceView.EGLContextFactory, GLSurfaceView.EGLWindowSurfaceFactory,
GLSurfaceView.Renderer, SurfaceHolder.Callback {
	/**
	 * Set by surfaceCreated and surfaceChanged and cleared by surfaceDestroyed; onDrawFrame only
	 * ticks while it is true.
	 */
	private boolean surfaceReady;
	/**
	 * Normalized orientation used by the resize threshold check in surfaceChanged; it stays
	 * UNSPECIFIED if the activity lookup fails.
	 */
	private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	
	private AndroidInputHandler inputHandler;

	private Renderable listener;
	private SurfaceHolder holder;
	private final GlGraphicsSystem eglFactory;
	private final ActivityHost host;

	private ViewLayer drawSurface;

	public StereoGlView(ActivityHost activityHost,
	GlGraphicsSystem glHost, Renderable listener,
	AndroidInputHandler inputHandler) {
		super(activityHost.getActivity().getApplicationContext());
		host = activityHost;
		this.eglFactory = glHost;
		this.listener = listener;
		this.inputHandler = inputHandler;
		holder = this.getHolder();
		holder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setId(FourCc.packFourCc("EXMP"));
		// GLSurfaceView throws IllegalStateException if these factories are set after setRenderer,
		// so they must come first.
		setEGLConfigChooser(this);
		setEGLContextFactory(this);
		setEGLWindowSurfaceFactory(this);
		setRenderer(this);
		// The render thread calls onDrawFrame again and again, without waiting for requestRender.
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		try {
			final Activity activity = activityHost.getActivity();
			final ActivityInfo info = activity.getPackageManager()
					.getActivityInfo(activity.getComponentName(),
							PackageManager.GET_META_DATA);
			screenOrientation = ScreenBase.normalizeRotation(
				info.screenOrientation);
		} catch (final PackageManager.NameNotFoundException exc) {
			// Keep the unspecified orientation
		}
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// Both checks must pass, otherwise the frame does nothing; a listener that is not a
		// GameEngine is never ticked here.
		if (surfaceReady && host.isActive()) {
			final Renderable run = listener;
			if (run instanceof GameEngine) {
				((GameEngine) run).tick();
			}
		}
	}

	@Override
	public void pauseRendering() {
		// GLSurfaceView.onPause stops the render thread, so onDrawFrame calls stop until
		// resumeRendering.
		onPause();
	}

	@Override
	public void resumeRendering() {
		onResume();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Nothing to do.
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Each surface callback calls super first so GLSurfaceView's own surface handling still
		// runs.
		super.surfaceChanged(holder, format, width, height);
		surfaceReady = true;
		// surfaceReady is set before this check, but the layer and listener only hear about the
		// resize when isPastThreshold holds for the orientation and size.
		if (LayoutUtil.isPastThreshold(screenOrientation, (float) width, (float) height)) {
			final ViewLayer layer = drawSurface;
			if (layer != null) {
				layer.onResize(width, height);
			}
			listener.onResize(width, height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		// Cleared right after super so that onDrawFrame stops ticking once the surface is gone.
		surfaceReady = false;
		final ViewLayer layer = drawSurface;
		if (layer != null) {
			layer.onSurfaceDestroyed();
		}
	}

	@Override
	public boolean isSurfaceReady() {
		return surfaceReady;
	}

	@Override
	public void drawFrame() {
		// Frames are drawn from onDrawFrame.
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// empty
	}
	
	@Override
	public final boolean isDirty() {
		// Because this returns true, the StereoDrawSurface constructor takes its DrawableView
		// branch and adds flag 128, not the deferred SurfaceView holder setup.
		return true;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return inputHandler.onKeyEvent(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return inputHandler.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		inputHandler.onTouchEvent(event);
		// Touch events are always reported as consumed, whatever the handler does with them.
		return true;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return inputHandler.onGenericMotionEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// isShown is false if this view or any ancestor is hidden, or if it is not attached to a
		// window, and in those cases the listener is paused.
		if (isShown()) {
			listener.resume();
		} else {
			listener.pause();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (isShown()) {
			listener.resume();
		} else {
			listener.pause();
		}
	}

	@Override
	public Renderable getListener() {
		return listener;
	}

	@Override
	public void setDrawSurface(ViewLayer layer) {
		drawSurface = layer;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// GLSurfaceView calls the config chooser first, then createContext, then
		// createWindowSurface, and each step goes through GlGraphicsSystem.
		return (EGLConfig) eglFactory.attachNativeContext(egl, display);
	}

	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
		return (EGLContext) eglFactory.attachNativeState(egl, display, config);
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		eglFactory.detachNativeState(egl, display, context);
	}

	@Override
	public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
		return (EGLSurface) eglFactory.attachNativePipeline(egl, display, config, nativeWindow);
	}

	@Override
	public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		// The window surface is released through the same GlGraphicsSystem that created it in
		// createWindowSurface.
		eglFactory.releaseNativePipeline(egl, display, surface);
	}
}
