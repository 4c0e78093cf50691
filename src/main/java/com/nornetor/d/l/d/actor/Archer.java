/*
 * Launchable unit that is solid in state 2 and, when matched there, releases its slot in the
 * BattleScene and drops to state 1. MovingUnit.onLaunched puts it into state 2. Because isSolid is
 * true there, MovingUnit.onActiveChanged leaves its slot in place. Launching plays sound slot 13
 * through this instance's ChannelTracker, and registerChildren ticks that tracker before asking
 * the scene to implode or explode with the stored range.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.audio.ChannelTracker;
import com.nornetor.actor.RotateToVelocity;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;

public class Archer extends MovingUnit implements Impactable
{
    private int cooldown;
    private float range;
    /**
     * A field initializer, so each copy gets its own tracker rather than sharing the original's.
     */
    private final ChannelTracker scratch = new ChannelTracker();

    public Archer(Archer rhs)
    {
        super(rhs);
        cooldown = rhs.cooldown;
        range = rhs.range;
    }

    protected Archer(SpriteLayerBase def, int id, int sub, SpriteState state, SceneNode parent)
    {
        super(def, id, sub, state, parent);
        // At Integer.MAX_VALUE the timed exit in onKindSet fires only once elapsed reaches that
        // value, so leaving state 2 in practice needs matches or a lower setCooldown.
        setCooldown(Integer.MAX_VALUE);

        // Subs 0 and 2 share range 1.0 and impulse 4.5; every other sub, negatives included, gets
        // range 1.5 and impulse 6.0.
        if (sub == 0)
        {
            setRange(1.0f);
            setImpulse(4.5f);
        }
        else if (sub == 2)
        {
            setRange(1.0f);
            setImpulse(4.5f);
        }
        else
        {
            setRange(1.5f);
            setImpulse(6.0f);
        }
        addBehavior(new RotateToVelocity());
    }

    @Override
    public Object copy()
    {
        return new Archer(this);
    }

    public void setCooldown(int cooldown)
    {
        this.cooldown = cooldown;
    }

    public void setRange(float value)
    {
        range = value;
    }

    @Override
    public void onLaunched(Launcher launcher, TargetActor entity, Vector3 target, float clock)
    {
        super.onLaunched(launcher, entity, target, clock);
        getBody().getSoundManager().playSlotAt(13, -1, 2, true, null, scratch);
    }

    @Override
    public boolean isSolid()
    {
        return state == 2;
    }

    @Override
    protected void onKindSet(int clock)
    {
        super.onKindSet(clock);

        // Once getElapsed reaches cooldown the unit returns to state 1, which also makes isSolid
        // false.
        if (state == 2)
        {
            if (getElapsed() >= cooldown)
            {
                setState(1);
            }
        }
    }

    @Override
    public final boolean matches(Vector3 vcAt)
    {
        if (state == 2)
        {
            ((BattleScene) getBody()).releaseSlot((TargetActor) this);
            setState(1);
            return true;
        }
        return false;
    }

    @Override
    protected void registerChildren()
    {
        super.registerChildren();

        BattleScene scene = ((BattleScene) getBody());
        scratch.tick();

        // Sub 0 (PRECISION) implodes and every other sub explodes. Both use this
        // archer's range.
        if (getY() == 0)
        {
            scene.implode(this, true, range);
        }
        else
        {
            scene.explode(this, true, range);
        }
    }
}
