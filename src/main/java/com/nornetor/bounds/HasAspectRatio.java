package com.nornetor.bounds;

/**
 * For nonzero width and height the two ratios are reciprocals.
 */
public interface HasAspectRatio {
    /**
     * Obtains the ratio of the object's width to its height
     */
    public float getAspectRatio();
    /**
     * Obtains the ratio of the object's height to its width
     */
    public float getInverseAspectRatio();
}
