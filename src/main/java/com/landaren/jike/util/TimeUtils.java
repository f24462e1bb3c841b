package com.landaren.jike.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date differences and short date/time texts for task lists.
 */
public class TimeUtils {
    /**
     * Calendar days from start to end: tomorrow at any hour gives 1, earlier days are negative.
     */
    public static int daysBetween(Date start, Date end) {
        return (int) Math.round((dayStart(end) - dayStart(start)) / (24 * 60 * 60 * 1000d));
    }

    /**
     * Whole minutes from start to end; negative when end is earlier.
     */
    public static int mimuteBetween(Date start, Date end) {
        return (int) ((end.getTime() - start.getTime()) / (60 * 1000));
    }

    public static String getDateString(Date date) {
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(date);
    }

    public static String getTimeString(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
    }

    private static long dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
