/*
 * Offers a cycle length between 20 and 45, starting at 28, and saves the chosen value under the
 * cycleDuration key of the Params table, inserting the key once and updating it on later saves.
 * saveData relies on the picker assigned in onCreateView and does nothing when IntroActivity has
 * no database.
 */
package com.braravia.calendariomenstrual.fragments.intro;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.Utils;
import com.braravia.calendariomenstrual.activities.IntroActivity;

public class IntroSecondFragment extends Fragment {

    NumberPicker numberPicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_intro_second, container, false);

        numberPicker = v.findViewById(R.id.numberPicker);
        numberPicker.setMinValue(20);
        numberPicker.setMaxValue(45);
        // With wrapping off, the wheel stops at 20 and 45 instead of rolling from one end to the
        // other.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(28);
        Utils.setNumberPickerDividerColor(numberPicker, ContextCompat.getColor(getActivity().getBaseContext(), R.color.pink));

        return v;
    }

    public void saveData() {
        if (((IntroActivity) getActivity()).getDB() != null) {
            Cursor cursor = ((IntroActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE " +
                    "key='cycleDuration'", null);
            // No cycleDuration row leads to an insert. Otherwise each matching row is overwritten,
            // so repeated saves do not add rows.
            if (cursor.getCount() == 0) {
                ((IntroActivity) getActivity()).getDB().execSQL("INSERT INTO Params (key, value) VALUES " +
                        "('cycleDuration', '" + numberPicker.getValue() + "')");
            } else {
                ((IntroActivity) getActivity()).getDB().execSQL("UPDATE Params SET value = '" + numberPicker.getValue() + "' " +
                        "WHERE key='cycleDuration'");
            }
            cursor.close();
        }
    }
}
