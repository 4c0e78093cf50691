/*
 * Holds a plain pair of controllers that setPair replaces together.
 */
package com.nornetor.d.q.scene2;

public class Link {
    protected Controller2 first, second;

    public void setPair(final Controller2 f, final Controller2 s) {
        first = f;
        second = s;
    }

    public final Controller2 getFirst() {
        return first;
    }

    public final Controller2 getSecond() {
        return second;
    }
}
