package com.nornetor.bounds;

/**
 * Methods for "translating" (morphing) an array of x, y points from one bounding box to another
 */
public abstract class PointArrays {

    private static final SortableVertexBuffer helper = new SortableVertexBuffer ();

    /**
     * Morphs a point array from one bounding box to another
     * @param src the source points
     * @param copy the result, or null
     * @param start the first vertex
     * @param end the last vertex
     * @param dims the dimensions to be processed - 2 or 3
     * @param stride the stride of the point array
     * @param to the destination box
     */
	public static float[] transformPoints(float[] src, float[] copy, int start, int end, int dims, int stride, BoundingBox to) {
		// The source box is taken from the pool, measured over vertices start to end, and used
		// only within this call, before clearPool runs.
		BoundingBox from = BoundingBox.obtain();
		from.begin();
        from.addVertices(null, src, start, end, dims, stride);
        copy = transformPointsBetweenBoxes(src, copy, dims, stride, from, to);
		BoundingBox.clearPool();
		return copy;
	}

    /**
     * Morphs a point array from one bounding box to another
     * @param copy the result, or null
     * @param array the source points
     * @param dims the dimensions to be processed - 2 or 3
     * @param stride the stride of the point array
     * @param from a box surrounding the original shape
     * @param to the target box
     */
	public static float[] transformPointsBetweenBoxes(float[] array, float[] copy, int dims, int stride, BoundingBox from, BoundingBox to) {
		// A null copy gets a fresh array of the source length. Passing the source array as copy
		// transforms it in place.
		if (copy == null) copy = new float[array.length];
		// Example: from x 0..10 and to x 100..120 give scaleX 2, so x = 5 maps to 100 + 5 * 2 =
		// 110. A source box with zero width, height or (for dims 3) depth makes the scale infinite
		// or NaN.
		float scaleX = to.getWidth() / from.getWidth();
		float scaleY = to.getHeight() / from.getHeight();
		float scaleZ = dims == 2 ? 0 : to.getDepth() / from.getDepth();
		// Each vertex is read as dims floats, then diff floats are skipped to reach the next
		// vertex. For example, stride 5 with dims 2 skips 3. The loop walks the whole array, so
		// its length must be a multiple of stride or the writes run past the end.
		int diff = stride - dims;				// index skip
		for (int i = 0; i < array.length; ) {
			copy[i] = to.minX + (array[i] - from.minX) * scaleX;
			i++;
			copy[i] = to.minY + (array[i] - from.minY) * scaleY;
			i++;
			if (dims == 3) {
				copy[i] = to.minZ + (array[i] - from.minZ) * scaleZ;
				i++;
			}
			i += diff;
		}
		return copy;
	}

    /**
     * Pure 2D version of transformPointsBetweenBoxes
     */
    public static float[] transformPointsBetweenBounds(float[] array, float[] copy, int stride, BoundingBox2 from, BoundingBox2 to) {
        // Same mapping as transformPointsBetweenBoxes, fixed to x, y pairs. The array length must
        // be a multiple of stride.
        if (copy == null) copy = new float[array.length];
        float scaleX = to.getWidth() / from.getWidth();
        float scaleY = to.getHeight() / from.getHeight();
        int diff = stride - 2;				// index skip
        for (int i = 0; i < array.length; ) {
            copy[i] = to.minX + (array[i] - from.minX) * scaleX;
            i++;
            copy[i] = to.minY + (array[i] - from.minY) * scaleY;
            i++;
            i += diff;
        }
        return copy;
    }

	/**
	 * Both boxes are copied into pooled 2D boxes. setPoolSize(2) is paired with those two
	 * fromMatrix calls, so from2D and to2D must not be used after this returns.
	 */
	public static float[] transformPointsBetweenMatrices(float[] array, float[] copy, int stride, BoundingBox from, BoundingBox to) {
	    BoundingBox2 from2D = BoundingBox2.fromMatrix(from);
	    BoundingBox2 to2D = BoundingBox2.fromMatrix(to);
	    float[] result = transformPointsBetweenBounds(array, copy, stride, from2D, to2D);
	    BoundingBox2.setPoolSize(2);
	    return result;
	}

    /**
     * Finds the point nearest to the origin, reading points from the start of the array
     * @param array the point array
     * @param index not used
     * @param point number of points to be processed
     * @param ref not used
     * @param y not used
     * @return the number of the point, or -1 if none was processed
     */

	 public static int findNearestPoint(float[] array, int index, int point, float ref, float y) {
		 // Squared distances rank points the same as true distances without a square root. For
		 // example, (3,4) scores 25 and (1,1) scores 2, so the latter wins. Points are read as
		 // packed x, y pairs from index 0. Ties keep the earlier point, and a point count of 0
		 // returns -1.
		 float biggest = Float.MAX_VALUE;
		 int way = -1;
		 int offset = 0;
		 for (int i = 0; i < point; i++) {
			 float x = array[offset++];
			 y = array[offset++];
			 float len = x * x + y * y;
			 if (len < biggest) {
				 biggest = len;
				 way = i;
			 }
		 }
		 return way;
	 }

    /**
     * Reverses a range of points in a point array
     * @param array the array
     * @param s the index of the first point
     * @param point number of points to be reversed
     * @param stride array stride
     */
    public static void reversePointRange(float[] array, int s, int point, int stride) {
        // Converts point numbers to float indices, and e becomes the first float of the last
        // point. Example: s=1, point=4, stride=2 give s=2 and e=8.
        s *= stride;
        int e = s + stride * (point - 1);
        // Only half the count is swapped, so with an odd count the middle point stays put. Only
        // the first two floats of each vertex move.
        point /= 2;
        for (int i = 0; i < point; i++) {
            float x = array[s + 0];
            float y = array[s + 1];
            array[s + 0] = array[e + 0];
            array[s + 1] = array[e + 1];
            array[e + 0] = x;
            array[e + 1] = y;
            s += stride;
            e -= stride;
        }
    }


}
