/*
 * Reloads the history when the last-day dialog closes. It reaches MainActivity through the
 * callback, the click listener and the fragment, then calls refreshFragment(0). Any exception is
 * printed and the reload is skipped.
 */
package com.braravia.calendariomenstrual.fragments;

import android.content.DialogInterface;

import com.braravia.calendariomenstrual.activities.MainActivity;

class HistoryEditDismissRefreshListener implements DialogInterface.OnDismissListener {
    final HistoryFirstDayEditCallback callback;

    HistoryEditDismissRefreshListener(HistoryFirstDayEditCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            ((MainActivity) callback.listener.fragment.getActivity()).refreshFragment(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
