/*
 * A menu screen that passes its audio mixer straight to its base class.
 */
package com.game.scene;

import com.nornetor.audio.AudioMixer;
import com.nornetor.d.l.d.c.result.MenuScreen;

public class ScreenView extends MenuScreen {
	public ScreenView(AudioMixer pool) {
		super(pool);
	}
}
