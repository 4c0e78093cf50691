/*
 * Connects Android audio focus to the engine mixer. Construction builds a MediaPlayerManager as
 * the factory and asks for music-stream focus. The lifecycle hooks then request or abandon focus,
 * and focus-change callbacks switch the mixer's volume buffer. Every path shares the audioFocused
 * flag, so the AudioManager is called only when the wanted state differs from the current one.
 */
package com.nornetor.android.audio;

import android.content.Context;
import android.media.AudioManager;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.audio.AudioMixer;
import com.nornetor.d.properties.PropertySet;

public class AudioFocusController extends AudioMixer implements AudioManager.OnAudioFocusChangeListener {

    /**
     * True only after a request was granted, and cleared on abandon; loss callbacks do not touch
     * it.
     */
    private boolean audioFocused;

    private final AudioManager audioManager;

    public AudioFocusController(GameEngine stage, Context context) {
        super(new MediaPlayerManager(stage, context));
        this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Runs after audioManager is assigned, because requestFocus dereferences it.
        this.requestFocus(true);
    }


    @Override
    protected void onReset() {
        super.onReset();
        this.requestFocus(false);
    }

    @Override
    protected void onBegin() {
        super.onBegin();
        // onReset and onBegin both drop focus and onEnd takes it again; each reaches the
        // AudioManager only if the flag actually changes.
        this.requestFocus(false);
    }

    @Override
    protected void onEnd() {
        super.onEnd();
        this.requestFocus(true);
    }

    @Override
    protected void configureSettings(PropertySet settings) {
        super.configureSettings(settings);
        // The base mixer fills its settings first, then audio and volume support are advertised on
        // top.
        settings.setBoolean("supportAudio", true);
        settings.setBoolean("supportAudioVolume", true);
    }

    /**
     * Returns the resulting focus state. A request sets the flag only when the result equals
     * AUDIOFOCUS_REQUEST_GRANTED, so a denied request leaves it false and a later call tries
     * again.
     */
    protected boolean requestFocus(boolean focus) {
        if (focus != this.audioFocused) {
            if (focus) {
                this.audioFocused = (this.audioManager.requestAudioFocus(this,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN)) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            } else {
                this.audioManager.abandonAudioFocus(this);
                this.audioFocused = false;
            }
        }
        return this.audioFocused;
    }

    @Override
    public void onAudioFocusChange(int event) {
        // Permanent and transient loss both select the false buffer; any other event, such as a
        // duckable loss, changes nothing.
        switch(event) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                this.selectVolumeBuffer(false);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                this.selectVolumeBuffer(true);
                break;
        }
    }

}
