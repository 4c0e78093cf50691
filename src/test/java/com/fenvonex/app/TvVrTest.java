package com.fenvonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.al.a.scene.SelectorView;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.core.GameEngine;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The TV start in TV mode with the remote's keys, the VR start with its controller, each through
 * the activity as the device hands on its input. Opening play from the menu waits for the menu's
 * buttons to take input (issue 18): the play button starts hidden, so neither the remote's focus
 * nor the controller's ray can reach it yet.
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
			SceneNode found = children.get2(i) instanceof SceneNode ? focused((SceneNode) children.get2(i)) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Runs frames until the main menu (521) has been up for 30; the VR view runs its own. */
	private static SceneNode menu(GameEngine engine, boolean vr)
	{
		int view = 0;
		for (int frame = 0, up = 0; frame < 900 && up < 30; frame++, up += view == 521 ? 1 : 0)
		{
			if (vr)
				ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			else
				engine.tick();
			view = engine.getBaseScene().getTopScene().getCurrentView().getX();
		}
		assertEquals(521, view);
		return engine.getBaseScene().getTopScene();
	}

	/**
	 * A television reports TV mode, so the menu hands the focus to a button at once; the remote's
	 * D-pad reaches the engine through the activity.
	 */
	@Test
	@Config(qualifiers = "television")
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
}
