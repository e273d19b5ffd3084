/*
 * Robolectric tests of the dashboard page (tag "f0"): the status texts, the pregnancy risk, the
 * ovulation countdown, the stacked bar chart, and the table holding the five newest periods. They
 * also drive the main button's date dialog to record a start or an end, and the edit button of a
 * table row, which asks for a period's first day and then its last day. Each test seeds the
 * database, keeps the started activity in a field, and reads views again after every idle, because
 * refreshFragment and the dialogs rebuild the page. The static helpers are shared with the history
 * screen's tests.
 */
package com.braravia.calendariomenstrual;

import static com.braravia.calendariomenstrual.AppSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Jobs 4, 5 and 6: the dashboard, recording a start or an end, editing a period from its row. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Set by each test from startMain before any helper reads the dashboard.
     */
    private MainActivity activity;

    private View dashboard() {
        return activity.getSupportFragmentManager().findFragmentByTag("f0").getView();
    }

    private String text(int id) {
        return ((TextView) dashboard().findViewById(id)).getText().toString();
    }

    /** A table row's date and days cells, "date|days"; row 1 is the top one below the header. */
    static String row(View screen, int i) {
        // Child 0 of the table is its header, so period rows start at index 1; columns 0 and 1
        // hold the dates and the days, and column 2 holds the edit button.
        TableRow row = (TableRow) ((TableLayout) screen.findViewById(R.id.cycle_history_table)).getChildAt(i);
        return ((TextView) row.getChildAt(0)).getText() + "|" + ((TextView) row.getChildAt(1)).getText();
    }

    static String date(int daysAgo) {
        // Takes milliseconds, hence the factor 1000 on daysAgo's seconds, and uses the app's own
        // date format so strings compare equal to the table cells.
        return MenstruacionApplication.getDateFormat().format(daysAgo(daysAgo) * 1000);
    }

    /** Sets the dialog's picker to the day n days ago, as a user would, and returns the picker. */
    static DatePicker pick(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(daysAgo(daysAgo) * 1000);
        DatePicker picker = latestDialog().getCustomView().findViewById(R.id.datepicker);
        // DatePicker and Calendar both count months from 0, so the fields pass straight through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        return picker;
    }

    /** The day the dialog's picker shows, formatted as the tables show days. */
    static String shown() {
        DatePicker picker = latestDialog().getCustomView().findViewById(R.id.datepicker);
        Calendar day = Calendar.getInstance();
        // Calendar.set keeps the current time of day, which is harmless because only the date is
        // formatted.
        day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return MenstruacionApplication.getDateFormat().format(day.getTime());
    }

    /** Taps the edit button of a table row, first cancelling an edit of row 1. */
    static void edit(View screen, int row) {
        TableLayout table = screen.findViewById(R.id.cycle_history_table);
        // The first pass opens row 1 and cancels it, and the second opens the target row, so every
        // edit starts right after a cancelled one.
        for (int i : new int[]{1, row}) {
            ((TableRow) table.getChildAt(i)).getChildAt(2).performClick();
            idle();
            if (i != row) {
                press(DialogAction.NEGATIVE);
            }
        }
        // An edit always asks for the period's first day before its last.
        assertTrue(screenText(latestDialog().getView()).startsWith("Elige el primer día del periodo"));
    }

    /** Taps the dashboard's main button and saves the day n days ago; returns the dialog's picker. */
    private DatePicker record(int daysAgo) {
        dashboard().findViewById(R.id.periodStartedButton).performClick();
        idle();
        DatePicker picker = pick(daysAgo);
        // Returns the picker so callers can read its minimum date after the save has run.
        press(DialogAction.POSITIVE);
        return picker;
    }

    @Test
    public void dashboardShowsStatusRiskChartAndFiveNewestPeriods() {
        // Five complete periods plus one started 5 days ago with no end, which makes the last
        // period the open one.
        seed(28, 4, daysAgo(150), daysAgo(146), daysAgo(120), daysAgo(116), daysAgo(90), daysAgo(86),
                daysAgo(62), daysAgo(57), daysAgo(33), daysAgo(29), daysAgo(5), -1);
        activity = startMain();

        String weekday = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        assertTrue(text(R.id.dateTextView).startsWith(weekday + ", "));
        // Counting the start day as day 1, a start 5 days ago makes today day 6; ovulation on day
        // 14 then lies 14 - 5 = 9 days ahead.
        assertEquals("Hoy es el día 6 de tu periodo", text(R.id.nextPeriodTextView));
        assertEquals("Terminó mi periodo", text(R.id.periodStartedButton));
        assertEquals("Bajo", text(R.id.pregnancyRisk));
        assertEquals("Faltan 9 días para tu próxima ovulación", text(R.id.nextOvulationText));

        IBarDataSet bars = ((BarChart) dashboard().findViewById(R.id.chart)).getData().getDataSetByIndex(0);
        List<String> stacks = new ArrayList<>();
        for (int i = 0; i < bars.getEntryCount(); i++) {
            stacks.add(Arrays.toString(bars.getEntryForIndex(i).getYVals()));
        }
        // One bar per complete cycle, oldest first, stacked as [days to the next start, end minus
        // start]: for example 150 to 120 days ago gives 30, and 62 to 57 gives 5; the open period
        // gets no bar.
        assertEquals("[[30.0, 4.0], [30.0, 4.0], [28.0, 4.0], [29.0, 5.0], [28.0, 4.0]]", stacks.toString());
        assertEquals("28 días", bars.getValueFormatter().getFormattedValue(28f, bars.getEntryForIndex(2), 0, null));

        // The five newest, newest on top; the in-progress one has no end and no days yet.
        assertEquals(6, ((TableLayout) dashboard().findViewById(R.id.cycle_history_table)).getChildCount());
        assertEquals(date(5) + "|", row(dashboard(), 1));
        // The days cell counts from this start to the next start (33 to 5 gives 28); the newest
        // row has no next start, so its cell is empty.
        assertEquals(date(33) + " - " + date(29) + "|28 días", row(dashboard(), 2));
        assertEquals(date(62) + " - " + date(57) + "|29 días", row(dashboard(), 3));
        assertEquals(date(120) + " - " + date(116) + "|30 días", row(dashboard(), 5));
        assertEquals(View.VISIBLE, dashboard().findViewById(R.id.historyButton).getVisibility());
    }

    @Test
    public void statusAndRiskFollowTheDaysSinceTheLastStart() {
        // A single period whose start and end each case moves.
        seed(28, 4, daysAgo(28), daysAgo(27));
        activity = startMain();
        // days since the start -> status, risk, ovulation countdown
        Object[][] cases = {
                {28, "Tu periodo debería empezar hoy", "Medio", "Pasaron 14 días desde tu última ovulación"},
                {30, "Tu periodo lleva 2 días de retraso", "Medio", "Pasaron 16 días desde tu última ovulación"},
                {20, "Faltan 8 días para tu próximo periodo", "Medio", "Pasaron 6 días desde tu última ovulación"},
                {19, "Faltan 9 días para tu próximo periodo", "Alto", "Pasaron 5 días desde tu última ovulación"},
                {9, "Faltan 19 días para tu próximo periodo", "Alto", "Faltan 5 días para tu próxima ovulación"},
                {8, "Faltan 20 días para tu próximo periodo", "Medio", "Faltan 6 días para tu próxima ovulación"},
                {6, "Faltan 22 días para tu próximo periodo", "Medio", "Faltan 8 días para tu próxima ovulación"},
                {5, "Faltan 23 días para tu próximo periodo", "Bajo", "Faltan 9 días para tu próxima ovulación"},
        };
        for (Object[] c : cases) {
            int n = (int) c[0];
            // Each case puts the start n days ago and the end one day later, then refreshFragment
            // redraws the dashboard from the database.
            activity.getDB().execSQL("UPDATE Days SET date = ? WHERE type = 'firstDay'", new Object[]{daysAgo(n)});
            activity.getDB().execSQL("UPDATE Days SET date = ? WHERE type = 'lastDay'", new Object[]{daysAgo(n - 1)});
            activity.refreshFragment(0);
            idle();
            // The status counts 28 - n days (n = 30 is 2 days late), the countdown compares n with
            // day 14, and the risk is Alto only in cases 9 and 19, Bajo in case 5 and Medio
            // otherwise.
            assertEquals(Arrays.toString(c), Arrays.toString(new Object[]{n, text(R.id.nextPeriodTextView),
                    text(R.id.pregnancyRisk), text(R.id.nextOvulationText)}));
        }
        // The ovulationDay setting replaces half the cycle in the countdown.
        activity.getDB().execSQL("INSERT INTO Params (key, value) VALUES ('ovulationDay', 10)");
        activity.refreshFragment(0);
        idle();
        // The last case left the start 5 days ago, and ovulation on day 10 gives 10 - 5 = 5 days
        // to go.
        assertEquals("Faltan 5 días para tu próxima ovulación", text(R.id.nextOvulationText));
    }

    @Test
    public void statusWithNoRecordedStartSaysSo() {
        // No firstDay row, only a lone lastDay 3 days ago.
        seed(28, 4);
        CalendarTest.sql("INSERT INTO Days (date, type) VALUES (?, 'lastDay')", daysAgo(3));
        activity = startMain();
        assertEquals("Todavía no hay periodos registrados", text(R.id.nextPeriodTextView));
    }

    @Test
    public void recordsAStartThenAnEnd() {
        seed(28, 4, daysAgo(40), daysAgo(36));
        activity = startMain();

        // After a closed period the button records a start; 3 days ago makes today day 4.
        record(3);
        assertEquals("Hoy es el día 4 de tu periodo", text(R.id.nextPeriodTextView));
        // With a period open, the same button now records its end.
        record(1);
        assertEquals(Arrays.asList("firstDay|" + daysAgo(3), "lastDay|" + daysAgo(1)),
                rows("SELECT type, date FROM Days WHERE date > " + daysAgo(10) + " ORDER BY date"));
        // The next start is 28 - 3 = 25 days away, and the button turns back to recording a start.
        assertEquals("Faltan 25 días para tu próximo periodo", text(R.id.nextPeriodTextView));
        assertEquals("Me vino el periodo", text(R.id.periodStartedButton));

        // The next dialog asks for a start again.
        dashboard().findViewById(R.id.periodStartedButton).performClick();
        idle();
        // The dialog asks for a start again, since the last period is closed.
        assertTrue(screenText(latestDialog().getView()).startsWith("Inicio del periodo\n¿Qué día empezó tu último periodo?\n"));
    }

    @Test
    public void recordsOnlyAfterTheLastStartOrEnd() {
        seed(28, 4, daysAgo(70), daysAgo(66), daysAgo(40), daysAgo(36));
        activity = startMain();

        // A start before the last start is refused.
        DatePicker picker = record(50);
        // The picker's minimum is the older period's end, 66 days ago, so 50 days ago passes the
        // picker yet is refused on save, leaving all four rows.
        assertEquals(daysAgo(66) * 1000, picker.getMinDate());
        assertEquals(4, rows("SELECT * FROM Days").size());

        // A start 3 days ago opens a period, so the button now records an end.
        activity.getDB().execSQL("INSERT INTO Days (date, type) VALUES (?, 'firstDay')", new Object[]{daysAgo(3)});
        activity.refreshFragment(0);
        idle();
        // An end before the last end is refused.
        assertEquals(daysAgo(70) * 1000, record(50).getMinDate());
        // The minimum drops to the older start, 70 days ago; 50 days ago lies before the last end
        // (36 days ago), so only the inserted start has been added.
        assertEquals(5, rows("SELECT * FROM Days").size());
        // So is an end after the last end but before the current start.
        record(20);
        assertEquals(5, rows("SELECT * FROM Days").size());
        // 20 days ago is after the last end but before the open start 3 days ago, so nothing is
        // saved and the status stays unchanged.
        assertEquals("Hoy es el día 4 de tu periodo", text(R.id.nextPeriodTextView));
    }

    @Test
    public void editsAPastPeriodStartThenEndFromItsRow() {
        // Rows newest first: 33, 62 and 150 days ago, so row 3 is the oldest.
        seed(28, 4, daysAgo(150), daysAgo(146), daysAgo(62), daysAgo(57), daysAgo(33), daysAgo(29));
        activity = startMain();

        // After a cancelled edit of the newest row, the oldest one opens on its own start.
        edit(dashboard(), 3);
        assertEquals(date(150), shown());
        pick(148);
        press(DialogAction.POSITIVE);
        assertTrue(screenText(latestDialog().getView()).startsWith("Elige el último día del periodo"));
        // The second step opens on the period's stored end.
        assertEquals(date(146), shown());
        pick(145);
        press(DialogAction.POSITIVE);

        assertEquals("firstDay|" + daysAgo(148) + "|lastDay|" + daysAgo(145),
                String.join("|", rows("SELECT type, date FROM Days ORDER BY date LIMIT 2")));
        // The days cell now runs from the new start to the next one: 148 - 62 = 86.
        assertEquals(date(148) + " - " + date(145) + "|86 días", row(dashboard(), 3));
    }
}
