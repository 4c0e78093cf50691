package com.nornetor.d.al.a.scene;

import com.nornetor.d.gfx.FlingScroller;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.scene.RenderHelper;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.scene.bounds.BoundsLayout;
import com.nornetor.d.al.animation.Filter;
import com.nornetor.d.al.animation.FramedNode;
import com.nornetor.d.al.animation.ListScene;

/**
 * Container with scroll handles.
 * 
 * <ul><li>Child 0 holds the content.</li>
 * <li>Child 1 is the {@link SplitHandle} for the x axis.</li>
 * <li>Child 2 is the {@link SplitHandle} for the y axis.</li>
 * </ul>
 */
public class SplitContainer extends FramedNode implements Filter {
    public SplitContainer(ListScene application, int kind) {
        super(application, 502, kind);
        addFlagsAt(2, 276);
        setFlag(3, true);
        initChildrenWithFlag(3, false);
        SceneNode first = (SceneNode) application.newObjectOfType(23);
        first.addFlagsAt(2, 32);
        first.setFlag(1, false);
        addChild(first);
        // The addChild order fixes the indices: content is 0, the x handle is 1 and the y handle
        // is 2. i serves as both the frame index and the axis.
        for (int i = 0; i < 2; i++) {
            FlingScroller titleScroller = createFrame();
            setFrame(i, titleScroller);
            SplitHandle title = (SplitHandle) application.newObjectOfType(500);
            title.setScroller(titleScroller);
            title.addFlagsAt(2, 32);
            title.setAxis(i);
            addChild(title);
        }
    }

    /** Passes {@code src} to child 0 and returns the child's bounds if bit 2 of the outcode is set, else {@code src}. */
    @Override
    protected BoundingBox combineBounds(BoundingBox src, BoundingBox zoomOut) {
        SceneNode primaryChild = getChild(0);
        primaryChild.setBounds(src);
        // The child gets src first, so the bounds returned by the child reflect it.
        return (src.outcode() & 2) != 0 ? primaryChild.getBounds() : src;
    }

    /**
     * Compares the content size with {@code zoomOut}, updates the scrollers and shows a handle for each axis whose
     * content does not fit.
     */
    @Override
    protected void onAction(BoundingBox zoomOut) {
        float w = zoomOut.maxX - zoomOut.minX;
        float h = zoomOut.maxY - zoomOut.minY;
        boolean xVisible = false;
        boolean yVisible = xVisible;
        SceneNode primaryChild = getChild(0);
        SplitHandle handleX = (SplitHandle) getChild(1);
        SplitHandle handleY = (SplitHandle) getChild(2);
        float handleSize = handleX.getHandleSize();
        // With a zero or negative size, the scrollers keep their values and both handles get
        // thickness 0. They are still positioned.
        if (w > 0 && h > 0) {
            BoundingBox contentBounds = primaryChild.getBounds();
            float w2 = contentBounds == null ? 0f : contentBounds.maxX - contentBounds.minX;
            float h2 = contentBounds == null ? 0f : contentBounds.maxY - contentBounds.minY;
            xVisible = w2 > w;
            yVisible = h2 > h;
            if (!xVisible && yVisible && w2 > w - handleSize) {
                xVisible = true;
            }
            if (!yVisible && xVisible && h2 > h - handleSize) {
                yVisible = true;
            }
            FlingScroller sx = handleX.getScroller();
            FlingScroller sy = handleY.getScroller();
            // Sizes are passed on only when they change, so scroller offsets are not reset on
            // every layout.
            if (sx.getViewSize() != w || sx.getContentSize() != w2) {
                setOffsetX(sx.setSizes(w, w2, getFrameTime()));
            }
            if (sy.getViewSize() != h || sy.getContentSize() != h2) {
                setOffsetY(sy.setSizes(h, h2, getFrameTime()));
            }
            drawFrames(zoomOut, true);
        }
        // Thickness of the vertical (oldW) and horizontal (oldH) handle; 0 when hidden.
        float oldW = yVisible ? handleSize : 0f;
        float oldH = xVisible ? handleSize : 0f;
        // For a 300 by 200 area with both handles shown and thickness 5, the x handle is 295 by 5
        // at (minX, minY + 195). The y handle is 5 by 195 at (minX + 295, minY).
        RenderHelper.addRect(handleX, 0f, 0f, w - oldW, oldH);
        handleX.getValidTransform().setPosition(zoomOut.minX, zoomOut.minY + h - oldH, 0f);
        RenderHelper.addRect(handleY, 0f, 0f, oldW, h - oldH);
        handleY
                .getValidTransform()
                .setPosition(zoomOut.minX + w - oldW, zoomOut.minY, 0f);
        notifyContainer();
    }

    /**
     * Positions child 0 by the given offsets relative to {@code bounds}.
     * 
     * @param bounds The local bounding rect.
     * @param dx The horizontal positioning value.
     * @param dy The vertical positioning value.
     */
    @Override
    protected void layoutFrame(BoundingBox bounds, float dx, float dy) {
        float offsetX, offsetY;
        SceneNode child = getChild(0);
        BoundingBox saved = child.getBounds();
        if (saved == null) {
            offsetX = offsetY = 0f;
        }
        else {
            // The offset is added to the gap between the frame and the content. With bounds.minX
            // 10, saved.minX 4 and dx -20, x is -14.
            offsetX = dx + (bounds.minX - saved.minX);
            offsetY = dy + (bounds.minY - saved.minY);
        }
        child.getValidTransform().setPosition(offsetX, offsetY, 0f);
        notifyContainer();
    }

    /** Places {@code entry} as child 0 of the content container, marks this node dirty and notifies the component. */
    @Override
    public boolean isInside(SceneNode entry) {
        // The content container's child 0 is replaced. peekComponent must not be null here.
        getChild(0).setChild(0, entry);
        markDirty();
        peekComponent().propagateBehavior(this);
        return true;
    }

    /** Returns the content placed by {@link #isInside(SceneNode)}. */
    @Override
    public final SceneNode getTitle() {
        return getChild(0).getChild(0);
    }

    /** Aligns to {@code obj} when {@code ident2} is 1. */
    @Override
    public int countAccepts(SceneNode obj, int ident2) {
        if (ident2 == 1) {
            alignTo(obj);
        }
        return 1;
    }

    private void notifyContainer() {
        ItemContainer container = getOwner();
        if (container != null) {
            BoundsLayout.relayout(container, this);
        }
    }

    @Override
    public boolean acceptsIndex(int index) {
        return true;
    }
}
