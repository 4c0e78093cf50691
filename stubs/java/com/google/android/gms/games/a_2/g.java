/*
 * Stand-in for outside code: the Play Games sign-in helper and API client, under the names that
 * com.nornetor.android.games.GooglePlayGamesHandler calls. A sign-in stand-in: connecting signs in
 * and calls the listener back with success, submitted scores are kept in memory and the intents it
 * hands out are plain Intents that name their page by their action.
 */
package com.google.android.gms.games.a_2;

import android.content.Intent;

import com.google.android.gms.common.api.f;

/** Entry point called for the leaderboards screen. */
public final class g {

    private g() {
    }

    /** The intent that shows the leaderboards. */
    public static Intent a(f apiClient) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }
}
