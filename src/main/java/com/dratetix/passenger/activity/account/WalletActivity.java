/*
 * Shows the wallet: one paged request returns both the balance and a page of bill entries, with
 * pull-to-refresh and load-more from SmartRefreshLayout. offset is the 1-based page number:
 * refresh resets it to 1, load-more raises it first, and a failed request lowers it again. hasData
 * stops load-more after an empty page. Recharge and withdraw open with request code 1001, and a
 * RESULT_OK from either reloads page 1 so the balance and list reflect the change.
 */
package com.dratetix.passenger.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.account.adapter.WateBillAdapter;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.BillModel;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：我的钱包
 */

public class WalletActivity extends TFBaseActivity implements OnRefreshListener, OnLoadMoreListener {

    @ViewInject(click = "toBackClick", id = R.id.im_back)
    private ImageView im_back;
    @ViewInject(id = R.id.tv_money)
    private TextView tv_money;
    @ViewInject(click = "toRechargeClick", id = R.id.btn_recharge)
    private Button btn_recharge;
    @ViewInject(click = "toWithdrawClick", id = R.id.btn_withdraw)
    private Button btn_withdraw;
    @ViewInject(id = R.id.lv_trade_list)
    private ListView lv_trade_list;
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    private WateBillAdapter billAdapter;
    private AccountImpl accountImpl;

    private int offset = 1;
    private boolean hasData = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void initData() {
        setHideTitle();
        // Hides the base title bar and colours the status bar for this screen; the last argument
        // is the status bar alpha.
        StatusBarUtil.setColor(this, Color.parseColor("#F08300"),0);
        accountImpl = new AccountImpl(this);
        billAdapter = new WateBillAdapter(this);
        lv_trade_list.setAdapter(billAdapter);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        getUserWaterBills();

    }

    private void getUserWaterBills() {
        Map<String,Object> map = new HashMap<>();
        map.put("offset",offset);
        accountImpl.userGetWaterBills(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity returnEntity) {
                // A null result still stops both spinners below but leaves the balance, the list
                // and hasData unchanged.
                if(returnEntity != null){
                    // The balance is rewritten by every page, not only the first.
                    tv_money.setText(returnEntity.getMoney()+"");

                    // The bill list arrives as a JSON string and is parsed here into BillModel
                    // objects.
                    List<BillModel> list = JSON.parseArray(returnEntity.getBillList(),BillModel.class);
                    // An empty page turns off further load-more. The page-1 clear runs after this
                    // check, so an empty first page leaves the list empty.
                    if(list.size() == 0){
                        hasData = false;
                    }else {
                        hasData = true;
                    }
                    if(offset == 1){
                        billAdapter.clearData();
                    }
                    billAdapter.setData(list);

                }
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
                // This undoes the increment from onLoadMore so the page is asked for again; page 1
                // stays at 1.
                if(offset > 1){
                    offset--;
                }
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    public void toBackClick(View view) {
        finish();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        offset = 1;
        getUserWaterBills();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        if (hasData) {
            // The page number advances before the request and is reverted if the request
            // fails.
            offset++;
            getUserWaterBills();
        } else {
            // Nothing is requested; after 1000 ms the spinners close and the all-loaded toast
            // appears.
            Handler handler = new Handler();
            handler.postDelayed(() -> {

                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                showToast(" 已加载全部");
            }, 1000);
        }
    }

    public void toRechargeClick(View view) {
        // Recharge and withdraw share request code 1001, so onActivityResult treats them alike.
        startActivityForResult(RechargeActivity.class,1001);
    }

    public void toWithdrawClick(View view){
        startActivityForResult(WithdrawActivity.class,1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RechargeActivity sets RESULT_OK after the WeChat broadcast or Alipay status 9000; a
        // cancelled screen leaves the wallet as it was.
        if(requestCode ==1001 && resultCode ==RESULT_OK){
            // Resetting to page 1 makes the response clear the adapter and replace the balance.
            offset = 1;
            getUserWaterBills();
        }
    }
}
