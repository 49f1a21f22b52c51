/*
 * Static date helpers built on Joda-Time: ISO-8601 text for a millisecond timestamp, the whole-day
 * gap between two timestamps, and days from the epoch to now.
 */
package com.jalvino.android.bmp.utils;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.MutableDateTime;

public class DaysUtils {
    public static String getCurrentTime()
    {
        long time = System.currentTimeMillis();
        return getDateAsString(time);
    }

    public static String getDateAsString(long time)
    {
        return new DateTime(time).toString();
    }

    /**
     * Absolute gap in whole 24-hour days, truncated: timestamps 36 hours apart give 1, equal times
     * give 0, and argument order does not matter.
     */
    public static int getDays(long timeFirst, long timeSecond)
    {
        int days = 0;
        if(timeFirst > timeSecond) {
            long diff= timeFirst - timeSecond;
            days = (int)(diff / (1000 * 60 * 60 * 24));
        }
        else if(timeFirst < timeSecond) {
            long diff= timeSecond - timeFirst;
            days = (int)(diff / (1000 * 60 * 60 * 24));
        }

        return days;
    }

    private static long getDaysSinceEpoch(DateTime datetime)
    {
        // Starts from instant 0 so daysBetween counts whole days from the epoch date up to the
        // given time.
        MutableDateTime mutableDateTime = new MutableDateTime(0);
        mutableDateTime.setDate(0); // Set to Epoch time

        return Days.daysBetween(mutableDateTime, datetime).getDays();
    }

    public static long getCurrentDaySinceEpoch()
    {
        return getDaysSinceEpoch(new DateTime());
    }

    public static long getCurrentDay()
    {
        return getCurrentDaySinceEpoch();
    }

    public static String formatDate(long time)
    {
        return getDateAsString(time);
    }

    public static String formatTime(long time)
    {
        return getDateAsString(time);
    }
}
