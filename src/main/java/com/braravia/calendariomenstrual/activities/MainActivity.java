/*
 * Hosts the main screen: a four-page ViewPager2 with matching tabs, an eight-row navigation
 * drawer, a history panel that temporarily replaces the pager, and a banner ad pinned to the
 * bottom. onCreate installs the splash screen, initializes the application and ad consent, starts
 * the banner load and builds the views. It then checks the SQLite database, and either sends the
 * user to the setup wizard or selects the first page. The database handle is a static field handed
 * out by getDB, reopened on every page change and closed in onDestroy. Drawer, tabs and pager keep
 * in step by checking the drawer row that matches the current page.
 */
package com.braravia.calendariomenstrual.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.braravia.calendariomenstrual.DatabaseHelper;
import com.braravia.calendariomenstrual.MenstruacionApplication;
import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.Utils;
import com.braravia.calendariomenstrual.adapterItems.NavItem;
import com.braravia.calendariomenstrual.adapters.NavItemAdapter;
import com.braravia.calendariomenstrual.adapters.ViewPagerAdapter;
import com.braravia.calendariomenstrual.fragments.HistoryFragment;
import com.braravia.calendariomenstrual.manager.AdManager;

public class MainActivity extends AppCompatActivity  {
    /**
     * Replaced together with database in initDB and on every page selection.
     */
    private DatabaseHelper dbHelper;
    /**
     * Static, so one open handle is shared by every MainActivity instance; getDB hands it out, and
     * callers see whichever handle was opened last.
     */
    private static SQLiteDatabase database;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ViewPager2 pager;
    private ViewPagerAdapter pagerAdapter;
    private NestedScrollView historyScrollView;
    HistoryFragment historyFragment;
    /**
     * True while the history panel is showing; toggleDrawer and onBackPressed use it to close
     * history instead of acting on the drawer.
     */
    private boolean historyOpen = false;
    /**
     * Last pager position reported by onPageSelected.
     */
    private int currentPage = 0;
    public ListView drawerList;
    private MaterialDialog.Builder aboutDialogBuilder;
    private MaterialDialog.Builder instructionsDialogBuilder;
    /**
     * Carries delayed banner reload attempts; cleared in onDestroy so no retry runs after the
     * activity is gone.
     */
    private final Handler bannerRetryHandler = new Handler();

    /**
     * Registered for the local broadcast in onResume and removed in onPause, so it only listens
     * while the activity is in the foreground.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, as the splash screen library requires, so the splash
        // theme can be swapped for the app theme.
        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        MenstruacionApplication.initialize(this.getApplicationContext());
        AdManager.fetchConsentInfo(this);
        loadBannerAd();
        // Views are built before the database check because onDrawerItemSelected(0) needs the
        // pager, and the wizard path still reaches the drawerLayout lookup below.
        setupViews();
        if(!initDB()) {
            // Without both tables and enough rows, the user goes to IntroActivity and this
            // activity finishes.
            startConfigWizard();
        } else {
            onDrawerItemSelected(0);
        }
        // drawerLayout is only set inside setupViews, so this lookup has to follow it; openHistory
        // and closeHistory toggle this frame's visibility.
        historyScrollView = drawerLayout.findViewById(R.id.fragment_frame);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        // Closes the shared static handle and drops a pending banner retry.
        database.close();
        bannerRetryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Clears stored data through the helper, closes the handle and reopens it via initDB. initDB's
     * result is ignored here, so no wizard starts even if the check now fails.
     */
    public void deleteDB() {
        dbHelper.deleteData(database);
        database.close();
        initDB();
    }

    /**
     * Callers should not hold the returned handle across a page change, because onPageSelected
     * closes it and opens a new one.
     */
    public SQLiteDatabase getDB() {
        return database;
    }

    /**
     * Opens a writable database and reports whether the app is set up: Params and Days must both
     * appear in sqlite_master, Params must hold at least two rows and Days at least one. For
     * example, 2 Params rows and 0 Days rows gives false. A null database also gives false.
     */
    public boolean initDB() {
        boolean validConfiguration = false;
        dbHelper = new DatabaseHelper(MainActivity.this, null);
        database = dbHelper.getWritableDatabase();
        if (database != null) {
            //validate paramTable and DaysTable exist and have data
            Cursor cursorParams = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='Params'", null);
            Cursor cursorDays = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='Days'", null);
            if (cursorParams.getCount() == 1 && cursorDays.getCount() == 1) { // si existe la tabla Params y la tabla Days
                Cursor paramsCursor = database.rawQuery("SELECT value FROM Params", null);
                Cursor daysCursor = database.rawQuery("SELECT date FROM Days", null);
                if (paramsCursor.getCount() >= 2 && daysCursor.getCount() >= 1) {
                    validConfiguration = true;
                }
                paramsCursor.close();
                daysCursor.close();
            }
            cursorParams.close();
            cursorDays.close();
        }
        return validConfiguration;
    }

    /**
     * finish removes MainActivity from the back stack, so going back from the wizard does not
     * return to this screen.
     */
    public void startConfigWizard() {
        Intent intent = new Intent(MainActivity.this, IntroActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Order matters: the pager must exist before the tab mediator attaches and before the drawer's
     * first checked row is read from pager.getCurrentItem().
     */
    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null){
            // A failure to set the support action bar is swallowed so the rest of the setup still
            // runs; the navigation listener is attached either way.
            try{
                setSupportActionBar(toolbar);
            } catch (Throwable t) {
            }

            toolbar.setNavigationOnClickListener(this::toggleDrawer);
        }

        pagerAdapter = new ViewPagerAdapter(this);
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPage = position;
                // reopen the database on every page change
                database.close();
                dbHelper = new DatabaseHelper(getApplicationContext(), null);
                database = dbHelper.getWritableDatabase();
                // Only pages 0 to 3 have matching drawer rows; rows 4 to 7 are actions, not pages.
                if(drawerList != null && position < 4) {
                    drawerList.setItemChecked(position, true);
                }
            }
        });

        TabLayout tabLayout = findViewById(R.id.tabs);
        // One icon per page, indexed by tab position; a fifth page would index past the end of
        // this array.
        final Integer[] tabIcons = {R.drawable.ic_home_white_18dp, R.drawable.ic_today_white_18dp, R.drawable.ic_mode_edit_white_18dp, R.drawable.ic_settings_white_18dp};
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, pager, (tab, position) -> setTabIcon(tabIcons, tab, position));
        tabLayoutMediator.attach();
        // Selecting a tab hides any open history panel and checks the matching drawer row.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                closeHistory();
                if(drawerList != null && tab.getPosition() < 4) {
                    drawerList.setItemChecked(tab.getPosition(), true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        drawerList = findViewById(R.id.drawer);
        drawerLayout = findViewById(R.id.drawerLayout);
        String[] drawerContent = getResources().getStringArray(R.array.navigation_drawer_items);
        // Ties the drawer to the toolbar's navigation icon; the two strings are the toggle's
        // accessibility descriptions for open and close.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Rows 0 to 3 match pager pages, and rows 4 to 7 trigger instructions, rating, sharing and
        // about in onDrawerItemSelected; drawerContent needs at least eight entries.
        NavItem[] contentList = new NavItem[8];
        contentList[0] = new NavItem(R.drawable.nav_home_icon_selector, drawerContent[0]);
        contentList[1] = new NavItem(R.drawable.nav_today_icon_selector, drawerContent[1]);
        contentList[2] = new NavItem(R.drawable.nav_notes_icon_selector, drawerContent[2]);
        contentList[3] = new NavItem(R.drawable.nav_settings_icon_selector, drawerContent[3]);
        contentList[4] = new NavItem(R.drawable.nav_help_icon_selector, drawerContent[4]);
        contentList[5] = new NavItem(R.drawable.nav_star_rate_icon_selector, drawerContent[5]);
        contentList[6] = new NavItem(R.drawable.nav_share_icon_selector, drawerContent[6]);
        contentList[7] = new NavItem(R.drawable.nav_info_icon_selector, drawerContent[7]);

        NavItemAdapter adapter = new NavItemAdapter(this, R.layout.nav_item_row, contentList);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        // Checks the row for the pager's current page, 0 on a fresh pager.
        drawerList.setItemChecked(pager.getCurrentItem(), true);
        // Built once and shown on demand; on dismissal the drawer highlights the current page's
        // row again instead of the About row.
        aboutDialogBuilder = new MaterialDialog.Builder(this)
                .title(getString(R.string.about_title))
                .content(getString(R.string.about_text))
                .positiveText(getString(R.string.about_accept))
                .cancelable(false)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        try {
                            drawerList.setItemChecked(pager.getCurrentItem(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Seven numbered steps separated by blank lines; dismissal behaves as for the about
        // dialog.
        instructionsDialogBuilder = new MaterialDialog.Builder(this)
                .title(getString(R.string.instructions_title))
                .content(
                                "1. " + getString(R.string.instructions_period_started) + "\r\n\n" +
                                "2. " + getString(R.string.instructions_period_ended) + "\r\n\n" +
                                "3. " + getString(R.string.instructions_correct_dates) + "\r\n\n" +
                                "4. " + getString(R.string.instructions_change_settings) + "\r\n\n" +
                                "5. " + getString(R.string.instructions_irregular_cycle) + "\r\n\n" +
                                "6. " + getString(R.string.instructions_remainder) + "\r\n\n" +
                                "7. " + getString(R.string.instructions_delete_all_data)
                )
                .positiveText(getString(R.string.about_accept))
                .cancelable(false)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        try {
                            drawerList.setItemChecked(pager.getCurrentItem(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * With history open this acts as back, which closes history; otherwise it opens or closes the
     * start drawer and syncs the toggle icon after opening.
     */
    private void toggleDrawer(View v) {
        Log.v("test", "menu hamburguesa");

        if(historyOpen) {
            onBackPressed();
        } else {
            try {
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawers();
                    } else {
                        drawerLayout.openDrawer(GravityCompat.START);
                        drawerToggle.syncState();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Position indexes tabIcons directly, so it must stay within 0 to 3.
     */
    private static void setTabIcon(Integer[] tabIcons, TabLayout.Tab tab, int position) {
        tab.setIcon(tabIcons[position]);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon once the drawer state has been restored, as ActionBarDrawerToggle
        // expects.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no option items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the toggle handles the item, a visible drawer is closed and the event is consumed.
        if(drawerToggle.onOptionsItemSelected(item)) {
            if(drawerLayout.isDrawerVisible(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
            return true;
        }
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //aqui programamos lo que queremos que suceda cuando se pulse el boton de retroceso
        Log.v("test", "back pressed");
        // Priority: close history first, then an open drawer, then the default back behavior.
        if(historyOpen) {
            closeHistory();
        } else {
            try {
                if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    super.onBackPressed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                super.onBackPressed();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("my-event"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onPause();

    }

    /**
     * Looks up the page fragment by "f" plus the index, so index 2 gives "f2", and calls refresh
     * on it. A failed lookup or refresh is logged and skipped, and notifyItemChanged still runs so
     * the adapter rebinds that position.
     */
    public void refreshFragment(int index) {
        Log.v("Pager", "Refrescar fragmento - f:" + index);
        try {
            pagerAdapter.getFragment("f" + index).refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        pagerAdapter.notifyItemChanged(index);
    }

    /**
     * Routes drawer taps to onDrawerItemSelected, then closes the drawer if it is visible.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            onDrawerItemSelected(position);
            if(drawerLayout.isDrawerVisible(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        }
    }

    /**
     * Positions 0 to 3 switch the pager page; 4 shows instructions, 5 opens the store listing, 6
     * starts a share and 7 shows about. Any other position does nothing.
     */
    private void onDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                pager.setCurrentItem(position);
                break;
            case 1:
                pager.setCurrentItem(position);
                break;
            case 2:
                pager.setCurrentItem(position);
                break;
            case 3:
                pager.setCurrentItem(position);
                break;
            case 4:
                instructionsDialogBuilder.show();
                break;
            case 5:
                Context context =  this.getApplicationContext();
                // Tries the store app's market URI first; if no activity handles it, falls back to
                // the web listing for the same package name.
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Keeps the store screen out of this app's history and opens it as a separate
                // document task.
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK|
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
                // Rating and sharing do not change the page, so the drawer re-checks the current
                // page's row.
                drawerList.setItemChecked(pager.getCurrentItem(), true);
                break;
            case 6:
                Intent sharingIntent = Utils.share(this.getApplicationContext());
                // Sharing starts only when Utils.share returned an intent that carries extras.
                if(sharingIntent != null && sharingIntent.getExtras() != null) {
                    startActivity(sharingIntent);
                }
                drawerList.setItemChecked(pager.getCurrentItem(), true);
                break;
            case 7:
                aboutDialogBuilder.show();
                break;
        }
    }

    /**
     * Hides the pager, shows the frame and the up arrow. Each opening gets a new HistoryFragment,
     * so the history is read again.
     */
    public void openHistory() {
        historyOpen = true;
        pager.setVisibility(View.GONE);
        historyScrollView.setVisibility(View.VISIBLE);
        try {
            // Without an action bar the NullPointerException is logged and history still opens,
            // only without the up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Log.v("history", "open history");
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The frame holds one child only, so the old history leaves before the new one comes.
        if(historyFragment != null) fragmentManager.beginTransaction().remove(historyFragment).commitNow();
        historyFragment = new HistoryFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_frame, historyFragment);
        fragmentTransaction.commit();
    }

    /**
     * Does nothing unless history is open, so tab selection can call it freely. The history
     * fragment stays in the frame; only the frame is hidden.
     */
    public void closeHistory() {
        if(historyOpen) {
            Log.v("history", "close history");
            historyOpen = false;
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Resyncs the toggle so the drawer icon comes back after the up arrow is turned off.
            drawerToggle.syncState();
            historyScrollView.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On load failure, retries after 5000 ms with a freshly created banner. Retries repeat for as
     * long as loads fail, until the activity is destroyed.
     */
    private void loadBannerAd() {
        // Each call creates a new banner in AdManager, then attaches the listener to the one
        // getBannerAd returns.
        AdManager.createBannerAd(this);
        AdManager.getBannerAd().setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A destroyed activity schedules no further retry.
                if (isDestroyed()) return;
                bannerRetryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.loadBannerAd();
                    }
                }, 5000);

            }

            @Override
            public void onAdLoaded() {
                RelativeLayout content = findViewById(R.id.content);
                // banner pinned to the bottom, horizontally centered
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                AdManager.getBannerAd().setLayoutParams(params);
                // An exception from addView is logged and the banner stays out of the layout.
                try {
                    content.addView(AdManager.getBannerAd());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
