/*
 * Mutable timing and transform parameters for one PropertyHolder element at a fixed index.
 * Controller2 reads index, value and infiniteFlag to derive maxLength and ratios.
 */
package com.nornetor.d.q.scene2;

public class Track {

    public float value, infiniteFlag, skewX, scaleY, translateX, translateY, scaleX;
    public final PropertyHolder element;
    public boolean enabled;
    public final int index;
    public boolean locked;

    public Track(final PropertyHolder p, final int index) {
        element = p;
        this.index = index;
        skewX = translateX = translateY = 0;
        scaleY = scaleX = 1f;
        enabled = false;
        // Goes through setValue so infiniteFlag starts at 1.
        setValue(Float.MAX_VALUE);
    }

    /**
     * infiniteFlag is 1 exactly when v equals Float.MAX_VALUE, and 0 for every other value.
     */
    public void setValue(final float v) {
        value = v;
        if (v == Float.MAX_VALUE) {
            infiniteFlag = 1f;
        } else {
            infiniteFlag = 0f;
        }
    }
}
