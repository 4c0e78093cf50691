package com.nornetor.engine.core;

import com.nornetor.engine.ui.animation.AnimationState;

/**
 * Receives the animation state each time it changes.
 */
public interface StateListener
{
    void onStateChanged(AnimationState state);
}
