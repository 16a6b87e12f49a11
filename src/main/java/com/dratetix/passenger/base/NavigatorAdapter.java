/*
 * Supplies a MagicIndicator CommonNavigator with one bold, colour-transitioning title per CarType
 * and a rounded line indicator. Titles share the screen width evenly, at most MAX_SHOW_NUM per
 * screen. Tapping a title reports its position through the registered callback. The list may be
 * filled later through setData, which then recomputes widths and refreshes the navigator.
 */
package com.dratetix.passenger.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.enums.CarType;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class NavigatorAdapter extends CommonNavigatorAdapter {

    /**
     * Public and non-final, and read only when setTxtWidth runs, so a change affects later width
     * computations only.
     */
    public static int MAX_SHOW_NUM = 4;
    private List<CarType> mTitleDataList;
    private onNavigationSelcetCallBack onNavigationSelcetCallBack;
    /**
     * Zero means not computed, which switches getIndicator to a fixed-width line.
     */
    private int singleTxtWidth = 0;

    public NavigatorAdapter(List<CarType> list, int page_padding) {
        super();
        this.mTitleDataList = list;
        setTxtWidth(page_padding);
    }

    public void setData(List<CarType> list, int page_padding) {
        // Replaces the list only while the current one is empty, so a non-empty list is never
        // swapped. A null list from the constructor makes size() throw here.
        if(mTitleDataList.size() == 0){
            this.mTitleDataList = list;
            setTxtWidth(page_padding);
            notifyDataSetChanged();
        }
    }

    private void setTxtWidth(int page_padding){
        if(mTitleDataList != null && mTitleDataList.size() > 0) {
            //按屏幕宽度平分标题宽度，最多显示MAX_SHOW_NUM个
            Context c = TFApplication.getInstance().getApplicationContext();
            // Caps the divisor. For example, on a 1080 px screen with padding 20 and 6 types,
            // showSize is 4 and the width is (1080 - 40) / 4 = 260. With 2 types it is 1040 / 2 =
            // 520. Integer division drops any remainder.
            int showSize = mTitleDataList.size() <= MAX_SHOW_NUM ? mTitleDataList.size() : MAX_SHOW_NUM;
            singleTxtWidth = (UIUtil.getScreenWidth(c) - page_padding * 2) / showSize;
        }
    }

    @Override
    public int getCount() {
        return mTitleDataList == null ? 0 : mTitleDataList.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
        colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#01C0A6"));
        colorTransitionPagerTitleView.setText(mTitleDataList.get(index).getName());
        colorTransitionPagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); //粗体
        colorTransitionPagerTitleView.setTextSize(15);
        colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#333333"));
        if (singleTxtWidth > 0) {
            colorTransitionPagerTitleView.setWidth(singleTxtWidth);
        }
        colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback may be unset, in which case taps do nothing. index is captured per
                // view, so each title reports its own position.
                if (onNavigationSelcetCallBack != null) {
                    onNavigationSelcetCallBack.onNavigationSelectListener(index);
                }
            }
        });
        return colorTransitionPagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        if (singleTxtWidth > 0) {
            // With fixed title widths the line spans the title content. Otherwise it is a fixed 14
            // dp line.
            indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
        } else {
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setLineWidth(UIUtil.dip2px(context, 14));
        }
        // Height and radius are raw pixels, unlike the width converted through dip2px, so they do
        // not scale with screen density.
        indicator.setLineHeight(8);
        indicator.setRoundRadius(6);
        indicator.setColors(Color.parseColor("#01C0A6"));
        return indicator;
    }


    public interface onNavigationSelcetCallBack {
        void onNavigationSelectListener(int position);
    }


    public void setOnNavigationSelcetCallBack(NavigatorAdapter.onNavigationSelcetCallBack onNavigationSelcetCallBack) {
        this.onNavigationSelcetCallBack = onNavigationSelcetCallBack;
    }
}
