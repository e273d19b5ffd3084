/*
 * Handles Save on the last-day edit dialog. It reads the picked date as local midnight in seconds
 * and rewrites the lastDay row that matches the end at callback.index, the end paired with the
 * start just edited. Putting the shared prompt back to the first-day text leaves the layout ready
 * for the next edit. The dashboard refresh comes from EditDismissRefreshListener when this dialog
 * closes.
 */
package com.braravia.calendariomenstrual.fragments;

import android.widget.DatePicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.activities.MainActivity;

import java.util.Calendar;

class LastDayEditCallback implements MaterialDialog.SingleButtonCallback {

    final FirstDayEditCallback callback;

    LastDayEditCallback(FirstDayEditCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        final DatePicker picker = callback.listener.fragment.getConfigStep3Layout().findViewById(R.id.datepicker);

        Calendar c = Calendar.getInstance();
        c.set(picker.getYear(),
                picker.getMonth(),
                picker.getDayOfMonth(),
                0,
                0,
                0);
        long newDate = c.getTimeInMillis() / 1000;

        MainActivity mainActivity = (MainActivity) callback.listener.fragment.getActivity();
        String query = "UPDATE Days SET date = '" + newDate + "' WHERE type='lastDay' AND date='" + callback.listener.ends.get(callback.index) + "'";
        mainActivity.getDB().execSQL(query);
        TextView dateStep3TextView = callback.listener.fragment.getConfigStep3Layout().findViewById(R.id.textView2);
        dateStep3TextView.setText(R.string.change_period_first_day);

    }
}
