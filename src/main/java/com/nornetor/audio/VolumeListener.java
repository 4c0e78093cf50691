/*
 * Callback for master volume changes, sent by AudioMixer for volume entry 0.
 */
package com.nornetor.audio;

public interface VolumeListener {

    void onVolumeChanged(float volume);
}
