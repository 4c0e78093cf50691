/*
 * Stand-in for outside code: LG Real3D stereo display API (com.lge.real3d), with the members that
 * com.nornetor.android.display.lge.LgReal3dSurface calls. A device stand-in with no stereo display.
 */
package com.lge.real3d;

/** The 3D format asked for: whether it is on, its type and its order. */
public class Real3DInfo {

    private final boolean enabled;
    private final int type;
    private final int order;

    public Real3DInfo(boolean enabled, int type, int order) {
        this.enabled = enabled;
        this.type = type;
        this.order = order;
    }
}
