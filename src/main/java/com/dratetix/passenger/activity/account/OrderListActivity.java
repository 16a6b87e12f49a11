/*
 * Lists the passenger's orders in a pull-to-refresh list loaded page by page, and opens the
 * matching detail screen on tap. passengerGetOrderList posts the current offset page. Its callback
 * clears the adapter on page 1, records in hasData whether the page was empty, and closes both
 * spinners. onLoadMore moves offset forward while hasData holds; onRefresh and any return from a
 * detail screen reload page 1.
 */
package com.dratetix.passenger.activity.account;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.account.adapter.OrderListAdapter;
import com.dratetix.passenger.activity.car.intercity.AwaitPayActivity;
import com.dratetix.passenger.activity.car.intercity.InterOrderActivity;
import com.dratetix.passenger.activity.car.online.OrderActivity;
import com.dratetix.passenger.activity.car.online.insteadDrive.order.InsteadDriveOrderActivity;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.enums.CarType;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.OrderModel;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends TFBaseActivity implements OnLoadMoreListener, OnRefreshListener, AdapterView.OnItemClickListener {
    @ViewInject(id = R.id.lv_order_list)
    private ListView lv_order_list;
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    private AccountImpl accountImpl;
    private OrderListAdapter orderListAdapter;
    /**
     * 1-based page number. A failure on a later page steps it back so the same page is retried;
     * for example, a failure on page 2 returns it to 1.
     */
    private int offset = 1;
    /**
     * Cleared by an empty page; load-more then shows the all-loaded toast after a second instead
     * of sending a request.
     */
    private boolean hasData = true;

    @Override
    protected void initData() {
        setTitleName("我的订单");
        accountImpl = new AccountImpl(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        orderListAdapter = new OrderListAdapter(this);
        lv_order_list.setAdapter(orderListAdapter);
        lv_order_list.setOnItemClickListener(this);

        // The first load is page 1. After that, reloads come only from pull-down and
        // onActivityResult, not from onResume.
        passengerGetOrderList();
    }

    private void passengerGetOrderList() {
        Map<String, Object> countRequest = new HashMap<>();
        countRequest.put("offset", offset);
        String context = JSON.toJSONString(countRequest);
        accountImpl.passengerGetOrderList(context, new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity entity) {
                if (entity == null) {
                    return;
                }
                String jsonOrderList = entity.getOrderList();
                List<OrderModel> orList = JSON.parseArray(jsonOrderList, OrderModel.class);
                // Clearing on page 1 lets a refresh replace the rows; later pages reach setData
                // without a clear.
                if (offset == 1) {
                    orderListAdapter.clearData();
                }
                // An empty page means there is nothing more to load.
                if (orList.size() == 0) {
                    hasData = false;
                } else {
                    hasData = true;
                }
                orderListAdapter.setData(orList);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
                // Undoes the increment made in onLoadMore, so the next load-more asks for the same
                // page again.
                if (offset > 1) {
                    offset--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout finishedLoadLayout) {
        if (hasData) {
            offset++;
            passengerGetOrderList();
        } else {
            // After 1000 ms the toast is shown and both spinners on the layout passed in are
            // closed.
            new Handler().postDelayed(() -> {
                showToast("已加载全部 ");
                finishedLoadLayout.finishRefresh();
                finishedLoadLayout.finishLoadMore();
            }, 1000);
        }
    }

    @Override
    public void onRefresh(RefreshLayout finishedLoadLayout) {
        offset = 1;
        passengerGetOrderList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // "CJZX" orders go to AwaitPayActivity when poolingOrderStatus is 1 or 90, and to
        // InterOrderActivity otherwise. Other service types go to InsteadDriveOrderActivity when
        // they equal CarType.DAIJIA's English name, and to OrderActivity otherwise.
        OrderModel item = orderListAdapter.getList().get(position);
        if (item.getServiceType().equals("CJZX")) {
            if (item.getPoolingOrderStatus() == 1 || (item.getPoolingOrderStatus() == 90)) {
                // Each branch puts the order id under "OderId" in the bundle from getExtras()
                // before launching.
                getExtras().putString("OderId", item.getOrderId());
                startActivityForResult(AwaitPayActivity.class, 1003);
            } else {
                getExtras().putString("OderId", item.getOrderId());
                startActivityForResult(InterOrderActivity.class, 1003);
            }
        } else {
            getExtras().putString("OderId", item.getOrderId());
            if (item.getServiceType().equals(CarType.DAIJIA.getNameEn())) {
                startActivityForResult(InsteadDriveOrderActivity.class, 1003);
            } else {
                startActivityForResult(OrderActivity.class, 1003);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for request 1003, including a plain back press, resets paging and
        // reloads page 1.
        if (requestCode == 1003) {
            offset = 1;
            passengerGetOrderList();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_list;
    }
}
