// Stand-in for jankin PopupWindowCompat's API: a PopupWindow whose showAsDropDown with a
// MATCH_PARENT height fills the screen below the anchor only, on every Android version (from
// Android 7 on, the plain PopupWindow then covers the whole screen, anchor included).
package com.jankin.popupwindowcompat.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupWindowCompat extends PopupWindow {

    private boolean mFillBelowAnchor;

    public PopupWindowCompat(Context context) {
        super(context);
    }

    @Override
    public void setHeight(int height) {
        mFillBelowAnchor = height == ViewGroup.LayoutParams.MATCH_PARENT;
        super.setHeight(height);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (mFillBelowAnchor) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int below = anchor.getResources().getDisplayMetrics().heightPixels
                    - location[1] - anchor.getHeight() - yoff;
            super.setHeight(Math.max(0, below));
        }
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }
}
