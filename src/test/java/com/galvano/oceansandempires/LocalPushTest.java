/*
 * Schedules local pushes through COFPlugin and fires every alarm ShadowAlarmManager recorded by
 * sending its PendingIntent to LocalPushReceiver. The resulting notifications are then read by id
 * under the in-game group. setUp drops wake-lock state left from earlier tests and puts the app's
 * process in the background the same way PushNotificationTest does.
 */
package com.galvano.oceansandempires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Drops static wake-lock state that an earlier test may have left behind.
        PushWakeLock.releaseCpuLock();
        PushNotificationTest.putAppInBackground(activity);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    // Tomorrow at the given local hour.
    private static long tomorrowAt(int hour) {
        // Run at 15:30 on the 4th, tomorrowAt(23) gives 23:00:00.000 on the 5th. Zeroing
        // everything below the hour makes two calls return equal values, so alarm times compare
        // exactly.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private void fireAll() throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Sending delivers the broadcast, and the receiver runs on the main looper, which is
            // why the looper is idled afterwards.
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification shown(int id) {
        return notifications.getNotification(UnityGCMNotificationManager.GROUP_KEY_INGAME, id);
    }

    @Test
    public void scheduledPushShowsWhenItFiresAndTheSameIdReplacesIt() throws Exception {
        COFPlugin.SendLocalPush(5, tomorrowAt(12), "Old", "old text");
        // Reusing id 5 leaves one alarm with the later time and the second text, so the same id
        // replaces the pending push.
        COFPlugin.SendLocalPush(5, tomorrowAt(23), "Harbour", "Your ships are ready");

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(tomorrowAt(23), alarm.triggerAtTime);

        fireAll();
        assertEquals("Harbour", shown(5).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your ships are ready", shown(5).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void cancelledPushIsNoLongerScheduled() throws Exception {
        COFPlugin.SendLocalPush(5, tomorrowAt(12), "A", "a");
        COFPlugin.SendLocalPush(6, tomorrowAt(12), "B", "b");
        // Cancelling by id removes only that push; id 6 still fires.
        COFPlugin.CancelLocalPush(5);

        fireAll();
        assertNull(shown(5));
        assertNotNull(shown(6));
    }

    @Test
    public void withNightPushesOffOnlyDaytimePushesShow() throws Exception {
        // Stores the preference that LocalPushReceiver reads when each alarm fires.
        COFPlugin.setNightPush(false);
        // 22:00 and 07:00 fall in the night window and are dropped, while 08:00 passes because the
        // check is hour < 8.
        COFPlugin.SendLocalPush(1, tomorrowAt(22), "Night", "n");
        COFPlugin.SendLocalPush(2, tomorrowAt(7), "Early", "e");
        COFPlugin.SendLocalPush(3, tomorrowAt(8), "Day", "d");

        fireAll();
        assertNull(shown(1));
        assertNull(shown(2));
        assertNotNull(shown(3));
    }
}
