package com.nornetor.d.al.a.scene;

import com.nornetor.d.gfx.FlingScroller;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.GroupNode;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.ListScene;

/**
 * Handle that follows a {@link FlingScroller} along one axis.  Child 1 is sized and positioned from the scroller's
 * position and range.
 */
public class SplitHandle extends GroupNode {
    private static final Vector3 scratchRect = new Vector3();
    /** The scroller this handle follows. */
    private FlingScroller scroller;
    private float spanLimit;
    private float requestedSize;
    private float range;
    /** The axis the handle works along; 0 is x, 1 is y. */
    private int axis = 0;

    /**
     * Standard constructor.
     * 
     * @param host The application host.
     */
    public SplitHandle(ListScene host) {
        super(host, 500, 0);
        addFlagsAt(2, 32);
        setFlag(2, true);
        setChild(1, (SceneNode) host
                .newObjectOfType(501));
    }

    /**
     * Sets the scroller this handle follows.
     * 
     * @param scroller The scroller.
     */
    public final void setScroller(FlingScroller scroller) {
        this.scroller = scroller;
    }

    /**
     * @return The associated scroller.
     */
    public final FlingScroller getScroller() {
        return scroller;
    }

    /**
     * Sets the axis for displacement.
     * 
     * @param xy Either 0 or 1.
     */
    public void setAxis(int xy) {
        this.axis = xy;
    }

    /**
     * Calls <code>super.onStateChanged()</code> and passes the new state on to child 1.
     */
    @Override
    protected void onStateChanged(int oldValue, int newValue) {
        super.onStateChanged(oldValue, newValue);
        getChild(1).setState(newValue);
    }

    /**
     * Always returns 0.
     */
    @Override
    protected int getNextState() {
        int state = this.state;
        return 0;
    }

    /**
     * Sizes child 1 along the axis from the given bounds and the scroller's range, then moves it to the scroller's
     * position.
     */
    @Override
    protected void onAction(BoundingBox dest) {
        setSplitRange(dest.getSize(axis));
        // The box comes from a pool, and clearPool follows. It must not be kept past that call.
        BoundingBox bounds = BoundingBox.obtain();
        bounds.set(dest);
        float extent = dest.getSize(axis);
        float size = requestedSize;
        // After setSplitRange(extent), requestedSize equals extent. With a scroller range of 0 to
        // 300 and an extent of 100, spanLimit is 200 and the handle length is 100 * 100 / 200 =
        // 50. When max - min equals the extent, spanLimit is 0 and the handle takes the whole
        // extent.
        float handleSize = spanLimit == 0f ? extent : size * extent / spanLimit;
        bounds.setMin(axis, 0f);
        bounds.setMax(axis, handleSize);
        getChild(1).setBounds(bounds);
        BoundingBox.clearPool();
        updateSplit(extent);
    }

    /**
     * Advances the scroller.  While it is ready, the state is set to 2 and the handle is moved; once it stops being
     * ready, state 2 changes to 4.
     */
    @Override
    protected void onKindSet(int index) {
        super.onKindSet(index);
        this.scroller.advance(index);
        // The state is 2 while the scroller is ready. The first call after it stops changes the
        // state to 4, and other states are left alone.
        if (this.scroller.isReady()) {
            if (this.state != 2) {
                setState(2);
            }
            setSplitRange(getBounds().getSize(axis));
            updateSplit(getBounds().getSize(axis));
        }
        else if (this.state == 2) {
            setState(4);
        }
    }

    /**
     * Sets {@link #spanLimit}, {@link #requestedSize} and {@link #range} from the scroller and the specified size.
     */
    private void setSplitRange(float handleArea) {
        FlingScroller slider = getScroller();
        float measuredSize = slider.getPosition();
        float minvalue = slider.getMinValue();
        spanLimit = Math.abs(slider.getMaxValue() - minvalue
                - handleArea);
        requestedSize = handleArea;
        // The scroller position is measured from the minimum. Position 150 with minimum 0 gives
        // 150.
        range = Math.abs(measuredSize - minvalue);
    }

    /**
     * Moves child 1 along the axis based on the specified size and the current {@link #spanLimit} and {@link #range}.
     */
    private void updateSplit(float handleArea) {
        SceneNode handle = getChild(1);
        // Continuing the example, extent 100 and range 150 over spanLimit 200 gives an offset of
        // 75 along the axis.
        float handleSize = spanLimit == 0f ? 0f : handleArea * range / spanLimit;
        handle.getValidTransform().setComponent(axis, handleSize);
    }

    /**
     * Returns the thickness of the handle.
     */
    final float getHandleSize() {
        return 5f;
    }
}
