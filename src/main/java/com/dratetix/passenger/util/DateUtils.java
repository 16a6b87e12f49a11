package com.dratetix.passenger.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the pickers and request bodies, in the device's time zone.
 */
public class DateUtils {

    /**
     * Weekday labels, Sunday first (as Calendar.DAY_OF_WEEK - 1).
     */
    public static String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** "yyyy-MM-dd" */
    public static String getCurrentTime() {
        return format("yyyy-MM-dd", new Date());
    }

    /** "MM-dd HH:mm" */
    public static String getCurrentTime2() {
        return format("MM-dd HH:mm", new Date());
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String getCurrentTimeSecond() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 1 to 12 */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Number of days of the month (1 to 12) in the year.
     */
    public static int getDayCount(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Now plus offset milliseconds, in the pattern.
     */
    public static String getTime(String pattern, long offset) {
        return format(pattern, new Date(System.currentTimeMillis() + offset));
    }

    /**
     * "今天 HH:mm:ss", "明天 …", "后天 …", else "d日 HH:mm:ss".
     */
    public static String descriptiveData(long time) {
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        Calendar day = Calendar.getInstance();
        String clock = format("HH:mm:ss", target.getTime());
        String[] names = {"今天", "明天", "后天"};
        for (String name : names) {
            if (sameDay(day, target)) {
                return name + " " + clock;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return target.get(Calendar.DAY_OF_MONTH) + "日 " + clock;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The date days after today as "MM-dd" (the date part of getCurrentTime2).
     */
    public static String getSpecifiedDayAfter(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format("MM-dd", calendar.getTime());
    }

    /**
     * Today's label in weekDays.
     */
    public static String getWeekOfDate() {
        return weekDays[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Compares two "yyyy-MM-dd" dates: 1 when the first is later, 0 when equal, -1 when earlier
     * (or unreadable).
     */
    public static int timeCompare(String first, String second) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            return Integer.signum(sdf.parse(first).compareTo(sdf.parse(second)));
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * Compares two "MM-dd HH:mm" times of the coming days: 1 when the first is later, 0 when equal,
     * -1 when earlier (or unreadable). A second date far before the first counts as next year.
     */
    public static int timeCompare2(String first, String second) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        int year = getYear();
        try {
            Date a = sdf.parse(year + "-" + first.trim());
            Calendar b = Calendar.getInstance();
            b.setTime(sdf.parse(year + "-" + second.trim()));
            // around new year: "01-02 08:00" after "12-31 10:00"
            if (a.getTime() - b.getTimeInMillis() > 180L * 24 * 60 * 60 * 1000) {
                b.add(Calendar.YEAR, 1);
            }
            return Integer.signum(a.compareTo(b.getTime()));
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }
}
