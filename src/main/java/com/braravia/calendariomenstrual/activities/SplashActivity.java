/*
 * Shows a splash screen that asks for ad consent once, then loads an app-open ad and launches
 * MainActivity. Consent is stored as a boolean in the localPreferences shared preferences, so
 * after it is accepted, later starts go straight to loadApp. loadApp stores a load callback in
 * AdManager and then asks AdManager to show the app-open ad. Whether the ad is dismissed, fails to
 * show or fails to load, MainActivity starts after 7000 ms minus the time since onCreate, and the
 * splash finishes.
 */
package com.braravia.calendariomenstrual.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.manager.AdManager;

public class SplashActivity extends AppCompatActivity {

    private LinearLayout consentLayout;
    private ProgressBar progressBar;
    private ImageView logo;
    private LinearLayout container;
    /**
     * Uptime at onCreate. If 4500 ms have passed when a callback fires, the launch is delayed 2500
     * ms; past 7000 ms the delay is negative and postDelayed runs it at once.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startTime = SystemClock.uptimeMillis();
        container = findViewById(R.id.container);
        consentLayout = findViewById(R.id.consent);
        progressBar = findViewById(R.id.progressBar);
        logo = findViewById(R.id.logo);

        // Lets links in the text view be tapped; a failure here is logged and the splash carries
        // on.
        try {
            TextView tv = findViewById(R.id.textView);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Defaults to false, so a first launch shows the consent layout.
        if (getSharedPreferences("localPreferences", Context.MODE_PRIVATE).getBoolean("adsconsent", false)) {
            loadApp();
        } else {
            showConsentLayout();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showConsentLayout() {
        Log.v("consent", "showConsentLayout");
            // One 700 ms ChangeBounds transition animates the layout change; the same object is
            // reused when consent is accepted.
            Transition transition = new ChangeBounds();
            transition.setDuration(700);
            transition.setInterpolator(new LinearInterpolator());
            TransitionManager.beginDelayedTransition(container, transition);
            consentLayout.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.GONE);
            Button buttonAccept = consentLayout.findViewById(R.id.buttonAccept);
            buttonAccept.setOnClickListener(v -> onConsentAccepted(transition, v));
    }

    /**
     * Saves consent with apply, which writes in the background, then animates back to the progress
     * bar and continues as on a consented start.
     */
    private void onConsentAccepted(Transition transition, View v) {
        getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit().putBoolean("adsconsent", true).apply();
        TransitionManager.beginDelayedTransition(container, transition);
        consentLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadApp();
    }

    public void loadApp() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Passes the launching intent's action on to MainActivity.
        intent.setAction(getIntent().getAction());

        // Stored in AdManager before showAppOpenAd runs; all three outcomes lead to the same
        // delayed launch.
        AdManager.loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                Log.v("AppOpenManager", "onAppOpenAdLoaded: " );

                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        Log.v("AppOpenManager", "onAdDismissedFullScreenContent");
                        Log.v("AppOpenManager", "delay: " + (7000L - (SystemClock.uptimeMillis() - startTime) ) );
                        Handler handler = new Handler(Looper.getMainLooper());
                        // The 7000 ms wait is shortened by the time already spent since onCreate.
                        handler.postDelayed(() -> launchMain(intent), 7000L - (SystemClock.uptimeMillis() - startTime));
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        Log.v("AppOpenManager", "onAdFailedToShowFullScreenContent");
                        Log.v("AppOpenManager", "delay: " + (7000L - (SystemClock.uptimeMillis() - startTime) ) );
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> launchMain(intent), 7000L - (SystemClock.uptimeMillis() - startTime));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        Log.v("AppOpenManager", "onAdShowedFullScreenContent");
                    }
                });

                // Shown over this activity; MainActivity starts only after the ad is dismissed or
                // fails to show.
                ad.show(SplashActivity.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                Log.v("AppOpenManager", "onAppOpenAdFailedToLoad: " );
                Log.v("AppOpenManager", "delay: " + (7000L - (SystemClock.uptimeMillis() - startTime) ) );
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> launchMain(intent), 7000L - (SystemClock.uptimeMillis() - startTime));
            }
        };

        AdManager.showAppOpenAd(this);
        // Banner and interstitial ads are created while the splash is still waiting.
        AdManager.createBannerAd(this);
        AdManager.createInterstitialAd(this);
    }

    /**
     * Finishing keeps back from MainActivity from returning to the splash.
     */
    private void launchMain(Intent intent) {
        startActivity(intent);
        finish();
    }


}
