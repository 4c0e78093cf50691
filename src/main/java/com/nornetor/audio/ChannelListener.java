package com.nornetor.audio;

/**
 * Receives notifications about voices being played, updated and released on a sound
 * channel.
 */
public interface ChannelListener {

    /**
     * voice is the play id from playVoice, source the sound index, and length the priority.
     */
    void onVoicePlayed(SoundChannel channel, int voice, int source, float volume,
                       float pan, int length, boolean loop);

    void onVoiceReleased(SoundChannel channel, int voice);

    void onVoiceUpdated(SoundChannel channel, int voice, float volume, float pan, int length);

}
