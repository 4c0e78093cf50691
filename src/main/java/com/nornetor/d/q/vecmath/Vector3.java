/*
 * Mutable three-component vector with in-place arithmetic, conversion to and from float arrays and
 * packed integer normals, and a static pool of reusable instances. Most operations overwrite the
 * receiver's fields. The pool hands out shared instances from a fixed array and needs callers to
 * release them in reverse order.
 */
package com.nornetor.d.q.vecmath;

import com.nornetor.math.MathUtil;

/*
 * A wrapper of x,y,z float coordinates, with some vector math.
 */
public class Vector3 extends Tuple {
	public static final Vector3 ZERO = new Vector3(0,0,0);
	public static final Vector3 origin = Vector3.ZERO;
	public static final Vector3 UNIT_X = new Vector3(1,0,0);
	public static final Vector3 UNIT_Y = new Vector3(0,1,0);
	public static final Vector3 UNIT_Z = new Vector3(0,0,1);
	public static final Vector3 NEG_UNIT_X = new Vector3(-1,0,0);
	public static final Vector3 NEG_UNIT_Y = new Vector3(0,-1,0);
	public static final Vector3 NEG_UNIT_Z = new Vector3(0,0,-1);
	public static final Vector3 ONES = new Vector3(1, 1, 1);
	private static final float[] scratch = new float[3];
	
	public float x;
	public float y;
	public float z;

	public Vector3() {
	}

	public Vector3(float xAxis, float yAxis, float zAxis) {
		this();
		x = xAxis;
		y = yAxis;
		z = zAxis;
	}

	public Vector3(Vector3 v) {
		this(v.x,v.y,v.z);
	}

	public static Vector3 copyOf(Vector3 v) {
		return (v == null) ? null : new Vector3(v);
	}
	
	public final void setZero() {
		x = 0;
		y = 0;
		z = 0;
	}

	public final boolean isZero() {
		return (x == 0 && y == 0 && z == 0);
	}

	public final void setOnes() {
		x = 1;
		y = 1;
		z = 1;
	}

	public final void set(Vector3 v) {
		x = v.x;
		y = v.y;
		z = v.z;
	}

	public final void setAll(float value) {
		x = value;
		y = value;
		z = value;
	}

	public final void set(float xAxis, float yAxis, float zAxis) {
		x = xAxis;
		y = yAxis;
		z = zAxis;
	}

	/**
	 * Index 1 selects y and 2 selects z; every other value, including negatives and 3, selects x.
	 * getComponent follows the same rule.
	 */
	final public void setComponent(int index, float value) {
		switch(index) {
		case 1:
			y = value;
			break;
		case 2:
			z = value;
			break;
		default:
			x = value;
		}
	}

	/**
	 * Reads three consecutive floats starting at offset, so offset + 2 must lie inside the array.
	 */
	final public Vector3 readFrom(float[] xyz, int offset) {
		x = xyz[offset++];
		y = xyz[offset++];
		z = xyz[offset];
		return this;
	}

	final public Vector3 readFrom(float[] xyz) {
		return readFrom(xyz, 0);
	}
	
	final public float[] writeTo(float[] xyz, int offset) {
		xyz[offset++] = x;
		xyz[offset++] = y;
		xyz[offset] = z;
		return xyz;
	}

	final public float[] writeTo(float[] xyz) {
		return writeTo(xyz, 0);
	}
	
	final public float getComponent(int index) {
		switch(index) {
		case 1:
			return y;
		case 2:
			return z;
		default:
			return x;
		}
	}

	public final void negate() {
		x = -x;
		y = -y;
		z = -z;
	}

	public final void abs() {
		x = Math.abs(x);
		y = Math.abs(y);
		z = Math.abs(z);
	}

	public final void add(Vector3 v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public final void addScaled(Vector3 v, float scalar) {
		x += v.x * scalar;
		y += v.y * scalar;
		z += v.z * scalar;
	}

	public final void add(float xAxis, float yAxis, float zAxis) {
		x += xAxis;
		y += yAxis;
		z += zAxis;
	}

	public final void subtract(Vector3 v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}

	/**
	 * Stores from minus to; for example, from (3, 2, 1) and to (1, 1, 1) give (2, 1, 0).
	 */
	final public void setDifference(Vector3 from, Vector3 to) {
		x = from.x - to.x;
		y = from.y - to.y;
		z = from.z - to.z;
	}

	public final void scale(float scalar) {
		x *= scalar;
		y *= scalar;
		z *= scalar;
	}

	public final void scale(float xScalar, float yScalar, float zScalar) {
		x *= xScalar;
		y *= yScalar;
		z *= zScalar;
	}

	public final float lengthSquared() {
		return x * x + y * y + z * z;
	}

	public final float dot(Vector3 v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public static float lengthSquared(float xAxis, float yAxis, float zAxis) {
		return xAxis * xAxis + yAxis * yAxis + zAxis * zAxis;
	}

	/**
	 * Squared lengths within 1e-5 of 1 return exactly 1, so (0.6, 0.8, 0) gives 1 without a square
	 * root; this lets normalize skip rescaling near-unit vectors.
	 */
	public final float length() {
		float lensq = x*x + y*y + z*z;
		if (Math.abs(lensq - 1) < 1e-5f)
			return 1.0f;
		return (float) Math.sqrt(lensq);
	}

	public final float length2D() {
		float lensq = x*x + y*y;
		if (Math.abs(lensq - 1) < 1e-5f)
			return 1f;
		return (float) Math.sqrt(lensq);
	}

	public static float length(float xAxis, float yAxis, float zAxis) {
		float lensq = xAxis*xAxis + yAxis*yAxis + zAxis*zAxis;
		if (Math.abs(lensq - 1) < 1e-5f)
			return 1;
		return (float) Math.sqrt(lensq);
	}

	/**
	 * Returns the length before scaling; a zero vector stays unchanged and returns 0.
	 */
	public final float normalize() {
		float len = length();
		if (len == 0)
			return len;
		if (len != 1)
			scale(1/len);
		return len;
	}

	/**
	 * Passes the absolute component values to MathUtil.indexOfMin and returns its result.
	 */
	public final int dominantAxis() {
		return MathUtil.indexOfMin(Math.abs(x), Math.abs(y), Math.abs(z));
	}

	/**
	 * Stores left cross up; for example, UNIT_X and UNIT_Y give (0, 0, 1). The receiver must not
	 * be left or up, because x is written before y and z are computed from the inputs.
	 */
	public final void setCross(Vector3 left, Vector3 up) {
		x = left.y * up.z - up.y * left.z;
		y = left.z * up.x - up.z * left.x;
		z = left.x * up.y - left.y * up.x;
	}

	final public void setCross(float xLeft, float yLeft, float zLeft, float xUp, float yUp, float zUp) {
		x = yLeft * zUp - zLeft * yUp;
		y = zLeft * xUp - xLeft * zUp;
		z = xLeft * yUp - yLeft * xUp;
	}

	/**
	 * Maps signed bytes into [-1, 1]: positive values are divided by 127 and all others by 128, so
	 * 127 gives 1, -128 gives -1 and 0 gives 0.
	 */
	public final void setFromNormalizedBytes(byte[] bytes, int offset) { 
		float xs = bytes[offset+0];
		float ys = bytes[offset+1];
		float zs = bytes[offset+2];
		x = (xs > 0) ? xs/127 : xs/128;
		y = (ys > 0) ? ys/127 : ys/128;
		z = (zs > 0) ? zs/127 : zs/128;
	}

	/**
	 * Applies the same mapping to shorts: 32767 gives 1 and -32768 gives -1.
	 */
	final public void setFromNormalizedShorts(short[] bytes, int offset) { 
		float xs = bytes[offset+0];
		float ys = bytes[offset+1];
		float zs = bytes[offset+2];
		x = (xs > 0) ? xs/32767 : xs/32768;
		y = (ys > 0) ? ys/32767 : ys/32768;
		z = (zs > 0) ? zs/32767 : zs/32768;
	}

	final public void scaleAdd(float scalar, float xAxis, float yAxis, float zAxis ) {
		x = x * scalar + xAxis;
		y = y * scalar + yAxis;
		z = z * scalar + zAxis;
	}

	/**
	 * Rotates v about the z axis. v's x and y are copied first, so v may be this object. With cos
	 * 0 and sin 1, (1, 0, z) becomes (0, 1, z).
	 */
	final public void setRotatedXY(Vector3 v, float cos, float sin ) {
		float xa = v.x;
		float ya = v.y;
		x = xa * cos - ya * sin;
		y = ya * cos + xa * sin;
		z = v.z;
	}

	public final void rotateXY(Vector3 v, float angleInRadians) {
		setRotatedXY(v, (float)Math.cos(angleInRadians), (float)Math.sin(angleInRadians));
	}

	static private int polIndex = 0;
	/**
	 * Fixed pool of 32 shared instances: obtain creates the slot at polIndex when it is empty and
	 * advances the index, while release and releaseAll step it back. Callers must release in
	 * reverse order, keep at most 32 out at once and expect old values in obtained vectors.
	 */
	static private final Vector3[] poolItems = new Vector3[32];
	
	public static Vector3 obtain() {
		if (poolItems[polIndex] == null) {
			poolItems[polIndex] = new Vector3();
		}
		return poolItems[polIndex++];
	}

	/**
	 * A null argument returns null without taking a pool slot.
	 */
	public static Vector3 obtainCopy(Vector3 v) {
		if (v == null)
			return null;
		Vector3 v3 = obtain();
		v3.set(v);
		return v3;
	}

	public static void release() {
		polIndex--;
	}

	public static void releaseAll(int n) {
		polIndex -= n;
	}

	static public float dot(float left1, float left2, float left3 , float right1, float right2, float right3) {
		return left1 * right1 + left2 * right2 + left3 * right3;
	}

	static public boolean isZero(float v1, float v2, float v3) {
		return v1 == 0 && v2 == 0 && v3 == 0;
	}
}
