package com.nornetor.d.shape;

/**
 * Object holding onto a node reference must define these methods.
 *
 */
public interface ShapeHolder
{
    /**
     * Set the holder's shape node reference.
     *
     * @param node
     */
    void setNode(ShapeNode node);

    /**
     * @return The node reference.
     */
    ShapeNode getNode();
}
