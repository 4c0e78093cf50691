/*
 * Filters profiles by comparing a threshold with each profile's cached data through
 * ComparisonUtil. Matches are appended to results, which is not cleared first. Reading the cached
 * data may build it.
 */
package com.nornetor.gameservices;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.game.IntValue;
import com.nornetor.d.listeners.ComparisonUtil;

abstract public class ProfileSelector {

    public static void selectProfiles(ObjectArray profiles, IntValue threshold, int comparison, ObjectArray results) {
        int count = profiles.getSize();
        for (int i = 0; i < count; ++i) {
            PlayerProfile profile = (PlayerProfile) profiles.elementAt(i);
            if (ComparisonUtil.matchesTest(threshold, profile.getCachedData(), comparison)) {
                results.add(profile);
            }
        }
    }

}
