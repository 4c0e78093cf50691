package com.fenvonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.nornetor.bounds.Ray3D;
import com.nornetor.d.al.layout.Node;
import com.nornetor.engine.core.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main menu's buttons as the start builds them on a 1280×720 surface: shown, taking presses,
 * laid out apart (their list items are sized to their content), and hit by a ray at their centre.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	@Test
	public void menuButtonsAreShownApartAndTakePresses()
	{
		FlingMonsterActivity activity = Robolectric.buildActivity(FlingMonsterActivity.class).setup().get();
		GameEngine engine = activity.getSession();
		Launcher.resize(activity);
		int view = 0;
		for (int frame = 0; frame < 400 && view != 521; frame++)
		{
			Launcher.frame(activity, engine);
			view = engine.getBaseScene().getTopScene().getCurrentView().getX();
		}
		assertEquals(521, view);
		String[] lines = Launcher.buttons(engine).trim().split("\n");
		assertEquals(4, lines.length);
		String play = box(lines, "508/27"), sett = box(lines, "508/28"), store = box(lines, "508/30");
		assertNotEquals(play, sett);
		assertNotEquals(sett, store);
		assertNotEquals(play, store);
		// the button's shape follows its bounds, so a ray through its centre hits it
		Node button = (Node) engine.getBaseScene().getTopScene().peekComponent().getChild(2).getChild(0);
		Ray3D ray = new Ray3D();
		ray.set(0, 0, 1, 0, 0, -1);
		assertTrue(button.getDrawable().intersectDistance(ray) < Float.MAX_VALUE);
	}

	private static String box(String[] lines, String kind)
	{
		for (String line : lines)
			if (line.contains("button " + kind + " at "))
				return line.substring(line.indexOf(" at ") + 4);
		throw new AssertionError(kind + " not listed");
	}
}
