/*
 * Robolectric tests of the daily reminder. Turning the switch on in the settings tab schedules an
 * alarm whose intent targets NotificationPublisher. Delivering that intent through fire() posts
 * the reminder, unless the rest week stored in Params and Days silences it. A boot broadcast
 * starts NotificationService, which arms the alarm again from the saved Params, including the
 * channel's sound and vibration. fire() clears earlier notifications first, so each call returns
 * only what that delivery posted.
 */
package com.braravia.calendariomenstrual;

import static com.braravia.calendariomenstrual.AppSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import androidx.viewpager2.widget.ViewPager2;

import com.braravia.calendariomenstrual.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final android.app.NotificationManager shown =
            (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private List<ScheduledAlarm> alarms() {
        // Robolectric's shadow alarm manager keeps every alarm the app set, so tests read back its
        // trigger time, interval and PendingIntent.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * This opens its own database handle and closes it after each statement, so the app's next
     * read sees the change.
     */
    private static void sql(String sql, Object... args) {
        SQLiteDatabase db = db();
        db.execSQL(sql, args);
        db.close();
    }

    /** Delivers the alarm's broadcast; what it posted. */
    private List<Notification> fire(Intent alarm) {
        shown.cancelAll();
        // The receiver is called directly with the saved intent, standing in for the system
        // delivering the alarm.
        new NotificationPublisher().onReceive(app, alarm);
        return shadowOf(shown).getAllNotifications();
    }

    @Test
    public void alarmPostsTheReminderUnlessInARestWeek() {
        seed(28, 4, daysAgo(10), daysAgo(6));
        MainActivity a = startMain();
        ((ViewPager2) a.findViewById(R.id.pager)).setCurrentItem(3, false);
        idle();
        a.findViewById(R.id.notificationsSwitch).performClick();
        idle();
        // The alarm's PendingIntent keeps the intent it wraps, and that intent is what each fire()
        // call delivers.
        Intent alarm = shadowOf(alarms().get(0).operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), alarm.getComponent().getClassName());
        Notification n = fire(alarm).get(0);
        assertEquals("Calendario Menstrual", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.notification_phrase), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Rest box unticked: silent in the first 7 days of each 28-day cycle from the rest day.
        sql("UPDATE Params SET value = 0 WHERE key = 'notificationRest'");
        // A rest day 3 days ago puts today on day 3 of the cycle, inside the first 7, so nothing
        // is posted. At 10 days ago, day 10 falls outside, so one reminder is posted. At 30 days
        // ago, 30 mod 28 = 2, so the cycle has repeated and it is silent again.
        sql("INSERT INTO Days (date, type) VALUES (?, 'notificationRestDay')", daysAgo(3));
        assertEquals(0, fire(alarm).size());
        sql("UPDATE Days SET date = ? WHERE type = 'notificationRestDay'", daysAgo(10));
        assertEquals(1, fire(alarm).size());
        sql("UPDATE Days SET date = ? WHERE type = 'notificationRestDay'", daysAgo(30));
        assertEquals(0, fire(alarm).size());
    }

    @Test
    public void bootStartsTheServiceThatRearmsTheAlarmFromTheSavedParams() {
        seed(28, 4, daysAgo(10), daysAgo(6));
        // Saved as the settings page saves it: 1 Feb 1970 at the hour and minute, two hours ahead.
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.HOUR_OF_DAY, 2);
        Calendar at = Calendar.getInstance();
        // Months count from zero, so month 1 is February. Only the hour and the minute carry
        // meaning, and the seconds are zeroed.
        at.set(1970, 1, 1, ahead.get(Calendar.HOUR_OF_DAY), ahead.get(Calendar.MINUTE), 0);
        sql("INSERT INTO Params (key, value) VALUES ('notificationActive', 0), ('notificationTime', ?),"
                + " ('soundNotificationActive', 1), ('vibrationNotificationActive', 0)", at.getTimeInMillis() / 1000);
        // While notificationActive is 0, creating the service schedules nothing.
        Robolectric.buildService(NotificationService.class).create();
        assertTrue(alarms().isEmpty());

        sql("UPDATE Params SET value = 1 WHERE key = 'notificationActive'");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The boot receiver only starts the service. The test then creates that service itself
        // with the started intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(NotificationService.class, started).create();
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(NotificationPublisher.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarm repeats every day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The stored time drops the current seconds, so the trigger falls up to a minute short of
        // two hours ahead. Allowing 61 s covers that.
        long due = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue("due in " + due, due > 2 * AlarmManager.INTERVAL_HOUR - 61000 && due <= 2 * AlarmManager.INTERVAL_HOUR);
        // The channel follows the saved flags: a sound because soundNotificationActive is 1, no
        // vibration because vibrationNotificationActive is 0.
        NotificationChannel channel = shown.getNotificationChannel(NotificationService.NOTIFICATION_CHANNEL);
        assertNotNull(channel.getSound());
        assertFalse(channel.shouldVibrate());
    }
}
