/*
 * Bottom popup with three linked wheels for picking a year, month and day no earlier than today.
 * The constructor builds the year list, then the month list for the matched year, then the day
 * list for that year and month, and each step indexes into the previous list. Picking a year
 * rebuilds months and days, and picking a month rebuilds days. The shared defultYear and
 * defultMonth indexes tie the lists together. Confirm rejects a pick that DateUtils.timeCompare
 * places before today; otherwise it passes year, month and day joined with dashes to the callback.
 */
package com.dratetix.passenger.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.util.DateUtils;
import com.dratetix.passenger.util.ToastUtil;
import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;

/**
 * 日期选择弹窗
 */
public class DatePopup extends PopupWindow {

    private View mMenuView;
    /**
     * Parts of the initial date after splitting on "-": year, month, day.
     */
    private String[] times;
    private onSelectShopCallBack onSelectShopCallBack;
    private ArrayList<String> yearList;
    private ArrayList<String> monthList;
    private ArrayList<String> dayList;

    /**
     * These are indexes into yearList, monthList and dayList, not calendar values; they start at
     * the initial date, and the year and month indexes then follow the wheels.
     */
    private int defultYear = 0;
    private int defultMonth = 0;
    private int defultDay = 0;

    public DatePopup(final Activity context, String curDate) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_date, null);

        getYearList(false);

        // With no date given, the wheels start at the current date.
        if (TextUtils.isEmpty(curDate)) {
            curDate = DateUtils.getCurrentTime();
        }
        // curDate needs at least three dash-separated parts, or the reads of times[1] and times[2]
        // throw; a part not found in its list leaves that index at 0, the first entry.
        times = curDate.split("-");

        for (int i = 0; i < yearList.size(); i++) {
            if (times[0].equals(yearList.get(i))) {
                defultYear = i;
                break;
            }
        }

        // Months are built for the matched year because the current year only offers months from
        // the current one onward.
        getMonthList(false, yearList.get(defultYear));

        for (int i = 0; i < monthList.size(); i++) {
            // Month entries are zero-padded, so a single-digit month in curDate does not match and
            // falls back to index 0.
            if (times[1].equals(monthList.get(i))) {
                defultMonth = i;
                break;
            }
        }

        // Days depend on both year and month, so this must follow the two lookups above.
        getDay(defultYear, defultMonth);

        for (int i = 0; i < dayList.size(); i++) {
            if (times[2].equals(dayList.get(i))) {
                defultDay = i;
            }
        }

        TextView tv_select_cancel = (TextView) mMenuView.findViewById(R.id.tv_select_cancel);
        TextView tv_select_commit = (TextView) mMenuView.findViewById(R.id.tv_select_commit);

        WheelView view_wheel_year = (WheelView) mMenuView.findViewById(R.id.view_wheel_year);
        WheelView view_wheel_month = (WheelView) mMenuView.findViewById(R.id.view_wheel_month);
        WheelView view_wheel_day = (WheelView) mMenuView.findViewById(R.id.view_wheel_day);

        view_wheel_year.setData(yearList);
        view_wheel_month.setData(monthList);
        view_wheel_day.setData(dayList);

        view_wheel_year.setSelectedItemPosition(defultYear);
        view_wheel_month.setSelectedItemPosition(defultMonth);
        view_wheel_day.setSelectedItemPosition(defultDay);

        view_wheel_year.setOnItemSelectedListener((WheelView.OnItemSelectedListener<String>) (view, o, position) -> {
            defultYear = position;
            // defultMonth is kept as an index into the new month list, so the same position may
            // now stand for a different month.
            getMonthList(false, yearList.get(position));
            view_wheel_month.setData(monthList);

            getDay(defultYear, defultMonth);
            view_wheel_day.setResetSelectedPosition(true);
            view_wheel_day.setData(dayList);
        });

        view_wheel_month.setOnItemSelectedListener((WheelView.OnItemSelectedListener<String>) (view, o, position) -> {
            defultMonth = position;
            getDay(defultYear, defultMonth);
            view_wheel_day.setData(dayList);
            view_wheel_day.setResetSelectedPosition(true);
        });

        tv_select_cancel.setOnClickListener(view -> dismiss());

        // If no callback is set, the tap does nothing and the popup stays open.
        tv_select_commit.setOnClickListener(view -> {
            if (onSelectShopCallBack != null) {
                String year = (String) view_wheel_year.getSelectedItemData();
                String month = (String) view_wheel_month.getSelectedItemData();
                String day = (String) view_wheel_day.getSelectedItemData();

                // Month and day come from the zero-padded lists, so each is always two digits.
                String selectedDate = year + "-" + month + "-" + day;
                if (!false) {
                    // A result of 1 is treated as the pick being before today; the early return
                    // keeps the popup open so the user can choose again.
                    int i = DateUtils.timeCompare(DateUtils.getCurrentTime(), selectedDate);
                    if (i == 1) {
                        ToastUtil.showToast(context, "选中的时间不能小于今天");
                        return;
                    }
                }

                onSelectShopCallBack.onSelectCallback(year + "-" + month + "-" + day);
                dismiss();
            }
        });

        // 设置弹窗的View
        this.setContentView(mMenuView);
        // 设置弹窗的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹窗的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹窗可点击
        this.setFocusable(true);
        // 设置弹窗动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x50000000);
        // 设置弹窗的背景
        this.setBackgroundDrawable(dw);

    }

    /**
     * 生成年的集合
     *
     * @param isBirthday 是否是生日，
     */
    private void getYearList(boolean isBirthday) {
        yearList = new ArrayList<>();
        int year = DateUtils.getYear();
        if (isBirthday) {
            // Birthday mode lists every year from 1950 through the current one.
            for (int i = 1950; i < year + 1; i++) {
                yearList.add(i + "");
            }
        } else {
            // The bound is year minus a second getYear() call plus one, which is 1 when both calls
            // agree, so only the current year is listed.
            for (int i = 0; i < year - DateUtils.getYear() + 1; i++) {
                yearList.add((year + i) + "");
            }
        }
    }

    /**
     * 生成月的集合
     *
     * @param isBirthday 是否是生日，是则返回全部月份
     * @param year       年份，等于今年时从当月开始
     */
    private void getMonthList(boolean isBirthday, String year) {
        monthList = new ArrayList<>();
        if (isBirthday) {
            for (int i = 0; i < 12; i++) {
                monthList.add(String.format("%02d", i + 1));
            }
        } else {
            // Any year other than the current one offers all twelve months.
            int month = 12;
            if (!TextUtils.isEmpty(year)) {
                if (Integer.parseInt(year) == DateUtils.getYear()) {
                    month = DateUtils.getMonth();
                }
            }
            // Produces 12 - month + 1 entries starting at month. Example: month 9 gives "09",
            // "10", "11", "12".
            for (int i = 0; i < 12 - month + 1; i++) {
                monthList.add(String.format("%02d", i + month));
            }
        }
    }

    /**
     * 生成对应年份月份的天数集合
     *
     * @param yearId  年在集合中的索引值
     * @param monthId 月在集合中的索引值
     */
    private void getDay(int yearId, int monthId) {
        // Both indexes must be in range for the current lists, since the entries are parsed back
        // into numbers here.
        int year = Integer.parseInt(yearList.get(yearId));
        int month = Integer.parseInt(monthList.get(monthId));

        dayList = new ArrayList<>();
        // Example: a day count of 30 gives "01" through "30".
        int dayc = DateUtils.getDayCount(year, month);
        for (int i = 0; i < dayc; i++) {
            dayList.add(String.format("%02d", i + 1));
        }
    }

    public void setOnSelectShopCallBack(DatePopup.onSelectShopCallBack onSelectShopCallBack) {
        this.onSelectShopCallBack = onSelectShopCallBack;
    }

    public interface onSelectShopCallBack {
        void onSelectCallback(String data);
    }

}
