/*
 * Shows coupons in a pull-to-refresh list loaded page by page. Opened with an "OderId" extra, it
 * lists the coupons for that order, and tapping one returns its id to the caller; otherwise it
 * lists the user's coupons. getData picks the request by whether orderId is set, and both requests
 * share the offset page counter and the hasData flag. Both callbacks clear the adapter on page 1,
 * pass the page to setData and close the refresh and load-more spinners. The right title text
 * opens ConvertActivity.
 */
package com.dratetix.passenger.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.dratetix.passenger.activity.account.adapter.CouponAdapter;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.CouponModel;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponListActivity extends TFBaseActivity implements OnRefreshListener, OnLoadMoreListener, AdapterView.OnItemClickListener {
    @ViewInject(id = R.id.lv_coupon_list)
    private ListView lv_coupon_list;
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    private AccountImpl accountImpl;
    private CouponAdapter couponAdapter;
    /**
     * Null or empty selects the user's coupon list; a value means choosing a coupon for that
     * order.
     */
    private String orderId;
    /**
     * 1-based page number sent as "offset". Load-more raises it, refresh and resume reset it to 1,
     * and a failed later page steps it back.
     */
    private int offset = 1;
    /**
     * Set to false once a page comes back empty; load-more then stops sending requests.
     */
    private boolean hasData = true;

    @Override
    protected void initData() {
        setTitleName("优惠券");
        setRightTextGreen("优惠券兑换");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Read under the key "OderId". Without extras, orderId stays null, which getData
            // treats as the user's coupon list.
            orderId = extras.getString("OderId");
        }
        accountImpl = new AccountImpl(this);
        couponAdapter = new CouponAdapter(this);
        lv_coupon_list.setAdapter(couponAdapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        lv_coupon_list.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume. This includes coming back from ConvertActivity.
        offset = 1;
        getData();
    }

    private void getCouponListByOrder() {
        Map<String, Object> map = new HashMap<>();
        // Same paging as getCouponList plus the order id, e.g. offset 2 and the orderId as the two
        // keys.
        map.put("orderId", orderId);
        map.put("offset", offset);
        String context = JSON.toJSONString(map);
        accountImpl.getCouponListByOrder(context, new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity entity) {
                if (entity == null) {
                    return;
                }
                String couponList = entity.getCouponList();
                List<CouponModel> couList = JSON.parseArray(couponList, CouponModel.class);
                // Clearing only on page 1 lets a refresh replace the rows; later pages reach
                // setData without a clear.
                if (offset == 1) {
                    couponAdapter.clearData();
                }
                // An empty page marks the end, so the next load-more shows the all-loaded toast
                // instead of fetching.
                if (couList.size() == 0) {
                    hasData = false;
                } else {
                    hasData = true;
                }
                couponAdapter.setData(couList);
                // Both spinners are closed because the same callback serves refresh and load-more.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
                // Rolls back the page that onLoadMore advanced, so a retry asks for the same page.
                // For example, a failure on page 3 leaves offset at 2, and the next load-more
                // requests 3 again. A failed page 1 stays at 1.
                if (offset > 1) offset--;
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Same flow as getCouponListByOrder, without the order id.
     */
    private void getCouponList() {
        Map<String, Object> map = new HashMap<>();
        map.put("offset", offset);
        String context = JSON.toJSONString(map);
        accountImpl.getCouponList(context, new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity entity) {
                if (entity == null) {
                    return;
                }
                String couponList = entity.getCouponList();
                List<CouponModel> couList = JSON.parseArray(couponList, CouponModel.class);
                if (offset == 1) {
                    couponAdapter.clearData();
                }
                if (couList.size() == 0) {
                    hasData = false;
                } else {
                    hasData = true;
                }
                couponAdapter.setData(couList);
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
                if (offset > 1) offset--;
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Refresh restarts paging at page 1, and hasData is set again from that page's result.
        offset = 1;
        getData();
    }

    @Override
    public void onLoadMore(RefreshLayout finishedLoadLayout) {
        // When hasData is false, no request is made. After 1000 ms a toast says everything is
        // loaded, and the spinner started by the gesture is closed.
        if (hasData) {
            offset++;
            getData();
        } else {
            new Handler().postDelayed(() -> {
                showToast("已加载全部");
                finishedLoadLayout.finishLoadMore();
                finishedLoadLayout.finishRefresh();
            }, 1000);
        }
    }

    private void getData() {
        // TextUtils.isEmpty treats null and "" alike, so a missing extra and an empty one both
        // load the user's coupon list.
        if (TextUtils.isEmpty(orderId)) {
            getCouponList();
        } else {
            getCouponListByOrder();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's list directly. Taps do nothing unless an orderId is
        // set.
        CouponModel itemData = couponAdapter.getList().get(position);
        if (!TextUtils.isEmpty(orderId)) {//订单选择优惠券
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The chosen coupon's id goes back under "CouponId" with RESULT_OK, for the caller's
            // onActivityResult.
            bundle.putString("CouponId", itemData.getId());
            intent.putExtras(bundle);
            this.setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Click handler for the right title text. After a successful redemption, ConvertActivity comes
     * back to this screen through CLEAR_TOP.
     */
    public void onRight(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ConvertActivity.class);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_coupon;
    }
}
