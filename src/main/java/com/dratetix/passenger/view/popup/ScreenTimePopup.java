/*
 * Shows a full-screen translucent popup of radio options from popup_time. It preselects the option
 * given as a 1-based screenPosition, or none when the value is 0 or less. When the user checks an
 * option, its 1-based position goes to the registered callback and the popup closes. Without a
 * callback the choice is ignored and the popup stays open.
 */
package com.dratetix.passenger.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jankin.popupwindowcompat.lib.PopupWindowCompat;
import com.dratetix.passenger.R;

public class ScreenTimePopup extends PopupWindowCompat {

    private View mMenuView;

    public ScreenTimePopup(final Activity context, int screenPosition) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_time, null);

        RadioGroup rgs = (RadioGroup) mMenuView.findViewById(R.id.rgs);
        if(screenPosition > 0){
            // screenPosition must not exceed the number of children in rgs. Past that, getChildAt
            // returns null and setChecked throws.
            RadioButton rb = (RadioButton)rgs.getChildAt(screenPosition - 1);
            // The preset runs before the listener is attached, so it does not fire the callback.
            rb.setChecked(true);
        }

        // The listener fires only when the checked option changes, so tapping the option that is
        // already selected reports nothing.
        rgs.setOnCheckedChangeListener((group, checkedId) -> {
            //根据ID获取RadioButton的实例
            RadioButton rb= group.findViewById(checkedId);
            int position =  group.indexOfChild(rb);
            if (onSelectShopCallBack != null) {
                // Adds 1 to the child index so the callback uses the same 1-based numbering as
                // screenPosition. For example, the third child is reported as 3.
                onSelectShopCallBack.onSelectCallback(position+1);
                dismiss();
            }
        });

        // 设置视图
        this.setContentView(this.mMenuView);
        // 设置弹出窗体的宽和高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Unlike the bottom sheets, the height fills the screen, so the translucent background
        // covers it all.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x50000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }


    private ScreenTimePopup.onSelectShopCallBack onSelectShopCallBack;

    public void setOnSelectShopCallBack(final ScreenTimePopup.onSelectShopCallBack onSelectShopCallBack) {
        this.onSelectShopCallBack = onSelectShopCallBack;
    }

    public interface onSelectShopCallBack {
        public void onSelectCallback(int position);
    }


}
