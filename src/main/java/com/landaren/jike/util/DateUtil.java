package com.landaren.jike.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts. All times are epoch milliseconds.
 */
public class DateUtil {
    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** Whole days from today to the day of time: 0 today, 1 tomorrow, -1 yesterday. */
    private static int daysFromToday(long time) {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        int[] fields = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
        for (int f : fields) {
            today.set(f, 0);
            day.set(f, 0);
        }
        return (int) Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
    }

    private static boolean isThisYear(long time) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) == year;
    }

    /** A chosen service time: "今天 14:30", "明天 09:00", "后天 09:00", else "05月20日 09:00". */
    public static String parseTime(long time) {
        int days = daysFromToday(time);
        if (days == 0) {
            return "今天 " + format("HH:mm", time);
        } else if (days == 1) {
            return "明天 " + format("HH:mm", time);
        } else if (days == 2) {
            return "后天 " + format("HH:mm", time);
        }
        return format("MM月dd日 HH:mm", time);
    }

    /** List time: "14:30" today, "昨天" yesterday, "05-20" this year, else "2016-05-20". */
    public static String showMessageTime(long time) {
        int days = daysFromToday(time);
        if (days == 0) {
            return format("HH:mm", time);
        } else if (days == -1) {
            return "昨天";
        }
        return isThisYear(time) ? format("MM-dd", time) : format("yyyy-MM-dd", time);
    }

    /** Chat bubble time: "14:30" today, "昨天 14:30", "05-20 14:30" this year, else "2016-05-20 14:30". */
    public static String chatMessageTime(long time) {
        int days = daysFromToday(time);
        if (days == 0) {
            return format("HH:mm", time);
        } else if (days == -1) {
            return "昨天 " + format("HH:mm", time);
        }
        return isThisYear(time) ? format("MM-dd HH:mm", time) : format("yyyy-MM-dd HH:mm", time);
    }

    public static String showCommentTime(long createdAt) {
        return format("yyyy-MM-dd", createdAt);
    }

    /** Two-digit year, the caller puts "20" before it: "17-05-20 14:30". */
    public static String showOrderTime(long time) {
        return format("yy-MM-dd HH:mm", time);
    }

    public static String showAppointTime(long time) {
        return format("MM月dd日 HH:mm", time);
    }

    /** A remaining time as "2天3小时5分"; a past time gives "0分". */
    public static String formDate2(long millis) {
        long minutes = Math.max(0, millis) / 60000;
        long days = minutes / (24 * 60);
        long hours = minutes / 60 % 24;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        return sb.append(minutes % 60).append("分").toString();
    }

    /** "yyyy-MM-dd", as the time slots name their days. */
    public static String getDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** Weekday of a "yyyy-MM-dd" date: "周一". */
    public static String getWeek(String date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getLongTime(date + " 00:00:00"));
        return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** "yyyy-MM-dd HH:mm:ss" as epoch milliseconds; 0 when it does not parse. */
    public static long getLongTime(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
