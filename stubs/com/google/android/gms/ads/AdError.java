// Stand-in for the Google Mobile Ads SDK's AdError: a code and a message, nothing more.
package com.google.android.gms.ads;

/**
 * An error reported by an ad load or show.
 */
public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
