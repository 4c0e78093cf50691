package com.nornetor.d.shape;

import com.nornetor.resource.cache.ResourceCandidate;

/**
 * Leaf node within a set of related shapes.
 */
public abstract class ShapeNode extends ResourceCandidate
    implements NameProvider
{
    /*
     * Built-in node flag names.
     */
    static final String[] flagNames = new String[]
    {
        "GROUND", "BLOCK", "SCALABLE", "FRONT", "FLIPX",
    };

    /**
     * Construct a leaf for the n-dimensional set of shape qualifiers.
     *
     * @param parent
     * @param name
     * @param qualifiers
     */
    public ShapeNode(ShapeParam parent, String name, String[] qualifiers)
    {
        super(parent, name, qualifiers);
    }

    /*
     * (non-Javadoc)
     * @see com.nornetor.d.shape.NameProvider#getName()
     */
    @Override
    public final String getName()
    {
        // The node's name is its identifier, so name-based lookups in ShapeRegistry use the same
        // string.
        return super.getName();
    }

    /*
     * (non-Javadoc)
     * @see com.nornetor.resource.cache.ResourceCandidate#computeKey()
     */
    @Override
    protected String computeKey()
    {
        // The key is the base name followed by each qualifier, each joined with '_'. For example,
        // "wall" with {"LEFT", "FLIPX"} gives "wall_LEFT_FLIPX".
        return ShapeNames.appendSuffixes(getBaseName(), getQualifiers());
    }

    /**
     * @return The parent shape parameter.
     */
    public final ShapeParam getShape()
    {
        // The owner must be a ShapeParam, or this throws a ClassCastException.
        return (ShapeParam) getOwner();
    }

    /**
     * @return The string the parent shape parameter gives for this node.
     */
    public final String describe()
    {
        return getShape().resolveName(this);
    }
}
