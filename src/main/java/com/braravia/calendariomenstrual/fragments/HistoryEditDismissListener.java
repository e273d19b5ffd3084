/*
 * Dismiss handler for the first-day edit dialog. It keeps the originating click listener but does
 * nothing when the dialog closes.
 */
package com.braravia.calendariomenstrual.fragments;

import android.content.DialogInterface;

class HistoryEditDismissListener implements DialogInterface.OnDismissListener {
    final HistoryEditClickListener listener;

    HistoryEditDismissListener(HistoryEditClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
