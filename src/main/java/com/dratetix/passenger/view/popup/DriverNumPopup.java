/*
 * Bottom popup with a single wheel listing counts from 1 to the given maximum. Confirm passes the
 * selected entry to the registered callback and closes; cancel only closes. The wheel data is set
 * once in the constructor, and the callback is optional.
 */
package com.dratetix.passenger.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class DriverNumPopup extends PopupWindow {

    private View mMenuView;
    /**
     * Set through setOnSelectShopCallBack; null until then.
     */
    private onSelectShopCallBack onSelectShopCallBack;

    public DriverNumPopup(final Activity context, int maxPersonNum) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_numb, null);

        WheelView view_wheel_number = (WheelView) mMenuView.findViewById(R.id.view_wheel_number);
        TextView tv_select_cancel = (TextView) mMenuView.findViewById(R.id.tv_select_cancel);
        TextView tv_select_commit = (TextView) mMenuView.findViewById(R.id.tv_select_commit);

        // The data is set only here, so the maximum cannot change after construction.
        view_wheel_number.setData(getMaxNumList(maxPersonNum));

        tv_select_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String count = (String) view_wheel_number.getSelectedItemData();
                if (null != onSelectShopCallBack) {
                    // 如果所设置的回调不为空，则调用回调函数来实现对应的点击操作
                    onSelectShopCallBack.onSelectCallback(count);
                }
                // Dismisses even with no callback registered, so the choice is discarded in that
                // case.
                dismiss();
            }
        });

        tv_select_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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
     * Builds "1" through maxPersonNum as strings. Example: 4 gives "1", "2", "3", "4"; zero or a
     * negative value yields an empty list.
     */
    private List<String> getMaxNumList(int maxPersonNum) {
        List<String> list = new ArrayList<String>();
        for (int i=1;i<maxPersonNum+1;i++){
            list.add(i+"");
        }
        return list;
    }

    /**
     * Receives the chosen count as the wheel's text, not as a number.
     */
    public interface onSelectShopCallBack {
        void onSelectCallback(String data);
    }

    public void setOnSelectShopCallBack(DriverNumPopup.onSelectShopCallBack onSelectShopCallBack) {
        this.onSelectShopCallBack = onSelectShopCallBack;
    }
}
