/*
 * Persists the notification switch and the last known spawn time of each boss in the default
 * SharedPreferences. Dates are stored as epoch milliseconds. Each getter treats a stored 0, which
 * is also what a missing key returns, as never saved, and then returns a fixed spawn time built
 * through BossHelper in GMT. BossHelper writes these values after a successful download and reads
 * them when the download fails.
 */
package com.melvinix.warstatus.Classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Date;

public class SaveHelper {
    /**
     * When true, every save is logged under the Prefs tag.
     */
    final static boolean D = true;
    final static String TAG = "Prefs";

    final static String kIsNotificationsDisabled = "kIsNotificationsEnabled"; // stored settings keep this key
    final static String kDateEvendim = "kDateEvendim";
    final static String kDateDaen = "kDateDaen";
    final static String kDateTk = "kDateTk";



    /**
     * Defaults to false, so notifications are shown until they are turned off; MyBroadCastReceiver
     * checks this before each post.
     */
    public static boolean isNotificationsDisabled(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(kIsNotificationsDisabled, false);
    }

    public static void saveIsNotificationsDisabled(Context context, boolean isDisabled) {
        if (D) Log.d(TAG, "saveIsNotificationsDisabled:" + isDisabled);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(kIsNotificationsDisabled, isDisabled);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }


    public static Date getEvendimDate(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        long date = settings.getLong(kDateEvendim, 0l);
        // The fallback stays in use until saveEvendimDate stores a downloaded time.
        if (date == 0) {
            //if no date saved yet, use a known spawn time
            return new BossHelper().getDateFromDay(8,12,2019,0,38,12);
        } else {
            return new Date(settings.getLong(kDateEvendim, 0l));
        }
    }

    public static void saveEvendimDate(Context context, Date date) {
        if (D) Log.d(TAG, "kDateEvendim:" + date);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Only the millisecond value is kept, so the getter returns a new Date equal in time to
        // the one saved.
        editor.putLong(kDateEvendim, date.getTime());
        editor.commit();
    }
    public static Date  getDaenDate(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        long date = settings.getLong(kDateDaen, 0l);
        // Same fallback rule as the Evendim getter, with its own fixed spawn time.
        if (date == 0) {
            //if no date saved yet, use a known spawn time
            return new BossHelper().getDateFromDay(9,12,2019,0,48,25);
        } else {
            return new Date(settings.getLong(kDateDaen, 0l));
        }
    }
    public static void saveDaenDate(Context context, Date date) {
        if (D) Log.d(TAG, "saveDaenDate:" + date);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(kDateDaen, date.getTime());
        editor.commit();
    }
    public static Date  getTkDate(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        long date = settings.getLong(kDateTk, 0l);
        // Same fallback rule as the Evendim getter, with its own fixed spawn time.
        if (date == 0) {
            //if no date saved yet, use a known spawn time
            return new BossHelper().getDateFromDay(11,12,2019,21,31,10);
        } else {
            return new Date(settings.getLong(kDateTk, 0l));
        }
    }
    public static void saveTkDate(Context context, Date date) {
        if (D) Log.d(TAG, "saveDaenDate:" + date);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(kDateTk, date.getTime());
        editor.commit();
    }

}
