/*
 * Draws the 27 entries of LETTERS in equal cells down the padded height and maps touch positions
 * onto the same cells. choose holds the touched index, or -1 when no finger is down. onTouchEvent
 * updates choose and invalidates the view; onDraw reads it to shade the bar and highlight that
 * letter. The listener fires only when the index changes.
 */
package com.dratetix.passenger.view.city;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z (and #) index beside the city list. Touching or sliding over it reports each letter
 * reached, once per change.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        // This is only the starting size; onDraw sets the size again on every draw.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content: one letter wide with some room around it.
        int wanted = (int) (24 * getResources().getDisplayMetrics().scaledDensity + 0.5f);
        // An exact width is kept as given. Otherwise the bar takes 24sp, for example 72 pixels at
        // a scaled density of 3 (72.5 truncated).
        super.onMeasure(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? widthMeasureSpec : MeasureSpec.makeMeasureSpec(wanted, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn before layout, or when padding takes all the height.
        if (height <= 0) return;
        float cell = height / (float) LETTERS.length;
        // 12sp, smaller when the bar is too short for it.
        paint.setTextSize(Math.min(12 * getResources().getDisplayMetrics().scaledDensity, cell * 0.85f));
        if (choose >= 0) {
            // A light shade while a finger is on the bar.
            paint.setColor(0x1A000000);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Moves the text from the cell centre to the baseline that centres the glyph. With ascent
        // -30, descent 8 and a 40-pixel cell: (40+30-8)/2 - 20 = 11 below the centre.
        float baselineOffset = (cell - fm.ascent - fm.descent) / 2f - cell / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#F08300") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            float y = getPaddingTop() + cell * i + cell / 2f + baselineOffset;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Uses the same cell arithmetic as onDraw. With 540 pixels of height, y = 100 below the
        // top padding gives 100/540*27 = 5, which is F. Touches beyond either end clamp to A or #.
        int index = height <= 0 ? -1
                : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            // Lifting or cancelling clears the highlight without calling the listener.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                break;
            default:
                if (index != choose) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
        }
        // Consumes every event so that the moves and the up after a down keep arriving here.
        return true;
    }
}
