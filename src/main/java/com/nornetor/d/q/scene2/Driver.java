/*
 * Abstract link between two controllers, first at stage 0 and second at stage 1, that attaches
 * itself to a Scene once both controllers have one. Linking registers the driver as a listener on
 * the controller, so Controller2.setTarget reaches it through onLinkChanged. updateLinks then
 * either applies applyTo to a transform built from both actors' transforms and takes the first
 * controller's scene, or unlinks both sides and detaches. isReady feeds
 * Controller2.hasActiveListeners.
 */
package com.nornetor.d.q.scene2;

import com.nornetor.actor.ConnectedEntity;
import com.nornetor.actor.JointedEntity;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.listeners.Copyable;
import com.nornetor.d.listeners.Readiness;
import com.nornetor.d.q.stack.Transform;

public abstract class Driver implements Readiness, Copyable {

    private boolean active;
    private Scene target;
    protected Object userData;
    protected Controller2 first, second;
    protected boolean enabled;

    protected abstract void init();

    public void setUserData(final Object userData) {
        this.userData = userData;
    }

    public Driver() {
    }

    protected abstract boolean isValid();

    public Driver(final Driver other) {
        enabled = other.enabled;
    }

    /**
     * onDetach runs only when a non-null target is being cleared; init runs when attaching and
     * isValid reports false.
     */
    public void setTarget(Scene c) {
        if (c == null && getTarget() != null) {
            onDetach();
        }
        target = c;
        if (c != null && !isValid()) {
            init();
        }
    }

    protected abstract void onDetach();

    public final Scene getTarget() {
        return target;
    }

    @Override
    public boolean isReady() {
        return (target != null);
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return active;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    protected abstract void applyTo(final Transform t);

    /**
     * Moves this driver from the old controller's listeners to the new one's. With ties set and
     * userData a ConnectedEntity, the fixture for this stage is cleared, then set to the new link.
     * Returns newLink so the caller can store it.
     */
    private Controller2 swapLink(final int stage,
            final Controller2 oldLink,
            final Controller2 newLink,
            final boolean ties) {
        if (oldLink != null) {
            oldLink.removeListener(this);
            if (ties) {
                if (userData instanceof ConnectedEntity) {
                    ((JointedEntity) userData).setEntityFixture(stage, (Controller2) null);
                }
            }
        }
        if (newLink != null) {
            newLink.addListener(this);
            if (ties) {
                if (userData instanceof ConnectedEntity) {
                    ((JointedEntity) userData).setEntityFixture(stage, newLink);
                }
            }
        }
        return newLink;
    }

    /**
     * Stage 0 writes first; any other stage value writes second.
     */
    public void setLinkAt(final int stage, final Controller2 newLink, final boolean combined) {
        if (stage == 0) {
            first = swapLink(stage, first, newLink, combined);
        } else {
            second = swapLink(stage, second, newLink, combined);
        }
    }

    public void setLink(final int stage, final Controller2 link) {
        setLinkAt(stage, link, true);
    }

    /**
     * Anything that is not first, including a controller that is neither link, returns first.
     */
    public final Controller2 getOtherLink(final Controller2 c) {
        return (c == first) ? second : first;
    }

    /**
     * Any controller other than first maps to 1.
     */
    public final int indexOfLink(final Controller2 c) {
        return (c == first) ? 0 : 1;
    }

    /**
     * A null scene means c0 lost its target, so the driver unlinks from that side; updateLinks
     * then detaches the driver because one side has no scene.
     */
    public void onLinkChanged(final Controller2 c0, final Scene p) {
        if (p == null) {
            setLink(indexOfLink(c0), (Controller2) null);
        }
        updateLinks();
    }

    /**
     * The transform is applied only when the driver is not yet attached and is enabled.
     * t2.obtain(1) gives a working transform that takes av1's transform, is passed through applyTo
     * and is concatenated into t2 before release(1). setTarget(p1) comes after, so init may run
     * after the transform is applied.
     */
    public void updateLinks() {
        final Scene p1 = (first == null) ? null : first.getTarget(),
                p2 = (second == null) ? null : second.getTarget();

        if (p1 != null && p2 != null) {
            if (target == null) {
                if (enabled) {
                    final TargetActor
                            av1 = (TargetActor) first.getUserData(),
                            av2 = (TargetActor) second.getUserData();
                    final Transform t2 = av2.getValidTransform(),
                            v = t2.obtain(1);
                    v.concat(av1.getTransform());
                    applyTo(v);
                    t2.concat(v);
                    t2.release(1);
                }
                setTarget(p1);
            }
        } else if (target != null) {
            if (first != null) {
                setLink(0, null);
            }
            if (second != null) {
                setLink(1, null);
            }
            setTarget((Scene) null);
        }
    }

    /**
     * After both links are cleared, updateLinks detaches the driver only if it still has a target.
     */
    public void detachAll() {
        setLink(0, null);
        setLink(1, null);
        updateLinks();
    }

    /**
     * 0 gives 1; every other value gives 0.
     */
    public static int oppositeIndex(final int s) {
        return (s == 0) ? 1 : 0;
    }
}
