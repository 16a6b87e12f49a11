/*
 * Shows system notices in a list and opens one in a dialog when it is tapped. initData builds one
 * list, hands it to the adapter and requests the notices once. The success callback appends the
 * returned items to that same list and tells the adapter to redraw. The click handler reads from
 * the same list by position, so the list, the adapter and the clicks stay in step.
 */
package com.dratetix.passenger.activity.common;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.AccountAction;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.common.adapter.SysMsgAdapter;
import com.dratetix.passenger.base.TFBaseFragment;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.NoticeListModel;
import com.dratetix.passenger.view.dialog.NoticeDialog;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 消息
 */

public class SysMsgFragment extends TFBaseFragment{

    @ViewInject(id = R.id.listview)
    private ListView listview;

    private SysMsgAdapter sysMsgAdapter;
    /**
     * Owned by this fragment and handed to SysMsgAdapter by reference, so any change here must be
     * followed by notifyDataSetChanged for the rows to match.
     */
    private List<NoticeListModel.NoticeListBean> list;
    private AccountAction accountAction;
    /**
     * Created on the first tap and reused for every later tap.
     */
    private NoticeDialog noticeDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sys_msg;
    }

    @Override
    protected void initData(){
        accountAction = new AccountImpl(mActivity);

        list = new ArrayList<>();
        sysMsgAdapter = new SysMsgAdapter(mActivity,list);
        listview.setAdapter(sysMsgAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //显示消息
                showNotice(list.get(position));
            }
        });
        //获取通知列表
        getNoticeList();
    }

    private void getNoticeList(){
        // The request body is JSON text; with this single entry it becomes {"utype":"MOBILE"}.
        HashMap<String, Object> map = new HashMap<>();
        map.put("utype","MOBILE");
        accountAction.getNoticeList(JSON.toJSONString(map), new ActionCallbackListener<NoticeListModel>() {
            @Override
            public void onSuccess(NoticeListModel data) {
                if(data!=null){
                    // Appends rather than replaces, so each successful call adds its notices after
                    // the rows already shown; initData makes only one call.
                    list.addAll(data.getNoticeList());
                    sysMsgAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errorEvent) {
                // On failure the list stays as it was and only the error text is shown.
                showToast(errorEvent);
            }
        });
    }

    @Override
    protected void initView() {

    }

    //显示消息
    private void showNotice(NoticeListModel.NoticeListBean bean) {
        if (noticeDialog == null)
            noticeDialog = new NoticeDialog(mActivity);
        // Title, text and button are set again before every show, so nothing from a previously
        // shown notice carries over.
        noticeDialog.setTitleText(bean.getNoticeTitle());
        noticeDialog.setMsgText(bean.getNoticeDetail());
        noticeDialog.setOkButton("知道了");
        noticeDialog.show();
    }
}
