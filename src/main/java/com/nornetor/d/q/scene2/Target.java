/*
 * Link that accepts a single float amount through setAmount.
 */
package com.nornetor.d.q.scene2;

public abstract class Target extends Link {
    public abstract void setAmount(final float value);
}
