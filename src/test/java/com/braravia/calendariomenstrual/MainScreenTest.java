/*
 * Robolectric tests of the main screen: the four pager pages and their tabs, the eight drawer
 * rows, and the order in which back is handled. The first four rows move the pager, two others
 * show dialogs, and two start intents, which are read from the shadow activity. Each test starts
 * from one seeded period 10 to 6 days ago.
 */
package com.braravia.calendariomenstrual;

import static com.braravia.calendariomenstrual.AppSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.DialogAction;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.braravia.calendariomenstrual.fragments.CalendarFragment;
import com.braravia.calendariomenstrual.fragments.ConfigurationFragment;
import com.braravia.calendariomenstrual.fragments.DashboardFragment;
import com.braravia.calendariomenstrual.fragments.NoteFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 3: the main screen's pages, tabs, drawer rows and back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity main;

    @Before
    public void start() {
        seed(28, 4, daysAgo(10), daysAgo(6));
        main = startMain();
    }

    private void row(int position) {
        ListView drawer = main.findViewById(R.id.drawer);
        // Builds the row's view from the adapter and clicks it at that position, as a tap on the
        // list would, then lets the handlers run.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    private Intent started() {
        // Returns the next intent the activity started and consumes it, so each call sees a new
        // one.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerRowsOpenPagesDialogsAndIntents() {
        ViewPager2 pager = main.findViewById(R.id.pager);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        ListView drawer = main.findViewById(R.id.drawer);
        String[] names = main.getResources().getStringArray(R.array.navigation_drawer_items);
        assertEquals(8, drawer.getCount());
        for (int i = 0; i < 8; i++) {
            assertEquals(names[i] + "\n", screenText(drawer.getAdapter().getView(i, null, drawer)));
        }
        Class<?>[] pages = {DashboardFragment.class, CalendarFragment.class, NoteFragment.class, ConfigurationFragment.class};
        // Going from 3 down to 0 makes every row move the pager away from the page the previous
        // row chose.
        for (int i = 3; i >= 0; i--) {
            assertNotNull(tabs.getTabAt(i).getIcon());
            row(i);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(pages[i].isInstance(main.getSupportFragmentManager().findFragmentByTag("f" + i)));
        }
        tabs.getTabAt(2).select();
        idle();
        assertEquals(2, pager.getCurrentItem());

        row(4);
        assertEquals(main.getString(R.string.instructions_title), latestDialog().getTitleView().getText().toString());
        press(DialogAction.POSITIVE);
        assertNull(latestDialog());
        // The dialog rows leave the drawer's checked row on the current page, 2, which was set by
        // the tab.
        assertEquals(2, drawer.getCheckedItemPosition());
        row(7);
        assertEquals(main.getString(R.string.about_title), latestDialog().getTitleView().getText().toString());
        press(DialogAction.POSITIVE);

        row(6);
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.social_share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        row(5);
        Intent market = started();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), market.getData());
        assertEquals(2, drawer.getCheckedItemPosition());
        // No store app: only the web page can be opened.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + main.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checks on, starting an intent that no activity resolves fails, so the
        // market intent fails and the app opens the web address, the only one given a resolver.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(5);
        assertEquals(web.getData(), started().getData());
    }

    @Test
    public void backClosesHistoryThenDrawerThenDoesTheDefault() {
        // A one-element array, so the anonymous callback can change the count.
        int[] defaults = {0};
        // Being added last, this callback gets any back the dispatcher receives, so the count
        // shows how many backs the activity passed on to the default handling.
        main.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                defaults[0]++;
            }
        });
        DrawerLayout drawerLayout = main.findViewById(R.id.drawerLayout);
        main.openHistory();
        idle();
        drawerLayout.openDrawer(GravityCompat.START, false);
        // The first back closes only the history, and the drawer stays open.
        main.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.pager).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_frame).getVisibility());
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // Plays the drawer's closing slide: a second later, a frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = main.getWindow().getDecorView();
        // Drawing the decor view onto a bitmap canvas runs a frame, which lets the drawer finish
        // closing.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(0, defaults[0]);
        main.onBackPressed();
        // Only with both the history and the drawer closed does back reach the default handling.
        assertEquals(1, defaults[0]);
    }
}
