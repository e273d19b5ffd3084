// Stand-in for the Google Mobile Ads SDK's InterstitialAdLoadCallback: empty methods to override.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Receives the outcome of InterstitialAd.load.
 */
public abstract class InterstitialAdLoadCallback {

    /**
     * Called with the loaded ad. Never called by the stand-in.
     */
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    /**
     * Called when no ad could be loaded.
     */
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
