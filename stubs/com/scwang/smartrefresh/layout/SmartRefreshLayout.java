// Stand-in for SmartRefreshLayout 1.1's API: a FrameLayout around one content view. Pulling the
// content down when it can't scroll further up, past the header's height, calls onRefresh; pulling
// it up at its end calls onLoadMore. finishRefresh / finishLoadMore close them again.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;
    // the content follows the finger at half its speed
    private static final float DRAG_RATE = 0.5f;

    private TextView mHeader;
    private TextView mFooter;
    private int mTriggerHeight;
    private int mTouchSlop;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private int mState = STATE_NONE;
    private boolean mDragging;
    private boolean mPullDown;
    private float mDownX;
    private float mDownY;
    private float mStartY;
    private float mOffset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        // The header and footer are fixed text bars with no setter to swap them, whereas the
        // library lets other header and footer views be set.
        mHeader = makeBar(context);
        mFooter = makeBar(context);
        addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTriggerHeight, Gravity.TOP));
        addView(mFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTriggerHeight, Gravity.BOTTOM));
    }

    private TextView makeBar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bar.setTextColor(Color.parseColor("#666666"));
        bar.setVisibility(INVISIBLE);
        return bar;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mState == STATE_REFRESHING) {
            mState = STATE_NONE;
            // The content jumps back at once with no animation, whereas SmartRefreshLayout
            // animates the header or footer closed; finishLoadMore does the same.
            moveTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == STATE_LOADING) {
            mState = STATE_NONE;
            moveTo(0);
        }
        return this;
    }

    /** The wrapped view: the first child that is not the header or the footer. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    /** Whether the view or a visible view inside it can still scroll in the direction (-1 up, 1 down). */
    private static boolean canScroll(View view, int direction) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canDrag() {
        return isEnabled() && mState == STATE_NONE && (mRefreshListener != null || mLoadMoreListener != null);
    }

    /** Starts a drag once the finger moved vertically past the slop and the content is at that edge. */
    private void checkStartDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        View content = getContentView();
        if (dy > 0 && mRefreshListener != null && !canScroll(content, -1)) {
            mPullDown = true;
        } else if (dy < 0 && mLoadMoreListener != null && !canScroll(content, 1)) {
            mPullDown = false;
        } else {
            return;
        }
        mDragging = true;
        mStartY = mDownY + (mPullDown ? mTouchSlop : -mTouchSlop);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    checkStartDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDrag() && !mDragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    checkStartDrag(ev);
                }
                if (mDragging) {
                    float distance = (ev.getY() - mStartY) * DRAG_RATE;
                    moveTo(mPullDown ? Math.max(0, distance) : Math.min(0, distance));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
        }
        return true;
    }

    /**
     * Also without animation: on release the content snaps to the trigger height or back to zero,
     * whereas the library animates both moves.
     */
    private void release() {
        if (mPullDown && mOffset >= mTriggerHeight) {
            mState = STATE_REFRESHING;
            moveTo(mTriggerHeight);
            mRefreshListener.onRefresh(this);
        } else if (!mPullDown && mOffset <= -mTriggerHeight) {
            mState = STATE_LOADING;
            moveTo(-mTriggerHeight);
            mLoadMoreListener.onLoadMore(this);
        } else {
            moveTo(0);
        }
    }

    /** Shifts the content by offset px (down for the header, up for the footer) and labels the bars. */
    private void moveTo(float offset) {
        mOffset = offset;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(offset);
        }
        boolean past = Math.abs(offset) >= mTriggerHeight;
        if (offset > 0) {
            mHeader.setText(mState == STATE_REFRESHING ? "正在刷新..." : past ? "释放立即刷新" : "下拉可以刷新");
        } else if (offset < 0) {
            mFooter.setText(mState == STATE_LOADING ? "正在加载..." : past ? "释放立即加载" : "上拉加载更多");
        }
        mHeader.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        mFooter.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
    }
}
