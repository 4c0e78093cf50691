package com.fenvonex.app;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.nornetor.android.input.AndroidInputHandler;
import com.nornetor.audio.VolumeListener;
import com.nornetor.charset.LocaleTags;
import com.nornetor.d.al.a.scene.ValueNode;
import com.nornetor.d.al.animation.BaseFrameNode;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The player's settings from the start: the pause menu's sound control and the language screen
 * change them, the audio layer hears of the sound, and the next start has them again.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	private final float[] heard = { -1 };

	private static void run(GameEngine engine, int frames)
	{
		for (int frame = 0; frame < frames; frame++)
		{
			engine.tick();
			ShadowLooper.idleMainLooper();
		}
	}

	/** Runs to the main menu, then opens the given screen as a button's request does. */
	private static BaseScene open(GameEngine engine, int kind)
	{
		for (int frame = 0; frame < 400 && (frame == 0 || engine.getBaseScene().getTopScene().getCurrentView().getX() != 521); frame++)
			run(engine, 1);
		engine.getBaseScene().getTopScene().openModal(kind);
		run(engine, 20);
		return engine.getBaseScene().getTopScene().getCurrentView();
	}

	/** The first node of the given class, or else of the given kind, under a screen's menus. */
	private static SceneNode find(SceneNode node, Class<?> type, int kind)
	{
		if (node == null || type.isInstance(node) || node.getKind() == kind)
			return node;
		SceneNode found = node instanceof Dispatcher ? find(((Dispatcher) node).getPrimaryChild(), type, kind) : null;
		for (int i = 0; found == null && i < node.getChildCount(); i++)
			found = find(node.getChild(i), type, kind);
		return found;
	}

	private GameEngine start(ActivityController<FlingMonsterActivity> activity)
	{
		GameEngine engine = activity.get().getSession();
		engine.getAudio().addVolumeListener(new VolumeListener()
		{
			@Override
			public void onVolumeChanged(float volume)
			{
				heard[0] = volume;
			}
		});
		return engine;
	}

	@Test
	public void soundAndLanguageAreKeptByTheNextStart()
	{
		ActivityController<FlingMonsterActivity> first = Robolectric.buildActivity(FlingMonsterActivity.class).setup();
		GameEngine engine = start(first);
		PreferenceStore prefs = engine.getBaseScene().getController().getListeners();
		// the pause menu's single sound control, pressed: sound and music off
		ValueNode sound = (ValueNode) find(open(engine, 536), ValueNode.class, 0);
		assertEquals(46, sound.getY());
		sound.countAccepts(sound, 0);
		assertEquals(0, prefs.getInt("SOUND_VOLUME"));
		assertEquals(0, prefs.getInt("SOUND_VOLUME_BACKGROUND"));
		assertEquals(0f, heard[0], 0f);
		// with a second language offered, its entry on the language screen is picked
		engine.getLocalization().setSupportedLanguages(new String[] { "en", "de" });
		BaseScene languages = open(engine, 535);
		languages.onChanged(find(languages, Void.class, LocaleTags.localeHash("de")), 0, 2);
		assertEquals("de", engine.getLocalization().getLanguage());
		first.pause().stop().destroy();

		engine = start(Robolectric.buildActivity(FlingMonsterActivity.class).setup());
		prefs = engine.getBaseScene().getController().getListeners();
		assertEquals(0, prefs.getInt("SOUND_VOLUME"));
		assertEquals(0, prefs.getInt("SOUND_VOLUME_BACKGROUND"));
		assertEquals("de", prefs.getString("LOCALE"));
		assertEquals("de", engine.getLocalization().getLanguage());
	}

	/** The options screen opens with its sound row showing the kept volume. */
	@Test
	public void optionsShowTheKeptVolume()
	{
		GameEngine engine = start(Robolectric.buildActivity(FlingMonsterActivity.class).setup());
		BaseScene options = open(engine, 551);
		assertEquals(551, options.getX());
		assertEquals(7, ((StateNode) ((BaseFrameNode) options.createOverlay().getPrimaryChild()).findChild(1987013729)).getSize());
	}

	/** The volume keys step both volumes; at the lowest, volume down leaves them there. */
	@Test
	public void volumeKeysStopAtTheLowest()
	{
		GameEngine engine = start(Robolectric.buildActivity(FlingMonsterActivity.class).setup());
		PreferenceStore prefs = engine.getBaseScene().getController().getListeners();
		AndroidInputHandler input = (AndroidInputHandler) engine.getInputManager();
		open(engine, 536);
		for (int press = 0; press < 9; press++)
		{
			input.onKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
			run(engine, 2);
		}
		assertEquals(0, prefs.getInt("SOUND_VOLUME"));
		assertEquals(0, prefs.getInt("SOUND_VOLUME_BACKGROUND"));
		assertEquals(0f, heard[0], 0f);
		input.onKeyEvent(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		run(engine, 2);
		assertEquals(1, prefs.getInt("SOUND_VOLUME_BACKGROUND"));
		assertEquals(1 / 9f, heard[0], 1e-6f);
	}
}
