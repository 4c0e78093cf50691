/*
 * Vertex marker node: a group whose single child is the renderer's rounded rect, with drawSquare
 * setting the current frame's bounds to a square centred on the origin.
 */
package com.nornetor.d.ab.control;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.al.animation.Filter;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.gfx.SceneRenderer;
import com.nornetor.d.n.texture.RoundRectNode;
import com.nornetor.d.scene.GroupNode;
import com.nornetor.d.scene.SceneNode;

public class RotatingShape extends GroupNode implements Filter {
    public RotatingShape(SceneRenderer rr, int id, int flags) {
        super(rr, id, flags);
        addFlags(65536);
        addFlagsAt(2, 640);
        initChildrenWithFlag(1, false);

        Node cn = getComponent(2);
        cn.setLayer(944);

        RoundRectNode sp = rr.getRect();
        sp.onResize(0, -16776961);
        setChild(sp);
    }

    public RotatingShape(RotatingShape source) {
        // Copies only what the super constructor copies; the rect child is not built again here.
        super(source);
    }

    @Override
    public Object copy() {
        return new RotatingShape(this);
    }
    /** Sets the bounds of the current frame to a square of the given size, centred on the origin. */
    public void drawSquare(float size) {
        SceneNode g = getCurrentFrame();

        // A pooled box carries the bounds and the pool is cleared once setBounds has them; e.g.
        // size 4 gives a square from -2 to 2 on both axes.
        BoundingBox bb = BoundingBox.obtain();
        float s = size / 2;
        bb.setRect(-s, -s, s, s);
        g.setBounds(bb);

        BoundingBox.clearPool();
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
