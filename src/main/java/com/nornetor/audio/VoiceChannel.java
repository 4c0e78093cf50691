/*
 * Plays sounds through a fixed number of slots. voiceList holds one Voice per loaded source, and
 * its index is the sound index returned by loadSound. voices holds bankSize CacheSlots, each with
 * the voice it plays, its sequence id in offset and its priority in length. playVoice picks a slot
 * and grants a new sequence id, which updateVoice and releaseVoice use to find the slot again.
 * Channel play, stop and readiness move voices between states, and releasing the channel disposes
 * them and returns their sources to the bank.
 */
package com.nornetor.audio;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.resource.ResourceBank;

public class VoiceChannel extends SoundChannel {

    /**
     * Next sequence id to hand out; it starts at 1 and goes up with each new play request
     * granted.
     */
    private int nextSeq = 1;
    private ResourceBank bank;
    private CacheSlot[] voices;
    private ObjectArray voiceList;

    public VoiceChannel(AudioFactory device, ResourceBank bank, int bankSize) {
        super(device, 0, bank, bankSize);
        this.bank = bank;
        // Every slot is created up front, so later loops read slot fields without null checks.
        voices = new CacheSlot[bankSize];

        for (int i = 0; i < bankSize; i++) {
            CacheSlot slot = new CacheSlot();
            voices[i] = slot;
        }

        voiceList = new ObjectArray(bankSize, bankSize);

    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // dispose every voice and hand its source back to the bank
        for (int i = 0, n = voiceList.getSize(); i < n; i++) {
            Voice voice = (Voice) voiceList.elementAt(i);
            if (voice != null) {
                AudioSource source = voice.getSource();
                voice.dispose();
                // Flag 32 selects returning the bank handle by index instead of unloading the
                // source.
                if (hasFlag(32)) {
                    int index = bank.indexOf(source);
                    if (index != -1) {
                        bank.releaseHandle(index, false);
                    }
                } else {
                    bank.unloadObject(source, true);
                }
            }
        }
    }

    private CacheSlot findSlot(int offset) {
        for (int i = 0; i < voices.length; i++) {
            CacheSlot slot = voices[i];
            if (slot.offset == offset) {
                return slot;
            }
        }
        return null;
    }

    private CacheSlot findSlotOf(Voice source) {
        for (int i = 0; i < voices.length; i++) {
            CacheSlot slot = voices[i];
            if (slot.handle == source) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public int updateVoice(int handleValue, float volume, float pan, int priority,
                           ChannelListener listener) {
        // The value passed in is a sequence id, matched against each slot's offset, not a sound
        // index.
        int offset = handleValue;
        CacheSlot slot = findSlot(offset);
        if (slot == null) {
            // An id that no slot holds returns 0 and is reported to the listener as released.
            handleValue = 0;
            if (listener != null) {
                listener.onVoiceReleased(this, offset);
            }
        } else {
            slot.handle.setGains(volume, pan);
            slot.length = priority;
            if (listener != null) {
                listener.onVoiceUpdated(this, offset, volume, pan, priority);
            }
        }
        return handleValue;
    }

    @Override
    public int releaseVoice(int voiceHandle, ChannelListener listener) {
        CacheSlot slot = findSlot(voiceHandle);
        if (slot != null) {
            slot.release();
        }
        if (listener != null) {
            listener.onVoiceReleased(this, voiceHandle);
        }
        // Returns 0 and notifies the listener even when no slot held the id, so a tracker that
        // stores this result stops tracking.
        return 0;
    }

    @Override
    public int loadSound(String path) {
        AudioSource source = (AudioSource) bank.loadObject(path, 10, 1);
        if (source == null) {
            return -1;
        }
        // A source already held by a voice reuses that voice and returns its index.
        int result = Voice.findIndexOf(voiceList, source);
        if (result != -1) {
            return result;
        }
        Voice voice = getDevice().createVoice(source);
        if (voice == null) {
            // Without a voice, the source goes back to the bank the same way onRelease returns it.
            if (hasFlag(32)) {
                int index = bank.indexOf(source);
                if (index != -1) {
                    bank.releaseHandle(index, false);
                }
            } else {
                bank.unloadObject(source, true);
            }
            return -1;
        }
        voice.setChannelIndex(getChannelIndex());
        // The new voice's index is the list size before adding: the first sound is 0, the next 1.
        result = voiceList.getSize();
        voiceList.add(voice);
        // Clearing ready lets the next prepareChannels call markReady again, which queues the new
        // detached voice.
        reset();
        setIndex(voiceList.getSize());
        return result;
    }

    @Override
    public int getVoicePosition(int voice) {
        Voice src = (Voice) voiceList.elementAt(voice);
        // A null list entry reports Integer.MIN_VALUE instead of a position.
        return src == null ? Integer.MIN_VALUE : src.getSource()
            .getPosition();
    }

    @Override
    public void markReady() {
        super.markReady();
        // Initially queue all the sounds
        for (int i = 0, n = voiceList.getSize(); i < n; i++) {
            Voice voice = (Voice) voiceList.elementAt(i);
            if (voice != null && voice.getState() == 0) {
                voice.markQueued();
            }
        }
    }

    @Override
    public void play() {
        super.play();
        for (int c = 0; c < voices.length; c++) {
            Voice voice = voices[c].handle;
            // Playing the channel moves voices in slots from state 2 to 3, and stop reverses only
            // that step.
            if (voice != null && voice.getState() == 2) {
                voice.markStopping();
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        for (int c = 0; c < voices.length; c++) {
            Voice voice = voices[c].handle;
            if (voice != null) {
                if (voice.getState() == 3) {
                    voice.markActive();
                }
            }
        }
    }

    @Override
    public void releaseVoices() {
        super.releaseVoices();
        for (int c = 0; c < voices.length; c++) {
            voices[c].release();
        }
    }

    @Override
    public void onVolumeChanged(float master) {
        super.onVolumeChanged(master);
        for (int c = 0; c < voices.length; c++) {
            Voice voice = voices[c].handle;
            if (voice != null) {
                // Only voices currently in slots have their gains reapplied.
                voice.applyGains();
            }
        }
    }

    @Override
    public final int playVoice(int sfx, float volume, float pan, int length, boolean loop,
                               ChannelListener listener) {
        if (sfx == -1) {
            // An unloaded sound gives 0, and so does a muted channel unless flag 16 is set.
            return 0;
        } else if (getVolume() == 0 && !hasFlag(16)) {
            return 0;
        }
        Voice sfxSrc = (Voice) voiceList.elementAt(sfx);
        // A slot already playing this voice is reused before any other is considered.
        CacheSlot slot = findSlotOf(sfxSrc);
        if (slot == null) {
            // first free or unloaded slot
            for (int i = 0; i < voices.length; i++) {
                slot = voices[i];
                if (slot.handle == null || !slot.isLoaded()) {
                    break;
                }
                slot = null;
            }
            if (slot == null) {
                // otherwise the first slot whose priority does not exceed the request
                for (int i = 0; i < voices.length; i++) {
                    CacheSlot next = voices[i];
                    int nl = next.length;
                    // slot is still null on the first match, so this takes the first slot whose
                    // priority is at most the request's. With lengths 5, 2 and 3, a request of 3
                    // picks the second slot, and a request of 1 finds none and returns 0.
                    if (nl <= length && (slot == null || nl < slot.length
                                         || nl == slot.length && next.offset < slot.offset)) {
                        slot = next;
                        break;
                    }
                }
            }
        }
        if (slot == null) {
            return 0;
        }
        Voice slotHandle = slot.handle;
        boolean change = false;
        int id;
        if (slotHandle == null) {
            id = nextSeq++;
            change = true;
        } else if (slotHandle == sfxSrc) {
            // A loop request for a voice already looping gets a new id, gains and priority only
            // when louder, without resetting its looping state; otherwise 0 is returned and
            // nothing changes.
            if (loop && sfxSrc.looping) {
                if (volume > sfxSrc.volume) {
                    id = nextSeq++;
                } else {
                    id = 0;
                    change = true;
                }
            } else {
                id = nextSeq++;
                change = true;
            }
        } else {
            // A displaced voice in state 2 is marked finished.
            if (slotHandle.getState() == 2) {
                slotHandle.markFinished();
            }
            id = nextSeq++;
            change = true;
        }
        if (id != 0) {
            sfxSrc.setGains(volume, pan);
            if (change) {
                sfxSrc.setLooping(loop);
            }
            slot.handle = sfxSrc;
            slot.length = length;
            // Ids come from nextSeq, so successive granted plays return 1, 2, 3 and so on.
            slot.offset = id;
            if (listener != null) {
                listener.onVoicePlayed(this, id, sfx, volume, pan, length, loop);
            }
        }
        return id;
    }

}
