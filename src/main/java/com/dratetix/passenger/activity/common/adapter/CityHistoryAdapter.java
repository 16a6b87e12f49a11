/*
 * Shows past cities in a RecyclerView through TFBaseRecyclerAdapter. The base class gets
 * item_city_history as the layout, has each inflated view wrapped in a CityHolder, and calls
 * setHolderData to write the city name. Clicks are requested and long clicks are not. The callback
 * passed in goes straight to the base constructor.
 */
package com.dratetix.passenger.activity.common.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseRecyclerAdapter;
import com.dratetix.passenger.model.city.City;

public class CityHistoryAdapter extends TFBaseRecyclerAdapter<City>
        implements View.OnClickListener {

    public CityHistoryAdapter(CityHistoryCallBack<City> callBack) {
        super(callBack);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(View view) {
        return new CityHolder(view);
    }

    @Override
    protected void setHolderData(RecyclerView.ViewHolder holder) {
        CityHolder cityHolder = (CityHolder) holder;
        // The entry is found by the holder's current adapter position rather than a passed index,
        // so that position must fall inside mDataList.
        cityHolder.tv_city_name.setText(mDataList.get(holder.getAdapterPosition()).getCityName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_city_history;
    }

    @Override
    public void onClick(View v) {
    }



    private class CityHolder extends BaseRecyclerHolder {
        private TextView tv_city_name;
        public CityHolder(View itemView) {
            super(itemView);
            tv_city_name = itemView.findViewById(R.id.tv_city_name);
        }
    }

    @Override
    protected boolean needClick() {
        return true;
    }

    @Override
    protected boolean needLongClick() {
        return false;
    }

    public interface CityHistoryCallBack<City> extends RecyclerCallBack {

    }
}
