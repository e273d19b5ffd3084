/*
 * Runs the app from its launcher intent inside Robolectric and prints, at each stop, the activity
 * in front and its visible text. launch() starts the splash, and follow() waits out its delay and
 * keeps starting whatever activity the front one asked for. start() builds each activity from its
 * intent, and collectText walks the view tree for text. On a first run, start() accepts consent
 * and walks the five wizard steps with a period that began 10 days ago and ended 6 days ago. It
 * then launches a second time, which should go straight to the main screen.
 */
package com.braravia.calendariomenstrual;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

/**
 * The start command (see README): runs the app in its host, Robolectric, from the launcher, and
 * prints the activity in front and the text on its screen. Not a test: surefire runs it only when
 * asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // The lifecycle-process initializer is registered under its authority before any activity
        // starts, so process lifecycle tracking exists as it would on a device.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.braravia.calendariomenstrual.lifecycle-process");

        Activity front = launch("First run");
        // The consent panel is only visible when consent has not been accepted yet.
        if (front.findViewById(R.id.consent).getVisibility() == View.VISIBLE) {
            front.findViewById(R.id.buttonAccept).performClick();
            front = follow(front, "Consent accepted");
        }
        // The wizard's Next button only exists when the chain ended on the wizard, that is, when
        // no valid data is saved.
        if (front.findViewById(R.id.introNextButton) != null) {
            for (int step = 0; step < 5; step++) {
                // Steps 0 to 2 keep their defaults. Steps 3 and 4 are the date pickers for the
                // first and last day of the period.
                if (step >= 3) {
                    // The last period: it started 10 days ago and ended 6 days ago.
                    Calendar day = Calendar.getInstance();
                    day.add(Calendar.DAY_OF_MONTH, step == 3 ? -10 : -6);
                    // Each wizard page is a fragment tagged "step" plus its index.
                    DatePicker picker = ((FragmentActivity) front).getSupportFragmentManager()
                            .findFragmentByTag("step" + step).getView().findViewById(R.id.datepicker);
                    picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
                }
                front.findViewById(R.id.introNextButton).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            front = follow(front, "Wizard finished");
        }
        // The second launch goes through the splash again and, with data saved, should end on the
        // main screen.
        launch("Second run");
    }

    /** The launcher intent, as the device's launcher sends it, past the splash. */
    private static Activity launch(String title) {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.braravia.calendariomenstrual");
        Activity splash = start(launcher);
        print(title, splash);
        return follow(splash, title + ", after the splash");
    }

    /** Starts every activity that the one in front asks for, until one stays in front. */
    private static Activity follow(Activity front, String title) {
        // Seven seconds covers the splash's delay before it starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        Intent next;
        // This follows the whole chain, for example splash to main to wizard, until the activity
        // in front starts nothing more.
        while ((next = shadowOf(front).getNextStartedActivity()) != null) {
            front = start(next);
        }
        print(title, front);
        return front;
    }

    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() drives the activity through create, start, resume and visible, and the
            // looper is idled so posted work runs too.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(String title, Activity activity) {
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        System.out.println("== " + title + ": " + activity.getClass().getSimpleName() + "\n" + text);
    }

    private static void collectText(View view, StringBuilder text) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty text is printed, indented three spaces, in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
