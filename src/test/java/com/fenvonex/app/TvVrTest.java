package com.fenvonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.google.vr.sdk.controller.Controller;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.bounds.Rect2D;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.l.d.actor.BattleScene;
import com.nornetor.d.al.a.scene.SelectorView;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.input.event.Pointer;
import com.nornetor.math.MathUtil;

import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The TV start in TV mode with the remote's keys, the VR start with its controller, each through
 * the activity as the device hands on its input.
 */
@RunWith(RobolectricTestRunner.class)
public class TvVrTest
{
	/** The first button under node that holds the focus, or null. */
	private static SceneNode focused(SceneNode node)
	{
		if (node instanceof SelectorView && node.peekComponent().isActive())
			return node;
		ObjectArray children = node.getChildList();
		for (int i = 0; children != null && i < children.getSize(); i++)
		{
			SceneNode found = children.elementAt(i) instanceof SceneNode ? focused((SceneNode) children.elementAt(i)) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Runs frames until the main menu (521) has been up for 30 frames; the VR view runs its own. */
	private static SceneNode menu(GameEngine engine, boolean vr)
	{
		int view = 0;
		for (int frame = 0, up = 0; frame < (vr ? 3000 : 900) && up < 30; frame++, up += view == 521 ? 1 : 0)
		{
			if (vr)
			{
				// the session thread binds the view through the main looper in its own time, which
				// on a busy machine may take seconds before the first screen
				LockSupport.parkNanos(view == 0 ? 20000000 : 1000000);
				ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			}
			else
			{
				engine.tick();
				ShadowLooper.idleMainLooper();
			}
			AppScreen top = engine.getBaseScene().getTopScene();
			view = top == null ? 0 : top.getCurrentView().getX();
		}
		assertEquals(521, view);
		return engine.getBaseScene().getTopScene();
	}

	/**
	 * A television reports TV mode, so the menu hands the focus to a button at once; the remote's
	 * D-pad reaches the engine through the activity.
	 */
	@Test
	@Config(qualifiers = "+television")
	public void tvMenuTakesTheRemote()
	{
		FlingMonsterActivityTV activity = Robolectric.buildActivity(FlingMonsterActivityTV.class).setup().get();
		GameEngine engine = activity.getSession();
		assertTrue(engine.isTelevision());
		assertNotNull(focused(menu(engine, false)));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		engine.tick();
		assertTrue(engine.getInputManager().isKeyDown(65539));
	}

	/** Presses and releases a key through the activity, then runs the given frames. */
	private static void press(FlingMonsterActivityTV activity, int code, int frames)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.getSession().tick();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		for (int frame = 0; frame < frames; frame++)
		{
			activity.getSession().tick();
			ShadowLooper.idleMainLooper();
		}
	}

	/** The D-pad moves the focus on the consent popup, select answers it, and select opens play. */
	@Test
	@Config(qualifiers = "+television")
	public void tvRemoteAnswersConsentAndOpensPlay()
	{
		FlingMonsterActivityTV activity = Robolectric.buildActivity(FlingMonsterActivityTV.class).setup().get();
		GameEngine engine = activity.getSession();
		menu(engine, false);
		AppScreen top = engine.getBaseScene().getTopScene();
		SceneNode popup = top.getViewAt(top.getViewCount() - 2);
		assertEquals(561, popup.getX());
		assertEquals(80, focused(popup).getY());
		press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, 5);
		assertEquals(81, focused(popup).getY());
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER, 120);
		assertEquals("PrivacyStatusNonPersonalized", engine.getBaseScene().getController().getListeners().getString("AdvertPrivacyStatus"));
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER, 300);
		assertEquals(543, engine.getBaseScene().getTopScene().getCurrentView().getX());
	}

	/**
	 * The remote alone wins level 1 (the README's run): select on the level mounts the shot, which
	 * holds the level's focus, held D-pad keys aim it, select launches it and breaks both bottles;
	 * select on continue opens the result, and select there returns to the list with the level won.
	 */
	@Test
	@Config(qualifiers = "+television")
	public void tvRemoteWinsLevel()
	{
		// the seed picks the ad service's interstitial, which closes at once, on entering the level
		MathUtil.setSeed(1);
		FlingMonsterActivityTV activity = Robolectric.buildActivity(FlingMonsterActivityTV.class).setup().get();
		GameEngine engine = activity.getSession();
		Launcher.resize(activity);
		MenuTest.menu(activity, engine);
		String screen = "";
		for (String key : "key:DPAD_RIGHT;key:DPAD_CENTER;key:DPAD_CENTER;key:DPAD_CENTER;back;wait:2;key:DPAD_CENTER;hold:DPAD_UP,0.3;hold:DPAD_LEFT,1;key:DPAD_CENTER;wait:15".split(";"))
		{
			Launcher.input(activity, engine, key);
			screen = Launcher.settle(activity, engine);
		}
		assertTrue(screen, screen.endsWith(" 556 over 522"));
		assertTrue(Launcher.shot(engine).contains("shots 2, score 4040"));
		Launcher.input(activity, engine, "key:DPAD_CENTER");
		assertTrue(Launcher.settle(activity, engine).endsWith(" 540 over 522"));
		Launcher.input(activity, engine, "key:DPAD_CENTER");
		assertTrue(Launcher.settle(activity, engine).endsWith(" 543 over 568 over 522"));
		assertEquals(2, ((Campaign) ((BaseGameScreen) engine.getBaseScene()).getCurrentLevel()).getLevel(0, 0).getResult());
	}

	/** The controller's aim moves the engine's pointer, and its click presses it. */
	@Test
	public void vrControllerAimsAndClicks()
	{
		ActivityController<FlingMonsterActivityVR> controller = Robolectric.buildActivity(FlingMonsterActivityVR.class).setup();
		GameEngine engine = controller.get().getSession();
		menu(engine, true);
		// the window's focus, whenever it comes, leaves the view running
		controller.windowFocusChanged(true);
		Controller.send(false, false, 0, 0, 0, 1);
		ShadowLooper.idleMainLooper(48, TimeUnit.MILLISECONDS);
		Enumeration<?> pointers = engine.getInputManager().getEvents();
		assertTrue(pointers.hasMoreElements());
		Pointer pointer = (Pointer) pointers.nextElement();
		float centre = pointer.getLastX();
		// 20 degrees to the right: a turn of -20 degrees about y
		float y = (float) Math.sin(Math.toRadians(-10)), w = (float) Math.cos(Math.toRadians(-10));
		Controller.send(false, false, 0, y, 0, w);
		ShadowLooper.idleMainLooper(48, TimeUnit.MILLISECONDS);
		assertTrue(pointer.getLastX() > centre);
		assertEquals(64, pointer.getLastIndex());
		Controller.send(true, false, 0, y, 0, w);
		ShadowLooper.idleMainLooper(48, TimeUnit.MILLISECONDS);
		assertEquals(128, pointer.getLastIndex());
		// ends the session thread, which would otherwise run on into the next test
		controller.pause().stop().destroy();
	}

	/**
	 * In the landscape viewer, the controller aimed straight ahead rests on play, which the menu's
	 * panel holds in the middle of the view; its click opens the level list. The aim is the
	 * README's, through the launcher.
	 */
	@Test
	public void vrClickOpensPlay()
	{
		ActivityController<FlingMonsterActivityVR> controller = Robolectric.buildActivity(FlingMonsterActivityVR.class).setup();
		GameEngine engine = controller.get().getSession();
		menu(engine, true);
		controller.windowFocusChanged(true);
		assertEquals("button 508/27", Launcher.input(controller.get(), engine, "vraim:0,0"));
		Launcher.input(controller.get(), engine, "vrclick");
		int view = 0;
		for (int frame = 0; frame < 300 && view != 543; frame++)
		{
			LockSupport.parkNanos(1000000);
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			view = engine.getBaseScene().getTopScene().getCurrentView().getX();
		}
		assertEquals(543, view);
		controller.pause().stop().destroy();
	}

	/**
	 * The vraim whose ray rests on what the launcher lists as "what at x,y" (or at the middle of
	 * "what at x1,y1-x2,y2"), moved by dx,dy: DaydreamInput's projection from the UI camera, inverted.
	 */
	private static String aim(GameEngine engine, String what, float dx, float dy)
	{
		Matcher m = Pattern.compile(what + " at (-?\\d+),(-?\\d+)(?:-(-?\\d+),(-?\\d+))?").matcher(Launcher.buttons(engine));
		assertTrue(what, m.find());
		float x = Float.parseFloat(m.group(1)), y = Float.parseFloat(m.group(2));
		if (m.group(3) != null)
		{
			x = (x + Float.parseFloat(m.group(3))) / 2;
			y = (y + Float.parseFloat(m.group(4))) / 2;
		}
		Rect2D camera = new Rect2D();
		engine.getBaseScene().applyCamera(camera);
		double yaw = Math.atan((x + dx - camera.x - camera.width / 2F) / camera.width);
		double pitch = Math.atan((camera.y + camera.height / 2F - y - dy) * Math.cos(yaw) / camera.width);
		return String.format(Locale.ROOT, "vraim:%.2f,%.2f", Math.toDegrees(yaw), Math.toDegrees(pitch));
	}

	/** In VR the click held on the shot, across an aim pulled back, and let go launches it. */
	@Test
	public void vrHeldClickLaunchesShot()
	{
		ActivityController<FlingMonsterActivityVR> controller = Robolectric.buildActivity(FlingMonsterActivityVR.class).setup();
		FlingMonsterActivityVR activity = controller.get();
		GameEngine engine = activity.getSession();
		menu(engine, true);
		controller.windowFocusChanged(true);
		// play, the list's first level, the intro's button
		for (String button : new String[] { "button 508/27", "button 508/0", "button 508/7" })
		{
			Launcher.input(activity, engine, aim(engine, button, 0, 0));
			Launcher.input(activity, engine, "vrclick");
			Launcher.settle(activity, engine);
		}
		assertEquals(556, engine.getBaseScene().getTopScene().getCurrentView().getX());
		BattleScene world = (BattleScene) ((BaseGameScreen) engine.getBaseScene()).getCurrentLevel().getRun();
		assertEquals(3, world.getFirstLauncher().countAmmo());
		Launcher.input(activity, engine, aim(engine, "shot", 0, 0));
		Launcher.input(activity, engine, "vrpress");
		Launcher.input(activity, engine, aim(engine, "shot", -85, -40));
		Launcher.input(activity, engine, "vrrelease");
		assertEquals(2, world.getFirstLauncher().countAmmo());
		controller.pause().stop().destroy();
	}
}
