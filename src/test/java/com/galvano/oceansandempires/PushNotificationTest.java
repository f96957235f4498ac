/*
 * Feeds data-only RemoteMessages straight into UnityFCMMessagingService and inspects what reaches
 * the NotificationManager: titles, text styles, grouping and summary, the pushJson extra on the
 * tap intent, and the wake lock. The keys present in the data decide what kind of push it is. The
 * app counts as foreground unless putAppInBackground rewrites the process list, and several tests
 * rely on that. The Config line lets Robolectric instrument the app's own classes.
 */
package com.galvano.oceansandempires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galvano.oceansandempires")
public class PushNotificationTest {

    private UnityPlayerActivity activity;
    private UnityFCMMessagingService service;
    private NotificationManager nm;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        PushWakeLock.releaseCpuLock();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        service = Robolectric.buildService(UnityFCMMessagingService.class).create().get();
        nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(nm);
    }

    /**
     * Turns alternating keys and values into the message data, e.g. push("a","1","b","2") gives
     * {a=1, b=2}. An odd number of arguments throws, and no arguments gives empty data.
     */
    private static RemoteMessage push(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    // A new second gives the next push a notification id of its own.
    private void receive(RemoteMessage message) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        service.onMessageReceived(message);
    }

    /**
     * Marks the app's own process as cached, which the service treats as being in the background;
     * it is package-visible so LocalPushTest can reuse it.
     */
    static void putAppInBackground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = context.getPackageName();
        info.pkgList = new String[]{context.getPackageName()};
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private Notification latest() {
        // Takes the last entry of the list the shadow returns.
        return notifications.getAllNotifications().get(notifications.size() - 1);
    }

    private static String extra(Notification n, String key) {
        Object value = n.extras.get(key);
        return value == null ? null : value.toString();
    }

    @Test
    public void inGamePushBecomesBigTextNotificationWithItsJson() throws Exception {
        // The ∥ separator splits msg: the part before it becomes the big text and the part after
        // it the summary. With no title key the notification shows Game.
        receive(push("pushEvent", "7", "msg", "Fleet <1> arrived∥Tap to view"));

        assertEquals(1, notifications.size());
        Notification n = latest();
        assertEquals("Game", extra(n, Notification.EXTRA_TITLE));
        assertEquals("Fleet <1> arrived", extra(n, Notification.EXTRA_BIG_TEXT));
        assertEquals("Tap to view", extra(n, Notification.EXTRA_SUMMARY_TEXT));
        assertEquals(UnityGCMNotificationManager.GROUP_KEY_INGAME, n.getGroup());
        JSONObject json = new JSONObject(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("pushJson"));
        assertEquals("7", json.getString("pushEvent"));
        assertEquals("Fleet <1> arrived∥Tap to view", json.getString("msg"));
        // Receiving the push takes a wake lock that is still held afterwards.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The second push would otherwise add a group summary, and latest() could then return the
        // summary.
        nm.cancelAll();
        receive(push("pushEvent", "8", "msg", "Fleet lost∥"));
        // An empty part after the separator still yields the text before it.
        assertEquals("Fleet lost", extra(latest(), Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void foregroundHidesBadgedAndOtherPushesWhichShowTheirOwnTitles() {
        receive(push("pushEvent", "1", "msg", "a", "badge", "1"));
        receive(push("zinny", "1", "contentTitle", "Friend", "contentText", "b"));
        receive(push("title", "News", "body", "c"));
        receive(push());
        // In the foreground, a badged in-game push, a zinny push, a title/body push and an empty
        // push all post nothing.
        assertEquals(0, notifications.size());

        putAppInBackground(activity);
        receive(push("zinny", "1", "contentTitle", "Friend", "contentText", "hi"));
        assertEquals("Friend", extra(latest(), Notification.EXTRA_TITLE));
        assertEquals("hi", extra(latest(), Notification.EXTRA_BIG_TEXT));
        // zinny pushes take their title and text from contentTitle and contentText, and carry an
        // empty pushJson.
        assertEquals("", shadowOf(latest().contentIntent).getSavedIntent().getStringExtra("pushJson"));
        nm.cancelAll();
        receive(push("title", "News", "body", "update"));
        assertEquals("News", extra(latest(), Notification.EXTRA_TITLE));
        assertEquals("update", extra(latest(), Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void pushWithImageBecomesBigPictureOnceLoaded() throws Exception {
        // A 64-pixel-wide image from the source tree, loaded through a file URL.
        String url = new File("src/main/res/drawable/push_icon_big.png").toURI().toString();
        receive(push("pushEvent", "1", "msg", "hello∥ignored", "img", url));

        // The image loads off the main thread, so the loop polls for up to 100 × 50 ms = 5 s,
        // idling the looper each time so the posted notification lands.
        for (int i = 0; i < 100 && notifications.size() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, notifications.size());
        Notification n = latest();
        assertEquals(64, ((Bitmap) n.extras.get(Notification.EXTRA_PICTURE)).getWidth());
        // With an image, the text before ∥ becomes the summary and the text after it is ignored.
        assertEquals("hello", extra(n, Notification.EXTRA_SUMMARY_TEXT));
        assertEquals("Game", extra(n, Notification.EXTRA_TITLE));
    }

    @Test
    public void secondTextPushAddsGroupSummary() {
        receive(push("pushEvent", "1", "msg", "first"));
        // A single push has no summary yet.
        assertNull(notifications.getNotification(UnityGCMNotificationManager.GROUP_KEY_INGAME, UnityGCMNotificationManager.TYPE_STACK));
        receive(push("pushEvent", "2", "msg", "second"));

        Notification summary = notifications.getNotification(UnityGCMNotificationManager.GROUP_KEY_INGAME, UnityGCMNotificationManager.TYPE_STACK);
        // The second push adds a summary that counts the messages and lists each one. A set is
        // used because the order of the lines isn't asserted.
        assertEquals("2 new messages", extra(summary, Notification.EXTRA_TEXT));
        Set<String> lines = new HashSet<>();
        for (CharSequence line : summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) {
            lines.add(line.toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("first", "second")), lines);
    }

    @Test
    public void newTokenIsStored() {
        service.onNewToken("token-1");
        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(activity).getString("deviceToken", null));
    }

    @Test
    public void tappedPushHandsItsJsonToTheGame() {
        receive(push("pushEvent", "9", "msg", "tap me"));
        Intent tap = shadowOf(latest().contentIntent).getSavedIntent();

        // Launching the activity with the tapped intent makes the plug-in keep that intent's
        // pushJson for the game to read.
        Robolectric.buildActivity(UnityPlayerActivity.class, tap).setup();
        assertEquals(tap.getStringExtra("pushJson"), COFPlugin.getPushJson());
        assertTrue(COFPlugin.getPushJson().contains("\"pushEvent\":\"9\""));
    }

    @Test
    public void clearAllNotificationsRemovesThemWithTheSummary() {
        receive(push("pushEvent", "1", "msg", "first"));
        receive(push("pushEvent", "2", "msg", "second"));
        // Two pushes plus their group summary make three notifications.
        assertEquals(3, notifications.size());

        UnityGCMNotificationManager.clearAllNotifications();
        assertEquals(0, notifications.size());
    }

    @Test
    public void resizeHalvesAndTextToHTMLEscapes() {
        Bitmap half = UnityGCMNotificationManager.resize(activity, R.drawable.push_icon_big);
        // The 64-pixel icon is halved in both dimensions.
        assertEquals(32, half.getWidth());
        assertEquals(32, half.getHeight());
        // <, > and & are escaped while quotes are left as they are; null input returns null.
        assertEquals("a&lt;b&gt; &amp; \"c\"", UnityGCMNotificationManager.TextToHTML("a<b> & \"c\""));
        assertNull(UnityGCMNotificationManager.TextToHTML(null));
    }
}
