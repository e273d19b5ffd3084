// Stand-in for the User Messaging Platform's entry point: hands out the process's
// ConsentInformation and fails every consent form load.
package com.google.android.ump;

import android.content.Context;

/**
 * Entry point of the consent SDK.
 */
public class UserMessagingPlatform {

    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    /**
     * The same instance on every call.
     */
    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    /**
     * Calls the failure listener at once, before returning; no form is ever loaded.
     */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        if (failureListener != null) {
            failureListener.onConsentFormLoadFailure(new FormError("No consent form available."));
        }
    }

    /**
     * Told with the loaded form.
     */
    public interface OnConsentFormLoadSuccessListener {

        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    /**
     * Told when no form could be loaded.
     */
    public interface OnConsentFormLoadFailureListener {

        void onConsentFormLoadFailure(FormError formError);
    }
}
