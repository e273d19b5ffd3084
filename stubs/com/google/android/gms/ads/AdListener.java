// Stand-in for the Google Mobile Ads SDK's AdListener: banner events, all empty so callers
// override only what they need.
package com.google.android.gms.ads;

/**
 * Receives the outcome of an AdView load.
 */
public abstract class AdListener {

    /**
     * Called when the ad could not be loaded.
     */
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /**
     * Called when an ad has loaded. Never called by the stand-in.
     */
    public void onAdLoaded() {
    }
}
