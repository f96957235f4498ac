// Stand-in for Unity's launcher activity: it only sets UnityPlayer.currentActivity, as Unity's does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts no engine, unlike Unity's.
        UnityPlayer.currentActivity = this;
    }
}
