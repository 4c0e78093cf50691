/*
 * Each instance owns one final Vector3; a static array of 32 and a counter are declared alongside
 * it.
 */
package com.nornetor.bounds;

import com.nornetor.d.q.vecmath.Vector3;

public class PooledVector {

    private static int count;
    private static final PooledVector[] pool = new PooledVector[32];

    public final Vector3 vector = new Vector3();

}
