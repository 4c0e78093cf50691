package com.nornetor.d.shape;

/**
 * Defines the method for obtaining a name from an object that provides it.
 */
public interface NameProvider
{
    /**
     * This may return null, which NamedShapeFilter treats as having no name.
     */
    String getName();
}
