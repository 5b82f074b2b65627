/*
 * Exercises the boss respawn screens, the respawn alarms and the countdown helper, with boss times
 * that each test first writes as the server's data. Each value from spawnForNextIn is used as a
 * boss's last spawn, and the assertions expect the next respawn 109 hours after it. writeBosses
 * takes the three values in Thorkul, Daen Rha, Evendim order. Screens run under Robolectric, but
 * countdowns follow the real clock, so time checks allow 2 s of slack. Alarm tests cancel each
 * alarm they read so that the next nextAlarm call can only see one scheduled afterwards.
 */
package com.melvinix.warstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.warstatus.Activity.Boss.BossRespawnFullActivity;
import com.melvinix.warstatus.Activity.Boss.BossRespawnSummaryActivity;
import com.melvinix.warstatus.Activity.StatusActivity;
import com.melvinix.warstatus.BroadCastReceiver.MyBroadCastReceiver;
import com.melvinix.warstatus.Classes.BossHelper;
import com.melvinix.warstatus.Classes.SaveHelper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BossTest extends WithServer {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The Robolectric shadows of these two managers record scheduled alarms and posted
     * notifications, so tests can read them back and count them.
     */
    final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    static String text(BossRespawnSummaryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void assertCountdown(long to, String countdown) {
        // millisOf turns the countdown text back into milliseconds, which is compared with the
        // real time left until `to`. The 2000 ms delta covers the dropped fraction of a second and
        // the time the test itself has used.
        assertEquals(countdown, to - System.currentTimeMillis(), millisOf(countdown), 2000);
    }

    BossRespawnSummaryActivity openSummary() throws InterruptedException {
        BossRespawnSummaryActivity activity = Robolectric.buildActivity(BossRespawnSummaryActivity.class).setup().get();
        // The Evendim countdown being filled is taken as the sign that the boss times have loaded
        // and the other texts can be read.
        runUntil(() -> !text(activity, R.id.textTimeEvendim).isEmpty());
        return activity;
    }

    @Test
    public void summaryCountsDownToEachBossAndOpensItsList() throws Exception {
        // For a 9 h wait, the next respawn is this value plus 109 h, which is the target the
        // countdown assertions below use.
        long thorkul = spawnForNextIn(9 * HOUR);
        long daenRha = spawnForNextIn(4 * HOUR);
        long evendim = spawnForNextIn(59 * HOUR);
        writeBosses(thorkul, daenRha, evendim);
        BossRespawnSummaryActivity activity = openSummary();
        assertCountdown(thorkul + 109 * HOUR, text(activity, R.id.textTimeTk));
        assertCountdown(daenRha + 109 * HOUR, text(activity, R.id.textTimeDaen));
        assertCountdown(evendim + 109 * HOUR, text(activity, R.id.textTimeEvendim));
        // 59 h is 2 d 11 h. A few milliseconds have already passed, so the whole minutes read 2d
        // 10h 59m, followed by the seconds.
        assertTrue(text(activity, R.id.textTimeEvendim).startsWith("2d 10h 59m "));
        String before = text(activity, R.id.textTimeTk);
        // The real sleep moves the wall clock past a whole second. Idling the main looper 200 ms
        // then runs the screen's pending tick, so the Thorkul text must differ from before.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotEquals(before, text(activity, R.id.textTimeTk));

        // Tapping a boss's row starts the full list, with the boss name in the kSelectedBoss
        // extra.
        activity.findViewById(R.id.layoutSummaryDaen).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(BossRespawnFullActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("Daen Rha", full.getStringExtra("kSelectedBoss"));
    }

    @Test
    public void fullListShowsThirtyRespawnsOfTheBossAndCloses() throws Exception {
        long evendim = spawnForNextIn(59 * HOUR);
        writeBosses(spawnForNextIn(9 * HOUR), spawnForNextIn(4 * HOUR), evendim);
        // The full screen takes the boss to show from kSelectedBoss.
        Intent intent = new Intent(context, BossRespawnFullActivity.class).putExtra("kSelectedBoss", "Evendim");
        BossRespawnFullActivity activity = Robolectric.buildActivity(BossRespawnFullActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycleFullBoss);
        TextView countdown = activity.findViewById(R.id.textTimeFull);
        runUntil(() -> countdown.getText().length() > 0);

        assertEquals("Evendim", ((TextView) activity.findViewById(R.id.textBossNameFull)).getText().toString());
        ImageView shield = activity.findViewById(R.id.imageRealmShieldFull);
        // Evendim's realm shield is drawn green. Pixel (1,1) is read from the bitmap behind the
        // image view.
        assertEquals(Color.GREEN, ((BitmapDrawable) shield.getDrawable()).getBitmap().getPixel(1, 1));
        assertNotNull(((ImageView) activity.findViewById(R.id.imageFullBoss)).getDrawable());
        assertCountdown(evendim + 109 * HOUR, countdown.getText().toString());
        SimpleDateFormat format = new SimpleDateFormat("EEEE dd MMMM yyyy HH:mm:ss");
        List<String> expected = new ArrayList<>();
        // Row i is the last spawn plus i × 109 h. So row 0 is the spawn already past, and row 1 is
        // the coming one.
        for (int i = 0; i < 30; i++) {
            expected.add(format.format(new Date(evendim + i * 109 * HOUR)));
        }
        assertEquals(expected, rows(list));
        TextView next = (TextView) list.findViewHolderForAdapterPosition(1).itemView;
        // Position 1, the next respawn, is the row marked with a yellow background.
        assertEquals(Color.YELLOW, ((ColorDrawable) next.getBackground()).getColor());

        // The action bar's home item closes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationDialogTellsAndSavesTheChoice() throws Exception {
        BossRespawnSummaryActivity activity = openSummary();
        // The pass order matters. Notifications start enabled, so the first pass sees "enabled"
        // and disables them with the negative button. The second pass then reads that saved state
        // and turns them back on with the positive button.
        for (boolean disable : new boolean[] {true, false}) {
            shadowOf(activity).clickMenuItem(R.id.menu_notification);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            TextView message = dialog.findViewById(android.R.id.message);
            assertEquals("Notification are " + (disable ? "enabled" : "disabled"), message.getText().toString());
            dialog.getButton(disable ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the click's handlers before the saved flag is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(disable, SaveHelper.isNotificationsDisabled(context));
        }
    }

    ScheduledAlarm nextAlarm() throws InterruptedException {
        // Waits until the shadow alarm manager holds an alarm, then returns the earliest one
        // without removing it.
        runUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        return shadowOf(alarms).peekNextScheduledAlarm();
    }

    /** Intent extras of an alarm: its action, lead time and boss. */
    static String describe(ScheduledAlarm alarm) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        return intent.getAction() + " " + intent.getStringExtra("KeyHour") + " " + intent.getStringExtra("keyBossName");
    }

    @Test
    public void alarmsAtTheNextLeadTimePostTheNotificationAndScheduleTheNext() throws Exception {
        // Thorkul's respawn, 3 h away, is the earliest (Evendim 5 h, Daen Rha 9 h) and is more
        // than 2 h off. So the 2 h lead applies, and the alarm fires at next − 2 h, one hour from
        // now.
        long thorkul = spawnForNextIn(3 * HOUR);
        writeBosses(thorkul, spawnForNextIn(9 * HOUR), spawnForNextIn(5 * HOUR));
        long next = thorkul + 109 * HOUR;
        // A boot broadcast on its own is enough to get the alarm scheduled.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ScheduledAlarm alarm = nextAlarm();
        assertEquals(next - 2 * HOUR, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Cancelling empties the alarm manager, so the next nextAlarm can only return what the
        // status screen schedules.
        alarms.cancel(alarm.operation);

        Robolectric.buildActivity(StatusActivity.class).setup();
        alarm = nextAlarm();
        assertEquals("REGNUMBOSSSHOWNOTIFICATION 2h Thorkul", describe(alarm));
        assertEquals(next - 2 * HOUR, alarm.getTriggerAtMs());
        alarms.cancel(alarm.operation);

        // Sending the alarm's intent directly delivers it as the alarm would when it goes off.
        alarm.operation.send();
        runUntil(() -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The title is the respawn's clock time in the HH'h'mm pattern, for example 14h05, then
        // the boss name; the text gives the lead time.
        assertEquals(new SimpleDateFormat("HH'h'mm").format(new Date(next)) + " Thorkul",
                shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("2h left", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Handling the alarm schedules the next one. Real time has barely moved, so next − 2 h is
        // still ahead and is chosen again.
        assertEquals(next - 2 * HOUR, nextAlarm().getTriggerAtMs());
    }

    /** Sends the war map's "RegnumStartAlarm" and returns the receiver that takes it. */
    BroadcastReceiver startAlarm() {
        Intent start = new Intent(context, MyBroadCastReceiver.class).setAction("RegnumStartAlarm");
        context.sendBroadcast(start);
        return shadowOf((Application) context).getRegisteredReceivers().get(0).getBroadcastReceiver();
    }

    @Test
    public void alarmTakesTheNextLeadTimeOrRetriesInFiveMinutes() throws Exception {
        // 25 min left is under 2 h but over 20 min, so the 20 min lead is used. The trigger is the
        // respawn minus 20 min, about 5 min from now.
        long daenRha = spawnForNextIn(25 * 60_000);
        writeBosses(spawnForNextIn(9 * HOUR), daenRha, spawnForNextIn(5 * HOUR));
        BroadcastReceiver receiver = startAlarm();
        ScheduledAlarm alarm = nextAlarm();
        // The broadcast is kept alive while the server is asked, and ends once the alarm is set.
        assertTrue(shadowOf(receiver).wentAsync());
        assertTrue(shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().isDone());
        assertEquals("REGNUMBOSSSHOWNOTIFICATION 20 min Daen Rha", describe(alarm));
        assertEquals(daenRha + 109 * HOUR - 20 * 60_000, alarm.getTriggerAtMs());
        alarms.cancel(alarm.operation);

        // Daen Rha is now the earliest boss at 90 s, and no lead fits before it. Instead of taking
        // another boss, the receiver re-sends RegnumStartAlarm with no extras 5 min from now.
        writeBosses(spawnForNextIn(9 * HOUR), spawnForNextIn(90_000), spawnForNextIn(5 * HOUR));
        startAlarm();
        alarm = nextAlarm();
        assertEquals("RegnumStartAlarm null null", describe(alarm));
        assertEquals(System.currentTimeMillis() + 5 * 60_000, alarm.getTriggerAtMs(), 2000);
    }

    @Test
    public void alarmTakesTheLaterBossOfTwoOnTheSameDate() throws Exception {
        long same = spawnForNextIn(3 * HOUR);
        // Thorkul and Daen Rha share one spawn date; the alarm names Daen Rha, the second of the
        // pair as written.
        writeBosses(same, same, spawnForNextIn(5 * HOUR));
        startAlarm();
        assertEquals("REGNUMBOSSSHOWNOTIFICATION 2h Daen Rha", describe(nextAlarm()));
    }

    @Test
    public void noNotificationWhileDisabledButTheNextAlarmIsSet() throws Exception {
        SaveHelper.saveIsNotificationsDisabled(context, true);
        // The show action is sent without boss extras. With notifications off, nothing is posted,
        // yet the receiver still schedules an alarm.
        context.sendBroadcast(new Intent(context, MyBroadCastReceiver.class).setAction("REGNUMBOSSSHOWNOTIFICATION"));
        nextAlarm();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void offlineBossTimesComeFromTheLastSavedOrTheKnownSpawns() throws Exception {
        long thorkul = spawnForNextIn(9 * HOUR);
        long daenRha = spawnForNextIn(4 * HOUR);
        writeBosses(thorkul, daenRha, spawnForNextIn(59 * HOUR));
        // Opening the summary once while the server answers leaves the fetched times in the
        // default shared preferences, which the later steps fall back on.
        openSummary().finish();
        // With unparsable boss data, the screen shows the saved Thorkul time.
        write("bosses.json", "not json");
        assertCountdown(thorkul + 109 * HOUR, text(openSummary(), R.id.textTimeTk));
        // With the server stopped, the alarm also comes from the saved Daen Rha time, 4 h away, so
        // the 2 h lead is used.
        server.stop(0);
        startAlarm();
        assertEquals(daenRha + 109 * HOUR - 2 * HOUR, nextAlarm().getTriggerAtMs());

        // Clearing the preferences drops the saved times, leaving only the built-in spawn.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        // Thorkul's known spawn, 11 December 2019 21:31:10 GMT, rolled on 109 h at a time.
        long spawn = Date.UTC(119, 11, 11, 21, 31, 10);
        // toHours truncates, so the loop advances while the spawn is 109 h or more in the past. It
        // stops at the first spawn within the last 109 h, whose next respawn is spawn + 109 h.
        while (TimeUnit.MILLISECONDS.toHours(spawn - System.currentTimeMillis()) <= -109) {
            spawn += 109 * HOUR;
        }
        assertCountdown(spawn + 109 * HOUR, text(openSummary(), R.id.textTimeTk));
    }

    @Test
    public void seriesStartsAtTheSpawnOfTheLast109HoursAndRollsOlderOnesForward() {
        BossHelper helper = new BossHelper();
        // 100 h back lies within the last 109 h, so it is taken as the series' first date
        // unchanged.
        long recent = System.currentTimeMillis() - 100 * HOUR;
        List<Date> series = helper.getBossDatesArrayForDate(new Date(recent));
        assertEquals(30, series.size());
        for (int i = 0; i < 30; i++) {
            assertEquals(new Date(recent + i * 109 * HOUR), series.get(i));
        }
        // A date three periods earlier is rolled forward by 3 × 109 h and gives the same 30 dates.
        assertEquals(series, helper.getBossDatesArrayForDate(new Date(recent - 3 * 109 * HOUR)));
    }

    @Test
    public void countdownTextFillsZeroHoursAndMinutesAfterLargerUnits() {
        BossHelper helper = new BossHelper();
        // The 500 ms margin keeps each target slightly above its whole seconds, so the time the
        // test takes to run does not drop a second.
        long now = System.currentTimeMillis() + 500;
        // Once days are shown, zero hours and minutes still appear. Each unit ends with a space,
        // so the text ends with one too.
        assertEquals("1d 0h 0m 7s ", helper.getDateUntilWithSeconds(new Date(now + 24 * HOUR + 7_000)));
        assertEquals("2h 0m 5s ", helper.getDateUntilWithSeconds(new Date(now + 2 * HOUR + 5_000)));
        assertEquals("3m 0s ", helper.getDateUntilWithSeconds(new Date(now + 180_000)));
        assertEquals("9s ", helper.getDateUntilWithSeconds(new Date(now + 9_000)));
        // A date already past gives an empty string.
        assertEquals("", helper.getDateUntilWithSeconds(new Date(now - 10_000)));
    }
}
