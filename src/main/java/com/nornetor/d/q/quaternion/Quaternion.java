/*
 * Static helpers for quaternions stored in four-float arrays ordered x, y, z, w, with w at index
 * 3. Most methods write into an out array supplied by the caller instead of allocating one. create
 * allocates a zeroed array, and setIdentity or setAxisAngle fills it. toAxisAngle may normalize
 * its input in place. slerp takes loose components and writes at an offset, so it can fill one
 * slot of a larger array.
 */
package com.nornetor.d.q.quaternion;

import com.nornetor.math.MathUtil;

public class Quaternion extends QuaternionBase {
	/**
	 * Shared identity (0,0,0,1) that Transform.loadIdentityQuat copies from; it is a mutable
	 * public array, so a write to it changes it for every reader.
	 */
	public static final float[] identity = new float[] {0, 0, 0, 1};

    public static void setIdentity(float[] out) {
        out[0] = 0;
        out[1] = 0;
        out[2] = 0;
        out[3] = 1;
    }
    
    public static void copyQuaternion(float[] out, float[] q) {
        out[0] = q[0];
        out[1] = q[1];
        out[2] = q[2];
        out[3] = q[3];
    }

    public static void setQuaternion(float[] out, float _x, float _y, float _z, float _w) {
        out[0] = _x;
        out[1] = _y;
        out[2] = _z;
        out[3] = _w;
    }

    // Start out a quaternion from an angle and an axis
    public static void setAxisAngle(float[] out, float rad, float rx, float ry, float rz) {
        // Uses the half angle. A rotation of pi about (0,0,1) gives sin(pi/2) = 1, so out is
        // (0,0,1,~0). The axis is not normalized here, so a non-unit axis yields a non-unit
        // quaternion.
        double angle = rad / 2.0f;
        float sin = (float) Math.sin(angle);

        out[0] = rx * sin;
        out[1] = ry * sin;
        out[2] = rz * sin;
        out[3] = (float) Math.cos(angle);
    }

    // Convert a Quaternion into an axis and angle representation
    public static void toAxisAngle(float[] q, float[] out) {
    	// Normalizes q in place only when w exceeds 1, which keeps acos within its domain; the
    	// caller's array changes. out[0] receives the angle and out[1..3] the axis.
    	if (q[3] > 1)
    		normalize(q);
        out[0] = 2 * (float) MathUtil.acos(q[3]);

        float s = (float) Math.sqrt(1 - q[3] * q[3]);

        // Near w = ±1 the angle is about zero and dividing by s would blow up, so a fixed x axis
        // is written instead.
        if (s < 0.001) {
            out[1] = 1;
            out[2] = 0;
            out[3] = 0;
        }
        else {
        	out[1] = q[0] / s;
        	out[2] = q[1] / s;
        	out[3] = q[2] / s;
        }
    }
	
    public static float length(float x, float y, float z, float w) {
        float len  = x * x + y * y + z * z + w * w;

        // An exact unit squared length skips the square root.
        if (len == 1)
            return 1;

        return (float) Math.sqrt(len);
    }

    public static float length(float[] q) {
    	return length(q[0], q[1], q[2], q[3]);
    }

    // Normalize a Quaternion to a length of 1
    public static void normalize(float[] out) {
        float len = length(out);

        if (len == 1)
            return;

        len = 1.0f / len;
        out[0] *= len;
        out[1] *= len;
        out[2] *= len;
        out[3] *= len;
    }

    // Combine two Quaternions by multiplication out = a * b
    public static void multiply(float[] out, float[] a, float[] b) {
        // Components are read into locals first so that out may be the same array as a or b.
        float ax = a[0], ay = a[1], az = a[2], aw = a[3];
        float bx = b[0], by = b[1], bz = b[2], bw = b[3];

        out[0] = ax * bw + ay * bz - az * by + aw * bx;
        out[1] = -ax * bz + ay * bw + az * bx + aw * by;
        out[2] = ax * by - ay * bx + az * bw + aw * bz;
        out[3] = -ax * bx - ay * by - az * bz + aw * bw;
    }

    /*
     * Perform a spherical linear interpolation between two Quaternion
     *     _x1.._w1 = a Quaternion to be interpolated
     *     _x2.._w2 = a Quaternion to be interpolated
     *     t = the amount to interpolate between two Quaternions
     * The interpolated Quaternion is written to out at offset
     */
    public static void slerp(float[] out, int offset, float _x1, float _y1, float _z1, float _w1, float _x2, float _y2, float _z2, float _w2, float t) {
        float ax, ay, az, aw;
        float bx, by, bz, bw;

        ax = _x1;
        ay = _y1;
        az = _z1;
        aw = _w1;

        bx = _x2;
        by = _y2;
        bz = _z2;
        bw = _w2;

        float cosHalftheta = aw * bw + ax * bx + ay * by + az * bz;

        // A negative dot product means the two are more than 90 degrees apart in 4D. Negating a,
        // which represents the same rotation, makes the interpolation take the shorter arc.
        if (cosHalftheta < 0) {
            aw = -aw;
            ax = -ax;
            ay = -ay;
            az = -az;
            cosHalftheta = -cosHalftheta;
        }

        // For identical orientations a is returned unchanged and t is ignored.
        if (Math.abs(cosHalftheta) >= 1.0) {
            out[offset+3] = aw;
            out[offset+0] = ax;
            out[offset+1] = ay;
            out[offset+2] = az;
            return;
        }

        float halftheta = (float) MathUtil.acos(cosHalftheta);
        float sinHalftheta = (float) Math.sqrt(1.0 - cosHalftheta * cosHalftheta);

        // When sin is near zero the ratios below would divide by about zero, so the plain midpoint
        // is written whatever t is, without renormalizing.
        if (Math.abs(sinHalftheta) < 0.001) {
            out[offset+3] = aw * .5f + bw * .5f;
            out[offset+0] = ax * .5f + bx * .5f;
            out[offset+1] = ay * .5f + by * .5f;
            out[offset+2] = az * .5f + bz * .5f;
            return;
        }

        // Slerp weights: at t = 0, ratioA = 1 and ratioB = 0, giving a; at t = 1 it is the
        // reverse, giving b.
        float ratioA = (float) (Math.sin((1 - t) * halftheta) / sinHalftheta);
        float ratioB = (float) (Math.sin(t * halftheta) / sinHalftheta);

        out[offset+3] = aw * ratioA + bw * ratioB;
        out[offset+0] = ax * ratioA + bx * ratioB;
        out[offset+1] = ay * ratioA + by * ratioB;
        out[offset+2] = az * ratioA + bz * ratioB;   
    }
    
    /**
     * True only for (0,0,0,1) and (0,0,0,-1), which are both the identity rotation. The comparison
     * is exact, so tiny float errors return false.
     */
    public static boolean isIdentity(float _x, float _y, float _z, float _w) {
        return (_y == 0 && _z == 0 &&
                ((_x == 0 && _w == -1) ||
                 (_x == 0 && _w == 1)));

    }
    
    // Allocate an empty quaternion array
    public static float [] create() {
        // Zero-filled rather than identity; call setIdentity before using it as a rotation.
        return new float[4];
    }
}
