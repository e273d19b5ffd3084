/*
 * Handles a tap on a history row's edit button. It reads the row index from the button's id,
 * centres the fragment's shared date picker on that row's stored first day, and opens a dialog
 * around that picker. Saving hands the index to HistoryFirstDayEditCallback, which may chain a
 * second dialog for the last day. Any exception is printed, and the dialog is then not shown.
 */
package com.braravia.calendariomenstrual.fragments;

import android.view.View;
import android.widget.DatePicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.R;

import java.util.Calendar;
import java.util.List;

class HistoryEditClickListener implements View.OnClickListener {
    final HistoryFragment fragment;
    /**
     * Both lists hold Unix seconds as boxed longs, in ascending order, and are shared with
     * HistoryFragment.populateHistory.
     */
    final List firstDays;
    final List lastDays;

    HistoryEditClickListener(HistoryFragment fragment, List firstDays, List lastDays) {
        this.fragment = fragment;
        this.firstDays = firstDays;
        this.lastDays = lastDays;
    }

    @Override
    public void onClick(View v) {
        // populateHistory set each button's id to its list position, so the id indexes firstDays
        // and lastDays directly.
        int index = v.getId();
        try {
            DatePicker datePicker = fragment.getDialogView().findViewById(R.id.datepicker);
            Calendar minTime = Calendar.getInstance();

            // Rango permitido: 60 días antes y después de la fecha actual
            minTime.setTimeInMillis(((long) firstDays.get(index)) * 1000);
            // Stored dates are seconds, hence the multiplication by 1000. Subtracting 60 days and
            // then adding 120 days leaves minTime 60 days after the stored day, which becomes the
            // maximum.
            minTime.add(Calendar.DAY_OF_MONTH, -60);
            datePicker.setMinDate(minTime.getTimeInMillis());
            minTime.add(Calendar.DAY_OF_MONTH, 120);
            datePicker.setMaxDate(minTime.getTimeInMillis());
            // Set after the range, so the range of an earlier edit does not clamp it.
            minTime.add(Calendar.DAY_OF_MONTH, -60);
            datePicker.updateDate(minTime.get(Calendar.YEAR),
                    minTime.get(Calendar.MONTH),
                    minTime.get(Calendar.DAY_OF_MONTH));

            // The same dialog view instance is passed to every dialog the fragment opens, so its
            // picker keeps the state set just above.
            new MaterialDialog.Builder(fragment.getActivity())
                    .customView(fragment.getDialogView(), true)
                    .positiveText(fragment.getString(R.string.save))
                    .negativeText(fragment.getString(R.string.cancel))
                    .dismissListener(new HistoryEditDismissListener(this))
                    .onPositive(new HistoryFirstDayEditCallback(this, index))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
