/*
 * Fills the notification with the app name and a fixed phrase from resources, then arms or disarms
 * a repeating alarm whose broadcast carries that notification as an extra. scheduleNotification
 * and removeNotification build the same broadcast intent with request code 0. PendingIntent
 * matching ignores extras, so the cancel in one matches the alarm set by the other. Both go
 * through buildNotification, which on Android 8 and above also registers the notification channel
 * each time.
 */
package com.braravia.calendariomenstrual.manager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.NotificationPublisher;

/**
 * Builds the reminder notification and schedules or cancels the daily alarm that delivers it
 * through NotificationPublisher. The framework class of the same name is always written fully
 * qualified here.
 */
public class NotificationManager {

    /**
     * Sound and vibration go both into the channel, which governs Android 8 and above, and into
     * the builder, which governs older versions.
     */
    private static Notification buildNotification (Context context,
                                                  String title,
                                                  String content,
                                                  boolean sound,
                                                  boolean vibration) {

        // if version is android 8+ create a channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This ID and the one given to NotificationCompat.Builder below must stay equal, since
            // the notification is posted to the builder's channel.
            String channelID = "MENSTRUAL_CALENDAR";

            CharSequence name = context.getResources().getString(R.string.app_name);
            int importance = android.app.NotificationManager.IMPORTANCE_HIGH;

            // Once a channel with this ID exists, Android keeps its first sound and vibration
            // settings, so later calls with other flags do not change them.
            NotificationChannel notificationChannel = new NotificationChannel(channelID,
                    name,
                    importance);

            // Passing null removes the channel's default notification sound.
            if (!sound) {
                // sin sonido
                notificationChannel.setSound(null, null);
            }

            if (vibration) {
                notificationChannel.enableVibration(true);
            } else {
                notificationChannel.enableVibration(false);
            }

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);

            android.app.NotificationManager notificationManager =
                    (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
                Log.v("Notifications", "NotificationService.getNotification - create notification channel");
            }
        }

        // Tapping the notification opens the app's launch activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent pendingIntent;

        // FLAG_IMMUTABLE exists only from API 23 on, hence the split. FLAG_UPDATE_CURRENT makes an
        // existing PendingIntent with request code 0 take the new intent's extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Version 6.0 or superior
            pendingIntent = PendingIntent.getActivity(context,
                    0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Versions below 6.0
            pendingIntent = PendingIntent.getActivity(context,
                    0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                "MENSTRUAL_CALENDAR");

        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(context.getApplicationInfo().icon);
        builder.setContentIntent(pendingIntent);

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        long[] pattern = {1000, 500, 1000};

        // The two flags pick one of four cases. With both false, the builder gets neither sound
        // nor vibration.
        if (sound && vibration) {
            builder.setSound(soundUri);
            // Vibrate: wait 1000, vibrate 500, wait 1000
            builder.setVibrate(pattern);
        } else if (sound) {
            builder.setSound(soundUri);
        } else if (vibration) {
            // Vibrate: wait 1000, vibrate 500, wait 1000
            builder.setVibrate(pattern);
        }

        // The notification is dismissed when it is tapped.
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        Log.v("Notifications", "NotificationManager.getNotification - Build Notification");

        return notification;
    }

    public static void removeNotification(Context context,
                                          boolean sound,
                                          boolean vibration,
                                          long delay) {

        String contentTitle = context.getResources().getString(R.string.app_name);
        String contentBody = context.getResources().getString(R.string.notification_phrase);

        // Building the same broadcast intent as scheduleNotification is what lets cancel find the
        // alarm. The notification extra plays no part in the match.
        Notification notification = buildNotification(context, contentTitle, contentBody, sound, vibration);
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        // The receiver gets the whole notification as a Parcelable extra under its NOTIFICATION key.
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Version 6.0 or superior
            pendingIntent = PendingIntent.getBroadcast(context,
                    0, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Versions below 6.0
            pendingIntent = PendingIntent.getBroadcast(context,
                    0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (alarmManager != null) {
                // Cancelling an alarm that was never set does nothing.
                alarmManager.cancel(pendingIntent);
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        Log.v("Notifications", "NotificationManager.removeNotification");
    }

    public static void scheduleNotification(Context context,
                                            boolean sound,
                                            boolean vibration,
                                            long delay) {

        Log.v("Notifications", "NotificationManager.scheduleNotification");
        String contentTitle = context.getResources().getString(R.string.app_name);
        String contentBody = context.getResources().getString(R.string.notification_phrase);
        
        Notification notification = buildNotification(context, contentTitle, contentBody, sound,vibration);

        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Version 6.0 or superior
            pendingIntent = PendingIntent.getBroadcast(context,
                    0, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Versions below 6.0
            pendingIntent = PendingIntent.getBroadcast(context,
                    0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }


        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Any earlier alarm for this intent is dropped before the new schedule is set.
            alarmManager.cancel(pendingIntent);

            // The first delivery comes delay milliseconds from now on the since-boot clock, which
            // ignores wall-clock changes and wakes the device. Repeats follow every INTERVAL_DAY,
            // and Android may shift these inexact repeats. For example, a delay of 3600000 fires
            // in one hour, then about once a day.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + delay,
                    AlarmManager.INTERVAL_DAY, pendingIntent);

            Log.v("Notifications", "NotificationManager.scheduleNotification - setAlarm en " + delay);
        }
        catch (NullPointerException e) {
            // Reached when getSystemService returns null and cancel is called on it. The trace is
            // printed and no alarm is set.
            e.printStackTrace();
        }
    }

}
