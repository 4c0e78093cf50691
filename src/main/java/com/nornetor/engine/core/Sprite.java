/*
 * Holds a fixed width and height, a set of flag bits and a ScreenParams owner. The shorter
 * constructors chain down to the four-argument one, and copy produces a new Sprite with the same
 * flags, size and owner.
 */
package com.nornetor.engine.core;

import com.nornetor.d.flags.FlagHolder;
import com.nornetor.d.listeners.Copyable;

public class Sprite extends FlagHolder implements Copyable
{
    private final int width, height;
    private ScreenParams owner;
    
    public Sprite (int width, int height, int state, ScreenParams canvas)
    {
        super ();
        this.width = width;
        this.height = height;
        addFlags (state);
        owner = (canvas);
    }
    
    public Sprite (int baseline, int ascent, ScreenParams canvas)
    {
        // Passes baseline as width, 0 as height and ascent as the flag bits.
        this (baseline, 0, ascent, canvas);
    }
    
    public Sprite (int baseline, int ascent)
    {
        // Supplies a newly created ScreenParams as owner.
        this (baseline, ascent, new ScreenParams());
    }
    
    public Sprite (int ascent, ScreenParams canvas)
    {
        // Results in width 0x772, height 0 and ascent as the flag bits.
        this (0x772, ascent, canvas);
    }

    public Sprite(Sprite source)
    {
        // The FlagHolder copy constructor takes the flags; the owner object is shared, not copied.
        super (source);
        width = source.width;
        height = source.height;
        owner = (source.owner);
    }

    @Override
    public Object copy()
    {
        return new Sprite (this);
    }

    public final int getWidth ()
    {
        return width;
    }

    public final int getHeight ()
    {
        return height;
    }

    public final ScreenParams getOwner ()
    {
        return owner;
    }
}
