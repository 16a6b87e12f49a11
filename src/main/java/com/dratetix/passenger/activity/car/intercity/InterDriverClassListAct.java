/*
 * Lists the drivers' scheduled trips for one intercity line, in pages, and turns the passenger's
 * choice into an order. initData reads the search from the intent extras, then either shows the
 * booking dialog straight away when no line id was passed, or loads page 1 through
 * getClassesByLine. Tapping a trip stores it and sets clickClassList, so the shared
 * ForwardOrderDialog's OkListener books that trip through createOrderOld; otherwise OkListener
 * places a direct appointment order. Both order calls open AwaitPayActivity with request 1003, and
 * onActivityResult then closes this screen with RESULT_OK. DismissListener closes the screen
 * whenever noClassList says there is no list to return to.
 */
package com.dratetix.passenger.activity.car.intercity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.CarImpl;
import com.dratetix.passenger.model.DriverClassModel;
import com.dratetix.passenger.util.DateUtils;
import com.dratetix.passenger.util.FormatUtil;
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.view.dialog.ForwardOrderDialog;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 司机班次列表
 */
public class InterDriverClassListAct extends TFBaseActivity implements OnLoadMoreListener,
        OnRefreshListener, AdapterView.OnItemClickListener, ForwardOrderDialog.CallBack {
    //隐藏和显示底部布局
    @ViewInject(id = R.id.inter_bottom_tip)
    private View inter_bottom_tip;
    /**
     * Bound to the same view id as inter_bottom_tip, but with a click handler, so tapping the
     * bottom tip runs clickYyxd.
     */
    @ViewInject(click = "clickYyxd", id = R.id.inter_bottom_tip)
    private View inter_class_yyxd;

    @ViewInject(id = R.id.inter_up)
    private LinearLayout inter_up;
    @ViewInject(click = "toSelectTypeClick", id = R.id.cb_select_type)
    private CheckBox cb_select_type;
    @ViewInject(click = "toSelectTimeClick", id = R.id.cb_select_time)
    private CheckBox cb_select_time;
    @ViewInject(click = "toSelectTimeTypeClick", id = R.id.cb_select_startTimeType)
    private CheckBox cb_select_startTimeType;
    @ViewInject(id = R.id.ll_screen)
    private LinearLayout ll_screen;
    @ViewInject(id = R.id.layout_noDate)
    private LinearLayout layout_noDate;
    /**
     * Banner made visible only after a 5-seat search came back empty on page 1, was switched to 7
     * seats, and the 7-seat search returned trips.
     */
    @ViewInject(id = R.id.layout_nofive)
    private ViewGroup layout_nofive;
    @ViewInject(id = R.id.lv_order_list)
    private ListView lv_order_list;
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    /**
     * Created in initData; every list and order request below goes through it.
     */
    private CarImpl interCityImpl;
    //订单拼车类型
    private String poolingType = String.valueOf(2);//1:按整车计费 2:按座位计费
    /**
     * Holds the loaded trips, the selected index and the price shown on each row; page 1 results
     * clear it first.
     */
    private DriverClassAdapter orderListAdapter;

    /**
     * Sent as "offset": reset to 1 on refresh, raised by onLoadMore, and lowered again when a
     * later page fails.
     */
    private int pageNum = 1;
    //true为可以上拉加载
    private boolean isLoadData = true;

    /**
     * Only displayed in cb_select_time; the list request uses searchStartTime instead.
     */
    private String selectTime;
    //订单类型
    private String orderType;
    //车座位数
    private int carSeats;
    //顺路距离
    private int needRange;
    //预约乘客数量
    private int personNum;
    //线路ID
    private String lineId;
    //预约时间戳
    private String searchStartTime;
    //预约时间
    private String showTime;
    //起点
    private String start_address;
    //终点
    private String end_address;
    //距离
    private String order_distance;
    //备注
    private String remark;
    //友情提示
    private String order_minute;
    //预估价格
    private String totalPrice;
    /**
     * Whole-car estimate passed to the adapter instead of totalPrice once the search has switched
     * from 5 to 7 seats.
     */
    private String totalSevenPrice;
    //单座普通订单价格
    private String singleCarpoolPrice;
    //起点纬度
    private double startLat;
    //起点经度
    private double startLon;
    //终点纬度
    private double endLat;
    //终点经度
    private double endLon;
    //代人信息标志
    private String substitutionFlagStr;
    //代人姓名
    private String substitutionRealname;
    //代人手机
    private String substitutionUsername;
    //过路费
    private double tankFee;
    //订单展示确认Dialog
    private ForwardOrderDialog forwardOrderDialog;
    //选中班次
    private DriverClassModel currentClickModel;

    //没有车次直接预订
    private boolean noClassList;
    //点击选择车次下单  默认是false
    private boolean clickClassList = false;
    @ViewInject(id = R.id.pop_layout)
    private LinearLayout pop_layout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_order;
    }

    @Override
    protected void initData() {
        // getIntentData must run before noLine and getData, since lineId and all request fields
        // come from the extras.
        setTitleName("选择班次");
        inter_up.setVisibility(View.GONE);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        interCityImpl = new CarImpl(this);
        orderListAdapter = new DriverClassAdapter(this);
        lv_order_list.setOnItemClickListener(this);
        lv_order_list.setAdapter(orderListAdapter);

        // The current time is only shown on the time box here and does not change what is
        // requested.
        selectTime = DateUtils.getCurrentTime();
        cb_select_time.setText(selectTime);

        //隐藏和显示底部布局
        inter_bottom_tip.setVisibility(View.VISIBLE);
        // Kept hidden until an automatic 5-to-7-seat switch yields trips.
        layout_nofive.setVisibility(View.GONE);

        getIntentData();
        // With no line id there is no trip list to load, so noClassList is set and closing the
        // dialog also closes the screen.
        if (noLine()) {
            //订单展示确认Dialog
            noClassList = true;
            showNoLineDialog(getString(R.string.order_by_appointment));
        } else {
            getData();
        }
    }

    /**
     * 订单展示确认Dialog
     */
    private void showNoLineDialog(String orderButtonName) {
        // Resetting the flag makes OkListener place a direct appointment order from this screen's
        // own fields rather than book a selected trip.
        clickClassList = false;
        //订单展示确认Dialog
        showForwardDialog("预订", orderType, start_address, end_address,
                showTime, order_distance, order_minute, remark, totalPrice,
                orderButtonName, false, "", 0.0f, "", "", "", "", "");
    }

    /**
     * True for both a null and an empty lineId.
     */
    private boolean noLine() {
        if (TextUtils.isEmpty(lineId))
            return true;
        else
            return false;
    }

    /**
     * 订单展示确认DIalog
     */
    private void showForwardDialog(String title, String orderType, String startName, String endName,
                                   String showTime, String order_distance, String order_minute, String remark,
                                   String totalPrice, String orderButtonName, boolean isAlloted, String driverPhoto,
                                   float evaluation, String carOwnerName, String carOwnerOrderCount, String carCard,
                                   String carColor, String carBrandStr) {
        // Skips the dialog when the activity is finishing, because its window is being torn down.
        if (!isFinishing()) {
            // One dialog is created on first use and reused; setContent replaces its text each
            // time and registers this activity for OkListener and DismissListener.
            if (forwardOrderDialog == null) {
                forwardOrderDialog = new ForwardOrderDialog(this);
            }
            forwardOrderDialog.setContent(title, orderType, startName, endName, showTime,
                    order_distance, order_minute, remark, totalPrice, orderButtonName, isAlloted, driverPhoto,
                    evaluation, carOwnerName, carOwnerOrderCount, carCard, carColor, carBrandStr, this);
            forwardOrderDialog.show();
        }
    }

    /**
     * 接收意图传过来的数据
     */
    private void getIntentData() {
        // Assumes the launching intent carries extras; a missing bundle would make the reads below
        // throw.
        Bundle bundle = getIntent().getExtras();
        // Missing int extras default to 0 and missing string extras come back null.
        carSeats = bundle.getInt("carSeats", 0);
        needRange = bundle.getInt("needRange", 0);
        personNum = bundle.getInt("personNum", 0);
        poolingType = bundle.getString("poolingType");
        lineId = bundle.getString("lineId");
        searchStartTime = bundle.getString("searchStartTime");
        showTime = bundle.getString("showTime");
        start_address = bundle.getString("start_address");
        end_address = bundle.getString("end_address");
        order_distance = bundle.getString("order_distance");
        order_minute = bundle.getString("order_minute");
        remark = bundle.getString("remark");
        totalPrice = bundle.getString("totalPrice");
        totalSevenPrice = bundle.getString("totalSevenPrice");
        singleCarpoolPrice = bundle.getString("singleCarpoolPrice");
        startLat = bundle.getDouble("startLat");
        startLon = bundle.getDouble("startLon");
        // The end latitude is read under the key "endtLat", so the sender has to use that exact
        // key.
        endLat = bundle.getDouble("endtLat");
        endLon = bundle.getDouble("endLon");
        //代人信息
        substitutionRealname = bundle.getString("substitutionRealname");
        substitutionUsername = bundle.getString("substitutionUsername");
        substitutionFlagStr = bundle.getString("substitutionFlagStr");
        tankFee = bundle.getDouble("tankFee");
        // Runs last because the label depends on poolingType, carSeats and personNum read above.
        orderType = gainOrderType(poolingType, carSeats, personNum);
    }

    /**
     * Builds the order-type label: whole-car pricing ("1") gives the five-seat text when carSeats
     * is 5 and the seven-seat text for any other count; any other type fills personNum into the
     * carpool text, so 3 passengers puts "3" into that string.
     */
    public String gainOrderType(String poolingType, int carSeats, int personNum) {
        //poolingType 1:按整车计费 2:按座位计费
        if ("1".equals(poolingType)) {
            return carSeats == 5 ? getString(R.string.inter_class_dialog_five) : getString(R.string.inter_class_dialog_seven);
        } else {
            String pingChe = String.format(getString(R.string.inter_class_dialog_pinche), String.valueOf(personNum));
            return pingChe;
        }
    }

    /**
     * 从后台数据获取车辆列表（根据条件获取满足条件的车辆列表）
     */
    private void getData() {
        // Both refresh and load-more come through here, so the current pageNum decides which page
        // is fetched.
        getClassesByLine();
    }

    /**
     * Set once a 5-seat page 1 came back empty and the search was retried with 7 seats; nothing
     * shown here sets it back to false, so later paths restore carSeats to 5 by checking it.
     */
    private boolean autoChangeSeat;

    /**
     * 根据线路获取班次列表
     */
    private void getClassesByLine() {
        // The request body is the JSON of this map; personNum is 0 for whole-car pricing, and
        // offset is the page number as a string.
        Map<String, Object> map = new HashMap<>();
        map.put("poolingType", poolingType);
        map.put("carSeats", carSeats);
        map.put("lineId", lineId);
        map.put("needRange", needRange);
        map.put("offset", String.valueOf(pageNum));
        map.put("personNum", getPassengerNum(poolingType));
        map.put("searchStartTime", InterUtil.getInstance().getStartTime(searchStartTime, "yyyy-MM-dd HH:mm"));
        interCityImpl.getClassesByLine(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                // A null reply or an empty list string changes no data; only the refresh and
                // load-more animations are stopped below.
                if (data != null && !TextUtils.isEmpty(data.getDriverClassList())) {
                    List<DriverClassModel> driverClassList = JSON.parseArray(data.getDriverClassList(), DriverClassModel.class);
                    // Page 1 clears the adapter, so a refresh replaces the list instead of
                    // appending to it.
                    if (pageNum == 1) {
                        orderListAdapter.clearData();
                    }

                    //5座没有班次时自动改搜7座
                    if (carSeats == 5 && driverClassList.size() == 0 && pageNum == 1) {
                        carSeats = 7;
                        autoChangeSeat = true;
                        getClassesByLine();
                    } else {
                        // An empty page marks the end, so the next pull-up only shows the
                        // all-loaded toast instead of requesting.
                        if (driverClassList.size() == 0) {
                            //driverClassList.size() == 0没有更多的数据
                            isLoadData = false;
                        } else {
                            isLoadData = true;
                            if (autoChangeSeat) {
                                layout_nofive.setVisibility(View.VISIBLE);
                            }
                        }

                        // Per-seat pricing ("2") overrides row prices with the single-seat carpool
                        // price when one was passed; whole-car pricing uses the seven-seat
                        // estimate after an automatic switch, otherwise totalPrice.
                        if (poolingType.equals("2")) {
                            if (!TextUtils.isEmpty(singleCarpoolPrice)) {
                                orderListAdapter.setSpecialPrice(singleCarpoolPrice);
                            }
                        } else {
                            if (autoChangeSeat) {
                                orderListAdapter.setSpecialPrice(totalSevenPrice);
                            } else {
                                orderListAdapter.setSpecialPrice(totalPrice);
                            }
                        }
                        // No trips on page 1, even after a 7-seat retry: carSeats goes back to 5
                        // so a direct appointment uses the passenger's original choice, the
                        // booking dialog opens, and the list is hidden.
                        if (pageNum == 1 && driverClassList.size() == 0) {
                            noClassList = true;
                            if (autoChangeSeat)
                                carSeats = 5;
                            if (!isFinishing()) {
                                showNoLineDialog(getString(R.string.order_by_appointment));
                            }
                            layout_noDate.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            noClassList = false;
                            refreshLayout.setVisibility(View.VISIBLE);
                            layout_noDate.setVisibility(View.GONE);
                        }
                        // The page is handed to the adapter even when it is empty.
                        orderListAdapter.setData(driverClassList);

                    }
                }

                // Both are finished because the same callback serves refresh and load-more, and
                // only one of them is running.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(String errorEvent) {
                LogUtil.e(TAG, errorEvent);
                // Undoes the increment from onLoadMore so the same page is asked for again; for
                // example a failed page 3 leaves pageNum at 2, and the next pull-up requests 3
                // again. Page 1 stays 1.
                if (pageNum > 1) {
                    pageNum--;
                }
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // A failure with nothing loaded counts as having no list, so closing the dialog
                // leaves the screen.
                if (orderListAdapter.getCount() == 0) {
                    noClassList = true;
                }
            }
        });
    }

    @Override
    public void onLoadMore(final RefreshLayout refreshLayout) {
        //如果没有更多的数据就不用去请求数据了
        if (isLoadData) {
            //有更多的数据可以上拉加载
            pageNum++;
            getData();
        } else {
            // The one-second delay keeps the load-more indicator visible briefly before the toast
            // and the finish call.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToast("已加载全部");
                    refreshLayout.finishLoadMore();
                }
            }, 1000);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Page 1 makes the next successful reply clear the adapter first.
        pageNum = 1;
        getData();
    }

    public int getPassengerNum(String poolingType) {
        // Whole-car pricing ("1") sends 0 passengers because the whole car is booked; any other
        // type sends personNum.
        return poolingType.equals("1") ? 0 : personNum;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index is stored in the adapter first and then read back from it to pick the trip
        // model.
        orderListAdapter.setSelectIndex(position);
        DriverClassModel model = orderListAdapter.getList().get(orderListAdapter.getSelectIndex());
        // Example: 3 passengers against a trip with 2 usable seats shows the toast and opens no
        // dialog; whole-car orders pass 0 and are never stopped here by a positive seat count.
        if (getPassengerNum(poolingType) > model.getUseableSeat()) {
            showToast("剩余座位不足，请选择其他班次");
            return;
        }
        // The label comes from the trip's own pricing type and seat count, not from the search,
        // and the adapter's setSpecialPrice(model) supplies the model handed to the dialog.
        showItemOrderDialog(gainOrderType(String.valueOf(model.getPoolingType()), model.getCarSeat(), personNum), orderListAdapter.setSpecialPrice(model));
    }

    private void showItemOrderDialog(String orderType, DriverClassModel model) {
        // Makes the dialog's OK button book currentClickModel instead of placing a direct
        // appointment.
        clickClassList = true;

        currentClickModel = model;

        String newTotalPrice = totalPrice;
        // Whole-car trips show the trip's own all-seat price, formatted; per-seat trips keep the
        // estimate passed in the intent.
        if (model.getPoolingType() == Integer.parseInt("1")) {
            newTotalPrice = FormatUtil.formatDecimal(String.valueOf(model.getAllSeatPrice()));
        }
        //订单展示确认Dialog
        showForwardDialog("确认班次", orderType, model.getStartPointStr(), model.getEndPointStr(),
                model.getStartTimeStr(), model.getExpKilo(), order_minute, remark, newTotalPrice, getString(R.string.confirm_and_submit), true, model.getUserHeader(),
                model.getEvaluation(), model.getNickname(), model.getOrderCount(),
                model.getCarPlateNumber(), model.getCarColor(), model.getCarBrandName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes end this screen with RESULT_OK so the caller learns an order was
        // completed; other results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 1003:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * Ok点击事件
     */
    @Override
    public void OkListener() {
        // Chooses between the two order paths set up by showNoLineDialog and showItemOrderDialog.
        if (clickClassList == false) {
            createPoolingAppointmentOrder(carSeats, lineId, needRange, remark, personNum, start_address,
                    startLat, startLon, poolingType, InterUtil.getInstance().getStartTime(searchStartTime, "yyyy-MM-dd HH:mm"),
                    end_address, endLat, endLon, substitutionFlagStr, substitutionRealname, substitutionUsername, tankFee);
        } else {
            // currentClickModel was stored in showItemOrderDialog before clickClassList became
            // true.
            createOrderOld(currentClickModel);
        }
    }

    private void createOrderOld(DriverClassModel model) {
        Map<String, Object> map = new HashMap<>();
        map.put("phoneType", 2);
        map.put("uid", AppCache.getUserId(this));
        map.put("driverClassId", model.getDriverClassId());
        StringBuffer stringBuffer = new StringBuffer();
        // Whole-car trips reserve 0 named seats; per-seat trips take the first seatNumber usable
        // seats, for example usable seats [2, 3, 5] with 2 passengers give "2,3". get(i) needs at
        // least seatNumber entries in that list.
        int seatNumber = getPassengerNum(String.valueOf(model.getPoolingType()));
        map.put("personNum", seatNumber);
        for (int i = 0; i < seatNumber; i++) {
            stringBuffer.append(model.getUseableSeats().get(i)).append(",");
        }
        // Drops the trailing comma; with no seats chosen an empty string is sent.
        if (stringBuffer.length() > 0) {
            map.put("seats", stringBuffer.substring(0, stringBuffer.length() - 1));
        } else {
            map.put("seats", "");
        }
        map.put("poolingType", model.getPoolingType());
        map.put("notes", remark);
        map.put("pickupAddress", model.getStartPointStr());
        map.put("sendAddress", model.getEndPointStr());
        // Addresses come from the trip, but the coordinates are the passenger's own from the
        // intent.
        map.put("pickupLocationLat", startLat);
        map.put("pickupLocationLon", startLon);
        map.put("sendLocationLat", endLat);
        map.put("sendLocationLon", endLon);
        // The substitution flag is worked out from whether a substitute phone number exists (0 or
        // 1), not taken from the substitutionFlagStr extra.
        if (TextUtils.isEmpty(substitutionUsername)) {
            map.put("substitutionFlagStr", 0);
        } else {
            map.put("substitutionFlagStr", 1);
            map.put("substitutionRealname", substitutionRealname);
            map.put("substitutionUsername", substitutionUsername);
        }
        // The tankFee extra is sent as tipAmount.
        map.put("tipAmount", tankFee);
        LogUtil.e("PARAM", JSON.toJSONString(map));
        interCityImpl.createOrder(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                //跳转到待支付页面
                getExtras().putString("OderId", data.getOrderId());
                // The order id is stored under the key "OderId" together with the origin tag
                // before the payment screen opens; request 1003 is handled in onActivityResult.
                getExtras().putString("orderFrom", "inter_class");
                startActivityForResult(AwaitPayActivity.class, 1003);
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }

    /**
     * 直接预约-拼车
     */
    public void createPoolingAppointmentOrder(int carSeats, String lineId, int needRange, String notes,
                                              int personNum, String pickupAddress, double pickupLocationLat, double pickupLocationLon,
                                              String poolingType, String searchStartTime, String sendAddress, double sendLocationLat,
                                              double sendLocationLon, String substitutionFlagStr, String substitutionRealname,
                                              String substitutionUsername, double tipAmount) {
        // Unlike createOrderOld, this order carries the line, seat count, search range and time
        // instead of a trip id, and passes the substitution flag through unchanged.
        Map<String, Object> map = new HashMap<>();
        map.put("carSeats", carSeats);
        map.put("lineId", lineId);
        map.put("needRange", needRange);
        map.put("notes", notes);//备注
        // The passenger count sent is worked out from poolingType, so whole-car orders send 0.
        map.put("personNum", getPassengerNum(poolingType));
        map.put("phoneType", 2);
        map.put("pickupAddress", pickupAddress);
        map.put("pickupLocationLat", pickupLocationLat);
        map.put("pickupLocationLon", pickupLocationLon);
        map.put("poolingType", poolingType);
        map.put("searchStartTime", searchStartTime);//乘车时间
        map.put("sendAddress", sendAddress);
        map.put("sendLocationLat", sendLocationLat);
        map.put("sendLocationLon", sendLocationLon);
        map.put("substitutionFlagStr", substitutionFlagStr);
        map.put("substitutionRealname", substitutionRealname);
        map.put("substitutionUsername", substitutionUsername);
        map.put("tipAmount", tipAmount);
        map.put("uid", AppCache.getUserId(this));
        interCityImpl.createPoolingAppointmentOrder(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                // 直接预约-拼车 成功，跳转到待支付页面
                getExtras().putString("OderId", data.getOrderId());
                getExtras().putString("orderFrom", "inter_class");
                startActivityForResult(AwaitPayActivity.class, 1003);
            }

            @Override
            public void onFailure(String errorEvent) {
                LogUtil.e(TAG, "createPoolingAppointmentOrder" + " " + errorEvent);
                showToast(errorEvent);
            }
        });
    }

    @Override
    public void DismissListener() {
        // With no trip list behind the dialog, closing it leaves the screen; when trips are shown,
        // closing it returns to the list.
        if (noClassList) {
            finish();
        }
    }

    /**
     * 预约直达
     *
     * @param view
     */
    public void clickYyxd(View view) {
        //自动改搜过7座时恢复为5座
        if (autoChangeSeat)
            carSeats = 5;
        // carSeats is first restored to 5 if the search was switched to 7 seats automatically, so
        // the appointment is placed with the passenger's original seat count.
        showNoLineDialog(getString(R.string.order_by_appointment));

    }

    @Override
    protected void onStop() {
        // Only defers to the base class; no state is saved or released here.
        super.onStop();
    }
}
