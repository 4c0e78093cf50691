package com.nornetor.d.q.scene2;

import com.nornetor.d.q.vecmath.Vector3;

/**
 * Driver holding three vectors and a min/max range, which Factory.createAdvanced sets through
 * setVectors.
 */
public abstract class VectorDriver extends Driver {

    private boolean rangeSet;
    private float rangeMin, rangeMax;
    private Vector3 vectorA = new Vector3(),
            vectorB = new Vector3(),
            vectorC = new Vector3();

    public void setVectors(final Vector3 a, final Vector3 b, final Vector3 c) {
        vectorA.set(a);
        vectorB.set(b);
        vectorC.set(c);
    }

    /**
     * Stores the values without ordering them, unlike MotionDriver.setLimits; once set, rangeSet
     * stays true.
     */
    public void setRange(final float rangeMin, final float rangeMax) {
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
        rangeSet = true;
    }
}
