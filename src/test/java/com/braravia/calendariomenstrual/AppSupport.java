package com.braravia.calendariomenstrual;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** What the tests share: the app's database, its main screen, its dialogs and the main looper. */
final class AppSupport {

    private AppSupport() {
    }

    /** The app's own database, opened as the app opens it. */
    static SQLiteDatabase db() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication(), null).getWritableDatabase();
    }

    /** Local midnight n days before today, in epoch seconds, as the app stores days. */
    static long daysAgo(int n) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -n);
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return day.getTimeInMillis() / 1000;
    }

    /** What the wizard saves: both lengths, and the periods given as start, end pairs (an end of -1: none). */
    static void seed(int cycleDuration, int periodDuration, long... startEndPairs) {
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO Params (key, value) VALUES ('cycleDuration', ?)", new Object[]{cycleDuration});
        db.execSQL("INSERT INTO Params (key, value) VALUES ('periodDuration', ?)", new Object[]{periodDuration});
        for (int i = 0; i < startEndPairs.length; i += 2) {
            db.execSQL("INSERT INTO Days (date, type) VALUES (?, 'firstDay')", new Object[]{startEndPairs[i]});
            if (startEndPairs[i + 1] >= 0) {
                db.execSQL("INSERT INTO Days (date, type) VALUES (?, 'lastDay')", new Object[]{startEndPairs[i + 1]});
            }
        }
        db.close();
    }

    /** The rows of a query on the app's database, one "a|b" string each. */
    static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = db();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        db.close();
        return rows;
    }

    /** The controller of the main screen startMain last started. */
    static ActivityController<MainActivity> mainController;

    static MainActivity startMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return mainController.get();
    }

    /** Runs what is due on the main looper (the banner's 5 s retry never ends, so not all of it). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MaterialDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    /** Taps a button of the dialog in front, as a user would. */
    static void press(DialogAction which) {
        latestDialog().getActionButton(which).performClick();
        idle();
    }

    /** Every visible text below a view, one per line. */
    static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
