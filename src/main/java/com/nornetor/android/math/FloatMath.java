/*
 * Supplies the engine's MathImpl with trigonometry, power and int-to-float bit conversion, each
 * delegated directly to java.lang.Math or Float.
 */
package com.nornetor.android.math;

import com.nornetor.math.MathImpl;

public class FloatMath extends MathImpl {
    @Override
    public double acos(double v) {
        return Math.acos(v);
    }

    @Override
    public double asin(double v) {
        return Math.asin(v);
    }

    @Override
    public double atan(double v) {
        return Math.atan(v);
    }

    @Override
    public double atan2(double v, double v2) {
        return Math.atan2(v, v2);
    }

    @Override
    public double pow(double v, double v2) {
        return Math.pow(v, v2);
    }

    @Override
    public float intBitsToFloat(int i) {
        // Reinterprets the 32 bits as an IEEE 754 float, so 0x3F800000 gives 1.0f.
        return Float.intBitsToFloat(i);
    }
}
