/*
 * Stand-in for outside code: Google VR SDK (com.google.vr.sdk.base), with the members that
 * com.nornetor.android.vr calls. A device stand-in: GvrActivity resumes and pauses its view, GvrView a plain
 * view that calls its renderer back for each frame driven on its looper, and the head transform is
 * the identity.
 */
package com.google.vr.sdk.base;

import android.app.Activity;

public class GvrActivity extends Activity {

    private GvrView gvrView;

    /** Makes the view the content of the activity, which resumes and pauses it with itself. */
    public void setGvrView(GvrView gvrView) {
        this.gvrView = gvrView;
        setContentView(gvrView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gvrView != null)
            gvrView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gvrView != null)
            gvrView.onPause();
    }

    /** Called when the viewer's trigger is pulled. Nothing happens here; subclasses react. */
    public void onCardboardTrigger() {
    }
}
