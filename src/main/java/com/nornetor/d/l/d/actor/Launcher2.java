/*
 * Actor with zero impulse that, when its power is nonzero, redirects a source-damaged target along
 * that target's own scale vector resized to power. It then sits in state 100 until getElapsed
 * reaches lifetime (500 by default) and falls back to state 0. The default power comes from
 * setPowerFromMass, using the filter's total length and the body's scaling.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.actor.ScaledEntity;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Source;
import com.nornetor.d.q.scene2.Track;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;

public class Launcher2 extends TargetActor
{
    /**
     * Static and shared by every instance; its contents only matter within one applySourceDamage
     * call.
     */
    private static final Vector3 scratchVec = new Vector3();

    private float power;
    private int lifetime;

    protected Launcher2(SpriteLayerBase data, int id, int sub, SpriteState state, SceneNode parent)
    {
        super(data, id, sub, state, parent);
        setImpulse(0.0f);
        addFlags(4194304);
        setPowerFromMass(2.6f);
        setLifetime(500);
    }

    public Launcher2(Launcher2 rhs)
    {
        super(rhs);
        power = rhs.power;
        lifetime = rhs.lifetime;
    }

    @Override
    public Object copy()
    {
        return new Launcher2(this);
    }

    @Override
    protected Track createFixture(SpriteState state, ScaledEntity data)
    {
        Track t = super.createFixture(state, data);
        t.scaleX = 0;
        t.skewX = 1.0f;
        return t;
    }

    public void setPower(float f)
    {
        power = f;
    }

    public final void setPowerScaled(float base)
    {
        setPower(getBody().toScaled(base));
    }

    public final void setPowerFromMass(float base)
    {
        float scale = getBody().toScaled(1.0f);
        scale *= scale;
        // Power is sqrt(total length) divided by toScaled(1) squared, times base: total length 16
        // and toScaled(1) = 2 give 4 / 4 * 2.6 = 2.6.
        setPower((float) Math.sqrt(getFilter().getTotalLength()) / scale * base);
    }

    public void setLifetime(int i)
    {
        lifetime = i;
    }

    public final int getLifetime()
    {
        return lifetime;
    }

    @Override
    public float applySourceDamage(Source entity, TargetActor target)
    {
        if (power != 0)
        {
            Controller2 c = target.getFilter();
            c.setScaleVector(scratchVec);
            float length = scratchVec.length();
            // A zero-length vector is passed on unscaled instead of dividing by zero; otherwise
            // scaling by power / length makes its length equal power, e.g. length 4 and power 2
            // scale by 0.5.
            if (length != 0)
            {
                scratchVec.scale(power / length);
            }
            c.setAxis(scratchVec);
            getAttachedSlot().requestDefault(12);
            setState(100);
        }
        // Always reports zero damage, whether or not the target was redirected.
        return 0;
    }

    @Override
    public void onKindSet(int clock)
    {
        super.onKindSet(clock);
        if (state == 100)
        {
            if (getElapsed() >= lifetime)
            {
                setState(0);
            }
        }
    }


}
