/*
 * Shows live war status for one selected server: a map with ownership flags drawn over a base
 * image, a grid of gem icons, a refresh countdown in the action bar and the time until the next
 * boss. onResume starts a countdown that ticks every 200 ms on mHandler; when it reaches zero the
 * tick posts GetWarDataRunnable, and the RegnumAPI reply stores arrayWarzones, redraws the map and
 * gems, and starts a 10 second countdown again if the screen is still resumed. onPause and onStop
 * cancel both pending runnables. Each tick also refreshes the boss text, whose date comes from
 * BossHelper through findNextBoss. The server dialog changes selectedServerIndex, which picks the
 * entry of arrayWarzones that both drawing methods read.
 */
package com.melvinix.warstatus.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.melvinix.warstatus.Activity.Boss.BossRespawnSummaryActivity;
import com.melvinix.warstatus.Activity.Events.EventActivity;
import com.melvinix.warstatus.Activity.Jewelry.JewelrySummaryActivity;
import com.melvinix.warstatus.Adapters.NavigationAdapter;
import com.melvinix.warstatus.BroadCastReceiver.MyBroadCastReceiver;
import com.melvinix.warstatus.Classes.BossHelper;
import com.melvinix.warstatus.Classes.Constants;
import com.melvinix.warstatus.Objects.Warzone;
import com.melvinix.warstatus.R;
import com.melvinix.warstatus.Rest.RegnumAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StatusActivity extends AppCompatActivity implements Constants {

    /**
     * Milliseconds between countdown ticks; refreshCounterLabel subtracts a fixed 0.2 seconds per
     * tick, so the two values must change together (200 ms matches 0.2 s).
     */
    final static int Refresh_Screen_Interval = 200;
    /**
     * Seconds to wait before the next war data request, used after each reply or error and after a
     * server is picked.
     */
    final static int Refresh_Map_Interval = 10;

    /**
     * Last list from RegnumAPI, indexed by selectedServerIndex; it stays null until the first
     * reply, and drawGems and drawImageForWarzone read it, so they are called only from that reply
     * or behind a null check.
     */
    ArrayList<Warzone> arrayWarzones;

    /**
     * One instance each, so removeCallbacks cancels exactly what was posted before.
     */
    RefreshCounterRunnable refreshCounterRunnable;
    GetWarDataRunnable getWarDataRunnable;

    /**
     * Created in onCreate on the main thread, so every runnable posted here runs on the main
     * thread too.
     */
    Handler mHandler;
    Menu menu;
    TextView textBossTime;
    RecyclerView recyclerViewNavigation;
    /**
     * Seconds left before the next request, lowered in 0.2 steps and never below 0.
     */
    double countdown;
    String nextBossName;
    /**
     * Each holds the second entry of that boss's list; nextBossDate is the earliest of the three.
     */
    Date dateNextTk,dateNextDaen,dateNextEvendim, nextBossDate;

    ImageView imageWarMap;
    ImageView gem_alsius_a1;
    ImageView gem_alsius_a2;
    ImageView gem_alsius_s1;
    ImageView gem_alsius_s2;
    ImageView gem_alsius_i1;
    ImageView gem_alsius_i2;
    ImageView gem_syrtis_a1;
    ImageView gem_syrtis_a2;
    ImageView gem_syrtis_s1;
    ImageView gem_syrtis_s2;
    ImageView gem_syrtis_i1;
    ImageView gem_syrtis_i2;
    ImageView gem_ignis_a1;
    ImageView gem_ignis_a2;
    ImageView gem_ignis_s1;
    ImageView gem_ignis_s2;
    ImageView gem_ignis_i1;
    ImageView gem_ignis_i2;

    /**
     * Holds the position tapped in the server dialog, which is used both as a Server_* constant
     * and as an index into arrayWarzones, so the dialog order Ra, Haven, Valhalla must match both.
     */
    int selectedServerIndex;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private NavigationAdapter navigationAdapter;


    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_statuscontroller);

        // The completion callback is empty; the banner request below is made without waiting for
        // it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}});

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        this.setTitle("War Status");

        setupNavigationDrawer();

        mHandler = new Handler();

        refreshCounterRunnable = new RefreshCounterRunnable();
        getWarDataRunnable = new GetWarDataRunnable();

        textBossTime = findViewById(R.id.textNextBoss);

        gem_alsius_a1 = findViewById(R.id.gem_alsius_a1);
        gem_alsius_a2 = findViewById(R.id.gem_alsius_a2);
        gem_alsius_s1 = findViewById(R.id.gem_alsius_s1);
        gem_alsius_s2 = findViewById(R.id.gem_alsius_s2);
        gem_alsius_i1 = findViewById(R.id.gem_alsius_i1);
        gem_alsius_i2 = findViewById(R.id.gem_alsius_i2);
        gem_syrtis_a1 = findViewById(R.id.gem_syrtis_a1);
        gem_syrtis_a2 = findViewById(R.id.gem_syrtis_a2);
        gem_syrtis_s1 = findViewById(R.id.gem_syrtis_s1);
        gem_syrtis_s2 = findViewById(R.id.gem_syrtis_s2);
        gem_syrtis_i1 = findViewById(R.id.gem_syrtis_i1);
        gem_syrtis_i2 = findViewById(R.id.gem_syrtis_i2);
        gem_ignis_a1 = findViewById(R.id.gem_ignis_a1);
        gem_ignis_a2 = findViewById(R.id.gem_ignis_a2);
        gem_ignis_s1 = findViewById(R.id.gem_ignis_s1);
        gem_ignis_s2 = findViewById(R.id.gem_ignis_s2);
        gem_ignis_i1 = findViewById(R.id.gem_ignis_i1);
        gem_ignis_i2 = findViewById(R.id.gem_ignis_i2);


        imageWarMap = findViewById(R.id.imageWarMap);


        // onResume overwrites this with 0 before the first tick.
        countdown = Refresh_Map_Interval;

        // Ra is the server shown until another one is picked from the menu.
        selectedServerIndex = Server_Ra;

        // Explicit broadcast to MyBroadCastReceiver with the action "RegnumStartAlarm", sent on
        // every onCreate.
        Intent broadCastIntent = new Intent(this, MyBroadCastReceiver.class);
        broadCastIntent.setAction("RegnumStartAlarm");
        this.sendBroadcast(broadCastIntent);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A zero countdown makes the first tick clamp to 0 and post the fetch at once, so fresh
        // data is requested on every resume.
        askGetNewDataAfter(0);
        // Looks up the boss schedule again on every resume.
        findNextBoss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing both ends the tick chain and any queued fetch; a request already sent still
        // answers, and its callback checks the lifecycle before restarting the countdown.
        mHandler.removeCallbacks(refreshCounterRunnable);
        mHandler.removeCallbacks(getWarDataRunnable);
    }


    @Override
    public void onStop() {
        super.onStop();
        //Remove the pending callbacks
        mHandler.removeCallbacks(refreshCounterRunnable);
        mHandler.removeCallbacks(getWarDataRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each onArray callback keeps the element at index 1, so every list must hold at least two
     * dates. onError does nothing, so the dates keep their earlier values, and onFinish needs all
     * three set.
     */
    private void findNextBoss(){
        BossHelper bHelp = new BossHelper();
        bHelp.getLatestBossFromServer(this, new BossHelper.OnGetAllBossArrayListener() {
            @Override
            public void onArrayTK(ArrayList<Date> bossListTK) {
                dateNextTk = bossListTK.get(1);
            }

            @Override
            public void onArrayDaen(ArrayList<Date> bossListDaen) {
                dateNextDaen = bossListDaen.get(1);
            }

            @Override
            public void onArrayEvendim(ArrayList<Date> bossListEvendim) {
                dateNextEvendim = bossListEvendim.get(1);
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onFinish() {
                // Three-way minimum. Example: Thorkul 10:00, Daen 12:00, Evendim 09:00: Thorkul is
                // before Daen but not before Evendim, so Evendim is chosen. On equal dates before
                // is false, so the later-checked boss wins the tie.
                if(dateNextTk.before(dateNextDaen)){
                    if(dateNextTk.before(dateNextEvendim)){
                        nextBossName = Boss_Name_Thorkul;
                        nextBossDate = dateNextTk;
                    }else {
                        nextBossName = Boss_Name_Evendim;
                        nextBossDate = dateNextEvendim;
                    }
                } else {
                    if(dateNextDaen.before(dateNextEvendim)){
                        nextBossName = Boss_Name_Daen;
                        nextBossDate = dateNextDaen;
                    }else {
                        nextBossName = Boss_Name_Evendim;
                        nextBossDate = dateNextEvendim;
                    }
                }
                // Shows the result right away instead of waiting for the next tick.
                displayNextBossTime();
            }
        });
    }

    /**
     * Called on every tick. Until the first onFinish, nextBossDate is null and nothing is shown.
     * While the stored date is in the past, each tick starts another lookup, until a reply sets a
     * later date.
     */
    private void displayNextBossTime(){

        BossHelper bossHelper = new BossHelper();

        if (nextBossDate != null) {
        if (nextBossDate.before(Calendar.getInstance().getTime())) {
            findNextBoss();
        } else {
            // Full weekday name, day, full month name, year and 24-hour time in the default
            // locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM yyyy HH:mm:ss");
            // The remaining time comes from BossHelper, with the exact date on a second line in
            // brackets.
            textBossTime.setText(nextBossName + " in " + bossHelper.getDateUntilWithSeconds(nextBossDate) + "\n(" + sdf.format(nextBossDate) + ")");
            }
        }
    }


    /**
     * Sets the countdown and runs one tick at once; that tick either schedules the next tick or,
     * at zero, the fetch. Calling it while a chain is running restarts the count, because
     * askRefreshCounter drops the pending tick before posting.
     */
    private void askGetNewDataAfter(int seconds){
        countdown = seconds;
        refreshCounterLabel();
    }

    /**
     * A new RegnumAPI per request. Both callbacks restart the countdown, so the tick chain, which
     * stops at zero, only continues once a reply or an error arrives.
     */
    private void getWarData(){
        RegnumAPI api = new RegnumAPI();
        api.getDataFromServer( new RegnumAPI.OnWarDataListener() {
            @Override
            public void onArrayWarzonesFound( ArrayList<Warzone> arrayOfWarzones ) {
                arrayWarzones = arrayOfWarzones;
                // The map is drawn before the gems; both read the entry at selectedServerIndex.
                drawImageForWarzone();
                drawGems();
                // A reply that comes while the screen is paused leaves the countdown stopped;
                // onResume starts it again.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                    askGetNewDataAfter(Refresh_Map_Interval);
            }

            @Override
            public void onError(String error) {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                    askGetNewDataAfter(Refresh_Map_Interval);
            }
        } );
    }

    /**
     * Removing before posting keeps at most one pending tick, even when a tick chain is restarted
     * from elsewhere.
     */
    private void askRefreshCounter(){
        mHandler.removeCallbacks(refreshCounterRunnable);
        mHandler.postDelayed(refreshCounterRunnable, Refresh_Screen_Interval);
    }

    public class RefreshCounterRunnable implements Runnable {
        @Override
        public void run() {
            refreshCounterLabel();
        }
    }

    /**
     * The countdown drops by 0.2 per tick rather than by measured time, so from 10 it takes about
     * 50 ticks, roughly 10 seconds. Clamping keeps the title from showing a negative number.
     */
    private void refreshCounterLabel(){
        double newCountdown = countdown - 0.2;
        countdown = newCountdown < 0 ? 0 : newCountdown;

        // Ticks already run on the main thread, where runOnUiThread runs the action at once. %.0f
        // rounds, so 9.8 shows "10s" and 0.4 shows "0s".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = String.format("War Status refresh in %.0fs", countdown);
                getSupportActionBar().setTitle(title);
            }
        });

        // At zero the fetch is posted with no delay and no tick is scheduled, so the title stays
        // at 0s and the boss text is not refreshed until the reply or error restarts the
        // countdown.
        if(countdown <= 0){
            mHandler.removeCallbacks(getWarDataRunnable);
            mHandler.postDelayed(getWarDataRunnable, 0);
        } else {
            askRefreshCounter();
        }
        // The boss text is refreshed on every tick, including the last one before a fetch.
        displayNextBossTime();
    }

    public class GetWarDataRunnable implements Runnable{
        @Override
        public void run() {
            getWarData();
        }
    }

    /**
     * For each of the six gem slots, two per realm, exactly one of three views is shown by the
     * owner string: "alsius", "syrtis", and any other value shows the Ignis view. Every gem field
     * of the chosen Warzone must be non-null, since equals is called on it.
     */
    private void drawGems(){

        Warzone warzone = arrayWarzones.get(selectedServerIndex);

        if(warzone.gem_alsius_1.equals("alsius")){
            gem_alsius_a1.setVisibility(View.VISIBLE);
            gem_syrtis_a1.setVisibility(View.GONE);
            gem_ignis_a1.setVisibility(View.GONE);
        } else if(warzone.gem_alsius_1.equals("syrtis")){
            gem_alsius_a1.setVisibility(View.GONE);
            gem_syrtis_a1.setVisibility(View.VISIBLE);
            gem_ignis_a1.setVisibility(View.GONE);
        } else {
            gem_alsius_a1.setVisibility(View.GONE);
            gem_syrtis_a1.setVisibility(View.GONE);
            gem_ignis_a1.setVisibility(View.VISIBLE);
        }

        if(warzone.gem_alsius_2.equals("alsius")){
            gem_alsius_a2.setVisibility(View.VISIBLE);
            gem_syrtis_a2.setVisibility(View.GONE);
            gem_ignis_a2.setVisibility(View.GONE);
        } else if(warzone.gem_alsius_2.equals("syrtis")){
            gem_alsius_a2.setVisibility(View.GONE);
            gem_syrtis_a2.setVisibility(View.VISIBLE);
            gem_ignis_a2.setVisibility(View.GONE);
        } else {
            gem_alsius_a2.setVisibility(View.GONE);
            gem_syrtis_a2.setVisibility(View.GONE);
            gem_ignis_a2.setVisibility(View.VISIBLE);
        }


        if(warzone.gem_syrtis_1.equals("alsius")){
            gem_alsius_s1.setVisibility(View.VISIBLE);
            gem_syrtis_s1.setVisibility(View.GONE);
            gem_ignis_s1.setVisibility(View.GONE);
        } else if(warzone.gem_syrtis_1.equals("syrtis")){
            gem_alsius_s1.setVisibility(View.GONE);
            gem_syrtis_s1.setVisibility(View.VISIBLE);
            gem_ignis_s1.setVisibility(View.GONE);
        } else {
            gem_alsius_s1.setVisibility(View.GONE);
            gem_syrtis_s1.setVisibility(View.GONE);
            gem_ignis_s1.setVisibility(View.VISIBLE);
        }

        if(warzone.gem_syrtis_2.equals("alsius")){
            gem_alsius_s2.setVisibility(View.VISIBLE);
            gem_syrtis_s2.setVisibility(View.GONE);
            gem_ignis_s2.setVisibility(View.GONE);
        } else if(warzone.gem_syrtis_2.equals("syrtis")){
            gem_alsius_s2.setVisibility(View.GONE);
            gem_syrtis_s2.setVisibility(View.VISIBLE);
            gem_ignis_s2.setVisibility(View.GONE);
        } else {
            gem_alsius_s2.setVisibility(View.GONE);
            gem_syrtis_s2.setVisibility(View.GONE);
            gem_ignis_s2.setVisibility(View.VISIBLE);
        }


        if(warzone.gem_ignis_1.equals("alsius")){
            gem_alsius_i1.setVisibility(View.VISIBLE);
            gem_syrtis_i1.setVisibility(View.GONE);
            gem_ignis_i1.setVisibility(View.GONE);
        } else if(warzone.gem_ignis_1.equals("syrtis")){
            gem_alsius_i1.setVisibility(View.GONE);
            gem_syrtis_i1.setVisibility(View.VISIBLE);
            gem_ignis_i1.setVisibility(View.GONE);
        } else {
            gem_alsius_i1.setVisibility(View.GONE);
            gem_syrtis_i1.setVisibility(View.GONE);
            gem_ignis_i1.setVisibility(View.VISIBLE);
        }

        if(warzone.gem_ignis_2.equals("alsius")){
            gem_alsius_i2.setVisibility(View.VISIBLE);
            gem_syrtis_i2.setVisibility(View.GONE);
            gem_ignis_i2.setVisibility(View.GONE);
        } else if(warzone.gem_ignis_2.equals("syrtis")){
            gem_alsius_i2.setVisibility(View.GONE);
            gem_syrtis_i2.setVisibility(View.VISIBLE);
            gem_ignis_i2.setVisibility(View.GONE);
        } else {
            gem_alsius_i2.setVisibility(View.GONE);
            gem_syrtis_i2.setVisibility(View.GONE);
            gem_ignis_i2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new bitmap on each call: the base map, then twelve flags, four per realm. Flag
     * width is 12.5 percent of the base width, that is width divided by 8 and truncated, and
     * height keeps the aspect ratio of ignis_shadow. Example: base 800 px wide and ignis_shadow
     * 100 by 50 gives ratio 2, flags 100 by 50. All three flags use that size, whatever the ratio
     * of the other two images.
     */
    public void drawImageForWarzone(){


        Warzone warzone = arrayWarzones.get(selectedServerIndex);
        Bitmap bmpScale = BitmapFactory.decodeResource(getResources(), R.drawable.warzone);
        Bitmap bmpIgnis = BitmapFactory.decodeResource(getResources(), R.drawable.ignis_shadow);
        Bitmap bmpSyrtis = BitmapFactory.decodeResource(getResources(), R.drawable.syrtis_shadow);
        Bitmap bmpAlsius = BitmapFactory.decodeResource(getResources(), R.drawable.alsius_shadow);

        double flag_width_percent = 12.5;
        double fractNormal = ((double) bmpIgnis.getWidth()/bmpIgnis.getHeight());
        double flag_normal_width = (int)(bmpScale.getWidth()/(100/flag_width_percent));
        double flag_normal_height = (int)(flag_normal_width/fractNormal);

        Bitmap bmpFlagAlsius = imageWithImage(bmpAlsius, (int)(flag_normal_width), (int)(flag_normal_height));
        Bitmap bmpFlagIgnis = imageWithImage(bmpIgnis, (int)(flag_normal_width), (int)(flag_normal_height));
        Bitmap bmpFlagSyrtis = imageWithImage(bmpSyrtis, (int)(flag_normal_width), (int)(flag_normal_height));
        // The order here must match the indices from flagForOwner: 0 Alsius, 1 Ignis, 2 Syrtis.
        ArrayList<Bitmap> flags = new ArrayList();
        flags.add(bmpFlagAlsius);
        flags.add(bmpFlagIgnis);
        flags.add(bmpFlagSyrtis);

        // A blank ARGB_8888 bitmap the size of the base map, with the base drawn at the origin
        // before any flag.
        Bitmap bmOverlay = Bitmap.createBitmap(bmpScale.getWidth(), bmpScale.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmpScale, 0, 0, null);

        // Syrtis flags

            //Syrtis Door
            Bitmap bmpFlagSyrtisDoor = flags.get(flagForOwner(warzone.realmSyrtis.door));
            // Both x and y are percentages of the base width, minus half the flag size, so the
            // flag is centred on the point. Example: base width 800, flag 100 by 50: x = 312 - 50
            // = 262, y = 576 - 25 = 551.
            canvas.drawBitmap(bmpFlagSyrtisDoor, (int)((bmpScale.getWidth()/100.0*39)-(flag_normal_width/2)), (int)((bmpScale.getWidth()/100.0*72)-(flag_normal_height/2)), null);

            //Syrtis Castle
            Bitmap bmpFlagSyrtisCastle = flags.get(flagForOwner(warzone.realmSyrtis.castle));
            canvas.drawBitmap(bmpFlagSyrtisCastle, (int)((bmpScale.getWidth()/100.0*71)-(flag_normal_width/2)), (int)((bmpScale.getWidth()/100.0*90)-(flag_normal_height/2)), null);

            //Syrtis Fort A
            Bitmap bmpFlagSyrtisFortA = flags.get(flagForOwner(warzone.realmSyrtis.fortA));
            canvas.drawBitmap(bmpFlagSyrtisFortA, (int)((bmpScale.getWidth()/100.0*51)-(flag_normal_width/2)), (int)((bmpScale.getWidth()/100.0*54)-(flag_normal_height/2)), null);

            //Syrtis Fort B
            Bitmap bmpFlagSyrtisFortB = flags.get(flagForOwner(warzone.realmSyrtis.fortB));
            canvas.drawBitmap(bmpFlagSyrtisFortB, (int)((bmpScale.getWidth()/100.0*24)-(flag_normal_width/2)), (int)((bmpScale.getWidth()/100.0*53)-(flag_normal_height/2)), null);

        // Alsius flags

            //Alsius Door
            Bitmap bmpFlagAlsiusDoor = flags.get(flagForOwner(warzone.realmAlsius.door));
            canvas.drawBitmap(bmpFlagAlsiusDoor, (int)((bmpScale.getWidth()/100.0*26)-(flag_normal_width/2)), (int)((bmpScale.getWidth()/100.0*28)-(flag_normal_height/2)), null);

            //Alsius Castle
            Bitmap bmpFlagAlsiusCastle = flags.get(flagForOwner(warzone.realmAlsius.castle));
            canvas.drawBitmap(bmpFlagAlsiusCastle, (int)((bmpScale.getWidth()/100.0*49)-(flag_normal_width/2)), (int)((bmpScale.getWidth()/100.0*6)-(flag_normal_height/2)), null);

            //Alsius Fort B
            Bitmap bmpFlagAlsiusFortB = flags.get(flagForOwner(warzone.realmAlsius.fortB));
            canvas.drawBitmap(bmpFlagAlsiusFortB, (int)((bmpScale.getWidth()/100.0*47)-(flag_normal_width/2)), (int)((bmpScale.getWidth()/100.0*36)-(flag_normal_height/2)), null);

            //Alsius Fort A
            Bitmap bmpFlagAlsiusFortA = flags.get(flagForOwner(warzone.realmAlsius.fortA));
            canvas.drawBitmap(bmpFlagAlsiusFortA, (int)((bmpScale.getWidth()/100.0*22)-(flag_normal_width/2)),(int)((bmpScale.getWidth()/100.0*36)-(flag_normal_height/2)), null);

        // Ignis flags

            //Ignis Door
            Bitmap bmpFlagIgnisDoor = flags.get(flagForOwner(warzone.realmIgnis.door));
            canvas.drawBitmap(bmpFlagIgnisDoor, (int)((bmpScale.getWidth()/100.0*81)-(flag_normal_width/2)), (int)((bmpScale.getWidth()/100.0*25)-(flag_normal_height/2)), null);

            //Ignis Castle
            Bitmap bmpFlagIgnisCastle = flags.get(flagForOwner(warzone.realmIgnis.castle));
            canvas.drawBitmap(bmpFlagIgnisCastle, (int)((bmpScale.getWidth()/100.0*94)-(flag_normal_width/2)), (int)((bmpScale.getWidth()/100.0*49)-(flag_normal_height/2)), null);

            //Ignis Fort A
            Bitmap bmpFlagIgnisFortA = flags.get(flagForOwner(warzone.realmIgnis.fortA));
            canvas.drawBitmap(bmpFlagIgnisFortA, (int)((bmpScale.getWidth()/100.0*70)-(flag_normal_width/2)), (int)((bmpScale.getWidth()/100.0*36)-(flag_normal_height/2)), null);

            //Ignis Fort B
            Bitmap bmpFlagIgnisFortB = flags.get(flagForOwner(warzone.realmIgnis.fortB));
            canvas.drawBitmap(bmpFlagIgnisFortB, (int)((bmpScale.getWidth()/100.0*63)-(flag_normal_width/2)), (int)((bmpScale.getWidth()/100.0*19)-(flag_normal_height/2)), null);

        // The composed bitmap replaces whatever the view showed before.
        imageWarMap.setImageBitmap(bmOverlay);
    }
   
    /**
     * Turns an owner string into an index in the flags list; unlike drawGems, whose fallback is
     * the Ignis view, any value other than "alsius" or "ignis" gets index 2. A null owner throws.
     */
    private int flagForOwner(String owner){
        if(owner.equals("alsius")) return 0;
        if(owner.equals("ignis")) return 1;
        // Default to SYRTIS
        return 2;
    }

    /**
     * The dialog reports the tapped item position as which, stored directly as the server index.
     */
    public void alertPickServer(){

        CharSequence[] serversList = {"Ra", "Haven", "Valhalla"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a server");
        builder.setItems(serversList, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedServerIndex = which;
                // menu is set in onCreateOptionsMenu, which must have run before the dialog can be
                // opened from that menu.
                MenuItem item = menu.findItem(R.id.menu_server);
                switch (selectedServerIndex){
                    case Server_Ra:
                        item.setTitle("Ra");
                        break;
                    case Server_Haven:
                        item.setTitle("Haven");
                        break;
                    case Server_Valhalla:
                        item.setTitle("Valhalla");
                        break;
                }
                // Redraw for the selected server and restart the refresh countdown
                if (arrayWarzones != null) {
                    drawImageForWarzone();
                    drawGems();
                }
                // arrayWarzones holds every server, so the redraw needs no request; this only
                // resets the wait before the next one. A reply already in flight will restart the
                // countdown again when it arrives.
                askGetNewDataAfter(Refresh_Map_Interval);
                dialog.dismiss();
            }
        }).show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_status_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first, and a handled tap is not looked at
        // further.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        int id = item.getItemId();

        if (id == R.id.menu_server) {
            alertPickServer();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle indicator with the drawer after restored state is applied.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // The toggle is told about the new configuration so its indicator matches it.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }



    /* MENUS CLICKS */
    private void setupNavigationDrawer() {
        // The adapter reports the tapped index. Menu_Status only closes the drawer, since this
        // screen is the status screen; the other entries start their screen and then close the
        // drawer.
        navigationAdapter = new NavigationAdapter(this, new NavigationAdapter.NavigationAdapterListener() {
            @Override
            public void clickedMenuIndex(View view, int index) {
                switch (index){
                    case Menu_Status:
                        mDrawerLayout.closeDrawers();
                        break;
                    case Menu_Boss:
                        Intent bossSummaryIntent = new Intent(StatusActivity.this, BossRespawnSummaryActivity.class);
                        startActivity(bossSummaryIntent);
                        mDrawerLayout.closeDrawers();
                        break;
                    case Menu_Jewelry:
                        Intent jewelryIntent = new Intent(StatusActivity.this, JewelrySummaryActivity.class);
                        startActivity(jewelryIntent);
                        mDrawerLayout.closeDrawers();
                        break;
                    case Menu_Event:
                        Intent eventIntent = new Intent(StatusActivity.this, EventActivity.class);
                        startActivity(eventIntent);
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
        // Enables the home button so its taps reach onOptionsItemSelected and the drawer toggle.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Replaces the countdown title with the activity title set in onCreate, until the
                // next tick writes the countdown again.
                getSupportActionBar().setTitle(getTitle());
                invalidateOptionsMenu(); // call onPrepareOptionsMenu()
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(getTitle());
                invalidateOptionsMenu(); // call onPrepareOptionsMenu()
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

    }

    /**
     * Scales to the exact size given, with filtering on, so the aspect ratio is the caller's
     * concern.
     */
    private Bitmap imageWithImage(Bitmap image, int width, int height) {
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

}
