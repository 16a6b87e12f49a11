/*
 * Lists bookable driver shifts for an intercity route one page at a time, with filters for date,
 * time slot and pooling type. getData picks between a search by line id and a search by start and
 * end points. Both searches copy the current filters into the shared lineModel and send pageNum.
 * Each filter popup and pull-to-refresh resets pageNum to 1, and load-more increments it. Tapping
 * a row opens InterCityAdvanceAct, and an OK result from there makes this screen return OK and
 * close too.
 */
package com.dratetix.passenger.activity.car.intercity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.car.adapter.DriverClassAdapter;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.CarImpl;
import com.dratetix.passenger.model.DriverClassModel;
import com.dratetix.passenger.model.LineModel;
import com.dratetix.passenger.util.DateUtils;
import com.dratetix.passenger.view.popup.DatePopup;
import com.dratetix.passenger.view.popup.ScreenTimePopup;
import com.dratetix.passenger.view.popup.ScreenTypePopup;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.List;

/**
 * 选择班次列表
 */
public class DriverClassListAct extends TFBaseActivity implements OnLoadMoreListener, OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Bottom anchor for the date popup.
     */
    @ViewInject(id = R.id.pop_layout)
    private LinearLayout pop_layout;

    /**
     * Anchor under which the time-slot and pooling-type drop-downs open.
     */
    @ViewInject(id = R.id.ll_screen)
    private LinearLayout ll_screen;

    @ViewInject(id = R.id.lv_order_list)
    private ListView lv_order_list;

    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    /**
     * Shown in place of refreshLayout only when the first page comes back with no shifts.
     */
    @ViewInject(id = R.id.layout_noDate)
    private LinearLayout layout_noDate;

    /**
     * The checked state marks whether this filter's popup is open, and the popup's dismiss
     * listener unchecks it.
     */
    @ViewInject(click = "toSelectTypeClick",id = R.id.cb_select_type)
    private CheckBox cb_select_type;

    @ViewInject(click = "toSelectTimeClick",id = R.id.cb_select_time)
    private CheckBox cb_select_time;

    @ViewInject(click = "toSelectTimeTypeClick",id = R.id.cb_select_startTimeType)
    private CheckBox cb_select_startTimeType;

    // 选择的查询日期
    private String selectTime;

    // 开始时间类型
    private String startTimeType = String.valueOf(1);

    // 拼车类型
    private String poolingType = String.valueOf(2);

    private DriverClassAdapter orderListAdapter;

    /**
     * One-based page index shared by both search paths; it must be 1 for a result to replace the
     * list instead of following it.
     */
    private int pageNum = 1;

    /**
     * Turned false when a successful response parses to an empty list, and load-more then stops
     * sending requests.
     */
    private boolean isLoadData = true;

    /**
     * Taken from the "Model" extra; its time type, date and pooling fields are overwritten before
     * every request.
     */
    private LineModel lineModel;

    private CarImpl interCityImpl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_order;
    }

    @Override
    protected void initData() {
        setTitleName("选择班次");

        // Requires the launching intent to carry a serializable LineModel under "Model", or the
        // cast and later getLineId calls fail.
        lineModel = (LineModel) getIntent().getExtras().getSerializable("Model");

        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        interCityImpl = new CarImpl(this);
        orderListAdapter = new DriverClassAdapter(this);
        lv_order_list.setOnItemClickListener(this);
        lv_order_list.setAdapter(orderListAdapter);

        // The default query date is the current date; the checkbox text also seeds DatePopup's
        // initial value.
        selectTime = DateUtils.getCurrentTime();
        cb_select_time.setText(selectTime);

        getData();
    }


    /**
     * 获取班次列表
     */
    private void getData() {
        // A non-empty line id selects the line-based search; otherwise the route is searched by
        // its start and end.
        if(!TextUtils.isEmpty(lineModel.getLineId())){
            getDriverLineListForLineId();
        } else {
            getDriverLineListForStartAndEnd();
        }

    }

    /**
     * 按起终点获取班次列表
     */
    private void getDriverLineListForStartAndEnd() {
        // Filters are copied in on each call, so the request always carries the latest popup
        // choices.
        lineModel.setStartTimeType(startTimeType);
        lineModel.setStartDate(selectTime);
        lineModel.setPoolingType(poolingType);
        interCityImpl.searchLineForStart(lineModel, pageNum, new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity returnEntity) {
                // A null entity or empty list string leaves the adapter, empty view and isLoadData
                // as they were; only the indicators are stopped.
                if (returnEntity != null && !TextUtils.isEmpty(returnEntity.getDriverClassList())) {
                    List<DriverClassModel> listBanModel = JSON.parseArray(returnEntity.getDriverClassList(), DriverClassModel.class);
                    // 如果是携带第一页时，需要清空数据
                    if (pageNum == 1) {
                        // Page 1 means a new query or refresh, so earlier rows are dropped before
                        // the new ones are set.
                        orderListAdapter.clearData();
                    }

                    // 如果加载完数据后返回的数据大小为0了 就不再进行加载
                    if (listBanModel.size() == 0) {
                        // For example, if page 3 parses to [], the next load-more shows the "all
                        // loaded" toast instead of asking for page 4.
                        isLoadData = false;
                    } else {
                        isLoadData = true;
                    }

                    // An empty later page keeps the existing rows visible; only an empty first
                    // page switches to the no-data view.
                    if (pageNum == 1 && listBanModel.size() == 0) {
                        layout_noDate.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        layout_noDate.setVisibility(View.GONE);
                    }
                    orderListAdapter.setData(listBanModel);
                }
                // Both are finished because the request may have come from either a refresh or a
                // load-more gesture.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
                // onLoadMore increments before requesting, so a failed page 3 rolls back to 2 and
                // the next load-more retries page 3.
                if (pageNum > 1) {
                    pageNum--;
                }
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 按线路获取班次列表
     */
    private void getDriverLineListForLineId() {
        lineModel.setStartTimeType(startTimeType);
        lineModel.setStartDate(selectTime);
        lineModel.setPoolingType(poolingType);
        // Same handling as the start-and-end search; only the service call differs.
        interCityImpl.searchLineForDate(lineModel, pageNum, new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity returnEntity) {
                if (returnEntity != null && !TextUtils.isEmpty(returnEntity.getDriverClassList())) {
                    List<DriverClassModel> listBanModel = JSON.parseArray(returnEntity.getDriverClassList(), DriverClassModel.class);
                    // 如果是携带第一页时，需要清空数据
                    if (pageNum == 1) {
                        orderListAdapter.clearData();
                    }

                    // 如果加载完数据后返回的数据大小为0了 就不再进行加载
                    if (listBanModel.size() == 0) {
                        isLoadData = false;
                    } else {
                        isLoadData = true;
                    }

                    if (pageNum == 1 && listBanModel.size() == 0) {
                        layout_noDate.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        layout_noDate.setVisibility(View.GONE);
                    }
                    orderListAdapter.setData(listBanModel);
                }
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
                if (pageNum > 1) {
                    pageNum--;
                }
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 选择时间
     *
     * @param view 所点击的视图
     */
    public void toSelectTimeClick(View view) {
        // The click arrives after the checkbox has toggled, so a checked box means the user is
        // opening the popup, not closing it.
        if (cb_select_time.isChecked()) {
            DatePopup timePopup = new DatePopup(this, cb_select_time.getText().toString());
            timePopup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            timePopup.setOnDismissListener(() -> cb_select_time.setChecked(false));
            // The lambda parameter hides the field of the same name, so the field has to be
            // written through this.
            timePopup.setOnSelectShopCallBack(selectTime -> {
                cb_select_time.setText(selectTime);
                this.selectTime = selectTime;
                // Resetting to page 1 makes the callback clear old rows for the new date.
                pageNum = 1;
                getData();
            });
        }
    }


    /**
     * 选择时段
     *
     * @param view 所点击的视图
     */
    public void toSelectTimeTypeClick(View view) {
        if (cb_select_startTimeType.isChecked()) {
            // The time type is kept as a string, parsed to an int for the popup and stored back as
            // a string from the selected value.
            ScreenTimePopup screenTimePopup = new ScreenTimePopup(this, Integer.parseInt(startTimeType));
            screenTimePopup.showAsDropDown(ll_screen);
            screenTimePopup.setOnDismissListener(() -> cb_select_startTimeType.setChecked(false));
            screenTimePopup.setOnSelectShopCallBack(selectType -> {
                this.startTimeType = "" + selectType;
                pageNum = 1;
                getData();
            });
        }
    }

    /**
     * 选择拼车类型
     *
     * @param view 所点击的视图
     */
    public void toSelectTypeClick(View view) {
        if (cb_select_type.isChecked()) {

            ScreenTypePopup screenTypePopup = new ScreenTypePopup(this, Integer.parseInt(poolingType));
            screenTypePopup.showAsDropDown(ll_screen);
            screenTypePopup.setOnDismissListener(() -> cb_select_type.setChecked(false));
            screenTypePopup.setOnSelectShopCallBack(selectType -> {
                // Also sent to the next screen as "LineType" when a row is tapped.
                this.poolingType = "" + selectType;
                pageNum = 1;
                getData();
            });
        }
    }

    /**
     * Load more.
     *
     * @param refreshLayout the refresh layout
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // While more pages may exist, advance the index first; a failed request undoes this step.
        if (isLoadData) {
            pageNum++;
            getData();
        } else {
            // With nothing left, the toast and the end of the load-more indicator come after one
            // second.
            new Handler().postDelayed(() -> {
                showToast("已加载全部");
                refreshLayout.finishLoadMore();
            }, 1000);
        }
    }

    /**
     * 刷新
     *
     * @param refreshLayout the refresh layout
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Refresh always goes back to page 1, so the success callback replaces the list.
        pageNum = 1;
        getData();
    }

    /**
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is stored first and then read back, so the id passed on belongs to the
        // tapped row.
        orderListAdapter.setSelectIndex(position);
        getExtras().putString("LineType", poolingType);
        // The next screen receives the tapped shift's driver class id under "Model", not a
        // LineModel as this screen does.
        getExtras().putString("Model", orderListAdapter.getList().get(orderListAdapter.getSelectIndex()).getDriverClassId());
        // Request code 1001 is matched in onActivityResult below.
        startActivityForResult(InterCityAdvanceAct.class, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the booking screen is passed up, and this list then closes; any
        // other result leaves the list open.
        if(requestCode==1001&&resultCode==Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
