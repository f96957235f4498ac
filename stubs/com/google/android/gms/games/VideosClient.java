// Stand-in for Play Games' video client (not served): capture is supported, and the overlay is an
// intent naming its screen. Like the service's, each answer comes a moment later on another thread.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class VideosClient {
    public Task<Intent> getCaptureOverlayIntent() {
        return later(new Intent("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY"));
    }

    public Task<Boolean> isCaptureSupported() {
        // Always true, unlike Play Games, which asks whether the device supports capture.
        return later(true);
    }

    private static <T> Task<T> later(T result) {
        TaskCompletionSource<T> answer = new TaskCompletionSource<>();
        new Thread(() -> {
            SystemClock.sleep(50);
            answer.setResult(result);
        }).start();
        return answer.getTask();
    }
}
