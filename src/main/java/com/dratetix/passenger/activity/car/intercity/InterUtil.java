package com.dratetix.passenger.activity.car.intercity;

import com.dratetix.passenger.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 城际拼车相关及工具类
 */
public class InterUtil {
    /**
     * Lazily created single shared instance. Every getInstance call takes the class lock, so
     * creation happens at most once across threads.
     */
    private static InterUtil interUtil;

    public static InterUtil getInstance() {
        synchronized (InterUtil.class) {
            if (interUtil == null) {
                interUtil = new InterUtil();
            }
        }
        return interUtil;
    }

    //取"-"之后的结束时间（形如 26日 11:00），推算出完整日期后按format格式化
    public String getStartTime(String time, String format) {
        String endTime = time.substring(time.indexOf("-") + 1, time.length()).trim();
        Calendar calendar = Calendar.getInstance();
        if (endTime.startsWith("0")) { //去掉日期前面的0
            endTime = endTime.substring(1, endTime.length());
        }
        endTime = endTime.replace("日", "");
        int day = Integer.parseInt(endTime.substring(0, endTime.indexOf(" ")));
        int daysInMonth = DateUtils.getDayCount(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        // If today's date is past the parsed day, or the day exceeds the month's days, the date
        // moves to next month. For example, on the 28th, "26日 11:00" becomes the 26th of next
        // month. December rolls over to January of the following year.
        if (calendar.get(Calendar.DATE) > day || day > daysInMonth) {
            if (calendar.get(Calendar.MONTH) == 11) {
               calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                calendar.set(Calendar.MONTH, 0);
            } else {
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
            }
        }

        // The day is set only after the month and year are chosen, so it lands in the rolled-over
        // month.
        calendar.set(Calendar.DATE, day);
        String hour = endTime.substring(endTime.indexOf(" ") + 1, endTime.indexOf(":"));
        if (hour.startsWith("0")) {//小时
            hour = hour.substring(1, hour.length());
        }
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour.trim()));
        String minute = endTime.substring(endTime.indexOf(":") + 1, endTime.length());
        if (minute.startsWith("0")) {
            minute = minute.substring(1, minute.length());
        }
        calendar.set(Calendar.MINUTE, Integer.parseInt(minute.trim()));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        endTime = simpleDateFormat.format(calendar.getTimeInMillis());
        return endTime;
    }
}
