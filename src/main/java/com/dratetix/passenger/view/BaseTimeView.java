/*
 * Builds the string lists behind its subclasses' date and time wheels: years, months, a window of
 * consecutive days, and hours or minutes counted up from a starting value. getYearList,
 * getMonthList and getDay fill the protected fields yearList, monthList and dayList. getDay
 * indexes into the first two, so getYearList and getMonthList must run before it. Hour and minute
 * lists are returned to the caller instead of stored.
 */
package com.dratetix.passenger.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dratetix.passenger.base.BaseBottomView;
import com.dratetix.passenger.util.DateUtils;

import java.util.ArrayList;

public abstract class BaseTimeView extends BaseBottomView {
    protected ArrayList<String> yearList;
    protected ArrayList<String> monthList;
    protected ArrayList<String> dayList;
    protected ArrayList<String> hourList;
    protected ArrayList<String> minList;

    public BaseTimeView(Context context) {
        super(context);
    }

    public BaseTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With isHistroy true the list runs from 1950 to the current year. Otherwise cuYear minus
     * DateUtils.getYear() is zero, and the loop adds only the current year.
     */
    protected void getYearList(boolean isHistroy) {
        yearList = new ArrayList<>();
        int cuYear = DateUtils.getYear();
        if (isHistroy) {
            for (int i = 1950; i < cuYear + 1; i++) {
                yearList.add("" + i);
            }
        } else {
            for (int i = 0; i < cuYear - DateUtils.getYear() + 1; i++) {
                yearList.add("" + (cuYear + i));
            }
        }
    }

    protected void getMonthList(boolean allMonth, String year) {
        monthList = new ArrayList<>();
        // Stays 12 unless year is the current year, so any other or empty year yields just "12".
        // When the year is current and DateUtils.getMonth() gives 5, the list is 05 through 12.
        int startIndex = 12;
        if (allMonth) {
            for (int i = 0; i < 12; i++) {
                monthList.add(String.format("%02d", i + 1));
            }
        } else {
            if (!TextUtils.isEmpty(year) && Integer.parseInt(year) == DateUtils.getYear()) {
                startIndex = DateUtils.getMonth();
            }
            for (int i = 0; i < 12 - startIndex + 1; i++) {
                monthList.add(String.format("%02d", i + startIndex));
            }
        }
    }

    /**
     * nowday is zero-based (DateTimeView passes the day number minus one), and entries print i +
     * 1. When nowday lies within the month, the result has days entries and may run into the next
     * month. Example: a 31-day month, nowday "28" and days 7 give 31 − 28 = 3 < 7. That yields
     * days 29–31 plus countDay2 = 4 entries, 01–04. With nowday "9" the window fits, countDay
     * becomes 16, and the entries are 10–16.
     */
    protected void getDay(int pos_year, int pos_month, String nowday, boolean isDay, int days) {
        int year = Integer.parseInt(yearList.get(pos_year));
        int month = Integer.parseInt(monthList.get(pos_month));
        dayList = new ArrayList<>();
        int selectDay = Integer.parseInt(nowday);
        int countDay = DateUtils.getDayCount(year, month);
        int countDay2 = 0;
        // 剩余天数不足时，从下个月1号开始补齐
        if (countDay - selectDay < days) {
            countDay2 = days - (countDay - selectDay);
        } else {
            countDay = selectDay + days;
        }

        for (int i = selectDay; i < countDay; i++) {
            // With isDay, the first three entries get relative labels and later ones get a
            // one-character day-unit suffix. DateTimeView strips that suffix before comparing or
            // parsing.
            if (isDay) {
                if ((i) == selectDay) {
                    dayList.add("今天");
                } else if ((i) == selectDay + 1) {
                    dayList.add("明天");
                } else if ((i) == selectDay + 2) {
                    dayList.add("后天");
                } else {
                    dayList.add(String.format("%02d", i + 1).concat("日"));
                }

            } else {
                dayList.add(String.format("%02d", i + 1));
            }
        }
        // Entries past the month end restart at 01 and never get relative labels.
        for (int i = 0; i < countDay2; i++) {
            if (isDay) {
                dayList.add(String.format("%02d", i + 1).concat("日"));
            } else {
                dayList.add(String.format("%02d", i + 1));
            }

        }
    }

    /**
     * Entries run from hour through 23, zero-padded to two digits. Hour 21 gives 21, 22 and 23;
     * hour 24 or more gives an empty list.
     */
    protected ArrayList<String> getHourList(int hour) {
        ArrayList<String> nowList = new ArrayList<>();
        for (int i = hour; i < 24; i++) {
            nowList.add(String.valueOf(i < 10 ? "0" + i : i));
        }
        return nowList;
    }

    /**
     * Like getHourList, but up to 59; min 0 gives all 60 minutes.
     */
    protected ArrayList<String> getMinList(int min) {
        ArrayList<String> nowList = new ArrayList<>();
        for (int i = min; i < 60; i++) {
            nowList.add(String.valueOf(i < 10 ? "0" + i : i));
        }
        return nowList;
    }
}
