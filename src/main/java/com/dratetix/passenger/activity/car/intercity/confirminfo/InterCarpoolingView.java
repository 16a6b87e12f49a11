/*
 * Bottom panel where the rider picks a party size of 1 to 6 people from a four-column grid and
 * confirms it. The nested adapter keeps the selected position and redraws every cell when it
 * changes. On confirm the panel stores that position plus one as a head count, then notifies its
 * CallBack, which can read the count with getCurrentNum. setCurrentNum works the other way,
 * turning a head count back into a grid position. Clicks are ignored entirely while no CallBack is
 * set.
 */
package com.dratetix.passenger.activity.car.intercity.confirminfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.common.itemdecoration.SpacesItemDecoration;
import com.dratetix.passenger.base.BaseBottomView;
import com.dratetix.passenger.base.TFBaseRecyclerAdapter;
import com.yalantis.ucrop.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class InterCarpoolingView extends BaseBottomView implements View.OnClickListener {
    private RecyclerView recycle_inter_num;
    private CarPoolingAdapter carPoolingAdapter;
    private TextView tv_inter_confirm_person_btn;
    /**
     * Holds a head count, not a position. It is set on confirm from the selected position plus
     * one, or directly by setCurrentNum.
     */
    private int currentNum;
    private CallBack callBack;
    private ImageView img_travel_close;       //弹窗关闭按钮

    public InterCarpoolingView(Context context) {
        super(context);
    }

    public InterCarpoolingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterCarpoolingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface CallBack {
        void clickConfirmPerson();
    }


    @Override
    protected void initMyView() {
        recycle_inter_num = findViewById(R.id.recycle_inter_num);
        tv_inter_confirm_person_btn = findViewById(R.id.tv_inter_confirm_person_btn);
        tv_inter_confirm_person_btn.setOnClickListener(this);
        img_travel_close = findViewById(R.id.img_travel_close);
        img_travel_close.setOnClickListener(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        recycle_inter_num.setLayoutManager(gridLayoutManager);
        // Built with a null RecyclerCallBack, because item taps are handled inside the adapter
        // instead.
        carPoolingAdapter = new CarPoolingAdapter(null);
        recycle_inter_num.setAdapter(carPoolingAdapter);
        carPoolingAdapter.setData(getData());
        // The gap formula treats each grid cell as 50 dp wide and splits the leftover screen width
        // into five equal gaps, one at each edge and three between cells. For a 1080 px screen
        // where 50 dp is 150 px, the gap is (1080 − 600) / 5 = 96 px.
        int spaceScreen = ScreenUtils.getScreenWidth(getContext());
        int width = UIUtil.dip2px(getContext(), 50);
        int space = (spaceScreen - width * 4) / 5;
        recycle_inter_num.addItemDecoration(new SpacesItemDecoration(space, space));
    }

    /**
     * Labels are the numbers 1 to 6 with 人 appended, so list index i stands for i + 1 people.
     */
    private List<String> getData() {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            strings.add(String.valueOf(i + 1).concat("人"));
        }
        return strings;
    }

    @Override
    public void onClick(View v) {
        // Returns before any action when no CallBack is set, so the close button also does nothing
        // until setCallBack is called.
        if (callBack == null || isFastClick(v)) {
            return;
        }
        if (tv_inter_confirm_person_btn == v) {
            // Turns the position into a count; for example position 2, the third cell labelled 3人,
            // becomes a count of 3.
            currentNum = carPoolingAdapter.getCurrentSelectPos() + 1;
            callBack.clickConfirmPerson();
        } else if (img_travel_close == v) {
            disMissView();
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public int getCurrentNum() {
        return currentNum;
    }

    /**
     * Expects a count of 1 to 6; a count of 0 would map to position −1 and leave no cell shown as
     * selected. Before initMyView has built the adapter, only the count is kept and the grid
     * selection is not updated.
     */
    public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
        if(carPoolingAdapter!=null) {
            carPoolingAdapter.setCurrentSelectPos(currentNum - 1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_inter_travel_information;
    }


    static class CarPoolingAdapter extends TFBaseRecyclerAdapter<String> {
        /**
         * Starts at 0, so the 1人 cell is selected until a tap or setCurrentNum changes it.
         */
        private int currentSelectPos;

        public interface CallBack extends TFBaseRecyclerAdapter.RecyclerCallBack<String> {

        }

        protected CarPoolingAdapter(RecyclerCallBack<String> mCallBack) {
            super(mCallBack);
        }

        public int getCurrentSelectPos() {
            return currentSelectPos;
        }

        public void setCurrentSelectPos(int currentSelectPos) {
            this.currentSelectPos = currentSelectPos;
            notifyDataSetChanged();
        }

        @Override
        protected RecyclerView.ViewHolder getViewHolder(View v) {
            return new CarPoolingHolder(v);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_inter_person_num;
        }

        @Override
        protected void setHolderData(RecyclerView.ViewHolder holder) {
            CarPoolingHolder holder1 = (CarPoolingHolder) holder;
            // getAdapterPosition is read here at bind time for the selected styling, and read
            // again inside the listener so that a tap records the cell's position at the moment it
            // is tapped.
            final int position1 = holder.getAdapterPosition();
            holder1.tv_item_person.setText(mDataList.get(holder.getAdapterPosition()));
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentSelectPos = holder.getAdapterPosition();
                    // A full refresh rebinds every cell, so the previously selected cell loses its
                    // selected state.
                    notifyDataSetChanged();
                }
            });
            //选中样式
            holder1.itemView.setSelected(position1 == currentSelectPos);
            holder1.tv_item_person.setSelected(position1 == currentSelectPos);
        }

        /**
         * Both hooks return false; the only click handling is the listener attached in
         * setHolderData.
         */
        @Override
        protected boolean needClick() {
            return false;
        }

        @Override
        protected boolean needLongClick() {
            return false;
        }

        private class CarPoolingHolder extends RecyclerView.ViewHolder {
            private TextView tv_item_person;

            public CarPoolingHolder(View itemView) {
                super(itemView);
                tv_item_person = itemView.findViewById(R.id.tv_item_person);
            }
        }
    }


}
