package com.fenvonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.nornetor.engine.core.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The main menu by taps, as the launcher gives them on a 1280×720 surface: the consent popup over
 * the menu takes its answer, which is kept across a new start; the menu's buttons lie on the screen
 * apart, each opens its screen and the back key returns; a tap on no button changes nothing; the
 * menu's back closes, and that ends the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	static String tap(Activity activity, GameEngine engine, String kind)
	{
		Matcher box = Pattern.compile("button " + kind + " at (-?\\d+),(-?\\d+)-(-?\\d+),(-?\\d+)").matcher(Launcher.buttons(engine));
		assertTrue(box.find());
		// the middle of the box's part on screen
		float x = (Math.max(0, Float.parseFloat(box.group(1))) + Float.parseFloat(box.group(3))) / 2;
		float y = (Math.max(0, Float.parseFloat(box.group(2))) + Float.parseFloat(box.group(4))) / 2;
		assertEquals("button " + kind, Launcher.input(activity, engine, "tap:" + x + "," + y));
		return Launcher.settle(activity, engine);
	}

	/** Checks that each listed button lies whole on the screen and none over the middle of another; returns how many. */
	static int apart(String buttons)
	{
		java.util.List<int[]> boxes = new java.util.ArrayList<>();
		for (Matcher box = Pattern.compile("button .* at (-?\\d+),(-?\\d+)-(-?\\d+),(-?\\d+)").matcher(buttons); box.find(); )
		{
			int[] b = { Integer.parseInt(box.group(1)), Integer.parseInt(box.group(2)), Integer.parseInt(box.group(3)), Integer.parseInt(box.group(4)) };
			assertTrue(buttons, b[0] >= 0 && b[1] >= 0 && b[2] <= Launcher.WIDTH && b[3] <= Launcher.HEIGHT);
			boxes.add(b);
		}
		for (int[] b : boxes)
			for (int[] o : boxes)
				assertTrue(buttons, b == o || !(o[0] <= (b[0] + b[2]) / 2 && (b[0] + b[2]) / 2 <= o[2] && o[1] <= (b[1] + b[3]) / 2 && (b[1] + b[3]) / 2 <= o[3]));
		return boxes.size();
	}

	/** The start's screens until the menu has settled. */
	static String menu(Activity activity, GameEngine engine)
	{
		String screen = "";
		for (int i = 0; i < 10 && !screen.contains(" 521 "); i++)
			screen = Launcher.settle(activity, engine);
		return screen;
	}

	static ActivityController<FlingMonsterActivity> start()
	{
		ActivityController<FlingMonsterActivity> controller = Robolectric.buildActivity(FlingMonsterActivity.class).setup();
		Launcher.resize(controller.get());
		return controller;
	}

	@Test
	public void menuByTaps()
	{
		ActivityController<FlingMonsterActivity> controller = start();
		Activity activity = controller.get();
		GameEngine engine = Launcher.engine(activity);
		assertTrue(menu(activity, engine).endsWith(" 521 over 516 over 561 over 522"));
		assertTrue(tap(activity, engine, "508/81").endsWith(" 521 over 522"));
		assertTrue(Launcher.preferences(engine).contains("PrivacyStatusNonPersonalized"));
		String menu = Launcher.settle(activity, engine);
		// play, settings, store and back (play's box reaches a few pixels into the row below it, as
		// ButtonGroupPanel places them)
		assertEquals(4, apart(Launcher.buttons(engine)));
		Launcher.input(activity, engine, "tap:1200,100");
		assertEquals(menu, Launcher.settle(activity, engine));
		assertTrue(tap(activity, engine, "508/28").endsWith(" 526 over 522"));
		Launcher.input(activity, engine, "back");
		assertEquals(menu, Launcher.settle(activity, engine));
		assertTrue(tap(activity, engine, "508/7").contains("AppCloseScene"));
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// a new start reads the answer back and asks no more
		controller = start();
		engine = Launcher.engine(controller.get());
		assertEquals(menu, menu(controller.get(), engine));
		assertTrue(Launcher.preferences(engine).contains("PrivacyStatusNonPersonalized"));
	}
}
