/*
 * Receives the scheduled daily alarm and posts the notification it carries, unless the stored
 * settings suppress it. With notificationRest set to 0, the reminder is muted during a rest week
 * that repeats every 28 days from the date stored as notificationRestDay; any other value posts it
 * without that check. No notificationRest row, or a 0 with no rest-day row, posts nothing.
 */
package com.braravia.calendariomenstrual;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

public class NotificationPublisher extends BroadcastReceiver {
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);

        DatabaseHelper db = new DatabaseHelper(context, null);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();

        Cursor cursor = sqLiteDatabase.rawQuery("SELECT value FROM Params WHERE key='notificationRest'", null);
        if(cursor.moveToFirst()){
            if(cursor.getInt(0) == 0){
                Cursor cursor2 = sqLiteDatabase.rawQuery("SELECT date FROM Days WHERE type='notificationRestDay'", null);

                if(cursor2.moveToFirst()) {

                    long timeStart = cursor2.getLong(0);
                    Calendar c = Calendar.getInstance();
                    // Dates are stored in seconds since the epoch, hence the scaling to
                    // milliseconds.
                    c.setTimeInMillis(timeStart * 1000L);
                    boolean notify = true;
                    // Walks 28-day cycles from the rest start and suppresses the notification if
                    // now falls within the first 7 days of a cycle. Example: a start 3 days ago
                    // gives a restEnd 4 days ahead, so notify becomes false; a start 10 days ago
                    // gives a restEnd 3 days ago, the next cycle starts 18 days ahead, the loop
                    // ends and notify stays true.
                    while(c.getTimeInMillis()/1000L < (System.currentTimeMillis()/1000L)){
                        Calendar restEnd = Calendar.getInstance();
                        restEnd.setTimeInMillis(c.getTimeInMillis());
                        restEnd.add(Calendar.DAY_OF_MONTH, 7);

                        if(restEnd.getTimeInMillis() > System.currentTimeMillis()){
                            notify = false;
                            break;
                        }

                        c.add(Calendar.DAY_OF_MONTH, 28);
                    }

                    if(notify)
                        notificationManager.notify(id, notification);
                }

                    cursor2.close();
            } else {
                notificationManager.notify(id, notification);
            }
        }

        cursor.close();
        sqLiteDatabase.close();
    }
}
