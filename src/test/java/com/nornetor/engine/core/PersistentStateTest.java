package com.nornetor.engine.core;

import static org.junit.Assert.assertEquals;

import com.fenvonex.app.FlingMonsterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The player's options as the engine keeps them: the scene's controller holds the preferences,
 * the volume keys change them (as AppScreen does), the activity's end saves them, and the next
 * start of the game has them again.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistentStateTest {

	private static PreferenceStore preferences(ActivityController<FlingMonsterActivity> activity) {
		return activity.get().getSession().getBaseScene().getController().getListeners();
	}

	@Test
	public void changedVolumesSurviveANewEngine() {
		ActivityController<FlingMonsterActivity> first = Robolectric.buildActivity(FlingMonsterActivity.class).setup();
		PreferenceStore prefs = preferences(first);
		assertEquals(7, prefs.getInt("SOUND_VOLUME"));
		prefs.incrementPreference("SOUND_VOLUME", -1);
		prefs.incrementPreference("SOUND_VOLUME", -1);
		// clamped to the top of the 0..9 scale
		prefs.incrementPreference("SOUND_VOLUME_BACKGROUND", 5);
		assertEquals(9, prefs.getInt("SOUND_VOLUME_BACKGROUND"));
		first.pause().stop().destroy();

		ActivityController<FlingMonsterActivity> second = Robolectric.buildActivity(FlingMonsterActivity.class).setup();
		assertEquals(5, preferences(second).getInt("SOUND_VOLUME"));
		assertEquals(9, preferences(second).getInt("SOUND_VOLUME_BACKGROUND"));
	}
}
