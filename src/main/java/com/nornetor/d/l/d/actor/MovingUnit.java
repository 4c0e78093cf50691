/*
 * Base for launchable units that idle in states 100 and 101, periodically acquire a secondary id
 * from the body's LaunchOptions, and switch to state 2 on launch. Launcher callbacks drive the
 * states: onUnloaded puts the unit in state 100, onLoaded either resumes it after a freeze or
 * resets it to 0, and onLaunched hides it, enters state 2 and may request the tertiary id.
 * onKindSet uses one timer field, counting it down in state 100 and treating it as an elapsed
 * threshold in state 101.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.actor.BaseBody;
import com.nornetor.actor.GameEntityFactory;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.actor.ToggleTarget;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;

public abstract class MovingUnit extends ToggleTarget implements LaunchListener
{
    /**
     * Static one-element out buffer that requestById writes into; its value becomes the state-101
     * threshold, and all instances share it.
     */
    private static final int[] tmpOut = new int[1];

    private int timer;
    private boolean frozen;
    private int delay;

    public MovingUnit(GameEntityFactory def, int id, int variant, SpriteState state, SceneNode node)
    {
        super(def, id, variant, state, node);
        setDelay(-1);
    }

    public MovingUnit(MovingUnit rhs)
    {
        super(rhs);
    }

    protected final SpeedLimitedBody getSpeedBody()
    {
        return (SpeedLimitedBody) getDef();
    }

    @Override
    protected void onKindSet(int clock)
    {
        super.onKindSet(clock);

        // Nothing advances while the body has flag word (3, 8), while the unit is outside states
        // 100 and 101, or while it is frozen.
        if (!getBody().hasFlagWord(3, 8) && isActive() && !frozen)
        {
            if (state == 101)
            {
                if (getElapsed() >= timer)
                {
                    setState(100);
                    // Back in state 100, the next acquire waits for another 5000 of countdown.
                    timer = 5000;
                }
            }
            else if (timer > 0)
            {
                // Countdown floored at 0: timer 30 with clock 50 ends at 0, not -20, so the next
                // call reaches the acquire branch.
                timer -= clock;
                if (timer < 0)
                {
                    timer = 0;
                }
            }
            else
            {
                // Reached in state 100 with timer at 0; with no usable secondary the unit
                // re-checks on every call.
                final LaunchOptions p2 = getSpeedBody().getSecondary();
                // A secondary value of -1 means there is no secondary target to acquire.
                if (p2 != null && p2.secondary != -1)
                {
                    getAttachedSlot().requestById(p2.secondary, 2, false, tmpOut);
                    timer = tmpOut[0];
                    setState(101);
                }
            }
        }
    }

    @Override
    public void update(float horizontal, float vertical, float max)
    {
        super.update(horizontal, vertical, max);

        // With max 100, horizontal 30 and vertical 10 give 0.3 >= 0.25, 0.4 > 0.25 and 0.1 <=
        // 0.25, so both flags are true; vertical 40 clears the second flag.
        boolean horizontalMove = horizontal / max >= 0.25f;
        TypeNames.playLaunchEffect(this, horizontalMove,
                horizontalMove && (horizontal + vertical) / max > 0.25f && vertical / max <= 0.25f);
    }

    @Override
    public void onBuilt(Launcher launcher)
    {
    }

    @Override
    public void onLoaded(Launcher launcher, TargetActor next, boolean wasFrozen)
    {
        if (wasFrozen)
        {
            frozen = false;
            setState(100);
            // The 2000 countdown delays the first secondary acquire after resuming from a freeze.
            timer = 2000;
        }
        else
        {
            getAttachedSlot().reset();
            setState(0);
        }
    }

    @Override
    public void onUnloaded(Launcher launcher, TargetActor next, boolean frozen)
    {
        // A frozen unit stops advancing in onKindSet and resets its attached slot; an unfrozen one
        // counts down 2000 before acquiring.
        this.frozen = frozen;
        if (frozen)
        {
            getAttachedSlot().reset();
        }
        else
        {
            timer = 2000;
        }
        if (state != 100)
        {
            setState(100);
        }
    }

    @Override
    public void onAmmoSelected(Launcher launcher, TargetActor next)
    {
    }

    @Override
    public void onLaunched(Launcher launcher, TargetActor from, Vector3 at, float dt)
    {
        setAllHidden(true);
        setState(2);

        final LaunchOptions p2 = getSpeedBody().getSecondary();
        // A tertiary value of -1 skips the acquire on launch.
        if (p2 != null && p2.tertiary != -1)
        {
            getAttachedSlot().requestById(p2.tertiary, 2, false, null);
        }
    }

    @Override
    protected void onActiveChanged(BaseBody target, boolean hit, boolean broke)
    {
        super.onActiveChanged(target, hit, broke);
        // Flag 8388608, which Spinner sets, blocks removal. The slot is removed from the scene only
        // when the unit did not break, is not solid, and is still one of the scene's slots.
        if (state == 2 && !hasFlag(8388608))
        {
            final BattleScene scene = (BattleScene) target;
            if (!broke && !isSolid() && scene.hasSlot(this))
            {
                scene.removeSlot(this);
            }
        }
    }

    protected final boolean isActive()
    {
        return state == 100 || state == 101;
    }

    public void setDelay(int delay)
    {
        this.delay = delay;
    }

    public boolean canAct()
    {
        return false;
    }


}
