/*
 * Bottom popup with a two-item wheel of "男" and "女", preselected from the current value. Confirm
 * passes the selected text to an optional callback and closes; cancel only closes.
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

public class GenderPopup extends PopupWindow {

    private View mMenuView;
    private onSelectShopCallBack onSelectShopCallBack;

    public GenderPopup(final Activity context, String gender) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_gender, null);

        final WheelView view_wheel_number = (WheelView) mMenuView.findViewById(R.id.view_wheel_number);
        TextView tv_select_cancel = (TextView) mMenuView.findViewById(R.id.tv_select_cancel);
        TextView tv_select_commit = (TextView) mMenuView.findViewById(R.id.tv_select_commit);

        view_wheel_number.setData(getGenderList());
        // Only the exact text "男" selects index 0; any other string, including empty, selects
        // index 1, and a null gender throws NullPointerException.
        if (gender.equals("男")) {
            view_wheel_number.setSelectedItemPosition(0);
        } else {
            view_wheel_number.setSelectedItemPosition(1);
        }


        tv_select_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shadows the constructor argument; this is the wheel's text at the moment of the
                // tap.
                String gender = (String) view_wheel_number.getSelectedItemData();
                if (null != onSelectShopCallBack) {
                    // 如果所设置的回调不为空，则调用回调函数来实现对应的点击操作
                    onSelectShopCallBack.onSelectCallback(gender);
                }
                // Closes even when no callback is set.
                dismiss();
            }
        });

        tv_select_cancel.setOnClickListener(view -> dismiss());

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
     * The order matters: indexes 0 and 1 must match the preselection in the constructor.
     */
    private List<String> getGenderList() {
        List<String> list = new ArrayList<String>();
        list.add("男");
        list.add("女");
        return list;
    }

    public interface onSelectShopCallBack {
        void onSelectCallback(String data);
    }

    /**
     * Replaces any earlier callback; passing null makes confirm only close the popup.
     */
    public void setOnSelectShopCallBack(GenderPopup.onSelectShopCallBack onSelectShopCallBack) {
        this.onSelectShopCallBack = onSelectShopCallBack;
    }
}
