// Stand-in for Play Games' Games entry point (not served): hands out the video and achievements
// clients for a signed-in account, and like Play Games refuses a null one.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Objects;

public class Games {
    public static VideosClient getVideosClient(Activity activity, GoogleSignInAccount account) {
        Objects.requireNonNull(account);
        return new VideosClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        Objects.requireNonNull(account);
        return new AchievementsClient();
    }
}
