package com.nornetor.audio;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.CachedResource;
import com.nornetor.d.resource.CachingResourceLoader;
import java.io.IOException;

/**
 * Creates sound channels and voices and describes the supported audio resource formats.
 * 
 */
public class AudioFactory extends CachingResourceLoader {

    /**
     * The first entry serves as the default name.
     */
    protected static final String[] supportedFormats = { "wav", "mp3" };
    protected AudioMixer mixer;

    AudioFactory(GameEngine engine) {
        super(engine);
    }

    /**
     * Set by the AudioMixer constructor; voices and channels read mixer volumes through it.
     */
    void setMixer(AudioMixer device) {
        mixer = device;
    }

    /**
     * Creates a sound channel of the given subtype when audio is supported.
     * 
     * @param subtype
     *            the channel subtype
     * @return the channel, or null when audio is not supported
     */
    public SoundChannel createChannel(int subtype) {
        PropertySet set = mixer.getSettings();
        // With the mixer's default settings audio is off and this returns null. The stream count,
        // 16 by default, becomes the channel's bankSize.
        if (set.getBoolean("supportAudio")) {
            return (SoundChannel) newObjectWithSubtype(1401,
                subtype, set.getRaw("numAudioBankStreamsDefault"));
        }
        return null;
    }

    public Voice createVoice(AudioSource source) {
        return (Voice) newObjectWithData(1400, source);
    }

    /* ------------------------------ Client interface for audio resources formats ------------------------------ */

    @Override
    public boolean supportsType(int resourceType) {
        // Only resource type 10 is handled; getFormats gives null for any other type.
        return (resourceType == 10);
    }

    /**
     * Get all the formats supported for a given resource type..
     * 
     * @param type
     *            the resource type
     * @return the resource extensions for that type of resources
     */
    public final String[] getFormats(int type) {
        return supportsType(type) ? supportedFormats : null;
    }

    @Override
    public String getDefaultName(int soundType) {
        String[] formats = getFormats(soundType);
        // Gives "wav" for supported types.
        return formats == null ? null : formats[0];
    }

    /* ------------------------------ Inherits client interface ------------------------------ */

    @Override
    public void load(CachedResource resource) throws IOException {
        resource.notifyEvent(0, (Object) null);
    }

    @Override
    public void save(CachedResource resource, Object object) throws IOException {
        resource.notifyEvent(2, Boolean.FALSE);
    }
}
