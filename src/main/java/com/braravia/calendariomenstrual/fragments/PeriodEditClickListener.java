/*
 * Opens the first-day edit dialog when a history row's edit button is pressed. The button's view
 * id is the row index into starts. starts and ends are the oldest-first lists of second values
 * built by loadPeriodHistory, and this listener passes them on to FirstDayEditCallback and
 * LastDayEditCallback.
 */
package com.braravia.calendariomenstrual.fragments;

import android.view.View;
import android.widget.DatePicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.R;

import java.util.Calendar;
import java.util.List;

class PeriodEditClickListener implements View.OnClickListener {

    final DashboardFragment fragment;
    final List starts;
    final List ends;

    PeriodEditClickListener(DashboardFragment fragment, List starts, List ends) {
        this.fragment = fragment;
        this.starts = starts;
        this.ends = ends;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        try {
            DatePicker picker = fragment.getConfigStep3Layout().findViewById(R.id.datepicker);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis((Long) starts.get(id) * 1000);

            // For a start S, the -60 step sets the minimum to S minus 60 days, +120 sets the
            // maximum to S plus 60 days, and the final -60 below returns to S itself.
            calendar.add(Calendar.DATE, -60);
            picker.setMinDate(calendar.getTimeInMillis());

            calendar.add(Calendar.DATE, 120);
            picker.setMaxDate(calendar.getTimeInMillis());

            // Set after the range, so the range of an earlier edit does not clamp it.
            calendar.add(Calendar.DATE, -60);
            picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

            // The dismiss listener here takes no action, so cancelling this first dialog writes
            // nothing and triggers no refresh.
            new MaterialDialog.Builder(fragment.getActivity())
                    .customView(fragment.getConfigStep3Layout(), true)
                    .positiveText(fragment.getString(R.string.save))
                    .negativeText(fragment.getString(R.string.cancel))
                    .dismissListener(new EditDismissListener(this))
                    .onPositive(new FirstDayEditCallback(this, id))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
