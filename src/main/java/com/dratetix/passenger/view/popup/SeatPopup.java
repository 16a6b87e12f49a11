/*
 * Shows a bottom seat picker for a car of four or six seats. The caller passes the free seats, any
 * earlier choice and how many seats must be picked. The constructor gives each seat box a
 * background and a string tag from the free list, ticks the earlier choice, then wires the two
 * buttons. On commit, only boxes that are both tagged and ticked are counted and joined into a
 * comma list in fixed seat order. The popup closes only when the count equals maxNum and a
 * callback was set through setOnSelectShopCallBack before the tap.
 */
package com.dratetix.passenger.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.util.ToastUtil;

import java.util.Arrays;
import java.util.List;

public class SeatPopup extends PopupWindow {

    private View mMenuView;
    /**
     * Receiver of the chosen seat string; while it is null, tapping commit returns at once and the
     * popup stays open.
     */
    private onSelectShopCallBack onSelectShopCallBack;

    /**
     * list holds the free seat numbers as strings such as "1" to "6"; selectedNo is a
     * comma-separated earlier choice; seatNum of 4 picks the small layout and any other value the
     * six-seat one; maxNum is the exact number of seats the commit requires.
     */
    public SeatPopup(Activity context, String lableStr, String selectedNo, int seatNum, List<String> list, final int maxNum) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_seat, null);
        TextView tv_title = mMenuView.findViewById(R.id.tv_title);

        final LinearLayout ll_mid = mMenuView.findViewById(R.id.ll_mid);
        final CheckBox cb_fujia = mMenuView.findViewById(R.id.cb_fujia);
        final CheckBox cb_mid_left = mMenuView.findViewById(R.id.cb_mid_left);
        final CheckBox cb_mid_right = mMenuView.findViewById(R.id.cb_mid_right);
        final CheckBox cb_before_left = mMenuView.findViewById(R.id.cb_before_left);
        final CheckBox cb_before_mid = mMenuView.findViewById(R.id.cb_before_mid);
        final CheckBox cb_before_right = mMenuView.findViewById(R.id.cb_before_right);

        TextView tv_fujia = mMenuView.findViewById(R.id.tv_fujia);
        TextView tv_mid_left = mMenuView.findViewById(R.id.tv_mid_left);
        TextView tv_mid_right = mMenuView.findViewById(R.id.tv_mid_right);
        TextView tv_before_left = mMenuView.findViewById(R.id.tv_before_left);
        TextView tv_before_mid = mMenuView.findViewById(R.id.tv_before_mid);
        TextView tv_before_right = mMenuView.findViewById(R.id.tv_before_right);

        tv_fujia.setText(lableStr);
        tv_mid_left.setText(lableStr);
        tv_mid_right.setText(lableStr);
        tv_before_left.setText(lableStr);
        tv_before_mid.setText(lableStr);
        tv_before_right.setText(lableStr);

        // The title builds its count from maxNum, the same value the commit check uses.
        tv_title.setText("请选择" + maxNum + "个座位");

        // With four seats the middle row is hidden and its two boxes are never tagged, so they
        // can't add to the count.
        if (seatNum == 4) {
            ll_mid.setVisibility(View.GONE);
        }

        //副驾
        if (list.contains("1")) {
            // The tag marks the seat as selectable; a seat missing from list keeps a null tag and
            // the sold image, so the commit skips it even if it gets ticked.
            cb_fujia.setBackgroundResource(R.drawable.selector_seat_fujia);
            cb_fujia.setTag("1");
        } else {
            cb_fujia.setBackgroundResource(R.mipmap.seat_sell);
        }
        // Seat numbers map to boxes differently by layout: with four seats the front-row boxes
        // carry 2, 3 and 4; otherwise the middle pair carries 2 and 3 and the front-row boxes 4, 5
        // and 6.
        if (seatNum == 4) {
            if (list.contains("2")) {
                cb_before_left.setBackgroundResource(R.drawable.selector_seat_before_left);
                cb_before_left.setTag("2");
            } else {
                cb_before_left.setBackgroundResource(R.mipmap.seat_sell);
            }

            if (list.contains("3")) {
                cb_before_mid.setBackgroundResource(R.drawable.selector_seat_before_mid);
                cb_before_mid.setTag("3");
            } else {
                cb_before_mid.setBackgroundResource(R.mipmap.seat_sell);
            }

            if (list.contains("4")) {
                cb_before_right.setBackgroundResource(R.drawable.selector_seat_before_right);
                cb_before_right.setTag("4");
            } else {
                cb_before_right.setBackgroundResource(R.mipmap.seat_sell);
            }
        } else {
            if (list.contains("2")) {
                cb_mid_left.setBackgroundResource(R.drawable.selector_seat_midleft);
                cb_mid_left.setTag("2");
            } else {
                cb_mid_left.setBackgroundResource(R.mipmap.seat_sell);
            }

            if (list.contains("3")) {
                cb_mid_right.setBackgroundResource(R.drawable.selector_seat_midright);
                cb_mid_right.setTag("3");
            } else {
                cb_mid_right.setBackgroundResource(R.mipmap.seat_sell);
            }

            if (list.contains("4")) {
                cb_before_left.setBackgroundResource(R.drawable.selector_seat_before_left);
                cb_before_left.setTag("4");
            } else {
                cb_before_left.setBackgroundResource(R.mipmap.seat_sell);
            }

            if (list.contains("5")) {
                cb_before_mid.setBackgroundResource(R.drawable.selector_seat_before_mid);
                cb_before_mid.setTag("5");
            } else {
                cb_before_mid.setBackgroundResource(R.mipmap.seat_sell);
            }

            if (list.contains("6")) {
                cb_before_right.setBackgroundResource(R.drawable.selector_seat_before_right);
                cb_before_right.setTag("6");
            } else {
                cb_before_right.setBackgroundResource(R.mipmap.seat_sell);
            }
        }


        // A null or empty selectedNo leaves every box unticked.
        if (!TextUtils.isEmpty(selectedNo)) {
            // Entries are compared as exact strings with no trimming, so "1, 2" ticks seat 1 only,
            // since " 2" matches nothing; a listed seat that is not free is still ticked here but
            // is not counted at commit.
            List<String> nos = Arrays.asList(selectedNo.split(","));
            if (nos.contains("1")) {
                cb_fujia.setChecked(true);
            }
            if (seatNum == 4) {
                if (nos.contains("2")) {
                    cb_before_left.setChecked(true);
                }
                if (nos.contains("3")) {
                    cb_before_mid.setChecked(true);
                }
                if (nos.contains("4")) {
                    cb_before_right.setChecked(true);
                }
            } else {
                if (nos.contains("2")) {
                    cb_mid_left.setChecked(true);
                }

                if (nos.contains("3")) {
                    cb_mid_right.setChecked(true);
                }

                if (nos.contains("4")) {
                    cb_before_left.setChecked(true);
                }

                if (nos.contains("5")) {
                    cb_before_mid.setChecked(true);
                }

                if (nos.contains("6")) {
                    cb_before_right.setChecked(true);
                }
            }
        }


        TextView tv_select_cancel = mMenuView.findViewById(R.id.tv_select_cancel);
        TextView tv_select_commit = mMenuView.findViewById(R.id.tv_select_commit);
        tv_select_commit.setOnClickListener(new View.OnClickListener() {

            // Walks the boxes in fixed seat order, so the result is ascending no matter the order
            // the user ticked them. Example with six seats, free list "1","4","5", and the user
            // ticking cb_fujia and cb_before_mid: signNo becomes 2 and seatNo "1,5,".
            public void onClick(View v) {
                if (onSelectShopCallBack == null) {
                    return;
                }
                int signNo = 0;
                String seatNo = "";
                // Both the tag and the checked state must hold, which keeps sold seats out of the
                // count.
                if ("1".equals(cb_fujia.getTag()) && cb_fujia.isChecked()) {
                    signNo++;
                    seatNo += "1,";
                }
                if (seatNum == 4) {
                    if ("2".equals(cb_before_left.getTag()) && cb_before_left.isChecked()) {
                        signNo++;
                        seatNo += "2,";
                    }
                    if ("3".equals(cb_before_mid.getTag()) && cb_before_mid.isChecked()) {
                        signNo++;
                        seatNo += "3,";
                    }
                    if ("4".equals(cb_before_right.getTag()) && cb_before_right.isChecked()) {
                        signNo++;
                        seatNo += "4,";
                    }
                } else {
                    if ("2".equals(cb_mid_left.getTag()) && cb_mid_left.isChecked()) {
                        signNo++;
                        seatNo += "2,";
                    }
                    if ("3".equals(cb_mid_right.getTag()) && cb_mid_right.isChecked()) {
                        signNo++;
                        seatNo += "3,";
                    }
                    if ("4".equals(cb_before_left.getTag()) && cb_before_left.isChecked()) {
                        signNo++;
                        seatNo += "4,";
                    }
                    if ("5".equals(cb_before_mid.getTag()) && cb_before_mid.isChecked()) {
                        signNo++;
                        seatNo += "5,";
                    }
                    if ("6".equals(cb_before_right.getTag()) && cb_before_right.isChecked()) {
                        signNo++;
                        seatNo += "6,";
                    }
                }
                // A count above or below maxNum only shows a mismatch toast and keeps the popup
                // open for another try.
                if (signNo != maxNum) {
                    ToastUtil.showToast(context, "选择乘车人数和座位数不匹配");
                } else {
                    // Drops the trailing comma added after each seat, turning "1,5," into "1,5".
                    onSelectShopCallBack.onSelectCallback(seatNo.substring(0, seatNo.length() - 1));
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
     * Replaces any earlier callback; passing null makes commit do nothing.
     */
    public void setOnSelectShopCallBack(onSelectShopCallBack onSelectShopCallBack) {
        this.onSelectShopCallBack = onSelectShopCallBack;
    }

    /**
     * 提供给调用者的回调，用于返回选中的座位号
     */
    public interface onSelectShopCallBack {
        /**
         * 选中座位的回调方法
         *
         * @param seatNo
         */
        void onSelectCallback(String seatNo);
    }

}
