package com.nornetor.d.q.scene2;

import com.nornetor.d.q.vecmath.Vector3;

public abstract class Trajectory {

	// temporary vectors
	
	private static final Vector3 tmpPosition = new Vector3();
	/**
	 * Shared by every call to timeToImpact, so concurrent calls from different threads overwrite
	 * each other's intermediate values.
	 */
	private static final Vector3 tmpVelocity = new Vector3();
	
	/**
	 * Compute height at time, for object with initial velocity <tt>v</tt> and angle of projection <tt>ang</tt>
	 * 
	 * @param initialHeight initial position on y axis
	 * @param ang initial angle of projection
	 * @param v initial velocity
	 * @param g gravitational constant
	 * @param t time
	 * @return height on y axis
	 */
	
	public static float positionAtAngle(final float initialHeight, final float ang, final float v, final float g, final float t) {
		final float yv = v * (float) Math.sin(ang);

		return positionAt(initialHeight, yv, g, t);
	}

	/**
	 * Compute time taken for object with initial velocity <tt>v</tt> and angle of projection <tt>ang</tt>
	 * to reach <tt>height</tt> on the y axis
	 * 
	 * @param height height to reach
	 * @param ang initial angle of projection
	 * @param v initial velocity
	 * @param g gravitational constant
	 * @return time
	 */
	
	public static float timeToReach(final float height, final float ang, final float v, final float g) {
		final float yv = v * (float) Math.sin(ang);
		// This is the positive root of ½g·t² − yv·t − height = 0, so height counts downward from
		// the launch point. With height 0 it is the time to return to launch level, e.g. yv 10 and
		// g 10 give 2. A negative radicand yields NaN.
		final float v2 = ((float) Math.sqrt(yv * yv + 2 * g * height) + yv) / g;
		
		return v2;
	}

	/**
	 * Compute velocity for projectile with launch angle <tt>angle</tt> and gravitational acceleration <tt>g</tt>
	 * traveling a max horizontal range <tt>range</tt>
	 * 
	 * @param angle launch angle in radians
	 * @param range max horizontal range
	 * @param g gravitational acceleration
	 */
	
	public static float velocityForRange(final float angle, final float range, final float g) {
		
		// Inverse of rangeForVelocity. For example, angle π/4, g 9.8 and range 10 give sqrt(98) ≈
		// 9.9. Angles near 0 or π/2 make sin(2·angle) near zero and the result very large or
		// infinite.
		return (float) Math.sqrt(g * range / Math.sin(angle * 2));
	}
	
	public static float rangeForVelocity(final float angle, final float g, final float v) {
		
		// Level-ground range v²/g·sin(2·angle). For example, v 10, g 10 and angle π/4 give 10.
		return v * v / g * (float) Math.sin(angle * 2);
	}
	
	/**
	 * Sample trajectory model
	 * 
	 * @param ang initial angle of projection
	 * @param v initial velocity
	 * @param g gravity
	 * @param x initial x position
	 * @param y initial y position
	 * @param startMs start time, in milliseconds
	 * @param totalMs total time to sample, in milliseconds
	 * @param sampleTimeMs sample time, in milliseconds
	 * @param samples number of sample intervals between two written samples
	 * @param vertices array to receive coordinate data, starting at its first element
	 * @param vertexStride number of elements to advance in <tt>vertices</tt> per sample
	 * @return number of samples written to <tt>vertices</tt>
	 */
	
	public static int sampleTrajectory(final float ang, final float v, final float g,
			final float x, final float y, 
			final int startMs, final int totalMs, final int sampleTimeMs, final int samples,
			final float[] vertices, final int vertexStride) {
		
		// Components after x and y in each vertex, skipped without being written.
		final int extraStride = vertexStride - 2;

		// Only the magnitude of g is used, so gravity always lowers y whatever its sign.
		final float vneg_g = Math.abs(g);
						
		final float xv = (float) Math.cos(ang) * v;
		final float yv = v * (float) Math.sin(ang);

		final float stepSize = (float) sampleTimeMs / 1000;
		// Number of written samples, using integer division twice. For example, totalMs 1000,
		// sampleTimeMs 20 and samples 8 give 50 / 8 = 6. A zero sampleTimeMs or samples throws
		// ArithmeticException.
		final int stepEnd = totalMs / sampleTimeMs / samples;

		// adjust the step size for velocity
		
		final float xd = xv * stepSize;
		final float yStep = yv * stepSize;
		// Gravity per step, g·dt², matching the per-step units that positionWithDrag expects.
		final float yd = vneg_g * stepSize * stepSize;

		// t counts sample steps, not seconds; xd and yStep are already per-step distances.
		float t = startMs / (float) sampleTimeMs;
		int i = 0;
		int count = 0;

		while (count < stepEnd) {

			vertices[i++] = x + xd * t; // x
			vertices[i++] = y + positionWithDrag(0, yStep, yd, t); // y
			i += extraStride; // skip the remaining components

			count++;
			// Each written sample skips ahead by samples steps.
			t += samples;
		}
		
		return stepEnd;
	}

	/**
	 * Compute the time for a projectile of speed <tt>v</tt> fired from <tt>p1</tt> to meet a target at <tt>p2</tt>
	 * 
	 * @param interceptionPoint receives the interception point
	 * @param diff receives the interception point relative to <tt>p1</tt>
	 * @return time to impact
	 */

	public static float timeToImpact(final Vector3 p1, final Vector3 v1, final Vector3 p2, final Vector3 v2, final float v,
			final Vector3 interceptionPoint, final Vector3 diff) {

		tmpPosition.setDifference(p2, p1);
		final float magDist = tmpPosition.normalize();

		tmpVelocity.setDifference(v2, v1);
		final float ax = -tmpVelocity.x * tmpPosition.x;
		final float ay = -tmpVelocity.y * tmpPosition.y;
		final float az = -tmpVelocity.z * tmpPosition.z;
		final float dot = ax + ay + az;
		// Positive root of t² + 2(dot/v)·t − 2·magDist/v = 0. For example, dot 0, v 2 and magDist
		// 4 give sqrt(4) = 2. A zero v divides by zero.
		final float t = -dot / v + (float) Math.sqrt(dot * dot / (v * v) + magDist * 2 / v);

		interceptionPoint.set(p2);
		// The target is extrapolated along the relative velocity v2 − v1, not along v2 alone.
		interceptionPoint.addScaled(tmpVelocity, t);
		
		diff.set(interceptionPoint);
		diff.subtract(p1);
		
		return t;
	}

	/**
	 * Compute height at time, for object with initial velocity <tt>v</tt>
	 * 
	 * @param initialHeight initial position on y axis
	 * @param v initial velocity
	 * @param g gravitational constant
	 * @param t time
	 * @return height on y axis
	 */
	
	public static float positionAt(final float initialHeight, final float v, final float g, final float t) {

		final float v2 = initialHeight + v * t - 0.5f * g * t * t;

		return  v2;
	}

	/**
	 * Compute height after <tt>t</tt> sample steps, with gravity applied per step
	 * 
	 * @param initialHeight initial position on y axis
	 * @param y velocity per step
	 * @param dy gravity per step
	 * @param t number of steps
	 * @return height on y axis
	 */
	
	public static float positionWithDrag(float initialHeight, float y, float dy, float t) {
		// Discrete gravity: after t steps the drop is dy·(1+2+…+t) = dy·t(t+1)/2. For example, t 3
		// gives 6·dy, not the continuous 4.5·dy.
		return initialHeight + y * t - (t * t + t) * dy / 2;
	}

}
