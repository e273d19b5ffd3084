// Stand-in for the Google Mobile Ads SDK's LoadAdError: the error every load in this stand-in
// answers with, since no ad is ever served.
package com.google.android.gms.ads;

/**
 * An error reported when an ad could not be loaded.
 */
public class LoadAdError extends AdError {

    /**
     * Code of the only error the stand-in gives: the request went through but no ad came back.
     */
    private static final int NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /**
     * The "no fill" error, as on a device with no ad to give.
     */
    public static LoadAdError noFill() {
        return new LoadAdError(NO_FILL, "No fill.");
    }
}
