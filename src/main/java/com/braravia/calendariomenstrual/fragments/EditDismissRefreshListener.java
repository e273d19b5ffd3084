/*
 * Refreshes the dashboard when the last-day edit dialog closes, whether saved or cancelled. It
 * follows callback to the listener, then to its fragment and that fragment's activity, and
 * refreshes fragment 0. Any exception, such as one from a missing activity, is printed rather than
 * thrown.
 */
package com.braravia.calendariomenstrual.fragments;

import android.content.DialogInterface;

import com.braravia.calendariomenstrual.activities.MainActivity;

class EditDismissRefreshListener implements DialogInterface.OnDismissListener {

    final FirstDayEditCallback callback;

    EditDismissRefreshListener(FirstDayEditCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        try {
            MainActivity mainActivity = (MainActivity) callback.listener.fragment.getActivity();
            mainActivity.refreshFragment(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
