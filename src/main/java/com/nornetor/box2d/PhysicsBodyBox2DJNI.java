/*
 * Wraps one native Box2D body handle as a ConditionalEffect. The body is created from the base
 * class's Track definition at construction. Transform, velocity, force and impulse calls are then
 * forwarded to native methods keyed by that handle. findListener packs the child bounding volumes
 * into per-shape float arrays and passes them, with the world handle, to updateBodyNative.
 * canApply and setScaleVector read state back through two static scratch arrays. The world handle
 * is taken by casting the given Scene or StepEffect to PhysicsWorldBox2DJNI, so any other
 * implementation fails the cast.
 */
package com.nornetor.box2d;

import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.bounds.Polygon2D;
import com.nornetor.d.q.scene2.Scene;
import com.nornetor.d.q.scene2.Track;
import com.nornetor.d.q.trajectory.effect.ConditionalEffect;
import com.nornetor.d.q.trajectory.effect.StepEffect;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;

public class PhysicsBodyBox2DJNI extends ConditionalEffect
{
	/**
	 * Native body handle, fixed at construction; every native call on this body passes it.
	 */
	final long nativeBody;

	public PhysicsBodyBox2DJNI(Track timing) {
		super(timing);
		nativeBody = createNativeBody(timing);
	}

	public PhysicsBodyBox2DJNI(PhysicsBodyBox2DJNI source) {
		super(source);
		// The copy gets its own native body, built from this.timing after super(source) has run,
		// rather than sharing the source's handle.
		nativeBody = createNativeBody(timing);
	}

	@Override
	public Object copy() {
		return new PhysicsBodyBox2DJNI(this);
	}


	// Always built from the definition held by the base class, not from the argument.
	protected final long createNativeBody(Track timing) {
		return newBody(this.timing.index, this.timing.enabled, this.timing.scaleY, this.timing.scaleX,
			this.timing.skewX, this.timing.translateX, this.timing.translateY, this.timing.locked);
	}

	@Override
	protected final void attachTarget(Scene target) {
		removeFromWorld(nativeBody, ((PhysicsWorldBox2DJNI)target).nativeWorld);
	}

	@Override
	protected final boolean rebuild() {
		return isBodyNativeCreated(nativeBody);
	}

	@Override
	protected final void findListener(StepEffect listener) {
		// A null listener skips the update entirely and leaves the native body unchanged.
		if(listener != null) {
			int count = getChildCount();
			// One entry per child, in child order; with no children a zero-length array is sent.
			Object[] fixtureDef = new Object[count];
			for (int i = 0; i < count; i++) {
				BoundingVolume nextVolume = getChild(i);
				float[] data;
				// A circle is encoded as 3 floats (centre x, centre y, radius) and a box as 4 (min
				// x, min y, max x, max y). Any other child must be a Polygon2D or the cast throws.
				if(nextVolume instanceof com.nornetor.bounds.Circle) {
					com.nornetor.bounds.Circle circ = (com.nornetor.bounds.Circle)nextVolume;
					data = new float[] { circ.centerX, circ.centerY, circ.radius };
				} else if(nextVolume instanceof com.nornetor.bounds.BoundingBox2) {
					com.nornetor.bounds.BoundingBox2 box = (com.nornetor.bounds.BoundingBox2)nextVolume;
					data = new float[] { box.minX, box.minY, box.maxX, box.maxY };
				} else {
					Polygon2D poly = (Polygon2D)nextVolume;
					data = poly.getCenter();
				}
				fixtureDef[i] = data;
			}
			// The result of hasAnyFlag(1) is passed as the controllers argument.
			updateBodyNative(nativeBody, ((PhysicsWorldBox2DJNI) listener).nativeWorld,hasAnyFlag(1), computeRatio(), fixtureDef);
		}

	}

	@Override
	public final void applyOperation(Transform local) {
		// Components 0 and 1 become the position, and getDelta(2) becomes the argument named
		// radians.
		setTransform(nativeBody, local.getComponent(0), local.getComponent(1), local.getDelta(2));
	}


	@Override
	public final boolean canApply(Transform local) {
		// On a false return, local is left untouched.
		if (getTransform(nativeBody, scratchTransform)) {
			local.setPosition(scratchTransform[0], scratchTransform[1], 0.0f);
			// The angle is computed from the third and fourth returned values by atan2Degrees and
			// stored as scale component 2; position z is always 0.
			local.setScaleComponent(2, MathUtil.atan2Degrees(scratchTransform[2], scratchTransform[3]));
			return true;
		}
		return false;
	}

	@Override
	public final void setOrigin(Vector3 origin) {
		// setOrigin, setDirection and setAxis use only the x and y of their vectors, as impulse,
		// force and linear velocity respectively.
		applyLinearImpulse(nativeBody, origin.x, origin.y);
	}

	@Override
	public final void setDirection(Vector3 direction) {
		applyForce(nativeBody, direction.x, direction.y);
	}

	@Override
	public final void setAxis(Vector3 axis) {
		 setLinearVelocity(nativeBody, axis.x, axis.y);
	}

	@Override
	public final void setFrame(float velocity) {
		 setAngularVelocity(nativeBody, velocity);
	}

	@Override
	public final float getFrame() {
		return getAngularVelocity(nativeBody);
	}

	@Override
	public final float getLimit() { return getGravityScale(nativeBody); }


	@Override
	public void setScaleVector(Vector3 vScale) {
		getLinearVelocity(nativeBody, scratchVelocity);
		vScale.x = scratchVelocity[0];
		vScale.y = scratchVelocity[1];
		// Only two components come back from native code, so z is set to 0.
		vScale.z = 0.0f;
	}

	@Override
	protected final boolean moved(float x, float y) { return forcesActive(nativeBody, x, y);}

	protected native boolean isBodyNativeCreated(final long nativeBody);

	protected native long newBody(final int type, final boolean enabled, final float frame_scaleY,
			final float frame_scaleX, final float frame_skewX, final float frame_translateX,
			final float frame_translateY, final boolean lockFrame);
	
	protected native void updateBodyNative(final long nativeBody, final long nativeWorld,
			final boolean controllers, final float ratio, final Object[] boundingBoxes);

	protected native void removeFromWorld(final long nativeBody, final long nativeWorld);

	protected native boolean forcesActive(final long nativeBody, final float x, final float y);

	public native boolean getTransform(final long nativeBody, final float[] buffer);
	public native void setTransform(final long nativeBody, float x, float y, float radians);
	public native float getGravityScale(final long nativeBody);

	public native void getLinearVelocity(final long nativeBody, final float[] buffer);
    public native void setLinearVelocity(final long nativeBody, float vx, float vy);
	public native float getAngularVelocity(final long nativeBody);
    public native void setAngularVelocity(final long nativeBody, float vR);

	public native void applyForce(long nativeBody, float fx, float fy);
	public native void applyLinearImpulse(long nativeBody, float ix, float iy);

	/**
	 * Static, so all bodies share these buffers; values are copied into the caller's object right
	 * after each native fill.
	 */
	private static final float[] scratchTransform = new float[4];
	private static final float[] scratchVelocity = new float[2];
}
