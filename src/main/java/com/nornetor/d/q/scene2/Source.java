/*
 * Link that exposes indexed float values and vector writes from the subclass; getTotal sums the
 * values.
 */
package com.nornetor.d.q.scene2;

import com.nornetor.d.q.vecmath.Vector3;

public abstract class Source extends Link {

    /**
     * Sums getValueAt for indexes 0 up to getCount minus 1; a count of zero or less gives 0.
     */
    public final float getTotal() {
        final int cnt = getCount();
        float total=0;
        for (int i = 0; i < cnt; i++) {
            total += getValueAt(i);
        }
        return total;
    }

    public abstract float getValueAt(int idx);
    public abstract int getCount();
    public abstract void writeTo(Vector3 vector);
    public abstract void writeToAt(Vector3 vector, int idx);
}
