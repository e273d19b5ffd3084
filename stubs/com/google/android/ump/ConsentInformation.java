// Stand-in for the User Messaging Platform's ConsentInformation: every update succeeds, consent
// turns out not to be required and no form is available.
package com.google.android.ump;

import android.app.Activity;

/**
 * The user's consent state for this app. One instance per process, from
 * UserMessagingPlatform.getConsentInformation.
 */
public class ConsentInformation {

    private int consentStatus = ConsentStatus.UNKNOWN;

    ConsentInformation() {
    }

    /**
     * Succeeds at once: the status becomes NOT_REQUIRED and the success listener is called before
     * this returns.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        consentStatus = ConsentStatus.NOT_REQUIRED;
        if (successListener != null) {
            successListener.onConsentInfoUpdateSuccess();
        }
    }

    /**
     * Always false: the stand-in has no form to offer.
     */
    public boolean isConsentFormAvailable() {
        return false;
    }

    /**
     * One of the ConsentStatus values; UNKNOWN until an update has succeeded.
     */
    public int getConsentStatus() {
        return consentStatus;
    }

    /**
     * Values of getConsentStatus.
     */
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    /**
     * Told when a consent info update has succeeded.
     */
    public interface OnConsentInfoUpdateSuccessListener {

        void onConsentInfoUpdateSuccess();
    }

    /**
     * Told when a consent info update has failed.
     */
    public interface OnConsentInfoUpdateFailureListener {

        void onConsentInfoUpdateFailure(FormError formError);
    }
}
