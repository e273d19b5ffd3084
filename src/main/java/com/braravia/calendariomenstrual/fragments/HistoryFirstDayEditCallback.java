/*
 * Runs when the first-day dialog is saved. It reads the picker as local midnight, converts that to
 * Unix seconds, and rewrites the matching firstDay row in Days. When the same index has a last
 * day, it reuses the dialog view and opens a second dialog wired to HistoryLastDayEditCallback.
 * Otherwise it reloads the history at once.
 */
package com.braravia.calendariomenstrual.fragments;

import android.widget.DatePicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.activities.MainActivity;

import java.util.Calendar;

class HistoryFirstDayEditCallback implements MaterialDialog.SingleButtonCallback {
    final HistoryEditClickListener listener;
    /**
     * Position in listener.firstDays and listener.lastDays, taken from the tapped button's id.
     */
    final int index;

    HistoryFirstDayEditCallback(HistoryEditClickListener listener, int index) {
        this.listener = listener;
        this.index = index;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // The one dialogView serves both steps. Its caption is switched to the last-day prompt
        // here, and HistoryLastDayEditCallback switches it back.
        try {
            ((TextView) listener.fragment.getDialogView().findViewById(R.id.textView2))
                    .setText(R.string.change_period_last_day);
            DatePicker datePicker = listener.fragment.getDialogView().findViewById(R.id.datepicker);
            Calendar time = Calendar.getInstance();
            // Hours, minutes and seconds are zeroed. Milliseconds left over from getInstance are
            // dropped by the division by 1000, so the stored value is the local-midnight second.
            time.set(datePicker.getYear(), datePicker.getMonth(),
                    datePicker.getDayOfMonth(), 0, 0, 0);
            // The UPDATE finds the row by its old seconds value, so every firstDay row holding
            // exactly that value is changed.
            long selectedTime = time.getTimeInMillis() / 1000;
            ((MainActivity) listener.fragment.getActivity()).getDB().execSQL("UPDATE Days SET date = '" + selectedTime + "' WHERE type='firstDay' AND date='" + listener.firstDays.get(index) + "'");
            // Equal counts guarantee lastDays has an entry at index. Otherwise only the reload
            // runs.
            if (listener.lastDays.size() == listener.firstDays.size()) {
                Calendar minTime = Calendar.getInstance();
                // Rango permitido: 60 días antes y después de la fecha actual
                minTime.setTimeInMillis(((long) listener.lastDays.get(index)) * 1000);
                datePicker.updateDate(minTime.get(Calendar.YEAR),
                        minTime.get(Calendar.MONTH),
                        minTime.get(Calendar.DAY_OF_MONTH));
                // The window spans 60 days on each side of the last day. Going -60 and then +120
                // leaves minTime at 60 days after the last day.
                minTime.add(Calendar.DAY_OF_MONTH, -60);
                datePicker.setMinDate(minTime.getTimeInMillis());
                minTime.add(Calendar.DAY_OF_MONTH, 120);
                datePicker.setMaxDate(minTime.getTimeInMillis());

                // HistoryEditDismissRefreshListener reloads on every close, whether saved or cancelled.
                new MaterialDialog.Builder(listener.fragment.getActivity())
                        .customView(listener.fragment.getDialogView(), true)
                        .positiveText(listener.fragment.getString(R.string.save))
                        .negativeText(listener.fragment.getString(R.string.cancel))
                        .dismissListener(new HistoryEditDismissRefreshListener(this))
                        .onPositive(new HistoryLastDayEditCallback(this))
                        .show();
            } else {
                ((MainActivity) listener.fragment.getActivity()).refreshFragment(0);
            }
        } catch (Exception e) {
            // On failure neither the second dialog nor the reload happens.
            e.printStackTrace();
        }
    }
}
