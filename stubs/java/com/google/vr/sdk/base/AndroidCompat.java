/*
 * Stand-in for outside code: Google VR SDK (com.google.vr.sdk.base), with the members that
 * com.nornetor.android.vr calls. A device stand-in: GvrActivity resumes and pauses its view, GvrView a plain
 * view that calls its renderer back for each frame driven on its looper, and the head transform is
 * the identity.
 */
package com.google.vr.sdk.base;

import android.app.Activity;

public final class AndroidCompat {

    private AndroidCompat() {
    }

    /** Asks for sustained performance mode; the stand-in device has none, so nothing changes. */
    public static boolean setSustainedPerformanceMode(Activity activity, boolean enabled) {
        return false;
    }
}
