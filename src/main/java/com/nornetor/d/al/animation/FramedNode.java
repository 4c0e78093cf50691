/*
 * Scrolling node that keeps one fling scroller per axis (index 0 for x, 1 for y) and passes each
 * scroller's position plus a fixed offset to layoutFrame. Gesture events with index 128 fling both
 * scrollers, and setSize and alignTo snap them to a content extent over frameTime.
 */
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
     * Filled by setFrame; drawFrames reads indexes 0 and 1, so both must be set before onKindSet
     * runs.
     */
    private FlingScroller[] frames = new FlingScroller[3];
    /**
     * Index of the last event accepted by setNode.
     */
    private int lastFlags = 0;
    private float frameTime;

    public FramedNode(ListScene app, int handle, int frameCount) {
        super(app, handle, frameCount);
        // Scale times 1000, e.g. scale 0.25 gives 250.
        frameTime = app.getScaleAll() * 1000.0F;
        getDefaultComponent().setLayer(7167);
    }

    @Override
    protected void onKindSet(int delta) {
        super.onKindSet(delta);
        drawFrames(getBounds(), false);
    }

    protected void setOffsetX(float value) {
        offsetX = value;
    }

    protected void setOffsetY(float value) {
        offsetY = value;
    }

    protected void drawFrames(BoundingBox dims, boolean force) {
        FlingScroller xFrame = getFrame(0);
        FlingScroller yFrame = getFrame(1);
        // Layout is skipped unless forced or one axis can scroll.
        if (force || xFrame.isScrollable() || yFrame.isScrollable()) {
            layoutFrame(dims, offsetX + xFrame.getPosition(), offsetY + yFrame.getPosition());
        }
    }

    @Override
    public void setNode(Poolable event) {
        // Only events whose index shares a bit with mask 0x1bf0 are claimed; index 128 also
        // flings.
        if ((event.index & 0x1bf0) != 0) {
            if (event.index == 128) {
                Pointer pointer = ((GestureEvent) event).getPointer();
                for (int i = 0; i < 2; i++) {
                    FlingScroller frame = getFrame(i);
                    if (i == 0) {
                        // The x axis flings from lastX using velocity(1) and velocity(0); the y
                        // axis uses lastY, maxDelta(1) and velocity(1).
                        frame.fling(pointer.getLastX(), pointer.getVelocity(1), pointer.getVelocity(i));
                    } else {
                        frame.fling(pointer.getLastY(), pointer.getMaxDelta(1), pointer.getVelocity(i));
                    }
                }
            }
            event.setData(this);
            lastFlags = event.index;
        }
    }

    protected FlingScroller createFrame() {
        // getY() equal to 1 selects a paged scroller.
        if (getY() == 1) {
            return new PagedScroller();
        }
        return new FlingScroller();
    }

    protected void setFrame(int index, FlingScroller scroller) {
        frames[index] = scroller;
    }

    public final FlingScroller getFrame(int axisIndex) {
        return frames[axisIndex];
    }

    public void setSize(float w, float h, float d) {
        getFrame(0).snapToBounds(w, frameTime);
        getFrame(1).snapToBounds(h, frameTime);
    }

    public void alignTo(SceneNode other) {
        SceneNode title = getTitle();
        Vector3 v = Vector3.obtain();
        BoundingBox b = title.getBounds();
        BoundingBox otherBounds = other.getBounds();
        v.set(otherBounds.getX(), otherBounds.getY(), 0.0F);
        other.transformPoint(title, v);
        // Size is the other node's corner mapped into title space minus the title minimum, e.g.
        // (120, 80) minus (20, 10) gives setSize(100, 70); the pooled vector is then released.
        setSize(v.x - b.minX, v.y - b.minY, 0.0F);
        Vector3.release();
    }

    public final float getFrameTime() {
        return frameTime;
    }

    public void setOwner(ItemContainer container) {
        owner = container;
    }

    public final ItemContainer getOwner() {
        return owner;
    }

    protected abstract void layoutFrame(BoundingBox bounds, float ox, float oy);

    public abstract boolean isInside(SceneNode e);

    public abstract SceneNode getTitle();
}
