/*
 * Divides num by den by float rules, so a zero den gives infinity or NaN instead of throwing.
 */
package com.nornetor.d.q.scene2;

public abstract class Ratio {
    public static float divide(float num, float den) {
        return num / den;
    }
}
