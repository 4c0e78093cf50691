/*
 * Stand-in for outside code: Google VR SDK (com.google.vr.sdk.base), with the members that
 * com.nornetor.android.vr calls. A device stand-in: GvrActivity resumes and pauses its view, GvrView a plain
 * view that calls its renderer back for each frame driven on its looper, and the head transform is
 * the identity.
 */
package com.google.vr.sdk.base;

/** Parameters of the viewer that holds the phone. */
public class GvrViewerParams {

    private final String model;

    public GvrViewerParams(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }
}
