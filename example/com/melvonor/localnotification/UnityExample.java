/*
 * Schedules two notifications through MainActivity's static entry points, then fires each pending
 * alarm and prints what was posted. It finishes by cancelling one id and starting a share chooser,
 * the way Unity would call the plug-in. Everything runs on Robolectric's shadows, so alarms fire
 * and broadcasts are delivered only when this code says so.
 */
package com.melvonor.localnotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Plays Unity's part under Robolectric: mvn -q test -Dtest=UnityExample */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        // MainActivity's static calls below come only after this assignment, just as Unity sets it
        // before the plug-in is used.
        UnityPlayer.currentActivity = activity;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        MainActivity.setNotification(1, false, "Lives full", "Come back and surf", 60);
        MainActivity.setNotification(2, true, "Daily bonus", "Your bonus is waiting", 3600);
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Dividing by 1000.0 and rounding absorbs the few milliseconds spent since scheduling,
            // so a trigger of 59,998 ms ahead prints as 60 s.
            long ahead = Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000.0);
            // A one-shot alarm has interval 0, so id 1 prints every 0 s and id 2 prints every 3600
            // s.
            System.out.println("alarm in " + ahead + " s, every " + alarm.getIntervalMs() / 1000 + " s");
            alarms.fireAlarm(alarm);
            // Firing only queues the broadcast, so the main looper must idle for the notification
            // to be posted before the loop below lists them.
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("posted: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
        }
        MainActivity.clearNotification(2);
        System.out.println("alarms left after clearing 2: " + alarms.getScheduledAlarms().size());

        MainActivity.shareText("My score", "I surfed 300 m");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the actual SEND intent as its EXTRA_INTENT, which holds the subject
        // and text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println(chooser.getStringExtra(Intent.EXTRA_TITLE) + ": " + send.getStringExtra(Intent.EXTRA_SUBJECT)
                + " / " + send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
