/*
 * Shows one boss's full list of respawn dates and a live countdown to its next respawn. onCreate
 * reads which boss to show from the launching intent and wires up the list and the ad. onResume
 * sets the boss name and images, fetches dates from the server and starts a 200 ms handler loop.
 * The server listener keeps only the date list for the selected boss; when it finishes, it feeds
 * that list to the adapter and takes its second date as the countdown target. Each tick shows the
 * time left until that target passes, then a new fetch begins, and onPause and onStop cancel the
 * pending tick.
 */
package com.melvinix.warstatus.Activity.Boss;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.melvinix.warstatus.Adapters.BossFullAdapter;
import com.melvinix.warstatus.Classes.BossHelper;
import com.melvinix.warstatus.Classes.Constants;
import com.melvinix.warstatus.R;

import java.util.ArrayList;
import java.util.Date;

public class BossRespawnFullActivity extends AppCompatActivity  implements Constants{

    /**
     * Countdown target, which stays null until the first fetch finishes, so ticks before then only
     * reschedule themselves.
     */
    Date nextBossDate;
    /**
     * Replaced wholesale by whichever listener callback matches selectedBoss, and then handed to
     * the adapter in onFinish.
     */
    ArrayList arrayBoss;
    RecyclerView recyclerBossFull;
    BossFullAdapter bossFullAdapter;

    TextView textBossName;
    TextView textTimeRemain;
    ImageView imageRealmShield;
    ImageView imageBoss;

    /**
     * Boss name from the intent extra, compared against the three boss constants to pick the
     * texts, the images and which server list to keep; a name matching none of them leaves the
     * views and the date list unchanged.
     */
    String selectedBoss;

    private AdView mAdView;

    Handler mHandler;
    DisplayNextBossTimeRunnable displayNextBossTimeRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while the countdown is on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_bossrespawnfull);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        setTitle("Every Respawn Dates");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mHandler = new Handler();
        displayNextBossTimeRunnable = new DisplayNextBossTimeRunnable();

        arrayBoss = new ArrayList();
        imageBoss = findViewById(R.id.imageFullBoss);
        imageRealmShield  = findViewById(R.id.imageRealmShieldFull);
        textBossName  = findViewById(R.id.textBossNameFull);
        textTimeRemain = findViewById(R.id.textTimeFull);

        recyclerBossFull = findViewById(R.id.recycleFullBoss);
        recyclerBossFull.setLayoutManager(new LinearLayoutManager(BossRespawnFullActivity.this, LinearLayoutManager.VERTICAL, false));
        bossFullAdapter = new BossFullAdapter();
        recyclerBossFull.setAdapter(bossFullAdapter);

        // getExtras() must be non-null, so this screen expects to be started with a kSelectedBoss
        // extra, as the summary screen's row clicks do.
        selectedBoss = getIntent().getExtras().getString(kSelectedBoss);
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
        if(selectedBoss.equals(Boss_Name_Thorkul)) {
            textBossName.setText(Boss_Name_Thorkul);
            imageBoss.setImageResource(R.drawable.thorkul);
            imageRealmShield.setImageResource(R.drawable.alsius_shadow);
        } else if(selectedBoss.equals(Boss_Name_Daen)) {
            textBossName.setText(Boss_Name_Daen);
            imageBoss.setImageResource(R.drawable.daen_rha);
            imageRealmShield.setImageResource(R.drawable.ignis_shadow);
        } else if(selectedBoss.equals(Boss_Name_Evendim)) {
            textBossName.setText(Boss_Name_Evendim);
            imageBoss.setImageResource(R.drawable.evendim);
            imageRealmShield.setImageResource(R.drawable.syrtis_shadow);
        }
        // Fetches first and then starts ticking; the tick does nothing but reschedule until the
        // fetch fills nextBossDate.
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
        // Clearing before posting keeps at most one tick pending, so the calls from onResume and
        // from every tick never stack into parallel loops.
        mHandler.removeCallbacks(displayNextBossTimeRunnable);
        mHandler.postDelayed(displayNextBossTimeRunnable, 200);
    }

    private void getNextBossTime() {
        BossHelper bossHelper = new BossHelper();
        bossHelper.getLatestBossFromServer(BossRespawnFullActivity.this, new BossHelper.OnGetAllBossArrayListener() {
            @Override
            public void onArrayTK(ArrayList<Date> arrayTK) {
                if(selectedBoss.equals(Boss_Name_Thorkul))
                    arrayBoss = arrayTK;
            }

            @Override
            public void onArrayDaen(ArrayList<Date> arrayDaen) {
                if(selectedBoss.equals(Boss_Name_Daen))
                    arrayBoss = arrayDaen;
            }

            @Override
            public void onArrayEvendim(ArrayList<Date> arrayEvendim) {
                if(selectedBoss.equals(Boss_Name_Evendim))
                    arrayBoss = arrayEvendim;
            }

            @Override
            public void onFinish() {
                // Index 1 is used as the next respawn, so the list must hold at least two dates;
                // the whole list goes to the adapter for display.
                nextBossDate = (Date) arrayBoss.get(1);
                bossFullAdapter.setArrayDates(arrayBoss);
                notifyAdapterChangedOnMainThread();
            }

            @Override
            public void onError(String error) {

            }
        });
    }
    private void notifyAdapterChangedOnMainThread() {
        // runOnUiThread runs the notify at once when already on the UI thread and otherwise posts
        // it there, since the adapter must be notified on that thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                bossFullAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs every tick, five times a second: once the target has passed it asks the server for a
     * fresh list, and the label keeps its last text meanwhile; otherwise it writes the remaining
     * time with seconds. It always reschedules, so the loop survives a refetch. Example: target
     * 12:00:00, tick at 12:00:00.2, before() is true, so a refetch starts.
     */
    private void displayNextBossTime() {

        if(nextBossDate != null) {
            Date date = new Date();
            if(nextBossDate.before(date))
                getNextBossTime();
            else {
                BossHelper bossHelper = new BossHelper();
                textTimeRemain.setText(bossHelper.getDateUntilWithSeconds(nextBossDate));
            }
        }
        askRefreshCounter();

    }

    /**
     * Handler callback that only calls displayNextBossTime; a single instance is kept so
     * removeCallbacks can find and cancel it.
     */
    public class DisplayNextBossTimeRunnable implements Runnable {
        @Override
        public void run() {
            displayNextBossTime();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in onCreate, closes this screen and
        // returns to the one that launched it.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
