/*
 * Segment between two 3D points, with its extents, center, length and a bounding sphere. Its main
 * use is ray picking: distanceToRay turns the segment into a center, a unit direction and a half
 * length, and passes them to closestSquaredDistance. That method minimises the squared distance
 * with the ray parameter held at 0 or more and the segment parameter held within plus or minus the
 * half length. minDistanceToRays walks a packed coordinate array, one segment at a time, through a
 * static scratch segment. All the temporaries are static, so these calls must not run at the same
 * time.
 */
package com.nornetor.bounds;

import com.nornetor.d.log.Logger;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;

public class LineSegment3D extends Shape3D {

    public float startX, startY, startZ;
    public float endX, endY, endZ;

    public LineSegment3D() {

    }

    public LineSegment3D(LineSegment3D source) {
        copyFrom(source);
    }

    @Override
    public Object copy() {
        return new LineSegment3D(this);
    }

    public void copyFrom(LineSegment3D that) {
        this.startX = that.startX;
        this.startY = that.startY;
        this.startZ = that.startZ;
        this.endX = that.endX;
        this.endY = that.endY;
        this.endZ = that.endZ;
    }

    @Override
    public float getWidth() {
        // Taking the absolute value means swapping the endpoints does not change any of the three
        // extents.
        return Math.abs(endX - startX);
    }

    @Override
    public float getHeight() {
        return Math.abs(endY - startY);
    }

    @Override
    public float getDepth() {
        return Math.abs(endZ - startZ);
    }

    public void writeCenter(Vector3 center) {
        center.set(
                (startX + endX) * 0.5f,
                (startY + endY) * 0.5f,
                (startZ + endZ) * 0.5f);
    }

    public final float length() {
        return Vector3.length((endX - startX), (endY - startY), (endZ - startZ));
    }

    @Override
    public void fillBounds(BoundingSphere bounds) {
        float length = length();
        float x = (endX + startX) * 0.5f;
        float y = (endY + startY) * 0.5f;
        float z = (endZ + startZ) * 0.5f;
        // A radius of half the length, around the midpoint, reaches exactly to both endpoints.
        bounds.setCenterAndRadius(x, y, z, length * .5f);
    }

    public float writeDirection(Vector3 direction) {
        direction.set(
                (endX - startX),
                (endY - startY),
                (endZ - startZ));
        // distanceToRay halves this return value to get the half length, so it is used as the
        // length before normalising.
        return direction.normalize();
    }

    /**
     * tmpA to tmpD carry the inputs of distanceToRay, and tmpE and tmpF keep the two closest
     * points from the most recent closestSquaredDistance call.
     */
    private static final Vector3 tmpA = new Vector3();
    private static final Vector3 tmpB = new Vector3();
    private static final Vector3 tmpC = new Vector3();
    private static final Vector3 tmpD = new Vector3();
    private static final Vector3 tmpE = new Vector3();
    private static final Vector3 tmpF = new Vector3();

    public float distanceToRay(Ray3D ray) {
        // writeDirection must come first because it fills tmpD with the unit direction and gives
        // the length that is halved here.
        float length = writeDirection(tmpD) * .5f;
        tmpA.set(ray.x, ray.y, ray.z);
        ray.getDirection(tmpB);
        writeCenter(tmpC);
        return closestSquaredDistance(tmpA, tmpB, tmpC, tmpD, length);
    }

    /**
     * Squared distance between a ray and a segment given by its center, unit direction and half length.
     * The closest points are left in tmpE (on the ray) and tmpF (on the segment).
     */
    static float closestSquaredDistance(
            Vector3 p1, Vector3 d1,// Origin and direction of the ray
            Vector3 p2, Vector3 d2,// Center and direction of the segment
            float seg2HalfLength) {
        // diff is the ray origin minus the segment center. For a ray point p1 + s*d1 and a segment
        // point p2 + t*d2, the squared distance is Q = s² + 2*negDot*s*t + t² + 2*rayDotDiff*s +
        // 2*negSegDotDiff*t + diffSq.
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        float dz = p1.z - p2.z;

        float negDot = -(d1.x * d2.x + d1.y * d2.y + d1.z * d2.z);
        float rayDotDiff = d1.x * dx + d1.y * dy + d1.z * dz;
        float negSegDotDiff = -(d2.x * dx + d2.y * dy + d2.z * dz);
        float diffSq = dx * dx + dy * dy + dz * dz;
        // 1 - dot² is the determinant of Q only when both directions have unit length. Setting
        // both partial derivatives to zero gives s = sNum/det and t = tNum/det.
        float det = Math.abs(1f - negDot * negDot);

        // sc is the ray parameter, tc the segment parameter (starting at the half length)
        float sc;
        float tc = seg2HalfLength;
        float result;

        // Compute the line parameters of the two closest points
        if (det >= 1e-6f) { // segments not parallel
            // Worked case: segment centered at the origin along x with half length 1, and a ray
            // from (0,1,-1) along z. This gives negDot = 0, rayDotDiff = -1, negSegDotDiff = 0 and
            // diffSq = 2, so sNum = 1 and tNum = 0. That is the simple branch, with sc = 1, tc = 0
            // and result 1.
            float sNum = negDot * negSegDotDiff - rayDotDiff;
            float tNum = negDot * rayDotDiff - negSegDotDiff;
            float extDet = tc * det;
            // A negative sNum puts the unconstrained ray parameter behind the origin. Comparing
            // tNum with ±extDet asks whether tNum/det lies outside [-half, +half] without
            // dividing.
            if (!(sNum >= 0)) {
                if (tNum <= -extDet) {
                    // This tries the end t = -half, where the best s is -(negDot*t + rayDotDiff).
                    // With that s, Q reduces to -s² + t² + 2*negSegDotDiff*t + diffSq.
                    sc = -(-negDot * tc + rayDotDiff);
                    if (sc > 0) {
                        tc = -tc;
                        result = -sc * sc + (negSegDotDiff * 2f + tc) * tc + diffSq;
                    }
                    else {
                        // sc clamped to 0
                        float limit = tc;
                        // With s fixed at 0, Q is smallest at t = -negSegDotDiff, held within the
                        // segment's half length.
                        tc = -negSegDotDiff;
                        if (tc < -limit) {
                            tc = -limit;
                        }
                        else if (tc > limit) {
                            tc = limit;
                        }
                        result = (negSegDotDiff * 2f + tc) * tc + diffSq;
                        sc = 0;
                    }
                }
                else if (tNum <= extDet) {
                    // Clamp to sc = 0
                    float limit = tc;
                    tc = -negSegDotDiff;
                    if (tc < -limit) {
                        tc = -limit;
                    }
                    else if (tc > limit) {
                        tc = limit;
                    }
                    result = (negSegDotDiff * 2f + tc) * tc + diffSq;
                    sc = 0;
                }
                else {
                    // This tries the end t = +half; if the best s there is not positive, s falls
                    // back to 0 and t is solved again.
                    sc = -(negDot * tc + rayDotDiff);
                    if (sc > 0) {
                        result = -sc * sc + (tc + negSegDotDiff * 2f) * tc + diffSq;
                    }
                    else {
                        // sc clamped to 0
                        float limit = tc;
                        tc = -negSegDotDiff;
                        if (tc < -limit) {
                            tc = -limit;
                        }
                        else if (tc > limit) {
                            tc = limit;
                        }
                        result = (negSegDotDiff * 2f + tc) * tc + diffSq;
                        sc = 0;
                    }
                }
            }
            else if (!(tNum >= -extDet)) {
                // Clamp to tc = -seg2HalfLength
                tc = -tc;
                sc = -(negDot * tc + rayDotDiff);
                if (sc > 0) {
                    result = -sc * sc + (negSegDotDiff * 2f + tc) * tc + diffSq;
                }
                else {
                    result = (negSegDotDiff * 2f + tc) * tc + diffSq;
                    sc = 0;
                }
            }
            else if (tNum <= extDet) {
                // Simple case
                float invDenom = 1f / det;
                sc = sNum * invDenom;
                tc = tNum * invDenom;
                result = (negDot * tc + sc + rayDotDiff * 2f) * sc
                        + (negDot * sc + tc + negSegDotDiff * 2f) * tc + diffSq;
            }
            else {
                // Clamp to tc = seg2HalfLength
                sc = -(negDot * tc + rayDotDiff);
                if (!(sc > 0)) {
                    result = (tc + negSegDotDiff * 2f) * tc + diffSq;
                    sc = 0;
                }
                else {
                    result = -sc * sc + (tc + negSegDotDiff * 2f) * tc + diffSq;
                }
            }
        }
        else {
            // Parallel lines
            if (negDot > 0 ? rayDotDiff > 0 : !(rayDotDiff > 0)) {
                tc = -tc;
            }
            sc = -(negDot * tc + rayDotDiff);
            if (!(sc > 0)) {
                result = (negSegDotDiff * 2f + tc) * tc + diffSq;
                sc = 0;
            }
            else {
                result = -sc * sc + (negSegDotDiff * 2f + tc) * tc + diffSq;
            }
        }
        tmpE.set(p1);
        tmpE.addScaled(d1, sc);
        tmpF.set(p2);
        tmpF.addScaled(d2, tc);

        // Float rounding in the expanded forms can make the result slightly negative, so it is
        // raised to 0.
        return result < 0 ? 0 : result;
    }

    @Override
    public void translate(float dx, float dy, float dz) {
        startX += dx;
        startY += dy;
        startZ += dz;
        endX += dx;
        endY += dy;
        endZ += dz;
    }

    @Override
    public void transform(Transform transform) {
        // Only logs through Logger; the endpoints stay as they are.
        Logger.unimplemented("LineSeg3D", "transform");
    }

    private static final LineSegment3D scratchSegment = new LineSegment3D();

    /**
     * Each iteration reads a start point and then an end point, each taking increment floats of
     * which the first dimensions are used. For example, dimensions 2 and increment 3 read floats
     * 0,1 and 3,4, then 6,7 and 9,10. In 2D, both z values are set to 0 once before the loop.
     */
    public static float minDistanceToRays(float[] coords, int corners, int dimensions, int increment, Ray3D ray) {
        LineSegment3D seg = scratchSegment;
        int skip = increment - dimensions;
        if (dimensions == 2) {
            seg.startZ = seg.endZ = 0;
        }
        float distance = Float.MAX_VALUE;
        int i = 0;
        for (int c = 0; c<corners; c++) {
            seg.startX = coords[i++];
            seg.startY = coords[i++];
            if (dimensions == 3) {
                seg.startZ = coords[i++];
            }
            i += skip;
            seg.endX = coords[i++];
            seg.endY = coords[i++];
            if (dimensions == 3) {
                seg.endZ = coords[i++];
            }
            i += skip;
            float dTmp = seg.distanceToRay(ray);
            if (dTmp < distance)    distance = dTmp;
        }

        // Distance is squared, at present.
        if (distance == Float.MAX_VALUE)   return distance;

        return (float)Math.sqrt(distance);
    }

}
