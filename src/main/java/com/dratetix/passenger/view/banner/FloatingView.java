/*
 * Shows a list of ads in a dialog built entirely in code. initBanner copies the ads into a list
 * that both the pager adapter and the dot row read, so it must run before showDialog. buildView
 * reads that list once, when it sizes the pages and the dots. The close button and a tap on a
 * picture both end in dismiss. The dialog's OnDismissListener turns every close, including the
 * back key, into one clickDismiss call.
 */
package com.dratetix.passenger.view.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dratetix.passenger.activity.common.WebViewActivity;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.model.AdListModel;
import com.dratetix.passenger.util.imageloader.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's floating ad: a dimmed dialog with the ads' pictures in a swipeable pager, a
 * dot per page and a close button. Tapping a picture reports the click (clickAdLog) and opens
 * the ad's page, if it has one. Every way of closing it calls the ClickListener.
 */
public class FloatingView {

    /**
     * Told when the ad is finished with: after the dialog is dismissed, or at once if showDialog
     * finds the activity finishing.
     */
    public interface ClickListener {
        void clickDismiss();
    }

    private final Activity activity;
    /**
     * A copy owned here, so the caller's list can change later without affecting the pager.
     */
    private final List<AdListModel.AdListBean> ads = new ArrayList<>();
    private ClickListener clickListener;
    /**
     * Null until showDialog runs, so dismiss and isShowing check it and are safe to call before
     * then.
     */
    private Dialog dialog;
    private final List<View> dots = new ArrayList<>();

    public FloatingView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Clears the list first, so a second call replaces the ads rather than appending. A null list
     * leaves a pager with no pages and no dots.
     */
    public void initBanner(List<AdListModel.AdListBean> list) {
        ads.clear();
        if (list != null) {
            ads.addAll(list);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void showDialog() {
        // A finishing activity cannot host a dialog. The listener is still told, so the caller's
        // follow-up runs as if the ad had been closed.
        if (activity.isFinishing()) {
            if (clickListener != null) clickListener.clickDismiss();
            return;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(buildView());
        // Outside touches do not close the dialog. The back key still cancels it, which also
        // reaches the dismiss listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (clickListener != null) clickListener.clickDismiss();
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.6f);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Converts dp to pixels and truncates the result. For example, dp(1.5f) at density 1.5 is
     * 2.25, which becomes 2.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    private View buildView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        // The pager is three quarters of the screen width, with a 3:4 width-to-height ratio. On a
        // 1080-pixel screen that gives 810 by 1080.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.75f);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new BannerAdapter());
        root.addView(pager, new LinearLayout.LayoutParams(width, width * 4 / 3));

        LinearLayout dotRow = new LinearLayout(activity);
        dotRow.setGravity(Gravity.CENTER);
        dots.clear();
        // With one ad or none there are no dots. The row is then empty but still takes its top
        // margin.
        if (ads.size() > 1) {
            for (int i = 0; i < ads.size(); i++) {
                View dot = new View(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
                lp.leftMargin = dp(3);
                lp.rightMargin = dp(3);
                dotRow.addView(dot, lp);
                dots.add(dot);
            }
            // Highlights the first dot because the pager opens on position 0 and sends no
            // onPageSelected for it.
            selectDot(0);
        }
        LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dotLp.topMargin = dp(8);
        root.addView(dotRow, dotLp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });

        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        close.setGravity(Gravity.CENTER);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke(dp(1.5f), Color.WHITE);
        close.setBackground(ring);
        close.setContentDescription("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes through dismiss, so the OnDismissListener reports clickDismiss.
                dismiss();
            }
        });
        LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(dp(36), dp(36));
        closeLp.topMargin = dp(16);
        root.addView(close, closeLp);
        return root;
    }

    /**
     * Gives each dot a new oval drawable: white for the selected position, half-transparent white
     * for the rest.
     */
    private void selectDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            dots.get(i).setBackground(d);
        }
    }

    /**
     * Logs the click only when the ad has an id and the host is a TFBaseActivity. Opens
     * WebViewActivity only when there is a url, sending a null title as "". The dialog is
     * dismissed in every case, so an ad with neither id nor url still closes it.
     */
    private void onAdClick(AdListModel.AdListBean ad) {
        if (!TextUtils.isEmpty(ad.getId()) && activity instanceof TFBaseActivity) {
            ((TFBaseActivity) activity).clickAdLog(ad.getId());
        }
        if (!TextUtils.isEmpty(ad.getUrl())) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("title", ad.getTitle() == null ? "" : ad.getTitle());
            intent.putExtra("url", ad.getUrl());
            activity.startActivity(intent);
        }
        dismiss();
    }

    /**
     * Creates one ImageView per ad on demand and removes it when the pager drops it. The view
     * itself is the page key, and isViewFromObject compares it by identity.
     */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final AdListModel.AdListBean ad = ads.get(position);
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.WHITE);
            image.setContentDescription(ad.getTitle());
            // ImageUtil needs the image loader that the application sets up.
            if (ImageLoader.getInstance().isInited()) {
                ImageUtil.loadBanner(ad.getPicUrl(), image);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClick(ad);
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
