/*
 * Lists hot cities in a RecyclerView with the same item_city_history row as the history list,
 * showing each HotCityModel's getCity value. The base TFBaseRecyclerAdapter gets the layout id,
 * builds CityHolder views through getViewHolder and fills them in setHolderData, using the adapter
 * position of the holder.
 */
package com.dratetix.passenger.activity.common.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseRecyclerAdapter;
import com.dratetix.passenger.model.HotCityModel;

public class CityHotAdapter extends TFBaseRecyclerAdapter<HotCityModel> {

    public CityHotAdapter(CityHotAdapterCallBack<HotCityModel> callBack) {
        super(callBack);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(View view) {
        return new CityHolder(view);
    }

    @Override
    protected void setHolderData(RecyclerView.ViewHolder holder) {
        CityHolder cityHolder = (CityHolder) holder;
        cityHolder.tv_city_name.setText(mDataList.get(holder.getAdapterPosition()).getCity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_city_history;
    }

    @Override
    protected boolean needClick() {
        return true;
    }

    @Override
    protected boolean needLongClick() {
        return false;
    }

    private class CityHolder extends BaseRecyclerHolder {
        private TextView tv_city_name;

        public CityHolder(View itemView) {
            super(itemView);
            // The text view is found once when the holder is built, so binding a recycled holder
            // needs no further lookup.
            tv_city_name = itemView.findViewById(R.id.tv_city_name);
        }
    }

    public interface CityHotAdapterCallBack<HotCityModel> extends RecyclerCallBack {

    }
}
