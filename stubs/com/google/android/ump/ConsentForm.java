// Stand-in for the User Messaging Platform's ConsentForm: no form is ever loaded, so there is no
// implementation and nothing is ever shown.
package com.google.android.ump;

import android.app.Activity;

/**
 * A loaded consent form.
 */
public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener onConsentFormDismissedListener);

    /**
     * Told when the user closes the form; the error is null when it closed normally.
     */
    interface OnConsentFormDismissedListener {

        void onConsentFormDismissed(FormError formError);
    }
}
