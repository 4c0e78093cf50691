/*
 * Loads three UI sounds from "/Audio/" when constructed. Each time clearSounds runs, after the
 * base clears its table, it registers them under ids 0 to 2 of group 0, plus a default under id 3.
 */
package com.nornetor.d.c.scenes;

import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.SoundEmitter;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.aj.text.ElementCounter;

public class SoundEffects extends SoundEmitter {

    /**
     * One parameter set shared by the three named sounds; the default at id 3 is registered with
     * null parameters instead.
     */
    private PairSet soundParams = new PairSet(new int[] { 508, -2 });
    protected ElementCounter pressSound;
    protected ElementCounter progressSound;
    protected ElementCounter rewardSound;
    protected ElementCounter defaultSound;

    public SoundEffects(AudioMixer mixer) {
        super(mixer, "/Audio/");
        this.pressSound = createSimpleSource("UIButton_Press");
        this.progressSound = createSimpleSource("UIUserProgress_Small");
        this.rewardSound = createSimpleSource("UIUserReward_Small");
        // The default is the press sound object itself, so ids 0 and 3 play the same source.
        this.defaultSound = this.pressSound;
    }
    
    @Override
    protected void clearSounds() {
        // The base clear runs first, so the four entries are added back straight after each clear.
        super.clearSounds();
        
        addSound(0, 0, soundParams, pressSound);
        addSound(0, 1, soundParams, progressSound);
        addSound(0, 2, soundParams, rewardSound);
        addSound(0, 3, null, defaultSound);
    }
}
