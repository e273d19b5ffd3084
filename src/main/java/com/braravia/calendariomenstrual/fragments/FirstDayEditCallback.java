/*
 * Handles Save on the first-day edit dialog. It moves the chosen start to the picked date, then
 * either opens a second dialog on the same layout to edit that period's end or refreshes the
 * dashboard. index is the row's position in the shared oldest-first starts and ends lists built by
 * loadPeriodHistory.
 */
package com.braravia.calendariomenstrual.fragments;

import android.widget.DatePicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.activities.MainActivity;

import java.util.Calendar;

class FirstDayEditCallback implements MaterialDialog.SingleButtonCallback {

    final PeriodEditClickListener listener;
    final int index;

    FirstDayEditCallback(PeriodEditClickListener listener, int index) {
        this.listener = listener;
        this.index = index;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        try {
            TextView dateStep3TextView = listener.fragment.getConfigStep3Layout().findViewById(R.id.textView2);
            // Switching the shared prompt here prepares the layout for the last-day dialog;
            // LastDayEditCallback switches it back.
            dateStep3TextView.setText(R.string.change_period_last_day);

            final DatePicker picker = listener.fragment.getConfigStep3Layout().findViewById(R.id.datepicker);

            Calendar c = Calendar.getInstance();
            c.set(picker.getYear(),
                    picker.getMonth(),
                    picker.getDayOfMonth(),
                    0,
                    0,
                    0);
            // Local midnight of the picked day, in seconds. Calendar.set keeps the current
            // milliseconds, which the division by 1000 drops.
            long newDate = c.getTimeInMillis() / 1000;

            MainActivity mainActivity = (MainActivity) listener.fragment.getActivity();
            // Rewrites each firstDay row whose stored date equals the old start at this index.
            String query = "UPDATE Days SET date = '" + newDate + "' WHERE type='firstDay' AND date='" + listener.starts.get(index) + "'";
            mainActivity.getDB().execSQL(query);

            // Equal lengths mean every listed start has its end at the same index. Otherwise this
            // step ends with a refresh and no end is edited.
            if (listener.ends.size() == listener.starts.size()) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis((Long) listener.ends.get(index) * 1000);
                picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

                // The allowed range is the end date plus or minus 60 days: -60 sets the minimum,
                // then +120 from there sets the maximum.
                calendar.add(Calendar.DATE, -60);
                picker.setMinDate(calendar.getTimeInMillis());

                calendar.add(Calendar.DATE, 120);
                picker.setMaxDate(calendar.getTimeInMillis());

                new MaterialDialog.Builder(listener.fragment.getActivity())
                        .customView(listener.fragment.getConfigStep3Layout(), true)
                        .positiveText(listener.fragment.getString(R.string.save))
                        .negativeText(listener.fragment.getString(R.string.cancel))
                        .dismissListener(new EditDismissRefreshListener(this))
                        .onPositive(new LastDayEditCallback(this))
                        .show();
            } else {
                mainActivity.refreshFragment(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
