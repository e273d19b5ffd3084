/*
 * Lets the user pick a day within the past 304 days and keeps it as the firstDay row of the Days
 * table, inserting it the first time and updating it afterwards. The DatePicker is assigned in
 * onCreateView, which must come before saveData, and nothing is saved while IntroActivity has no
 * database.
 */
package com.braravia.calendariomenstrual.fragments.intro;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.Utils;
import com.braravia.calendariomenstrual.activities.IntroActivity;

import java.util.Calendar;

public class IntroFourthFragment extends Fragment {

    DatePicker datePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_intro_fourth, container, false);

        Calendar today = Calendar.getInstance();

        datePicker = v.findViewById(R.id.datepicker);
        // maxDate is taken before today is shifted back 304 days for minDate, because add()
        // changes the same Calendar.
        datePicker.setMaxDate(today.getTimeInMillis());
        today.add(Calendar.DAY_OF_MONTH, -304);
        datePicker.setMinDate(today.getTimeInMillis());

        Utils.setDatePickerDividerColor(datePicker, ContextCompat.getColor(getActivity().getBaseContext(), R.color.pink));

        return v;
    }

    public void saveData() {
        if (((IntroActivity) getActivity()).getDB() != null) {
            Calendar selectedDay = Calendar.getInstance();
            selectedDay.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
            // Seconds since the epoch at local midnight of the picked day; the leftover
            // milliseconds from getInstance are removed by the integer division.
            long date = selectedDay.getTimeInMillis() / 1000;

            Cursor cursor = ((IntroActivity) getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE " +
                    "type='firstDay'", null);
            // A zero count means no firstDay row exists yet. Otherwise every row of that type gets
            // the new date, so repeated saves add no rows.
            if (cursor.getCount() == 0) {
                ((IntroActivity) getActivity()).getDB().execSQL("INSERT INTO Days (date, type) VALUES " +
                        "('" + date + "', 'firstDay')");
            } else {
                ((IntroActivity) getActivity()).getDB().execSQL("UPDATE Days SET date = '" + date + "' " +
                        "WHERE type='firstDay'");
            }

            cursor.close();
        }
    }
}
