/*
 * Stand-in for outside code: Google VR controller API (com.google.vr.sdk.controller), with the
 * members that com.nornetor.android.vr.DaydreamInput calls. A device stand-in: the service is
 * reported available, and the controller connects when the host (a test or the launcher) first
 * sends it a state through send.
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

    /** Connection state of a connected controller. */
    private static final int CONNECTED = 3;

    /** The controller last handed out, the one the host plays. */
    private static Controller device;

    private final int controllerId;
    private EventListener eventListener;
    private boolean connected;
    private boolean sentClick;
    private boolean sentApp;
    private final Orientation sent = new Orientation();

    Controller(int controllerId) {
        this.controllerId = controllerId;
        device = this;
    }

    /**
     * The host plays the device: the controller's click and app buttons and orientation (a
     * quaternion) change, and its listener hears of it as from the controller service, connected
     * first. The click is the touchpad's, pressed in its middle.
     */
    public static void send(boolean click, boolean app, float x, float y, float z, float w) {
        Controller controller = device;
        controller.sentClick = click;
        controller.sentApp = app;
        controller.sent.x = x;
        controller.sent.y = y;
        controller.sent.z = z;
        controller.sent.w = w;
        if (!controller.connected) {
            controller.connected = true;
            controller.eventListener.onConnectionStateChanged(CONNECTED);
        }
        controller.eventListener.onUpdate();
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** Refreshes the public state from the last state sent; until then it stays at rest. */
    public void update() {
        clickButtonState = sentClick;
        appButtonState = sentApp;
        isTouching = sentClick;
        touch.set(sentClick ? 0.5F : 0, sentClick ? 0.5F : 0);
        orientation.x = sent.x;
        orientation.y = sent.y;
        orientation.z = sent.z;
        orientation.w = sent.w;
    }

    public int getControllerId() {
        return controllerId;
    }
}
