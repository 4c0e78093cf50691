/*
 * Builds Android-backed audio objects and loads sound assets into MediaPlayer instances.
 * createObject maps type codes to handles, voices and SoundPool banks, and falls back to the base
 * factory. load opens the asset, wraps the player in a handle, caches it against the resource and
 * prepares it asynchronously. The prepared and error callbacks find the resource again by player
 * through that cache, so caching must happen before prepareAsync.
 */
package com.nornetor.android.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.nornetor.android.resource.asset.AssetStreams;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.audio.AudioSource;
import com.nornetor.audio.DefaultAudioFactory;
import com.nornetor.d.resource.CachedResource;

import java.io.IOException;

public class MediaPlayerManager extends DefaultAudioFactory implements
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private Context context;

    protected MediaPlayerManager(GameEngine manager, Context context) {
        super(manager);
        this.context = context;
    }

    /**
     * Type 1402 wraps a MediaPlayer in a handle, 1400 builds a voice over a handle, and 1401 with
     * subType 1 builds a SoundPool bank whose origin is the stream count boxed as an Integer. Any
     * other combination, including 1401 with another subType, goes to the base factory.
     */
    @Override
    protected Object createObject(int type, int subType, Object origin) {
        Object ret = null;
        switch(type) {
            case 1402:
                ret = new MediaPlayerHandle(this, (MediaPlayer)origin);
                break;
            case 1400:
                ret = new MediaPlayerVoice(this, subType, (MediaPlayerHandle)origin);
                break;
            case 1401:
                if (subType == 1) {
                    int numStreams = (Integer)origin;
                    ret = new SoundPoolBank(this, getRenderState(), numStreams);
                }
                break;
        }
        if (ret == null) {
            ret = super.createObject(type, subType, origin);
        }
        return ret;
    }

    /**
     * On success the resource gets event 1 with the handle at once, then a later event 0 from
     * onPrepared or onError. On IOException it gets event 0 with null, and any player already
     * created is released.
     */
    @Override
    public void load(CachedResource rsrc) throws IOException {
        AssetFileDescriptor fd = null;
        MediaPlayer player = null;
        try {
            fd = AssetStreams.openAssetFd(context, rsrc.getName());
            player = new MediaPlayer();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The descriptor is closed once setDataSource has it, and fd is nulled first so the
            // catch block does not close it a second time.
            AssetFileDescriptor opened = fd;
            fd = null;
            opened.close();
            final AudioSource pb = (AudioSource)newObjectWithData(1402, player);
            // Must precede prepareAsync, since both callbacks look the resource up through
            // getCached(player).
            cacheResource(rsrc, player);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            player.prepareAsync();
            rsrc.notifyEvent(1, pb);
        } catch (IOException ioe) {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException ignored) {
                }
            }
            if (player != null) {
                player.release();
            }
            rsrc.notifyEvent(0, (Object) null);
        }
    }

    protected final Context getAndroidContext() { return this.context; }

    @Override
    public void onPrepared(MediaPlayer player) {
        CachedResource cached = getCached(player);
        AudioSource source = (AudioSource)cached.getObject();
        // Once prepared, the player's duration in milliseconds is passed to setPosition. Event 0
        // fires even when the cached object is null.
        if (source != null) {
            source.setPosition(player.getDuration());
        }
        cached.notifyEvent(0, source);
    }

    /**
     * Returning true tells MediaPlayer the error was handled, so its completion listener is not
     * invoked for this error.
     */
    @Override
    public boolean onError(MediaPlayer player, int extra, int extra2) {
        getCached(player).notifyEvent(0, (Object) null);
        return true; // handled
    }
}
