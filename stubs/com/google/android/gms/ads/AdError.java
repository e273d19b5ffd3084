// Stand-in for the Google Mobile Ads SDK's AdError: a message, nothing more.
package com.google.android.gms.ads;

/**
 * An error reported by an ad load or show.
 */
public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
