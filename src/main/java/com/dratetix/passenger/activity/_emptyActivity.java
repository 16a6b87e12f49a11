/*
 * Minimal screen built on TFBaseActivity that inflates an empty layout and sets a fixed title
 * text.
 */
package com.dratetix.passenger.activity;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseActivity;

public class _emptyActivity extends TFBaseActivity {
    @Override
    protected void initData() {
        setTitleName("title");
    }

    @Override
    protected int getLayoutId() {
        return R.layout._activity_empty;
    }
}
