/*
 * Dismiss listener for the first-day edit dialog. It keeps the PeriodEditClickListener that opened
 * the dialog and takes no action on dismiss.
 */
package com.braravia.calendariomenstrual.fragments;

import android.content.DialogInterface;

class EditDismissListener implements DialogInterface.OnDismissListener {

    final PeriodEditClickListener listener;

    EditDismissListener(PeriodEditClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }
}
