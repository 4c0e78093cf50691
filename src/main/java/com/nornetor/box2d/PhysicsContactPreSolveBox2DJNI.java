/*
 * Wraps a pre-solve contact as a Target: updatePreSolve binds the native contact to the update and
 * the previous-manifold handle, then records the two controllers as the pair, after which
 * setAmount writes the contact's tangent speed.
 */
package com.nornetor.box2d;

import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Target;

public class PhysicsContactPreSolveBox2DJNI extends Target
{
    private final long nativeContact = newContact();

    public void updatePreSolve(long nativeUpdate, long pOldManifold) {
        // Uses the static buffer shared by all three contact classes, so setPair reads it
        // immediately.
        final Controller2 [] buffer = PhysicsContactBox2DJNI.contactBuffer;
        setNativeContact(nativeContact, nativeUpdate, pOldManifold, buffer);
        setPair(buffer[0], buffer[1]);
    }

    @Override
    public final void setAmount(float amount) { setTangentSpeed(nativeContact, amount); }

    protected native long newContact();
    protected native void setNativeContact(long nativeContact, long nativeUpdate, long pOldManifold, final Controller2[] ucaBuffer);

    public native void setTangentSpeed(long nativeContact, float amount);

    private static final float []scratchBuffer = new float[2];
}
