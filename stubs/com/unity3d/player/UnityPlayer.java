// Stand-in for Unity's UnityPlayer (the engine is not served): holds the activity that Unity's
// launcher activity sets, and logs each message the plug-in sends to the game's C# side.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs; Unity calls that GameObject's method.
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
