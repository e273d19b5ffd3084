/*
 * Builds the cycle history table from the Days rows. firstDay and lastDay dates are read into two
 * ascending lists, paired by position, and shown one row each with the period range, the days to
 * the next start and an edit button. The edit buttons share one inflated dialog view and the two
 * lists. The edit classes read them through getDialogView and the listener's fields.
 */
package com.braravia.calendariomenstrual.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.braravia.calendariomenstrual.MenstruacionApplication;
import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment {

    /**
     * Inflated once in onCreateView and reused by every edit dialog opened from this fragment.
     */
    private LinearLayout dialogView;
    private FrameLayout cycleHistoryLayout;
    private TableLayout cycleHistoryTable;

    LinearLayout getDialogView() {
        return dialogView;
    }

    /**
     * Rebuilds the table rows from the database. Calling it again first clears the old rows, so
     * rows do not pile up.
     */
    private void populateHistory() {
        Log.v("history", "fragment history");
        final List firstDays = new ArrayList();
        final List lastDays = new ArrayList();
        int i = 0;
        int historyRows = 0;

        // Child 0 is kept, and every row after it is removed.
        if (cycleHistoryTable.getChildCount() > 1) {
            cycleHistoryTable.removeViews(1, cycleHistoryTable.getChildCount() - 1);
        }

        // Both queries sort ascending. The i-th start is paired with the i-th end purely by order,
        // not by any stored link.
        Cursor cursor = ((MainActivity)getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='firstDay' ORDER BY date ASC", null);
        if (cursor.getCount() > 0) {
            historyRows = cursor.getCount();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                firstDays.add(cursor.getLong(0));
                cursor.moveToNext();
            }
        }
        cursor.close();

        cursor = ((MainActivity)getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='lastDay' ORDER BY date ASC", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                lastDays.add(cursor.getLong(0));
                cursor.moveToNext();
            }
        }
        cursor.close();

        if (historyRows > 0) {
            for (i = 0; i < firstDays.size(); i++) {
                String dateRange;
                final String cycleDays;
                // A start with no end at the same position shows only its own date and no cycle
                // length.
                if ( i < lastDays.size() ) {
                    dateRange = MenstruacionApplication.getDateFormat().format(((long)firstDays.get(i)) * 1000)
                            + " - " + MenstruacionApplication.getDateFormat().format(((long)lastDays.get(i)) * 1000);
                    // Only a start that has a following start gets a cycle length. The newest
                    // start shows an empty count.
                    if (firstDays.size() - 1 > i) {
                        // Whole days to the next start. For example, 2419200 / 86400 = 28; rounding
                        // keeps a day that a daylight-saving change makes an hour short.
                        cycleDays = ((int) Math.round((((long) firstDays.get(i + 1)) - ((long) firstDays.get(i))) / 86400.0)) + " " + getString(R.string.days);
                        // Removes each " de " joiner from the range. As a side effect the whole
                        // text is lowercased, and this happens only for rows that have both an end
                        // and a next start.
                        while ( dateRange.toLowerCase().contains(" de ") ) {
                            dateRange = dateRange.toLowerCase().replace(" de ", " ");
                        }
                    } else {
                        cycleDays = "";
                    }
                } else {
                    dateRange = MenstruacionApplication.getDateFormat().format(((long)firstDays.get(i)) * 1000);
                    cycleDays = "";
                }

                // Views are created with the application context rather than the activity.
                TextView dateText = new TextView(getActivity().getApplicationContext());
                dateText.setText(dateRange);
                dateText.setTextColor(Color.GRAY);
                dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small_size));
                dateText.setGravity(Gravity.CENTER_HORIZONTAL);

                TextView daysText = new TextView(getActivity().getApplicationContext());
                daysText.setText(cycleDays);
                daysText.setTextColor(Color.GRAY);
                daysText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small_size));
                daysText.setGravity(Gravity.CENTER_HORIZONTAL);

                ImageButton editButton = new ImageButton(getActivity().getApplicationContext());
                editButton.setImageResource(R.drawable.ic_mode_edit_grey_600_18dp);
                editButton.setBackgroundColor(Color.TRANSPARENT);
                editButton.setPadding(5, 5, 5, 5);
                // The id is the list index that HistoryEditClickListener reads back.
                editButton.setId(i);
                ((TextView) dialogView.findViewById(R.id.textView2)).setText(R.string.change_period_first_day);

                // Each button gets its own listener, but all of them share the same two lists.
                editButton.setOnClickListener(new HistoryEditClickListener(this, firstDays, lastDays));
                TableRow row = new TableRow(getActivity().getApplicationContext());
                TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 20, 0, 20);
                row.setMinimumHeight(40);

                row.setLayoutParams(lp);
                row.addView(dateText);
                row.addView(daysText);
                row.addView(editButton);
                // Inserting at position 1 puts each new row directly under the kept first child.
                // Starts A < B < C therefore display as C, B, A, newest first.
                cycleHistoryTable.addView(row, 1);
            }
        }

        // After the loop, i equals firstDays.size(). The empty-history text is hidden only when at
        // least one start exists, and this method never shows it again.
        if (i > 0) {
            ((TextView) cycleHistoryLayout.findViewById(R.id.history_empty_text)).setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_history, container, false);

        // The dialog view is inflated with result as parent for its layout params, but it is not
        // attached to it.
        dialogView = (LinearLayout) inflater.inflate(R.layout.config_step_3,
                (ViewGroup) result, false);
        return result;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cycleHistoryLayout = view.findViewById(R.id.cycleHistory);
        cycleHistoryTable = view.findViewById(R.id.cycle_history_table);
        // Must come after both lookups, because populateHistory uses cycleHistoryTable and
        // cycleHistoryLayout.
        populateHistory();
    }

}
