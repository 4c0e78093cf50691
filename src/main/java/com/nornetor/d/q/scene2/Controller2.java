/*
 * Abstract controller that ties a Track's element geometry to a Scene and to Driver listeners.
 * rebuild sums child measures into totalLength, unions child bounds into group, and derives
 * maxLength from the Track. advance keeps awake and held flags, using a process-wide velocity
 * scaled per instance and a stall counter; Scene.updateCounts calls it each step and counts its
 * result. setTarget and notifyListeners tell each registered Driver when the controller's scene
 * changes, and applyGroupChanges can replace the element's children with interpolated copies that
 * getChild then returns.
 */
package com.nornetor.d.q.scene2;

import com.nornetor.d.flags.FlagHolder;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.listeners.Copyable;
import com.nornetor.d.listeners.Pollable;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.bounds.Shape2D;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;

public abstract class Controller2 extends FlagHolder implements Pollable, Copyable {

    /**
     * Static, so one velocity is shared by every controller; advance multiplies it by each
     * instance's scale before calling moved.
     */
    protected static float velocityX, velocityY;

    /**
     * Static scratch vector used by computeScore on every instance; its contents are overwritten
     * on each distance call.
     */
    private static final Vector3 scratch = new Vector3();
    private Scene target;
    protected Object userData;
    private ObjectArray listeners;
    protected float scale = 1;
    private final Vector3 tmp = new Vector3();
    private final Vector3 extent = new Vector3();
    protected final Track timing;
    private final BoundingBox group;
    private BoundingVolume[] children;
    /**
     * maxLength is derived from timing in rebuild; totalLength is the summed measure of the
     * children.
     */
    private float maxLength, totalLength;
    /**
     * Counts consecutive advance calls without movement; movement resets it to zero.
     */
    protected int stallCount;

    /**
     * Copies timing, children, bounds, lengths, scale and stall count only; target, listeners,
     * userData and flags start empty. children goes into a new array of the same length, and group
     * is copied through BoundingBox.copyOf.
     */
    public Controller2(final Controller2 c) {
        timing = c.timing;
        children = (c.children == null) ? null : (BoundingVolume[]) ObjectArrayUtil.copyAll(c.children, new BoundingVolume[c.children.length]);
        group = BoundingBox.copyOf(c.group);
        maxLength = c.maxLength;
        totalLength = c.totalLength;
        scale = c.scale;
        stallCount = c.stallCount;
    }

    /**
     * timing and group must be assigned before rebuild, because rebuild reads the track's element
     * and writes into group. Flag 2 starts the controller awake.
     */
    public Controller2(final Track t) {
        timing = t;
        addFlags(2);
        group = new BoundingBox();
        rebuild();
    }

    public void setUserData(final Object userData) {
        this.userData = userData;
    }

    public final Object getUserData() {
        return userData;
    }

    /**
     * When a scene is already set, listeners first receive a null scene, and attachTarget is
     * called with the old scene before the new one is stored. For a non-null p, onTargetChanged
     * runs before listeners hear of the new scene; passing null only detaches.
     */
    public final void setTarget(final Scene p) {
        if (target != null) {
            notifyListeners((Scene)null);
            attachTarget(target);
        }
        target = p;
        if (p != null) {
            onTargetChanged(p);
            notifyListeners(target);
        }
    }

    public final Scene getTarget() {
        return target;
    }

    /**
     * Walks from the last listener down to index 0. A Driver receiving a null scene unlinks itself
     * through removeListener while this loop is running.
     */
    protected void notifyListeners(final Scene p) {
        if (listeners != null) {
            int k = listeners.getSize();
            while (--k >= 0) {
                final Driver m = (Driver) listeners.elementAt(k);
                m.onLinkChanged(this, p);
            }
        }
    }

    public static void setVelocity(final float x, final float y) {
        velocityX = x;
        velocityY = y;
    }

    /**
     * Returns 0, 2 or 6 and adds the same bits. Track index 0 returns 0 and leaves flags
     * unchanged. A ready listener gives 6 with nothing removed. Otherwise, movement or fewer than
     * 15 still calls in a row clears bit 4 and gives 2; example: the 14th still call in a row
     * gives 2 and the 15th gives 0, clearing bits 2 and 4.
     */
    public final int advance() {
        if (timing.index == 0) {
            return 0;
        }

        // bit 2: awake, bit 4: held awake by an active listener
        int stateBits = 6;
        if (!hasActiveListeners()) {
            int clearBits = 4;
            final boolean moving = moved(velocityX * scale, velocityY * scale);
            boolean active = false;
            if (moving) {
                stallCount = 0;
                active = true;
            } else {
                ++stallCount;
                if (stallCount < 15) {
                    active = true;
                }
            }
            if (active) {
                stateBits = 2;
            } else {
                clearBits = 6;
                stateBits = 0;
            }
            removeFlags(clearBits);
        }
        addFlags(stateBits);
        return stateBits;
    }

    @Override
    public final boolean isReady() {
        // True when bit 2 or bit 4 is set (mask 6).
        return hasAnyFlag(6);
    }

    @Override
    public final boolean isComplete() {
        // Bit 4 is set only by advance while a listener is ready.
        return hasAnyFlag(4);
    }

    /**
     * Returns on the first Driver whose isReady is true; for a plain Driver that means it has a
     * target, and MotionDriver also requires running with nonzero velocity and acceleration.
     */
    public final boolean hasActiveListeners() {
        if (listeners != null) {
            for (int i = 0, cnt = listeners.getSize(); i < cnt; ++i) {
                final Driver l = (Driver) listeners.elementAt(i);
                if (l.isReady()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final Track getTiming() {
        return timing;
    }

    public abstract void setOrigin(final Vector3 tuple);

    /**
     * Both notify methods hand the same per-instance tmp vector to the subclass hook;
     * Scene.flushSingles calls notifyDetached for queued controllers that have a target.
     */
    public final void notifyAttached() {
        setScaleVector(tmp);
    }

    public final void notifyDetached() {
        setAxis(tmp);
    }

    protected abstract boolean moved(final float dx, final float dy);

    public abstract void setDirection(final Vector3 vector);

    public abstract void applyOperation(Transform t);

    public final float getLength() {
        return maxLength;
    }

    public final float getTotalLength() {
        return totalLength;
    }

    public final float getFactor() {
        return scale;
    }

    public final void setScale(final float scale) {
        this.scale = scale;
    }

    /**
     * Uses a pooled BoundingBox2 when child 0 is a Shape2D, otherwise a pooled BoundingBox. The
     * union is copied into group before the pooled box is released. For track index 1 with value
     * Float.MAX_VALUE, infiniteFlag is 1, so maxLength equals totalLength (12 stays 12); a finite
     * value such as 5 is used as is; any other index gives 0.
     */
    private void rebuild() {
        final int cnt = getChildCount();
        final BoundingVolume bv;
        if (getChild(0) instanceof Shape2D) {
            bv = BoundingBox2.obtain();
        } else {
            bv = BoundingBox.obtain();
        }
        bv.begin();
        float meas = 0;
        for (int i = 0; i < cnt; ++i) {
            final BoundingVolume v = getChild(i);
            meas += v.getMeasure();
            bv.include(v);
        }
        if (bv instanceof BoundingBox2) {
            group.setFromRectFlat((BoundingBox2) bv);
        } else {
            group.set((BoundingBox) bv);
        }
        bv.release();
        totalLength = meas;
        if (timing.index == 1) {
            if (timing.value == Float.MAX_VALUE) {
                maxLength = totalLength * timing.infiniteFlag;
            } else {
                maxLength = timing.value;
            }
        } else {
            maxLength = 0;
        }
    }

    /**
     * Track index 1 with value Float.MAX_VALUE returns infiniteFlag (1); a finite value is divided
     * by totalLength, for example 5 / 20 = 0.25, and a totalLength of 0 gives infinity or NaN by
     * float rules; any other index returns 0.
     */
    protected final float computeRatio() {
        if (timing.index == 1) {
            if (timing.value == Float.MAX_VALUE) {
                return timing.infiniteFlag;
            }
            return timing.value / getTotalLength();
        }
        return 0;
    }

    public final void applyGroup(final BoundingBox bounds) {
        // Bounds with zero width are ignored, leaving children and lengths as they were.
        if (bounds.getWidth() != 0) {
            applyGroupChanges(bounds);
        }
    }

    /**
     * Child copies are made lazily and are reinterpolated from the element's originals on every
     * change; they are dropped when bounds match the root group. rebuild runs in both cases.
     */
    protected void applyGroupChanges(final BoundingBox bounds) {
        final PropertyHolder p = timing.element;
        final BoundingBox orig = p.getRootGroup();
        if (!orig.isSame(bounds)) {
            final int cnt = p.getChildCount();
            // The copy array is sized from the child count at its first creation, and each slot is
            // copied from its original only once.
            if (children == null) {
                children = new BoundingVolume[cnt];
            }
            for (int i = 0; i < cnt; ++i) {
                final BoundingVolume v = p.getChildAt(i);
                if (children[i] == null) {
                    children[i] = (BoundingVolume) v.copy();
                }
                children[i].interpolate(v, orig, bounds);
            }
        } else {
            // With children null, getChild falls back to the element's own children.
            children = null;
        }
        rebuild();
    }

    public final BoundingBox getGroup() {
        return group;
    }

    /**
     * The size of the group box along x, y and z. The same vector is refilled on every call.
     */
    public final Vector3 getExtent() {
        extent.set(group.getWidth(), group.getHeight(), group.getDepth());
        return extent;
    }

    protected final int getChildCount() {
        return timing.element.getChildCount();
    }

    /**
     * Prefers the interpolated copies when they exist, so rebuild and computeScore see the
     * adjusted geometry.
     */
    protected final BoundingVolume getChild(final int idx) {
        if (children != null) {
            return children[idx];
        }
        return timing.element.getChildAt(idx);
    }

    public abstract void setFrame(final float frame);

    public abstract float getFrame();

    protected abstract void onTargetChanged(Scene p);

    /**
     * The array is created on first use; the same driver may be added more than once.
     */
    protected void addListener(final Driver m) {
        if (listeners == null) {
            listeners = new ObjectArray(1, 4);
        }
        listeners.add(m);
    }

    /**
     * j walks raw slots while k counts non-null entries, so null holes are skipped and the loop
     * stops after getNonNullCount drivers. Returns the driver whose other link is c1, or null.
     * With no listener ever added, listeners is null and this throws NullPointerException, as
     * removeListener does.
     */
    public final Driver findListener(final Controller2 c1) {
        final int size = listeners.getNonNullCount();
        int k = 0, j = 0;
        while (k < size) {
            final Driver m = (Driver) listeners.elementAt(j++);
            if (m != null) {
                ++k;
                final Controller2 q = m.getOtherLink(this);
                if (q == c1) {
                    return m;
                }
            }
        }
        return null;
    }

    public final void removeListener(final Driver m) {
        listeners.remove(m);
    }

    /**
     * Keeps the largest strictly positive distance from any child to v, copying the scratch vector
     * passed to that distance call into stt when stt is non-null. Returns 0 when no child gives a
     * positive distance or there are no children.
     */
    public float computeScore(final BoundingVolume v, final Vector3 stt) {
        final int cnt = getChildCount();
        float max = -Float.MAX_VALUE;
        for (int k = 0; k < cnt; ++k) {
            final BoundingVolume v1 = getChild(k);
            final float dist = v1.distance(v, scratch);
            if (dist > 0 && dist > max) {
                if (stt != null) {
                    stt.set(scratch);
                }
                max = dist;
            }
        }
        return (max == -Float.MAX_VALUE) ? 0 : max;
    }

    public abstract float getLimit();
    public abstract void setScaleVector(final Vector3 v);
    public abstract boolean canApply(final Transform t);
    protected abstract void attachTarget(final Scene p);
    public abstract void setAxis(final Vector3 direction);
}
