/*
 * A clickable text span that paints its text in a color chosen at construction, optionally
 * underlined, and forwards clicks to a callback. A null callback makes clicks do nothing.
 */
package com.dratetix.passenger.activity.common;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan {
    private int mColor;
    private boolean mIsUnderLine;
    private ClickSpanCallBack mCallBack;

    public ClickSpan(int color, boolean isUnderLine, ClickSpanCallBack callBack) {
        this.mColor = color;
        this.mIsUnderLine = isUnderLine;
        this.mCallBack = callBack;
    }

    @Override
    public void onClick(View widget) {
        if (mCallBack != null) {
            mCallBack.spanClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super runs first so that the fixed color and underline choice override the default link
        // styling.
        super.updateDrawState(ds);
        ds.setColor(mColor);
        ds.setUnderlineText(mIsUnderLine);
    }


    public interface ClickSpanCallBack {
        void spanClick(View view);
    }
}
