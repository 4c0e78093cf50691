/*
 * Base class of a channel: it keeps ready, playing and looping flags that the mixer drives, and
 * the index of the mixer volume entry it follows. Loading, playing, updating and releasing voices
 * are left to subclasses, which hand out integer voice handles. A handle of 0 means none, and -1
 * counts as non-zero but not as a valid handle.
 */
package com.nornetor.audio;

import com.nornetor.d.node.Node;
import com.nornetor.d.resource.ResourceBank;

/**
 * A channel that plays audio resources through a set of voices.
 */
public abstract class SoundChannel extends Node implements VolumeListener {

    private int index;
    private int channelIndex = 0;
    private int voiceIndex;
    private boolean looping;
    private boolean playing;
    private boolean ready;

    protected SoundChannel(AudioFactory factory, int entryType, ResourceBank bank,
                           int bankSize) {
        super(factory, 1401, entryType);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // After the node release, subclasses free their voice slots through releaseVoices.
        releaseVoices();
    }

    @Override
    public void onVolumeChanged(float master) {}

    protected final AudioFactory getDevice() {
        return (AudioFactory) getModel();
    }

    protected void setIndex(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }

    protected void reset() {
        // Clearing ready makes the next AudioMixer.prepareChannels call markReady again.
        ready = false;
    }

    public final boolean isReady() {
        return ready;
    }

    public void markReady() {
        ready = true;
    }

    public void play() {
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public final boolean isPlaying() {
        return playing;
    }

    public final boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    protected final float getVolume() {
        // Reads the mixer's selected buffer, so the value follows selectVolumeBuffer and is 0
        // whenever the alternate buffer is selected.
        return getDevice().mixer.currentVolumes[channelIndex];
    }

    public void setDefaultState(int index) {
        // This index is what AudioMixer.applyVolume matches when pushing volume changes.
        channelIndex = index;
    }

    public final int getChannelIndex() {
        return channelIndex;
    }

    public void setVoiceIndex(int voice) {
        voiceIndex = voice;
    }

    public final int getVoiceIndex() {
        return voiceIndex;
    }

    /** Load a sound and return the voice index or -1 if it was not possible to load it */
    public abstract int loadSound(String path);

    public abstract int updateVoice(int handleValue, float volume, float pan, int priority,
                                    ChannelListener listener);

    /**
     * Play a sound from the given voice with the other parameters, and give the result to
     * the listener
     */
    public abstract int playVoice(int voice, float volume, float pan, int priority,
                                  boolean loop, ChannelListener listener);

    public abstract int releaseVoice(int voiceHandle, ChannelListener listener);

    public abstract int getVoicePosition(int voice);

    public void releaseVoices() {}

    public static boolean isNonZero(int handle) {
        return handle != 0;
    }

    public static boolean isValidHandle(int handle) {
        // Handle -1 passes isNonZero but fails here, so ChannelTracker.isActive can be true while
        // hasVoice is false.
        return handle != 0 && handle != -1;
    }

}
