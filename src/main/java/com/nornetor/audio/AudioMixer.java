/*
 * Central audio state: settings seeded by configureSettings, two volume entries read through
 * whichever of two buffers is selected, a four-slot channel table and volume listeners. The
 * constructor registers the mixer on its factory, which reads these settings when creating
 * channels; channels and voices read the selected volumes through it. Volume changes go through
 * applyVolume to channels whose channel index matches and, for entry 0, to the listeners, while
 * update, flush, begin and end only forward to overridable hooks.
 */
package com.nornetor.audio;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.IntListener;
import com.nornetor.d.properties.PropertySet;

/**
 * Holds the audio settings, the volumes and the sound channels in use.
 * 
 */
public class AudioMixer implements Disposable, IntListener {

    protected final PropertySet settings = new PropertySet(8);
    private final float[] volumeBuffer = new float[2];
    /**
     * Java initialises this to zeros and nothing in this class writes it, so selecting it sends
     * volume 0 to every channel.
     */
    private final float[] altVolumeBuffer = new float[2];
    protected float[] currentVolumes = volumeBuffer; // by default, not muted
    /**
     * Counts the non-null entries of channels, and changes only inside setChannel.
     */
    private int activeChannels;
    private SoundChannel[] channels = new SoundChannel[4];
    private ObjectArray volumeListeners = new ObjectArray(2, 4);

    private final AudioFactory factory;

    protected AudioMixer(AudioFactory factory) {
        this.factory = factory;
        // Must come before any channel is created, since AudioFactory.createChannel reads the
        // settings through this mixer reference.
        factory.setMixer(this);
        // currentVolumes is still volumeBuffer here, so both entries of the first buffer start at
        // full volume.
        ArrayUtils.fill(currentVolumes, 1f, 0, currentVolumes.length);
        // Called from the constructor, so a subclass override runs before the subclass's own field
        // initialisers and constructor body.
        configureSettings(settings);
    }

    @Override
    public void transformFromIndex(int offset) {}

    @Override
    public void dispose() {
        // Channels are disposed first, through setChannel, before the reset hook runs and the
        // factory is disposed.
        clearChannels();
        onReset();
        factory.dispose();
    }

    public final void update() {
        onUpdate();
    }

    public final void flush() {
        onFlush();
    }

    public final void begin() {
        onBegin();
    }

    public final void end() {
        onEnd();
    }

    public final AudioFactory getFactory() {
        return factory;
    }

    /* ------------------------------ Property/effect configuration ------------------------------ */

    public final PropertySet getSettings() {
        return settings;
    }

    protected void configureSettings(PropertySet settings) {
        settings.setBoolean("supportAudio", false);
        settings.setBoolean("supportAudioVolume", false);
        settings.setInt("numAudioBankStreamsDefault", 16);
    }

    public void setChannelVolume(int volumeIndex, float volume) {
        // Always writes the first buffer, while applyVolume reads the selected one, so with the
        // alternate buffer selected the new value reaches channels only after
        // selectVolumeBuffer(true).
        volumeBuffer[volumeIndex] = volume;
        applyVolume(volumeIndex);
    }

    public void selectVolumeBuffer(boolean first) {
        if (first) {
            currentVolumes = volumeBuffer;
        } else {
            currentVolumes = altVolumeBuffer;
        }
        // Both entries are reapplied because every channel may now read a different value.
        for (int c = 0; c < 2; c++) {
            applyVolume(c);
        }
    }

    private void applyVolume(int volumeIndex) {
        float volume = currentVolumes[volumeIndex];
        for (int i = 0; i < channels.length; i++) {
            SoundChannel channel = channels[i];
            if (channel != null) {
                // A channel follows only the entry equal to its channel index, which is set
                // through SoundChannel.setDefaultState.
                if (channel.getChannelIndex() == volumeIndex) {
                    channel.onVolumeChanged(volume);
                }
            }
        }
        // volume 0 is also reported to the volume listeners
        if (volumeIndex == 0) {
            for (int c = 0, size = volumeListeners.getSize(); c < size; c++) {
                ((VolumeListener) volumeListeners.elementAt(c)).onVolumeChanged(volume);
            }
        }
    }

    /**
     * Put the given channel in the specified array position.
     * 
     * @param channelNum
     *            where it should be set: 0..<tt>channels.length</tt>
     * @param channel
     *            the channel which will render some audio thru this device
     */
    public void setChannel(int channelNum, SoundChannel channel) {
        // Setting the same instance again does nothing; replacing one disposes the old channel,
        // and an index outside 0 to 3 throws.
        if (channel != channels[channelNum]) {
            if (channels[channelNum] != null) {
                channels[channelNum].dispose();
                activeChannels--;
            }
            channels[channelNum] = channel;
            if (channel != null) {
                activeChannels++;
            }
        }
    }

    public final SoundChannel getChannel(int channelId) {
        return channels[channelId];
    }

    public final void clearChannels() {
        for (int c = 0; c < channels.length; c++) {
            if (channels[c] != null) {
                setChannel(c, null);
            }
        }
    }

    public final int getActiveCount() {
        return activeChannels;
    }

    public final void prepareChannels() {
        for (int c = 0; c < channels.length; c++) {
            // Only channels that are not yet ready get markReady, so a VoiceChannel queues its
            // detached voices once per readiness.
            if (channels[c] != null && !channels[c].isReady()) {
                channels[c].markReady();
            }
        }
    }

    public final void playAllChannels() {
        for (int c = 0; c < channels.length; c++) {
            if (channels[c] != null) {
                channels[c].play();
            }
        }
    }

    /**
     * Play the given channel if it is ready, and mark it as looping.
     */
    public final void playChannel(int channelIndex) {
        SoundChannel handle = channels[channelIndex];
        if (handle != null && handle != null && handle.isReady()) {
            handle.play();
            handle.setLooping(true);
        }
    }

    /**
     * Stop all the playing channels which are not looping.
     */
    public final void stopNonLooping() {
        for (int c = 0; c < channels.length; c++) {
            SoundChannel handle = channels[c];
            if (handle != null && handle.isPlaying()) {
                // Looping channels keep playing; stopChannel is the way to stop one of them.
                if (!handle.isLooping()) {
                    handle.stop();
                }
            }
        }
    }

    /**
     * Stop the given channel if it is playing, clearing its looping flag.
     */
    public final void stopChannel(int channelIndex) {
        SoundChannel handle = channels[channelIndex];
        if (handle != null) {
            if (handle.isPlaying()) {
                // The looping flag is cleared only when the channel is playing; a stopped channel
                // keeps it.
                if (handle.isLooping()) {
                    handle.setLooping(false);
                }
                handle.stop();
            }
        }
    }

    public final boolean hasPlayingChannel() {
        for (int c = 0; c < channels.length; c++) {
            if (channels[c] != null) {
                if (channels[c].isPlaying()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addVolumeListener(VolumeListener listener) {
        // Duplicates are ignored, so a listener receives each change once.
        if (!volumeListeners.contains(listener)) {
            volumeListeners.add(listener);
        }
    }

    public void removeVolumeListener(VolumeListener listener) {
        if (volumeListeners.contains(listener)) {
            volumeListeners.remove(listener);
        }
    }

    /* ------------------------------ Main-level implementation of keyframing ------------------------------ */

    protected void onReset() {}

    protected void onBegin() {}

    protected void onEnd() {}

    protected void onUpdate() {}

    protected void onFlush() {}

    public void onRender() {}
}
