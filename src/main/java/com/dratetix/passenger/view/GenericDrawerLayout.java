package com.dratetix.passenger.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The main screen's side drawer. Its XML children (if any) are the page; setContentLayout gives
 * the drawer panel, which slides in from the drawer gravity's side over a dimming layer and leaves
 * drawerEmptySize pixels of the page uncovered. While closed, the panel and the layer are gone, so
 * touches reach the views below. While open, a tap on the uncovered part closes it, and the panel
 * can be dragged shut.
 */
public class GenericDrawerLayout extends FrameLayout {

    private static final long DURATION = 250;
    private static final float MAX_DIM = 0.5f;

    private int drawerGravity = Gravity.LEFT;
    private View contentLayout;
    private View maskView;
    private boolean opaqueWhenTranslating = true;
    private int drawerEmptySize;
    private int touchSizeOfOpened = -1;
    private boolean opened;
    /** 0 closed .. 1 open. */
    private float offset;
    private ValueAnimator animator;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public GenericDrawerLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public GenericDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Gravity.LEFT (START) or Gravity.RIGHT (END).
     */
    public void setDrawerGravity(int gravity) {
        int g = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        drawerGravity = g == Gravity.RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        if (contentLayout != null) {
            ((LayoutParams) contentLayout.getLayoutParams()).gravity = drawerGravity | Gravity.TOP;
            requestLayout();
        }
        applyOffset();
    }

    /**
     * Sets the drawer panel, replacing an earlier one.
     */
    public void setContentLayout(View view) {
        if (contentLayout != null) {
            removeView(contentLayout);
        }
        if (maskView == null) {
            maskView = new View(getContext());
            maskView.setBackgroundColor(Color.BLACK);
            maskView.setClickable(true);
            maskView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            addView(maskView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        contentLayout = view;
        // Keeps taps on the panel's empty parts from reaching the page below.
        contentLayout.setClickable(true);
        addView(contentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, drawerGravity | Gravity.TOP));
        applyOffset();
    }

    /**
     * Whether the page behind darkens as the drawer comes in.
     */
    public void setOpaqueWhenTranslating(boolean opaque) {
        this.opaqueWhenTranslating = opaque;
        applyOffset();
    }

    /**
     * Width in pixels of the page strip left uncovered by the open drawer.
     */
    public void setDrawerEmptySize(int size) {
        this.drawerEmptySize = Math.max(0, size);
        requestLayout();
    }

    /**
     * Width in pixels, from the drawer's side, in which an open drawer takes touches; touches
     * beyond it pass through. Every touch by default.
     */
    public void setTouchSizeOfOpened(int size) {
        this.touchSizeOfOpened = size;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        animateTo(1);
    }

    public void close() {
        animateTo(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (contentLayout != null && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            contentLayout.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec)
                    - getPaddingLeft() - getPaddingRight() - drawerEmptySize);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        opened = target > 0;
        if (contentLayout == null) return;
        if (offset == target) {
            applyOffset();
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration((long) (DURATION * Math.abs(target - offset)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    setOffset(target);
                }
            }
        });
        animator.start();
    }

    private void setOffset(float value) {
        offset = Math.max(0, Math.min(1, value));
        applyOffset();
    }

    /**
     * Positions the panel and the dimming layer for the current offset.
     */
    private void applyOffset() {
        if (contentLayout == null) return;
        int width = contentLayout.getWidth();
        float hidden = width * (1 - offset);
        contentLayout.setTranslationX(drawerGravity == Gravity.LEFT ? -hidden : hidden);
        int visibility = offset > 0 ? VISIBLE : INVISIBLE;
        contentLayout.setVisibility(visibility);
        maskView.setVisibility(visibility);
        maskView.setAlpha(opaqueWhenTranslating ? MAX_DIM * offset : 0f);
    }

    /**
     * Distance of x from the drawer's side.
     */
    private float fromDrawerSide(float x) {
        return drawerGravity == Gravity.LEFT ? x : getWidth() - x;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An open drawer lets touches beyond its touch size through untouched.
        if (opened && touchSizeOfOpened >= 0 && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && fromDrawerSide(ev.getX()) > touchSizeOfOpened) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!opened || contentLayout == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                boolean towardClosed = drawerGravity == Gravity.LEFT ? dx < 0 : dx > 0;
                if (towardClosed && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    lastX = ev.getX();
                    if (animator != null) animator.cancel();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging || contentLayout == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float width = Math.max(1, contentLayout.getWidth());
                float dx = ev.getX() - lastX;
                lastX = ev.getX();
                setOffset(offset + (drawerGravity == Gravity.LEFT ? dx : -dx) / width);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset > 0.5f) open(); else close();
                return true;
            default:
                return true;
        }
    }
}
