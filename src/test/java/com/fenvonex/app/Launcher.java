package com.fenvonex.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.nornetor.android.core.GameBase;
import com.nornetor.android.input.AndroidInputHandler;
import com.nornetor.android.vr.VrActivity;
import com.nornetor.android.vr.VrView;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.Ray3D;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.l.d.actor.BaseLevel;
import com.nornetor.d.l.d.actor.BattleScene;
import com.nornetor.d.al.a.scene.HeaderNode;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.layout.MultiTouchNode;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.GameEngine;
import com.google.android.gms.games.a_2.i;
import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.Viewport;
import com.google.vr.sdk.controller.Controller;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of the start, nothing more: builds the named activity through Robolectric, takes it
 * through its lifecycle, gives the engine the display's size (1280×720, landscape) as the device's
 * surface callback does, runs the engine's frames for the given time and prints what the engine
 * reports. Each touch is applied once the top screen has no pending load; the screen's buttons that
 * take touches are printed with their boxes in screen pixels whenever the top screen changes. Not a
 * test of its own (surefire runs it only by name):
 * <pre>mvn -B -q test -Dtest=Launcher -Dactivity=phone|tv|vr -Dseconds=3 -Dtouches="tap:640,360;drag:100,400,700,400;back"</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	static final int WIDTH = 1280, HEIGHT = 720;

	/** Frames a screen must stay the same, with nothing loading, before the next touch. */
	private static final int SETTLE = 30;

	@Test
	public void run()
	{
		ShadowLog.stream = System.out;
		storeApp();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		String kind = System.getProperty("activity", "phone");
		Class<? extends Activity> type = kind.equals("tv") ? FlingMonsterActivityTV.class
				: kind.equals("vr") ? FlingMonsterActivityVR.class : FlingMonsterActivity.class;
		// The device's display, as large as the surface it gives: a phone (also the one in the VR
		// viewer, whose view takes its size from its layout) or a TV, landscape, WIDTH×HEIGHT pixels
		RuntimeEnvironment.setQualifiers("w" + WIDTH / 2 + "dp-h" + HEIGHT / 2 + "dp-land" + (kind.equals("tv") ? "-television" : "") + "-xhdpi");
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
		Activity activity = controller.get();
		GameEngine engine = engine(activity);
		System.out.println("TV mode " + engine.isTelevision() + ", tablet " + engine.isTablet());
		listen(engine);
		Eyes eyes = activity instanceof VrActivity ? new Eyes(engine, activity) : null;
		resize(activity);
		int frames = (int) (Float.parseFloat(System.getProperty("seconds", "2")) * 1000 / engine.getFrameTimeMs());
		String touches = System.getProperty("touches", "");
		String[] list = touches.isEmpty() ? new String[0] : touches.split(";");
		int next = 0, settled = 0;
		boolean started = false;
		String last = null, listed = null, kept = null, heard = music(), posted = "leaderboard " + BaseLevel.getName(0) + " null";
		for (int frame = 1; frame <= frames; frame++)
		{
			frame(activity, engine);
			String screen = report(engine), preferences = preferences(engine);
			settled = screen.equals(last) && !loading(engine) ? settled + 1 : 0;
			if (frame == 1 || frame == frames || !screen.equals(last))
				System.out.println("frame " + frame + ": " + screen);
			if (!preferences.equals(kept))
				System.out.println("frame " + frame + ": " + preferences);
			if (!music().equals(heard))
				System.out.println("frame " + frame + ": " + (heard = music()));
			last = screen;
			kept = preferences;
			// The score that the Play Games stand-in last took for the first level set's leaderboard
			String board = "leaderboard " + BaseLevel.getName(0) + " " + i.getSubmittedScore(BaseLevel.getName(0));
			if (!board.equals(posted))
				System.out.println("frame " + frame + ": " + board);
			posted = board;
			// The buttons are listed once a new screen has settled, and again when the settled
			// screen's buttons change (a level's result buttons, say).
			String shown = settled >= SETTLE ? buttons(engine) : null;
			if (shown != null && !(screen + shown.replaceAll("  (shot|ammo tile) at .*\\R", "")).equals(listed))
			{
				System.out.print(shown);
				listed = screen + shown.replaceAll("  (shot|ammo tile) at .*\\R", "");
			}
			// The first touch waits for the main menu, where the start ends.
			started |= screen.contains(" 521 ");
			if (started && settled >= SETTLE && next < list.length && list[next].trim().equals("restart"))
			{
				// The app is closed and started again, on the files it left.
				next++;
				System.out.println("restart");
				controller.pause().stop().destroy();
				controller = Robolectric.buildActivity(type).setup();
				activity = controller.get();
				engine = engine(activity);
				listen(engine);
				eyes = activity instanceof VrActivity ? new Eyes(engine, activity) : eyes;
				resize(activity);
				started = false;
				last = listed = kept = null;
			}
			else if (started && settled >= SETTLE && next < list.length)
			{
				String picked = input(activity, engine, list[next++].trim());
				System.out.println("  picked " + picked + ", then " + report(engine));
				// The pages that the game opened, as the device would start them.
				for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; )
					System.out.println("  intent " + intent.getAction() + " " + intent.getData());
				settled = 0;
				listed = null;
			}
		}
		if (eyes != null)
			System.out.println("VR frames " + eyes.frames + ", both eyes drawn in " + eyes.both + ", close screen in " + eyes.closed);
		System.out.println("activity finishing " + activity.isFinishing());
		controller.pause().stop().destroy();
	}

	/** Runs frames until the screen has stayed the same for SETTLE frames with nothing loading; returns it. */
	static String settle(Activity activity, GameEngine engine)
	{
		String last = null;
		for (int frame = 0, settled = 0; frame < 2000 && settled < SETTLE; frame++)
		{
			frame(activity, engine);
			String screen = report(engine);
			settled = screen.equals(last) && !loading(engine) ? settled + 1 : 0;
			last = screen;
		}
		return last;
	}

	/** The device's store app: it serves the billing service's binding, which hands out the unpaid stand-in. */
	static void storeApp()
	{
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), new Binder());
	}

	/** What the engine tells the audio layer: the volume it sets on a channel. */
	static void listen(GameEngine engine)
	{
		if (engine.getAudio() != null)
			engine.getAudio().addVolumeListener(volume -> System.out.println("  audio volume " + volume));
		// what the billing service's answers mean to the game: 2 the store's setup or restore (0 done),
		// 3 a product's request (its id and result, 1 refused)
		engine.getPurchases().addListener(e -> System.out.println("  purchase event " + e.index
				+ (e.product == null ? "" : " " + e.product.getProductId()) + ", result " + e.resultCode));
	}

	/** The music players that the game makes (the tunes), as the device's media layer has them. */
	private static final java.util.List<MediaPlayer> players = new java.util.ArrayList<>();

	/** The volume that the engine last set on each music player not yet released (left channel). */
	static String music()
	{
		StringBuilder out = new StringBuilder("music volume");
		for (MediaPlayer player : players)
			if (shadowOf(player).getState() != ShadowMediaPlayer.State.END)
				out.append(' ').append(shadowOf(player).getLeftVolume());
		return out.length() > 12 ? out.toString() : "music volume none";
	}

	/** The preferences that the game keeps across starts. */
	static String preferences(GameEngine engine)
	{
		PropertySet kept = engine.getBaseScene().getController() == null ? null : engine.getBaseScene().getController().getListeners();
		if (kept == null)
			return "preferences none";
		return "preferences AdvertPrivacyStatus " + kept.getString("AdvertPrivacyStatus") + ", SOUND_VOLUME " + kept.getRaw("SOUND_VOLUME")
				+ ", SOUND_VOLUME_BACKGROUND " + kept.getRaw("SOUND_VOLUME_BACKGROUND") + ", LOCALE " + kept.getString("LOCALE");
	}

	/** Whether the bank still has an image queued (flag 1) or being read (flag 64), or a screen is asked for. */
	static boolean loading(GameEngine engine)
	{
		ResourceBank bank = engine.getResources();
		for (int i = 0; i < bank.getSize(); i++)
			if (bank.getHandle(i) != null && bank.getHandle(i).hasAnyFlag(65))
				return true;
		AppScreen top = engine.getBaseScene().getTopScene();
		return bank.getPendingCount() > 0 || top == null || top.hasPendingRequest();
	}

	static GameEngine engine(Activity activity)
	{
		return activity instanceof VrActivity ? ((VrActivity) activity).getSession() : ((GameBase) activity).getSession();
	}

	/** One frame: the VR view drives its own frames through the main looper; the others are ticked here, as their render thread would. */
	static void frame(Activity activity, GameEngine engine)
	{
		if (!(activity instanceof VrActivity))
			engine.tick();
		// The clock moves on by a frame, as the device's does.
		ShadowLooper.idleMainLooper(engine.getFrameTimeMs(), java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** The surface callback that the device gives a laid-out surface view; it sizes the engine and its draw surface. */
	static void resize(Activity activity)
	{
		SurfaceView view = find(activity.getWindow().getDecorView());
		if (view instanceof SurfaceHolder.Callback)
			((SurfaceHolder.Callback) view).surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, WIDTH, HEIGHT);
	}

	private static SurfaceView find(View view)
	{
		if (view instanceof SurfaceView)
			return (SurfaceView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				SurfaceView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * tap:x,y or drag:x1,y1,x2,y2, in screen pixels, back (the device's back key), or what a TV or VR
	 * device gives (see device). Returns what the press picked.
	 */
	static String input(Activity activity, GameEngine engine, String spec)
	{
		System.out.println("touch " + spec);
		if (spec.equals("back"))
		{
			key(activity, KeyEvent.KEYCODE_BACK);
			for (int i = 0; i < 3; i++)
				frame(activity, engine);
			return "back key";
		}
		if (spec.startsWith("wait:"))
		{
			// the user waits: the engine's frames run for the given seconds
			for (float ms = Float.parseFloat(spec.substring(5)) * 1000; ms > 0; ms -= engine.getFrameTimeMs())
				frame(activity, engine);
			return "nothing";
		}
		if (device(engine, activity, spec))
		{
			for (int i = 0; i < 3; i++)
				frame(activity, engine);
			// where the controller's ray rests, once aimed
			return spec.startsWith("vraim:") ? picked(engine) : "device input";
		}
		String[] p = spec.substring(spec.indexOf(':') + 1).split(",");
		float x1 = Float.parseFloat(p[0]), y1 = Float.parseFloat(p[1]);
		float x2 = p.length > 3 ? Float.parseFloat(p[2]) : x1, y2 = p.length > 3 ? Float.parseFloat(p[3]) : y1;
		AndroidInputHandler input = (AndroidInputHandler) engine.getInputManager();
		long down = SystemClock.uptimeMillis();
		input.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		frame(activity, engine);
		String picked = picked(engine);
		for (int step = 1; step <= 4; step++)
		{
			input.onTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * step / 4, y1 + (y2 - y1) * step / 4, 0));
			frame(activity, engine);
		}
		input.onTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, x2, y2, 0));
		frame(activity, engine);
		String released = picked(engine);
		for (int i = 0; i < 2; i++)
			frame(activity, engine);
		return picked.equals(released) ? picked : picked + ", released on " + released;
	}

	/** The controller's orientation as the last vraim gave it: a quaternion x, y, z, w. */
	private static final float[] aim = { 0, 0, 0, 1 };

	/** Whether the controller's click is held (from vrpress to vrrelease). */
	private static boolean clicked;

	/**
	 * What a TV or VR device gives instead of touches: key:NAME (KeyEvent.KEYCODE_NAME) pressed and
	 * released through the activity, hold:NAME,s the same key held for s seconds; vraim:yaw,pitch
	 * (degrees, right and up), vrclick, vrpress and vrrelease (the click held across aims) and vrapp
	 * (the app button) through the controller. False for anything else.
	 */
	private static boolean device(GameEngine engine, Activity activity, String spec)
	{
		if (spec.startsWith("key:"))
		{
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + spec.substring(4));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			frame(activity, engine);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		else if (spec.startsWith("hold:"))
			hold(activity, engine, KeyEvent.keyCodeFromString("KEYCODE_" + spec.substring(5, spec.indexOf(','))),
					Float.parseFloat(spec.substring(spec.indexOf(',') + 1)));
		else if (spec.startsWith("vraim:"))
		{
			String[] p = spec.substring(6).split(",");
			double yaw = Math.toRadians(-Float.parseFloat(p[0])) / 2, pitch = Math.toRadians(Float.parseFloat(p[1])) / 2;
			// yaw about y after pitch about x
			aim[0] = (float) (Math.cos(yaw) * Math.sin(pitch));
			aim[1] = (float) (Math.sin(yaw) * Math.cos(pitch));
			aim[2] = (float) (-Math.sin(yaw) * Math.sin(pitch));
			aim[3] = (float) (Math.cos(yaw) * Math.cos(pitch));
			Controller.send(clicked, false, aim[0], aim[1], aim[2], aim[3]);
		}
		else if (spec.equals("vrclick"))
		{
			Controller.send(true, false, aim[0], aim[1], aim[2], aim[3]);
			frame(activity, engine);
			Controller.send(false, false, aim[0], aim[1], aim[2], aim[3]);
		}
		else if (spec.equals("vrpress") || spec.equals("vrrelease"))
			Controller.send(clicked = spec.equals("vrpress"), false, aim[0], aim[1], aim[2], aim[3]);
		else if (spec.equals("vrapp"))
		{
			Controller.send(clicked, true, aim[0], aim[1], aim[2], aim[3]);
			frame(activity, engine);
			Controller.send(clicked, false, aim[0], aim[1], aim[2], aim[3]);
		}
		else
			return false;
		System.out.println("device " + spec);
		return true;
	}

	/**
	 * A key held for the given seconds, as a device sends it: down, then while the frames run the
	 * repeats (downs with a growing repeat count, after the repeat timeout and then at the repeat
	 * delay), then up.
	 */
	static void hold(Activity activity, GameEngine engine, int code, float seconds)
	{
		long down = SystemClock.uptimeMillis(), next = down + ViewConfiguration.getKeyRepeatTimeout();
		activity.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
		int repeat = 0;
		for (float ms = seconds * 1000; ms > 0; ms -= engine.getFrameTimeMs())
		{
			frame(activity, engine);
			for (; next <= SystemClock.uptimeMillis(); next += ViewConfiguration.getKeyRepeatDelay())
				activity.dispatchKeyEvent(new KeyEvent(down, next, KeyEvent.ACTION_DOWN, code, ++repeat));
		}
		activity.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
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

	/** A key pressed and released, as the activity hands it to its focused view. */
	static void key(Activity activity, int code)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** The button that the top screen's input root picked for the last press, else the nearest node. */
	private static String picked(GameEngine engine)
	{
		AppScreen screen = engine.getBaseScene().getTopScene();
		Node root = screen == null ? null : screen.peekComponent();
		if (!(root instanceof MultiTouchNode))
			return "nothing";
		Object list = ((MultiTouchNode) root).getPickQueue().getOutput();
		if (!(list instanceof ObjectArray) || ((ObjectArray) list).getSize() == 0)
			return "nothing";
		// A screen's own node lets a press on to what lies under it; a button takes it.
		for (int i = 0; i < ((ObjectArray) list).getSize(); i++)
			if (((Node) ((ObjectArray) list).elementAt(i)).getTitle() instanceof StateNode)
				return describe((Node) ((ObjectArray) list).elementAt(i));
		return describe((Node) ((ObjectArray) list).elementAt(0));
	}

	private static String describe(Node node)
	{
		SceneNode owner = node.getTitle();
		return owner instanceof StateNode ? "button " + owner.getX() + "/" + owner.getY()
				: (owner == null ? node : owner).getClass().getSimpleName();
	}

	static String report(GameEngine engine)
	{
		AppScreen screen = engine.getBaseScene().getTopScene();
		StringBuilder views = new StringBuilder();
		for (int i = 0; screen != null && i < screen.getViewCount(); i++)
			views.append(i == 0 ? " #" : " over ").append(screen.getViewAt(i).getX());
		return "scene " + engine.getBaseScene().getClass().getName()
				+ ", screen " + (screen == null ? "none" : screen.getClass().getName() + views);
	}

	/** The top screen's visible buttons that take a press, with their boxes in screen pixels. */
	static String buttons(GameEngine engine)
	{
		AppScreen screen = engine.getBaseScene().getTopScene();
		StringBuilder out = new StringBuilder();
		if (screen != null && screen.peekComponent() != null)
			buttons(screen.peekComponent(), out);
		if (screen != null && screen.getCurrentView().getX() == 556)
			out.append(shot(engine)).append(ammo(screen.peekComponent()));
		if (screen != null && screen.getCurrentView().getX() == 543)
			out.append(levels(engine));
		return out.toString();
	}

	/** On the level list: each level of each set with the result that the game keeps for it (-1: not won). */
	static String levels(GameEngine engine)
	{
		Campaign campaign = (Campaign) ((BaseGameScreen) engine.getBaseScene()).getCurrentLevel();
		StringBuilder out = new StringBuilder();
		for (int s = 0; s < campaign.getLevelSetCount(); s++)
			for (int i = 0; i < campaign.getLevelSet(s).size(); i++)
				out.append(String.format("  set %d level %d result %d%n", s + 1, i + 1, campaign.getLevelSet(s).getChild(i).getResult()));
		return out.toString();
	}

	/**
	 * On the level screen: where the launcher's shot lies on screen (what a drag starts from), the
	 * shots left and the score. The point is found through the battle view's own pick rays, whose
	 * origin and direction are linear in the screen point.
	 */
	static String shot(GameEngine engine)
	{
		BattleScene world = (BattleScene) ((BaseGameScreen) engine.getBaseScene()).getCurrentLevel().getRun();
		Vector3 at = new Vector3(0, 0, 0);
		world.getFirstLauncher().getWorldTransform().addVector(at, 1);
		LayoutNode view = ((com.nornetor.d.scene.BaseScene) world.getModel()).getNode();
		Ray3D middle = new Ray3D(), right = new Ray3D(), down = new Ray3D();
		view.applyViewMatrix(WIDTH / 2, HEIGHT / 2, middle);
		view.applyViewMatrix(WIDTH, HEIGHT / 2, right);
		view.applyViewMatrix(WIDTH / 2, HEIGHT, down);
		float t = (at.z - middle.z) / middle.dz;
		float x = WIDTH / 2 + (at.x - middle.x - t * middle.dx) / (t * (right.dx - middle.dx) + right.x - middle.x) * WIDTH / 2;
		float y = HEIGHT / 2 + (at.y - middle.y - t * middle.dy) / (t * (down.dy - middle.dy) + down.y - middle.y) * HEIGHT / 2;
		return String.format("  shot at %.0f,%.0f, shots %d, score %d%n", x, y, world.getFirstLauncher().countAmmo(), world.getScore());
	}

	private static void buttons(SceneNode node, StringBuilder out)
	{
		if (!node.isVisible())
			return;
		if (node instanceof Node && ((Node) node).getTitle() instanceof StateNode
				&& (((Node) node).getLayer() & 16) != 0 && node.getBounds() != null)
		{
			// a buy button shows its product's state: 0 for sale, 1 being bought, 2 owned
			SceneNode owner = ((Node) node).getTitle();
			out.append(String.format("  %s at %s%s%s%n", describe((Node) node), box(node),
					owner instanceof HeaderNode ? " shows " + ((HeaderNode) owner).getSize() : "",
					((Node) node).isActive() ? " (focused)" : ""));
		}
		for (int i = 0; i < node.getChildCount(); i++)
			if (node.getChild(i) != null)
				buttons(node.getChild(i), out);
	}

	/** A node's box in screen pixels. */
	private static String box(SceneNode node)
	{
		BoundingBox b = node.getBounds();
		Vector3 min = point(node.getWorldTransform(), b.minX, b.minY), max = point(node.getWorldTransform(), b.maxX, b.maxY);
		return String.format("%.0f,%.0f-%.0f,%.0f", Math.min(min.x, max.x), Math.min(min.y, max.y), Math.max(min.x, max.x), Math.max(min.y, max.y));
	}

	/** On the level: the ammo tile on the HUD's bar, which takes no press while the level runs. */
	private static String ammo(SceneNode node)
	{
		SceneNode owner = node instanceof Node ? ((Node) node).getTitle() : null;
		if (owner instanceof StateNode && owner.getX() == 508 && owner.getY() == 133 && node.getBounds() != null)
			return "  ammo tile at " + box(node) + System.lineSeparator();
		String found = "";
		for (int i = 0; node.isVisible() && i < node.getChildCount() && found.isEmpty(); i++)
			if (node.getChild(i) != null)
				found = ammo(node.getChild(i));
		return found;
	}

	private static Vector3 point(Transform world, float x, float y)
	{
		Vector3 v = new Vector3(x, y, 0);
		if (world != null)
			world.addVector(v, 1);
		return v;
	}
}
