/*
 * Lists the amulets and rings of three realms in one RecyclerView, with an options-menu filter and
 * the shared navigation drawer. reloadDatasource rebuilds arrayAmuletOrRing from the static Jewel
 * getters according to displayType, placing a realm name String before each realm's items. It then
 * hands the new list to JewelryAdapter on the UI thread. alertPicker stores the chosen dialog row
 * in displayType and reloads. mDrawerToggle is built in setupNavigationDrawer during onCreate,
 * before onPostCreate, onConfigurationChanged and onOptionsItemSelected use it.
 */
package com.melvinix.warstatus.Activity.Jewelry;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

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
import com.melvinix.warstatus.Activity.Boss.BossRespawnSummaryActivity;
import com.melvinix.warstatus.Activity.Events.EventActivity;
import com.melvinix.warstatus.Adapters.JewelryAdapter;
import com.melvinix.warstatus.Adapters.NavigationAdapter;
import com.melvinix.warstatus.Classes.Constants;
import com.melvinix.warstatus.Objects.Jewels.Jewel;
import com.melvinix.warstatus.R;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class JewelrySummaryActivity extends AppCompatActivity implements Constants
{
    /**
     * Values 0 to 2 match the row positions of the alertPicker dialog, whose chosen index is
     * stored in displayType unchanged.
     */
    public final int DisplayTypeAll = 0;
    static final int DisplayTypeAmuletOnly = 1;
    static final int DisplayTypeRingOnly = 2;
    JewelryAdapter jewelryAdapter;
    RecyclerView recyclerJewelry;
    /**
     * Typed as Object because realm title Strings sit between the items the Jewel getters return;
     * each reload replaces it with a new list.
     */
    ArrayList<Object> arrayAmuletOrRing = new ArrayList<>();
    /**
     * Selects which groups reloadDatasource adds; any value other than 0, 1 or 2 matches no case
     * and leaves the list empty.
     */
    int displayType;
    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_jewelry);
        // Starts the ads SDK; the completion callback does nothing, and the banner request below
        // is made without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        setTitle("Jewelry");
        setupNavigationDrawer();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        recyclerJewelry = findViewById(R.id.recycleJewelry);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerJewelry.setLayoutManager(layoutManager);
        jewelryAdapter = new JewelryAdapter(arrayAmuletOrRing, this);
        recyclerJewelry.setAdapter(jewelryAdapter);
        displayType = DisplayTypeAll;
        // Must come after the adapter is attached, because reloadDatasource notifies
        // jewelryAdapter; on the UI thread the update runs at once.
        reloadDatasource();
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
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Every display type keeps the realm order Eferias, Imperia, Shaanarid, with each realm title
     * followed by its amulets and then its rings, as far as that type shows them.
     */
    public void reloadDatasource()
    {
        // The adapter was built with the first list, so this new one reaches it only through
        // setDisplayArray in notifyAdapterChangedOnMainThread.
        arrayAmuletOrRing = new ArrayList<>();
        switch (displayType)
        {
            case DisplayTypeAll:
                arrayAmuletOrRing.add("Eferias");
                arrayAmuletOrRing.addAll(Jewel.getEferiasAmulet());
                arrayAmuletOrRing.addAll(Jewel.getEferiasRing());
                arrayAmuletOrRing.add("Imperia");
                arrayAmuletOrRing.addAll(Jewel.getImperiaAmulet());
                arrayAmuletOrRing.addAll(Jewel.getImperiaRing());
                arrayAmuletOrRing.add("Shaanarid");
                arrayAmuletOrRing.addAll(Jewel.getShaanaridAmulet());
                arrayAmuletOrRing.addAll(Jewel.getShaanaridRing());
                break;
            case DisplayTypeAmuletOnly:
                arrayAmuletOrRing.add("Eferias");
                arrayAmuletOrRing.addAll(Jewel.getEferiasAmulet());
                arrayAmuletOrRing.add("Imperia");
                arrayAmuletOrRing.addAll(Jewel.getImperiaAmulet());
                arrayAmuletOrRing.add("Shaanarid");
                arrayAmuletOrRing.addAll(Jewel.getShaanaridAmulet());
                break;
            case DisplayTypeRingOnly:
                arrayAmuletOrRing.add("Eferias");
                arrayAmuletOrRing.addAll(Jewel.getEferiasRing());
                arrayAmuletOrRing.add("Imperia");
                arrayAmuletOrRing.addAll(Jewel.getImperiaRing());
                arrayAmuletOrRing.add("Shaanarid");
                arrayAmuletOrRing.addAll(Jewel.getShaanaridRing());
                break;
        }
        notifyAdapterChangedOnMainThread();
    }

    /**
     * Callers here are already on the UI thread, so runOnUiThread runs the hand-over immediately;
     * notifyDataSetChanged rebinds all rows.
     */
    private void notifyAdapterChangedOnMainThread()
    {
        // update recycler view on the main thread
        JewelrySummaryActivity.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                jewelryAdapter.setDisplayArray(arrayAmuletOrRing);
                jewelryAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Built in setupNavigationDrawer from onCreate, before onPostCreate and onConfigurationChanged
     * use mDrawerToggle.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    RecyclerView recyclerViewNavigation;
    private NavigationAdapter navigationAdapter;

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Matches the toggle's indicator to whether the drawer is open or closed, once the
        // activity state has been restored.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private void setupNavigationDrawer()
    {
        // Menu_Jewelry is this screen, so it only closes the drawer; the other screens are started
        // and followed by finish, so this one leaves the back stack.
        navigationAdapter = new NavigationAdapter(this, new NavigationAdapter.NavigationAdapterListener()
        {
            @Override
            public void clickedMenuIndex(View view, int index)
            {
                switch (index)
                {
                    case Menu_Status: // return to main screen
                        finish();
                        break;
                    case Menu_Boss: // Boss Respawn screen
                        startActivity(new Intent(JewelrySummaryActivity.this, BossRespawnSummaryActivity.class));
                        mDrawerLayout.closeDrawers();
                        finish();
                        break;
                    case Menu_Jewelry: // Jewelry screen
                        mDrawerLayout.closeDrawers();
                        break;
                    case Menu_Event: // Events screen
                        startActivity(new Intent(JewelrySummaryActivity.this, EventActivity.class));
                        mDrawerLayout.closeDrawers();
                        finish();
                        break;
                }
            }
        });
        recyclerViewNavigation = findViewById(R.id.navHome);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewNavigation.setLayoutManager(layoutManager);
        recyclerViewNavigation.setAdapter(navigationAdapter);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close)
        {
            @Override
            public void onDrawerClosed(View view)
            {

                super.onDrawerClosed(view);
                // Both drawer callbacks reset the bar title to the activity title and rebuild the
                // options menu.
                getSupportActionBar().setTitle(getTitle());
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(getTitle());
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public void alertPicker()
    {
        // Row positions 0, 1, 2 line up with DisplayTypeAll, DisplayTypeAmuletOnly and
        // DisplayTypeRingOnly.
        final CharSequence[] items = {"Amulet + Ring","Amulet only", "Ring only",};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Filter");
        builder.setIcon(R.drawable.filter);
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int i)
            {
                // The row index becomes displayType directly, so reordering the items above
                // changes which groups are shown.
                displayType = i;
                reloadDatasource();
                notifyAdapterChangedOnMainThread();
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_jewelry_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The drawer toggle sees the item first, so the home button opens or closes the drawer
        // instead of reaching the switch below.
        if (mDrawerToggle.onOptionsItemSelected(item))
            return true;
        int id = item.getItemId();
        switch (id)
        {
            // The filter item of menu_jewelry_activity opens the display-type dialog.
            case R.id.menu_jewelry:
                alertPicker();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
