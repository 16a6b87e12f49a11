/*
 * Shows a bottom sheet with one text field for a thank-you fee, pre-filled from the caller. Commit
 * passes the typed text as a string to the callback and closes, and cancel just closes. The
 * callback must be set through setOnSelectShopCallBack before commit can report anything.
 */
package com.dratetix.passenger.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.util.ToastUtil;

public class ThankFreePopup extends PopupWindow {

    private View mMenuView;
    private onSelectShopCallBack onSelectShopCallBack;

    /**
     * An empty thankFee leaves the field blank, so commit shows the prompt until something is
     * typed.
     */
    public ThankFreePopup(Activity context, String thankFee) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_thank_free, null);
        EditText ed_thank_free = mMenuView.findViewById(R.id.ed_thank_free);
        TextView tv_select_cancel = mMenuView.findViewById(R.id.tv_select_cancel);
        TextView tv_select_commit = mMenuView.findViewById(R.id.tv_select_commit);

        // thankFee pre-fills the input, so the user edits the previous amount instead of starting
        // blank.
        ed_thank_free.setText(thankFee);

        tv_select_commit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // TextUtils.isEmpty only tests for null or zero length, so text of spaces passes;
                // the text goes on exactly as typed, with no number check or trimming.
                if (TextUtils.isEmpty(ed_thank_free.getText().toString())) {
                    ToastUtil.showToast(context, "请输入感谢费");
                    return;
                }
                // With no callback set, a non-empty entry neither reports nor closes the sheet.
                if (onSelectShopCallBack != null) {
                    onSelectShopCallBack.onSelectCallback(ed_thank_free.getText().toString());
                    dismiss();
                }
            }
        });
        // 取消按钮
        tv_select_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x50000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    /**
     * Replaces any earlier callback; the last one set receives the fee.
     */
    public void setOnSelectShopCallBack(onSelectShopCallBack onSelectShopCallBack) {
        this.onSelectShopCallBack = onSelectShopCallBack;
    }

    /**
     * 提供给调用者的回调，用于返回输入的感谢费
     */
    public interface onSelectShopCallBack {
        /**
         * 确认感谢费的回调方法
         */
        void onSelectCallback(String thankFree);
    }

}
