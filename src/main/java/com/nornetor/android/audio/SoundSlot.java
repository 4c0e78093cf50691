/*
 * Record of one sound loaded into a SoundPoolBank: its fixed pool id and resolved path, plus the
 * header and size set after loading.
 */
package com.nornetor.android.audio;

import com.nornetor.audio.ChunkHeader;

class SoundSlot {

    final public int soundId;
    final public String path;
    /**
     * MIN_VALUE means no size yet, the same value getVoicePosition gives for an unknown id.
     */
    public int duration = Integer.MIN_VALUE;
    public ChunkHeader sample;

    public SoundSlot(int soundId, String path) {
        this.soundId = soundId;
        this.path = path;
    }
}
