/*
 * Keeps app-wide ad state in static fields: one banner, a regular interstitial, a startup
 * interstitial, and the consent data gathered through the User Messaging Platform. Every ad load
 * goes through createAdRequest, which reads personalizedAds. That flag starts false, and only the
 * consent callbacks set it true, so requests made before consent resolves ask for non-personalized
 * ads. The consent chain runs fetchConsentInfo, loadConsentFormIfAvailable, loadConsentForm and
 * onConsentFormLoaded, which may show the form and load it again after dismissal.
 */
package com.braravia.calendariomenstrual.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class AdManager {

    private static AdView bannerAd;

    private static InterstitialAd interstitialAd;
    private static InterstitialAd startupInterstitialAd;

    private static ConsentInformation consentInformation;
    private static ConsentForm consentForm;
    // When false, ad requests ask for non-personalized ads
    private static boolean personalizedAds = false;

    /**
     * Both interstitial loaders share this flag, so it reflects whichever load finished last, not
     * a particular ad.
     */
    private static boolean interstitialLoaded = false;

    public static final String appOpenAdUnitId = "YOUR_APP_OPEN_AD_UNIT_ID";

    public static AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * Create the banner ad
     */
    public static void createBannerAd(Context context) {
        // Each call replaces the stored banner with a new view, so getBannerAd returns the most
        // recent one.
        bannerAd = new AdView(context);
        bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        bannerAd.setAdSize(AdManager.getBannerSize(context));

        AdRequest adRequest = createAdRequest();

        // An exception thrown by loadAd is printed and swallowed, leaving the new banner stored
        // without an ad.
        try {
            bannerAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AdRequest createAdRequest() {
        AdRequest adRequest;

        if (!personalizedAds) {
            Bundle extras = new Bundle();
            // The npa extra set to 1 is the AdMob flag that marks a request as non-personalized.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        return adRequest;
    }

    public static void createInterstitialAd(Context context) {

        Log.v("publi", "carga intersticial");
        // Load the InterstitialAd with its adUnitId.
        InterstitialAd.load(context, "YOUR_INTERSTITIAL_AD_UNIT_ID", createAdRequest(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);

                        // The class name is needed because the callback parameter hides the static
                        // field of the same name. The failure callback has no such parameter, so
                        // it can assign the field directly.
                        AdManager.interstitialAd = interstitialAd;
                        interstitialLoaded = true;
                        Log.v("publi", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        interstitialAd = null;
                        interstitialLoaded = false;
                        Log.v("publi", "onAdFailedToLoad");
                    }
                });
    }

    /**
     * Same callbacks as createInterstitialAd, but the result lands in startupInterstitialAd, which
     * getStartupInterstitialAd() returns.
     */
    public static void createStartupInterstitialAd(Context context) {

        Log.v("publi", "carga intersticial");
        // Load the InterstitialAd with its adUnitId.
        InterstitialAd.load(context, "YOUR_STARTUP_INTERSTITIAL_AD_UNIT_ID", createAdRequest(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);

                        startupInterstitialAd = interstitialAd;
                        interstitialLoaded = true;
                        Log.v("publi", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        startupInterstitialAd = null;
                        interstitialLoaded = false;
                        Log.v("publi", "onAdFailedToLoad");
                    }
                });
    }

    /**
     * Must run before loadConsentForm, because it assigns consentInformation, which the later
     * steps read. The request is not tagged as coming from users under the age of consent.
     */
    public static void fetchConsentInfo(Activity activity) {
        // Create a ConsentRequestParameters object.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    loadConsentFormIfAvailable(activity);
                },
                formError -> {
                    // Consent gathering failed.
                    onConsentInfoUpdateFailed(formError);
                });
    }

    public static AdView getBannerAd() {
        return bannerAd;
    }

    public static AdSize getBannerSize(Context context) {
        // Get the Screen display metrics.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

        // Calculate the ad width in pixels.
        int adWidthPixels = dm.widthPixels;

        // Convert the pixels to dp.
        float density = dm.density;
        // Converts the full screen width to dp, truncating. For example, 1080 px at density 2.625
        // gives 411 dp. Resources.getSystem() reports the whole display, not the app window.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    public static InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public static InterstitialAd getStartupInterstitialAd() {
        return startupInterstitialAd;
    }


    private static void loadConsentFormIfAvailable(Activity activity) {
        if(consentInformation.isConsentFormAvailable()) {
            loadConsentForm(activity);
        }
    }

    /**
     * Empty, so a failed update leaves personalizedAds as it was and no form is loaded.
     */
    private static void onConsentInfoUpdateFailed(FormError formError) {
    }

    private static void onConsentFormLoaded(Activity activity, ConsentForm cf) {
        consentForm = cf;
        // REQUIRED shows the form, and NOT_REQUIRED turns on personalized ads at once. Any other
        // status, such as OBTAINED, changes nothing here.
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            consentForm.show(activity,  formError -> {
                onConsentFormDismissed(activity, formError);
            });
        } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            personalizedAds = true;
        }
    }

    /**
     * Like onConsentInfoUpdateFailed, this leaves personalizedAds unchanged.
     */
    private static void onConsentFormLoadFailed(FormError formError) {
    }

    public static void loadConsentForm(Activity activity) {
        UserMessagingPlatform.loadConsentForm(
                activity,
                form -> {
                    onConsentFormLoaded(activity, form);
                },
                formError -> {
                    onConsentFormLoadFailed(formError);
                }
        );
    }

    private static void onConsentFormDismissed(Activity activity, FormError formError) {
        // Consent form was dismissed.
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
            personalizedAds = true;
        }

        // The form is reloaded after every dismissal. If the status is still REQUIRED,
        // onConsentFormLoaded shows it again, so the chain ends only once the status changes.
        loadConsentForm(activity);
    }

    /**
     * Only starts a load and leaves showing to loadCallback, which must be set before this call.
     */
    public static void showAppOpenAd(Context context) {
        AppOpenAd.load(
                context,
                appOpenAdUnitId,
                createAdRequest(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
    }
}
