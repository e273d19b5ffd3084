/*
 * Robolectric tests that drive the ad code through MainActivity and the process lifecycle,
 * advancing the main looper by fixed amounts to check timed behaviour. Each test calls the
 * statically imported seed helper before starting the activity, then reads the outcome through
 * AdManager's getters or the log.
 */
package com.braravia.calendariomenstrual;

import static com.braravia.calendariomenstrual.AppSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.braravia.calendariomenstrual.activities.MainActivity;
import com.braravia.calendariomenstrual.manager.AdManager;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Job 12: ads and consent, on the stand-ins, as the app drives them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Runs every main-looper task due within ms of simulated time, so delayed posts fire without
     * real waiting.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void appStartCreatesAdsAndMainRetriesTheFailedBannerEveryFiveSeconds() {
        assertSame("banner made by the application's MobileAds init", RuntimeEnvironment.getApplication(),
                AdManager.getBannerAd().getContext());
        seed(28, 4, daysAgo(10), daysAgo(6));
        MainActivity main = startMain();
        assertNull("no fill: no interstitial", AdManager.getInterstitialAd());
        assertNull("no consent form shown", ShadowDialog.getLatestDialog());
        AdView banner = AdManager.getBannerAd();
        assertSame(main, banner.getContext());
        // 4900 ms is just short of five seconds, so the first banner must still be current.
        later(4900);
        assertSame(banner, AdManager.getBannerAd());
        // Another 100 ms reaches five seconds, so a new banner must have replaced it.
        later(100);
        AdView retry = AdManager.getBannerAd();
        assertNotSame(banner, retry);
        assertSame(main, retry.getContext());
        // A second five-second wait shows that the retry repeats.
        later(5000);
        assertNotSame(retry, AdManager.getBannerAd());

        // Leaving the screen ends the retries.
        mainController.pause().stop().destroy();
        AdView last = AdManager.getBannerAd();
        // 20 seconds spans four retry periods; an unchanged banner shows none ran after destroy.
        later(20000);
        assertSame(last, AdManager.getBannerAd());
    }

    @Test
    public void returnToForegroundLoadsAnAppOpenAd() {
        // Registers the lifecycle-process initializer so ProcessLifecycleOwner sees the app go to
        // the background and come back.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.braravia.calendariomenstrual.lifecycle-process");
        seed(28, 4, daysAgo(10), daysAgo(6));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Two rounds show a load on every return, not only the first; the log is cleared at the
        // start of each round.
        for (int round = 1; round <= 2; round++) {
            ShadowLog.clear();
            main.pause().stop();
            later(1000);
            // A second in the background logs no failed load, so loading waits for the return.
            assertEquals(0, failedAppOpenLoads());
            main.restart().resume();
            idle();
            assertTrue("round " + round, failedAppOpenLoads() > 0);
        }
        main.pause().stop();
        later(1000);
    }

    /**
     * OpenAppAdManager's load callback logs the no-fill answer under "publi". Counted as "some":
     * ProcessLifecycleOwner outlives each test's Application in the shared sandbox, so the
     * applications of earlier tests (the same code) still observe it and may load too.
     */
    private static long failedAppOpenLoads() {
        return ShadowLog.getLogsForTag("publi").stream().filter(l -> "No fill.".equals(l.msg)).count();
    }
}
