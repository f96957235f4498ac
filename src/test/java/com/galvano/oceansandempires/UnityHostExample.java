/*
 * The run prints each result instead of asserting, so it passes unless a call throws. Messages the
 * plug-in sends to Unity are collected afterwards from the UnityPlayer log tag, and notifications
 * from the NotificationManager shadow.
 */
package com.galvano.oceansandempires;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: starts the launcher activity, calls the plug-in as the game's C# side does,
 * hands one push to the messaging service and prints what came back.
 * Run alone: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Building the activity is what makes UnityPlayer.currentActivity available to the plug-in
        // and to the lookup at the end.
        System.out.println("activity: " + UnityPlayer.currentActivity);

        COFPlugin.CopyStringToClipboard("invite-code 7Q2");
        System.out.println("GetClipboardString: " + COFPlugin.GetClipboardString());
        System.out.println("isNetworkReachable: " + COFPlugin.isNetworkReachable());
        System.out.println("encAES(\"hello\"): " + COFPlugin.encAES("hello"));

        COFPlugin.showAlertDialog("Quit", "Leave the game?", "Yes", "No", "OnQuitAnswer", false);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The answer to Unity is posted, so the looper is idled before the log is read.
        shadowOf(Looper.getMainLooper()).idle();

        Bundle push = new Bundle();
        push.putString("pushEvent", "1");
        push.putString("msg", "Your fleet has arrived∥Tap to open");
        // The push has no badge, so a notification is posted even with the activity in the
        // foreground.
        Robolectric.buildService(UnityFCMMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(push));

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            System.out.println("UnitySendMessage: " + item.msg);
        }
        NotificationManager nm = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // For this push the line reads Game / Your fleet has arrived / Tap to open, split at ∥
            // as PushNotificationTest expects.
            System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / "
                    + n.extras.get(Notification.EXTRA_BIG_TEXT) + " / " + n.extras.get(Notification.EXTRA_SUMMARY_TEXT));
        }
    }
}
