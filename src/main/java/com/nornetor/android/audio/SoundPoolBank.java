/*
 * Sound channel backed by one SoundPool. loadSound turns asset paths into sound ids and records a
 * SoundSlot with the path, parsed chunk header and buffer size. playVoice, updateVoice and
 * releaseVoice start, adjust and stop streams. Playback is posted to the activity's UI thread, so
 * playVoice returns -1 instead of a stream id, and the real id reaches callers only through
 * ChannelListener.onVoicePlayed.
 */
package com.nornetor.android.audio;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.nornetor.android.app.ActivityHost;
import com.nornetor.android.resource.asset.AssetStreams;
import com.nornetor.arrays.ArrayFactory;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.audio.AudioMath;
import com.nornetor.audio.ChannelListener;
import com.nornetor.audio.ChunkHeader;
import com.nornetor.audio.SoundChannel;
import com.nornetor.core.io.BinaryInputStream;
import com.nornetor.d.log.Logger;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.d.text.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SoundPoolBank extends SoundChannel {

    /**
     * Sized to the constructor's stream count and set to null on release, after which any call
     * that touches the pool throws NullPointerException.
     */
    private SoundPool soundPool;
    private int firstSlot, lastSlot;
    /**
     * The factory makes the backing array a SoundPool-typed SoundSlot[], so getArray can be cast;
     * only entries below getSize are read.
     */
    private ObjectArray slots = new ObjectArray(32, 64, new ArrayFactory() {
        @Override
        public Object[] newArray(int size) {
            return new SoundSlot[size];
        }});
    /**
     * The object returned by parent.getContext() must be an ActivityHost, or the constructor
     * throws ClassCastException.
     */
    private final Activity activity;

    public SoundPoolBank(MediaPlayerManager parent, ResourceBank resources, int numStreams) {
        super(parent, 1, resources, numStreams);
        activity = ((ActivityHost)(parent.getContext())).getActivity();
        soundPool = new SoundPool(numStreams, AudioManager.STREAM_MUSIC, 0);
        // Pan scratch used only by updateVoice; playVoice allocates its own pair per call.
        volumes = new float[2];
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        soundPool.release();
        soundPool = null;
    }

    /**
     * Linear search returning the first slot with that sound id, or null, which getVoicePosition
     * turns into Integer.MIN_VALUE.
     */
    private SoundSlot findSlotById(int soundId) {
        SoundSlot[] theSlots = (SoundSlot[])slots.getArray();
        SoundSlot slot;
        for (int i = 0, count = slots.getSize(); i < count; ++i) {
            slot = theSlots[i];
            if (slot.soundId == soundId) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Finding an existing slot lets a repeated load of the same path reuse its sound id instead of
     * loading again.
     */
    private SoundSlot findSlotByPath(String path) {
        SoundSlot[] theSlots = (SoundSlot[])slots.getArray();
        SoundSlot slot;
        for (int i = 0, count = slots.getSize(); i < count; ++i) {
            slot = theSlots[i];
            if (path.equals(slot.path)) {
                return slot;
            }
        }
        return null;
    }

    // asset paths that failed to load, so they are not tried multiple times
    static private final ObjectArray smallPool = new ObjectArray(16, 32);

    /**
     * Returns the SoundPool sound id, or -1 when the path is on the failed list or loading throws
     * IOException. A path with no scheme is treated as an asset. A path missing a scheme or an
     * extension is resolved again with its own extension, or the device default for code 10 if it
     * has none.
     */
    @Override
    public int loadSound(String path) {
        int soundId = -1;
        AssetFileDescriptor fd;
        String srcType = null;
        try {
            srcType = PathUtil.getScheme(path); // assume assets if no type found
            String ext = PathUtil.getExtension(path);
            if (srcType == null || ext == null) {
                if (srcType == null) {
                    srcType = "assets";
                }
                path = PathUtil.resolvePath(
                        null
                        , path, ext == null ? getDevice().getDefaultName(10) : ext);
            }
            // Both the check and the recording use the resolved path, so they compare like with
            // like.
            if (!StringUtils.contains(smallPool,  path)) {
                SoundSlot slot;
                if ((slot = findSlotByPath(path)) != null) {
                    soundId = slot.soundId;
                } else {
                    Context context = ((MediaPlayerManager) getDevice()).getAndroidContext();
                    fd = AssetStreams.openAssetFd(context, path);
                    soundId = soundPool.load(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength(), 1);
                    fd.close();
                    reset();
                    setIndex(getIndex() + 1);
                    slot = new SoundSlot(soundId, path);
                    // The header is read from a separate stream of the same asset, and its buffer
                    // size becomes the value getVoicePosition reports.
                    slot.sample = loadWavHeader(path, context);
                    slot.duration = slot.sample.getBufferSize();
                    slots.add(slot);
                }
            }
        } catch (IOException ioe) {
            // Only asset paths go on the failed list; other schemes are tried again on the next
            // call.
            if ("assets".equals(srcType)) {
                smallPool.add(path); // prevent future retries
            }
        }
        return soundId;
    }

    // runs on the UI thread, posted from playVoice
    private final int playSound(int soundId, float volume, float pan, float[] volumes,
            int priority, boolean looping, ChannelListener listener) {
        // Each side gets volume times its pan factor. Loop count -1 repeats until stopped, 0 plays
        // once, and the rate is 1.0. A failed play yields stream id 0, which still reaches the
        // listener.
        int streamId = soundPool.play(soundId, volume * volumes[0], volume * volumes[1], priority,
                (looping ? -1 : 0), 1.0f);
        if (listener != null) {
            listener.onVoicePlayed(this, streamId, soundId, volume, pan, priority, looping);
        }
        return streamId;
    }

    private final float[] volumes;

    @Override
    public final int playVoice(final int soundId, final float volume, final float pan, final int priority,
            final boolean looping, final ChannelListener listener) {
        int retVal = 0;
        // Example: volume 0.5 on a channel at 0.8 gives 0.4. A product of 0 plays only when flag
        // 16 is set; otherwise nothing is posted and 0 is returned.
        final float scaledVolume = volume * this.getVolume();
        if (scaledVolume > 0 || hasFlag(16)) {
            // Pan factors go into an array of this call's own, read when the runnable runs.
            final float[] volumes = new float[2];
            AudioMath.computePan(pan, volumes);
            // Posting defers the play, so the stream id is not known when this method returns.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playSound(soundId, scaledVolume, pan, volumes, priority, looping, listener);
                }
            });
            retVal = -1;
        }
        return retVal;
    }

    @Override
    public final int updateVoice(int streamId, float gain, float pan, int priority, ChannelListener listener) {
        // Runs on the caller's thread. Example: gain 0.5 with master 0.8 gives 0.4, and pan
        // factors of 1.0 and 0.6 then set 0.4 and 0.24.
        float masterVolume = getVolume();
        AudioMath.computePan(pan, this.volumes);
        gain *= masterVolume;
        soundPool.setVolume(streamId, gain * this.volumes[0], gain * this.volumes[1]);
        soundPool.setPriority(streamId, priority);
        if (listener != null) {
            listener.onVoiceUpdated(this, streamId, gain, pan, priority);
        }
        return streamId;
    }

    @Override
    public int releaseVoice(int streamId, ChannelListener listener) {
        // Returns 0 whatever the stop did.
        soundPool.stop(streamId);
        if (listener != null) {
            listener.onVoiceReleased(this, streamId);
        }
        return 0;
    }

    @Override
    public final int getVoicePosition(int id) {
        SoundSlot slot = findSlotById(id);
        return slot == null ? Integer.MIN_VALUE : slot.duration;
    }

    private void pauseAll() {
        this.soundPool.autoPause();
    }

    /**
     * play calls autoPause on every stream after the base play, and stop calls autoResume after
     * the base stop; releaseVoices also pauses them.
     */
    @Override
    public void play() {
        super.play();
        this.pauseAll();
    }

    @Override
    public void stop() {
        super.stop();
        this.soundPool.autoResume();
    }

    @Override
    public void releaseVoices() {
        super.releaseVoices();
        this.soundPool.autoPause();
    }

    @Override
    public void onVolumeChanged(float volume) {
        super.onVolumeChanged(volume);
        float gain = volume;
        // Walks stream ids from firstSlot to lastSlot inclusive, so firstSlot 3 and lastSlot 5 set
        // 3, 4 and 5; nothing happens while firstSlot is 0.
        int streamId = firstSlot;
        if (streamId != 0) {
            while (streamId <= lastSlot) {
                soundPool.setVolume(streamId++, gain, gain);
            }
        }
    }

    /**
     * Parses a ChunkHeader from the start of the asset, hands a missing file to
     * Logger.throwIOException, and closes the stream in the finally block.
     */
    private ChunkHeader loadWavHeader(String path, Context context) throws IOException {
        ChunkHeader header = null;
        InputStream in = null;
        try {
            if ((in = context.getAssets().open(AssetStreams.assetPath(path))) != null) {
                BinaryInputStream stream = new BinaryInputStream(in);
                header = new ChunkHeader(stream);
                stream.close();
            }
        } catch (FileNotFoundException fnfe) {
            Logger.throwIOException("AudioBankNative", "loadWAVHeader", fnfe.getMessage());
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return header;
    }
}
