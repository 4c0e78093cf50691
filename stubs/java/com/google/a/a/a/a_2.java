/*
 * Stand-in for outside code: the Play Games sign-in helper and API client, under the names that
 * com.nornetor.android.games.GooglePlayGamesHandler calls. A sign-in stand-in: connecting signs in
 * and calls the listener back with success, submitted scores are kept in memory and the intents it
 * hands out are plain Intents.
 */
package com.google.a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.common.api.f;

/** The games sign-in helper. */
public class a_2 {

    /** Sign-in listener: j on success, k on failure. */
    public interface a_3 {

        void j();

        void k();
    }

    private final Activity activity;
    private final f apiClient = new f();
    private a_3 listener;

    public a_2(Activity activity, int requestedClients) {
        this.activity = activity;
    }

    /** Sets the listener up. */
    public void a(a_3 listener) {
        this.listener = listener;
    }

    /** Connects, which signs in at once and reports success. */
    public void a(Activity activity) {
        apiClient.connected = true;
        if (listener != null) {
            listener.j();
        }
    }

    /** The activity paused. Nothing to do in the stand-in. */
    public void c() {
    }

    /** Hands an activity result to the helper; the stand-in started none, so none is consumed. */
    public boolean a(int requestCode, int responseCode, Intent intent) {
        return false;
    }

    /** The API client. */
    public f b() {
        return apiClient;
    }

    /** Disconnects. */
    public void e() {
        apiClient.connected = false;
    }

    /** Releases the helper. */
    public void d() {
        listener = null;
    }

    /** A dialog that shows the message. */
    public Dialog b(String message) {
        return new AlertDialog.Builder(activity).setMessage(message).create();
    }
}
