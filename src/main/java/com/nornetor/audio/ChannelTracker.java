/*
 * Follows one voice on a channel through the ChannelListener callbacks. A played event stores the
 * channel, the voice id and its length as priority. A release, or a locked channel, resets the
 * tracker to handle 0, no channel and priority 2. tick releases the tracked voice through the
 * channel and keeps the handle it returns.
 */
package com.nornetor.audio;

/**
 * Handles a sequence number for a sound channel, giving information on which id are
 * present and clearing them when no longer valid/released.
 * 
 */
public class ChannelTracker implements ChannelListener {

    private int handle;
    private short priority;
    private SoundChannel channel = null;

    public ChannelTracker() {
        priority = 2;
        reset();
    }

    public void reset() {
        setHandle(0);
        channel = null;
        priority = 2;
    }

    @Override
    public void onVoicePlayed(SoundChannel channel, int voice, int source, float volume,
                              float pan, int length, boolean loop) {
        this.channel = channel;
        setHandle(voice);
        // The length is narrowed to short, so values beyond the short range wrap.
        priority = (short) length;
    }

    @Override
    public void onVoiceReleased(SoundChannel channel, int voice) {
        reset();
    }

    @Override
    public void onVoiceUpdated(SoundChannel channel, int voice, float volume, float pan,
                               int length) {
    }

    /**
     * If playing, refresh it, otherwise it is just ignored.
     */
    public void tick() {
        if (isActive()) {
            refresh();
        }
    }

    public void refresh() {
        int current = handle;
        // tick calls this only for a non-zero handle; VoiceChannel.releaseVoice returns 0, which
        // ends tracking.
        if (current != -1) {
            handle = channel.releaseVoice(current, this);
        }
    }

    protected void setHandle(int value) {
        handle = value;
    }

    public final int getHandle() {
        return handle;
    }

    public final boolean isActive() {
        if (channel != null) {
            // Checking activity has a side effect: a locked channel resets the tracker.
            if (channel.isLocked()) {
                reset();
                return false;
            }
        }
        return SoundChannel.isNonZero(handle);
    }

    public final boolean hasVoice() {
        return isActive() && SoundChannel.isValidHandle(handle);
    }

    public final int getPriority() {
        return priority;
    }
}
