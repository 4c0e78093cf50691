/*
 * Typed view over a CandidateSet whose candidates are ShapeNode leaves sharing a type and subtype;
 * the accessors cast stored candidates back to ShapeNode.
 */
package com.nornetor.d.shape;

import com.nornetor.resource.cache.CandidateSet;

/**
 * List of shape leaves with the same type and subtype.
 */
public class ShapeList extends CandidateSet
{
    public ShapeList(int typeID, int subTypeID, ShapeNode[] leaves)
    {
        super(typeID, subTypeID, leaves);
    }

    public ShapeList(int typeID, int subTypeID, ShapeNode leaf)
    {
        // A single leaf is wrapped in a one-element array and passed to the array constructor.
        this(typeID, subTypeID, new ShapeNode[] {leaf});
    }

    public final int size()
    {
        return getCount();
    }

    public final ShapeNode getShapeAt(int index)
    {
        return (ShapeNode) getCandidate(index);
    }

    public final ShapeNode getFirstShape()
    {
        return (ShapeNode) getFirstCandidate();
    }
}
