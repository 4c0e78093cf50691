/*
 * Keeps one row of width floats per contact in a FloatArray, next to the output held by
 * PooledValue. When the output is an ObjectArray, findNearest inserts each new row in ascending
 * order of its first value and moves the matching object to the same position. For any other
 * output, only the row with the smallest leading value is kept. reinit empties the rows whenever
 * the output is replaced.
 */
package com.nornetor.bounds;

import com.nornetor.arrays.FloatArray;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.listeners.Filter;
import com.nornetor.d.listeners.PooledValue;

/**
 * Collects contact data rows, ordered by the leading distance value of each row.
 */
public class ContactFinder extends PooledValue {

    @Override
    public void reinit(ObjectArray output, Filter filter, int allocation) {
        super.reinit(output, filter, allocation);
        // Clearing here keeps rows from an earlier output from lining up with the objects of the
        // new one.
        buffer.clear();
    }

    public int findNearest(Object secondary, float[] vertices) {
        Object output = getOutput();
        // The index returned at the end is the one from store, even after the object has been
        // moved to a new position below.
        int index = store(secondary);

        int width = buffer.getWidth();
        if (output instanceof ObjectArray) {
            ObjectArray objects = (ObjectArray) output;
            // The size counts the object just stored, so the loop scans only the size - 1 rows
            // that existed before this call.
            int size = objects.getSize();
            if (size == 1) {
                buffer.addAll(vertices, 0, width);
            }
            else {
                float distance = vertices[0];
                int insertPoint = 0;
                for (int i = 0, iMax = size - 1; i < iMax; i++) {
                    // Rows whose leading value is less than distance + epsilon stay in front, so
                    // an equal value goes after the rows already there. For example, an existing
                    // 1.0 against a new 1.00001 gives -0.00001 < 2e-5, so the new row goes after
                    // it.
                    if ((buffer.getAt(i, 0) - distance) < epsilon) {
                        insertPoint = i + 1;
                    }
                    else {
                        break;
                    }
                }
                // take(size - 1) removes the last object, and insert puts it back at insertPoint,
                // so the objects keep the same order as the buffer rows.
                if (insertPoint < size - 1) {
                    buffer.insertAll(vertices, 0, width, insertPoint * width);
                    objects.take(size - 1);
                    objects.insert(secondary, insertPoint);
                }
                else {
                    // When insertPoint reaches size - 1, the new row belongs at the end, where the
                    // object already is.
                    buffer.addAll(vertices, 0, width);
                }
            }
        }
        else if (buffer.getSize() == 0) {
            buffer.addAll(vertices, 0, width);
        }
        else if (vertices[0] < buffer.get(0)) {
            // Only the nearest row is kept
            buffer.replaceRange(vertices, 0, width, 0);
        }
        return index;
    }

    protected ContactFinder(int width, int initialSize) {
        // The third argument is the row width, which getWidth reports to findNearest.
        buffer = new FloatArray(width * initialSize, width * 2 * initialSize, width);
    }

    public ContactFinder() {
        this(1, 4);
    }

    public final FloatArray getBuffer() {
        return buffer;
    }

    private final FloatArray buffer;

    public void setEpsilon(float epsilon) {
        this.epsilon = epsilon;
    }

    private float epsilon = 2e-05f;
}
