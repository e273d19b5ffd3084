/*
 * Schedules a daily reminder from stored settings when the service is created. onCreate reads
 * notificationActive, notificationTime and the sound and vibration flags from Params, builds the
 * notification with getNotification, and passes it with a delay to scheduleNotification. That
 * method registers a repeating wakeup alarm that delivers the prebuilt notification to
 * NotificationPublisher, where the rest-week check is applied. Nothing is scheduled unless
 * notificationActive is 1 and a notificationTime row exists.
 */
package com.braravia.calendariomenstrual;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.Date;

public class NotificationService extends Service {

    public static final String NOTIFICATION_CHANNEL = "MENSTRUAL_CALENDAR";

    /**
     * On Android O and later, the channel registered here governs sound and vibration, while the
     * builder's sound, vibrate and priority calls below serve older versions.
     */
    public Notification getNotification(String title, String message, boolean sound, boolean vibrate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL, getApplicationContext().getResources().getString(R.string.app_name),
                    importance);
            // Passing null clears the channel's default sound; otherwise the channel keeps the
            // system default.
            if (!sound)
                notificationChannel.setSound(null, null);
            if (vibrate)
                notificationChannel.enableVibration(true);
            else
                notificationChannel.enableVibration(false);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent();
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from API 23 onward, so older versions get only
        // FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The pattern is in milliseconds: wait 1000, vibrate 500, then pause 1000.
        long[] vibration = {1000, 500, 1000};
        if (sound && vibrate) {
            builder.setSound(alarmSound);
            builder.setVibrate(vibration);
        } else if (sound) {
            builder.setSound(alarmSound);
        } else if (vibrate) {
            builder.setVibrate(vibration);
        }

        // Dismisses the notification when it is tapped.
        builder.setAutoCancel(true);

        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DatabaseHelper db = new DatabaseHelper(getBaseContext(), null);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        // Each setting is a Params row with an integer value, where 1 means on.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT value FROM Params WHERE key='notificationActive'", null);

        if(cursor.moveToFirst()){
            int active = cursor.getInt(0);
            if(active == 1){
                Cursor cursor2 = sqLiteDatabase.rawQuery("SELECT value FROM Params WHERE key='notificationTime'", null);
                if(cursor2.moveToFirst()){
                    // notificationTime is stored in seconds since the epoch.
                    long time = cursor2.getLong(0) * 1000L;
                    Date c = new Date(time);
                    Calendar cNotification = Calendar.getInstance();
                    cNotification.setTime(c);

                    // Only the stored hour and minute count: the alarm goes to their next time of
                    // day, today's if it is still ahead, else tomorrow's.
                    Calendar next = Calendar.getInstance();
                    next.set(Calendar.HOUR_OF_DAY, cNotification.get(Calendar.HOUR_OF_DAY));
                    next.set(Calendar.MINUTE, cNotification.get(Calendar.MINUTE));
                    next.set(Calendar.SECOND, 0);
                    next.set(Calendar.MILLISECOND, 0);
                    if (next.getTimeInMillis() <= System.currentTimeMillis())
                        next.add(Calendar.DATE, 1);
                    // Example: a stored 08:30 with now at 09:00 targets tomorrow at 08:30, a delay
                    // of 23.5 hours; with now at 08:00 the delay is 30 minutes.
                    long delay = next.getTimeInMillis() - System.currentTimeMillis();

                    Cursor cSound = sqLiteDatabase.rawQuery("SELECT value FROM Params WHERE key='soundNotificationActive'", null);
                    boolean sound = false;
                    // A missing flag row counts as off, as does any value other than 1.
                    if(cSound.moveToFirst())
                        sound = cSound.getInt(0) == 1;
                    cSound.close();

                    Cursor cVibration = sqLiteDatabase.rawQuery("SELECT value FROM Params WHERE key='vibrationNotificationActive'", null);
                    boolean vibration = false;
                    if(cVibration.moveToFirst())
                        vibration = cVibration.getInt(0) == 1;
                    cVibration.close();

                    Notification notification = getNotification(getString(R.string.app_name), getString(R.string.notification_phrase), sound, vibration);
                    scheduleNotification(notification, delay);
                }

                cursor2.close();
            }
        }

        // The cursor and the database are closed whether or not anything was scheduled.
        cursor.close();
        db.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Uses a fixed request code and notification id, so each call replaces the previous alarm
     * rather than adding another; FLAG_UPDATE_CURRENT puts the new notification into the pending
     * intent's extras.
     */
    public void scheduleNotification(Notification notification, long delay) {
        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
        // The notification built now is reused every day, so changed sound or vibration settings
        // apply only after the service is created again.
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The delay is added to the time since boot to match ELAPSED_REALTIME_WAKEUP, which also
        // wakes the device when the alarm fires.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Clears any alarm that matches this pending intent before the new one is set.
        alarmManager.cancel(pendingIntent);
        // setRepeating delivery is inexact and may be batched.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
