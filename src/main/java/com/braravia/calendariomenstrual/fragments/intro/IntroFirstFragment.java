/*
 * Inflates the fixed layout of the first intro page; it keeps no state and writes nothing to the
 * database, so it has no saveData step.
 */
package com.braravia.calendariomenstrual.fragments.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.braravia.calendariomenstrual.R;

public class IntroFirstFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_intro_first, container, false);

        return v;
    }
}
