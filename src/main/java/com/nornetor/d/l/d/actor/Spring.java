/*
 * Passes a transform, two delays and two element groups straight to TransformState, adding no
 * behavior.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.actor.ElementGroup;
import com.nornetor.actor.TransformState;
import com.nornetor.d.q.stack.Transform;

public class Spring extends TransformState
{
    public Spring(Transform trns,
           float delay,
           float delay2,
           ElementGroup active, ElementGroup anim)
    {
        super(trns, delay, delay2, active, anim);
    }
}
