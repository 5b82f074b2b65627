/*
 * Keeps a chain of exact alarms that warn about the next of three bosses to spawn, and posts those
 * warnings as notifications. A start or boot broadcast runs createAlarm, which holds the broadcast
 * open with goAsync and asks BossHelper for spawn lists. It then picks the earliest next spawn and
 * schedules one alarm at the nearest of several lead times before it. When that alarm fires,
 * onReceive rebuilds the message from the intent extras and showNotification posts it, then calls
 * createAlarm again so the next warning gets scheduled. nextBossDate and nextBossName are written
 * by findNextBoss and read by createAlarm's callback, so they hold values only after onBossFound
 * runs.
 */
package com.melvinix.warstatus.BroadCastReceiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.melvinix.warstatus.Activity.StatusActivity;
import com.melvinix.warstatus.Classes.BossHelper;
import com.melvinix.warstatus.Classes.Constants;
import com.melvinix.warstatus.Classes.SaveHelper;
import com.melvinix.warstatus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyBroadCastReceiver extends BroadcastReceiver implements Constants {
    /**
     * Counter for notification ids, also used as the request code of each tap intent so the
     * PendingIntents of different notifications stay distinct; it starts at 0 for each receiver
     * instance.
     */
    private int notificationId = 0;
    Date nextBossDate;
    String nextBossName;
    /**
     * Extra keys shared by the scheduling code in createAlarm and the reading code in onReceive,
     * so both sides must use the same strings.
     */
    static String keyBossDate = "keyBossDate";
    static String keyBossName = "keyBossName";
    static String keyHour = "KeyHour";
    /**
     * Entry 1 of each boss's spawn list from BossHelper; all three must be set before onFinish
     * compares them.
     */
    Date dateNextTk;
    Date dateNextDaen;
    Date dateNextEvendim;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MyBroadCastReceiver", "Received: " + intent.getAction());
        //Check what alarm was fired
        if (intent.getAction().equals("RegnumStartAlarm")) {
            createAlarm(context);
        } else if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            createAlarm(context);
        } else  if (intent.getAction().equals("REGNUMBOSSSHOWNOTIFICATION")) {
            String time="",boss="";
            Date date = new Date();
            Bundle extras = intent.getExtras();
            // Without extras the title uses the current time.
            if(extras !=null) {
                time = extras.getString(keyHour);
                boss = extras.getString(keyBossName);
                date.setTime(extras.getLong(keyBossDate));
            }
            // The title is the spawn time plus the boss name, for example 09h05 Thorkul, the text
            // is the lead time, for example 30 min left, and tapping opens StatusActivity.
            showNotification(context, stringForDate(date)+" "+boss, time + " left", new Intent(context, StatusActivity.class));
        }

    }

    /**
     * Puts a literal h between hours and minutes in the default time zone, so 9:05 becomes 09h05.
     */
    private String stringForDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("HH'h'mm");
       return format.format(date);
    }

    public interface OnFindBossListener {
        void onBossFound();
    }

    /**
     * Fetches spawn lists through BossHelper and stores the earliest upcoming spawn in the fields;
     * the three array callbacks arrive before onFinish whether the server answered or saved dates
     * were used.
     */
    private void findNextBoss(Context context, final OnFindBossListener onFindBossListener) {
        BossHelper bossHelper = new BossHelper();
        bossHelper.getLatestBossFromServer(context, new BossHelper.OnGetAllBossArrayListener() {
            @Override
            public void onArrayTK(ArrayList<Date>     boss) {
                // Entry 0 is the current spawn, which may already have passed, so entry 1 is taken
                // as the next one.
                dateNextTk = boss.get(1);
            }

            @Override
            public void onArrayDaen(ArrayList<Date>     boss) {
                dateNextDaen = boss.get(1);

            }
            @Override
            public void onArrayEvendim(ArrayList<Date>     boss) {
                dateNextEvendim = boss.get(1);
            }

            @Override
            public void onFinish() {

                //Which boss is first?

                if (dateNextTk.before(dateNextDaen)) {
                    if (dateNextTk.before(dateNextEvendim)) {
                        nextBossName = Boss_Name_Thorkul;
                        nextBossDate = dateNextTk;
                    }else {
                        nextBossName = Boss_Name_Evendim;
                        nextBossDate = dateNextEvendim;
                    }

                } else {
                    if (dateNextDaen.before(dateNextEvendim)) {
                        nextBossName = Boss_Name_Daen;
                        nextBossDate = dateNextDaen;
                    }else {
                        nextBossName = Boss_Name_Evendim;
                        nextBossDate = dateNextEvendim;
                    }
                }
                onFindBossListener.onBossFound();
            }

            // Left empty because BossHelper follows onError with the saved dates and onFinish, so
            // scheduling still goes ahead.
            @Override
            public void onError(String error) {

            }
        });
    }
    /**
     * Works out the next warning time and replaces any pending alarm with it; it must run within
     * onReceive for goAsync to apply, and finish is called only after the alarm is set.
     */
    public void createAlarm(final Context context) {
        Log.d("MyBroadCastReceiver", "createAlarm");
        // Keeps the broadcast alive until the server has answered and the next alarm is set.
        final PendingResult pendingResult = goAsync();
        findNextBoss(context, new OnFindBossListener() {
            @Override
            public void onBossFound() {

                Log.d("MyBroadCastReceiver", "next boss is " + nextBossName);

                //Calculate time left before alarm

                Calendar nextAlertTime=null;
                // Each check below overwrites the previous one while its alert time is still
                // ahead, so the result is the largest lead time not yet passed, that is, the
                // earliest alert still to come. Example: a spawn 50 minutes away passes the 2 to
                // 30 minute checks but fails the 1h check, so the alarm is set 30 minutes before
                // the spawn with 30 min as its text.
                String timeLeft = "N/A";
                Calendar alarmCalendar = Calendar.getInstance();
                Date now = Calendar.getInstance().getTime();

                alarmCalendar.setTime(nextBossDate);
                alarmCalendar.add(Calendar.MINUTE, -2);
                if (now.before(alarmCalendar.getTime())) {
                    nextAlertTime = (Calendar) alarmCalendar.clone();
                    timeLeft = "2 min";
                }
                alarmCalendar.setTime(nextBossDate);
                alarmCalendar.add(Calendar.MINUTE, -5);
                if (now.before(alarmCalendar.getTime())) {
                    nextAlertTime = (Calendar) alarmCalendar.clone();
                    timeLeft = "5 min";
                }
                alarmCalendar.setTime(nextBossDate);
                alarmCalendar.add(Calendar.MINUTE, -10);
                if (now.before(alarmCalendar.getTime())) {
                    nextAlertTime = (Calendar) alarmCalendar.clone();
                    timeLeft = "10 min";
                }
                alarmCalendar.setTime(nextBossDate);
                alarmCalendar.add(Calendar.MINUTE, -15);
                if (now.before(alarmCalendar.getTime())) {
                    nextAlertTime = (Calendar) alarmCalendar.clone();
                    timeLeft = "15 min";
                }
                alarmCalendar.setTime(nextBossDate);
                alarmCalendar.add(Calendar.MINUTE, -20);
                if (now.before(alarmCalendar.getTime())) {
                    nextAlertTime = (Calendar) alarmCalendar.clone();
                    timeLeft = "20 min";
                }
                alarmCalendar.setTime(nextBossDate);
                alarmCalendar.add(Calendar.MINUTE, -30);
                if (now.before(alarmCalendar.getTime())) {
                    nextAlertTime = (Calendar) alarmCalendar.clone();
                    timeLeft = "30 min";
                }
                alarmCalendar.setTime(nextBossDate);
                alarmCalendar.add(Calendar.HOUR, -1);
                if (now.before(alarmCalendar.getTime())) {
                    nextAlertTime = (Calendar) alarmCalendar.clone();
                    timeLeft = "1h";
                }
                alarmCalendar.setTime(nextBossDate);
                alarmCalendar.add(Calendar.HOUR, -2);
                if (now.before(alarmCalendar.getTime())) {
                    nextAlertTime = (Calendar) alarmCalendar.clone();
                    timeLeft = "2h";
                }
                alarmCalendar.setTime(nextBossDate);
                alarmCalendar.add(Calendar.HOUR, -4);
                if (now.before(alarmCalendar.getTime())) {
                    nextAlertTime = (Calendar) alarmCalendar.clone();
                    timeLeft = "4h";
                }
                alarmCalendar.setTime(nextBossDate);
                alarmCalendar.add(Calendar.HOUR, -6);
                if (now.before(alarmCalendar.getTime())) {
                    nextAlertTime = (Calendar) alarmCalendar.clone();
                    timeLeft = "6h";
                }

                //Cancel current alarms

                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Both actions use request code 0 and this receiver, so these calls match and
                // remove any alarm from an earlier run before the new one is set.
                am.cancel(  PendingIntent.getBroadcast(context, 0, new Intent("REGNUMBOSSSHOWNOTIFICATION", null, context, MyBroadCastReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT));
                am.cancel(PendingIntent.getBroadcast(context, 0, new Intent("RegnumStartAlarm", null, context, MyBroadCastReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT));

                //Schedule next  alarm

                final Intent intent = new Intent(context, MyBroadCastReceiver.class);
                // No lead time is ahead when the spawn is under 2 minutes away or already past; a
                // start alarm 5 minutes from now then retries the whole lookup instead of
                // notifying.
                if (nextAlertTime == null) {
                    Log.e("MyBroadCastReceiver", "Not enough minutes to fire another notification, create alarm to wait");
                    intent.setAction("RegnumStartAlarm");
                    nextAlertTime = Calendar.getInstance();
                    nextAlertTime.add(Calendar.MINUTE, 5);
                } else {
                    intent.setAction("REGNUMBOSSSHOWNOTIFICATION");
                    // onReceive reads these extras back to build the notification text.
                    intent.putExtra(keyHour, timeLeft);
                    intent.putExtra(keyBossName, nextBossName);
                    intent.putExtra(keyBossDate, nextBossDate.getTime());
                }
                Log.e("MyBroadCastReceiver", "Time remain: " + timeLeft);

                SimpleDateFormat sdf = new SimpleDateFormat("HH'h'mm");
                SimpleDateFormat formatter = new SimpleDateFormat("EEEE dd MMMM yyyy HH:mm:ss");

                Log.e("MyBroadCastReceiver", "Set next alarm to date: " + sdf.format(nextAlertTime.getTime())+" for boss: "+formatter.format(nextBossDate));

                // FLAG_UPDATE_CURRENT keeps the request code 0 intent but replaces its extras with
                // this run's values.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Uses the most exact alarm call the SDK level offers; the M call also fires while
                // the device is idle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlertTime.getTimeInMillis(), pendingIntent);
                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, nextAlertTime.getTimeInMillis(), pendingIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, nextAlertTime.getTimeInMillis(), pendingIntent);
                }
                // Releases the broadcast held open by goAsync once the alarm is in place.
                pendingResult.finish();

            }
        });
    }

    /**
     * Posts the warning unless notifications are disabled, and calls createAlarm in both cases so
     * the alarm chain continues after each one fires.
     */
    public void showNotification(Context context, String title, String info, Intent intent) {
        Log.d("MyBroadCastReceiver", "showNotification");

        if (!SaveHelper.isNotificationsDisabled(context)) {

            // Post-increment gives this notification the current counter value and advances the
            // counter for the next one.
            int localNotificationId = notificationId++;
            PendingIntent resultIntent = PendingIntent.getActivity(context, localNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            final int color = Color.YELLOW;

            final int NOTIFY_ID = localNotificationId; // ID of notification
            String id = "REGNUM_CHANNEL_ID";
            String title2 = "Regnum boss notification";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel;

            // Channels are required from Android O on, so the channel is registered under the same
            // id before each notification uses it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mChannel = new NotificationChannel(id, title2, NotificationManager.IMPORTANCE_DEFAULT); // Set channel
                mChannel.setDescription("Channel Regnum");
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.YELLOW);
                mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                mChannel.enableVibration(true);
                // Replaces the default importance passed to the constructor, so the channel is
                // created with high importance.
                mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);  // Set priority
                notificationManager.createNotificationChannel(mChannel);
            }

            // Before O the channel id is ignored, and the priority, defaults and color set here
            // decide how the notification appears.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id)
                    .setContentTitle(title)
                    .setContentText(info)
                    .setColor(color)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(resultIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.regnumicongoldtransparent);

            // Create notification and enable cancel option
            notificationManager.notify(NOTIFY_ID, builder.build());
        }
        createAlarm(context);
    }

}
