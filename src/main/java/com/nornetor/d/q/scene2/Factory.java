/*
 * Abstract factory for scenes, controllers and drivers, with helpers that build linked drivers.
 * createLinear asks the subclass for a type 1 driver, links both controllers, stores two vectors
 * and enables it; createAdvanced does the same with a type 0 driver and three vectors.
 */
package com.nornetor.d.q.scene2;

import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.q.vecmath.Vector3;

public abstract class Factory implements Disposable {

    public Factory() {
    }

    public abstract Scene createNode(int layer, int flags, Vector3 vector);

    public abstract Controller2 createController(Track t);

    public abstract Driver createDriver(int type);

    public abstract Scene createNodeAt(final Vector3 v);

    /**
     * createDriver(1) must return a MotionDriver or the cast throws ClassCastException. setLink
     * uses ties true, so fixtures on a ConnectedEntity userData are updated.
     */
    public MotionDriver createLinear(final Controller2 l, final Controller2 s, final float minX, final float minY, final float maxX, final float maxY) {
        final Vector3 v1 = new Vector3(minX, minY, 0), v2 = new Vector3(maxX, maxY, 0);
        final MotionDriver d = (MotionDriver) createDriver(1);
        d.setLink(0, l);
        d.setLink(1, s);
        d.setVectors(v1, v2);
        d.setEnabled(true);
        return d;
    }

    /**
     * The end vector becomes (0, 0, 0).
     */
    public MotionDriver createSimpleLinear(final Controller2 l, final Controller2 r, float x, float y) {
        return createLinear(l, r, x, y, 0, 0);
    }

    /**
     * The driver is not enabled here, so updateLinks skips the transform step until
     * setEnabled(true) is called.
     */
    public VectorDriver createAdvanced(final Controller2 l, final Controller2 r, final float x0, final float y0, final float x1, final float y1, final float x2, final float y2) {
        final Vector3 v0 = new Vector3(x0, y0, 0), v1 = new Vector3(x1, y1, 0), v2 = new Vector3(x2, y2, 0);
        final VectorDriver d = (VectorDriver) createDriver(0);
        d.setLink(0, l);
        d.setLink(1, r);
        d.setVectors(v0, v1, v2);
        return d;
    }

    /**
     * Nothing is released.
     */
    @Override
    public void dispose() {
    }
}
