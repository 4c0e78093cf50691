/*
 * Binds one AudioSource to a playback state, a looping flag and stored volume and pan. It attaches
 * to the source when built, and detaches and drops it on release. VoiceChannel moves voices
 * between states when a channel is readied, played or stopped, and when slots are taken over.
 */
package com.nornetor.audio;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.node.Node;

/**
 * A playable instance of an audio source, with its own state, gains and looping flag.
 * States: 0 detached, 1 queued, 2 looping, 3 stopping, 4 finished.
 */
public abstract class Voice extends Node {

    protected AudioSource source;
    protected int state;
    protected boolean looping;
    float volume, pan;
    private int channelIndex = 0;

    public Voice(AudioFactory factory, int transType, AudioSource source) {
        super(factory, 1400, transType);
        this.source = source;
        this.source.onAttach();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        source.onDetach();
        source = null;
    }

    protected final AudioSource getSource() {
        return source;
    }

    protected final void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void markQueued() {
        state = 1;
    }

    public void setLooping(boolean loop) {
        looping = loop;
        // Any looping change, on or off, also puts the voice in state 2.
        setState(2);
    }

    public void markStopping() {
        setState(3);
    }

    public void markActive() {
        setState(2);
    }

    public void markFinished() {
        setState(4);
    }

    public void setGains(float volume, float pan) {
        this.volume = volume;
        this.pan = pan;
    }

    protected final float getGain() {
        // The mixer's selected volume for this voice's channel index, which VoiceChannel.loadSound
        // copies from the channel.
        return ((AudioFactory) getModel()).mixer.currentVolumes[channelIndex];
    }

    final void applyGains() {
        // Runs setGains again with the stored values; VoiceChannel calls this when the master
        // volume changes.
        setGains(volume, pan);
    }
    
    public void setChannelIndex(int index) {
        channelIndex = index;
    }
    
    public static int findIndexOf(ObjectArray voiceList, AudioSource source) {
        for (int i = 0, size = voiceList.getSize(); i < size; i++) {
            Voice srcHandle = (Voice) voiceList.elementAt(i);
            if (srcHandle == null) {
                continue;
            }
            // Sources are compared by identity, and null entries are skipped.
            if (srcHandle.source == source) {
                return i;
            }
        }
        return -1;
    }

}
