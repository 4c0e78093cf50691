/*
 * Drives one MediaPlayer as an engine voice and mirrors each base state change onto the player.
 * Active starts it, stopping and finished pause it, and completion without looping moves the voice
 * to state 4. Gain and pan go through AudioMath.computePan into a left/right pair that scales
 * setVolume.
 */
package com.nornetor.android.audio;

import android.media.MediaPlayer;

import com.nornetor.audio.AudioMath;
import com.nornetor.audio.Voice;

public class MediaPlayerVoice extends Voice implements MediaPlayer.OnCompletionListener {

    /**
     * Static scratch pair that computePan fills and setGains reads straight away.
     */
    private static final float[] volumeBuffer = new float[2];

    private MediaPlayer player;

    public MediaPlayerVoice(MediaPlayerManager parent, int type, MediaPlayerHandle source) {
        super(parent, type, source);
        player = source.getPlayer();
        // The voice takes over the handle's completion listener, and onRelease clears it again.
        player.setOnCompletionListener(this);
    }

    @Override
    protected void onRelease() {
        // Stops the player and detaches the listener before base release; the handle, not the
        // voice, frees the player.
        player.stop();
        player.setOnCompletionListener(null);
        super.onRelease();
    }

    @Override
    public void setLooping(boolean loop) {
        // Captures the state before super can change it. From state 2 the player only rewinds.
        // From any other state it starts, rewinding first if the state was 4, the state
        // onCompletion sets.
        int state = this.state;
        super.setLooping(loop);
        player.setLooping(loop);
        if (state == 2) {
            player.seekTo(0);
        } else {
            if (state == 4) {
                player.seekTo(0);
            }
            player.start();
        }
    }

    @Override
    public void markStopping() {
        super.markStopping();
        player.pause();
    }

    @Override
    public void markActive() {
        super.markActive();
        player.start();
    }

    @Override
    public void markFinished() {
        super.markFinished();
        player.pause();
    }

    @Override
    public void setGains(float gain, float pan) {
        super.setGains(gain, pan);
        // Uses the gain as stored by the base class rather than the argument.
        gain = this.getGain();
        AudioMath.computePan(pan, volumeBuffer);
        this.player.setVolume(volumeBuffer[0] * gain, volumeBuffer[1] * gain);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (!this.looping) {
            this.setState(4);
        }
    }
}
