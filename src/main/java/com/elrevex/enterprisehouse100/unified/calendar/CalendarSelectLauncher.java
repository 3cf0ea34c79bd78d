/*
 * Builds the launch Intent for SelectCalendarActivity and starts it for a result. The shorter
 * overloads fill in defaults and pass everything to one of two full overloads, which put the same
 * extras into the Intent. The only difference between those two is the extra "entrance_type"
 * value. The caller's Context is cast to BaseActivity, so it must be one, or the cast throws
 * ClassCastException.
 */
package com.elrevex.enterprisehouse100.unified.calendar;

import android.content.Context;
import android.content.Intent;

import com.elrevex.enterprisehouse100.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * all based on {@link SelectCalendarActivity}
 */

public class CalendarSelectLauncher {
    public static void startCalendarSelect(Context context, int cutDay, CalendarDate calendarDate, int requestCode) {
        ArrayList<CalendarDate> calendarDateArrayList = new ArrayList<>();
        calendarDateArrayList.add(calendarDate);
        // Wraps the single date in a one-element list, then uses mode 0, multiSize -1, clicks
        // enabled and a null tip map.
        startCalendarSelect(context, cutDay, 0, -1, false, calendarDateArrayList, null, requestCode);
    }

    public static void startCalendarSelect(Context context, int cutDay, int mode, CalendarDate date, int requestCode) {
        ArrayList<CalendarDate> calendarDateArrayList = new ArrayList<>();
        calendarDateArrayList.add(date);
        startCalendarSelect(context, cutDay, mode, -1, false, calendarDateArrayList, null, requestCode);
    }

    public static void startCalendarSelect(Context context, int cutDay, int mode, ArrayList<CalendarDate> date, int requestCode) {
        startCalendarSelect(context, cutDay, mode, -1, false, date, null, requestCode);
    }

    /**
     * Here entranceType comes before cutDay, and both are ints. Only the argument count tells this
     * overload apart from the one above, so a swapped argument still compiles.
     */
    public static void startCalendarSelect(Context context, int entranceType, int cutDay, int mode, ArrayList<CalendarDate> date, int requestCode) {
        startCalendarSelect(context, entranceType, cutDay, mode, -1, false, date, null, requestCode);
    }

    public static void startCalendarSelect(Context context, int cutDay, int mode, ArrayList<CalendarDate> date, HashMap<String, String> tipMap, int requestCode) {
        startCalendarSelect(context, cutDay, mode, -1, false, date, tipMap, requestCode);
    }

    /**
     * The disableClick flag is stored under the "DisplayOnly" key, and the date list and tip map
     * are stored as given, even when null.
     */
    public static void startCalendarSelect(Context context, int cutDay, int mode, int multiSize, boolean disableClick, ArrayList<CalendarDate> date, HashMap<String, String> tipMap, int requestCode) {
        Intent intent = new Intent(context, SelectCalendarActivity.class);
        intent.putExtra("CutDay", cutDay);
        intent.putExtra("Mode", mode);
        intent.putExtra("MultiSize", multiSize);
        intent.putExtra("DisplayOnly", disableClick);
        intent.putExtra("CalendarDate", date);
        intent.putExtra("TipArray", tipMap);
        ((BaseActivity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Puts in the same extras as the overload above, plus "entrance_type".
     */
    public static void startCalendarSelect(Context context, int entranceType, int cutDay, int mode, int multiSize, boolean disableClick, ArrayList<CalendarDate> date, HashMap<String, String> tipMap, int requestCode) {
        Intent intent = new Intent(context, SelectCalendarActivity.class);
        intent.putExtra("CutDay", cutDay);
        intent.putExtra("Mode", mode);
        intent.putExtra("MultiSize", multiSize);
        intent.putExtra("DisplayOnly", disableClick);
        intent.putExtra("CalendarDate", date);
        intent.putExtra("TipArray", tipMap);
        intent.putExtra("entrance_type", entranceType);
        ((BaseActivity) context).startActivityForResult(intent, requestCode);
    }
}
