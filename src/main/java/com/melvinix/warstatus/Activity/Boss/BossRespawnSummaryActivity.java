/*
 * Shows countdowns to the next respawn of three bosses, with a navigation drawer to the other
 * sections and a menu dialog that turns notifications on or off. onResume fetches all three date
 * lists from the server and starts a 200 ms handler loop. Each list's second date becomes that
 * boss's target, and each tick refreshes all three labels once every target is known; when any
 * target passes, the whole set is fetched again. Tapping a boss row opens BossRespawnFullActivity
 * with that boss's name as the kSelectedBoss extra, and onPause and onStop cancel the pending
 * tick.
 */
package com.melvinix.warstatus.Activity.Boss;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.melvinix.warstatus.Activity.Events.EventActivity;
import com.melvinix.warstatus.Activity.Jewelry.JewelrySummaryActivity;
import com.melvinix.warstatus.Adapters.NavigationAdapter;
import com.melvinix.warstatus.Classes.BossHelper;
import com.melvinix.warstatus.Classes.Constants;
import com.melvinix.warstatus.Classes.SaveHelper;
import com.melvinix.warstatus.R;

import java.util.ArrayList;
import java.util.Date;

public class BossRespawnSummaryActivity extends AppCompatActivity implements Constants, View.OnClickListener {

    /**
     * Built in setupNavigationDrawer during onCreate; onPostCreate, onConfigurationChanged and
     * onOptionsItemSelected all use it, so it must exist before any of them run.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private NavigationAdapter navigationAdapter;
    private AdView mAdView;

    TextView textTimeTK;
    TextView textTimeDaen;
    TextView textTimeEvendim;

    LinearLayout llTk;
    LinearLayout llDaen;
    LinearLayout llEvendim;

    /**
     * Per-boss countdown targets, each null until its server callback arrives; the display waits
     * for all three.
     */
    Date dateNextTk;
    Date dateNextDaen;
    Date dateNextEvendim;

    RecyclerView recyclerViewNavigation;

    Handler mHandler;
    DisplayNextBossTimeRunnable displayNextBossTimeRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while the countdowns are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_bossrespawnsummary);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        setTitle("Boss Respawn Times");

        // Also enables the home button, which the drawer toggle turns into the drawer icon.
        setupNavigationDrawer();

        mHandler = new Handler();
        displayNextBossTimeRunnable = new DisplayNextBossTimeRunnable();


        textTimeTK = findViewById(R.id.textTimeTk);
        textTimeDaen = findViewById(R.id.textTimeDaen);
        textTimeEvendim = findViewById(R.id.textTimeEvendim);

        llTk = findViewById(R.id.layoutSummaryTk);
        llDaen = findViewById(R.id.layoutSummaryDaen);
        llEvendim = findViewById(R.id.layoutSummaryEvendim);

        // This activity is the shared click listener, and onClick tells the three rows apart by
        // view id.
        llTk.setOnClickListener(this);
        llDaen.setOnClickListener(this);
        llEvendim.setOnClickListener(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Fetches first and then starts ticking; the labels keep their layout text until all three
        // dates have arrived.
        getNextBossTime();
        askRefreshCounter();
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(displayNextBossTimeRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeCallbacks(displayNextBossTimeRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // MARK: - UI

    private void askRefreshCounter() {
        // Clearing before posting keeps at most one tick pending, so calls from onResume and from
        // each tick never start a second loop.
        mHandler.removeCallbacks(displayNextBossTimeRunnable);
        mHandler.postDelayed(displayNextBossTimeRunnable, 200);
    }

    private void getNextBossTime() {
        BossHelper bossHelper = new BossHelper();
        bossHelper.getLatestBossFromServer(BossRespawnSummaryActivity.this, new BossHelper.OnGetAllBossArrayListener() {
            @Override
            public void onArrayTK(ArrayList<Date> arrayTK) {
                // Index 1 is taken as the next respawn, so each boss list must hold at least two
                // dates.
                dateNextTk = arrayTK.get(1);
            }

            @Override
            public void onArrayDaen(ArrayList<Date> arrayDaen) {

                dateNextDaen = arrayDaen.get(1);
            }

            @Override
            public void onArrayEvendim(ArrayList<Date> arrayEvendim) {
                dateNextEvendim = arrayEvendim.get(1);
            }

            // Nothing is triggered here, because the running tick loop picks up the three dates on
            // its own.
            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Refreshes only when all three targets are set. If any one has passed, all three are fetched
     * again and the labels keep their last text; otherwise each label shows the remaining time
     * with seconds. Example: Daen target 18:30:00 and a tick at 18:30:00.1 starts a refetch even
     * when the other two are hours away. The method always reschedules itself.
     */
    private void displayNextBossTime() {
        if(dateNextTk != null && dateNextDaen != null && dateNextEvendim != null) {
            Date date = new Date();
            if(dateNextTk.before(date) || dateNextDaen.before(date) || dateNextEvendim.before(date))
                getNextBossTime();
            else {
                BossHelper bossHelper = new BossHelper();
                textTimeTK.setText(bossHelper.getDateUntilWithSeconds(dateNextTk));
                textTimeDaen.setText(bossHelper.getDateUntilWithSeconds(dateNextDaen));
                textTimeEvendim.setText(bossHelper.getDateUntilWithSeconds(dateNextEvendim));
            }
        }
        askRefreshCounter();
    }

    /**
     * Handler callback that only calls displayNextBossTime; the single instance lets
     * removeCallbacks cancel it.
     */
    public class DisplayNextBossTimeRunnable implements Runnable {
        @Override
        public void run() {
            displayNextBossTime();
        }
    }

    public void alertSelectNotificationEnabledOrNot()
    {
        // The message reports the stored setting. The flag is stored as "disabled", so Enable
        // writes false and Disable writes true; cancel then closes the dialog.
        String strEnabled = SaveHelper.isNotificationsDisabled(BossRespawnSummaryActivity.this) ? "disabled" : "enabled";
        new AlertDialog.Builder(this)
                .setTitle("Notifications")
                .setMessage("Notification are " + strEnabled)
                .setIcon(R.drawable.notification)
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SaveHelper.saveIsNotificationsDisabled(BossRespawnSummaryActivity.this, false);
                        dialog.cancel();


                    }})
                .setNegativeButton("Disable", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SaveHelper.saveIsNotificationsDisabled(BossRespawnSummaryActivity.this, true);
                        dialog.cancel();
                    }
                }).show();
    }


    // MARK: - Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Inflates the menu that holds the notification item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_boss_notification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle consumes the home button to open or close the drawer, so it is checked before
        // the notification item.
        if(mDrawerToggle.onOptionsItemSelected(item))
            return true;

        if(item.getItemId() == R.id.menu_notification)
        {
            alertSelectNotificationEnabledOrNot();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer icon with the drawer's state after restoration, relying on
        // mDrawerToggle having been built in onCreate.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private void setupNavigationDrawer() {
        navigationAdapter = new NavigationAdapter(this, new NavigationAdapter.NavigationAdapterListener() {
            @Override
            public void clickedMenuIndex(View view, int position) {
                // Positions are the Menu_ constants. Status simply finishes this screen, and Boss
                // only closes the drawer because this is already the boss screen. Jewelry and
                // Events start their screen and then finish this one so it does not stay behind
                // it; any other position does nothing.
                switch (position)
                {
                    case Menu_Status: {
                        BossRespawnSummaryActivity.this.finish();
                        break;
                    }
                    case Menu_Boss: { // Boss respawn
                        mDrawerLayout.closeDrawers();
                        break;
                    }
                    case Menu_Jewelry: { // Jewelries
                        BossRespawnSummaryActivity.this.startActivity(new Intent(BossRespawnSummaryActivity.this, JewelrySummaryActivity.class));
                        mDrawerLayout.closeDrawers();
                        BossRespawnSummaryActivity.this.finish();
                        break;
                    }
                    case Menu_Event: { // Events
                        BossRespawnSummaryActivity.this.startActivity(new Intent(BossRespawnSummaryActivity.this, EventActivity.class));
                        mDrawerLayout.closeDrawers();
                        BossRespawnSummaryActivity.this.finish();
                        break;
                    }
                }
            }
        });

        recyclerViewNavigation = findViewById(R.id.navHome);
        recyclerViewNavigation.setLayoutManager(new LinearLayoutManager(BossRespawnSummaryActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerViewNavigation.setAdapter(navigationAdapter);

        mDrawerLayout = findViewById(R.id.drawer_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The title is reset to the activity title on both open and close, and
        // invalidateOptionsMenu has the menu rebuilt through onCreateOptionsMenu.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(getTitle());
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(getTitle());
                invalidateOptionsMenu();
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Registers the toggle so its open and close callbacks above actually fire.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onClick(View v) {

        // Each row starts BossRespawnFullActivity with the matching boss-name constant under
        // kSelectedBoss, the extra that screen reads in onCreate and compares against the same
        // constants.
        switch (v.getId()) {
            case R.id.layoutSummaryTk:
                Intent intentFull1 = new Intent(BossRespawnSummaryActivity.this, BossRespawnFullActivity.class);
                intentFull1.putExtra(kSelectedBoss, Boss_Name_Thorkul);
                startActivity(intentFull1);
                break;
            case R.id.layoutSummaryDaen:
                Intent intentFull2 = new Intent(BossRespawnSummaryActivity.this, BossRespawnFullActivity.class);
                intentFull2.putExtra(kSelectedBoss, Boss_Name_Daen);
                startActivity(intentFull2);
                break;
            case R.id.layoutSummaryEvendim:
                Intent intentFull3 = new Intent(BossRespawnSummaryActivity.this, BossRespawnFullActivity.class);
                intentFull3.putExtra(kSelectedBoss, Boss_Name_Evendim);
                startActivity(intentFull3);
                break;
            default:
                break;
        }
    }
}
