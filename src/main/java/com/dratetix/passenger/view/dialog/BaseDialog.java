/*
 * Base class for the app's dialogs. Each constructor stores the context and then calls the
 * subclass's init(), so a subclass inflates its layout and finds its views there, before any
 * setter can be called on it. When the dialog is created, onCreate sizes the window to 80% of the
 * screen width and centres it.
 */
package com.dratetix.passenger.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dratetix.passenger.R;

/**
 * <b>功能描述：</b>Dialog基础类<br>
 */
public abstract class BaseDialog extends Dialog {
    protected Context mContext;

    public BaseDialog(Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;
        // init() runs inside the constructor, so subclass field initializers have not yet run
        // while it executes.
        init();
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        init();
    }

    protected BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        init();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowParams();

    }

    /**
     * 初始化位置和显示
     */
    protected void initWindowParams() {
        Window window = getWindow();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int displayWidth = dm.widthPixels;
        WindowManager.LayoutParams lp = window.getAttributes();
        // For a display 1080 pixels wide the width becomes 864 pixels; the int cast drops any
        // fraction.
        lp.width = (int) (displayWidth * 0.8); // 设置宽度
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);


    }

    protected abstract void init();

    /**
     * This cast is unchecked: a wrong type argument fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public <T extends View> T $(int resId) {
        return (T) findViewById(resId);
    }

    public <T extends View> T $(View view, int resId) {
        return (T) view.findViewById(resId);
    }

    /**
     * 完成的回调
     */
    public interface OnFinishedListener {
        void onFinish(String success);
    }


}
