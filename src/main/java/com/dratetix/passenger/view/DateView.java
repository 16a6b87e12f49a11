/*
 * Shows a year, month and day picker built around the current date. init inflates the layout,
 * binds the wheels and calls setData. setData splits the date on dashes, builds the lists, selects
 * the matching positions and installs listeners. Changing the year rebuilds the month and day
 * lists, and changing the month rebuilds the days. getSelectData joins the three selected values
 * with dashes.
 */
package com.dratetix.passenger.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dratetix.passenger.R;
import com.dratetix.passenger.util.DateUtils;
import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;

/***公共弹出时间****/
public class DateView extends RelativeLayout {
    private WheelView view_wheel_year;
    private WheelView view_wheel_month;
    private WheelView view_wheel_day;
    private ArrayList<String> yearList;
    private ArrayList<String> monthList;
    private ArrayList<String> dayList;

    private int defultYear = 0;
    private int defultMonth = 0;
    private int defultDay = 0;
    private String[] times;
    /**
     * Assigned only inside setData, so the picker always starts from DateUtils.getCurrentTime().
     */
    private String time;
    public DateView(Context context) {
        super(context);
        init();
    }

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        // Inflates with attachToRoot true, so the wheels can be found directly on this view.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_date, this, true);
        view_wheel_year = findViewById(R.id.view_wheel_year);
        view_wheel_month = findViewById(R.id.view_wheel_month);
        view_wheel_day = findViewById(R.id.view_wheel_day);
        setData();
    }
    /***设置时间数据**/
    private void setData() {
        getYearList(false);
        if (TextUtils.isEmpty(time)) {
            time= DateUtils.getCurrentTime();
        }
        // Expects year, month and day separated by dashes. getDay later reads times[2], so this
        // must be set before any getDay call.
        times = time.split("-");
        // Positions stay 0 when no entry matches.
        for (int i = 0; i < yearList.size(); i++) {
            if (times[0].equals(yearList.get(i))) {
                defultYear = i;
                break;
            }
        }
        getMonthList(false, yearList.get(defultYear));
        for (int i = 0; i < monthList.size(); i++) {
            if (times[1].equals(monthList.get(i))) {
                defultMonth = i;
                break;
            }
        }
        getDay(defultYear, defultMonth);
        for (int i = 0; i < dayList.size(); i++) {
            // There is no break here, so the last match wins. Entries are unique, so at most one
            // matches.
            if (times[2].equals(dayList.get(i))) {
                defultDay = i;
            }
        }
        view_wheel_year.setData(yearList);
        view_wheel_month.setData(monthList);
        view_wheel_day.setData(dayList);
        view_wheel_year.setSelectedItemPosition(defultYear);
        view_wheel_month.setSelectedItemPosition(defultMonth);
        view_wheel_day.setSelectedItemPosition(defultDay);
        // defultMonth is reused as it stands against the rebuilt month list when the days are
        // rebuilt.
        view_wheel_year.setOnItemSelectedListener((view, data, position) -> {//year
            defultYear = position;
            getMonthList(false, yearList.get(defultYear));
            view_wheel_month.setData(monthList);
            getDay(defultYear, defultMonth);
            view_wheel_day.setResetSelectedPosition(true);
            view_wheel_day.setData(dayList);
        });
        // Rebuilds the days for the new month; the year position stays as last chosen.
        view_wheel_month.setOnItemSelectedListener((view, data, position) -> {
            defultMonth = position;
            getDay(defultYear, defultMonth);
            view_wheel_day.setData(dayList);
            view_wheel_day.setResetSelectedPosition(true);
        });
    }
    /***选择的时间**/
    public String getSelectData() {
        // Joins the shown values, so a year with "05" and "06" selected gives the year followed by
        // "-05-06".
        return String.valueOf(new StringBuffer().append(view_wheel_year.getSelectedItemData())
                .append("-")
                .append(view_wheel_month.getSelectedItemData())
                .append("-")
                .append(view_wheel_day.getSelectedItemData()));
    }
    private void getYearList(boolean isHistroy) {
        yearList = new ArrayList<>();
        int cuYear = DateUtils.getYear();
        if (isHistroy) {
            for (int i = 1950; i < cuYear + 1; i++) {
                yearList.add("" + i);
            }
        } else {
            // Adds only the current year, since the loop bound is zero plus one.
            for (int i = 0; i < cuYear - DateUtils.getYear() + 1; i++) {
                yearList.add("" + (cuYear + i));
            }
        }
    }

    private void getMonthList(boolean allMonth, String year) {
        monthList = new ArrayList<>();
        int startIndex = 12;
        if (allMonth) {
            for (int i = 0; i < 12; i++) {
                monthList.add(String.format("%02d", i + 1));
            }
        } else {
            if (!TextUtils.isEmpty(year) && Integer.parseInt(year) == DateUtils.getYear()) {
                startIndex = DateUtils.getMonth();
            }
            // For the current year, months run from the current month to 12. For any other or
            // empty year, startIndex stays 12 and only "12" is listed.
            for (int i = 0; i < 12 - startIndex + 1; i++) {
                monthList.add(String.format("%02d", i + startIndex));
            }
        }
    }

    private void getDay(int pos_year, int pos_month) {
        int year = Integer.parseInt(yearList.get(pos_year));
        int month = Integer.parseInt(monthList.get(pos_month));
        dayList = new ArrayList<>();
        int countDay;
        // In the current month the list stops at today, so on the 6th it is 01–06. Other months
        // get their full length from DateUtils.getDayCount.
        if (year == DateUtils.getYear() && month == DateUtils.getMonth()) {
            countDay = DateUtils.getDay();
        } else {
            countDay = DateUtils.getDayCount(year, month);
        }
        // Parses times[2], so a missing or non-numeric day part throws here.
        int selectDay = Integer.parseInt(times[2]);
        for (int i = 0; i < countDay; i++) {
            dayList.add(String.format("%02d", i + 1));
        }
    }
}
