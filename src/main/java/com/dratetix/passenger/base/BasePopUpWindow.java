/*
 * Base for bottom-anchored popups. The constructor inflates the subclass's layout, hands the root
 * view to setMyView for binding, and sets it as full-width, wrap-height, focusable content with a
 * tinted background. showAtBottom then places it at the bottom, centred horizontally.
 */
package com.dratetix.passenger.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dratetix.passenger.R;

/**
 * 底部弹出的PopUpWindow基类
 */
public abstract class BasePopUpWindow extends PopupWindow {

    /**
     * The inflated root, inflated with a null parent, so layout params in the layout's root
     * element are not applied.
     */
    protected View view;


    public BasePopUpWindow(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // getLayoutId and setMyView run inside the superclass constructor, before any subclass
        // field initializers or constructor body. Subclass fields they touch still hold default
        // values.
        view = inflater.inflate(getLayoutId(), null);
        setMyView(view);

        setContentView(view);
        //宽度铺满，高度自适应
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup receive key events, so the back key reaches it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(new ColorDrawable(0x50000000));
    }


    /**
     * setData is never called here, so subclasses or callers must trigger it after construction.
     */
    protected abstract void setMyView(View view);

    /**
     * 数据填充
     */
    protected abstract void setData();

    /**
     * 获得需要显示的布局view
     * @return
     */
    protected abstract int getLayoutId();


    public void showAtBottom(View view){
        // The argument only supplies the window token. It shadows the view field, and the zero
        // offsets pin the popup flush to the bottom edge.
        this.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


}
