package com.nornetor.bounds;

import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;

/**
 * A bounding sphere.
 */
public class BoundingSphere extends AbstractShape2D {
    /**
     * At most this many spheres can be obtained at once; a ninth obtain without a release indexes
     * past the end of the pool array and throws.
     */
    private final static int POOL_SIZE = 8;

    // Center position and radius.
    public float centerX;
    public float centerY;
    public float centerZ;
    public float radius;

    private final static Vector3 scratchVector = new Vector3();
    private static int poolIndex = 0;
    private static final BoundingSphere[] pool;

    static {
        pool = new BoundingSphere[POOL_SIZE];
        for (int index = 0; index < POOL_SIZE; ++index) {
            pool[index] = new BoundingSphere();
        }
    }

    // Create a sphere at the origin with zero radius.
    public BoundingSphere() {
    }

    // Make a copy of the given sphere.
    BoundingSphere(BoundingSphere other) {
        copyFrom(other);
    }

    @Override
    public Object copy() {
        return new BoundingSphere(this);
    }

    // Copy the value of other
    @Override
    public void copyFrom(BoundingVolume volume) {
        if (volume instanceof BoundingSphere) {
            // The cast selects the sphere overload; other volume types go to the superclass.
            copyFrom((BoundingSphere) volume);
        } else {
            super.copyFrom(volume);
        }
    }

    // Set the center and radius.
    public void setCenterAndRadius(float cx, float cy, float cz, float r) {
        centerX = cx;
        centerY = cy;
        centerZ = cz;
        radius = r;
    }

    // Copy the values of the given sphere
    public void copyFrom(BoundingSphere other) {
        this.centerX = other.centerX;
        this.centerY = other.centerY;
        this.centerZ = other.centerZ;
        this.radius = other.radius;
    }

    // Convenience method to return the spheres width
    @Override
    public float getWidth() {
        return radius * 2.0f;
    }

    // Convenience method to return the spheres height
    @Override
    public float getHeight() {
        return radius * 2.0f;
    }

    // Convenience method to return the spheres depth
    @Override
    public float getDepth() {
        return radius * 2.0f;
    }

    // Return the volume of the sphere.
    @Override
    public float getMeasure() {
        return sphereVolume(radius);
    }

    // Re-define this sphere to enclose the outside corners of the
    // box.
    public void setFromBox(BoundingBox box) {
        final float halfWidth = (box.maxX - box.minX) / 2.0f;
        final float halfHeight = (box.maxY - box.minY) / 2.0f;
        final float halfDepth = (box.maxZ - box.minZ) / 2.0f;
        this.centerX = box.minX + halfWidth;
        this.centerY = box.minY + halfHeight;
        this.centerZ = box.minZ + halfDepth;
        // The radius is half the box diagonal, so all eight corners lie on the sphere. Example:
        // the box (0,0,0)-(2,2,2) gives center (1,1,1) and radius √3 ≈ 1.732.
        this.radius = (float) Math.sqrt(halfWidth * halfWidth + halfHeight * halfHeight + halfDepth * halfDepth);
    }

    // Copy this sphere into the given bounds.
    @Override
    public void fillBounds(BoundingSphere bounds) {
        bounds.copyFrom(this);
    }

    // Move the center by the given offsets.
    @Override
    public void translate(float dx, float dy, float dz) {
        centerX += dx;
        centerY += dy;
        centerZ += dz;
    }

    // Apply the transform to this sphere.
    @Override
    public void transform(Transform transform) {
        transform.setOffset(this);
    }

    /**
     * Start adding points
     */
    @Override
    public final void begin() {
        // A radius of negative infinity marks "no points added yet"; addPoint tests for it.
        centerX = centerY = centerZ = radius = Float.NEGATIVE_INFINITY;
    }

    @Override
    public boolean isEmpty() {
        return radius != Float.NEGATIVE_INFINITY;
    }

    @Override
    public void addPoint(float px, float py, float pz) {
        // The first point after begin becomes the center, with zero radius.
        if (radius == Float.NEGATIVE_INFINITY) {
            centerX = px;
            centerY = py;
            centerZ = pz;
            radius = 0.0f;
        } else {
            float distSqr = Vector3.lengthSquared(px - centerX, py - centerY, pz - centerZ);
            if (distSqr > radius * radius) {
                radius = (float) Math.sqrt(distSqr);
            }
        }
    }

    // Return the nearest non-negative ray parameter at which the ray meets
    // the sphere, or Float.MAX_VALUE if there is none.
    public final float intersectRay(Ray3D ray, Vector3 intersPoint) {
        final float deltaX = ray.x - centerX;
        final float deltaY = ray.y - centerY;
        final float deltaZ = ray.z - centerZ;
        final float deltaLengthSqr = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
        final float rayLengthSqr = ray.dx * ray.dx + ray.dy * ray.dy + ray.dz * ray.dz;
        final float r2 = radius * radius;

        float b = ray.dx * deltaX + ray.dy * deltaY + ray.dz * deltaZ;
        // Dividing by the squared direction length keeps the roots in ray-parameter units, so the
        // direction need not be unit length.
        b /= rayLengthSqr;

        float discrim = b * b - ((deltaLengthSqr - r2) / rayLengthSqr);
        // A zero discriminant means the ray grazes the sphere and both roots are equal.
        if (!(discrim < 0.0)) {
            discrim = (float) Math.sqrt(discrim);
            final float b2 = (-b);
            float a1 = b2 - discrim;
            float a2 = b2 + discrim;
            // A negative a1 means the ray starts inside the sphere or past its entry point; a2 is
            // then the exit.
            if (a1 < 0.0f) {
                if (a2 < 0.0f) {
                    return Float.MAX_VALUE;
                }
                return a2;
            }
            if (a2 < 0.0f) {
                return a1;
            }
            // Both roots are non-negative and a1 ≤ a2 here, so this returns a1.
            return Math.min(a1, a2);
        }
        return Float.MAX_VALUE;
    }

    // Return the type of containment for the given sphere: 0 when the
    // spheres are apart, 1 when they overlap, 2 when one lies inside the other.
    @Override
    public int containmentType(float x, float y, float z, float otherRadius) {
        final float deltaX = x - centerX;
        final float deltaY = y - centerY;
        final float deltaZ = z - centerZ;
        final float deltaLengthSqr = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
        // Squared distances avoid a sqrt. Spheres that just touch count as apart.
        if (deltaLengthSqr >= (otherRadius + radius) * (otherRadius + radius)) {
            return 0;
        }
        // Squaring removes the sign, so this works whichever sphere is larger. Example: radii 1
        // and 3 with centers 1 apart gives 1 < 4, so the result is 2.
        if (deltaLengthSqr >= (otherRadius - radius) * (otherRadius - radius)) {
            return 1;
        }
        return 2;
    }

    /**
     * Access an instance of the class from the pool.
     */
    public static BoundingSphere obtain() {
        // Hands out the next pooled instance and advances the shared index. Pooled instances are
        // reused, so callers must release in the reverse order they obtained.
        return pool[poolIndex++];
    }

    /**
     * Release the last instance obtained from the pool.
     */
    public static void recycle() {
        // Only steps the index back. It does not check which sphere is returned, so every release
        // must match the most recent obtain.
        --poolIndex;
    }

    /**
     * Release this sphere back to pool
     */
    @Override
    public void release() {
        // Frees the most recently obtained pool slot, whichever instance this is.
        recycle();
    }

    // Return a pooled copy of this sphere with the transform applied.
    @Override
    public BoundingVolume transformedCopy(Transform transform) {
        // The result is a pooled instance, so the caller must release it when done.
        BoundingSphere result = obtain();
        result.copyFrom(this);
        result.transform(transform);
        return result;
    }

    // Fetch the volume of a sphere of the given radius.
    public static float sphereVolume(float radius) {
        // The factor is 4π/3. Example: radius 2 gives about 33.51.
        return 4.1887903f * radius * radius * radius;
    }
}
