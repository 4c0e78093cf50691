/*
 * Sound emitter tied to one GameSession; applyTo refreshes its sounds from the given pair map, and
 * the default ignores the target level.
 */
package com.nornetor.d.game;

import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.SoundEmitter;
import com.nornetor.d.grid.PairSet;

public abstract class LevelTask extends SoundEmitter {
    private final GameSession parent;

    /**
     * -1 until a slot is assigned.
     */
    public int slotIndex = -1;

    public LevelTask(AudioMixer mixer, String name, GameSession parent) {
        super(mixer, name);
        this.parent = parent;
    }

    protected final GameSession getParent() {
        return parent;
    }

    public void applyTo(PairSet map, Level target) {
        refreshSounds(map);
    }
}
