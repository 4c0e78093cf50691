/*
 * Adds sound channel creation to the factory: type 1401 builds a VoiceChannel on the bank from
 * getRenderState, and every other type falls back to the parent.
 */
package com.nornetor.audio;

import com.nornetor.engine.core.GameEngine;

/**
 * Audio factory that creates voice channels.
 * 
 */
public class DefaultAudioFactory extends AudioFactory {

    protected DefaultAudioFactory(GameEngine engine) {
        super(engine);
    }

    @Override
    protected Object createObject(int type, int handle, Object attr) {
        Object object = null;
        switch (type) {
            case 1401: {
                // attr must be an Integer; it becomes the slot count.
                object = new VoiceChannel(this, getRenderState(), (Integer) attr);
            }
        }
        return object == null ? super.createObject(type, handle, attr) : object;
    }
}
