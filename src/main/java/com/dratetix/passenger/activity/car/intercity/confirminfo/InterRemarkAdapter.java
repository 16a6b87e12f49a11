/*
 * RecyclerView adapter that shows remark items, each toggled between selected and unselected by a
 * tap, with every item view forced to one width. Selection lives on each InterRemarkBean rather
 * than in the adapter, so the toggle listener and the bulk setters below only flip bean flags and
 * then rebind. Callers can restore the selection from a comma-separated string with
 * setSelectStateByMark and read it back in list order with getSelectMarkInfo.
 */
package com.dratetix.passenger.activity.car.intercity.confirminfo;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseRecyclerAdapter;
import com.dratetix.passenger.model.InterRemarkBean;

public class InterRemarkAdapter extends TFBaseRecyclerAdapter<InterRemarkBean> {
    /**
     * Width given at construction and written into every item's layout params on bind, so all
     * items share it.
     */
    private int width;

    protected InterRemarkAdapter(RecyclerCallBack<InterRemarkBean> recyclerCallBack, int width) {
        super(recyclerCallBack);
        this.width = width;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_inter_remark;
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(View view) {
        return new RemarkHodler(view);
    }

    @Override
    protected void setHolderData(final RecyclerView.ViewHolder holder) {
        RemarkHodler hodler = (RemarkHodler) holder;
        // The bean is captured here so the click listener below toggles this exact bean even if
        // positions shift later.
        final InterRemarkBean interRemarkBean = mDataList.get(holder.getAdapterPosition());
        hodler.tvRemark.setText(interRemarkBean.getMarkInfo());
        boolean select = interRemarkBean.isSelect();
        hodler.itemView.setSelected(select);
        hodler.tvRemark.setSelected(select);
        // Tapping flips the bean's flag and rebinds only this row, which refreshes the selected
        // state of both the item view and its text.
        hodler.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interRemarkBean.setSelect(!interRemarkBean.isSelect());
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        // Applied on every bind, so a recycled view always gets the constructor width.
        hodler.itemView.getLayoutParams().width = width;
    }

    /**
     * Item clicks are handled by the listener set in setHolderData.
     */
    @Override
    protected boolean needClick() {
        return false;
    }

    @Override
    protected boolean needLongClick() {
        return false;
    }

    /**
     * Duplicates are detected with the bean's equals; on a duplicate nothing changes and false is
     * returned. A new mark goes to the top, already selected.
     */
    public boolean addMark(InterRemarkBean interRemarkBean) {
        if (mDataList.contains(interRemarkBean)) return false;
        interRemarkBean.setSelect(true);
        mDataList.add(0, interRemarkBean);
        notifyDataSetChanged();
        return true;
    }

    // Selects exactly the items whose mark appears in the comma-separated list
    public void setSelectStateByMark(String markInfos) {
        // Null or empty input leaves every current selection untouched rather than clearing it.
        // Example: "a,b" over items a and c selects a and deselects c; parts are not trimmed, so "
        // b" would not match "b".
        if (!TextUtils.isEmpty(markInfos)) {
            String[] split = markInfos.split(",");
            for (int i = 0; i < mDataList.size(); i++) {
                boolean select = false;
                String markInfo = mDataList.get(i).getMarkInfo();
                for (int j = 0; j < split.length; j++) {
                    if (split[j].equals(markInfo)) {
                        mDataList.get(i).setSelect(true);
                        select = true;
                        break;
                    }
                }
                if (!select) {
                    mDataList.get(i).setSelect(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * pos is not range-checked, so it must index an existing item.
     */
    public void setPosState(int pos, boolean select) {
        mDataList.get(pos).setSelect(select);
        notifyItemChanged(pos);
    }

    public String getSelectMarkInfo() {
        StringBuffer stringBuffer = new StringBuffer();
        for (InterRemarkBean interRemarkBean : mDataList) {
            if (interRemarkBean.isSelect()) {
                stringBuffer.append(interRemarkBean.getMarkInfo())
                        .append(",");
            }
        }
        // Drops the trailing comma: selected a and b give "a,b," and then "a,b"; with nothing
        // selected the result is "".
        return stringBuffer.length() > 0 ? String.valueOf(stringBuffer).substring(0, stringBuffer.length() - 1) : "";
    }


    private class RemarkHodler extends RecyclerView.ViewHolder {

        private TextView tvRemark;

        public RemarkHodler(View itemView) {
            super(itemView);
            tvRemark = (TextView) itemView.findViewById(R.id.tv_item_remark);
        }
    }
}
