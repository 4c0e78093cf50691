/*
 * Stand-in for outside code: Google VR SDK (com.google.vr.sdk.base), with the members that
 * com.nornetor.android.vr calls. A device stand-in: GvrActivity resumes and pauses its view, GvrView a plain
 * view that calls its renderer back for each frame driven on its looper, and the head transform is
 * the identity.
 */
package com.google.vr.sdk.base;

/** The head pose: the identity, looking down -z with +y up. */
public class HeadTransform {

    public void getForwardVector(float[] forward, int offset) {
        forward[offset] = 0.0F;
        forward[offset + 1] = 0.0F;
        forward[offset + 2] = -1.0F;
    }

    public void getUpVector(float[] up, int offset) {
        up[offset] = 0.0F;
        up[offset + 1] = 1.0F;
        up[offset + 2] = 0.0F;
    }
}
