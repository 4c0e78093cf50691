package com.nornetor.d.al.animation;

import com.nornetor.d.pool.Poolable;
import com.nornetor.d.gfx.FlingScroller;
import com.nornetor.d.gfx.PagedScroller;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.input.event.Pointer;
import com.nornetor.input.event.GestureEvent;

/**
 * Base node whose content scrolls along two axes with fling scrollers.
 */
public abstract class FramedNode extends SceneNode {

    private float offsetX;
    private float offsetY;
    private ItemContainer owner;
    /**
     * drawFrames, setNode and setSize use only index 0 for x and index 1 for y.
     */
    private FlingScroller[] frames = new FlingScroller[3];
    private int lastFlags = 0;
    private float frameTime;

    public FramedNode(ListScene app, int handle, int frameCount) {
        super(app, handle, frameCount);
        // Snap time scales with the app, so a scale of 0.25 gives 250.
        frameTime = app.getScaleAll() * 1000.0F;
        getDefaultComponent().setLayer(7167);
    }

    @Override
    protected void onKindSet(int delta) {
        super.onKindSet(delta);
        // Redraws after each kind change, but only when one axis can scroll.
        drawFrames(getBounds(), false);
    }

    protected void setOffsetX(float value) {
        offsetX = value;
    }

    protected void setOffsetY(float value) {
        offsetY = value;
    }

    protected void drawFrames(BoundingBox dims, boolean force) {
        FlingScroller f1 = getFrame(0);
        FlingScroller f2 = getFrame(1);
        // force draws even when neither axis can scroll. The drawn offset on each axis is the base
        // offset plus the scroller position.
        if (force || f1.isScrollable() || f2.isScrollable()) {
            layoutFrame(dims, offsetX + f1.getPosition(), offsetY + f2.getPosition());
        }
    }

    @Override
    public void setNode(Poolable a1) {
        // Events outside the 0x1bf0 mask are left for other nodes. Type 128 starts a fling on both
        // axes from the pointer's last position and velocity. Every masked event is claimed and
        // its type kept.
        if ((a1.index & 0x1bf0) != 0) {
            if (a1.index == 128) {
                Pointer p1 = ((GestureEvent) a1).getPointer();
                for (int i = 0; i < 2; i++) {
                    FlingScroller f1 = getFrame(i);
                    if (i == 0) {
                        f1.fling(p1.getLastX(), p1.getVelocity(1), p1.getVelocity(i));
                    } else {
                        f1.fling(p1.getLastY(), p1.getMaxDelta(1), p1.getVelocity(i));
                    }
                }
            }
            a1.setData(this);
            lastFlags = a1.index;
        }
    }

    protected FlingScroller createFrame() {
        // A node of dimension 1 scrolls in pages.
        if (getY() == 1) {
            return new PagedScroller();
        }
        return new FlingScroller();
    }

    protected void setFrame(int index, FlingScroller f1) {
        frames[index] = f1;
    }

    public final FlingScroller getFrame(int axisIndex) {
        return frames[axisIndex];
    }

    /**
     * d is ignored; only x and y snap.
     */
    public void setSize(float w, float h, float d) {
        getFrame(0).snapToBounds(w, frameTime);
        getFrame(1).snapToBounds(h, frameTime);
    }

    /**
     * Maps the other node's position into the title's space and sizes the scroll range to its
     * distance from the title's minimum corner.
     */
    public void alignTo(SceneNode other) {
        SceneNode f1 = getTitle();
        Vector3 v = Vector3.obtain();
        BoundingBox b = f1.getBounds();
        BoundingBox b2 = other.getBounds();
        v.set(b2.getX(), b2.getY(), 0.0F);
        other.transformPoint(f1, v);
        setSize(v.x - b.minX, v.y - b.minY, 0.0F);
        // Pairs with obtain above, so v must not be used after this.
        Vector3.release();
    }

    public final float getFrameTime() {
        return frameTime;
    }

    public void setOwner(ItemContainer p1) {
        owner = p1;
    }

    public final ItemContainer getOwner() {
        return owner;
    }

    protected abstract void layoutFrame(BoundingBox bounds, float ox, float oy);

    public abstract boolean isInside(SceneNode e);

    public abstract SceneNode getTitle();
}
