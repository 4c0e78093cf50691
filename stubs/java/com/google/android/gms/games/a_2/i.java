/*
 * Stand-in for outside code: the Play Games sign-in helper and API client, under the names that
 * com.nornetor.android.games.GooglePlayGamesHandler calls. A sign-in stand-in: connecting signs in
 * and calls the listener back with success, submitted scores are kept in memory and the intents it
 * hands out are plain Intents that name their page by their action.
 */
package com.google.android.gms.games.a_2;

import android.content.Intent;

import com.google.android.gms.common.api.f;

import java.util.HashMap;
import java.util.Map;

/** Entry point called for the achievements screen and for score submission. */
public final class i {

    private static final Map<String, Integer> scores = new HashMap<String, Integer>();

    private i() {
    }

    /** The intent that shows the achievements. */
    public static Intent a(f apiClient) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    /** Submits a score; the stand-in keeps it in memory. */
    public static void a(f apiClient, String leaderboardId, int score) {
        synchronized (scores) {
            scores.put(leaderboardId, Integer.valueOf(score));
        }
    }

    /** For tests only: the last score submitted to a leaderboard, or null. */
    public static Integer getSubmittedScore(String leaderboardId) {
        synchronized (scores) {
            return scores.get(leaderboardId);
        }
    }
}
