/*
 * Supplies a single float through getUnitSize.
 */
package com.nornetor.d.q.scene2;

public interface FloatSource {
    
    public abstract float getUnitSize();
}
