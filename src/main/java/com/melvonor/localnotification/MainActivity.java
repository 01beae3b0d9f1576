/*
 * Schedules, cancels and shows local notifications, and shares text, through static entry points
 * that run against the current Unity activity. setNotification registers an alarm whose broadcast,
 * keyed by the notification ID, comes back to this receiver. onReceive then caches the
 * notification service and package name in static fields and builds the notification from the
 * intent's title, message and id extras. clearNotification cancels an alarm by rebuilding a
 * matching broadcast for the same ID. onReceive must set the static fields before the builder
 * runs.
 */
package com.melvonor.localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class MainActivity extends BroadcastReceiver
 {       
        private static  NotificationManager notificationManager;
        /**
         * Used to look up drawable resource IDs in this app's own package when the notification
         * icons are resolved.
         */
        public static String PACKAGE_NAME;
          
        @Override
        public void onReceive(Context context, Intent intent) 
        {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                PACKAGE_NAME = context.getPackageName();
                setDataForMaxPriorityNotification(context, intent);
        }
              
	    public static void shareText(String title, String message) {
            
            // Depends on a Unity activity being current, since the chooser is launched from it.
            Activity activity = UnityPlayer.currentActivity;
            
	        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	        intent.setType("text/plain");
	        intent.putExtra(android.content.Intent.EXTRA_SUBJECT , title);
	        intent.putExtra(android.content.Intent.EXTRA_TEXT , message);
        
	        activity.startActivity(Intent.createChooser(intent, "Share via"));
	    }
               
        public static void setNotification(int notificationID, boolean repeat, String title, String message, long fromNow)
        {
                    Activity activity = UnityPlayer.currentActivity;        
                    AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                        
                    // These extras travel with the alarm and are read back in
                    // setDataForMaxPriorityNotification when the broadcast arrives.
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("message", message);
                    intent.putExtra("id", notificationID);
                    
                    if (!repeat)
                    {
                        // fromNow is in seconds, so fromNow 30 fires at the current wall-clock
                        // time plus 30000 ms, waking the device if it is asleep.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * fromNow), PendingIntent.getBroadcast(activity, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                    else 
                    {
                        // The repeat interval equals the initial delay, so fromNow 60 fires after
                        // 60 s and then every 60 s. FLAG_UPDATE_CURRENT lets a second call with
                        // the same ID replace the extras of the pending broadcast.
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * fromNow), 1000 * fromNow, PendingIntent.getBroadcast(activity, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    }          
                    Log.v("dbk.localNotification", "Setting notification with id: " + notificationID + " Repeating: " + repeat);
        }
               
        public static void clearNotification(int notificationID)
        {
                        Activity activity = UnityPlayer.currentActivity;        
                        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                                
                        Intent intent = new Intent(activity, MainActivity.class);
                        // Extras are not part of pending-intent matching, so an intent with the
                        // same component and request code is enough to find the alarm set for this
                        // ID.
                        PendingIntent sender = PendingIntent.getBroadcast(activity, notificationID, intent, 0);
                                
                        alarmManager.cancel(sender);
                        Log.v("dbk.localNotification", "Notification with id: " + notificationID + " has been cleared.");
        }
               
        private void setDataForMaxPriorityNotification(Context context, Intent intent)
        {
                final Resources resources = context.getResources();
                String title = intent.getStringExtra("title");
                String message = intent.getStringExtra("message");
                // Defaults to 0 when the extra is absent.
                int id = intent.getIntExtra("id", 0);
                    
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(resources.getIdentifier("small_icon", "drawable", PACKAGE_NAME))
                .setLargeIcon(BitmapFactory.decodeResource(resources, resources.getIdentifier("app_icon", "drawable", PACKAGE_NAME)))
                .setLights(Color.WHITE, 2000, 2000).setVibrate(new long[]{500, 1000}).setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(message)
                .setContentText(message);
                    
                // Priority is only applied on Jelly Bean and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                        builder.setPriority(Notification.PRIORITY_MAX);
                }                    
                    
                Class<?> unityActivity = null;
                try {
                        unityActivity = Class.forName("com.unity3d.player.UnityPlayerNativeActivity");
                        } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        }
                Intent notificationIntent = new Intent(context, unityActivity);
                // Request code 0 is shared by every notification, so all of them open the same
                // activity when tapped.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);        
                builder.setContentIntent(contentIntent);
                Notification notification = builder.build();
                // Auto-cancel removes the notification once it is tapped, and the default sound is
                // added on top of the builder's settings.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                // Posting with an ID that is already shown replaces that notification.
                notificationManager.notify(id, notification);
        }
}
