/*
 * Hands the audio mixer to its SoundEffects superclass and adds nothing else.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.audio.AudioMixer;
import com.nornetor.d.c.scenes.SoundEffects;

public class MenuScreen extends SoundEffects {
    public MenuScreen(AudioMixer mixer) {
        super(mixer);
    }
}
