/*
 * Robolectric tests of the notes page, the third tab of MainActivity's pager. Each test first
 * seeds a recorded period, then inserts rows into the Notes table with dates in epoch seconds,
 * starts the main screen and reads the page back. The page's text is checked for month headers and
 * for note order. The tests also cover the swap between the empty warning and the list card, how
 * recycled rows keep their look while scrolling, and how tapping edits a note and the delete
 * button removes one, with the calendar updated to match.
 */
package com.braravia.calendariomenstrual;

import static com.braravia.calendariomenstrual.AppSupport.*;
import static com.braravia.calendariomenstrual.CalendarTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.DialogAction;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.braravia.calendariomenstrual.adapterItems.NoteItem;
import com.braravia.calendariomenstrual.adapters.NoteItemAdapter;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /** The notes page, reached by its tab. */
    private static View notes(MainActivity a) {
        ((ViewPager2) a.findViewById(R.id.pager)).setCurrentItem(2, false);
        idle();
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, so "f2"
        // is the page at position 2. Switching to it without animation and idling first makes sure
        // that fragment and its view exist.
        return a.getSupportFragmentManager().findFragmentByTag("f2").getView();
    }

    private static long day(int y, int m, int d) {
        // Calendar months count from zero, so day(2024, 2, 3) is 3 March 2024 at local midnight.
        // Dividing by 1000 gives seconds, the unit the Notes.date column holds in these tests.
        return new GregorianCalendar(y, m, d).getTimeInMillis() / 1000;
    }

    @Test
    public void listsNotesNewestFirstUnderMonthHeaders() {
        seed(28, 4, daysAgo(10), daysAgo(6));
        // The notes are inserted out of date order and span two years, so the page has to sort and
        // group them itself.
        sql("INSERT INTO Notes (date, content) VALUES (?, 'enero'), (?, 'marzo'), (?, 'enero tarde'), (?, 'otro año')",
                day(2024, 0, 5), day(2024, 2, 3), day(2024, 0, 20), day(2023, 0, 10));
        View page = notes(startMain());
        // There are three headers, newest month first. Under each header its notes run newest
        // first, each shown as its content and then an M/d/yy date, so 20 January comes before 5
        // January.
        assertEquals("March 2024\nmarzo\n3/3/24\nJanuary 2024\nenero tarde\n1/20/24\nenero\n1/5/24\n"
                + "January 2023\notro año\n1/10/23\n", screenText(page));
        ListView list = page.findViewById(R.id.noteList);
        // With nothing scrolled, the child index equals the list position: 0 is the March header,
        // 1 marzo, 2 the January 2024 header, 3 and 4 its notes, and 5 the January 2023 header.
        // The check is that each title ends within the height of its row.
        for (int row : new int[] {2, 5}) { // the later months' headers lie inside their rows
            View header = list.getChildAt(row), title = header.findViewById(R.id.elementSummary);
            assertTrue(title.getTop() + title.getHeight() <= header.getHeight());
        }
    }

    @Test
    public void noteAddedFromTheCalendarShowsOnTheNotesPageFirstShownEmpty() {
        seed(28, 4, daysAgo(10), daysAgo(6));
        MainActivity a = startMain();
        View page = notes(a);
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyNoteListWarning).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.noteListCard).getVisibility());
        // The page refreshed in place, once a note exists, shows its list again.
        sql("INSERT INTO Notes (date, content) VALUES (?, 'antes')", daysAgo(30));
        // Refreshing page 2 in place must swap the empty warning for the list card on the same
        // view, with no new page.
        a.refreshFragment(2);
        assertEquals(View.GONE, page.findViewById(R.id.emptyNoteListWarning).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.noteListCard).getVisibility());
        // After a note is added through the calendar page, the notes page is looked up again
        // rather than relying on the earlier view.
        note(calendar(a), 2, "dolor");
        page = notes(a);
        assertEquals(View.GONE, page.findViewById(R.id.emptyNoteListWarning).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.noteListCard).getVisibility());
        assertTrue(screenText(page).contains("\ndolor\n"));
    }

    @Test
    public void scrolledRowsKeepTheirKindAndNewDataSetsTheCount() {
        seed(28, 4, daysAgo(10), daysAgo(6));
        // Six notes, one on the 5th of each month from January to June 2024, give twelve rows that
        // alternate between header and note.
        for (int month = 0; month < 6; month++) {
            sql("INSERT INTO Notes (date, content) VALUES (?, 'nota')", day(2024, month, 5));
        }
        ListView list = notes(startMain()).findViewById(R.id.noteList);
        list.getLayoutParams().height = 150; // a short screen, so rows scroll and are recycled
        for (int first = 1; first < 12; first++) {
            // Moving the first visible position from 1 to 11 makes the list hand header views to
            // note rows and back. Each reused row must therefore reset its delete button.
            list.setSelection(first);
            list.requestLayout();
            idle();
            for (int i = 0; i < list.getChildCount(); i++) { // headers at even positions
                boolean header = (list.getFirstVisiblePosition() + i) % 2 == 0;
                assertEquals(header ? View.GONE : View.VISIBLE, list.getChildAt(i).findViewById(R.id.deleteButton).getVisibility());
            }
        }
        ((NoteItemAdapter) list.getAdapter()).setData(new NoteItem[] {new NoteItem("sola", new Date(day(2024, 7, 1) * 1000), false)});
        list.setSelection(0);
        idle();
        assertEquals("sola\n8/1/24\n", screenText(list));
    }

    @Test
    public void tapEditsAndDeleteAsksThenDeletes() {
        seed(28, 4, daysAgo(10), daysAgo(6));
        sql("INSERT INTO Notes (date, content) VALUES (?, 'ayer'), (?, 'antes')", daysAgo(1), daysAgo(20));
        MainActivity a = startMain();
        calendar(a);
        ListView list = notes(a).findViewById(R.id.noteList);
        int row = 1; // below its month header
        // Clicking the note row opens an edit dialog whose text field starts out holding the
        // note's content.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
        EditText text = latestDialog().getCustomView().findViewById(R.id.text);
        assertEquals("ayer", text.getText().toString());
        text.setText("ayer editada");
        press(DialogAction.POSITIVE);
        // rows() gives each result row as "date|content", so the edit kept the date and replaced
        // only the content.
        assertEquals("[" + daysAgo(1) + "|ayer editada]", rows("SELECT date, content FROM Notes WHERE date = " + daysAgo(1)).toString());
        assertTrue(screenText(list).contains("\nayer editada\n"));

        list.getChildAt(row).findViewById(R.id.deleteButton).performClick();
        idle();
        // Cancelling the confirmation leaves both notes in the table.
        press(DialogAction.NEGATIVE);
        assertEquals(2, rows("SELECT date FROM Notes").size());
        list.getChildAt(row).findViewById(R.id.deleteButton).performClick();
        idle();
        press(DialogAction.POSITIVE);
        assertEquals("Nota borrada", ShadowToast.getTextOfLatestToast());
        assertEquals("[" + daysAgo(20) + "]", rows("SELECT date FROM Notes").toString());
        assertFalse(screenText(list).contains("ayer"));
        // After the delete the calendar is fetched again. The day of the removed note, one day
        // ago, has no drawable, while the remaining note's day, twenty days ago, keeps the note
        // drawable.
        CaldroidFragment c = calendar(a);
        assertEquals(0, paint(c, 1));
        assertEquals(R.drawable.noteday_white, paint(c, 20));
    }
}
