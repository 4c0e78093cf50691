/*
 * Stand-in for outside code: LG Real3D stereo display API (com.lge.real3d), with the members that
 * com.nornetor.android.display.lge.LgReal3dSurface calls. A device stand-in with no stereo display:
 * the 3D format is never applied.
 */
package com.lge.real3d;

import android.view.SurfaceHolder;

public class Real3D {

    private Real3DInfo info;

    public Real3D(SurfaceHolder holder) {
    }

    /** Asks for a 3D format; the stand-in display has none, so it answers false. */
    public boolean setReal3DInfo(Real3DInfo info) {
        this.info = info;
        return false;
    }
}
