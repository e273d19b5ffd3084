// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback: full-screen ad events, all
// empty so callers override only what they need.
package com.google.android.gms.ads;

/**
 * Receives the events of a full-screen ad being shown. Since no ad ever loads in the stand-in,
 * none of these is ever called.
 */
public abstract class FullScreenContentCallback {

    /**
     * Called when a click on the ad is recorded.
     */
    public void onAdClicked() {
    }

    /**
     * Called when the user closes the ad.
     */
    public void onAdDismissedFullScreenContent() {
    }

    /**
     * Called when the ad could not be shown.
     */
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    /**
     * Called when the ad is shown.
     */
    public void onAdShowedFullScreenContent() {
    }
}
