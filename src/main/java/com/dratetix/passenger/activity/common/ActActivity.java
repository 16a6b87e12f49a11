/*
 * Hosts three fragments (messages, activities, system messages) in a NoScrollViewPager that
 * changes page only through tab clicks. Each tab is a TextView paired with an indicator View. Each
 * click handler selects its own pair, clears the other two and moves the pager to a fixed index.
 * The order in which fragments are added (0 messages, 1 activities, 2 system messages) must
 * therefore match the indices used in onMsg, onAct and onSysMsg.
 */
package com.dratetix.passenger.activity.common;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.common.adapter.FragmentAdapter;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.view.NoScrollViewPager;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息、活动界面
 */

public class ActActivity extends TFBaseActivity {
    @ViewInject(id = R.id.nsvp)
    private NoScrollViewPager nsvp;
    @ViewInject(click = "onMsg", id = R.id.tv_msg)
    private TextView tv_msg;
    @ViewInject(click = "onAct", id = R.id.tv_act)
    private TextView tv_act;
    @ViewInject(click = "onSysMsg",id = R.id.tv_sys_msg)
    private TextView tv_sys_msg;

    @ViewInject(id = R.id.view_msg)
    private View view_msg;
    @ViewInject(id = R.id.view_act)
    private View view_act;
    @ViewInject(id = R.id.view_sys_msg)
    private View view_sys_msg;
    private List<Fragment> fragmentList;
    private FragmentAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_act;
    }

    @Override
    protected void initData() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new MsgFragment());
        fragmentList.add(new ActFragment());
        fragmentList.add(new SysMsgFragment());
        // The first tab is marked selected at start so the tab state matches the pager, which
        // opens on item 0.
        tv_msg.setSelected(true);
        view_msg.setSelected(true);
        tv_act.setSelected(false);
        view_act.setSelected(false);
        tv_sys_msg.setSelected(false);
        view_sys_msg.setSelected(false);
        adapter = new FragmentAdapter(getSupportFragmentManager(),fragmentList);
        // The limit equals the fragment count (3), which covers every other page from any
        // position, so switching tabs never destroys a fragment.
        nsvp.setOffscreenPageLimit(fragmentList.size());
        nsvp.setAdapter(adapter);

    }

    public void onMsg(View view) {
        // The selected check makes a tap on the tab already showing a no-op; onAct and onSysMsg
        // use the same guard.
        if (!tv_msg.isSelected()) {
            tv_msg.setSelected(true);
            view_msg.setSelected(true);
            tv_act.setSelected(false);
            view_act.setSelected(false);
            tv_sys_msg.setSelected(false);
            view_sys_msg.setSelected(false);
            nsvp.setCurrentItem(0);
        }
    }

    public void onAct(View view) {
        if (!tv_act.isSelected()) {
            tv_msg.setSelected(false);
            view_msg.setSelected(false);
            tv_act.setSelected(true);
            view_act.setSelected(true);
            tv_sys_msg.setSelected(false);
            view_sys_msg.setSelected(false);
            nsvp.setCurrentItem(1);
        }
    }

    public void onSysMsg(View view) {
        if (!tv_sys_msg.isSelected()) {
            tv_msg.setSelected(false);
            view_msg.setSelected(false);
            tv_act.setSelected(false);
            view_act.setSelected(false);
            tv_sys_msg.setSelected(true);
            view_sys_msg.setSelected(true);
            nsvp.setCurrentItem(2);
        }
    }
}
