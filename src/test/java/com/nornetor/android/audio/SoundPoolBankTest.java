/*
 * Plays two voices on one sound channel from a background thread, one panned fully left (-1) and
 * one fully right (1), then runs the main looper so the posted plays reach the SoundPool. The
 * check reads the pool's recorded playbacks through Robolectric's reflection helpers.
 */
package com.nornetor.android.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.fenvonex.app.FlingMonsterActivity;
import com.nornetor.audio.SoundChannel;
import com.nornetor.engine.core.GameEngine;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundPoolBankTest {

	@Test
	public void playsPostedTogetherKeepTheirOwnPans() throws Exception {
		GameEngine engine = Robolectric.buildActivity(FlingMonsterActivity.class).setup().get().getSession();
		final SoundChannel bank = engine.getAudio().getFactory().createChannel(1);
		// played from the game's thread, so both plays wait for the UI thread
		Thread game = new Thread(() -> {
			bank.playVoice(1, 1f, -1f, 1, false, null);
			bank.playVoice(1, 1f, 1f, 1, false, null);
		});
		game.start();
		// The thread is joined before the looper is idled, so both plays are posted before either
		// runs.
		game.join();
		ShadowLooper.idleMainLooper();
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(
				shadowOf((SoundPool) ReflectionHelpers.getField(bank, "soundPool")), "playedSounds");
		// A right volume of 0 on the first playback shows it kept its own left pan, not the right
		// pan posted after it.
		assertEquals(0f, played.get(0).rightVolume, 0f);
	}
}
