/*
 * Keeps one process-wide wake lock in a static field so notification code can wake and brighten
 * the screen while a push is posted, then let it go. acquireCpuWakeLock creates and acquires a
 * lock only while the field is null, and releaseCpuLock releases a held lock and clears the field,
 * so the two calls are meant to alternate; the notification manager releases it five seconds after
 * each acquire.
 */
package com.galvano.oceansandempires;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class PushWakeLock {
    /**
     * Null means no lock exists yet or the last one was released.
     */
    private static PowerManager.WakeLock pushwakelock;

    static void acquireCpuWakeLock(Context context) {
        Log.e("PushWakeLock", "Acquiring cpu wake lock");

        if (pushwakelock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                return;
            }

            int fullWakeLockFlag = PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE;

            pushwakelock = pm.newWakeLock(fullWakeLockFlag, "ndream");
            if (pushwakelock != null) {
                pushwakelock.acquire();
            }
        }
    }

    static void releaseCpuLock() {
        Log.e("PushWakeLock", "Releasing cpu wake lock");

        try {
            if (pushwakelock != null) {
                if (pushwakelock.isHeld()){
                    pushwakelock.release();
                    pushwakelock = null;
                }
            }
        } catch (Exception e) {
            Log.e("PushWakeLock", e.getMessage());
        }
    }
}
