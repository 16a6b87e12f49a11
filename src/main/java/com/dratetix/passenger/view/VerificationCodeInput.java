/*
 * Builds boxCount single-line EditTexts in a horizontal row, and gives each one a watcher and a
 * key listener bound to its index. Edits go to onBoxChanged, which moves the focus or spreads
 * pasted digits, and then to checkComplete, which calls the listener once every box holds exactly
 * one character. Writes made from code go through setBox, which raises the updating flag so the
 * watchers skip them. onMeasure resizes the boxes to the width it is given.
 */
package com.dratetix.passenger.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A row of one-digit boxes for an SMS code or a pay password. Typing moves to the next box, delete
 * on an empty box goes back, and once every box holds a digit the listener gets the whole code.
 * Six boxes by default; the standard android:maxLength attribute changes the count, and an
 * android:inputType with a password variation masks the digits.
 */
public class VerificationCodeInput extends LinearLayout {

    /**
     * Standard android attributes are read through their raw namespace, so the view needs no
     * attribute declarations of its own.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_BOX_COUNT = 6;

    public interface Listener {
        void onComplete(String content);
    }

    private int boxCount = DEFAULT_BOX_COUNT;
    private boolean password;
    private EditText[] boxes;
    private Listener listener;
    /** Set while boxes are changed from code, so their watchers stay quiet. */
    private boolean updating;

    public VerificationCodeInput(Context context) {
        super(context);
        init();
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // maxLength sets the box count, with a minimum of one; e.g. maxLength 4 gives four
            // boxes and 0 gives one.
            boxCount = Math.max(1, attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_BOX_COUNT));
            int inputType = attrs.getAttributeIntValue(ANDROID_NS, "inputType", InputType.TYPE_CLASS_NUMBER);
            // Only the variation bits of inputType matter, so both the number and the text
            // password variations mask the digits.
            int variation = inputType & InputType.TYPE_MASK_VARIATION;
            password = variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        // init must run after the attributes are read, because it builds boxCount boxes and uses
        // the password flag.
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (44 * density + 0.5f);
        int gap = (int) (6 * density + 0.5f);
        boxes = new EditText[boxCount];
        for (int i = 0; i < boxCount; i++) {
            final int index = i;
            EditText box = new EditText(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = gap;
            lp.rightMargin = gap;
            box.setLayoutParams(lp);
            box.setGravity(Gravity.CENTER);
            box.setPadding(0, 0, 0, 0);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setTextColor(Color.parseColor("#333333"));
            box.setInputType(InputType.TYPE_CLASS_NUMBER
                    | (password ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : 0));
            box.setCursorVisible(false);
            box.setSingleLine(true);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(4 * density);
            bg.setStroke((int) Math.max(1, density), Color.parseColor("#CCCCCC"));
            box.setBackground(bg);
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!updating) {
                        onBoxChanged(index, s.toString());
                    }
                }
            });
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Delete on an empty box other than the first clears the box before it and
                    // moves the focus there; the event is consumed so the empty box does nothing
                    // more.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && boxes[index].length() == 0 && index > 0) {
                        setBox(index - 1, "");
                        boxes[index - 1].requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            boxes[i] = box;
            addView(box);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Boxes are square, 44dp at most, and shrink to fit a narrow parent such as a dialog.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            float density = getResources().getDisplayMetrics().density;
            int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            // E.g. 300 px wide at density 2 with six boxes: per 50, gap min(12, 6) = 6, size
            // min(88, 38) = 38. At 1080 px and density 3: per 180, gap 18, size 132.
            int per = available / boxCount;
            int gap = Math.min((int) (6 * density + 0.5f), per / 8);
            int size = Math.max(0, Math.min((int) (44 * density + 0.5f), per - 2 * gap));
            for (EditText box : boxes) {
                LayoutParams lp = (LayoutParams) box.getLayoutParams();
                lp.width = size;
                lp.height = size;
                lp.leftMargin = gap;
                lp.rightMargin = gap;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A box may receive several characters at once (paste): its digits are spread over this box
     * and the ones after it.
     */
    private void onBoxChanged(int index, String text) {
        String digits = text.replaceAll("[^0-9]", "");
        // A single digit or an emptied box means plain typing or deletion; only a new digit moves
        // the focus on, and the last box keeps the focus.
        if (digits.length() <= 1 && digits.equals(text)) {
            if (digits.length() == 1 && index + 1 < boxCount) {
                boxes[index + 1].requestFocus();
            }
        } else {
            int i = index;
            if (digits.isEmpty()) {
                setBox(i, "");
            }
            // Digits past the last box are dropped; e.g. "1234" pasted into index 4 of six boxes
            // puts 1 and 2 into indexes 4 and 5.
            for (int k = 0; k < digits.length() && i < boxCount; k++, i++) {
                setBox(i, digits.substring(k, k + 1));
            }
            // The focus goes to the box after the last one filled, or to the last box; in the
            // example above i is 6, so the focus goes to index 5.
            boxes[Math.min(i, boxCount - 1)].requestFocus();
        }
        checkComplete();
    }

    private void setBox(int index, String value) {
        updating = true;
        boxes[index].setText(value);
        // With the caret at the end, a digit typed into a filled box lands after the old one, e.g.
        // "5" becomes "57", which the paste branch then splits between this box and the next.
        boxes[index].setSelection(boxes[index].length());
        updating = false;
    }

    private void checkComplete() {
        StringBuilder code = new StringBuilder();
        for (EditText box : boxes) {
            // Any box without exactly one character means the code is not complete; the listener
            // fires again on each later edit that leaves every box full.
            if (box.length() != 1) return;
            code.append(box.getText());
        }
        if (listener != null) {
            listener.onComplete(code.toString());
        }
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Clears every box and puts the focus back on the first one.
     */
    public void initView() {
        for (int i = 0; i < boxCount; i++) {
            setBox(i, "");
        }
        // Clearing goes through setBox, so the listener is not called; boxes[0] always exists
        // because the count is at least one.
        boxes[0].requestFocus();
    }

    /**
     * The digits entered so far.
     */
    public String getContent() {
        StringBuilder code = new StringBuilder();
        for (EditText box : boxes) {
            // Empty boxes add nothing, so digits in boxes 0 and 2 alone read as two characters
            // with no gap between them.
            code.append(box.getText());
        }
        return code.toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Child views do not take on the parent's enabled state by themselves, so each box is set
        // as well.
        for (EditText box : boxes) {
            box.setEnabled(enabled);
        }
    }
}
