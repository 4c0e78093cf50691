package com.nornetor.audio;

import com.nornetor.d.node.PoolableNode;

/**
 * The representation of an audio source, which is shared by all the voice instances by
 * being contained in a shared resource bank.
 * 
 */
public abstract class AudioSource extends PoolableNode {

    private int position;
    private int firstHandle = -1;
    private int secondHandle = -1;
    
    protected AudioSource(AudioFactory device) {
        super(device, 1402);
        // The position stays 0 until setPosition is called; VoiceChannel reports it as the voice's
        // position.
        addFlags(16);
    }
    
    public final void setPosition(int p) {
        position = p;
    }
    
    public final int getPosition() {
        return position;
    }

}
