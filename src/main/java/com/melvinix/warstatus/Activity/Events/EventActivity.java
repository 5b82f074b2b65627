/*
 * Shows the event list for one game server, picked from the options menu, and hosts the shared
 * navigation drawer. A Handler posts RefreshEventsTimeRunnable, which asks RegnumAPI for the
 * selected server's events. The reply is stored in arrayFromServer, regrouped by filterDatas
 * (which folds qualifying gem events into one wish event) and handed to EventAdapter on the UI
 * thread. Each post runs one refresh; picking a server queues another, and leaving the screen
 * drops any still pending. mDrawerToggle is built in setupNavigationDrawer during onCreate, before
 * onPostCreate, onConfigurationChanged and onOptionsItemSelected use it.
 */
package com.melvinix.warstatus.Activity.Events;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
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
import com.melvinix.warstatus.Activity.Jewelry.JewelrySummaryActivity;
import com.melvinix.warstatus.Adapters.EventAdapter;
import com.melvinix.warstatus.Adapters.NavigationAdapter;
import com.melvinix.warstatus.Classes.Constants;
import com.melvinix.warstatus.Classes.Header;
import com.melvinix.warstatus.Objects.Event;
import com.melvinix.warstatus.R;
import com.melvinix.warstatus.Rest.RegnumAPI;

import java.util.ArrayList;
import java.util.HashSet;

@SuppressWarnings("ALL")
public class EventActivity extends AppCompatActivity implements Constants
{
    EventAdapter eventAdapter;
    RecyclerView recyclerEvent;
    /**
     * The adapter receives this list in onCreate, but filterDatas replaces it with a new list on
     * every refresh, so the new list is handed over again in notifyAdapterChangedOnMainThread.
     */
    ArrayList<Event> arrayEvents = new ArrayList<>();
    /**
     * Raw events from the last successful server reply, read only by filterDatas to build
     * arrayEvents.
     */
    ArrayList<Event> arrayFromServer = new ArrayList<>();
    /**
     * Single reusable task; askRefreshEventsAfterMillis removes it before posting it, so at most
     * one refresh is ever waiting in the queue.
     */
    RefreshEventsTimeRunnable refreshEventsTimeRunnable;
    /**
     * Created in onCreate on the main thread, so its posted tasks, and therefore the start of each
     * API request, run on the main thread.
     */
    Handler mHandler;
    /**
     * Server whose events are requested; it is compared against the Server_ constants from
     * Constants when the menu title is changed.
     */
    int selectedServerIndex;
    /**
     * Saved in onCreateOptionsMenu so the server picker can retitle the server menu item.
     */
    Menu menu;
    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_events);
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
        setTitle("Events");
        setupNavigationDrawer();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mHandler = new Handler();
        refreshEventsTimeRunnable = new RefreshEventsTimeRunnable();
        recyclerEvent = findViewById(R.id.recycleEvents);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerEvent.setLayoutManager(layoutManager);
        // The adapter starts with the still empty arrayEvents; real rows arrive only after the
        // delayed refresh below completes.
        eventAdapter = new EventAdapter(arrayEvents, this);
        recyclerEvent.setAdapter(eventAdapter);
        // Load default server
        selectedServerIndex = Server_Ra;
        // Queues the first request through the handler after 200 ms instead of calling
        // refreshEvents here, so onCreate returns before the request starts.
        askRefreshEventsAfterMillis(200);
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
        // Drops a refresh still waiting in the queue, so no request starts while the screen is not
        // in front.
        mHandler.removeCallbacks(refreshEventsTimeRunnable);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Same removal as in onPause; removing a callback that is not queued has no effect.
        mHandler.removeCallbacks(refreshEventsTimeRunnable);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Removing before posting makes calls close together collapse into one refresh, run millis
     * after the latest call; for example, picks at 0 ms and 100 ms with a 300 ms delay give a
     * single refresh at 400 ms.
     */
    private void askRefreshEventsAfterMillis(int millis)
    {
        mHandler.removeCallbacks(refreshEventsTimeRunnable);
        mHandler.postDelayed(refreshEventsTimeRunnable, millis);
    }

    /**
     * Runs one refresh per post and does not reschedule itself.
     */
    public class RefreshEventsTimeRunnable implements Runnable
    {
        public RefreshEventsTimeRunnable()
        {
        }

        @Override
        public void run()
        {
            refreshEvents();
        }
    }

    /**
     * A new RegnumAPI is made for each request. On success the reply replaces arrayFromServer and
     * is regrouped and shown; onError leaves the current list on screen as it was.
     */
    private void refreshEvents()
    {
        RegnumAPI regnumAPI = new RegnumAPI();
        regnumAPI.getEventForServer(selectedServerIndex, new RegnumAPI.OnGetEventListener()
        {
            @Override
            public void onArrayEvents(ArrayList<Event> arrayEventFromServer)
            {
                arrayFromServer = arrayEventFromServer;
                filterDatas();
                notifyAdapterChangedOnMainThread();
            }

            @Override
            public void onError(String error)
            {

            }
        });
    }

    /**
     * Builds arrayEvents from arrayFromServer in three passes: group the events by timestamp,
     * replace qualifying gem groups with a wish event, then flatten the groups back in order.
     */
    private void filterDatas()
    {
        // filter by unique timestamp - create header object
        ArrayList<Header> arrayHeaders = new ArrayList<>();
        // Headers keep the order in which their timestamps first appear, and each event joins the
        // header whose title equals its timestamp as text. Example: timestamps 100, 200, 100 give
        // header "100" with two events and "200" with one, so the flattened list reads 100, 100,
        // 200.
        for (Event event : this.arrayFromServer)
        {
            String eventTimeStamp = "" + event.timestamp;
            boolean existingHeader = false;
            for (Header header : arrayHeaders)
            {
                if (header.headerTitle.equals(eventTimeStamp))
                {
                    header.headerArray.add(event);
                    existingHeader = true;
                    break;
                }
            }
            if (!existingHeader)
            {
                Header header = new Header();
                header.headerTitle = eventTimeStamp;
                header.headerArray = new ArrayList<>();
                header.headerArray.add(event);
                arrayHeaders.add(header);
            }
        }

        // collect gem events per header - if there are four, replace them by a wish event
        for (Header header : arrayHeaders)
        {
            // Only a header with four or more events can hold four gem events, so smaller ones are
            // skipped.
            if (header.headerArray.size() > 3)
            {
                ArrayList<String> arrayGemNames = new ArrayList<>();
                ArrayList<Event> arrayEventsPlayers = new ArrayList<>();
                ArrayList<Event> arrayEventsGem = new ArrayList<>();
                long timeStampEvents = 0;
                for (Event event : header.headerArray)
                {
                    // Any what containing "gem" counts, and element 1 of its underscore split is
                    // taken as the realm name, so such values need at least one underscore; for
                    // example "gem_ignis" yields "ignis".
                    if (event.what.contains("gem"))
                    {
                        String[] splitArray = event.what.split("_");
                        arrayGemNames.add(splitArray[1]);
                        // All events in one header share a timestamp, so keeping the last gem's
                        // value gives the wish event the header's timestamp.
                        timeStampEvents = event.timestamp;
                    } else arrayEventsPlayers.add(event);
                }
                // Any other gem count, or gems of all three realms, leaves the header as it was,
                // gem events included.
                if (arrayGemNames.size() == 4 && new HashSet<>(arrayGemNames).size() < 3)
                {
                    // From here on, the header holds only its non-gem events, and the wish is
                    // appended after them.
                    header.headerArray = arrayEventsPlayers;
                    ArrayList<String> arrayFilteredGems = new ArrayList<>();
                    HashSet<String> hashGems = new HashSet<>();
                    hashGems.addAll(arrayGemNames);
                    arrayFilteredGems.addAll(hashGems);
                    ArrayList<String> arrayStoneList = new ArrayList<>();
                    arrayStoneList.add("alsius");
                    arrayStoneList.add("ignis");
                    arrayStoneList.add("syrtis");
                    // The wish value is the first realm, in the order alsius, ignis, syrtis, that
                    // has no gem. Example: gems ignis, ignis, syrtis, syrtis leave [alsius] and
                    // give alsius; four ignis gems leave [alsius, syrtis] and also give alsius.
                    arrayStoneList.removeAll(arrayFilteredGems);
                    Event wish = new Event();
                    wish.timestamp = timeStampEvents;
                    wish.what = "wish";
                    wish.value = arrayStoneList.get(0);
                    header.headerArray.add(wish);
                }
            }
        }
        // A new list is built rather than clearing the old one, which the adapter keeps holding
        // until the UI thread hands it this one.
        arrayEvents = new ArrayList<>();
        for (Header header : arrayHeaders)
        {
            for (Event event : header.headerArray)
            {
                arrayEvents.add(event);
            }
        }
    }

    /**
     * The caller is the RegnumAPI callback, on whatever thread it arrives; both the list hand-over
     * and notifyDataSetChanged run on the UI thread, and notifyDataSetChanged rebinds every row.
     */
    private void notifyAdapterChangedOnMainThread()
    {
        // update recycler view on the main thread
        EventActivity.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                eventAdapter.setDisplayArray(arrayEvents);
                eventAdapter.notifyDataSetChanged();
            }
        });
    }

    public void alertPickServer()
    {
        // Row positions 0, 1, 2 are stored directly as selectedServerIndex, so this order must
        // match the values of Server_Ra, Server_Haven and Server_Valhalla; an index matching none
        // leaves the title unchanged but still refreshes with that index.
        final CharSequence[] items = {"Ra", "Haven", "Valhalla"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a server");
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int i)
            {
                selectedServerIndex = i;
                // menu is set by onCreateOptionsMenu, which runs before the server item can be
                // tapped to open this dialog.
                MenuItem menuItem = menu.findItem(R.id.menu_server);
                switch (selectedServerIndex)
                {
                    case Server_Ra:
                        menuItem.setTitle("Ra");
                        break;
                    case Server_Haven:
                        menuItem.setTitle("Haven");
                        break;
                    case Server_Valhalla:
                        menuItem.setTitle("Valhalla");
                        break;
                }
                // Queues the refresh 300 ms out, replacing any refresh already waiting.
                askRefreshEventsAfterMillis(300);
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_status_activity, menu);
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
            case R.id.menu_server:
                alertPickServer();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Drawer objects are built in setupNavigationDrawer, called from onCreate, before the
     * lifecycle callbacks below use mDrawerToggle.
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
        // Each index either closes the drawer or leaves this screen; when another screen is
        // started, finish follows so this one does not stay in the back stack.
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
                        startActivity(new Intent(EventActivity.this, BossRespawnSummaryActivity.class));
                        mDrawerLayout.closeDrawers();
                        finish();
                        break;
                    case Menu_Jewelry: // Jewelry screen
                        startActivity(new Intent(EventActivity.this, JewelrySummaryActivity.class));
                        mDrawerLayout.closeDrawers();
                        finish();
                        break;
                    case Menu_Event: // Events screen
                        mDrawerLayout.closeDrawers();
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
        // Registers the toggle so that drawer slides drive its indicator and the callbacks above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }
}
