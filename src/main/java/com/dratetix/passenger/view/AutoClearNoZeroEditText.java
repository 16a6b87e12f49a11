/*
 * Adds a text watcher that, after each edit, first strips leading zeros and then shows or hides
 * the clear button; focus changes also refresh the button. The clear button is a drawable this
 * class draws itself, swapped into the right compound slot, and touches on that slot empty the
 * text.
 */
package com.dratetix.passenger.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText for search boxes and money amounts. While focused and not empty it shows a clear
 * button at its right end that empties it. A purely numeric text gets no leading zero: "05"
 * becomes "5" and ".5" becomes "0.5".
 */
public class AutoClearNoZeroEditText extends EditText {

    /**
     * Built once in init; comparing by identity tells whether the button is showing.
     */
    private Drawable clearDrawable;
    /**
     * The layout's own right drawable, captured at init and put back whenever the clear button
     * hides.
     */
    private Drawable layoutRightDrawable;
    /**
     * True while removeLeadingZero edits the text; its insert or delete runs afterTextChanged
     * again at once, and this flag makes that nested call return.
     */
    private boolean fixing;

    public AutoClearNoZeroEditText(Context context) {
        super(context);
        init();
    }

    public AutoClearNoZeroEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 18dp rounded to the nearest pixel, e.g. 36 px at density 2.
        int size = (int) (18 * getResources().getDisplayMetrics().density + 0.5f);
        clearDrawable = new ClearDrawable(size);
        layoutRightDrawable = getCompoundDrawables()[2];
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                removeLeadingZero(s);
                updateClearButton();
            }
        });
    }

    private void removeLeadingZero(Editable s) {
        if (fixing || s.length() == 0) return;
        String text = s.toString();
        // Only text made of digits and dots is changed; any other character leaves it as it is, so
        // "a05" stays.
        if (!text.matches("[0-9.]+")) return;
        fixing = true;
        if (text.startsWith(".")) {
            s.insert(0, "0");
        } else {
            // Drops zeros that stand before another digit: "007" -> "7", "00.5" -> "0.5".
            int zeros = 0;
            // Counts zeros while the next character is a digit, e.g. "007": indexes 0 and 1 count,
            // index 2 is '7', so two characters go; a lone "0" stays because the loop needs a
            // following character.
            while (zeros + 1 < s.length() && s.charAt(zeros) == '0'
                    && Character.isDigit(s.charAt(zeros + 1))) {
                zeros++;
            }
            if (zeros > 0) {
                s.delete(0, zeros);
            }
        }
        fixing = false;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    private void updateClearButton() {
        if (clearDrawable == null) return;
        boolean show = hasFocus() && isEnabled() && getText() != null && getText().length() > 0;
        Drawable[] d = getCompoundDrawables();
        Drawable right = show ? clearDrawable : layoutRightDrawable;
        // Swapping drawables asks for a new layout, so the swap is skipped when the right slot
        // already holds the wanted drawable.
        if (d[2] != right) {
            setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], right, d[3]);
        }
    }

    private boolean isClearShown() {
        return getCompoundDrawables()[2] == clearDrawable;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from the button's left edge, minus the drawable padding, to the view's
        // right edge; e.g. width 300, right padding 10, button 36, padding 8 gives x ≥ 246.
        if (isClearShown() && event.getX() >= getWidth() - getPaddingRight()
                - clearDrawable.getIntrinsicWidth() - getCompoundDrawablePadding()) {
            // Every event in that area is consumed, so the EditText never sees the gesture; the
            // text is cleared only on release, and the text watcher then hides the button.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A grey disc with a white cross, so the view needs no image resource.
     */
    private static class ClearDrawable extends Drawable {
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ClearDrawable(int size) {
            this.size = size;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            // The radius is half the smaller side; the cross arms reach 0.4 r from the center with
            // a stroke of r/5, e.g. size 36 gives r 18, arms ±7.2 and stroke 3.6.
            float r = Math.min(b.width(), b.height()) / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFC8C8C8);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(r / 5f);
            float a = r * 0.4f;
            canvas.drawLine(cx - a, cy - a, cx + a, cy + a, paint);
            canvas.drawLine(cx - a, cy + a, cx + a, cy - a, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
