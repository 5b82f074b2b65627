/*
 * Drives the status screen's war map, server choice, next-boss label and navigation drawer, plus
 * the war data parser, using regnumwar.txt as the server's reply, which tests rewrite to set
 * owners. Flag owners are read from pixels of the map bitmap, and gem owners from which per-realm
 * gem view is visible. The screen refetches on a 10 s countdown shown in the title, so tests
 * advance the main looper to move it. Most tests start through launch, which returns only once the
 * next-boss label exists and a gem is shown.
 */
package com.melvinix.warstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.warstatus.Activity.Boss.BossRespawnSummaryActivity;
import com.melvinix.warstatus.Activity.Events.EventActivity;
import com.melvinix.warstatus.Activity.Jewelry.JewelrySummaryActivity;
import com.melvinix.warstatus.Activity.StatusActivity;
import com.melvinix.warstatus.Objects.Warzone;
import com.melvinix.warstatus.Rest.RegnumAPI;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WarMapTest extends WithServer {
    /**
     * Flag colours as drawn on the map; they are compared with pixels made opaque.
     */
    static final int ALSIUS = Color.rgb(0, 122, 255);
    static final int IGNIS = Color.RED;
    static final int SYRTIS = Color.GREEN;

    /**
     * Starts the screen from the package's launcher intent, confirming the status screen is the
     * launcher entry. It returns once a gem is visible, the sign that war data has been applied.
     */
    static StatusActivity launch() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(StatusActivity.class.getName(), launcher.getComponent().getClassName());
        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class, launcher).setup().get();
        runUntil(() -> activity.findViewById(R.id.textNextBoss) != null && !shownGems(activity).isEmpty());
        return activity;
    }

    /** The colour at a point of the map, given as percentages of the map's width, as the app places flags. */
    static int mapColourAt(Activity activity, int xPercent, int yPercent) {
        ImageView map = activity.findViewById(R.id.imageWarMap);
        Bitmap bitmap = ((BitmapDrawable) map.getDrawable()).getBitmap();
        // Both coordinates are scaled by the bitmap width. The alpha bits are forced on so a pixel
        // compares equal to the opaque colour constants.
        return bitmap.getPixel(bitmap.getWidth() * xPercent / 100, bitmap.getWidth() * yPercent / 100) | 0xFF000000;
    }

    /** The visible gem views, as "realm_slot". */
    static List<String> shownGems(Activity activity) {
        List<String> shown = new ArrayList<>();
        // Each slot has one view per realm. Reading slot by slot fixes the list's order, and the
        // tests expect one visible realm per slot.
        for (String slot : new String[] {"a1", "a2", "s1", "s2", "i1", "i2"}) {
            for (String realm : new String[] {"alsius", "syrtis", "ignis"}) {
                int id = activity.getResources().getIdentifier("gem_" + realm + "_" + slot, "id", activity.getPackageName());
                if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                    shown.add(realm + "_" + slot);
                }
            }
        }
        return shown;
    }

    static String title(AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void warMapShowsTheOwnersAndRefreshesEveryTenSeconds() throws Exception {
        StatusActivity activity = launch();
        // A fresh screen starts the countdown at 10 s.
        assertEquals("War Status refresh in 10s", title(activity));
        // Ra in the sample: Alsius fort B (47%, 36%) held by Ignis, Alsius castle (49%, 6%) by
        // Alsius, Syrtis door (39%, 72%) by Syrtis.
        assertEquals(IGNIS, mapColourAt(activity, 47, 36));
        assertEquals(ALSIUS, mapColourAt(activity, 49, 6));
        assertEquals(SYRTIS, mapColourAt(activity, 39, 72));
        assertEquals(List.of("alsius_a1", "alsius_a2", "syrtis_s1", "ignis_s2", "ignis_i1", "ignis_i2"), shownGems(activity));

        // Changing fort B's owner in the reply file has no effect on the map until the next fetch.
        String war = new String(Files.readAllBytes(new File(data, "regnumwar.txt").toPath()));
        write("regnumwar.txt", war.replaceFirst("\"alsius_fort_2_capture_point\": \"ignis\"",
                "\"alsius_fort_2_capture_point\": \"syrtis\""));
        // After 5 of the 10 s, the title says 5s and the old Ignis flag is still drawn. The map
        // turns Syrtis only after the fetch at the end of the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("War Status refresh in 5s", title(activity));
        assertEquals(IGNIS, mapColourAt(activity, 47, 36));
        runUntil(() -> mapColourAt(activity, 47, 36) == SYRTIS);
    }

    @Test
    public void serverPickRetitlesTheItemAndRedrawsForThatServer() throws Exception {
        StatusActivity activity = launch();
        // The server menu opens a list titled "Select a server", with Valhalla as item 2.
        shadowOf(activity).clickMenuItem(R.id.menu_server);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Select a server", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Valhalla", dialog.getListView().getAdapter().getItem(2).toString());
        dialog.getListView().performItemClick(null, 2, 2);

        assertEquals("Valhalla", shadowOf(activity).getOptionsMenu().findItem(R.id.menu_server).getTitle().toString());
        // Valhalla in the sample: every gem and the Alsius castle held by Ignis.
        assertEquals(List.of("ignis_a1", "ignis_a2", "ignis_s1", "ignis_s2", "ignis_i1", "ignis_i2"), shownGems(activity));
        assertEquals(IGNIS, mapColourAt(activity, 49, 6));
        // Picking an item also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nextBossLabelShowsTheEarliestRespawn() throws Exception {
        long daenRha = spawnForNextIn(4 * HOUR);
        // Daen Rha's 4 h wait is shorter than Evendim's 5 h and Thorkul's 9 h.
        writeBosses(spawnForNextIn(9 * HOUR), daenRha, spawnForNextIn(5 * HOUR));
        StatusActivity activity = launch();
        TextView label = activity.findViewById(R.id.textNextBoss);
        runUntil(() -> label.getText().length() > 0);

        // The label's first line is "boss in countdown"; the second is the respawn date in
        // brackets.
        String[] lines = label.getText().toString().split("\n");
        assertTrue(lines[0], lines[0].startsWith("Daen Rha in "));
        long next = daenRha + 109 * HOUR;
        assertEquals(next - System.currentTimeMillis(), millisOf(lines[0].substring("Daen Rha in ".length())), 2000);
        assertEquals("(" + new SimpleDateFormat("EEEE dd MMMM yyyy HH:mm:ss").format(new Date(next)) + ")", lines[1]);
    }

    /** Taps a drawer row and returns the class of the screen that this started, or null. */
    static String tapRow(Activity activity, int row) throws InterruptedException {
        RecyclerView drawer = activity.findViewById(R.id.navHome);
        runUntil(() -> drawer.findViewHolderForAdapterPosition(row) != null);
        drawer.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void drawerRowsOpenWhatEachScreenSays() throws Exception {
        StatusActivity status = launch();
        assertEquals("War Status", ((TextView) ((RecyclerView) status.findViewById(R.id.navHome))
                .findViewHolderForAdapterPosition(1).itemView).getText().toString());
        // On the status screen, row 1 is the screen itself, so tapping it starts nothing. Rows 2
        // to 4 start the boss, jewelry and events screens, and the status screen stays open.
        assertNull(tapRow(status, 1));
        assertEquals(BossRespawnSummaryActivity.class.getName(), tapRow(status, 2));
        assertEquals(JewelrySummaryActivity.class.getName(), tapRow(status, 3));
        assertEquals(EventActivity.class.getName(), tapRow(status, 4));
        assertFalse(status.isFinishing());

        Activity boss = Robolectric.buildActivity(BossRespawnSummaryActivity.class).setup().get();
        // On another screen, tapping its own row does nothing. Row 1 starts nothing but finishes
        // it, and a row for a different screen starts that screen and finishes the current one.
        assertNull(tapRow(boss, 2));
        assertFalse(boss.isFinishing());
        assertNull(tapRow(boss, 1));
        assertTrue(boss.isFinishing());
        Activity jewelry = Robolectric.buildActivity(JewelrySummaryActivity.class).setup().get();
        assertEquals(EventActivity.class.getName(), tapRow(jewelry, 4));
        assertTrue(jewelry.isFinishing());
        Activity events = Robolectric.buildActivity(EventActivity.class).setup().get();
        assertEquals(BossRespawnSummaryActivity.class.getName(), tapRow(events, 2));
        assertTrue(events.isFinishing());
    }

    @Test
    public void ownersPickTheFlagColourAndTheGemView() throws Exception {
        // Sets the Syrtis door to Alsius, the Syrtis castle to Ignis and fort 1 to neutral, plus
        // three altars, one of them neutral.
        write("regnumwar.txt", "{\"ra\": {\"capture_owners\": {\"syrtis_door_capture_point\": \"alsius\", "
                + "\"syrtis_castle_capture_point\": \"ignis\", \"syrtis_fort_1_capture_point\": \"neutral\"}, "
                + "\"gem_owners\": {\"gem_altar_alsius_1\": \"alsius\", \"gem_altar_alsius_2\": \"syrtis\", "
                + "\"gem_altar_syrtis_1\": \"neutral\"}}}");
        StatusActivity activity = launch();
        // The door at (39, 72) shows Alsius and the castle point at (71, 90) shows Ignis; the
        // pixel at (51, 54) is expected to be Syrtis.
        assertEquals(ALSIUS, mapColourAt(activity, 39, 72));
        assertEquals(IGNIS, mapColourAt(activity, 71, 90));
        assertEquals(SYRTIS, mapColourAt(activity, 51, 54));
        // The neutral Syrtis altar leaves the Ignis view visible in slot s1.
        assertEquals(List.of("alsius_a1", "syrtis_a2", "ignis_s1"), shownGems(activity).subList(0, 3));
    }

    @Test
    public void warDataComesInRaHavenValhallaOrderWithEmptyValuesForWhatIsMissing() throws Exception {
        // The file lists Valhalla before Ra and has no Haven entry.
        write("regnumwar.txt", "{\"valhalla\": {\"capture_owners\": {\"ignis_door_capture_point\": \"syrtis\"}}, "
                + "\"ra\": {\"relic_owners\": {\"realm_relic_samal\": \"alsius\"}}, \"time\": 1765960000}");
        List<Warzone> warzones = new ArrayList<>();
        new RegnumAPI().getDataFromServer(new RegnumAPI.OnWarDataListener() {
            @Override
            public void onArrayWarzonesFound(ArrayList<Warzone> found) {
                warzones.addAll(found);
            }

            @Override
            public void onError(String error) {
            }
        });
        runUntil(() -> !warzones.isEmpty());
        assertEquals("Ra", warzones.get(0).serverName);
        assertEquals("Haven", warzones.get(1).serverName);
        assertEquals("Valhalla", warzones.get(2).serverName);
        // Ra's Samal relic owner lands in realmIgnis. Fields the file omits read as empty strings,
        // not null.
        assertEquals("alsius", warzones.get(0).realmIgnis.realm_relic_samal);
        assertEquals("", warzones.get(0).realmIgnis.door);
        assertEquals("", warzones.get(1).realmIgnis.door);
        assertEquals("", warzones.get(1).gem_alsius_1);
        assertEquals("syrtis", warzones.get(2).realmIgnis.door);
        // The top-level time is set on each warzone, including Haven, which had no entry of its
        // own.
        assertEquals(1765960000L, warzones.get(1).time);
    }

    @Test
    public void failedFetchRestartsTheCountdown() throws Exception {
        // Without the file the fetch fails, and the screen restarts the 10 s countdown with no
        // gems shown.
        new File(data, "regnumwar.txt").delete();
        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class).setup().get();
        runUntil(() -> title(activity).equals("War Status refresh in 10s"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("War Status refresh in 7s", title(activity));
        assertTrue(shownGems(activity).isEmpty());
    }

    @Test
    public void aReplyWhilePausedLeavesTheCountdownStoppedUntilResume() throws Exception {
        // The war data is held back until the screen is paused.
        CountDownLatch paused = new CountDownLatch(1);
        byte[] war = Files.readAllBytes(new File(data, "regnumwar.txt").toPath());
        // The replacement handler makes the reply wait on the latch, so it can only arrive after
        // the screen is paused.
        server.removeContext("/regnumwar.txt");
        server.createContext("/regnumwar.txt", exchange -> {
            try {
                paused.await();
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so the interruption is wrapped in
                // one.
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, war.length);
            exchange.getResponseBody().write(war);
            exchange.close();
        });
        ActivityController<StatusActivity> controller = Robolectric.buildActivity(StatusActivity.class).setup().pause();
        StatusActivity activity = controller.get();
        paused.countDown();
        // The reply is still applied while paused, but the countdown stays at 0s; only resuming
        // restarts it at 10s.
        runUntil(() -> !shownGems(activity).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("War Status refresh in 0s", title(activity));
        controller.resume();
        runUntil(() -> title(activity).equals("War Status refresh in 10s"));
    }
}
