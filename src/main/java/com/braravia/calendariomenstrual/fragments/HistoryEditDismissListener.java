package com.braravia.calendariomenstrual.fragments;

import android.content.DialogInterface;

/**
 * Intentionally does nothing. A cancelled first-day edit reloads nothing.
 */
class EmptyDismissListener implements DialogInterface.OnDismissListener {
    final DayClickListener listener;

    EmptyDismissListener(DayClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
