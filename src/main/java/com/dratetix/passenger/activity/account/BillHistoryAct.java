/*
 * Shows a paged list of the user's invoices and opens the orders of the one tapped. Initial load,
 * pull-to-refresh and load-more all go through getHistory, which sends the page number and user id
 * and fills invoiceModels. invoiceModels is the same list the adapter displays. The fields page
 * and hasMore carry paging state between calls. A refresh resets both fields, a load-more
 * increments page before its request, and a failed load-more decrements page again. Tapping a row
 * starts BillOrderActivity with that invoice's id.
 */
package com.dratetix.passenger.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.AccountAction;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.account.adapter.BillHistoryAdapter;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.InvoiceListModel;
import com.dratetix.passenger.model.InvoiceModel;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillHistoryAct extends TFBaseActivity {
    @ViewInject(id = R.id.listview)
    private ListView listview;
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(id = R.id.layout_noDate)
    private LinearLayout layout_noDate;
    private BillHistoryAdapter billHistoryAdapter;
    private AccountAction accountAction;
    /**
     * The adapter is built on this same instance, so it is only mutated in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private List<InvoiceModel> invoiceModels;
    /**
     * One-based page number; onLoadMoreListener increments it before requesting and
     * onRefreshListener resets it to 1.
     */
    private int page = 1;
    /**
     * Becomes false once a page comes back with fewer than 10 items or no model;
     * onLoadMoreListener checks it before asking for another page.
     */
    private boolean hasMore = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bill_history;
    }

    @Override
    protected void initData() {
        setTitleName("开票历史");
        accountAction = new AccountImpl(mActivity);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setOnLoadMoreListener(onLoadMoreListener);
        invoiceModels = new ArrayList<>();
        billHistoryAdapter = new BillHistoryAdapter(mActivity, invoiceModels);
        listview.setAdapter(billHistoryAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shares invoiceModels, so the clicked position indexes the same
                // element shown in the row.
                InvoiceModel model = invoiceModels.get(position);
                Intent intent = new Intent(mActivity, BillOrderActivity.class);
                intent.putExtra("invoiceId", model.getInvoiceId());
                startActivity(intent);
            }
        });
        // The first load counts as a refresh, so page stays 1 and the list is cleared when the
        // response arrives.
        getHistory(true);
    }

    private void getHistory(final boolean isRefresh) {
        Map<String, String> params = new HashMap<>();
        // The value is the page number, not a row offset: after one load-more the request carries
        // "2".
        params.put("offset", "" + page);
        params.put("uid", AppCache.getUserId(mActivity));
        accountAction.getInvoiceList(JSON.toJSONString(params), new ActionCallbackListener<InvoiceListModel>() {
            @Override
            public void onSuccess(InvoiceListModel model) {
                // Both indicators are stopped whichever gesture started the request, since this
                // callback serves both.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // The list is cleared only when the response arrives, so old rows stay visible
                // during a refresh; a load-more keeps them and appends.
                if (isRefresh)
                    invoiceModels.clear();
                if (model != null) {
                    List<InvoiceModel> invoiceList = model.getInvoiceList();
                    if (invoiceList != null && !invoiceList.isEmpty()) {
                        invoiceModels.addAll(invoiceList);
                        // A full page is taken to be 10 items: 10 returned keeps hasMore true,
                        // while 7 ends paging.
                        hasMore = invoiceList.size() == 10;
                    } else {
                        hasMore = false;
                    }
                    // The empty view replaces the list only when the first page is empty; an empty
                    // later page keeps the rows already loaded.
                    if (page == 1 && (invoiceList == null || invoiceList.size() == 0)) {
                        layout_noDate.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        layout_noDate.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null model ends paging but leaves the list and the empty view as they
                    // were.
                    hasMore = false;
                }
                billHistoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                // On failure the list and hasMore stay as they were; the indicators stop and a
                // failed load-more gives back its page so the next attempt requests it again.
                if (!isRefresh)
                    page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showToast(message);
            }
        });
    }

    OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // Resetting hasMore lets load-more work again after the end of the data was reached.
            page = 1;
            hasMore = true;
            getHistory(true);
        }
    };

    OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            if (hasMore) {
                page++;
                getHistory(false);
            } else {
                // finishLoadMore must still be called here, or the load-more indicator would keep
                // spinning.
                showToast("没有更多数据了");
                refreshLayout.finishLoadMore();
            }
        }
    };
}
