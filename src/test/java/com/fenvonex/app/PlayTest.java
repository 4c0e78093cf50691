package com.fenvonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.games.a_2.i;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.l.d.actor.BattleScene;
import com.nornetor.d.l.d.actor.SpeedLimitedBody;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.ScreenParams;
import com.nornetor.engine.core.Sprite;
import com.nornetor.math.MathUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Play, from the start: the phone reaches the main menu, whose world is the first level. The
 * screens are asked for as the buttons' handlers ask for them (programmatic for now: taps do not
 * reach the menu's buttons yet).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest
{
	private static int view(GameEngine engine)
	{
		return engine.getBaseScene().getTopScene().getCurrentView().getX();
	}

	private static GameEngine startToMenu()
	{
		GameEngine engine = Robolectric.buildActivity(FlingMonsterActivity.class).setup().get().getSession();
		engine.onResize(1280, 720);
		int frame = 0;
		do
		{
			engine.tick();
			ShadowLooper.idleMainLooper();
		}
		while (++frame < 400 && view(engine) != 521);
		assertEquals(521, view(engine));
		return engine;
	}

	/**
	 * Play (MainScene.tryOpenGameMode) asks for the level sets (542); with one set they go on to
	 * its level list (543), which lists the set's two levels. The stand-in (520) that shows while
	 * the sets' images load does not keep the request yet, so the images are loaded here, as a
	 * full-screen stand-in would, and Play is asked again.
	 */
	@Test
	public void playOpensTheLevelList()
	{
		GameEngine engine = startToMenu();
		for (int ask = 0; ask < 2 && view(engine) != 543; ask++)
		{
			engine.getBaseScene().getTopScene().attach(new Sprite(2, new ScreenParams(542, 0)));
			for (int frame = 0; frame < 100 && view(engine) != 543; frame++)
			{
				engine.getResources().dispatchMode(0, 1);
				engine.tick();
			}
		}
		assertEquals(543, view(engine));
		Campaign campaign = (Campaign) ((BaseGameScreen) engine.getBaseScene()).getCurrentLevel();
		assertEquals(2, campaign.getCurrentLevelSet().size());
	}

	/**
	 * The menu's world is built from the first level file: its launcher is the level's, with the
	 * level's three shots (a world whose level entities are not found gets a default launcher
	 * without shots), defined with their launch options, and its two targets are counted.
	 */
	@Test
	public void theLevelsLauncherHoldsItsShots()
	{
		GameEngine engine = startToMenu();
		BattleScene world = (BattleScene) ((BaseGameScreen) engine.getBaseScene()).getCurrentLevel().getRun();
		assertEquals(3, world.getFirstLauncher().countAmmo());
		assertEquals(2, world.getEffectTotal());
		// a shot carries the launch options that it was defined with
		SpeedLimitedBody shot = (SpeedLimitedBody) world.getFirstLauncher().getAmmoAt(0).getDef();
		assertEquals(26, shot.getSecondary().primary);
	}

	/**
	 * By taps from the start: Play opens the level list (543) with the bar (568) over it, back
	 * and the list's back button return to the menu, and the first level's entry, through the bar, opens the level's intro
	 * (553), whose button opens the level (556). There a weak drag from the shot clears it without
	 * launching, and a strong one launches it: a shot fewer, and both targets broken (their points
	 * added), which wins the level: its result (540) follows. Its button returns to the list, with one bar, and
	 * the won level is kept: a new start reads it back.
	 */
	@Test
	public void levelByTaps()
	{
		// the seed picks the ad service's interstitial, which closes at once, on entering the level
		MathUtil.setSeed(1);
		ActivityController<FlingMonsterActivity> controller = MenuTest.start();
		Activity activity = controller.get();
		GameEngine engine = Launcher.engine(activity);
		MenuTest.menu(activity, engine);
		MenuTest.tap(activity, engine, "508/81");
		assertTrue(MenuTest.tap(activity, engine, "508/27").endsWith(" 543 over 568 over 522"));
		Launcher.input(activity, engine, "back");
		assertTrue(MenuTest.menu(activity, engine).endsWith(" 521 over 522"));
		MenuTest.tap(activity, engine, "508/27");
		MenuTest.tap(activity, engine, "508/7");
		assertTrue(MenuTest.menu(activity, engine).endsWith(" 521 over 522"));
		assertTrue(MenuTest.tap(activity, engine, "508/27").endsWith(" 543 over 568 over 522"));
		assertTrue(MenuTest.tap(activity, engine, "508/0").endsWith(" 553 over 522"));
		// the intro's button goes on to the level, whose shot is dragged from where it shows
		assertTrue(MenuTest.tap(activity, engine, "508/7").endsWith(" 556 over 522"));
		assertTrue(fling(activity, engine, 10, 2).contains("shots 3, "));
		assertTrue(fling(activity, engine, 170, 42).contains("shots 2, score 4040"));
		// both targets broke with shots left: once the win's tune is over, the level's continue
		// button (508/135) leads to the result (540)
		for (int frame = 0; frame < 600 && !Launcher.buttons(engine).contains("508/135"); frame++)
			Launcher.frame(activity, engine);
		assertTrue(MenuTest.tap(activity, engine, "508/135").endsWith(" 540 over 522"));
		assertEquals(Integer.valueOf(4040), i.getSubmittedScore("LevelSet1"));
		assertTrue(MenuTest.tap(activity, engine, "508/3").endsWith(" 543 over 568 over 522"));
		controller.pause().stop().destroy();
		Activity again = MenuTest.start().get();
		engine = Launcher.engine(again);
		MenuTest.menu(again, engine);
		assertEquals(2, ((Campaign) ((BaseGameScreen) engine.getBaseScene()).getCurrentLevel()).getLevel(0, 0).getResult());
	}

	/**
	 * Three shots that miss the targets use up the level's shots: once the last one rests the level
	 * is failed, and the failed screen (539) with its taunts opens; its retry button opens the level
	 * again. Two
	 * misses and then a hit with the last shot win the level.
	 */
	@Test
	public void lastShotLosesOrWins()
	{
		assertTrue(lastShot(170, 42).startsWith("6"));
		String failed = lastShot(10, -100);
		assertTrue(failed, failed.startsWith("5") && failed.contains(" 539 over 522 then") && failed.endsWith(" 556 over 522"));
	}

	private static String lastShot(int back, int up)
	{
		ActivityController<FlingMonsterActivity> controller = toLevel();
		Activity activity = controller.get();
		GameEngine engine = Launcher.engine(activity);
		fling(activity, engine, 10, -100);
		fling(activity, engine, 10, -100);
		fling(activity, engine, back, up);
		Campaign campaign = (Campaign) ((BaseGameScreen) engine.getBaseScene()).getCurrentLevel();
		for (int frame = 0; frame < 3000 && campaign.getRun().getGameState() < 5; frame++)
			Launcher.frame(activity, engine);
		int state = campaign.getRun().getGameState();
		String end = Launcher.settle(activity, engine);
		for (int wait = 0; wait < 100 && state == 5 && !end.contains(" 539 "); wait++)
			end = Launcher.settle(activity, engine);
		// the failed screen's retry button opens the level again
		if (end.endsWith(" 539 over 522"))
			end += " then" + toTheLevel(activity, engine, MenuTest.tap(activity, engine, "508/54"));
		controller.pause().stop().destroy();
		return state + end;
	}

	/**
	 * A hard pull flings the shot over everything and out of the world: it ends as a miss does (a
	 * shot fewer, 2000 points less), and the view returns to the launcher with the next shot.
	 */
	@Test
	public void shotOutOfTheWorldEnds()
	{
		ActivityController<FlingMonsterActivity> controller = toLevel();
		Activity activity = controller.get();
		String end = fling(activity, Launcher.engine(activity), 220, -108);
		assertTrue(end, end.matches("shot at 6\\d\\d,213, shots 2, score 4000"));
		controller.pause().stop().destroy();
	}

	/**
	 * A drag that starts away from the shot moves the view along the level, so the launcher's place
	 * on screen moves with the finger; a drag from the shot where it now shows still flings it.
	 */
	@Test
	public void dragAwayFromTheShotMovesTheView()
	{
		ActivityController<FlingMonsterActivity> controller = toLevel();
		Activity activity = controller.get();
		GameEngine engine = Launcher.engine(activity);
		Launcher.input(activity, engine, "drag:1000,500,990,500");
		Launcher.settle(activity, engine);
		String moved = Launcher.shot(engine);
		assertTrue(moved, moved.matches("\\s*shot at 6[0-3]\\d,213, shots 3, score 6000\\s*"));
		assertTrue(fling(activity, engine, 170, 42).contains("shots 2, score 4040"));
		controller.pause().stop().destroy();
	}

	/**
	 * On the level the pause button (508/11) lies at the top left, with the ammo tile beside it on
	 * the screen's width; a tap on it opens the pause menu (536), a column of buttons apart from the
	 * back button: its resume (508/41) goes on with the level as it was; its restart (508/42) opens
	 * the level again with all its shots; its exit (508/43) returns to the level list.
	 */
	@Test
	public void pauseMenuResumesRestartsOrExits()
	{
		ActivityController<FlingMonsterActivity> controller = toLevel();
		Activity activity = controller.get();
		GameEngine engine = Launcher.engine(activity);
		assertTrue(fling(activity, engine, 10, -100).contains("shots 2, "));
		String hud = Launcher.buttons(engine);
		Matcher pause = Pattern.compile("button 508/11 at (\\d+),(\\d+)-(\\d+),(\\d+)").matcher(hud);
		Matcher tile = Pattern.compile("ammo tile at (-?\\d+),-?\\d+-(-?\\d+),").matcher(hud);
		assertTrue(hud, pause.find() && Integer.parseInt(pause.group(3)) < Launcher.WIDTH / 4 && Integer.parseInt(pause.group(4)) < Launcher.HEIGHT / 4);
		assertTrue(hud, tile.find() && Integer.parseInt(tile.group(1)) >= 0 && Integer.parseInt(tile.group(2)) <= Launcher.WIDTH);
		assertTrue(MenuTest.tap(activity, engine, "508/11").endsWith(" 536 over 568 over 522"));
		assertEquals(6, MenuTest.apart(Launcher.buttons(engine)));
		assertTrue(MenuTest.tap(activity, engine, "508/41").endsWith(" 556 over 522"));
		assertTrue(Launcher.shot(engine).contains("shots 2, score 4000"));
		Launcher.input(activity, engine, "back");
		Launcher.settle(activity, engine);
		String level = toTheLevel(activity, engine, MenuTest.tap(activity, engine, "508/42"));
		assertTrue(level, Launcher.shot(engine).contains("shots 3, score 6000"));
		Launcher.input(activity, engine, "back");
		Launcher.settle(activity, engine);
		assertTrue(MenuTest.tap(activity, engine, "508/43").endsWith(" 543 over 568 over 522"));
		controller.pause().stop().destroy();
	}

	/**
	 * An ammo tile for a kind without a slot frame fits the node into the tile's box, which is
	 * the node's own box while no box is set: the node keeps its scale.
	 */
	@Test
	public void ammoTileWithoutSlotFrameKeepsItsNode()
	{
		ActivityController<FlingMonsterActivity> controller = toLevel();
		ListScene hud = (ListScene) Launcher.engine(controller.get()).getBaseScene().getTopScene().getCurrentView().getStage();
		SceneNode node = hud.createDefault(0);
		node.setBounds(new BoundingBox(0, 0, 0, 40, 20, 0));
		hud.addNode(133, Binding.wrapObject(node));
		assertEquals(1f, node.getTransform().getScale(1), 0.001f);
		controller.pause().stop().destroy();
	}

	/** From the start to the first level, the consent popup answered while it is up (once it has been answered, it is not). */
	private static ActivityController<FlingMonsterActivity> toLevel()
	{
		// a fixed seed, so that each run picks the same adverts
		MathUtil.setSeed(1);
		ActivityController<FlingMonsterActivity> controller = MenuTest.start();
		Activity activity = controller.get();
		GameEngine engine = Launcher.engine(activity);
		MenuTest.menu(activity, engine);
		if (Launcher.buttons(engine).contains("508/81"))
			MenuTest.tap(activity, engine, "508/81");
		MenuTest.tap(activity, engine, "508/27");
		MenuTest.tap(activity, engine, "508/0");
		toTheLevel(activity, engine, MenuTest.tap(activity, engine, "508/7"));
		return controller;
	}

	/** The screen once on the level: the in-house advert (530) that the level's entry may show is closed by its close button. */
	private static String toTheLevel(Activity activity, GameEngine engine, String screen)
	{
		for (int wait = 0; wait < 10 && !screen.endsWith(" 556 over 522"); wait++)
			screen = screen.endsWith(" 530 over 522") ? MenuTest.tap(activity, engine, "508/22") : Launcher.settle(activity, engine);
		return screen;
	}

	/** A drag from the shot, back and up by the given pixels, then frames until the shot has come to rest. */
	private static String fling(Activity activity, GameEngine engine, int back, int up)
	{
		Matcher at = Pattern.compile("shot at (-?\\d+),(-?\\d+)").matcher(Launcher.shot(engine));
		assertTrue(at.find());
		int x = Integer.parseInt(at.group(1)), y = Integer.parseInt(at.group(2));
		Launcher.input(activity, engine, "drag:" + x + "," + y + "," + (x - back) + "," + (y - up));
		for (int frame = 0; frame < 300; frame++)
			Launcher.frame(activity, engine);
		return Launcher.shot(engine).trim();
	}
}
