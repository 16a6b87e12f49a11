/*
 * Bottom popup with four wheels (day, weekday, hour and ten-minute step) for choosing one date and
 * time. The constructor builds the lists and turns the optional "day HH:mm" date and the week text
 * into wheel positions. When those are empty it falls back to the current time and weekday from
 * DateUtils. Commit rebuilds the time from the selections and refuses it when DateUtils judges it
 * earlier than now. Otherwise it passes the real date string, the weekday and the displayed label
 * to the registered callback.
 */
package com.dratetix.passenger.view.popup;

import android.app.Activity;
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
import java.util.Arrays;
import java.util.List;

public class TimePopup extends PopupWindow {
    private View mMenuView;
    private onSelectShopCallBack onSelectShopCallBack;
    /**
     * dateList holds what the day wheel shows and realDateList holds the date text for the same
     * index. Commit relies on the two lists staying aligned.
     */
    private ArrayList<String> dateList;
    private ArrayList<String> realDateList;
    /**
     * Weekday labels come from DateUtils.weekDays; the week wheel is chosen separately from the
     * day wheel.
     */
    private List weekList = Arrays.asList(DateUtils.weekDays);
    private ArrayList<String> hoursList;
    private ArrayList<String> minList;
    /**
     * Positions in the wheel lists, each left at 0 when its lookup finds nothing.
     */
    private int defaultDate = 0;
    private int defultWeek = 0;
    private int defaultHour = 0;
    private int defaultMin = 0;
    
    public TimePopup(final Activity activity, String date, String week) {
        super(activity);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_select_time, null);
        // The date must read as a day, a space, then "HH:mm". dates[1] and times[1] are read
        // without a length check, so other shapes throw.
        if (TextUtils.isEmpty(date)) {
            date = DateUtils.getCurrentTime2();
        }
        // Must run before the day lookup below, which reads realDateList.
        getDateList();
        String[] dates = date.split(" ");
        String day = dates[0];
        String[] times = dates[1].split(":");
        String hour = times[0];
        String minute = times[1];

        // A day outside the eight listed, or in another text form than getSpecifiedDayAfter
        // produces, leaves the day wheel at position 0.
        for (int i = 0; i < realDateList.size(); i++) {
            if (day.equals(realDateList.get(i))) {
                defaultDate = i;
                break;
            }
        }
        if (TextUtils.isEmpty(week)) {
            week = DateUtils.getWeekOfDate();
        }
        for (int i = 0; i < weekList.size(); i++) {
            if (week.equals(weekList.get(i))) {
                defultWeek = i;
                break;
            }
        }

        getHoursList();
        getMinList();

        // Matching uses contains on labels such as "09点". Hour "09" therefore selects position 8,
        // because the list starts at 01.
        for (int i = 0; i < hoursList.size(); i++) {
            if (hoursList.get(i).contains(hour)) {
                defaultHour = i;
                break;
            }
        }
        // Only multiples of ten exist. Minute "30" finds "30分" at position 3, while "35" matches
        // nothing and keeps 0.
        for (int i = 0; i < minList.size(); i++) {
            if (minList.get(i).contains(minute)) {
                defaultMin = i;
                break;
            }
        }

        TextView tvCancel = mMenuView.findViewById(R.id.tv_select_cancel);
        TextView tvCommit = mMenuView.findViewById(R.id.tv_select_commit);
        final WheelView wvMonth = mMenuView.findViewById(R.id.view_wheel_month);
        final WheelView wvWeek = mMenuView.findViewById(R.id.view_wheel_week);
        final WheelView wvHours = mMenuView.findViewById(R.id.view_wheel_hour);
        final WheelView wvMin = mMenuView.findViewById(R.id.view_wheel_min);

        wvMonth.setData(dateList);
        wvWeek.setData(weekList);

        wvHours.setData(hoursList);
        wvMin.setData(minList);


        wvHours.setSelectedItemPosition(defaultHour);
        wvMin.setSelectedItemPosition(defaultMin);
        wvMonth.setSelectedItemPosition(defaultDate);
        wvWeek.setSelectedItemPosition(defultWeek);


        // Cancel reports an empty time: the callers clear the appointment.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup dismisses only when a callback is registered.
                if (onSelectShopCallBack != null) {
                    onSelectShopCallBack.onSelectCallback("", "", "");
                    dismiss();
                }
            }
        });

        tvCommit.setOnClickListener(v -> {
            if (onSelectShopCallBack != null) {
                String sMonth = (String) wvMonth.getSelectedItemData();
                // The shown label is a fixed word for the first three days, so the date text is
                // taken from realDateList at the same position.
                String selectedDate = realDateList.get(wvMonth.getSelectedItemPosition());
                String sWeek = (String) wvWeek.getSelectedItemData();
                String sHour = (String) wvHours.getSelectedItemData();
                String sMin = (String) wvMin.getSelectedItemData();
                // Stripping the hour and minute suffixes leaves plain digits, so "09点" and "30分"
                // become "<date> 09:30". time carries the displayed day label instead of the date
                // text.
                String startTime = selectedDate + " " + sHour.replace("点", "") + ":" + sMin.replace("分", "");
                String time = sMonth + " " + sHour.replace("点", "") + ":" + sMin.replace("分", "");

                // When timeCompare2 returns 1 for the current time against the chosen start, a
                // toast is shown and the popup stays open for another choice.
                String currentDate = DateUtils.getCurrentTime2();
                if (DateUtils.timeCompare2(currentDate, startTime) == 1) {
                    ToastUtil.showToast(activity, "选中的时间不能小于今天");
                    return;
                }

                // Called before dismiss; with no callback registered, commit does nothing.
                onSelectShopCallBack.onSelectCallback(startTime, sWeek, time);
                dismiss();
            }
        });

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x50000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    /**
     * Builds eight days for offsets 0 to 7. The first three get fixed labels on the wheel, while
     * realDateList keeps the DateUtils text for every entry.
     */
    private void getDateList() {
        dateList = new ArrayList<>();
        realDateList = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            String text = DateUtils.getSpecifiedDayAfter(i);
            if (i == 0) {
                dateList.add("今天");
            } else if (i == 1) {
                dateList.add("明天");
            } else if (i == 2) {
                dateList.add("后天");
            } else {
                dateList.add(text);
            }
            realDateList.add(text);

        }
    }


    /**
     * Runs from 1 to 24, so index i holds hour i+1 with its suffix: index 0 is "01点" and index 23
     * is "24点".
     */
    private void getHoursList() {
        this.hoursList = new ArrayList<>();
        for (int i = 1; i < 25; i++) {
            String text = String.format("%02d", i) + "点";
            hoursList.add(text);
        }
    }

    /**
     * Six entries from 00 to 50 in ten-minute steps.
     */
    private void getMinList() {
        this.minList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            String text = String.format("%02d", i * 10) + "分";
            minList.add(text);
        }
    }

    public void setOnSelectShopCallBack(TimePopup.onSelectShopCallBack shopBack) {
        this.onSelectShopCallBack = shopBack;
    }

    /**
     * On commit, startTime is the date text plus "HH:mm", week is the chosen weekday label and
     * time is the displayed day label plus "HH:mm". Cancel passes three empty strings.
     */
    public interface onSelectShopCallBack {
        void onSelectCallback(String startTime, String week, String time);
    }
}
