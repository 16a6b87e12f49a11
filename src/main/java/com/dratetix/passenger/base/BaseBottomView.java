/*
 * Base for bottom panels built as a RelativeLayout. Every constructor goes through init, which
 * inflates the subclass layout into this view and then calls initMyView so the subclass can find
 * its children. showView and disMissView switch visibility and play a slide-in or slide-out
 * animation. isFastClick gives a 500 ms click debounce that is shared by all clicks on one
 * instance.
 */
package com.dratetix.passenger.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.dratetix.passenger.R;

/**
 *  popwindow或view
 */

public abstract class BaseBottomView extends RelativeLayout {
    protected Context mContext;
    public BaseBottomView(Context context) {
        super(context);
        init(context);
    }
    public BaseBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public BaseBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        this.mContext = context;
        // Being clickable makes the panel consume taps on its own background, so they do not fall
        // through to views underneath it.
        setClickable(true);
        // This runs inside the superclass constructor, before subclass field initializers run, so
        // getLayoutId and initMyView must not depend on the subclass's own fields.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        initMyView();
    }

    protected abstract void initMyView();
    protected abstract int getLayoutId();

    private long lastClickTime;

    /**
     * Only a click that is not fast moves lastClickTime. With clicks at 0, 300 and 600 ms, the
     * second is fast (300 < 500) and the third is not (600 - 0 >= 500). Because lastClickTime
     * starts at 0, the first click is not fast.
     */
    protected boolean isFastClick(View view) {
        long now = System.currentTimeMillis();
        boolean isFastClick;
        if ((now - lastClickTime) < 500) {
            isFastClick = true;
        } else {
            lastClickTime = now;
            isFastClick = false;
        }
        return isFastClick;
    }

    /**
     * 由外部调用
     */
    public void disMissView() {
        this.setVisibility(GONE);
        Animation outAnim = AnimationUtils.loadAnimation(mContext, R.anim.cp_push_bottom_out);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        setAnimation(outAnim);
        outAnim.start();
    }

    /**
     * 由外部调用
     */
    public void showView() {
        this.setVisibility(VISIBLE);
        Animation inAnim = AnimationUtils.loadAnimation(mContext, R.anim.cp_push_bottom_in);
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        setAnimation(inAnim);
        inAnim.start();
    }

}
