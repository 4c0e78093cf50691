/*
 * Stores a polyline of 2- or 3-component points and evaluates positions and tangents along it by
 * distance travelled. Per-segment lengths and their sum are cached, and getLength and evaluate
 * rebuild them lazily whenever setPoints, setClosed or transform marks them dirty. translate
 * leaves them valid, since moving every point keeps distances. evaluate walks the cached lengths
 * to find the segment holding an offset, then interpolates linearly between that segment's end
 * points. Closing the curve adds one segment joining the last point back to the first, and static
 * helpers measure raw 2D and 3D polylines.
 */
package com.nornetor.bounds;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.log.Logger;

/**
 * Represents a spline, a polyline curve.
 */
public class Spline extends Shape3D {
    // Store 2 or 3 components used by the spline.
    private int stride;

    // Point coordinates, stride components per point.
    private float[] points;

    // Re-compute the segment lengths. This will be done lazily.
    private boolean dirty;

    // The total curve length
    private float totalLength;

    // The length of each segment for distance-to-point computations.
    private float segmentLengths[];

    // Scratch buffer for the tangent.
    private static final float[] scratchTangent = new float[3];

    /**
     * When true, an extra segment links the last point back to the first, so segmentCount equals
     * pointCount instead of pointCount minus one.
     */
    private boolean closed;
    // Interpolation type; only 1 (linear) is supported.
    private int interpType;

    /**
     * Lengths start dirty so the first getLength or evaluate builds them; points stays null until
     * setPoints, so pointCount and evaluate need points set first.
     */
    public Spline() {
        dirty = true;
        interpType = 1;
    }

    public Spline(float[] points, int stride) {
        this();
        setPoints(points, stride);
    }

    public Spline(Spline other) {
        // Takes every field from other, including the cached lengths and dirty flag, so a clean
        // source yields a copy that needs no recompute; this() is not called, so nothing is
        // defaulted.
        this.points = (float[]) ArrayUtils.cloneArray(other.points);
        this.stride = other.stride;
        this.segmentLengths = (float[]) ArrayUtils.cloneArray(other.segmentLengths);
        this.totalLength = other.totalLength;
        this.dirty = other.dirty;
        this.closed = other.closed;
        this.interpType= other.interpType;
    }

    @Override
    public Object copy() {
        return new Spline(this);
    }

    /**
     * Set the points to those provided. They must be 2 or 3 components.
     */
    public void setPoints(final float[] points, final int stride) {
        // Reuses the existing array when the length matches and copies the values in, so later
        // changes to the caller's array do not reach the spline; pointCount divides the length by
        // stride.
        if (this.points == null || this.points.length != points.length) {
            this.points = new float[points.length];
        }
        System.arraycopy(points, 0, this.points, 0, points.length);
        this.stride = stride;
        this.dirty = true;
    }

    public final int pointCount() {
        return points.length / stride;
    }

    public final int segmentCount() {
        // Example: 4 points give 3 segments when open and 4 when closed.
        return adjustIndex(points.length / stride, closed);
    }

    public void setClosed(boolean closed) {
        // Only a real change marks lengths dirty, since toggling adds or drops the closing
        // segment.
        if (this.closed != closed) {
            this.dirty = true;
        }
        this.closed = closed;
    }

    public final boolean isClosed() {
        return closed;
    }

    private void computeLengths() {
        final int segmentCount = segmentCount();
        // Reallocates only when the segment count changed, for example after setClosed or after
        // setPoints with another size.
        if (this.segmentLengths == null || this.segmentLengths.length != segmentCount) {
            this.segmentLengths = new float[segmentCount];
        }
        this.totalLength = 0.0f;
        if (interpType != 1) {
            if (stride == 2) {
                this.totalLength = polylineLength2D(points, 0, segmentCount, this.segmentLengths, closed);
            } else {
                this.totalLength = polylineLength3D(points, 0, segmentCount, this.segmentLengths, closed);
            }
        } else {
            // Linear interpolation measures each segment with segmentLength and sums them, so
            // segmentLengths[i] holds the length of segment i.
            for (int i = 0; i < segmentCount; ++i) {
                segmentLengths[i] = segmentLength(i);
                totalLength += segmentLengths[i];
            }
        }
        this.dirty = false;
    }

    private float segmentLength(final int segmentNumber) {
        float length = 0.0f;

        int index = segmentNumber * stride;
        int nextIndex = index + stride;
        // Only the closing segment of a closed curve starts at the last point, so its end wraps to
        // point 0; open curves never reach this index because segmentCount stops one short.
        if (nextIndex == points.length) {
            // Need to close the curve so link ends together.
            nextIndex = 0;
        }
        switch (interpType) {
            case 1:
                // Reads x and y, plus z for stride 3, of both ends in step; for example, points
                // (0,0) and (3,4) give length 5.
                final float dx = points[nextIndex++] - points[index++];
                final float dy = points[nextIndex++] - points[index++];
                if (stride == 3) {
                    final float dz = points[nextIndex++] - points[index++];
                    length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                } else {
                    length = (float) Math.sqrt(dx * dx + dy * dy);
                }
                break;

            default:
                Logger.log("Spline", "calculateSegmentLength", "Unsupported interpolation type: " + interpType);
                break;
        }
        return length;
    }

    /**
     * Return the length of the curve
     */
    public final float getLength() {
        // Recomputes only when something marked the cache dirty, so repeated calls are cheap.
        if (dirty) {
            computeLengths();
        }
        return totalLength;
    }

    /**
     * Evaluate the spline. This finds the correct curve segment and interpolates
     * linearly between its two end points.
     */
    public void evaluate(float pathOffset, float[] point, float[] tangent) {
        if (dirty) {
            computeLengths();
        }

        final int segmentCount = segmentCount();
        if (segmentCount != 0) {
            // Walk along the lengths of each segment
            int currentSegment = 0;

            // Length of segment from 0..currentSegment (end point of currentSegment)
            float segmentLength = segmentLengths[0];
            float startSegmentLength = 0.0f;

            // Advances while the offset lies beyond the end of the current segment; segmentLength
            // accumulates to the end distance of currentSegment and startSegmentLength to its
            // start. Example: with lengths 2 and 3 and offset 4, the loop stops on segment 1 with
            // start 2, so t is (4-2)/3.
            while (pathOffset > segmentLength) {
                ++currentSegment;

                // Offsets past the total length stay on the last segment, so t exceeds 1 and the
                // point extends beyond its end; negative offsets skip the loop and give a negative
                // t on segment 0.
                if (currentSegment >= segmentCount) {
                    // done
                    --currentSegment;
                    break;
                }
                startSegmentLength = segmentLength;
                segmentLength += segmentLengths[currentSegment];
            }

            // Now find the index of the segment we just found.
            final int index = currentSegment * stride;
            int nextIndex = index + stride;

            if (nextIndex == points.length) {
                // Need to close the curve so link ends together.
                nextIndex = 0;
            }

            float relativePathOffset = pathOffset - startSegmentLength;
            // A zero-length segment gives t of 0 to avoid dividing by zero, returning its start
            // point.
            final float t = (segmentLengths[currentSegment] == 0.0f ? 0.0f
                    : relativePathOffset / segmentLengths[currentSegment]);
            // The tangent is built in a static scratch array shared by all splines and then copied
            // out; it is the unnormalised segment vector, not a unit vector.
            final float[] tan = scratchTangent;

            // Dispatch based on the interpolation class
            switch (interpType) {
                case 1:
                    // Computes point = start + (end - start) * t, reusing tan to hold end - start.
                    point[0] = points[index + 0];
                    point[1] = points[index + 1];
                    tan[0] = points[nextIndex + 0] - point[0];
                    tan[1] = points[nextIndex + 1] - point[1];
                    point[0] += tan[0] * t;
                    point[1] += tan[1] * t;

                    if (stride == 3) {
                        point[2] = points[index + 2];
                        tan[2] = points[nextIndex + 2] - point[2];
                        point[2] += tan[2] * t;
                        if (tangent != null) {
                            System.arraycopy(tan, 0, tangent, 0, 3);
                        }
                    } else {
                        if (tangent != null) {
                            System.arraycopy(tan, 0, tangent, 0, 2);
                        }
                    }
                    break;

                default:
                    Logger.log("Spline", "calculateSegmentLength", "Unsupported interpolation type: " + interpType);
                    break;
            }
        } else {
            // No segments: use the first point
            System.arraycopy(this.points, 0, point, 0, this.stride);

            // Tangent callers still get a direction, the x axis, since no segment defines one.
            if (tangent != null) {
                // Default tangent along x
                tangent[0] = 1.0f;
                tangent[1] = 0.0f;

                if (this.stride == 3) {
                    tangent[2] = 0.0f;
                }
            }
        }
    }

    public final float[] getPoints() {
        return points;
    }

    @Override
    public void translate(float dx, float dy, float dz) {
        // Shifts every stored coordinate; dirty is left unchanged because translation keeps every
        // distance.
        final int count = points.length;
        int i = 0;
        if (stride == 2) {
            for (; i < count; ) {
                points[i++] += dx;
                points[i++] += dy;
            }
        } else {
            for (; i < count; ) {
                points[i++] += dx;
                points[i++] += dy;
                points[i++] += dz;
            }
        }
    }

    @Override
    public void transform(Transform transform) {
        final int count = pointCount();
        if (stride == 2) {
            transform.offsetVertices2D(points, 0, count, 1, stride);
        } else {
            transform.offsetVertices3D(points, 0, count, 1, stride);
        }
        // Cached lengths are kept unless bit 2 of the value reset returns is set, in which case
        // they are rebuilt on next use.
        if ((transform.reset() & 2) != 0) {
            dirty = true;
        }
    }

    @Override
    public void fillBounds(BoundingSphere other) {
        // Resets the sphere with begin, then feeds every point to it, passing stride for both step
        // arguments.
        other.begin();
        other.addVertices(null, points, 0, pointCount(), stride, stride);
    }

    /**
     * Maps a point count to a segment count: an open curve loses one segment, except an empty one,
     * which stays at 0; a closed curve keeps one segment per point.
     */
    public static int adjustIndex(int count, boolean closed) {
        if (!closed) {
            if (count == 0) return count;
            return count - 1;
        }
        return count;
    }

    /**
     * Return the length of the poly-line defined by the array. The points are defined
     * by enclosing array, so the number of points is a parameter.
     */
    public static float polylineLength2D(final float[] array,
                                         final int pointCount2, final int segmentCount, float[] segmentLengths,
                                         final boolean closed) {
        // Open polylines measure one fewer segment than segmentCount. Once the index reaches
        // nextIndex it wraps back to the start point, which closes the loop. pointCount2 is used
        // as the first point index, not as a count.
        final int actualSegmentCount = closed ? segmentCount : segmentCount - 1;
        int index = pointCount2 * 2;
        final int count = segmentCount * 2;
        int nextIndex = index + count;
        int i = 0;
        float length = 0.0f;
        int actualIndex = index++;
        float x1 = array[actualIndex];
        actualIndex = index++;
        float y1 = array[actualIndex];

        while (i < actualSegmentCount) {
            float x2 = array[index++];
            float y2 = array[index++];

            if (nextIndex == index) {
                index = pointCount2 * 2;
            }
            final float dx = x2 - x1;
            final float dy = y2 - y1;
            final float dSqr = dx * dx + dy * dy;

            // A zero-length segment records 0 and skips the square root.
            if (dSqr != 0.0f) {
                final float segLen = (float) Math.sqrt(dSqr);
                length += segLen;
                if (segmentLengths != null) {
                    segmentLengths[i] = segLen;
                }
            } else if (segmentLengths != null) {
                segmentLengths[i] = 0.0f;
            }
            x1 = x2;
            y1 = y2;
            ++i;
        }

        return length;
    }

    /**
     * Return the length of the poly-line array of 3-component points starting at
     * startPoint. When closed, the segment joining the last point back to the first
     * is included. Segment lengths are written to segmentLengths if it is not null.
     */
    public static float polylineLength3D(final float[] array, final int startPoint, final int segmentCount,
                                         float[] segmentLengths, final boolean closed) {
        // Example with startPoint 0, segmentCount 3 and closed set: reads points 1 and 2, then the
        // index reaches 9 and wraps to 0, so the third segment ends at point 0; when open, only
        // the first two segments are measured.
        final int actualSegmentCount = closed ? segmentCount : segmentCount - 1;
        int index = startPoint * 3;
        final int count = segmentCount * 3;
        int nextIndex = index + count;
        int i = 0;
        float length = 0.0f;
        float x1 = array[index++];
        float y1 = array[index++];
        float z1 = array[index++];

        while (i < actualSegmentCount) {
            float x2 = array[index++];
            float y2 = array[index++];
            float z2 = array[index++];

            if (nextIndex == index) {
                index = startPoint * 3;
            }
            final float dx = x2 - x1;
            final float dy = y2 - y1;
            final float dz = z2 - z1;
            final float dSqr = dx * dx + dy * dy + dz * dz;

            if (dSqr != 0.0f) {
                final float segLen = (float) Math.sqrt(dSqr);
                length += segLen;
                if (segmentLengths != null) {
                    segmentLengths[i] = segLen;
                }
            } else if (segmentLengths != null) {
                segmentLengths[i] = 0.0f;
            }
            x1 = x2;
            y1 = y2;
            z1 = z2;
            ++i;
        }

        return length;
    }
}
