/*
 * Shows a paged list of recharge records when the "type" extra is 0 and of cash-out records
 * otherwise, with pull-to-refresh and load-more from SmartRefreshLayout. offset is the 1-based
 * page number sent to the server: refresh resets it to 1, load-more raises it first, and a failed
 * request lowers it again. Both fetch methods share the same handling, in which page 1 clears the
 * adapter. hasData records whether the last page had rows, so load-more knows when to stop asking.
 */
package com.dratetix.passenger.activity.account;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.account.adapter.TradingAdapter;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.TradeingModel;
import com.dratetix.passenger.model.WithDrawModel;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：交易记录
 */

public class TradeActivity extends TFBaseActivity implements OnLoadMoreListener, OnRefreshListener {

    @ViewInject(id = R.id.lv_trade_list)
    private ListView lv_trade_list;
    @ViewInject(id = R.id.tv_title1)
    private TextView tv_title1;
    @ViewInject(id = R.id.tv_title2)
    private TextView tv_title2;
    @ViewInject(id = R.id.tv_title3)
    private TextView tv_title3;
    @ViewInject(id = R.id.tv_title4)
    private TextView tv_title4;
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    private TradingAdapter tradingAdapter;
    private int type;
    private AccountImpl accountImpl;
    private int offset = 1;
    private List<TradeingModel> list= new ArrayList<>();
    private boolean hasData = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade;
    }

    @Override
    protected void initData() {
        // For type 0 the fourth column is hidden and the other headers are relabelled; other types
        // keep the layout's headers.
        type = getIntent().getExtras().getInt("type");
        if (type == 0) {
            setTitleName( "充值记录");
            tv_title4.setVisibility(View.GONE);
            tv_title1.setText("流水时间");
            tv_title2.setText("充值途径");
            tv_title3.setText("流水金额");
        } else {
            setTitleName("提现记录");
        }

        accountImpl = new AccountImpl(this);
        tradingAdapter = new TradingAdapter(this, type);
        lv_trade_list.setAdapter(tradingAdapter);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        if (type == 0) {
            getRechargeList();
        } else {
            getTradeDataList();
        }
    }

    private void getTradeDataList(){
        Map<String,Object> map = new HashMap<>();
        map.put("offset",offset);
        accountImpl.userGetCashOutList(JSON.toJSONString(map), new ActionCallbackListener<WithDrawModel>() {
            @Override
            public void onSuccess(WithDrawModel data) {
                // A null list stops both spinners and changes nothing else: offset keeps any
                // increment and hasData keeps its old value.
                if(data.getCashOutList() == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }
                // The response list replaces the field, which therefore holds only the most recent
                // page.
                list = data.getCashOutList();
                if(offset == 1){
                    tradingAdapter.clearData();
                }
                // An empty page turns off further load-more, and any rows turn it back on.
                // Example: page 3 returns 0 rows, hasData becomes false, offset stays 3, and the
                // next pull-up only shows the all-loaded toast.
                if(list.size() == 0){
                    hasData =false;
                }else {
                    hasData = true;
                }
                tradingAdapter.setData(list);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(String errorEvent) {
                // This undoes the increment made in onLoadMore so the same page is asked for
                // again; offset is never lowered below 1.
                if (offset > 1) {
                    offset--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showToast(errorEvent);
            }
        });
    }

    private void getRechargeList(){
        Map<String,Object> map = new HashMap<>();
        map.put("offset",offset);
        accountImpl.userGetRechargeList(JSON.toJSONString(map), new ActionCallbackListener<WithDrawModel>() {
            @Override
            public void onSuccess(WithDrawModel data) {
                // Same handling as getTradeDataList, reading getRechargeList from the response
                // instead of getCashOutList.
                if(data.getRechargeList() == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }
                list = data.getRechargeList();
                if(offset == 1){
                    tradingAdapter.clearData();
                }
                if(list.size() == 0){
                    hasData =false;
                }else {
                    hasData = true;
                }
                tradingAdapter.setData(list);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(String errorEvent) {
                if (offset > 1) {
                    offset--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showToast(errorEvent);
            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {

        if (hasData) {
            // The page number advances before the request and is rolled back if the request
            // fails.
            offset++;
            // The same type that chose the headers chooses the endpoint, so each mode pages
            // through one list.
            if (type == 0) {
                getRechargeList();
            } else {
                getTradeDataList();
            }

        } else {
            // Nothing is requested; after 1000 ms on this thread's Handler the toast appears and
            // the spinners close.
            Handler handler = new Handler();
            handler.postDelayed(() -> {showToast("已加载全部");
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }, 1000);
        }

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // hasData is not reset here; the page-1 response sets it again, and it keeps its old value
        // if that request fails.
        offset = 1;
        if (type == 0) {
            getRechargeList();
        } else {
            getTradeDataList();
        }
    }
}
