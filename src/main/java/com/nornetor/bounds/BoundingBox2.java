package com.nornetor.bounds;

import com.nornetor.math.MathUtil;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;

/**
 * Axis-aligned 2D bounding box
 */

public class BoundingBox2 extends Shape2D implements HasAspectRatio {

    /**
     * Shared by every instance and returned by getCenter, so each call overwrites what an earlier
     * caller received.
     */
    private static final float[] cornerBuffer = new float[8];

    static final float edgeNormals [] = {
            0, -1,
            1, 0,
            0, 1,
            -1, 0
    };

    private static final float[] unitCorners = {
            -1, -1,
            1, -1,
            1, 1,
            -1, 1};

	/**
	 * After begin() the box is inverted, with min at MAX_VALUE and max at -MAX_VALUE, until a
	 * point is included. Width and height are negative in that state.
	 */
	public float minX, minY, maxX, maxY;

    private static final Polygon2D unitShape;

    static {
         unitShape = new Polygon2D(unitCorners);
         unitShape.getEdgeNormals();
    }

    public BoundingBox2() {
    }

	public BoundingBox2(float minX, float minY, float maxX, float maxY) {
        set(minX, minY, maxX, maxY);
	}

	public BoundingBox2(BoundingBox2 r) {
		this.minX = r.minX;
		this.minY = r.minY;
		this.maxX = r.maxX;
		this.maxY = r.maxY;
	}

    /**
     * Only x and y are taken, and the z bounds are dropped.
     */
    public BoundingBox2(BoundingBox b) {
        this.minX = b.minX;
        this.minY = b.minY;
        this.maxX = b.maxX;
        this.maxY = b.maxY;
    }

    @Override
    public Object copy() {
        return new BoundingBox2(this);
    }

    public static BoundingBox2 copyOf(BoundingBox2 source) {
        if (source == null) return null;
        return new BoundingBox2(source);
    }

	/**
	 * Ensures that the min and max x and y co-ordinates are in ascending order
	 */
	public final void normalize() {
		// Needed after flip or a negative scale so that width and height become non-negative.
		float swap;
		if (minX > maxX) {
			swap = minX;
			minX = maxX;
			maxX = swap;
		}
		if (minY > maxY) {
			swap = minY;
			minY = maxY;
			maxY = swap;
		}
	}

    /**
     * Sets the object's bounds to zero
     */
    public void clear () {
		// The cleared box sits at the origin, unlike the begin() state, so later includes always
		// keep the origin inside.
		minX = 0;
		minY = 0;
		maxX = 0;
		maxY = 0;
	}

    /**
     * Returns true if this object has zero-sized bounds
     */
    public final boolean isZero () {
        // A degenerate box elsewhere, such as 5,5,5,5, is not zero by this test.
        return minX == 0 && minY == 0 && maxX == 0 && maxY == 0;
    }
    
    public final void set(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public final void setFromBox(BoundingBox2 b) {
        this.minX = b.minX;
        this.minY = b.minY;
        this.maxX = b.maxX;
        this.maxY = b.maxY;
    }

    public final void setFromRectangle(Rect2D r) {
        this.minX = r.x;
        this.minY = r.y;
        this.maxX = r.x + r.width;
        this.maxY = r.y + r.height;
    }

    public final void setFromMatrix(BoundingBox b) {
        this.minX = b.minX;
        this.minY = b.minY;
        this.maxX = b.maxX;
        this.maxY = b.maxY;
    }

    @Override
    public final void copyFrom(BoundingVolume other) {
        if (other instanceof BoundingBox2)
            setFromBox((BoundingBox2) other);
        else
            super.copyFrom(other);
    }

    /**
     * Sets the bounds of this object, ensuring that the smallest value is assigned to the minX coordinates
     * @param x0 x co-ordinate of one of the points
     * @param y0 y co-ordinate of one of the points
     * @param x1 x co-ordinate of the other point
     * @param y1 y co-ordinate of the other point
     */
    public final void setSorted(float x0, float y0, float x1, float y1) {
        // Equal coordinates fall into the else branches, and both orders give the same box.
        if (x0 < x1) {
            if (y0 < y1)
                set(x0, y0, x1, y1);
            else
                set(x0, y1, x1, y0);

        } else {
            if (y0 < y1)
                set(x1, y0, x0, y1);
            else
                set(x1, y1, x0, y0);
        }
    }



	/** Returns the width of the rectangle. */
	@Override
	public final float getWidth() {
		return maxX - minX;
	}

	/** Returns the height of the rectangle. */
	@Override
	public final float getHeight() {
		return maxY - minY;
	}

	public final float getCenterX() {
		return (minX + maxX) * 0.5f;
	}

	public final float getCenterY() {
		return (minY + maxY) * 0.5f;
	}

    public final void getCenter(Vector3 vector) {
        vector.x = (minX + maxX) * 0.5f;
        vector.y = (minY + maxY) * 0.5f;
        vector.z = 0;
    }

    public final void getHalfSize(Vector3 vector) {
        vector.x = (maxX - minX) / 2;
        vector.y = (maxY - minY) / 2;
        vector.z = 0;
    }

    /**
     * Obtains an X fraction. This value can be used to obtain a point on the x axis of the area-rectangle,
     * when 0 indicates the minimum x coordinate and 1 indicates the maximum coordinate.
     */
    public final float fractionX (float x) {
        // Example: box x 10..30 and x=15 give 0.25. A zero-width box yields infinity or NaN.
        return (x - minX) / (maxX - minX);
    }

    /**
     * Obtains a Y fraction. This value can be used to obtain a point on the y axis of the area-rectangle,
     * when 0 indicates the minimum y coordinate and 1 indicates the maximum coordinate.
     */
    public final float fractionY (float y) {
        return (y - minY) / (maxY - minY);
    }

	/**
	 * Obtains a point on the x axis of the area-rectangle.
	 * @param delta the value of the x indicator - typically between zero and one
	 * @return the x coordinate
	 */
	public final float pointAtX (float delta) {
		// Inverse of fractionX: for box x 10..30, delta 0.25 gives 15.
		return minX + (maxX - minX) * delta;
	}

	/**
	 * Obtains a point on the y axis of the area-rectangle.
	 * @param delta the value of the y indicator - typically between zero and one
	 * @return the y coordinate
	 */
	public final float pointAtY (float delta) {
		return minY + (maxY - minY) * delta;
	}

    /**
     * Indicates whether the values of this object match the supplied values
     */
    public final boolean isSame(float minX, float minY, float maxX, float maxY) {
        return this.minX == minX &&
                this.minY == minY &&
                this.maxX == maxX &&
                this.maxY == maxY;
    }

    /**
     * Indicates whether the values of this object match the values of a supplied box
     * @param other another box
     * @return true if both boxes have identical bounds
     */
    public final boolean isSame(BoundingBox2 other) {
        return this.minX == other.minX &&
                this.minY == other.minY &&
                this.maxX == other.maxX &&
                this.maxY == other.maxY;
    }

    @Override
    public final void begin() {
        // Chosen so the first included point replaces both min and max.
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
    }

    @Override
    public final boolean isEmpty() {
        return minX != Float.MAX_VALUE;
    }

    @Override
    public final void addPoint(float x, float y, float z) {
        if (x < minX)
            minX = x;
        if (y < minY)
            minY = y;
        if (x > maxX)
            maxX = x;
        if (y > maxY)
            maxY = y;
    }

    /**
     * Includes a point in a bounding box
     */
    public final void includePoint(float x, float y) {
        if (x < minX)
            minX = x;
        if (y < minY)
            minY = y;
        if (x > maxX)
            maxX = x;
        if (y > maxY)
            maxY = y;
    }

    public void includePoints(float[] array, int index, int stride) {
        // Here index and stride count points, not floats. Floats index*2 up to (index+stride)*2
        // are read as x, y pairs, so index 1 and stride 2 read floats 2 to 5.
        int end = (index + stride) * 2;
        for (int i = index * 2; i < end; ) {
            float x = array[i++];
            float y = array[i++];
            if (x < minX)
                minX = x;
            if (y < minY)
                minY = y;
            if (x > maxX)
                maxX = x;
            if (y > maxY)
                maxY = y;
        }
    }

    /**
     * Includes a box in a bounding box
     */
    public final void includeBox(BoundingBox2 other) {
        if (other.minX < minX)
            minX = other.minX;
        if (other.minY < minY)
            minY = other.minY;
        if (other.maxX > maxX)
            maxX = other.maxX;
        if (other.maxY > maxY)
            maxY = other.maxY;
    }

    /**
     * Includes a bounding box (specified as four numbers) in a bounding box
     */
    public final void includeCoords(float minX, float minY, float maxX, float maxY) {
        if (minX < this.minX)
            this.minX = minX;
        if (minY < this.minY)
            this.minY = minY;
        if (maxX > this.maxX)
            this.maxX = maxX;
        if (maxY > this.maxY)
            this.maxY = maxY;
    }

    /**
     * Includes a bounding box, with a transformation applied to the box
     * @param box the bounding box
     * @param t the transformation
     */
    public final void includeStroked(BoundingBox2 box, Transform t) {
        // Zero dirty flags mean the box is added unchanged. Otherwise the transformed center is
        // added with the half size, which is scaled only when flag bit 2 or 4 is set.
        int dirty = t.reset();
        if (dirty == 0) {
            includeBox(box);
            return;
        }
        box.getCenter(tempCenter);
        box.getHalfSize(tempHalfSize);
        t.addVector(tempCenter, 1);
        if ((dirty & 6) != 0)
            t.scaleByVector(tempHalfSize);
        addPoint(tempCenter.x - tempHalfSize.x, tempCenter.y - tempHalfSize.y, 0);
        addPoint(tempCenter.x + tempHalfSize.x, tempCenter.y + tempHalfSize.y, 0);
        
    }
    
    public final void includeCircle (float x, float y, float radius) {
        // Example: center (2,3) with radius 1 includes 1,2 to 3,4.
        includeCoords(x - radius, y - radius, x + radius, y + radius);
    }

    public final void includeVertex(Circle v) {
        includeCircle(v.centerX, v.centerY, v.radius);
    }

    @Override
    public final void include(BoundingVolume other) {
        // Volume types not listed here leave the box unchanged.
        if (other instanceof BoundingBox2)
            includeBox((BoundingBox2) other);
        else if (other instanceof Circle)
            includeVertex((Circle) other);
        else if (other instanceof Polygon2D) {
            Polygon2D polygon = (Polygon2D) other;
            includePoints(polygon.getCenter(), 0, polygon.getStride());
        }
    }

    @Override
    public void fillBounds(BoundingSphere bounds) {
        // The radius is half the diagonal, so a 6 by 8 box gives 5.
        float halfWidth = (maxX - minX) / 2;
        float halfHeight = (maxY - minY) / 2;
        bounds.centerX = minX + halfWidth;
        bounds.centerY = minY + halfHeight;
        bounds.centerZ = 0;
        bounds.radius = (float) Math.sqrt(halfWidth * halfWidth + halfHeight * halfHeight);
    }

    @Override
    public void translate(float dx, float dy, float dz) {
        this.minX += dx;
        this.minY += dy;
        this.maxX += dx;
        this.maxY += dy;
    }

    /**
     * Scales the box around the origin
     * @param sx scale factor for X
     * @param sy scale factor for Y
     */
    public final void scale (float sx, float sy) {
        // Scaling is about the origin, so the box also moves. A negative factor swaps min and max,
        // which normalize corrects.
        this.minX *= sx;
        this.minY *= sy;
        this.maxX *= sx;
        this.maxY *= sy;
    }

    /**
     * Scales the box uniformly
     * @param s scale factor for XY
     */
    public final void scaleUniform(float s) {
        scale(s, s);
    }

    /**
     * Scales the box around its center
     * @param sx scale factor for X
     * @param sy scale factor for Y
     */
    public final void scaleAroundCenter(float sx, float sy) {
        float x = getCenterX();
        float y = getCenterY();
        // Example: x 0..10 with sx 2 becomes -5..15.
        minX = (minX - x) * sx + x;
        minY = (minY - y) * sy + y;
        maxX = x + (maxX - x) * sx;
        maxY = y + (maxY - y) * sy;
    }

    /**
     * Swaps the minimum and maximum for the specified axis
     * @param axis 0 or 1
     */
    public final void flip(int axis) {
        // Leaves min above max on that axis, and any other axis value does nothing.
        float swap;
        if (axis == 0) {
            swap = minX;
            minX = maxX;
            maxX = swap;
        } else if (axis == 1) {
            swap = minY;
            minY = maxY;
            maxY = swap;
        }
    }

    public void mirror () {
        // Negating and swapping keeps min below max, so x 1..3 becomes -3..-1.
        float temp = this.minX;
        float tempY = this.minY;
        this.minX = -this.maxX;
        this.maxX = -temp;
        this.minY = -this.maxY;
        this.maxY = -tempY;
    }

    @Override
    public void transform(Transform t) {
        // Scale is applied before translation, so the offset is not scaled. Bit 2 selects scale
        // and bit 1 translation. The z offset is ignored by translate.
        if ((t.reset() & 2) != 0)
            this.scale(t.getScale(0), t.getScale(1));
        if ((t.reset() & 1) != 0)
            this.translate(t.getComponent(0), t.getComponent(1), t.getComponent(2));
    }

    @Override
    public void project(float ax, float ay, float az, float[] result) {
        // The range starts inverted so the first projected corner replaces both ends. All four
        // corners are projected onto (ax, ay), and az is ignored.
        result[0] = Float.MAX_VALUE;
        result[1] = -Float.MAX_VALUE;

        GeometryUtil.extendRange(result, ax * minX + ay * minY);
        GeometryUtil.extendRange(result, ax * maxX + ay * minY);
        GeometryUtil.extendRange(result, ax * maxX + ay * maxY);
        GeometryUtil.extendRange(result, ax * minX + ay * maxY);
    }

    /**
     * Computes the minimum separation-vector that separates this box from another
     * @param other the second bounding box
     * @param separator the vector to be answered
     * @return true if not in contact
     */

    public boolean computeSeparation(BoundingBox2 other, Vector3 separator) {
        // Diagonal cases are tested before single-axis ones, so a diagonally placed box gets both
        // components. Strict comparisons make touching edges count as contact. Example: this x
        // 0..10 and other x 12..15 with overlapping y give separator.x = 2.
        boolean beforeX = other.maxX < minX;
        boolean afterX = maxX < other.minX;
        boolean beforeY = other.maxY < minY;
        boolean afterY = maxY < other.minY;
        if (afterY && beforeX) {
            // top left
            separator.x = other.maxX - minX;
            separator.y = other.minY - maxY;
        } else if (beforeX && beforeY) {
            // bottom left
            separator.x = other.maxX - minX;
            separator.y = other.maxY - minY;
        } else if (beforeY && afterX) {
            // bottom right
            separator.x = other.minX - maxX;
            separator.y = other.maxY - minY;
        } else if (afterX && afterY) {
            // top right
            separator.x = other.minX - maxX;
            separator.y = other.minY - maxY;
        } else if (beforeX) {
            // left
            separator.x = other.maxX - minX;
            separator.y = 0;
        } else if (afterX) {
            // right
            separator.x = other.minX - maxX;
            separator.y = 0;
        } else if (beforeY) {
            // bottom
            separator.x = 0;
            separator.y = other.maxY - minY;
        } else if (afterY) {
            // top
            separator.x = 0;
            separator.y = other.minY - maxY;
        } else
            return false;
        separator.z = 0;
        return true;
    }

    /**
     * Computes the minimum separation-vector that positions a point on the edge of a bounding box
     * @param origin the reference point
     * @param other the bounding box
     * @param separator the vector to be answered
     * @return true if the point is not contained by the box
     */

    public static boolean computeSeparationFrom(Vector3 origin, BoundingBox2 other, Vector3 separator) {
        // Same case order as computeSeparation. A point on the boundary counts as contained.
        // Example: point x=20 and box x 0..10 give separator.x = 10 - 20 = -10.
        boolean beforeX = other.maxX < origin.x;
        boolean afterX = origin.x < other.minX;
        boolean beforeY = other.maxY < origin.y;
        boolean afterY = origin.y < other.minY;
        if (afterY && beforeX) {
            // top left
            separator.x = other.maxX - origin.x;
            separator.y = other.minY - origin.y;
        } else if (beforeX && beforeY) {
            // bottom left
            separator.x = other.maxX - origin.x;
            separator.y = other.maxY - origin.y;
        } else if (beforeY && afterX) {
            // bottom right
            separator.x = other.minX - origin.x;
            separator.y = other.maxY - origin.y;
        } else if (afterX && afterY) {
            // top right
            separator.x = other.minX - origin.x;
            separator.y = other.minY - origin.y;
        } else if (beforeX) {
            // left
            separator.x = other.maxX - origin.x;
            separator.y = 0;
        } else if (afterX) {
            // right
            separator.x = other.minX - origin.x;
            separator.y = 0;
        } else if (beforeY) {
            // bottom
            separator.x = 0;
            separator.y = other.maxY - origin.y;
        } else if (afterY) {
            // top
            separator.x = 0;
            separator.y = other.minY - origin.y;
        } else
            return false;
        separator.z = 0;
        return true;
    }

    /**
     * Scratch vectors shared by every instance, overwritten on each use.
     */
    private static final Vector3 tempPoint = new Vector3();
    private static final Vector3 tempCenter = new Vector3();
    private static final Vector3 tempHalfSize = new Vector3();

    public final float[] fillCorners(float[] result) {
        // Corners follow the order of unitCorners. A supplied array needs at least 8 floats.
        if (result == null) result = new float[8];
        int index = 0;
        result[index++] = minX;
        result[index++] = minY;
        result[index++] = maxX;
        result[index++] = minY;
        result[index++] = maxX;
        result[index++] = maxY;
        result[index++] = minX;
        result[index] = maxY;
        return result;
    }

    @Override
    public float[] getCenter() {
        // Returns the shared cornerBuffer filled with the four corners, which the next call on any
        // box overwrites.
        return fillCorners(cornerBuffer);
    }

    public void getPoint(int index, Vector3 result) {
        // Order differs from fillCorners: 2 is (minX,maxY) and 3 is (maxX,maxY). Indices 4 to 7
        // are the midpoints of the minX, maxX, minY and maxY edges. Any other index gives corner
        // 0.
        switch (index) {
            case 0:
                result.set(minX, minY, 0);
                break;
            case 1:
                result.set(maxX, minY, 0);
                break;
            case 2:
                result.set(minX, maxY, 0);
                break;
            case 3:
                result.set(maxX, maxY, 0);
                break;
            case 4:
                result.set(minX, getCenterY(), 0);
                break;
            case 5:
                result.set(maxX, getCenterY(), 0);
                break;
            case 6:
                result.set(getCenterX(), minY, 0);
                break;
            case 7:
                result.set(getCenterX(), maxY, 0);
                break;
            default:
                result.set(minX, minY, 0);
        }
    }

    public void getPointAt(int index, float value, Vector3 result) {
        // Like getPoint 4 to 7, but at fraction value along that edge, so 0.5 matches getPoint.
        // Other indices use the minX edge.
        switch (index) {
            case 4:
                result.set(minX, pointAtY(value), 0);
                break;
            case 5:
                result.set(maxX, pointAtY(value), 0);
                break;
            case 6:
                result.set(pointAtX(value), minY, 0);
                break;
            case 7:
                result.set(pointAtX(value), maxY, 0);
                break;
            default:
                result.set(minX, pointAtY(value), 0);
        }
    }

    @Override
    public float[] getSeparationVector(BoundingVolume other) {
		// The same four axis normals are returned whatever other is.
		return edgeNormals;
    }

    public final boolean isUnset(int dim) {
        switch (dim) {
            case 0:
                // A coordinate still at its begin() value means no point was included on that
                // axis. Dimensions other than 0 and 1 always report set.
                return minX == Float.MAX_VALUE || maxX == Float.MAX_VALUE;
            case 1:
                return minY == Float.MAX_VALUE || maxY == Float.MAX_VALUE;
            default:
                return false;
        }
    }

    @Override
    public final void interpolate(BoundingVolume other, BoundingBox from, BoundingBox to) {
        // other must be a BoundingBox2, mapped from box from to box to. Example: from x 0..10, to
        // x 0..20 and other x 2..4 give 4..8.
        BoundingBox2 to2D = (BoundingBox2) other;
        float scaleX = to.getWidth() / from.getWidth();
        float scaleY = to.getHeight() / from.getHeight();
        this.minX = to.minX + (to2D.minX - from.minX) * scaleX;
        this.minY = to.minY + (to2D.minY - from.minY) * scaleY;
        this.maxX = to.minX + (to2D.maxX - from.minX) * scaleX;
        this.maxY = to.minY + (to2D.maxY - from.minY) * scaleY;
    }

    @Override
    public final float getArea() {
        return getWidth() * getHeight();
    }

    @Override
    public final float getAspectRatio() { return getWidth() / getHeight(); }

    @Override
    public final float getInverseAspectRatio() { return getHeight() / getWidth(); }

    @Override
    public boolean randomPoint(Vector3 result) {
        result.x = pointAtX(MathUtil.randomFloat());
        result.y = pointAtY(MathUtil.randomFloat());
        result.z = 0;
        return true;
    }

    public void raycast(float ox, float oy, float dx, float dy, Vector3 result) {
        // A zero direction component excludes that axis by using MAX_VALUE. Example: origin (0,0),
        // direction (1,0) and box x 2..5 give t=2 and result (2,0).
        float tx = dx != 0 ? MathUtil.minNonNegative((minX - ox) / dx, (maxX - ox) / dx) : Float.MAX_VALUE;
        float ty = dy != 0 ? MathUtil.minNonNegative((minY - oy) / dy, (maxY - oy) / dy) : Float.MAX_VALUE;
        float t = MathUtil.minNonNegative(tx, ty);
        result.x = ox + dx * t;
        result.y = oy + dy * t;
        result.z = 0;
    }

    // Pool

    private static ObjectPool pool = new ObjectPool(8);
    /**
     * Obtains a copy of a box from the pool
     * @return a new bounding box, or a recycled object if available
     */
    public static BoundingBox2 obtain () {
        // A null from acquire means nothing is free to recycle, so a new box is created and handed
        // to putBack. A recycled box keeps its old bounds, so callers must set or begin it.
        BoundingVolume result = pool.acquire();
        return (BoundingBox2) (result == null ? pool.putBack(new BoundingBox2()) : result);
    }

    public static void releaseAll () {
        pool.pop();
    }

    public static void setPoolSize (int expectedSize) {
        pool.popMany(expectedSize);
    }

    /**
     * Makes a bounding box that is the union of other boundable objects
     * @param list a list of boundable objects
     * @return a box large enough to contain all of the supplied objects
     */
    public static BoundingBox2 unionOf (Shape2D[] list) {
        // An empty list leaves the result in the begin() state.
        BoundingBox2 result = obtain();
        result.begin();
        result.includeAll((BoundingVolume[]) list);
        return result;
    }

    public static BoundingBox2 fromMatrix (BoundingBox b) {
        BoundingBox2 result = obtain();
        result.setFromMatrix(b);
        return result;
    }

    /**
     * Makes a copy of a box
     * @param source the source box
     * @return a pooled copy of the source box
     */
    public static BoundingBox2 obtainCopy(BoundingBox2 source) {
        BoundingBox2 result = obtain();
        result.setFromBox(source);
        return result;
    }

    @Override
    public void release() {
        // Acts on the shared static pool through releaseAll, not on this instance alone.
        releaseAll();
    }

    @Override
    public BoundingVolume transformedCopy(Transform transform) {
        Shape2D result;
        // With flag bit 4 set the box becomes a pooled polygon before transforming. Otherwise a
        // pooled box copy is used. Either way this box is left unchanged.
        if ((transform.reset() & 4) != 0) {
            Polygon2D poly = Polygon2D.obtain();
            result = poly;
            poly.setFromRect(this);
        } else
            result = obtainCopy(this);
        result.transform(transform);
        return result;
    }

    @Override
    public int getStride() {
        return 4;
    }

    @Override
    public int getPointCount() {
        return 4;
    }

    @Override
    public void draw(BoundingBox2 bounds) {
        bounds.includeBox(this);
    }

}
