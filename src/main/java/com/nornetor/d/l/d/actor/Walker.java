/*
 * MovingUnit whose impulse is inversely proportional to its filter length and whose fixture has
 * scaleX set to 1/8.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.actor.ScaledEntity;
import com.nornetor.actor.SpriteState;
import com.nornetor.d.q.scene2.Track;
import com.nornetor.d.scene.SceneNode;

public class Walker extends MovingUnit
{
    protected Walker(SpriteLayerBase def, int id, int sub, SpriteState state, SceneNode parent)
    {
        super(def, id, sub, state, parent);
        // Example: a filter length of 0.6 gives 1.8 / 0.6 = 3.
        setImpulse(1.8f / getFilter().getLength());
    }

    public Walker(Walker rhs)
    {
        super(rhs);
    }

    @Override
    public Object copy()
    {
        return new Walker(this);
    }

    @Override
    protected Track createFixture(SpriteState state, ScaledEntity data)
    {
        Track t = super.createFixture(state, data);
        t.scaleX = 1.0f / 8;
        return t;
    }
}
