package com.nornetor.engine.scene.bounds;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;

/**
 * Keeps the items of a scrolled container in step with the frame that shows them.
 */
public final class BoundsLayout
{
    private BoundsLayout()
    {
    }

    /**
     * Shows the items of container whose box overlaps the frame's box and hides the others, so
     * only what the frame shows is drawn and touched. Boxes are compared in the frame's space. Items
     * without bounds are left as they are; nothing happens while the frame has no bounds or an empty
     * box, as on its first layout, which runs before its box is set.
     */
    public static void relayout(ItemContainer container, SceneNode frame)
    {
        BoundingBox view = frame.getBounds();
        if (view == null || view.isEmpty())
        {
            return;
        }
        Vector3 min = Vector3.obtain();
        Vector3 max = Vector3.obtain();
        for (int i = 0, n = container.size(); i < n; i++)
        {
            SceneNode item = container.get(i);
            BoundingBox box = item == null ? null : item.getBounds();
            if (box != null)
            {
                min.set(box.minX, box.minY, 0f);
                max.set(box.maxX, box.maxY, 0f);
                item.transformPoint(frame, min);
                item.transformPoint(frame, max);
                item.setVisibleIfChanged(Math.max(min.x, max.x) > view.minX && Math.min(min.x, max.x) < view.maxX
                        && Math.max(min.y, max.y) > view.minY && Math.min(min.y, max.y) < view.maxY);
            }
        }
        Vector3.release();
        Vector3.release();
    }
}
