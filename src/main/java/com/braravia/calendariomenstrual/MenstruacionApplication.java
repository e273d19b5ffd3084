/*
 * Sets up the process: it installs multidex, starts the mobile ads SDK and shows an app-open ad
 * whenever the process returns to the foreground. Activity lifecycle callbacks record the most
 * recently started activity in currentActivity, and the process-level onStart hands that activity
 * to OpenAppAdManager. A static date format is also kept for other code and stays null until
 * initialize is called.
 */
package com.braravia.calendariomenstrual;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.braravia.calendariomenstrual.manager.AdManager;
import com.braravia.calendariomenstrual.manager.OpenAppAdManager;

import java.text.DateFormat;

public class MenstruacionApplication extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    private static DateFormat dateFormat;
    private OpenAppAdManager openAppAdManager;
    private Activity currentActivity;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here, before onCreate, so that classes in secondary dex files can be loaded by the
        // time the application uses them.
        MultiDex.install(this);
    }


    /**
     * Runs as the MobileAds initialization callback, so ads are created and the open-app ad is
     * loaded only after the SDK is ready.
     */
    private void initializeAds(InitializationStatus initializationStatus) {
        Log.v("publi","MobileAds init.");
        AdManager.createInterstitialAd(getApplicationContext());
        AdManager.createBannerAd(getApplicationContext());
        AdManager.createInterstitialAd(getApplicationContext());
        openAppAdManager.loadAd(getApplicationContext());
    }

    public static DateFormat getDateFormat(){
        return dateFormat;
    }

    public static void initialize(Context c){
        // Takes the device's locale and date settings as they are when this is called.
        dateFormat = android.text.format.DateFormat.getDateFormat(c);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        openAppAdManager = new OpenAppAdManager();
        // openAppAdManager is assigned first because this callback and the lifecycle hooks below
        // dereference it.
        MobileAds.initialize(this, this::initializeAds);
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    // ActivityLifeCycleCallback methods
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        Log.v("publi","onActivityStarted -> setting current activity");

        // While an ad is showing, a newly started activity is not recorded, so currentActivity
        // keeps the screen that was active before the ad.
        if (!openAppAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    // LifecycleObserver method
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        Log.v("publi", "onStart");
        if(openAppAdManager==null) {
            Log.v("publi", "!!! appopenadmanager is null");
        }
        if(currentActivity==null){
            Log.v("publi", "!!! currentActivity is null");
        }
        // Process onStart fires on launch and on every return from the background, and an ad is
        // offered only when both references are set.
        if (openAppAdManager != null && currentActivity != null) {
            openAppAdManager.showAdIfAvailable(currentActivity);
            Log.v("publi", "onStart -> show open app if available");
        }
    }

    /** Interface definition for a callback to be invoked when an app open ad is complete. */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }
}
