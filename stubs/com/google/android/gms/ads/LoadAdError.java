// Stand-in for the Google Mobile Ads SDK's LoadAdError: the error every load in this stand-in
// answers with, since no ad is ever served.
package com.google.android.gms.ads;

/**
 * An error reported when an ad could not be loaded.
 */
public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }

    /**
     * The "no fill" error, as on a device with no ad to give.
     */
    public static LoadAdError noFill() {
        return new LoadAdError("No fill.");
    }
}
