/*
 * Checks MainActivity's scheduling, cancelling, sharing and notification posting under
 * Robolectric. Before each test, a Unity activity is built, published through
 * UnityPlayer.currentActivity, and its AlarmManager shadow is kept in a field. Each test calls the
 * static plug-in methods and then inspects the shadows. Scheduled alarms are read back through the
 * intent saved in their PendingIntent. Posted notifications are read only after the main looper is
 * idled, because firing an alarm delivers its broadcast asynchronously.
 */
package com.melvonor.localnotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rebuilt before every test, so alarms and notifications never carry over from one test to the
     * next.
     */
    private Activity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void startUnity() {
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private static Intent broadcastOf(ScheduledAlarm alarm) {
        // The alarm's PendingIntent shadow keeps the broadcast intent MainActivity built, which
        // holds the title, message and id extras.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** Returns the alarm, checked to be RTC_WAKEUP fromNow seconds ahead. */
    private ScheduledAlarm schedule(int id, boolean repeat, long fromNow) {
        // Bracketing the call between two clock reads makes the check exact: with before at
        // 1,000,000 ms and fromNow at 60, the trigger must lie between 1,060,000 ms and now plus
        // 60,000 ms.
        long before = System.currentTimeMillis();
        MainActivity.setNotification(id, repeat, "Title", "Text", fromNow);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + fromNow * 1000);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + fromNow * 1000);
        return alarm;
    }

    @Test
    public void oneShotAlarmCarriesTitleMessageAndId() {
        ScheduledAlarm alarm = schedule(7, false, 60);
        // An interval of 0 means the alarm was set as one-shot rather than repeating.
        assertEquals(0, alarm.getIntervalMs());
        Intent broadcast = broadcastOf(alarm);
        assertEquals(MainActivity.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("Title", broadcast.getStringExtra("title"));
        assertEquals("Text", broadcast.getStringExtra("message"));
        assertEquals(7, broadcast.getIntExtra("id", -1));
    }

    @Test
    public void repeatingAlarmRepeatsEveryFromNowSeconds() {
        // The repeat period equals the delay, so 3600 s becomes 3,600,000 ms.
        assertEquals(3600 * 1000L, schedule(3, true, 3600).getIntervalMs());
    }

    @Test
    public void reusedIdReplacesTheEarlierAlarmsExtras() {
        MainActivity.setNotification(5, false, "T", "old", 60);
        MainActivity.setNotification(5, false, "T", "new", 120);
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // The test expects the second call with id 5 to replace the first alarm rather than add
        // one, carrying only the newer message.
        assertEquals(1, scheduled.size());
        assertEquals("new", broadcastOf(scheduled.get(0)).getStringExtra("message"));
    }

    @Test
    public void clearNotificationCancelsOnlyThatId() {
        MainActivity.setNotification(1, false, "T", "M", 60);
        MainActivity.setNotification(2, true, "T", "M", 60);
        MainActivity.clearNotification(1);
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The remaining alarm must be the one for id 2, so cancelling id 1 left the other id
        // alone.
        assertEquals(2, broadcastOf(scheduled.get(0)).getIntExtra("id", -1));
    }

    @Test
    public void shareTextStartsAChooserOverPlainText() {
        MainActivity.shareText("Score", "300 m");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser title is fixed and does not take the subject passed in.
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Score", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("300 m", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private Notification posted(int id) {
        // Lets the broadcast queued by fireAlarm or sendBroadcast reach MainActivity before the
        // notification is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void firedAlarmPostsTheNotification() {
        alarms.fireAlarm(schedule(9, false, 60));
        Notification n = posted(9);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Text", n.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals("Text", n.tickerText);
        int smallIcon = activity.getResources().getIdentifier("small_icon", "drawable", activity.getPackageName());
        // getIdentifier returns 0 when no such drawable exists, so this guard keeps the next
        // assertion from passing vacuously.
        assertNotEquals(0, smallIcon);
        assertEquals(smallIcon, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        assertEquals(Notification.PRIORITY_MAX, n.priority);
        assertNotEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);
        assertNotEquals(0, n.defaults & Notification.DEFAULT_SOUND);
        // Tapping the notification must open the Unity activity.
        assertEquals(UnityPlayerNativeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void broadcastWithoutIdPostsUnderZero() {
        // The id extra is left out on purpose, and the test expects the notification to be posted
        // under id 0.
        activity.sendBroadcast(new Intent(activity, MainActivity.class).putExtra("title", "No id"));
        assertEquals("No id", posted(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
