/*
 * Robolectric tests of the history screen, which the dashboard's history button opens in a frame
 * over the hidden pager. The table lists every period rather than the newest five, pairs each
 * start with its end, and edits a row the same way the dashboard does, through DashboardTest's
 * helpers. Back or a tab tap closes it and shows the pager again.
 */
package com.braravia.calendariomenstrual;

import static com.braravia.calendariomenstrual.AppSupport.*;
import static com.braravia.calendariomenstrual.DashboardTest.date;
import static com.braravia.calendariomenstrual.DashboardTest.edit;
import static com.braravia.calendariomenstrual.DashboardTest.pick;
import static com.braravia.calendariomenstrual.DashboardTest.row;
import static com.braravia.calendariomenstrual.DashboardTest.shown;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TableLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the full history screen over the pager. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private MainActivity activity;

    private View openHistory() {
        // The button lives on the dashboard page, tag "f0"; opening the screen hides the pager and
        // shows the frame.
        activity.getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.historyButton).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
        View frame = activity.findViewById(R.id.fragment_frame);
        assertEquals(View.VISIBLE, frame.getVisibility());
        return frame;
    }

    private void assertClosed() {
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_frame).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
    }

    @Test
    public void historyListsEveryPeriodEditsStartThenEndAndCloses() {
        // Six complete periods, so the table has a header plus six rows.
        seed(28, 4, daysAgo(180), daysAgo(176), daysAgo(150), daysAgo(146), daysAgo(120), daysAgo(116),
                daysAgo(90), daysAgo(86), daysAgo(62), daysAgo(57), daysAgo(33), daysAgo(29));
        activity = startMain();

        View history = openHistory();
        TableLayout table = history.findViewById(R.id.cycle_history_table);
        assertEquals(7, table.getChildCount());
        // The newest period has no later start, so its days cell is empty.
        assertEquals(date(33) + " - " + date(29) + "|", row(history, 1));
        // Row 6 is the oldest: 180 - 150 = 30 days.
        assertEquals(date(180) + " - " + date(176) + "|30 días", row(history, 6));

        // As on the dashboard, row 1's edit is cancelled before row 6 is opened.
        edit(history, 6);
        assertEquals(date(180), shown());
        pick(178);
        press(DialogAction.POSITIVE);
        assertTrue(screenText(latestDialog().getView()).startsWith("Elige el último día del periodo"));
        pick(175);
        press(DialogAction.POSITIVE);
        // The oldest start and the oldest end are the edited pair.
        assertEquals(daysAgo(178) + "|" + daysAgo(175),
                rows("SELECT MIN(date), (SELECT MIN(date) FROM Days WHERE type = 'lastDay') FROM Days WHERE type = 'firstDay'").get(0));

        // Opened again, it shows the edited period.
        history = openHistory();
        // 178 - 150 = 28 days.
        assertEquals(date(178) + " - " + date(175) + "|28 días", row(history, 6));
        activity.onBackPressed();
        idle();
        assertClosed();

        openHistory();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        idle();
        assertClosed();
    }

    @Test
    public void historyPairsEachStartWithItsEnd() {
        seed(28, 4, daysAgo(150), daysAgo(146), daysAgo(120), daysAgo(116), daysAgo(90), daysAgo(86),
                daysAgo(62), daysAgo(57), daysAgo(33), daysAgo(29), daysAgo(5), -1);
        activity = startMain();

        View history = openHistory();
        // The open period appears as well, as row 1, beside all five complete ones: a header plus
        // six rows.
        assertEquals(7, ((TableLayout) history.findViewById(R.id.cycle_history_table)).getChildCount());
        assertEquals(date(5) + "|", row(history, 1));
        assertEquals(date(33) + " - " + date(29) + "|28 días", row(history, 2));
        assertEquals(date(62) + " - " + date(57) + "|29 días", row(history, 3));
        assertEquals(date(150) + " - " + date(146) + "|30 días", row(history, 6));
    }
}
