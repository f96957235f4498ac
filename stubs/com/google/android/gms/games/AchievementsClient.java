// Stand-in for Play Games' achievements client (not served): logs each unlocked achievement id.
package com.google.android.gms.games;

import android.util.Log;

public class AchievementsClient {
    public void unlock(String id) {
        // Only logs; Play Games records the unlock.
        Log.i("AchievementsClient", "unlock " + id);
    }
}
