/*
 * A Dialog whose content is built in code: onCreate centres a 48 dp ProgressBar in a FrameLayout
 * and turns off dismissal by a touch outside the window.
 */
package com.dratetix.passenger.http.progress;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The loading dialog shown while a request runs: a spinner in the middle of the theme's window.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(getContext());
        ProgressBar progressBar = new ProgressBar(getContext());
        // Converts 48 dp to pixels with the screen density, for example 48 × 3.0 = 144 px on a
        // density-3 screen.
        int size = (int) (48 * getContext().getResources().getDisplayMetrics().density);
        root.addView(progressBar, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        setContentView(root);
        // Only touches outside are turned off; the back key can still cancel the dialog unless the
        // caller calls setCancelable(false).
        setCanceledOnTouchOutside(false);
    }
}
