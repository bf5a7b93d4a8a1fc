/*
 * Calendar helpers for a time of day today and for interval checks on elapsed-realtime timestamps.
 */
package com.nornera.android.core.util;

import java.util.Calendar;

public class TimeUtils
{
    /**
     * Today's date at the given time of day.
     */
    public static Calendar getCalendarForHour(int hourOfDay, int minute)
    {
        // Date and time zone come from the device default.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Whether at least {@code interval} has passed from {@code last} to {@code now}, both elapsed-realtime values. A
     * {@code last} of 0 (never) or later than {@code now} (an earlier boot) counts as elapsed.
     */
    public static boolean hasElapsedEnoughTime(long last, long now, long interval)
    {
        // Example: last 1000, now 5000, interval 3000 gives 4000 >= 3000, true; last 6000 with now
        // 5000 also gives true.
        return last <= 0 || last > now || now - last >= interval;
    }
}
