/*
 * Stand-in for outside code: Google VR SDK (com.google.vr.sdk.base), with the members that
 * com.nornetor.android.vr calls. A device stand-in: GvrActivity is a plain Activity, GvrView a plain
 * view that calls its renderer back for each frame driven on its looper, and the head transform is
 * the identity.
 */
package com.google.vr.sdk.base;

import android.app.Activity;

public class GvrActivity extends Activity {

    /** Makes the view the content of the activity. */
    public void setGvrView(GvrView gvrView) {
        setContentView(gvrView);
    }

    /** Called when the viewer's trigger is pulled. Nothing happens here; subclasses react. */
    public void onCardboardTrigger() {
    }
}
