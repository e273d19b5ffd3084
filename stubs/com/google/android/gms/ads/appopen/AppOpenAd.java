// Stand-in for the Google Mobile Ads SDK's AppOpenAd: every load fails with "no fill", so no
// instance is ever handed out and nothing is ever shown.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * A full-screen ad shown when the app comes to the foreground.
 */
public abstract class AppOpenAd {

    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    /**
     * Same as the load without an orientation: the orientation changes nothing when no ad comes.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        load(context, adUnitId, adRequest, loadCallback);
    }

    /**
     * Answers the callback's onAdFailedToLoad with "no fill" on the main looper; a null callback
     * is told nothing.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            AppOpenAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadCallback != null) {
                loadCallback.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    /**
     * Receives the outcome of AppOpenAd.load.
     */
    public abstract static class AppOpenAdLoadCallback {

        /**
         * Called with the loaded ad. Never called by the stand-in.
         */
        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        /**
         * Called when no ad could be loaded.
         */
        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
