/*
 * Scene that runs one step per transformFromIndex call. It first advances itself, then processes
 * queued controller pairs and singles. A subclass next fills a reused buffer with controllers, and
 * each buffered controller's advance result is counted into maxCount and minCount. Pairs and
 * singles are dropped after each flush, whether or not they were processed.
 */
package com.nornetor.d.q.scene2;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.IntListener;
import com.nornetor.d.q.vecmath.Vector3;

public abstract class Scene implements Disposable, IntListener {

    private int minCount, maxCount, elapsed;
    protected Visitor visitor;
    /**
     * pairs stores controllers flat, two entries per queued pair.
     */
    private ObjectArray pairs = new ObjectArray(8, 16),
            singles = new ObjectArray(8, 16);
    private final ObjectArray buffer = new ObjectArray(256, 512);

    public Scene() {
    }

    /**
     * Order matters: the buffer is cleared before processBuffer refills it, and updateCounts must
     * follow so that it advances exactly this step's controllers. elapsed grows by t only after
     * the step completes.
     */
    @Override
    public void transformFromIndex(final int t) {
        advance(t);
        flushPairs();
        flushSingles();
        buffer.clear();
        processBuffer(buffer);
        updateCounts(buffer);
        elapsed += t;
    }

    /**
     * Every buffered object must be a Controller2. advance returns 0, 2 or 6, so 6 counts toward
     * both totals, 2 only toward defined, and 0 toward neither.
     */
    private void updateCounts(final ObjectArray array) {
        final Object objects[] = array.getArray();
        final int depth = array.getSize();
        int defined = 0, inv = 0;
        for (int j = 0; j < depth; ++j) {
            final Controller2 c = (Controller2) objects[j];
            final int r = c.advance();
            if ((r & 2) != 0) {
                ++defined;
                if ((r & 4) != 0) {
                    ++inv;
                }
            }
        }
        setCounts(defined, inv);
    }

    public final int getElapsed() {
        return elapsed;
    }
    
    public final void setVisitor(final Visitor v) {
        visitor = v;
    }
     
    protected abstract void processBuffer(ObjectArray array);

    public final void queuePair(final Controller2 c1, final Controller2 c2) {
        pairs.add(c1);
        pairs.add(c2);
    }

    /**
     * The pair is processed only when both controllers have a target; the queue is cleared either
     * way.
     */
    private void flushPairs() {
        final ObjectArray p = pairs;
        final int size = p.getSize();
        for (int k = 0; k < size; ) {
            final Controller2 l = (Controller2) p.elementAt(k++), f = (Controller2) p.elementAt(k++);
            if (l.getTarget() != null && f.getTarget() != null) {
                processPair(l, f);
            }
        }
        p.clear();
    }

    public void queueSingle(final Controller2 c) {
        singles.add(c);
    }

    /**
     * Queued controllers without a target are skipped and still removed.
     */
    private void flushSingles() {
        final ObjectArray array = singles;
        final int size = array.getSize();
        for (int k = 0; k < size; ) {
            final Controller2 l = (Controller2) array.elementAt(k++);
            if (l.getTarget() != null) {
                l.notifyDetached();
            }
        }
        array.clear();
    }

    protected void setCounts(final int defined, final int inv) {
        maxCount = defined;
        minCount = inv;
    }

    /**
     * maxCount minus minCount is the number of controllers that returned 2; for example 5 defined
     * with 2 held gives 3.
     */
    public final int getCountSpan() {
        return maxCount - minCount;
    }

    protected abstract void advance(int time);

    public abstract void processVector(final Vector3 vector);

    @Override
    public void dispose() {
    }

    public abstract void processPair(final Controller2 a, final Controller2 b);
}
