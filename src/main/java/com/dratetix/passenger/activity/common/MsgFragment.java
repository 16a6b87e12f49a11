/*
 * Fragment that inflates fragment_msg and binds its ListView by annotation. Its view and data
 * hooks are empty, so no adapter is ever attached.
 */
package com.dratetix.passenger.activity.common;

import android.widget.ListView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseFragment;
import com.dratetix.passenger.viewinject.ViewInject;

public class MsgFragment extends TFBaseFragment {

    @ViewInject(id = R.id.listview)
    private ListView listview;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {

    }
}
