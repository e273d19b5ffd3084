/*
 * Robolectric tests of the calendar page: each seeds the app database through AppSupport, starts
 * the main screen, switches the pager to page 1 and reads the Caldroid fragment's background map
 * to see which resource each day is painted with. Notes are written the way a tap would write
 * them, through the date listener and its dialog, and then checked both in the Notes table and in
 * the paint. The helpers depend on order: calendar needs the activity that startMain returns, and
 * paint sees the map only as it stood after the last idle.
 */
package com.braravia.calendariomenstrual;

import static com.braravia.calendariomenstrual.AppSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.DialogAction;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** The month view of the calendar page. */
    static CaldroidFragment calendar(MainActivity a) {
        ((ViewPager2) a.findViewById(R.id.pager)).setCurrentItem(1, false);
        // Lets the page switch run, so the fragment for page 1 exists before it is looked up by
        // the tag the pager's adapter gives it.
        idle();
        return (CaldroidFragment) a.getSupportFragmentManager().findFragmentByTag("f1")
                .getChildFragmentManager().findFragmentById(R.id.calendar);
    }

    /** The resource painted on the day n days ago (negative: ahead), 0 when none. */
    static int paint(CaldroidFragment c, int n) {
        // Caldroid keys this map by day, so the local midnight from daysAgo, turned from seconds
        // into milliseconds, lands on the same key as the painted cell.
        Drawable d = c.getBackgroundForDateTimeMap().get(CalendarHelper.convertDateToDateTime(new Date(daysAgo(n) * 1000)));
        // An absent entry means the day is unpainted and is reported as 0; otherwise the drawable
        // is traced back to the color or drawable resource it was created from.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /**
     * Opens its own connection, runs one statement and closes it, so the row is already stored
     * when the app next queries.
     */
    static void sql(String sql, Object... args) {
        SQLiteDatabase db = db();
        db.execSQL(sql, args);
        db.close();
    }

    /** Taps the day n days ago, writes text in its note dialog and saves. */
    static void note(CaldroidFragment c, int n, String text) {
        // Fires the listener directly with a null view instead of clicking a grid cell.
        c.getCaldroidListener().onSelectDate(new Date(daysAgo(n) * 1000), null);
        idle();
        ((EditText) latestDialog().getCustomView().findViewById(R.id.text)).setText(text);
        press(DialogAction.POSITIVE);
    }

    @Test
    @Config(qualifiers = "es")
    public void paintsPeriodsPredictionsOvulationFertileDaysAndNotes() {
        // Two periods, 10 to 6 and 40 to 36 days ago, with the newer one inserted first so the
        // painting cannot rely on insertion order.
        seed(28, 5, daysAgo(10), daysAgo(6), daysAgo(40), daysAgo(36)); // the newer period stored first
        sql("INSERT INTO Notes (date, content) VALUES (?, 'a'), (?, 'b')", daysAgo(8), daysAgo(20));
        CaldroidFragment c = calendar(startMain());
        assertEquals(R.color.calendarRed, paint(c, 40));
        assertEquals(R.color.calendarRed, paint(c, 36));
        // A note inside a period gets the red note drawable instead of plain red; at 20 days ago,
        // outside any period, it gets the white one.
        assertEquals(R.drawable.noteday_red, paint(c, 8));
        assertEquals(R.color.calendarRed, paint(c, 6));
        // Five days ago is the first day after the stored end, so it stays unpainted even though
        // the period length is 5.
        assertEquals(0, paint(c, 5));
        assertEquals(R.drawable.noteday_white, paint(c, 20));
        // From the last start, 10 days ago: ovulation on day 14, fertile 12, 13, 15, 16; periods every 28.
        assertEquals(R.color.calendarDarkPink, paint(c, 10 - 14));
        for (int d : new int[]{12, 13, 15, 16}) {
            assertEquals(R.color.calendarPink, paint(c, 10 - d));
        }
        assertEquals(0, paint(c, 10 - 17));
        for (int cycle = 1; cycle <= 3; cycle++) {
            // Predicted starts fall 28, 56 and 84 days after the last start, each painted for 5
            // days: offset 0 and offset 4 are yellow, offset 5 is not.
            assertEquals(R.color.calendarYellow, paint(c, 10 - 28 * cycle));
            assertEquals(R.color.calendarYellow, paint(c, 10 - 28 * cycle - 4));
            assertEquals(0, paint(c, 10 - 28 * cycle - 5));
        }
        assertEquals(R.color.calendarDarkPink, paint(c, 10 - 28 - 14));
        assertEquals(R.color.calendarDarkPink, paint(c, 10 - 56 - 14));
        // Ovulation is expected in the current cycle and the next two predicted ones (4, 32 and 60
        // days ahead), but not in the third, 88 days ahead.
        assertEquals(0, paint(c, 10 - 84 - 14));

        // A stored ovulation day replaces half the cycle; changing month repaints.
        sql("INSERT INTO Params (key, value) VALUES ('ovulationDay', 11)");
        // The month change is what makes the calendar reload the new ovulationDay row.
        c.getRightArrowButton().performClick();
        idle();
        assertTrue(c.getMonthTitleTextView().getText().toString().matches("[A-Z]+ \\d{4}")); // "ENERO 2027"
        // With ovulationDay 11 and the start 10 days ago, ovulation moves to offset 10 - 11 = -1,
        // tomorrow, and day 9 of the cycle, yesterday, becomes fertile.
        assertEquals(R.color.calendarDarkPink, paint(c, 10 - 11));
        assertEquals(R.color.calendarPink, paint(c, 10 - 9));
        assertEquals(R.color.calendarDarkPink, paint(c, 10 - 28 - 11));
    }

    @Test
    public void tappingADaySavesOrUpdatesItsNote() {
        seed(28, 4, daysAgo(10), daysAgo(6));
        CaldroidFragment c = calendar(startMain());
        note(c, 2, "dolor");
        // Each Notes row reads back as "date|content", with the date in epoch seconds.
        assertEquals("[" + daysAgo(2) + "|dolor]", rows("SELECT date, content FROM Notes").toString());
        assertEquals(R.drawable.noteday_white, paint(c, 2));

        // Tapping a day that already has a note opens the dialog filled with the saved text.
        c.getCaldroidListener().onSelectDate(new Date(daysAgo(2) * 1000), null);
        idle();
        assertEquals("dolor", ((EditText) latestDialog().getCustomView().findViewById(R.id.text)).getText().toString());
        press(DialogAction.NEGATIVE);
        note(c, 2, "dolor fuerte");
        // Cancelling changed nothing; the second save for day 2 updates its single row, and an
        // empty note for day 3 stores no row and paints nothing.
        note(c, 3, "");
        assertEquals("[" + daysAgo(2) + "|dolor fuerte]", rows("SELECT date, content FROM Notes").toString());
        assertEquals(0, paint(c, 3));
    }
}
