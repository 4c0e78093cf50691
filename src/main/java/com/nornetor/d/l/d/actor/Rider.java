/*
 * Controllable node that is either mounted on a ControlledVehicle or aiming at a Rotator, moved
 * each tick by held keys inside the scene bounds and driven by DelayedEvent input through setNode.
 * Mounting sets the scene root to state 108, and dismounting restores 100 only if the root is
 * still at 108. mountOn clears any target, while dismount(true) can pass control to a target the
 * mount chooses. reset and release end whichever mode is active and then call playEnd.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.d.pool.Poolable;
import com.nornetor.actor.BaseBody;
import com.nornetor.actor.GameEntityFactory;
import com.nornetor.actor.ProjectedNode;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.input.event.InputManager;
import com.nornetor.d.al.b.events.DelayedEvent;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;

public class Rider extends com.nornetor.actor.SceneNode
{
    private Rotator target;
    private ControlledVehicle mount;

    public Rider(GameEntityFactory data, int id, int sub, SpriteState state,
                 SceneNode parent)
    {
        super(data, id, sub, state);
        addFlagsAt(2, 128);
        initChildrenWithFlag(1, false);
        setChild(parent);
        getDefaultComponent().setMode(319);
        // Passing true hides the node when flag 1024 is set, without the hit search.
        playEnd(true);
    }

    @Override
    protected void onRelease()
    {
        super.onRelease();
    }

    public void mountOn(ControlledVehicle source, Vector3 at)
    {
        mount = source;
        target = null;
        setPosition(at);
        ((BattleScene) getBody()).getRootNode().setState(108);
    }

    public final boolean hasMount()
    {
        return mount != null;
    }

    /**
     * Requires a mount, which callers check with hasMount first; with clear true the mount's
     * chosen aim becomes the target, and the null position keeps the node where it is.
     */
    protected void dismount(boolean clear)
    {
        if (clear)
        {
            TargetActor chosen = mount.chooseAim(true);
            if (chosen instanceof Rotator)
            {
                setTarget((Rotator) chosen, null);
            }
        }
        else
        {
            mount.chooseAim(false);
        }
        mount = null;
        ProjectedNode body = ((BattleScene) getBody()).getRootNode();
        // Undoes only the state that mountOn set, leaving any other root state alone.
        if (body.getState() == 108)
        {
            body.setState(100);
        }
    }

    public void setTarget(Rotator r, Vector3 at)
    {
        target = r;
        setPosition(at);
    }

    /**
     * True while aiming at a target; reset, setNode and onKindSet use it as the aiming test.
     */
    public final boolean getLabels()
    {
        return target != null;
    }

    protected void clearTarget()
    {
        target = null;
    }

    /**
     * Moves the node to the given position, if any, and enables it.
     */
    public void setPosition(Vector3 at)
    {
        if (at != null)
        {
            getValidTransform().setPositionVector(at);
        }
        setVisible(true);
    }

    public void reset(boolean rotating)
    {
        // A target takes precedence: if both are set, only the target is cleared, and a mount is
        // dropped without taking its aim.
        if (getLabels())
        {
            clearTarget();
        }
        else if (hasMount())
        {
            dismount(false);
        }

        playEnd(rotating);
    }

    public final void release()
    {
        reset(false);
    }

    /**
     * Hides the node when flag 1024 is set; unless dismounting, first looks
     * for a hit around the offset position.
     */
    public void playEnd(boolean dismounting)
    {
        if (hasFlag(1024))
        {
            if (!dismounting)
            {
                BaseBody body = getBody();
                // Pooled vector; each obtain in this class is matched by Vector3.release before
                // the method returns.
                Vector3 at = Vector3.obtain();
                applyOffset(at);
                // Search radius is 1.25 times half the bounds width: a width of 40 gives 25.
                body.findHit(at,
                        getBounds().getWidth() / 2 * 1.25f,
                        20008, null);
                Vector3.release();
            }

            setVisible(false);
        }
    }

    /**
     * Writes the node's offset position into out.
     */
    protected void applyOffset(Vector3 out)
    {
        getTransform().getVector(out);
    }

    @Override
    public void setNode(Poolable source)
    {
        BaseBody body = getBody();

        // Events are ignored once pooled or while the body has observers; each handled branch
        // records this node on the event with setData.
        if (!source.pooled && !body.hasObservers())
        {
            if (source instanceof DelayedEvent)
            {
                DelayedEvent event = (DelayedEvent) source;
                if (source.index == 1)
                {
                    // Index 1 with key 65540 fires at the offset position through the target's
                    // matches and then stops aiming; key 65541 releases in either mode.
                    if (event.keyCode == 65540)
                    {
                        if (getLabels())
                        {
                            Vector3 at = Vector3.obtain();
                            applyOffset(at);
                            target.matches(at);
                            clearTarget();
                            Vector3.release();
                            source.setData(this);
                        }
                    }
                    else if (event.keyCode == 65541)
                    {
                        release();
                        source.setData(this);
                    }
                }
                else if (source.index == 2)
                {
                    if (event.keyCode == 65540)
                    {
                        if (hasMount())
                        {
                            // When the event's elapsed value is below the manager's getMaxEvents,
                            // the node hands over to the mount's chosen aim; otherwise it is
                            // released.
                            if (event.elapsed() < event.getManager()
                                    .getMaxEvents())
                            {
                                dismount(true);
                            }
                            else
                            {
                                release();
                            }
                            source.setData(this);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onKindSet(int clock)
    {
        super.onKindSet(clock);
        BattleScene scene = ((BattleScene) getBody());
        boolean moving = hasMount(), aiming = getLabels();

        if (moving || aiming)
        {
            InputManager input = InputManager.getInstance();
            float x = 0, y = 0;

            // If both keys of a pair are held, 65538 wins over 65539 for x and 65536 wins over
            // 65537 for y.
            if (input.isKeyDown(65538))
            {
                x = -1.0f;
            }
            else if (input.isKeyDown(65539))
            {
                x = 1.0f;
            }

            if (input.isKeyDown(65536))
            {
                y = 1.0f;
            }
            else if (input.isKeyDown(65537))
            {
                y = -1.0f;
            }

            Transform t = getValidTransform();
            if (x != 0.0f || y != 0.0f)
            {
                // Each axis moves by toScaled(clock / 1000 * 30), so clock 50 gives toScaled(1.5),
                // and the result is clamped to the scene bounds.
                float scale = getBody().toScaled(clock / 1000.0f * 30);

                BoundingBox bounds = scene.getBounds();
                Vector3 at = Vector3.obtain();
                t.getVector(at);

                at.x += x * scale;
                at.y += y * scale;

                bounds.clampPoint(at);
                t.setPositionVector(at);

                Vector3.release();
            }

            if (moving)
            {
                int score = input.getKeyDuration(0x10004);

                // A duration of Integer.MIN_VALUE is skipped; a duration at or above the scene's
                // max score releases the node.
                if (score != Integer.MIN_VALUE && score >= scene.getMaxScore())
                {
                    release();
                }
                else
                {
                    // The scale pulses between 0.9 and 1.1 with a period of 1000 elapsed: elapsed
                    // 250 gives sin(π/2) * 0.1 + 1 = 1.1.
                    float scale = (float) Math.sin(
                            (getElapsed() % 1000) / 1000.0f * 6.2831855f)
                            * 0.1f;
                    t.setUniformScale2D(scale + 1.0f);
                }
            }
        }
    }
}
