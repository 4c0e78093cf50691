/*
 * Stand-in for outside code: Google VR SDK (com.google.vr.sdk.base), with the members that
 * com.nornetor.android.vr calls. A device stand-in: GvrActivity resumes and pauses its view, GvrView a plain
 * view that calls its renderer back for each frame driven on its looper, and the head transform is
 * the identity.
 */
package com.google.vr.sdk.base;

/** One eye of the viewer: its viewport and field of view. */
public class Eye {

    private final Viewport viewport = new Viewport();
    private final FieldOfView fov;

    public Eye(FieldOfView fov) {
        this.fov = fov;
    }

    public Viewport getViewport() {
        return viewport;
    }

    public FieldOfView getFov() {
        return fov;
    }
}
