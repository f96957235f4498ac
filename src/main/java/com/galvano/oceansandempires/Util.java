/*
 * Static helpers: one looks up an app string resource by its name at run time, and the other
 * stores the push token under deviceToken.
 */
package com.galvano.oceansandempires;

import android.content.Context;
import android.preference.PreferenceManager;

public class Util {

    // Throws Resources.NotFoundException when the app has no string of that name.
    public static String GetString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    // The game side reads the push token back from the app's default SharedPreferences.
    public static void SaveDeviceToken(Context context, String token) {
        // apply writes to disk in the background, but the new value is visible at once to later
        // reads of the same preferences.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("deviceToken", token).apply();
    }
}
