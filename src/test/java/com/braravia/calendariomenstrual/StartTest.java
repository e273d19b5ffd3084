/*
 * Robolectric tests of the splash screen. launch() records the uptime at creation and starts
 * SplashActivity from the launcher intent. startedAt() runs the main looper up to a fixed offset
 * from that moment and returns any activity the splash started by then. The tests check the
 * consent panel against the progress bar, that nothing starts without consent, and that
 * MainActivity is opened 7 s after creation whether consent is given on screen or was saved in
 * "localPreferences" earlier.
 */
package com.braravia.calendariomenstrual;

import static com.braravia.calendariomenstrual.AppSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.braravia.calendariomenstrual.activities.MainActivity;
import com.braravia.calendariomenstrual.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 1: the launcher's SplashActivity, its consent panel and the hand-over to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * This is the uptime at the splash's creation. startedAt() measures its offsets from it.
     */
    private long created;

    private SplashActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        created = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        idle();
        return splash;
    }

    /** Runs the main looper until the given time after the splash's creation; what was started by then. */
    private Intent startedAt(SplashActivity splash, long ms) {
        // Only the time still missing is idled, so the check lands at the same offset however long
        // earlier steps took. For example, with created = 1000, now = 1500 and ms = 7000, it idles
        // 6500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + ms - SystemClock.uptimeMillis()));
        return shadowOf(splash).getNextStartedActivity();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
    }

    private static void assertPanels(SplashActivity splash, int consent, int progress) {
        assertEquals(consent, splash.findViewById(R.id.consent).getVisibility());
        assertEquals(progress, splash.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void firstRunAsksConsentThenOpensMainSevenSecondsAfterCreation() {
        SplashActivity splash = launch();
        assertPanels(splash, View.VISIBLE, View.GONE);
        // Without consent, nothing has started even 10 s after creation.
        assertNull("no going on without consent", startedAt(splash, 10000));

        splash = launch();
        // Consent is given 2 s in, yet MainActivity is still due 7 s after creation, not 9 s.
        startedAt(splash, 2000);
        splash.findViewById(R.id.buttonAccept).performClick();
        idle();
        assertTrue(prefs().getBoolean("adsconsent", false));
        assertPanels(splash, View.GONE, View.VISIBLE);
        assertNull("not at 6.9 s", startedAt(splash, 6900));
        Intent next = startedAt(splash, 7000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunGoesStraightOn() {
        // commit() writes synchronously, so the splash reads the flag when it is created.
        prefs().edit().putBoolean("adsconsent", true).commit();
        SplashActivity splash = launch();
        assertPanels(splash, View.GONE, View.VISIBLE);
        assertNull(startedAt(splash, 6900));
        assertEquals(MainActivity.class.getName(), startedAt(splash, 7000).getComponent().getClassName());
    }
}
