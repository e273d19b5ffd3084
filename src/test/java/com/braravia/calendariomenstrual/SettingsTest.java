/*
 * Robolectric tests of the settings page, the fourth tab of MainActivity. The number dialogs save
 * cycle, period and ovulation values into Params and refresh their rows. The notification switches
 * and the time dialog schedule, move or cancel a single daily alarm. The rest-week box asks for a
 * rest date, and deleting all data empties the database and sends the user back to the wizard.
 * settings() must run first in each test because it starts the activity stored in main, which
 * settingsPage() and the helpers read.
 */
package com.braravia.calendariomenstrual;

import static com.braravia.calendariomenstrual.AppSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.DialogAction;
import com.braravia.calendariomenstrual.activities.IntroActivity;
import com.braravia.calendariomenstrual.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * This is set by settings() and reused by settingsPage(), so tests can return to the page
     * after visiting another tab.
     */
    private static MainActivity main;

    /** The settings page of the main screen, over a recorded period. */
    private static View settings() {
        seed(28, 4, daysAgo(10), daysAgo(6));
        main = startMain();
        return settingsPage();
    }

    private static View settingsPage() {
        ((ViewPager2) main.findViewById(R.id.pager)).setCurrentItem(3, false);
        idle();
        // ViewPager2 tags page fragments "f" plus the item id, so "f3" is the page at position 3.
        return main.getSupportFragmentManager().findFragmentByTag("f3").getView();
    }

    private static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static String param(String key) {
        // rows() returns a list, so one saved value prints as "[31]" and a missing key prints as
        // "[]".
        return rows("SELECT value FROM Params WHERE key = '" + key + "'").toString();
    }

    private static void click(View s, int id) {
        s.findViewById(id).performClick();
        idle();
    }

    /** Taps row i of the settings list, picks v in its number dialog and saves. */
    private static void pick(ListView list, int i, int v) {
        // Clicking list row i opens its number dialog. The test then sets the picker directly and
        // confirms.
        list.performItemClick(list.getChildAt(i), i, i);
        idle();
        ((NumberPicker) latestDialog().getCustomView().findViewById(R.id.numberPicker)).setValue(v);
        press(DialogAction.POSITIVE);
    }

    @Test
    public void numberDialogsSaveToParamsAndUpdateTheRows() {
        ListView list = settings().findViewById(R.id.configList);
        // Rows 0, 1 and 2 are cycle length, period length and ovulation day, in the order the
        // expected text lists them.
        pick(list, 0, 31);
        pick(list, 1, 6);
        pick(list, 2, 12);
        assertEquals("Duración del ciclo\n31 días\nDuración del periodo\n6 días\nDía de ovulación\n12 días\n", screenText(list));
        assertEquals("[31][6][12]", param("cycleDuration") + param("periodDuration") + param("ovulationDay"));
    }

    @Test
    public void switchesAndTimeDialogScheduleOrCancelTheDailyAlarm() {
        View s = settings();
        click(s, R.id.notificationsSwitch);
        assertEquals("[1]", param("notificationActive"));
        assertEquals(1, alarms().size());

        // A new time, two hours ahead, moves the alarm.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        click(s, R.id.configureNotificationTimeButton);
        TimePicker time = latestDialog().getCustomView().findViewById(R.id.timepicker);
        time.setHour(hour);
        time.setMinute(0);
        press(DialogAction.POSITIVE);
        Calendar saved = Calendar.getInstance();
        // notificationTime is stored in epoch seconds, so it is multiplied by 1000 before being
        // read as a Calendar.
        saved.setTimeInMillis(Long.parseLong(rows("SELECT value FROM Params WHERE key = 'notificationTime'").get(0)) * 1000);
        // Minutes of the day are compared, which checks both the hour and the zero minute.
        assertEquals(hour * 60, saved.get(Calendar.HOUR_OF_DAY) * 60 + saved.get(Calendar.MINUTE));
        ScheduledAlarm alarm = alarms().get(0);
        long delay = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        // With the minute set to 0, the new trigger is between one and two hours away. For
        // example, at 10:45, picking 12:00 gives 75 min = 4,500,000 ms. The 3,500,000 lower bound
        // leaves slack under one hour, and the size check shows the alarm was replaced rather than
        // added.
        assertTrue("delay " + delay, alarms().size() == 1 && delay > 3500_000 && delay <= 7200_000);

        // A time picked and then cancelled is not the one the switches schedule at.
        click(s, R.id.configureNotificationTimeButton);
        time.setHour((hour + 5) % 24);
        // After cancelling, the sound and vibration toggles reschedule the alarm. Its delay
        // staying in the same window shows that the cancelled hour + 5 was never saved.
        press(DialogAction.NEGATIVE);
        click(s, R.id.soundNotificationsSwitch);
        click(s, R.id.vibrationNotificationsSwitch);
        assertEquals("[1][1]", param("soundNotificationActive") + param("vibrationNotificationActive"));
        delay = alarms().get(0).triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue("delay " + delay, alarms().size() == 1 && delay > 3500_000 && delay <= 7200_000);

        click(s, R.id.notificationsSwitch);
        assertEquals("[0]", param("notificationActive"));
        // Turning notifications off clears the flag and removes the alarm.
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void restWeekBoxAsksForTheNextRestDate() {
        View s = settings();
        CheckBox box = s.findViewById(R.id.configureNotificationRestWeekButton);
        // Clicking the ticked box opens the rest-date dialog. Cancelling it leaves the box ticked
        // and notificationRest at 1.
        click(s, R.id.configureNotificationRestWeekButton);
        press(DialogAction.NEGATIVE);
        assertTrue(box.isChecked());
        assertEquals("[1]", param("notificationRest"));

        click(s, R.id.configureNotificationRestWeekButton);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(daysAgo(3) * 1000);
        ((DatePicker) latestDialog().getCustomView().findViewById(R.id.datepicker))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(DialogAction.POSITIVE);
        // Confirming a date unticks the box, stores the rest day in Days and sets notificationRest
        // to 0.
        assertFalse(box.isChecked());
        assertEquals("[" + daysAgo(3) + "]", rows("SELECT date FROM Days WHERE type = 'notificationRestDay'").toString());
        assertEquals("[0]", param("notificationRest"));

        // Ticking the box again opens no dialog, deletes the rest day and sets notificationRest
        // back to 1.
        click(s, R.id.configureNotificationRestWeekButton);
        assertTrue(rows("SELECT date FROM Days WHERE type = 'notificationRestDay'").isEmpty());
        assertEquals("[1]", param("notificationRest"));
    }

    @Test
    public void deleteAllDataWipesTheDatabaseAndRestartsTheWizard() {
        settings();
        // The calendar tab is opened first, so the page has to be fetched again before clicking
        // delete.
        CalendarTest.calendar(main);
        click(settingsPage(), R.id.deleteDataButton);
        press(DialogAction.POSITIVE);
        // All three tables are empty once the delete is confirmed.
        assertEquals("[0, 0, 0]", rows("SELECT COUNT(*) FROM Params UNION ALL SELECT COUNT(*) FROM Days UNION ALL SELECT COUNT(*) FROM Notes").toString());
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The finishing main activity is driven through the rest of its lifecycle and the looper
        // is drained before the test ends.
        mainController.pause().stop().destroy();
        idle();
    }
}
