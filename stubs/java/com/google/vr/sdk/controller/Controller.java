/*
 * Stand-in for outside code: Google VR controller API (com.google.vr.sdk.controller), with the
 * members that com.nornetor.android.vr.DaydreamInput calls. A device stand-in: the service is
 * reported available, and no controller ever connects.
 */
package com.google.vr.sdk.controller;

import android.graphics.PointF;

/** The state of one controller, refreshed by update(). */
public class Controller {

    /** Controller events. */
    public abstract static class EventListener {

        public abstract void onConnectionStateChanged(int state);

        public abstract void onUpdate();
    }

    public boolean appButtonState;
    public boolean clickButtonState;
    public boolean isTouching;
    public final PointF touch = new PointF();
    public final Orientation orientation = new Orientation();

    private final int controllerId;
    private EventListener eventListener;

    Controller(int controllerId) {
        this.controllerId = controllerId;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** Refreshes the public state; with no controller connected it stays at rest. */
    public void update() {
    }

    public int getControllerId() {
        return controllerId;
    }
}
