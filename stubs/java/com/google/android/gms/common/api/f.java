/*
 * Stand-in for outside code: the Play Games sign-in helper and API client, under the names that
 * com.nornetor.android.games.GooglePlayGamesHandler calls. A sign-in stand-in: connecting signs in
 * and calls the listener back with success, submitted scores are kept in memory and the intents it
 * hands out are plain Intents.
 */
package com.google.android.gms.common.api;

/** The games API client; it is only handed on to the games entry points. */
public class f {

    /** Set by the sign-in helper while it is connected. */
    public boolean connected;
}
