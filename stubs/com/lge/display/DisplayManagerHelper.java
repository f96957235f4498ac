// Stand-in for LG's display SDK (a device): one cover display, id 1, whose state (3 enabled,
// 2 disabled, 1 unmounted) changes only through setCoverDisplayState, which plays the device's part.
package com.lge.display;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DisplayManagerHelper {
    public interface CoverDisplayCallback {
        void onCoverDisplayEnabledChangedCallback(int state);
    }

    private static int coverDisplayState = 2;
    private static final Map<String, CoverDisplayCallback> callbacks = new HashMap<>();

    public DisplayManagerHelper(Context context) {
    }

    public int getCoverDisplayState() {
        return coverDisplayState;
    }

    public int getCoverDisplayId() {
        return 1;
    }

    public void registerCoverDisplayEnabledCallback(String key, CoverDisplayCallback callback) {
        callbacks.put(key, callback);
    }

    public void unregisterCoverDisplayEnabledCallback(String key) {
        callbacks.remove(key);
    }

    public static void setCoverDisplayState(int state) {
        coverDisplayState = state;
        for (CoverDisplayCallback callback : callbacks.values()) {
            callback.onCoverDisplayEnabledChangedCallback(state);
        }
    }
}
