package com.nornetor.engine.scene.layout;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;

/**
 * Lines nodes up in a row.
 */
public final class NodeAligner
{
    /**
     * Shared scratch point; only meaningful inside one alignChildren call.
     */
    private static final Vector3 place = new Vector3();

    private NodeAligner()
    {
    }

    /**
     * Places the nodes that have bounds one after another along axis (0 x, 1 y, 2 z), gap apart,
     * each with its box-relative anchor point (0..1 per axis, as NodeUtils.layoutChild takes it)
     * on the row through origin. start is the row coordinate where the first node begins;
     * Float.NEGATIVE_INFINITY puts the row's own anchor point on origin (0.5 centres it). cellSize
     * is the length each node takes along the row; Float.NEGATIVE_INFINITY takes each node's own
     * bounds. No flag bit is defined (callers pass 0).
     */
    public static void alignChildren(ObjectArray nodes, Vector3 origin, int axis, float start, float gap,
            Vector3 anchor, float cellSize, int flags)
    {
        alignChildren(nodes, 0, nodes.getSize(), origin, axis, start, gap, anchor, cellSize, flags);
    }

    /**
     * As above, for the count slots of nodes from index first on (a row of a wrapped flow).
     */
    public static void alignChildren(ObjectArray nodes, int first, int count, Vector3 origin, int axis, float start,
            float gap, Vector3 anchor, float cellSize, int flags)
    {
        float total = 0;
        int placed = 0;
        for (int i = first; i < first + count; i++)
        {
            SceneNode node = (SceneNode) nodes.elementAt(i);
            if (node != null && node.getBounds() != null)
            {
                total += lengthOf(node.getBounds(), axis, cellSize);
                placed++;
            }
        }
        if (placed == 0)
        {
            return;
        }
        total += gap * (placed - 1);
        float pos = start == Float.NEGATIVE_INFINITY ? origin.getComponent(axis) - total * anchor.getComponent(axis) : start;
        for (int i = first; i < first + count; i++)
        {
            SceneNode node = (SceneNode) nodes.elementAt(i);
            if (node != null && node.getBounds() != null)
            {
                float length = lengthOf(node.getBounds(), axis, cellSize);
                place.set(origin);
                place.setComponent(axis, pos + length * anchor.getComponent(axis));
                NodeUtils.layoutChild(node, place, anchor, null);
                pos += length + gap;
            }
        }
    }

    private static float lengthOf(BoundingBox b, int axis, float cellSize)
    {
        if (cellSize != Float.NEGATIVE_INFINITY)
        {
            return cellSize;
        }
        switch (axis)
        {
            case 0:
                return b.maxX - b.minX;
            case 1:
                return b.maxY - b.minY;
            default:
                return b.maxZ - b.minZ;
        }
    }
}
