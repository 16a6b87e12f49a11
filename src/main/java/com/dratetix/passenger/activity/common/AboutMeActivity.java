/*
 * Shows an about page: it sets the title text and returns the layout resource for the screen.
 */
package com.dratetix.passenger.activity.common;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseActivity;

public class AboutMeActivity extends TFBaseActivity {


    @Override
    protected void initData() {
        setTitleName("关于我们");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

}
