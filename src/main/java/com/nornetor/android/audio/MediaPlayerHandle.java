/*
 * Wraps one MediaPlayer as an engine AudioSource, which MediaPlayerManager builds for type 1402,
 * and frees the player when the source is released.
 */
package com.nornetor.android.audio;

import android.media.MediaPlayer;

import com.nornetor.audio.AudioFactory;
import com.nornetor.audio.AudioSource;

public class MediaPlayerHandle extends AudioSource {
    private final MediaPlayer player;

    protected MediaPlayerHandle(AudioFactory owner, MediaPlayer mp) {
        super(owner);
        player = mp;
        addFlags(32);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Base release runs first, then the native player is freed; getPlayer's result is unusable
        // after this.
        player.release();
    }

    public final MediaPlayer getPlayer() {
        return player;
    }
}
