/*
 * Shows a full-height help sheet whose content depends on type: 0 and 1 show a single call row
 * with different labels, and any other value hides that row and lists the given contacts instead.
 * Tapping the call row reports 0 and closes the sheet, while tapping a contact reports its list
 * position and leaves the sheet open, so the caller tells the two apart by the type it passed.
 */
package com.dratetix.passenger.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.common.adapter.HelpContactAdapter;
import com.dratetix.passenger.model.ContactModel;
import com.dratetix.passenger.view.NoScrollListView;

import java.util.List;

public class SeekHelpPopup extends PopupWindow implements AdapterView.OnItemClickListener {

    private View mMenuView;
    private onSelectShopCallBack onSelectShopCallBack;

    /**
     * list is only read when type is neither 0 nor 1; for those two types the contact list gets no
     * adapter and shows nothing.
     */
    public SeekHelpPopup(Activity context, int type, List<ContactModel> list) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_seekhelp, null);

        TextView tv_phone_type = mMenuView.findViewById(R.id.tv_phone_type);
        NoScrollListView lv_contact = mMenuView.findViewById(R.id.lv_contact);
        TextView tv_cancel = mMenuView.findViewById(R.id.tv_cancel);

        if (type == 0) {
            tv_phone_type.setText("呼叫110 ");
        } else if (type == 1) {
            tv_phone_type.setText("呼叫120 ");
        } else {
            tv_phone_type.setVisibility(View.GONE);
            HelpContactAdapter helpContactAdapter = new HelpContactAdapter(context);
            lv_contact.setAdapter(helpContactAdapter);
            lv_contact.setOnItemClickListener(this);
            helpContactAdapter.setData(list);
        }

        tv_cancel.setOnClickListener((View v) -> this.dismiss());

        tv_phone_type.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // With no callback set, the tap neither reports nor closes the sheet.
                if (onSelectShopCallBack != null) {
                    onSelectShopCallBack.onSelectCallback(0);
                    dismiss();
                }
            }
        });
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.MATCH_PARENT);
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
     * Reports the row position without calling dismiss, so closing after a contact pick is up to
     * the caller; a contact at position 0 reports the same value as the call row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onSelectShopCallBack != null) {
            onSelectShopCallBack.onSelectCallback(position);
        }
    }

    public void setOnSelectShopCallBack(onSelectShopCallBack onSelectShopCallBack) {
        this.onSelectShopCallBack = onSelectShopCallBack;
    }

    /**
     * 提供给调用者的回调，用于返回选中的位置
     */
    public interface onSelectShopCallBack {
        /**
         * 选中后的回调方法
         *
         * @param pos
         */
        void onSelectCallback(int pos);
    }

}
