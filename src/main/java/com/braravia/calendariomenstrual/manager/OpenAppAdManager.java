package com.braravia.calendariomenstrual.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.braravia.calendariomenstrual.MenstruacionApplication;

import java.util.Date;

/**
 * One app open ad per instance. It loads at most one ad at a time and shows it only while it is
 * under four hours old.
 */
public class OpenAppAdManager {

    private AppOpenAd appOpenAd = null;
    private boolean isLoadingAd = false;
    public boolean isShowingAd = false;

    private long lastLoadTime = 0;

    public OpenAppAdManager() {
    }

    private boolean isAdAvailable() {
        // A loaded ad older than four hours counts as absent, so the next loadAd() replaces it.
        return appOpenAd != null && wasLoadedWithinHours(4);
    }

    private boolean wasLoadedWithinHours(long numHours) {
        long dateDifference = new Date().getTime() - this.lastLoadTime;
        long numMilliSecondsPerHour = 3600000;
        // Four hours is 14,400,000 ms. With lastLoadTime still 0 the difference is the whole epoch
        // time, so this is false.
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public void loadAd(Context context) {
        Log.v("publi", "open app loadAd");
        // isLoadingAd blocks overlapping requests. Both load callbacks clear it, so further loads
        // wait until one of them fires.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        isLoadingAd = true;
        AppOpenAd.load(
                context, AdManager.appOpenAdUnitId, AdManager.createAdRequest(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        Log.d("publi", "Ad was loaded.");
                        appOpenAd = ad;
                        isLoadingAd = false;
                        lastLoadTime = new Date().getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Called when an app open ad has failed to load.
                        Log.d("publi", loadAdError.getMessage());
                        isLoadingAd = false;
                    }
                });
    }

    public void showAdIfAvailable(@NonNull final Activity activity) {
        // Overload for callers that need no completion callback.
        showAdIfAvailable(
                activity,
                () -> {});
    }

    public void showAdIfAvailable(
            @NonNull final Activity activity,
            @NonNull MenstruacionApplication.OnShowAdCompleteListener onShowAdCompleteListener) {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            Log.d("publi", "The app open ad is already showing.");
            return;
        }

        // If the app open ad is not available yet, invoke the callback then load the ad.
        if (!isAdAvailable()) {
            Log.d("publi", "The app open ad is not ready yet.");
            // The caller continues at once instead of waiting for a load that may take a while.
            onShowAdCompleteListener.onShowAdComplete();
            loadAd(activity);
            return;
        }

        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Called when fullscreen content is dismissed.
                        // Set the reference to null so isAdAvailable() returns false.
                        Log.d("publi", "Ad dismissed fullscreen content.");
                        appOpenAd = null;
                        isShowingAd = false;

                        onShowAdCompleteListener.onShowAdComplete();
                        loadAd(activity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // Called when fullscreen content failed to show.
                        // Set the reference to null so isAdAvailable() returns false.
                        Log.d("publi", adError.getMessage());
                        appOpenAd = null;
                        isShowingAd = false;

                        onShowAdCompleteListener.onShowAdComplete();
                        loadAd(activity);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        // Called when fullscreen content is shown.
                        Log.d("publi", "Ad showed fullscreen content.");
                    }

                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                        super.onAdClicked();
                    }
                });
        // Set before show() so a repeated call while the ad is up returns early. Only the dismiss
        // and failure callbacks clear it.
        isShowingAd = true;
        appOpenAd.show(activity);
    }
}
