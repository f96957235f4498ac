/*
 * Receives the alarm broadcast for a scheduled local push and posts it as a notification, unless
 * the night-push preference suppresses it.
 */
package com.galvano.oceansandempires;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Calendar;

// Shows a local push scheduled by COFPlugin.SendLocalPush when its alarm fires.
public class LocalPushReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A push due between 21:00 and 08:00 is dropped once the player has turned night pushes off.
        Calendar due = Calendar.getInstance();
        // A missing time_ms extra reads as 0, the epoch, whose local hour then depends on the
        // device's time zone.
        due.setTimeInMillis(intent.getLongExtra("time_ms", 0));
        int hour = due.get(Calendar.HOUR_OF_DAY);
        // For example, a push due at 22:00 or 07:00 is dropped, while one due at 08:00 is shown.
        // The preference defaults to true, so night pushes show until it is stored as false.
        if ((hour >= 21 || hour < 8) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("nightPush", true))
            return;

        UnityGCMNotificationManager.showNotification(context, intent.getStringExtra("title"), intent.getStringExtra("message"), intent.getIntExtra("id", 0), true);
    }
}
