package com.nornetor.audio;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.grid.PairSet;
import com.nornetor.math.MathUtil;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.IntRangeElement;
import com.nornetor.d.aj.text.LiteralElement;

/**
 * Emits playback requests by slot to sound channels based on the current settings.
 */
public class SoundEmitter {

    private final String name;
    private final AudioMixer mixer;
    private boolean enabled;
    /**
     * There is one count per type id, so type ids must lie in 0..3.
     */
    private final int[] typeCounts = new int[4];
    /**
     * Slots are indexed by sound number and grow as they are read.
     */
    private ObjectArray slots = new ObjectArray(8, 32);

    public SoundEmitter(AudioMixer mixer, String name) {
        this.mixer = mixer;
        this.name = name;
    }

    public void enable() {
        // Sounds are cleared before the emitter is enabled.
        clearSounds();
        setEnabled(true);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final String getName() {
        return name;
    }

    public final String prefixName(String name) {
        // Plain concatenation with no separator, e.g. name "ui/" and "click" give "ui/click".
        return getName() + name;
    }

    public final SoundChannel getChannel(int channelId) {
        return mixer.getChannel(channelId);
    }

    /**
     * Returns a counter which contains the sound resource without variants to select.
     * 
     * @param path
     *            the name with no variations: it is a single audio resource.
     */
    public static ElementCounter createSimpleSource(String path) {
        return new LiteralElement(path);
    }

    /**
     * Returns a counter over the numbered variants of the resource name, starting at
     * <code>from</code> and covering <code>count</code> indexes.
     */
    public static ElementCounter createVariantSource(String resource, int from, int count) {
        int modifier = 0;
        String extension = PathUtil.getExtension(resource);
        if (extension != null) {
            resource = PathUtil.stripExtension(resource);
        }
        // modifier is always 0, so the suffix is "_%0". "step.wav" becomes "step_%0" with the
        // extension put back, and from 1 with count 3 covers indexes 1..3.
        resource += "_%" + modifier;
        if (extension != null) {
            resource = PathUtil.withExtension(resource, extension);
        }
        return new IntRangeElement(resource, from, from + count - 1);
    }

    /**
     * Returns a counter over the numbered variants of the resource name, starting at 0.
     */
    public static ElementCounter createSourceVariants(String resource, int count) {
        return createVariantSource(resource, 0, count);
    }

    /**
     * Return a derived source from the one given in input, so that the same name and
     * variant indexes are used of the latter to create the new.
     * 
     * @param src
     *            the original source
     * @param count
     *            the amount of variants to derive from src
     */
    public static ElementCounter deriveVariant(ElementCounter src, int count) {
        String resource = src.textAt(0);
        String ext = PathUtil.getExtension(resource);
        if (ext != null) {
            resource = PathUtil.stripExtension(resource);
        }
        // A trailing "_0" on the first element is removed to get the base name; a name without it
        // is used as it stands.
        if (resource.endsWith("_0")) {
            resource = resource.substring(0, resource.length() - 2);
        }
        if (ext != null) {
            resource = PathUtil.withExtension(resource, ext);
        }
        return createSourceVariants(resource, count);
    }

    /**
     * Loads the given sound resource, prefixed with the emitter name, into the channel of
     * the sound type.
     * 
     * @return the index of the sound in the channel or -1
     */
    protected final int findIndex(int soundType, String path) {
        if (path == null) {
            return -1;
        }
        // A null path gives -1. The channel for soundType must already be set.
        return getChannel(soundType).loadSound(prefixName(path));
    }

    public void setSlot(int slotIndex, Sound slot) {
        Sound currentSlot = getSlot(slotIndex);
        if (currentSlot != null) {
            // The count moves from the old sound's type to the new one's, so counts always match
            // the occupied slots.
            typeCounts[currentSlot.getTypeId()]--;
        }
        slots.set(slot, slotIndex);
        if (slot != null) {
            typeCounts[slot.getTypeId()]++;
        }
    }

    public Sound addSound(int soundType, int soundNum, PairSet test, ElementCounter source) {
        PrefixedValueTable slot = new PrefixedValueTable(soundType, test, getName(), source);
        setSlot(soundNum, slot);
        return slot;
    }

    /**
     * Adds a sound whose resource has the given number of numbered variants.
     * 
     * @see #createSourceVariants(String, int)
     */
    public final Sound addSound(int soundType, int soundNum, PairSet test,
                                String path, int variants) {
        ElementCounter source = createSourceVariants(path, variants);
        return addSound(soundType, soundNum, test, source);
    }

    /** Adds a single sound that is not filtered by a test set */
    public final Sound addSound(int soundType, int soundNum, String path) {
        ElementCounter src = new LiteralElement(path);
        return addSound(soundType, soundNum, null, src);
    }

    protected void clearSounds() {
    }

    public final Sound getSlot(int soundNum) {
        if (soundNum == -1) {
            return null;
        }
        // Reading grows the slot array, so any non-negative number is accepted; -1 means no slot.
        slots.ensureLength(soundNum + 1);
        return (Sound) slots.elementAt(soundNum);
    }

    public final int getTypeCount(int soundType) {
        return typeCounts[soundType];
    }

    public void refreshSounds(PairSet test) {
        for (int c = 0, l = slots.getSize(); c < l; c++) {
            Sound slot = (Sound) slots.elementAt(c);
            if (slot != null && slot.matches(test)) {
                Sound sound = slot;
                sound.play(getChannel(sound.getTypeId()));
            }
        }
    }

    /**
     * Sends a playback request for a specific type, through the audio channel, with the
     * given information.
     * 
     * @param soundType
     *            the type of sound, the channel to use
     * @param soundIndex
     *            the voice index within the channel
     * @param pan
     *            the audio panning to use
     * @param length
     *            the priority to use for the sound
     * @param loop
     *            if the sound should loop with this playing request
     * @param refValue
     *            receives in its first element the source position of the voice
     */
    public final void playOnChannel(int soundType, int soundIndex, float volume, float pan,
                                    int length, boolean loop, int[] refValue,
                                    ChannelListener listener) {
        // A disabled emitter drops requests without any notice.
        if (!enabled) {
            return;
        }
        SoundChannel channel = getChannel(soundType);
        if (channel != null) {
            int voice = soundIndex;
            if (refValue != null) {
                // The position is read before the play request is sent.
                refValue[0] = channel.getVoicePosition(voice);
            }
            channel.playVoice(voice, volume, pan, length, loop, listener);
        }
    }

    public final void playSoundAt(int soundType, int soundIndex, int length, boolean loop,
                                  int[] refValue) {
        playOnChannel(soundType, soundIndex, 1, 0, length, loop, refValue, null);
    }

    public final void playSlotAt(int soundBank, int variant, int length, boolean loop,
                                 int[] refValue, ChannelListener listener) {
        Sound slot = getSlot(soundBank);
        if (slot != null) {
            playSlot(slot, variant, length, loop, refValue, listener);
        }
    }

    /**
     * Plays one variant of the slot; a variant of -1 picks one at random.
     */
    protected final void playSlot(Sound slot, int variant, int length, boolean loop,
                                  int[] refValue, ChannelListener listener) {
        if (variant == -1) {
            // A random variant is picked from the slot's own variant count.
            variant = MathUtil.randomInt(slot.getVariantCount());
        }
        int index = slot.selectVariant(variant);
        // When selectVariant returns -1, nothing is played.
        if (index != -1) {
            playOnChannel(slot.getTypeId(), index, 1, 0, length, loop, refValue, listener);
        }
    }

    public final void playChannelWith(int type, int soundIndex, float volume, float pan,
                                      int length, ChannelListener listener) {
        if (!enabled) {
            return;
        }
        SoundChannel channel = getChannel(type);
        if (channel != null) {
            // This updates the gains and priority of an already playing voice; soundIndex must be
            // a play id returned by playVoice.
            channel.updateVoice(soundIndex, volume, pan, length, listener);
        }
    }

    public final void playChannelDefault(int type, int soundIndex, ChannelListener listener) {
        // Defaults are volume 1, pan 0 and priority 2.
        playChannelWith(type, soundIndex, 1, 0, 2, listener);
    }

    public final void playSoundSimple(int soundbank, int variant, int length) {
        playSoundNoListener(soundbank, variant, length, false, null);
    }

    public final void playSoundNoListener(int soundbank, int variant, int length,
                                          boolean loop, int[] update) {
        playSlotAt(soundbank, variant, length, loop, update, null);
    }

    public final void playSoundWithListener(int soundbank, int variant,
                                            ChannelListener listener) {
        Sound slot = getSlot(soundbank);
        if (slot != null) {
            // The variant argument is passed on as the play id to update.
            playChannelDefault(slot.getTypeId(), variant, listener);
        }
    }

    public final void playSoundDefault(int soundbank) {
        // -1 picks a random variant, played at priority 2 without looping.
        playSoundSimple(soundbank, -1, 2);
    }
}
