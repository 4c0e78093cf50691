/*
 * Stand-in for outside code: Google VR controller API (com.google.vr.sdk.controller), with the
 * members that com.nornetor.android.vr.DaydreamInput calls. A device stand-in: the service is
 * reported available, and the controller connects when the host first sends it a state.
 */
package com.google.vr.sdk.controller;

/** A rotation as a quaternion; the identity until a controller reports one. */
public class Orientation {

    public float x;
    public float y;
    public float z;
    public float w = 1.0F;
}
