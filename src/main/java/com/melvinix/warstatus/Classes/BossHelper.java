/*
 * Turns spawn times from the server into lists of upcoming spawns for three bosses, and formats
 * countdowns. getLatestBossFromServer asks RegnumAPI for every boss time and converts each
 * matching entry to a GMT date. It saves that date through SaveHelper and reports a list of 30
 * spawns spaced 109 hours apart, then calls onFinish. If the download fails it reports the error
 * and then the same lists built from the saved dates, so listeners get the array callbacks and
 * onFinish on both paths.
 */
package com.melvinix.warstatus.Classes;

import android.content.Context;

import com.melvinix.warstatus.Objects.BossTime;
import com.melvinix.warstatus.Rest.RegnumAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class BossHelper implements Constants {

    /**
     * Callbacks come in the order getLatestBossFromServer makes them: one array method per boss
     * found, then onFinish; on failure, onError comes first.
     */
    public interface OnGetAllBossArrayListener {
        void onArrayTK (ArrayList<Date>     boss);
        void onArrayDaen (ArrayList<Date>     boss);
        void onArrayEvendim (ArrayList<Date>     boss);
        void onFinish();
        void onError(String error);
    }

    public void getLatestBossFromServer(final Context context, final OnGetAllBossArrayListener onGetAllBossArrayListener) {
         new RegnumAPI().getEveryBossTime(new RegnumAPI.OnGetBossTimeListener() {
            @Override
            public void onArrayBossTime(ArrayList<BossTime> bossTimeArray) {
                // Entries whose name matches none of the three constants are skipped, and a boss
                // absent from the response gets no array callback.
                for (BossTime bossTime: bossTimeArray) {
                    if (bossTime.btBossName.equals(Boss_Name_Thorkul)) {
                        Date date = getDateFromBossTime(bossTime);
                        // Saving each downloaded time gives the error path below a recent spawn to
                        // fall back on.
                        SaveHelper.saveTkDate(context,date);                       
                        onGetAllBossArrayListener.onArrayTK(getBossDatesArrayForDate(date));
                    } else if (bossTime.btBossName.equals(Boss_Name_Daen)) {
                        Date date = getDateFromBossTime(bossTime);
                        SaveHelper.saveDaenDate(context,date);                       
                        onGetAllBossArrayListener.onArrayDaen(getBossDatesArrayForDate(date));
                    }else if (bossTime.btBossName.equals(Boss_Name_Evendim)) {
                        Date date = getDateFromBossTime(bossTime);
                        SaveHelper.saveEvendimDate(context,date);
                        onGetAllBossArrayListener.onArrayEvendim(getBossDatesArrayForDate(date));
                    }
                }
                onGetAllBossArrayListener.onFinish();
            }

            @Override
            public void onError(String error) {
                //we were not abled to download data, use the last saved value
                onGetAllBossArrayListener.onError(error);
                // SaveHelper supplies a fixed spawn when nothing was saved yet, so each getter
                // here returns a date to extend.
                onGetAllBossArrayListener.onArrayTK(getBossDatesArrayForDate(SaveHelper.getTkDate(context)));
                onGetAllBossArrayListener.onArrayDaen(getBossDatesArrayForDate(SaveHelper.getDaenDate(context)));
                onGetAllBossArrayListener.onArrayEvendim(getBossDatesArrayForDate(SaveHelper.getEvendimDate(context)));
                onGetAllBossArrayListener.onFinish();
            }

        });
    }
    /**
     * Parses the six text fields as integers; a non-numeric field throws NumberFormatException.
     */
    public Date getDateFromBossTime(BossTime bossTime) {
        Integer day = Integer.parseInt(bossTime.btDay);
        Integer month = Integer.parseInt(bossTime.btMonth);
        Integer year = Integer.parseInt(bossTime.btYear);
        Integer hour = Integer.parseInt(bossTime.btHour);
        Integer min = Integer.parseInt(bossTime.btMin);
        Integer sec = Integer.parseInt(bossTime.btSec);

        return getDateFromDay(day,month,year,hour,min,sec);
    }
    public Date getDateFromDay(Integer day, Integer month, Integer year, Integer hour, Integer min, Integer sec) {
        // Server times are read as GMT, and every field from day down to millisecond is
        // overwritten, so nothing of the current time remains in the result.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT-0"));

        c.set(Calendar.DAY_OF_MONTH, day);
        // Calendar months start at 0, so a month argument of 12 becomes 11.
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, sec);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime();
    }
    /**
     * Returns either no dates or 30 dates, starting from the first spawn in the date's 109-hour
     * cycle that lies less than 109 hours back and less than one hour ahead. Hours are truncated
     * toward zero, so a date one hour or more ahead returns an empty list at once. Example: a date
     * 200 hours ago steps forward to 91 hours ago, which is kept, so entry 0 is 91 hours ago and
     * entry 1 is 18 hours ahead.
     */
    public ArrayList<Date> getBossDatesArrayForDate(Date date) {
        ArrayList<Date> bossTimeArray = new ArrayList<>();

        Date nowDate = Calendar.getInstance().getTime();
        long diff;
        long diffHours;

        while (bossTimeArray.size() < 5) {
            diff = date.getTime() - nowDate.getTime();
            diffHours = TimeUnit.MILLISECONDS.toHours(diff);

            if (diffHours > 0) {
                break;
            } else {
                if (diffHours > 0 || diffHours <=0 && diffHours > -109) {
                    //This is the current boss
                    for (int i = 0; i < 30; i++) {
                        bossTimeArray.add(date);
                        date = getCentNeufHoursLater(date);
                    }
                    break;
                } else {
                    //Move to the next spawn, 109 hours later
                    date = getCentNeufHoursLater(date);
                }
            }
        }
        return bossTimeArray;
    }
    /**
     * Adds 109 hours, the spawn spacing used for every list here, in the default time zone, and
     * returns a new Date without changing the argument.
     */
    public Date getCentNeufHoursLater(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR, 109);
        return calendar.getTime();
    }

    /**
     * Builds a countdown such as 1d 0h 5m 3s with a trailing space; a zero unit is written only
     * when a larger unit is present, so 45 seconds gives 45s, and a time not in the future gives
     * an empty string.
     */
    public String getDateUntilWithSeconds(Date current) {
        StringBuilder builder = new StringBuilder();
        long diff;

        Date now = new Date();

        diff= current.getTime() - now.getTime();
        if (diff > 0) {
            int diffInDays = (int) TimeUnit.MILLISECONDS.toDays(diff);
            // Each unit is subtracted before the next one is taken, so later values are
            // remainders; 90 minutes gives 1 hour and 30 minutes.
            diff -= TimeUnit.DAYS.toMillis(diffInDays);
            int diffInHours = (int) TimeUnit.MILLISECONDS.toHours(diff);
            diff -= TimeUnit.HOURS.toMillis(diffInHours);
            int diffInMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(diff);
            diff -= TimeUnit.MINUTES.toMillis(diffInMinutes);
            int diffInSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(diff);
            if (diffInDays > 0 ) {
                builder.append(diffInDays+ "d ");
            }
            if (diffInHours > 0 ) {
                builder.append(diffInHours+ "h ");
            } else if (diffInHours == 0 && diffInDays > 0) {
                builder.append("0h ");
            }
            if (diffInMinutes > 0 ) {
                builder.append(diffInMinutes+ "m ");
            } else if (diffInMinutes == 0  && (diffInHours > 0 || diffInDays>0)) {
                builder.append("0m ");
            }

            builder.append(diffInSeconds + "s ");

        }

        return builder.toString();
    }
}
