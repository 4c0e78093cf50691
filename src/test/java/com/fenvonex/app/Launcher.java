package com.fenvonex.app;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.nornetor.android.core.GameBase;
import com.nornetor.android.input.AndroidInputHandler;
import com.nornetor.android.vr.VrActivity;
import com.nornetor.android.vr.VrView;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.GameEngine;
import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.Viewport;
import com.google.vr.sdk.controller.Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of the start, nothing more: builds the named activity through Robolectric, takes it
 * through its lifecycle, runs the engine's frames for the given time, feeds the given touches between
 * frames and prints what the engine reports. Not a test of its own (surefire runs it only by name):
 * <pre>mvn -B -q test -Dtest=Launcher -Dactivity=phone|tv|vr -Dseconds=3 -Dtouches="tap:640,360;drag:100,400,700,400"</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void run()
	{
		ShadowLog.stream = System.out;
		String kind = System.getProperty("activity", "phone");
		Class<? extends Activity> type = kind.equals("tv") ? FlingMonsterActivityTV.class
				: kind.equals("vr") ? FlingMonsterActivityVR.class : FlingMonsterActivity.class;
		if (kind.equals("tv"))
			RuntimeEnvironment.setQualifiers("+television");
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
		Activity activity = controller.get();
		GameEngine engine = activity instanceof VrActivity ? ((VrActivity) activity).getSession()
				: ((GameBase) activity).getSession();
		System.out.println("TV mode " + engine.isTelevision() + ", tablet " + engine.isTablet());
		Eyes eyes = activity instanceof VrActivity ? new Eyes(engine, activity) : null;
		int frames = (int) (Float.parseFloat(System.getProperty("seconds", "2")) * 1000 / engine.getFrameTimeMs());
		String[] touches = System.getProperty("touches", "").split(";");
		int every = Math.max(1, frames / (touches.length + 1));
		// The VR view drives its own frames through the main looper; the others are ticked here, as
		// their render thread would.
		boolean selfDriven = activity instanceof VrActivity;
		String last = null;
		for (int frame = 1; frame <= frames; frame++)
		{
			if (selfDriven)
				ShadowLooper.idleMainLooper(engine.getFrameTimeMs(), java.util.concurrent.TimeUnit.MILLISECONDS);
			else
				engine.tick();
			ShadowLooper.idleMainLooper();
			if (frame % every == 0 && frame / every <= touches.length
					&& !device(engine, activity, touches[frame / every - 1]))
				touch(engine, touches[frame / every - 1]);
			String screen = report(engine);
			if (frame == 1 || frame == frames || !screen.equals(last))
				System.out.println("frame " + frame + ": " + screen);
			last = screen;
		}
		if (eyes != null)
			System.out.println("VR frames " + eyes.frames + ", both eyes drawn in " + eyes.both + ", close screen in " + eyes.closed);
		controller.pause().stop().destroy();
	}

	/** The controller's orientation as the last vraim gave it: a quaternion x, y, z, w. */
	private static final float[] aim = { 0, 0, 0, 1 };

	/**
	 * What a TV or VR device gives instead of touches: key:NAME (KeyEvent.KEYCODE_NAME) pressed and
	 * released through the activity; vraim:yaw,pitch (degrees, right and up) and vrclick through the
	 * controller. False for anything else.
	 */
	private static boolean device(GameEngine engine, Activity activity, String spec)
	{
		if (spec.startsWith("key:"))
		{
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + spec.substring(4));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			frame(engine, activity);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		else if (spec.startsWith("vraim:"))
		{
			String[] p = spec.substring(6).split(",");
			double yaw = Math.toRadians(-Float.parseFloat(p[0])) / 2, pitch = Math.toRadians(Float.parseFloat(p[1])) / 2;
			// yaw about y after pitch about x
			aim[0] = (float) (Math.cos(yaw) * Math.sin(pitch));
			aim[1] = (float) (Math.sin(yaw) * Math.cos(pitch));
			aim[2] = (float) (-Math.sin(yaw) * Math.sin(pitch));
			aim[3] = (float) (Math.cos(yaw) * Math.cos(pitch));
			Controller.send(false, aim[0], aim[1], aim[2], aim[3]);
		}
		else if (spec.equals("vrclick"))
		{
			Controller.send(true, aim[0], aim[1], aim[2], aim[3]);
			frame(engine, activity);
			Controller.send(false, aim[0], aim[1], aim[2], aim[3]);
		}
		else
			return false;
		System.out.println("device " + spec);
		return true;
	}

	/** One frame as the device runs it: the VR view's renderer, else the engine's tick. */
	private static void frame(GameEngine engine, Activity activity)
	{
		if (activity instanceof VrActivity)
			ShadowLooper.idleMainLooper(engine.getFrameTimeMs(), java.util.concurrent.TimeUnit.MILLISECONDS);
		else
			engine.tick();
	}

	/**
	 * Stands between the VR view and its own renderer: counts the frames, those handed both eyes
	 * with a viewport each, and those after which the close screen (1900) is up.
	 */
	private static final class Eyes implements GvrView.Renderer
	{
		private final GameEngine engine;
		private final GvrView.Renderer view;
		private int frames, both, closed;

		Eyes(GameEngine engine, Activity activity)
		{
			this.engine = engine;
			VrView vr = (VrView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			view = vr;
			vr.setRenderer(this);
		}

		@Override
		public void onDrawFrame(HeadTransform head, Eye left, Eye right)
		{
			view.onDrawFrame(head, left, right);
			frames++;
			if (left.getViewport().width > 0 && right != null && right.getViewport().width > 0)
				both++;
			AppScreen top = engine.getBaseScene().getTopScene();
			if (top != null && top.getCurrentView().getX() == 1900)
				closed++;
		}

		@Override
		public void onFinishFrame(Viewport viewport)
		{
			view.onFinishFrame(viewport);
		}

		@Override
		public void onSurfaceChanged(int width, int height)
		{
			view.onSurfaceChanged(width, height);
		}

		@Override
		public void onSurfaceCreated(javax.microedition.khronos.egl.EGLConfig config)
		{
			view.onSurfaceCreated(config);
		}

		@Override
		public void onRendererShutdown()
		{
			view.onRendererShutdown();
		}
	}

	/** tap:x,y or drag:x1,y1,x2,y2, in screen pixels. */
	private static void touch(GameEngine engine, String spec)
	{
		if (spec.isEmpty())
			return;
		String[] p = spec.substring(spec.indexOf(':') + 1).split(",");
		float x1 = Float.parseFloat(p[0]), y1 = Float.parseFloat(p[1]);
		float x2 = p.length > 3 ? Float.parseFloat(p[2]) : x1, y2 = p.length > 3 ? Float.parseFloat(p[3]) : y1;
		AndroidInputHandler input = (AndroidInputHandler) engine.getInputManager();
		long down = SystemClock.uptimeMillis();
		input.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int step = 1; step <= 4; step++)
		{
			engine.tick();
			input.onTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * step / 4, y1 + (y2 - y1) * step / 4, 0));
		}
		input.onTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, x2, y2, 0));
		System.out.println("touch " + spec);
	}

	private static String report(GameEngine engine)
	{
		AppScreen screen = engine.getBaseScene().getTopScene();
		return "scene " + engine.getBaseScene().getClass().getName()
				+ ", screen " + (screen == null ? "none" : screen.getClass().getName() + " #" + screen.getCurrentView().getX());
	}
}
