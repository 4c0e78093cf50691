/*
 * Stand-in for outside code: Google VR SDK (com.google.vr.sdk.base), with the members that
 * com.nornetor.android.vr calls. A device stand-in: GvrActivity resumes and pauses its view, GvrView a plain
 * view that calls its renderer back for each frame driven on its looper, and the head transform is
 * the identity.
 */
package com.google.vr.sdk.base;

/** The field of view of one eye, as angles in degrees from the view direction. */
public class FieldOfView {

    private final float left;
    private final float right;
    private final float bottom;
    private final float top;

    public FieldOfView(float left, float right, float bottom, float top) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getTop() {
        return top;
    }
}
