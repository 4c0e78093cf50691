/*
 * Launchable unit that starts spinning when matched: it takes a signed speed from its filter's
 * scale vector, releases its slot, and on each tick sets the filter direction from that speed
 * until a hit clears the spin. Its flag 8388608 keeps MovingUnit from removing the slot when the
 * unit goes inactive.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Target;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;

public class Spinner extends MovingUnit implements Impactable
{
    private static Vector3 tmpVec = new Vector3();

    private int spinTicks;
    private float spinSpeed;

    protected Spinner(SpriteLayerBase data, int id, int sub, SpriteState state, SceneNode parent)
    {
        super(data, id, sub, state, parent);
        addFlags(8388608);
        setImpulse(3.0f);
    }

    public Spinner(Spinner rhs)
    {
        super(rhs);
        spinTicks = rhs.spinTicks;
        spinSpeed = rhs.spinSpeed;
    }

    @Override
    public Object copy()
    {
        return new Spinner(this);
    }

    @Override
    public void onLaunched(Launcher launcher, TargetActor entity, Vector3 target, float clock)
    {
        super.onLaunched(launcher, entity, target, clock);
        getFilter().setFrame(-6.2831855f);
    }

    @Override
    public void onHit(Target contact, TargetActor actor)
    {
        super.onHit(contact, actor);
        if (spinTicks > 0)
        {
            spinTicks = 0;
        }
    }

    @Override
    public final boolean matches(Vector3 vcAt)
    {
        if (canSpin())
        {
            spin();
            spawnFrame(1);
            return true;
        }
        return false;
    }

    protected boolean canSpin()
    {
        // Flag 2097152 blocks spinning, and a running spin must first be cleared by onHit, the
        // only place that sets spinTicks back to 0.
        return !hasFlag(2097152) && spinTicks == 0;
    }

    protected void spin()
    {
        Controller2 c = getFilter();
        c.setScaleVector(tmpVec);
        // Speed is length times 50: length 2 gives 100, negated to -100 when the vector's x is
        // positive.
        spinSpeed = c.getLength() * 50f;
        if (tmpVec.x > 0)
        {
            spinSpeed = -spinSpeed;
        }
        spinTicks = 100000;
        ((BattleScene) getBody()).releaseSlot((TargetActor) this);
    }

    @Override
    protected void onKindSet(int clock)
    {
        super.onKindSet(clock);
        if (spinTicks > 0)
        {
            Controller2 body = getFilter();
            // Only x is written, scaled by clock divided by the body's getMsPerTick.
            tmpVec.x = spinSpeed * clock / getBody().getMsPerTick();
            body.setDirection(tmpVec);
        }
    }
}
