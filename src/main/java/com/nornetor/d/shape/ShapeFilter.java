package com.nornetor.d.shape;

import com.nornetor.d.listeners.Filter;

/**
 * Filter for selecting shape nodes that match criteria. Any value given in the
 * filter definition reduces the number of shapes that are matched.
 */
public class ShapeFilter
    extends Filter
{
    public void configure(int typeID, int subTypeID, String name, String[] qualifiers,
        boolean includeEdges)
    {
        this.typeId = typeID;
        this.subTypeId = subTypeID;
        this.name = name;
        this.names = qualifiers;
        // With qualifiers given, a node passes only when hasAnyQualifier equals this flag. False
        // accepts nodes carrying none of the qualifiers, and true accepts nodes carrying at least
        // one.
        this.negated = includeEdges;
    }

    /* (non-Javadoc)
     * @see com.nornetor.d.listeners.Filter#accept(java.lang.Object)
     */
    @Override
    public final boolean accept(Object value)
    {
        ShapeNode node;
        
        // A ShapeHolder is judged by its node. Other objects, or a holder with a null node, are
        // rejected.
        if (value instanceof ShapeNode)
        {
            node = (ShapeNode) value;
        }
        else
        {
            node = (value instanceof ShapeHolder) ?
                    ((ShapeHolder) value).getNode() : null;
        }

        // A null name or null qualifiers skip that test. The type check always applies.
        return (node != null) && node.testFlags(this.typeId, this.subTypeId)
            && ((this.name == null) || this.name.equals(node.getBaseName()))
            && ((this.names == null)
                || (node.hasAnyQualifier(this.names) == this.negated));
    }

    private int typeId, subTypeId;
    private boolean negated;
    private String name;
    private String[] names;
}
