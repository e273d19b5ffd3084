/*
 * Robolectric tests of the first-run wizard. wizardFromMain() starts MainActivity and, if it moved
 * on, checks that it opened IntroActivity, then builds that activity from the intent. The tests
 * walk the steps: intro, cycle length, period length, then the first and last day pickers. They
 * check each picker's range and default, and that values survive going back. They also check the
 * Params and Days rows written at the end, the skipped last day when the period is not over, and
 * which saved data makes MainActivity stay instead of opening the wizard.
 */
package com.braravia.calendariomenstrual;

import static com.braravia.calendariomenstrual.AppSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.braravia.calendariomenstrual.activities.IntroActivity;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.braravia.calendariomenstrual.fragments.DashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

/** Job 2: the first-run wizard that MainActivity opens when initDB() finds no valid data. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    /** Starts MainActivity; the wizard it opens, or null when it stays. */
    private static IntroActivity wizardFromMain() {
        MainActivity main = startMain();
        // MainActivity either starts the wizard and finishes, or starts nothing and stays. Both
        // cases are asserted below.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) {
            assertFalse(main.isFinishing());
            return null;
        }
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        idle();
        return intro;
    }

    private static View step(IntroActivity intro, int i) {
        // Each wizard page is a fragment tagged "step" plus its index, and isShown() confirms it
        // is the current page.
        View page = intro.getSupportFragmentManager().findFragmentByTag("step" + i).getView();
        assertTrue("step " + i + " shown", page.isShown());
        return page;
    }

    private static void click(IntroActivity intro, int id) {
        intro.findViewById(id).performClick();
        idle();
    }

    private static void pickDaysAgo(View page, int n) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -n);
        ((DatePicker) page.findViewById(R.id.datepicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    private static void assertRange(View page, int min, int max, int value) {
        NumberPicker picker = page.findViewById(R.id.numberPicker);
        assertEquals(Arrays.asList(min, max, value), Arrays.asList(picker.getMinValue(), picker.getMaxValue(), picker.getValue()));
    }

    @Test
    public void emptyDatabaseRunsWizardThatSavesEveryStepAndOpensDashboard() {
        IntroActivity intro = wizardFromMain();
        step(intro, 0);
        // On the first step the Back button is INVISIBLE, so it still takes its space in the
        // layout.
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.introBackButton).getVisibility());
        click(intro, R.id.introNextButton);
        View cycle = step(intro, 1);
        // The cycle picker runs from 20 to 45 and starts at 28.
        assertRange(cycle, 20, 45, 28);
        ((NumberPicker) cycle.findViewById(R.id.numberPicker)).setValue(31);
        click(intro, R.id.introNextButton);
        View period = step(intro, 2);
        // The period picker runs from 2 to 10 and starts at 4. Its value of 6 must survive the
        // trip back to step 1 that follows.
        assertRange(period, 2, 10, 4);
        ((NumberPicker) period.findViewById(R.id.numberPicker)).setValue(6);
        click(intro, R.id.introBackButton);
        step(intro, 1);
        click(intro, R.id.introNextButton);
        click(intro, R.id.introNextButton);
        View first = step(intro, 3);
        DatePicker picker = first.findViewById(R.id.datepicker);
        // The first-day picker spans about 304 days and ends at the present, within a minute.
        assertEquals(304, Math.round((picker.getMaxDate() - picker.getMinDate()) / 86400000.0));
        assertEquals(System.currentTimeMillis(), picker.getMaxDate(), 60000);
        pickDaysAgo(first, 10);
        click(intro, R.id.introNextButton);
        pickDaysAgo(step(intro, 4), 6);
        click(intro, R.id.introNextButton);

        // The wizard saves exactly these two Params rows, ordered by key, with the 6 set before
        // going back.
        assertEquals(Arrays.asList("cycleDuration|31", "periodDuration|6"), rows("SELECT key, value FROM Params ORDER BY key"));
        // Days gets a firstDay 10 days ago and a lastDay 6 days ago, in epoch seconds as daysAgo
        // returns.
        assertEquals(Arrays.asList(daysAgo(10) + "|firstDay", daysAgo(6) + "|lastDay"), rows("SELECT date, type FROM Days ORDER BY date"));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        MainActivity main = startMain();
        // With the data saved, a new MainActivity opens no wizard and shows the dashboard as page
        // "f0".
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("f0") instanceof DashboardFragment);
    }

    @Test
    public void notFinishedPeriodSavesNoLastDay() {
        IntroActivity intro = wizardFromMain();
        // Passing steps 0 to 2 untouched keeps the defaults, 28 and 4.
        for (int i = 0; i < 3; i++) {
            click(intro, R.id.introNextButton);
        }
        pickDaysAgo(step(intro, 3), 2);
        click(intro, R.id.introNextButton);
        ((CheckBox) step(intro, 4).findViewById(R.id.notFinishedCheckBox)).performClick();
        click(intro, R.id.introNextButton);
        assertEquals(Arrays.asList("cycleDuration|28", "periodDuration|4"), rows("SELECT key, value FROM Params ORDER BY key"));
        assertEquals(Arrays.asList(daysAgo(2) + "|firstDay"), rows("SELECT date, type FROM Days"));
    }

    @Test
    public void initDbNeedsTwoParamsAndOneDay() {
        // One handle stays open across the three starts and is only closed before the last one.
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO Params (key, value) VALUES ('cycleDuration', 28)");
        // There are 29 firstDay rows, 30 to 870 days ago, but only one Params row, and the wizard
        // still opens.
        for (int i = 1; i < 30; i++) {
            db.execSQL("INSERT INTO Days (date, type) VALUES (?, 'firstDay')", new Object[]{daysAgo(i * 30)});
        }
        assertNotNull("1 Params row", wizardFromMain());
        db.execSQL("DELETE FROM Days");
        db.execSQL("INSERT INTO Params (key, value) VALUES ('periodDuration', 4)");
        // Both Params rows but an empty Days table still open the wizard.
        assertNotNull("no Days row", wizardFromMain());
        db.execSQL("INSERT INTO Days (date, type) VALUES (?, 'firstDay')", new Object[]{daysAgo(3)});
        db.close();
        // Two Params rows plus one Days row are enough for MainActivity to stay.
        assertNull(wizardFromMain());
    }
}
