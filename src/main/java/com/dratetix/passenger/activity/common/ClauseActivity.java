/*
 * Shows the legal terms and privacy policy screen from activity_clause and sets its title. A row
 * in the layout is bound by annotation to the toWebViewClick handler.
 */
package com.dratetix.passenger.activity.common;

import android.view.View;
import android.widget.RelativeLayout;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.viewinject.ViewInject;

/**
 * 服务条款类
 */

public class ClauseActivity extends TFBaseActivity {

    @ViewInject(id = R.id.rl_add_contact,click = "toWebViewClick")
    private RelativeLayout rl_add_contact;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clause;
    }

    @Override
    protected void initData() {
        setTitleName("法律条款与隐私政策");

    }

    public void toWebViewClick(View view) {

    }
}
