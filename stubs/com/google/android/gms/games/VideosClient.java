// Stand-in for Play Games' video client (not served): capture is supported, and the overlay is an
// intent naming its screen.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class VideosClient {
    public Task<Intent> getCaptureOverlayIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY"));
    }

    public Task<Boolean> isCaptureSupported() {
        return Tasks.forResult(true);
    }
}
