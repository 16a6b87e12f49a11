/*
 * Lists service options with name, price, maximum discount text and a car picture, and gives the
 * row at selectIndex a different background. Clicks on a row and on its underlined price go to the
 * two onItemClick methods. The adapter never changes selectIndex by itself, so the caller moves
 * the highlight through setSelectIndex, which redraws every row. setServicePriceModels swaps the
 * whole list and redraws, leaving selectIndex unchanged.
 */
package com.dratetix.passenger.activity.car.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.model.ServicePriceModel;
import com.dratetix.passenger.util.imageloader.ImageUtil;

import java.util.List;

public class ZhuancheAdapter extends RecyclerView.Adapter<ZhuancheAdapter.ViewHolder> {
    private Context context;
    /**
     * Starts at 0, so the first row is highlighted until the caller picks another. A value outside
     * the list highlights no row.
     */
    private int selectIndex = 0;
    private List<ServicePriceModel> servicePriceModels;
    private onItemClick onItemClick;

    public interface onItemClick {
        void onItemClick(int position, ServicePriceModel servicePriceModel);

        void onCostDetailClick(ServicePriceModel servicePriceModel);
    }

    public ZhuancheAdapter(Context context, List<ServicePriceModel> servicePriceModels) {
        this.servicePriceModels = servicePriceModels;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zhuanche, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ServicePriceModel servicePriceModel = servicePriceModels.get(position);
        holder.tv_car_type.setText(servicePriceModel.getServiceProjectName());
        // The 起 suffix is kept only on the styled branch, and other prices are shown exactly as
        // getPriceStr returns them.
        String price = servicePriceModel.getPriceStr() + "起";
        //价格部分用 txt_color 样式显示
        if (price.contains("预计")) {
            SpannableString spanString = new SpannableString(price);
            TextAppearanceSpan priceSpan = new TextAppearanceSpan(context, R.style.txt_color);
            // Styles the characters from index 2 up to two before the end, leaving the first two
            // and last two characters plain. For 预计35元 the text is 预计35元起, length 6, so indices 2
            // and 3, the 35, get txt_color.
            spanString.setSpan(priceSpan, 2, price.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_price.setText(spanString, TextView.BufferType.SPANNABLE);
        } else {
            holder.tv_price.setText(servicePriceModel.getPriceStr());
        }
        holder.tv_coupon_deduction_price.setText(servicePriceModel.getMaxDiscountStr());
        ImageUtil.loadCarImg(servicePriceModel.getServiceProjectPic(), holder.im_car_pic);
        // Both branches set a background because views are recycled and would otherwise keep
        // another row's highlight.
        if (selectIndex == position) {
            holder.ll_bg.setBackgroundResource(R.drawable.bg_gray_lbr_rbr_8);
        } else {
            holder.ll_bg.setBackgroundResource(R.drawable.bg_trans_lbr_rbr_8);
        }
        holder.ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    // Passes the bind-time position and its model. Moving the highlight to that
                    // row needs a setSelectIndex call from the listener.
                    onItemClick.onItemClick(position, servicePriceModel);
                }
            }
        });
        holder.tv_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    // The price text acts as a separate target that reports this model for its
                    // cost details, which matches the underline set in the ViewHolder.
                    onItemClick.onCostDetailClick(servicePriceModel);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return servicePriceModels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_car_type, tv_price, tv_coupon_deduction_price;
        LinearLayout ll_bg;
        ImageView im_car_pic;

        public ViewHolder(View view) {
            super(view);
            tv_car_type = view.findViewById(R.id.tv_car_type);
            tv_price = view.findViewById(R.id.tv_price);
            // The underline is set once per holder because it is the same for every row.
            tv_price.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv_coupon_deduction_price = view.findViewById(R.id.tv_coupon_deduction_price);
            ll_bg = view.findViewById(R.id.ll_bg);
            im_car_pic = view.findViewById(R.id.im_car_pic);
        }
    }

    public void setSelectIndex(int selectIndex) {
        // notifyDataSetChanged redraws every row, which clears the old highlight as well as
        // drawing the new one.
        this.selectIndex = selectIndex;
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public List<ServicePriceModel> getServicePriceModels() {
        return servicePriceModels;
    }

    public void setOnItemClick(onItemClick i) {
        onItemClick = i;
    }

    public void setServicePriceModels(List<ServicePriceModel> servicePriceModels) {
        // Stores the caller's list reference and redraws. selectIndex is kept as it was, even if
        // it now lies past the end of the new list.
        this.servicePriceModels = servicePriceModels;
        notifyDataSetChanged();
    }
}
