/*
 * Saves the last-day dialog. It reads the picker as local-midnight seconds and rewrites the
 * lastDay row whose old value sits at callback.index. It then restores the caption so the next
 * edit opens on the first-day prompt. The history reload comes from
 * HistoryEditDismissRefreshListener when this dialog closes.
 */
package com.braravia.calendariomenstrual.fragments;

import android.database.sqlite.SQLiteDatabase;
import android.widget.DatePicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.activities.MainActivity;

import java.util.Calendar;

class HistoryLastDayEditCallback implements MaterialDialog.SingleButtonCallback {
    final HistoryFirstDayEditCallback callback;

    HistoryLastDayEditCallback(HistoryFirstDayEditCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {

        DatePicker datePicker = callback.listener.fragment.getDialogView().findViewById(R.id.datepicker);
        Calendar time = Calendar.getInstance();
        time.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
        // Hours, minutes and seconds are zeroed, and the division drops leftover milliseconds, so
        // the value is the local-midnight second.
        long selectedTime = time.getTimeInMillis() / 1000;

        SQLiteDatabase db = ((MainActivity)callback.listener.fragment.getActivity()).getDB();
        // The row is found by its old seconds value. Every lastDay row holding that exact value
        // changes.
        db.execSQL("UPDATE Days SET date = '" + selectedTime + "' WHERE type='lastDay' AND date='" + callback.listener.lastDays.get(callback.index) + "'");
        ((TextView) callback.listener.fragment.getDialogView().findViewById(R.id.textView2)).setText(R.string.change_period_first_day);
    }
}
