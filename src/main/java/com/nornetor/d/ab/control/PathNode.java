/*
 * Group node that holds one rect child and, once setEntry has stored a rectangle, passes that
 * rectangle as custom bounds to its edge-resize component. Resize events and value lookups are
 * forwarded to the current frame, and copies take over the stored rectangle and line width.
 */
package com.nornetor.d.ab.control;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.al.animation.Filter;
import com.nornetor.d.al.layout.EdgeResizeNode;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.gfx.PixelListener;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.gfx.SceneRenderer;
import com.nornetor.d.gfx.ValueNode;
import com.nornetor.d.scene.GroupNode;
import com.nornetor.d.scene.SceneNode;

public class PathNode extends GroupNode implements Filter, PixelListener {
    // fields:
    private float lineWidth = 0f;
    private BoundingBox path;
    
    // core logic:
    public PathNode(PathNode source) {
        super(source);
        this.path = BoundingBox.copyOf(source.path);
        this.lineWidth = source.lineWidth;
    }

    public PathNode(SceneRenderer model, int mode, int flags) {
        super(model, mode, flags);
        addFlags(65536);
        addFlagsAt(2, 16900);
        initChildrenWithFlag(1, false);

        SceneNode child = createRect();
        setChild(child);
    }

    @Override
    public Object copy() {
        return new PathNode(this);
    }
    /** Return rect as default child. */
    protected SceneNode createRect() {
        SceneRenderer rr = (SceneRenderer) getModel();
        return rr.getRect();
    }
    @Override
    public Node getResult() {
        // Component 3 must be an EdgeResizeNode or the cast fails; each call reconfigures it, and
        // custom bounds are set only after setEntry has run at least once, since path stays null
        // until then.
        final EdgeResizeNode sr = (EdgeResizeNode) getComponent(3);
        sr.setFlagFromBool(true);
        sr.setLayer(944);
        if (this.path != null) {
            sr.setCustomBounds(this.path, true);
        }
        return sr;
    }

    @Override
    protected BoundingBox combineBounds(BoundingBox original, BoundingBox target) {
        // Ignores target's previous contents and copies only the x and y extent of original into
        // it.
        target.setRect(original.minX, original.minY, original.maxX, original.maxY);
        return target;
    }
    public void setEntry(BoundingBox2 path) {
        // The box is created lazily on the first call and reused afterwards, so repeated calls
        // overwrite the same instance.
        if (this.path == null) this.path = new BoundingBox();
        this.path.setFromRectFlat(path);
    }
    @Override
    public void onResize(int w, int h) {
    	SceneNode pn = getCurrentFrame();
    	
        // A ValueNode frame handles the resize itself; any other frame passes it on to its
        // children, and a frame with no children gets nothing.
        if (pn instanceof ValueNode) {
            ((ValueNode) pn).onResize(w, h);
        } else if (pn.getChildCount() > 0) {
            PixelUtil.notifyResize(pn.getChildList(), w, h);
        }
    }
    @Override
    public final int lookupValue(int cx) {
        if (getCurrentFrame() instanceof ValueNode) {
        	return ((ValueNode) getCurrentFrame()).lookupValue(cx);
        }
        return -1;
    }
    @Override
    public boolean acceptsIndex(int index) {
        return true;
    }
    @Override
    public int countAccepts(SceneNode sn, int index) {
        return 1;
    }
}
