/*
 * Bottom popup with four wheels for picking a start and an end time of day, each as an hour and a
 * minute. The constructor turns the optional "HH:mm" arguments into wheel positions, fills the
 * wheels from zero-padded lists and wires the two buttons. Commit reads the selections back as
 * "HH:mm" strings and hands them to the callback set through setOnSelectShopCallBack. That
 * callback must be set before commit for anything to happen.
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
import com.dratetix.passenger.util.ToastUtil;
import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class TimePartPopup extends PopupWindow {
    private View mMenuView;
    private onSelectShopCallBack onSelectShopCallBack;
    /**
     * These are wheel positions, not clock values. Because the lists start at "00" the two
     * coincide, so "08" is position 8. Each stays 0 when no time is given or a part is not found.
     */
    private int startHour = 0;
    private int startMin = 0;
    private int endHour = 0;
    private int endMin = 0;

    public TimePartPopup(final Activity activity, String startTime, String endTime) {
        super(activity);

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_time_part, null);
        List<String> hoursList = getHoursList();
        List<String> minList = getMinList();
        // Expects "HH:mm" with two-digit parts and a colon; a non-empty string without a colon
        // makes strs[1] throw. Matching is exact, so "8:30" finds no hour and keeps position 0,
        // while its minute still maps to 30.
        if (!TextUtils.isEmpty(startTime)) {
            String[] strs = startTime.split(":");
            for (int i = 0; i < hoursList.size(); i++) {
                if (strs[0].equals(hoursList.get(i))) {
                    startHour = i;
                    break;
                }
            }
            for (int i = 0; i < minList.size(); i++) {
                if (strs[1].equals(minList.get(i))) {
                    startMin = i;
                    break;
                }
            }
        }
        // Same parsing as the start time, filling the end positions.
        if (!TextUtils.isEmpty(endTime)) {
            String[] strs = endTime.split(":");
            for (int i = 0; i < hoursList.size(); i++) {
                if (strs[0].equals(hoursList.get(i))) {
                    endHour = i;
                    break;
                }
            }
            for (int i = 0; i < minList.size(); i++) {
                if (strs[1].equals(minList.get(i))) {
                    endMin = i;
                    break;
                }
            }
        }

        TextView tvCancel = mMenuView.findViewById(R.id.tv_select_cancel);
        TextView tvCommit = mMenuView.findViewById(R.id.tv_select_commit);
        final WheelView wvStartHour = mMenuView.findViewById(R.id.view_start_hour);
        final WheelView wvStartMin = mMenuView.findViewById(R.id.view_start_min);
        final WheelView wvEndHour = mMenuView.findViewById(R.id.view_end_hour);
        final WheelView wvEndMin = mMenuView.findViewById(R.id.view_end_min);

        // Data is set first so the selected positions index into these lists.
        wvStartHour.setData(hoursList);
        wvStartMin.setData(minList);
        wvEndHour.setData(hoursList);
        wvEndMin.setData(minList);
        wvStartHour.setSelectedItemPosition(startHour);
        wvStartMin.setSelectedItemPosition(startMin);
        wvEndHour.setSelectedItemPosition(endHour);
        wvEndMin.setSelectedItemPosition(endMin);

        // Cancel closes without calling back, even when no callback is registered.
        tvCancel.setOnClickListener(v -> dismiss());
        // With no callback registered, the click does nothing and the popup stays open.
        tvCommit.setOnClickListener(v -> {
            if (onSelectShopCallBack != null) {
                String sHour = (String) wvStartHour.getSelectedItemData();
                String sMin = (String) wvStartMin.getSelectedItemData();
                String eHour = (String) wvEndHour.getSelectedItemData();
                String eMin = (String) wvEndMin.getSelectedItemData();
                // Wheel texts are already zero-padded, so positions 9 and 5 give "09:05" without
                // further formatting.
                String start = sHour + ":" + sMin;
                String end = eHour + ":" + eMin;

                // Only equal times are rejected, and the popup stays open for another choice. An
                // end before the start, such as 22:00 to 06:00, is passed on unchanged.
                if (start.equals(end)) {
                    ToastUtil.showToast(activity, " 开始时间段和结束时间段不能相同");
                    return;
                }
                // The callback runs before dismiss and receives the two "HH:mm" strings.
                onSelectShopCallBack.onSelectCallback(start, end);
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
     * 24 entries from "00" to "23", so an entry's index equals its hour.
     */
    private List<String> getHoursList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            String text = String.format("%02d", i);
            list.add(text);
        }
        return list;
    }

    /**
     * 60 entries from "00" to "59", each index equal to its minute.
     */
    private List<String> getMinList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            String text = String.format("%02d", i);
            list.add(text);
        }
        return list;
    }

    public void setOnSelectShopCallBack(TimePartPopup.onSelectShopCallBack shopBack) {
        this.onSelectShopCallBack = shopBack;
    }

    /**
     * Receives start and end as "HH:mm" strings after a successful commit.
     */
    public interface onSelectShopCallBack {
        void onSelectCallback(String startTime, String endTime);
    }
}
