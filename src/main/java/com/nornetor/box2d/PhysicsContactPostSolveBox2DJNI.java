/*
 * Exposes a post-solve contact as a Source of impulse values. updatePostSolve binds the native
 * contact to an update and its impulse data, then stores the two touching controllers as the pair.
 * getCount and getValueAt read normal impulses by index, writeToAt reads the matching contact
 * point, and writeTo reads the contact normal.
 */
package com.nornetor.box2d;

import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Source;
import com.nornetor.d.q.vecmath.Vector3;

public class PhysicsContactPostSolveBox2DJNI extends Source
{
   private final long nativeContact = newContact();

   public PhysicsContactPostSolveBox2DJNI() {
   }

   public void updatePostSolve(long nativeUpdate, long impulses) {
	   // Uses the buffer owned by PhysicsContactBox2DJNI; setPair runs right after the native
	   // fill, before another contact can overwrite the slots.
	   final Controller2 [] buffer = PhysicsContactBox2DJNI.contactBuffer;
       setNativeContact(nativeContact, nativeUpdate, impulses, buffer);
       setPair(buffer[0], buffer[1]);
   }

    @Override
	public final int getCount() {
		return getNumImpulses(nativeContact);
	}

	@Override
	public final float getValueAt(int offset) { return getNormalImpulse(nativeContact, offset); }


	@Override
	public final void writeToAt(Vector3 vDst, int offset) {
		// Shares the static point buffer with PhysicsContactBox2DJNI; both x and y are copied out
		// before returning.
		float[] buffer = PhysicsContactBox2DJNI.scratchPoint;
		getPoint(nativeContact, buffer, offset);
		vDst.x = buffer[0];
		vDst.y = buffer[1];
		vDst.z = 0.0f;
	}

    @Override
	public final void writeTo(Vector3 vDst) {
		float[] buffer = PhysicsContactBox2DJNI.scratchPoint;
		getNormal(nativeContact, buffer);
		vDst.x = buffer[0];
		vDst.y = buffer[1];
		// Points and normals come back as two values, so z is always 0.
		vDst.z = 0.0f;
	}


   protected native long newContact();
   protected native void setNativeContact(long nativeContact, long nativeUpdate, long nativeImpulses, final Controller2[] ucaBuffer);

   public native int getNumImpulses(long nativeContact);
   public native float getNormalImpulse(long nativeContact, int index);
   public native void getPoint(long nativeContact, float[] buffer, int index);
   public native void getNormal(long nativeContact, float[] buffer);
}
