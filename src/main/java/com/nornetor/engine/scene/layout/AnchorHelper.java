package com.nornetor.engine.scene.layout;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.scene.SceneNode;

/**
 * Places a node within the box of the node that holds it.
 */
public final class AnchorHelper
{
    private AnchorHelper()
    {
    }

    /**
     * Moves child so that the centre of its box lies on the centre of parent's box, in x and y.
     * Nothing happens while either has no bounds.
     */
    public static void anchorTo(SceneNode child, SceneNode parent)
    {
        BoundingBox inner = child.getBounds();
        BoundingBox outer = parent.getBounds();
        if (inner == null || outer == null)
        {
            return;
        }
        child.getValidTransform().setPosition(outer.getX() - inner.getX(), outer.getY() - inner.getY(), 0f);
    }
}
