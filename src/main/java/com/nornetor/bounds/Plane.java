/*
 * Plane kept as a normal (nx, ny, nz) and an offset d. To transform a plane, the given transform
 * is first built into a shared scratch TransformSRT, and the four plane values are then run
 * through it together. transformAll builds that transform once and applies it to a whole array.
 * intersectThreePlanes finds the point that lies on three planes, using cross products of their
 * normals.
 */
package com.nornetor.bounds;

import com.nornetor.d.log.Logger;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.stack.TransformSRT;
import com.nornetor.d.q.vecmath.Vector3;

public class Plane extends Shape3D {

    /**
     * Plane normal and D: the distance to the plane, measured along its normal.
     */
    public float nx, ny, nz, d;

    public Plane() {
    }

    Plane(Plane source) {
        nx = source.nx;
        ny = source.ny;
        nz = source.nz;
        d = source.d;
    }

    @Override
    public Object copy() {
        return new Plane(this);
    }

    public void copyFrom(Plane that) {
        nx = that.nx;
        ny = that.ny;
        nz = that.nz;
        d = that.d;
    }

    public void set(float nx, float ny, float nz, float d) {
        this.nx = nx;
        this.ny = ny;
        this.nz = nz;
        this.d = d;
    }

    public void setNormal(float x, float y, float z) {
        nx = x;
        ny = y;
        nz = z;
    }

    @Override
    public void translate(float dX, float dY, float dZ) {
        // Only logs through Logger; the plane values stay as they are.
        Logger.unimplemented("PlaneF", "translate");
    }

    private static final float[] scratchValues = new float[4];
    /**
     * Both scratch objects are static and shared, so the transform calls must not run at the same
     * time.
     */
    private static final TransformSRT scratchTransform = new Matrix4();

    private static Transform prepareTransform(Transform via) {
        TransformSRT result = scratchTransform;
        result.concat(via);
        result.negate();
        result.unsupported();
        return result;
    }

    public static void transformAll(Plane[] planes, Transform via) {
        // Building the transform once and reusing it for every plane avoids doing the concat,
        // negate and unsupported steps per plane, as transform would.
        Transform tForm = prepareTransform(via);
        for (int i = 0; i<planes.length; i++) {
            planes[i].applyTransform(tForm);
        }
    }

    @Override
    public void transform(Transform via) {
        applyTransform(prepareTransform(via));
    }

    public void applyTransform(Transform tForm) {
        // Packing the normal and d into one four-float array lets offsetVertices change both
        // together; they are then copied back into the fields.
        scratchValues[0] = nx;
        scratchValues[1] = ny;
        scratchValues[2] = nz;
        scratchValues[3] = d;
        tForm.offsetVertices(scratchValues, 0, 1, 4);
        nx = scratchValues[0];
        ny = scratchValues[1];
        nz = scratchValues[2];
        d = scratchValues[3];
    }

    @Override
    public void fillBounds(BoundingSphere sphere) {
        // Only logs through Logger; the sphere is not filled.
        Logger.unimplemented("PlaneF", "setSphereBounding");
    }

    /**
     * Solves n·x = d for all three planes: x = (d_a*(b×g) + d_b*(g×a) + d_g*(a×b)) / (a·(b×g)).
     * The two minus signs below cancel. For example, the axis planes with d = 1, 2 and 3 give
     * (1,2,3). The return value is true in every case.
     */
    public static boolean intersectThreePlanes(Plane alpha, Plane beta, Plane gamma, Vector3 point) {
        Vector3 bg = Vector3.obtain();
        Vector3 gb = Vector3.obtain();
        Vector3 bAlpha = Vector3.obtain();
        bg.setCross(beta.nx, beta.ny, beta.nz, gamma.nx, gamma.ny, gamma.nz);
        gb.setCross(gamma.nx, gamma.ny, gamma.nz, alpha.nx, alpha.ny, alpha.nz);
        bAlpha.setCross(alpha.nx, alpha.ny, alpha.nz, beta.nx, beta.ny, beta.nz);
        Vector3 result = Vector3.obtain();
        result.setZero();
        result.addScaled(bg, -alpha.d);
        result.addScaled(gb, -beta.d);
        result.addScaled(bAlpha, -gamma.d);
        float denom = Vector3.dot(alpha.nx, alpha.ny, alpha.nz, bg.x, bg.y, bg.z);
        float scale = -1f / denom;
        point.set(
                result.x * scale,
                result.y * scale,
                result.z * scale);
        // This releases the four vectors obtained above; the count must match the number of obtain
        // calls.
        Vector3.releaseAll(4);
        return true;
    }

}
