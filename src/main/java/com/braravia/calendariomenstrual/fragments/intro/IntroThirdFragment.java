/*
 * Offers a length from 2 to 10, starting at 4, and saves it under the periodDuration key in the
 * Params table, inserting the key the first time and updating it afterwards. saveData calls getDB
 * directly, so it needs IntroActivity to hold an open database and onCreateView to have assigned
 * the picker.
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

public class IntroThirdFragment extends Fragment {

    NumberPicker numberPicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_intro_third, container, false);

        numberPicker = v.findViewById(R.id.numberPicker);
        numberPicker.setMinValue(2);
        numberPicker.setMaxValue(10);
        // Wrapping is off, so scrolling stops at 2 and at 10.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(4);
        Utils.setNumberPickerDividerColor(numberPicker, ContextCompat.getColor(getActivity().getBaseContext(), R.color.pink));

        return v;
    }

    public void saveData() {
        Cursor cursor = ((IntroActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE " +
                "key='periodDuration'", null);
        if (cursor.getCount() == 0) {
            ((IntroActivity) getActivity()).getDB().execSQL("INSERT INTO Params (key, value) VALUES " +
                    "('periodDuration', '" + numberPicker.getValue() + "')");
        } else {
            ((IntroActivity) getActivity()).getDB().execSQL("UPDATE Params SET value = '" + numberPicker.getValue() + "' " +
                    "WHERE key='periodDuration'");
        }

        // The cursor serves only for the row count, so it is closed after either branch.
        cursor.close();
    }
}
