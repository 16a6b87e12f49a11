/*
 * Shows a bottom sheet listing car types with ticks, where the adapter starts from the caller's
 * current selection. On commit the ticked types are collected by index from list and at least two
 * are required. The caller's selectList is then refilled in place and handed to the callback.
 */
package com.dratetix.passenger.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.car.adapter.SelectCarAdapter;
import com.dratetix.passenger.model.ServicePriceModel;
import com.dratetix.passenger.util.ToastUtil;
import com.dratetix.passenger.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class SelectCarPopup extends PopupWindow {

    private View mMenuView;
    private onSelectCarCallBack onSelectCarCallBack;
    /**
     * All offered types; its order must match the adapter's tick flags, since commit pairs flag i
     * with element i.
     */
    private List<ServicePriceModel> list;
    /**
     * Owned by the caller and changed in place on a valid commit, so the caller's own reference
     * sees the new choice even before the callback runs.
     */
    private List<ServicePriceModel> selectList;

    public SelectCarPopup(Activity context, List<ServicePriceModel> list,List<ServicePriceModel> selectList) {
        super(context);
        this.list = list;
        this.selectList = selectList;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_select_car, null);
        TextView tv_select_cancel = mMenuView.findViewById(R.id.tv_select_cancel);
        TextView tv_select_commit = mMenuView.findViewById(R.id.tv_select_commit);
        NoScrollListView lv_car_type = mMenuView.findViewById(R.id.lv_car_type);

        SelectCarAdapter selectCarAdapter = new SelectCarAdapter(context, list,selectList);
        lv_car_type.setAdapter(selectCarAdapter);

        // 取消按钮
        tv_select_cancel.setOnClickListener((View v) -> this.dismiss());

        tv_select_commit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The ticks are gathered apart, so a rejected commit leaves the caller's list as
                // it was.
                List<ServicePriceModel> ticked = new ArrayList<>();
                // Example with three types and ticks at positions 0 and 2: ticked ends as the
                // first and third elements of list, keeping list order.
                for (int i = 0; i < selectCarAdapter.getIsSelected().size(); i++) {
                    if (selectCarAdapter.getIsSelected().get(i)) {
                        ticked.add(list.get(i));
                    }
                }
                // Zero or one tick shows a toast and returns, leaving selectList and the popup
                // unchanged.
                if(ticked.size() < 2){
                    ToastUtil.showToast(context, "请最少选2种车型");
                    return;
                }
                selectList.clear();
                selectList.addAll(ticked);
                // Without a callback, selectList is still refilled but the popup stays open.
                if (onSelectCarCallBack != null) {
                    onSelectCarCallBack.onSelectCallback(selectList);
                    dismiss();
                }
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

    public void setOnSelectCarCallBack(onSelectCarCallBack onSelectCarCallBack) {
        this.onSelectCarCallBack = onSelectCarCallBack;
    }

    /**
     * 提供给调用者的回调，用于返回选中的车型
     */
    public interface onSelectCarCallBack {
        /**
         * 选中车型的回调方法
         */
        void onSelectCallback(List<ServicePriceModel> selectList);
    }

}
