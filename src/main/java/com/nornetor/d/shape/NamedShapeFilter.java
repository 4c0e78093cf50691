/*
 * Accepts an object only when it implements NameProvider and returns a non-null name.
 */
package com.nornetor.d.shape;

import com.nornetor.d.listeners.Filter;

/**
 * Filter shapes that have names.
 */
public class NamedShapeFilter
    extends Filter
{
    /* (non-Javadoc)
     * @see com.nornetor.d.listeners.Filter#accept(java.lang.Object)
     */
    @Override
    public boolean accept(Object target)
    {
        // instanceof is false for null, so a null target is rejected.
        String name = (target instanceof NameProvider) ?
            (((NameProvider) target).getName()) : null;

        return name != null;
    }
}
