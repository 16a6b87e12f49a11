/*
 * Shows a list of activities. initData creates the adapter over a list the fragment owns, attaches
 * it to the ListView and requests the activity list with utype "MOBILE". On success the returned
 * items are appended to that same list and the adapter is notified. Item clicks are wired to an
 * empty handler.
 */
package com.dratetix.passenger.activity.common;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.AccountAction;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.common.adapter.ActAdapter;
import com.dratetix.passenger.base.TFBaseFragment;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.ActListModel;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActFragment extends TFBaseFragment {
    @ViewInject(id = R.id.listview)
    private ListView listview;

    private AccountAction accountAction;
    private List<ActListModel.ActivityListBean> list;
    private ActAdapter actAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_act;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // accountAction must exist before getActList runs, which is why it is created at the top
        // of initData.
        accountAction = new AccountImpl(mActivity);
        list = new ArrayList<>();
        actAdapter = new ActAdapter(mActivity, list);
        listview.setAdapter(actAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        getActList();
    }

    private void getActList() {
        Map map = new HashMap();
        map.put("utype", "MOBILE");
        accountAction.getActivityList(JSON.toJSONString(map), new ActionCallbackListener<ActListModel>() {
            @Override
            public void onSuccess(ActListModel data) {
                if (data != null) {
                    // Items are appended, not replaced: getActList is called only from initData
                    // here, and a second call would add the entries twice.
                    list.addAll(data.getActivityList());
                    actAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }
}
