// Stand-in for zyyoona7 WheelView 1.x's API: a vertical picker over setData's list. Five rows
// show, the middle one is the selection; dragging or flinging scrolls the list, which settles on
// the nearest item and then reports it to the OnItemSelectedListener. A tap on a row scrolls to it.
package com.zyyoona7.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView<T> extends View {

    /**
     * Fixed at five rows here, whereas the library's WheelView lets setVisibleItems change how
     * many rows show.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SELECTED_COLOR = Color.parseColor("#313131");
    private static final int NORMAL_COLOR = Color.parseColor("#A0A0A0");
    private static final int DIVIDER_COLOR = Color.parseColor("#E5E5E5");

    private final List<T> mData = new ArrayList<>();
    private int mSelectedPosition;
    private boolean mResetSelectedPosition;
    private OnItemSelectedListener<T> mListener;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint();
    private int mItemHeight;
    private int mMaxTextWidth;

    // px scrolled; position * mItemHeight puts that item in the middle row
    private int mScrollY;
    private final OverScroller mScroller;
    private boolean mSettling;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mDownY;
    private float mLastY;
    private boolean mDragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Custom XML attributes are not read here, so text size, colours and the row count stay fixed,
     * unlike the library's WheelView, which takes them from its layout attributes.
     */
    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        mDividerPaint.setColor(DIVIDER_COLOR);
        mDividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        mItemHeight = (int) (metrics.bottom - metrics.top) + spacing * 2;
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelected(WheelView<T> wheelView, T data, int position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        mListener = listener;
    }

    /**
     * Replaces the items. The selection goes back to the first item when setResetSelectedPosition(true)
     * was called, otherwise it stays (within the new list's range). No listener call.
     */
    public void setData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mMaxTextWidth = 0;
        for (T item : mData) {
            mMaxTextWidth = Math.max(mMaxTextWidth, (int) mTextPaint.measureText(String.valueOf(item)));
        }
        scrollToPosition(mResetSelectedPosition ? 0 : mSelectedPosition);
        requestLayout();
    }

    public void setResetSelectedPosition(boolean resetSelectedPosition) {
        mResetSelectedPosition = resetSelectedPosition;
    }

    /** Selects the item at once, without a listener call; out-of-range positions are clamped. */
    public void setSelectedItemPosition(int position) {
        scrollToPosition(position);
    }

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    public T getSelectedItemData() {
        if (mSelectedPosition < 0 || mSelectedPosition >= mData.size()) {
            return null;
        }
        return mData.get(mSelectedPosition);
    }

    private int clampPosition(int position) {
        return Math.max(0, Math.min(position, mData.size() - 1));
    }

    private int maxScroll() {
        return Math.max(0, (mData.size() - 1) * mItemHeight);
    }

    private void scrollToPosition(int position) {
        mScroller.forceFinished(true);
        mSettling = false;
        mSelectedPosition = clampPosition(position);
        mScrollY = mSelectedPosition * mItemHeight;
        invalidate();
    }

    /** Called when a drag or fling has come to rest: snaps to the nearest item and reports a change. */
    private void onSettled() {
        mSettling = false;
        if (mData.isEmpty()) {
            return;
        }
        int position = clampPosition(Math.round(mScrollY / (float) mItemHeight));
        mScrollY = position * mItemHeight;
        invalidate();
        if (position != mSelectedPosition) {
            mSelectedPosition = position;
            if (mListener != null) {
                mListener.onItemSelected(this, mData.get(position), position);
            }
        }
    }

    private void smoothScrollTo(int targetY) {
        mScroller.forceFinished(true);
        mScroller.startScroll(0, mScrollY, 0, targetY - mScrollY, 250);
        mSettling = true;
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!mSettling) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            mScrollY = Math.max(0, Math.min(mScroller.getCurrY(), maxScroll()));
        }
        if (mScroller.isFinished()) {
            onSettled();
        } else {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mMaxTextWidth + getPaddingLeft() + getPaddingRight() + mItemHeight / 2;
        int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        float top = centerY - mItemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, mDividerPaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mDividerPaint);

        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2;
        int middle = Math.round(mScrollY / (float) mItemHeight);
        int half = getHeight() / mItemHeight / 2 + 1;
        for (int i = Math.max(0, middle - half); i <= Math.min(mData.size() - 1, middle + half); i++) {
            float y = centerY + i * mItemHeight - mScrollY;
            mTextPaint.setColor(i == middle ? SELECTED_COLOR : NORMAL_COLOR);
            canvas.drawText(String.valueOf(mData.get(i)), centerX, y + baselineShift, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mData.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mScroller.forceFinished(true);
                mSettling = false;
                mDownY = event.getY();
                mLastY = mDownY;
                mDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragged && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    // the whole way from the touch down counts
                    mDragged = true;
                    mLastY = mDownY;
                }
                if (mDragged) {
                    mScrollY = Math.max(0, Math.min(mScrollY + (int) (mLastY - event.getY()), maxScroll()));
                    invalidate();
                }
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    int target = mScrollY;
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mScroller.fling(0, mScrollY, 0, -velocity, 0, 0, 0, maxScroll());
                        target = mScroller.getFinalY();
                        mScroller.forceFinished(true);
                    }
                    smoothScrollTo(clampPosition(Math.round(target / (float) mItemHeight)) * mItemHeight);
                } else {
                    // a tap: the row under the finger comes to the middle
                    int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
                    int rows = Math.round((event.getY() - centerY) / mItemHeight);
                    smoothScrollTo(clampPosition(Math.round(mScrollY / (float) mItemHeight) + rows) * mItemHeight);
                    performClick();
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                smoothScrollTo(clampPosition(Math.round(mScrollY / (float) mItemHeight)) * mItemHeight);
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
