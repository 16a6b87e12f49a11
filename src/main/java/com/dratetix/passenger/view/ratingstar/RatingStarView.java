/*
 * Measures a row of starNum stars and works out the star size and spacing from the laid-out size.
 * It builds one star Path, which onDraw translates into each slot. Each slot is painted grey, then
 * orange under a clip as wide as that star's share of the rating. Touch converts x into a star
 * count and passes it through setRating, so the same clamping applies as for callers.
 */
package com.dratetix.passenger.view.ratingstar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five-pointed stars showing a rating, fractions included (4.5 fills four and a half
 * stars). While enabled, touching it sets a whole-star rating from 1 up. The default rating is
 * full.
 */
public class RatingStarView extends View {

    private static final int EMPTY_COLOR = 0xFFE0E0E0;
    private static final int FILL_COLOR = 0xFFF08300;

    private int starNum = 5;
    private float rating = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private float starSize;
    private float spacing;

    public RatingStarView(Context context) {
        super(context);
    }

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStarNum(int starNum) {
        // Keeps at least one star and trims the rating to fit: 4.5 becomes 3 when three stars are
        // set.
        this.starNum = Math.max(1, starNum);
        rating = Math.min(rating, this.starNum);
        computeGeometry();
        requestLayout();
        invalidate();
    }

    /**
     * Clamped to 0..starNum.
     */
    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(starNum, rating));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 18dp per star plus 4dp gaps. Five stars at density 2 want 180 + 32 = 212
        // pixels, plus padding.
        int wantedW = (int) (starNum * 18 * density + (starNum - 1) * 4 * density) + getPaddingLeft() + getPaddingRight();
        int wantedH = (int) (18 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedW, widthMeasureSpec), resolveSize(wantedH, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout the width is 0, so starSize is 0 and drawing and touch are
        // skipped.
        computeGeometry();
    }

    private void computeGeometry() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Stars as tall as the view, unless the width needs them smaller (gaps of a fifth of a star).
        starSize = Math.max(0, Math.min(height, width / (starNum + (starNum - 1) * 0.2f)));
        // Spreads leftover width into the gaps, up to half a star. A 200 by 30 box with five stars
        // gives starSize 30 (not 34.5) and spacing (200-150)/4 = 12.5.
        spacing = starNum > 1 ? Math.min((width - starNum * starSize) / (starNum - 1), starSize * 0.5f) : 0;
        buildStar(starSize);
    }

    /**
     * A star of the given size with its box at (0,0), from a ring of ten VertexF points.
     */
    private void buildStar(float size) {
        starPath.reset();
        // A zero size leaves the path empty.
        if (size <= 0) return;
        float outer = size / 2f;
        float inner = outer * 0.382f;
        float cx = size / 2f;
        // The outer points' extent is narrower than tall; centre the star vertically.
        float cy = size / 2f + outer * 0.1f;
        VertexF first = null;
        VertexF last = null;
        for (int i = 0; i < 10; i++) {
            // Starting at -90 degrees puts the first point straight up. The radius then alternates
            // between outer and inner every 36 degrees, giving five tips and five notches.
            double angle = Math.toRadians(-90 + i * 36);
            float r = i % 2 == 0 ? outer : inner;
            VertexF v = new VertexF(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)));
            if (first == null) {
                first = v;
            } else {
                last.next = v;
            }
            last = v;
        }
        starPath.moveTo(first.x, first.y);
        for (VertexF v = first.next; v != null; v = v.next) {
            starPath.lineTo(v.x, v.y);
        }
        starPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (starSize <= 0) return;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - starSize) / 2f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < starNum; i++) {
            float left = getPaddingLeft() + i * (starSize + spacing);
            // Restoring undoes both the translate and the clip before the next slot.
            int save = canvas.save();
            canvas.translate(left, top);
            paint.setColor(EMPTY_COLOR);
            canvas.drawPath(starPath, paint);
            // The slot's share of the rating, from 0 to 1. With a rating of 3.5, slot 3 gets 0.5
            // and slot 4 gets 0.
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.clipRect(0, 0, starSize * fill, starSize);
                paint.setColor(FILL_COLOR);
                canvas.drawPath(starPath, paint);
            }
            canvas.restoreToCount(save);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || starSize <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture while the finger slides
                // along the row.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float x = event.getX() - getPaddingLeft();
                // Rounds up to the slot under the finger. With 30-pixel stars and 12.5 gaps, x =
                // 50 gives ceil(1.18) = 2. An x at or left of the padding gives 0, which is raised
                // to 1.
                int stars = (int) Math.ceil(x / (starSize + spacing));
                setRating(Math.max(1, Math.min(starNum, stars)));
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only the lift counts as a click, giving one click per gesture.
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
