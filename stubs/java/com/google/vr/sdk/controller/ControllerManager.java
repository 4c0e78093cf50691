/*
 * Stand-in for outside code: Google VR controller API (com.google.vr.sdk.controller), with the
 * members that com.nornetor.android.vr.DaydreamInput calls. A device stand-in: the service is
 * reported available, and the controller connects when the host first sends it a state.
 */
package com.google.vr.sdk.controller;

import android.content.Context;

public class ControllerManager {

    /** Service events. */
    public interface EventListener {

        void onApiStatusChanged(int status);

        void onRecentered();
    }

    /** Status codes of the controller service. */
    public static final class ApiStatus {

        public static final int OK = 0;

        private ApiStatus() {
        }

        public static String toString(int status) {
            return status == OK ? "OK" : "UNKNOWN(" + status + ")";
        }
    }

    private final EventListener listener;
    private final Controller controller = new Controller(0);

    public ControllerManager(Context context, EventListener listener) {
        this.listener = listener;
    }

    public Controller getController() {
        return controller;
    }

    /** Starts the service, which reports itself available. */
    public void start() {
        listener.onApiStatusChanged(ApiStatus.OK);
    }

    public void stop() {
    }
}
