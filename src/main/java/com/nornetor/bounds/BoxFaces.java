/*
 * Box whose six face planes take their normals from BoundingBox.getFaceNormal and their offsets
 * from an axis-aligned BoundingBox. getSeparationVector writes the normals of the faces in
 * FACE_INDICES into one of two static buffers that are used in turn. Instances come from and go
 * back to a static ObjectPool through obtain and recycle.
 */
package com.nornetor.bounds;

import com.nornetor.d.q.vecmath.Vector3;

public class BoxFaces extends Box {

    /**
     * Face indices written out by getSeparationVector.
     */
    private static final int[] FACE_INDICES = new int[]{ 1, 3, 5};

    public BoxFaces() {
        super();
    }

    public BoxFaces(BoxFaces source) {
        super(source);
    }

    @Override
    public Object copy() {
        return new BoxFaces(this);
    }

    public void setFromBox(BoundingBox box) {
        // Min faces get the negated bound and max faces the bound itself, so minX = 2 and maxX = 5
        // give d = -2 for plane 0 and d = 5 for plane 1.
        planeAt(0).d = -box.minX;
        planeAt(1).d = box.maxX;
        planeAt(2).d = -box.minY;
        planeAt(3).d = box.maxY;
        planeAt(4).d = -box.minZ;
        planeAt(5).d = box.maxZ;
    }

    protected Plane planeAt(int index) {
        // The scratch vector is obtained from the Vector3 pool and released before returning, so
        // each obtain here is paired with one release.
        Vector3 normal = Vector3.obtain();
        BoundingBox.getFaceNormal(index, normal);
        Plane result = getPlane(index);
        result.setNormal(normal.x, normal.y, normal.z);
        Vector3.release();
        return result;
    }

    private static float[][] buffers = new float[2][FACE_INDICES.length * 3];
    private static int cursor;

    @Override
    public float[] getSeparationVector(BoundingVolume bounds) {
        // The two static buffers are used in turn and shared by every instance, so a returned
        // array is overwritten two calls later; callers must use it before then.
        float[] result = buffers[cursor++];
        if (cursor == buffers.length)   cursor = 0;
        getNormals(FACE_INDICES, result);
        return result;
    }

    @Override
    public int getPointCount() {
        return FACE_INDICES.length;
    }


    public static BoxFaces obtain() {
        // When acquire yields null, a new instance is handed to putBack, and the value putBack
        // returns is the one used.
        BoundingVolume result = pool.acquire();
        if (result == null) {
            result = pool.putBack(new BoxFaces());
        }
        return (BoxFaces) result;
    }

    public static void recycle() {
        // pop takes from the pool without being given an instance, so release on any BoxFaces has
        // the same effect as recycle.
        pool.pop();
    }

    @Override
    public void release() {
        recycle();
    }

    private static ObjectPool pool = new ObjectPool(8);
 }
