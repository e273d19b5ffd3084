/*
 * Shows a date wheel limited to the past 304 days and, unless the not-finished box is ticked,
 * records the chosen day as a lastDay row in the Days table of the database that IntroActivity
 * exposes. onCreateView assigns both view fields, so it must run before saveData.
 */
package com.braravia.calendariomenstrual.fragments.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.Utils;
import com.braravia.calendariomenstrual.activities.IntroActivity;

import java.util.Calendar;

public class IntroFifthFragment extends Fragment {

    DatePicker datePicker;
    CheckBox notFinishedCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_intro_fifth, container, false);

        Calendar today = Calendar.getInstance();

        datePicker = v.findViewById(R.id.datepicker);
        // Today is the upper bound. The same Calendar is then moved back 304 days for the lower
        // bound, so maxDate must be read before add() changes it.
        datePicker.setMaxDate(today.getTimeInMillis());
        today.add(Calendar.DAY_OF_MONTH, -304);
        datePicker.setMinDate(today.getTimeInMillis());

        notFinishedCheckBox = v.findViewById(R.id.notFinishedCheckBox);

        Utils.setDatePickerDividerColor(datePicker, ContextCompat.getColor(getActivity().getBaseContext(), R.color.pink));

        return v;
    }

    public void saveData() {
        // A ticked box skips the write entirely. Each unticked call inserts a new row without
        // looking for an existing one.
        if (!notFinishedCheckBox.isChecked()) {
            if (((IntroActivity) getActivity()).getDB() != null) {
                Calendar selectedDay = Calendar.getInstance();
                // set() leaves the current millisecond field in place, but the division by 1000
                // drops it, so the stored value is whole seconds at local midnight of the picked
                // day.
                selectedDay.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
                long date = selectedDay.getTimeInMillis() / 1000;

                ((IntroActivity) getActivity()).getDB().execSQL("INSERT INTO Days (date, type) VALUES " +
                        "('" + date + "', 'lastDay')");
            }
        }
    }
}
