/*
 * Supplies the title views and the underline indicator for a MagicIndicator CommonNavigator, built
 * from a list of ServiceCategoryModel labels. The constructor computes one title width, so that up
 * to MAX_SHOW_NUM titles share the screen width, and both getTitleView and getIndicator read it.
 * When that width stays 0, titles keep their natural width and the indicator becomes a fixed 14dp
 * line. Taps on a title are passed by index to an optional callback set through
 * setOnNavigationSelcetCallBack.
 */
package com.dratetix.passenger.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.model.ServiceCategoryModel;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ServiceCategoryNavigatorAdapter extends CommonNavigatorAdapter {
    /**
     * Holds the caller's list reference, so items added after construction are displayed but do
     * not change the width computed in the constructor.
     */
    private List<ServiceCategoryModel> mTitleDataList;
    /**
     * Stays 0 when the list passed to the constructor is null or empty; the title and indicator
     * code use 0 to mean "no fixed width".
     */
    private int singleTxtWidth;
    /**
     * Public, static and mutable; it is read only inside the constructor, so a change affects only
     * adapters created afterwards.
     */
    public static int MAX_SHOW_NUM = 5;
    private onNavigationSelcetCallBack onNavigationSelcetCallBack;

    public ServiceCategoryNavigatorAdapter(List<ServiceCategoryModel> mTitleDataList, int txtMargin) {
        this.mTitleDataList = mTitleDataList;
        setTxtWidth(txtMargin);
    }

    // Splits the screen width (minus both margins) evenly among at most MAX_SHOW_NUM titles
    private void setTxtWidth(int txtMargin) {
        if (mTitleDataList != null && !mTitleDataList.isEmpty()) {
            int showNum;
            // Uses the application singleton's context rather than a caller's, so TFApplication
            // must already be initialised when the adapter is constructed.
            Context context = TFApplication.getInstance().getApplicationContext();
            if (mTitleDataList.size() <= MAX_SHOW_NUM)
                showNum = mTitleDataList.size();
            else
                showNum = MAX_SHOW_NUM;
            // Example: on a 1080px screen with txtMargin 30, three titles give (1080 - 60) / 3 =
            // 340px each, while eight titles are capped at five, giving 1020 / 5 = 204px each, so
            // the extra titles run past the screen edge; integer division drops any remainder.
            singleTxtWidth = (UIUtil.getScreenWidth(context) - 2 * txtMargin) / showNum;
        }
    }

    @Override
    public int getCount() {
        return mTitleDataList == null ? 0 : mTitleDataList.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
        simplePagerTitleView.setSelectedColor(Color.parseColor("#01C0A6"));
        // The index comes from the navigator and lies within 0..getCount()-1, so get(index) stays
        // inside the list.
        simplePagerTitleView.setText(mTitleDataList.get(index).getLabel());
        simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        simplePagerTitleView.setTextSize(12);
        simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
        // Fixed widths make the visible titles evenly spaced across the screen; without one, each
        // title wraps its own text.
        if (singleTxtWidth > 0)
            simplePagerTitleView.setWidth(singleTxtWidth);
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNavigationSelcetCallBack != null) {
                    // The index is captured when the view is created. The callback field is read
                    // at click time, so a callback registered after the titles were built still
                    // receives taps.
                    onNavigationSelcetCallBack.onNavigationSelectListener(index);
                }
            }
        });
        return simplePagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        if (singleTxtWidth > 0) {
            // With fixed title widths, the line follows the title's content width instead of
            // stretching over the whole fixed-width cell.
            indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
        } else {
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setLineWidth(UIUtil.dip2px(context, 14));
        }
        // Height and radius are raw pixel values, while the fixed line width above is converted
        // from dp.
        indicator.setLineHeight(8);
        indicator.setRoundRadius(6);
        indicator.setColors(Color.parseColor("#01C0A6"));
        return indicator;
    }

    public interface onNavigationSelcetCallBack {
        void onNavigationSelectListener(int index);
    }

    public void setOnNavigationSelcetCallBack(onNavigationSelcetCallBack onNavigationSelcetCallBack) {
        this.onNavigationSelcetCallBack = onNavigationSelcetCallBack;
    }
}
