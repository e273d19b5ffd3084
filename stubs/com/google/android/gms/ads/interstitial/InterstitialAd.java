// Stand-in for the Google Mobile Ads SDK's InterstitialAd: every load fails with "no fill", so no
// instance is ever handed out.
package com.google.android.gms.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * A full-screen ad shown between screens.
 */
public abstract class InterstitialAd {

    /**
     * Answers the callback's onAdFailedToLoad with "no fill" on the main looper; a null callback
     * is told nothing.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadCallback != null) {
                loadCallback.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }
}
